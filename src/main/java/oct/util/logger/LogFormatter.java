package oct.util.logger;

/**
Essentially, this is an implementation of the Formatter
class.  In this case, the format method will return the current
date and time along along with the text message.
*/
public class LogFormatter extends Formatter {

	/**
	 * Constructor
	 */
	public LogFormatter() {
	}

	/**
	 * appends date and time on a line of text
	 *
	 * @param String message
	 */
	public String format(String message) {
		// This yields date, '@', time, a space, then the message, stamped when it is formatted.
		return this.getDate()+"@"+this.getTime()+" "+message;
	}
}
