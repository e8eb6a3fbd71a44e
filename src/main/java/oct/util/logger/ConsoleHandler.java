package oct.util.logger;

/**
This handler writes log information to
stdout.  A filter and a formatter can be set.
*/
public class ConsoleHandler extends Handler {

	/**
	 * Method meant to handle a message.
	 *
	 * @return <code>true</code> if success, <code>false</code> otherwise
	 */
	protected boolean execute(String message) {

		//Checks if vFilter and filterArgs are the same size.
		//If not, then do not handle message
		if (this.vFilters.size() == this.filterArgs.size()) {
			//checks if filters are set.  In the event they aren't,
			//the message will be printed
			if (this.vFilters.size() == 0) {
				// The formatter gets the bare message here; println supplies the line break, so no
				// "\n" is added first.
				if (this.formatter != null) {
					System.out.println(this.formatter.format(message));
				} else {
					System.out.println(message);
				}
			} else {
				//checks if logger is currently logging using filters and arguments
				boolean proceed = true;
				// Filter i is checked against the i-th argument, and the loop stops at the first
				// filter that rejects.
				for ( int i=0; i<this.vFilters.size() && proceed; i++ ) {
					proceed = proceed && ((Filter) this.vFilters.get(i)).isLoggable(this.filterArgs.get(i));
				}

				if (proceed) {
					if (this.formatter != null) {
						System.out.println(this.formatter.format(message));
					} else {
						System.out.println(message);
					}
				}
			}
			// A message rejected by a filter still returns true; only mismatched filter and
			// argument counts give false.
			return true;
		} else {
			return false;
		}
	}
}
