package oct.util.logger;

import java.io.File;
import java.io.FileWriter;

/**
This handler writes log information to
a file.  A filter can be set and a formatting
method is implemented.
*/
public class FileHandler extends Handler {
	private File file = null;

	/**
	 * Constructor
	 */
	public FileHandler(String file) {
		this.file = new File(file);
	}

	/**
	 * Method meant to handle a message.
	 *
	 * @return <code>true</code> if success, <code>false</code> otherwise
	 */
	protected boolean execute(String message) {

		//Checks if vFilter and filterArgs are the same size.
		//If not, then do not handle message
		if (this.vFilters.size() == this.filterArgs.size()) {
			// Append mode means entries build up across calls and runs. The file is opened,
			// and created if absent, even when a filter then rejects the message.
			try (FileWriter fileWriter = new FileWriter (this.file.toString(),true)) {

				//checks if filters are set.  In the event they aren't,
				//the message will bea appended to the file
				if (this.vFilters.size() == 0) {
					if (this.formatter != null) {
						// The newline is added before formatting, so the formatter's prefix lands
						// at the start of the line.
						fileWriter.write(this.formatter.format(message+"\n"));
					} else {
						fileWriter.write(message+"\n");
					}
				} else {
					//checks if logger is currently logging using filters and arguments
					boolean proceed = true;
					for ( int i=0; i<this.vFilters.size() && proceed; i++ ) {
						proceed = proceed && ((Filter) this.vFilters.get(i)).isLoggable(this.filterArgs.get(i));
					}

					if (proceed) {
						if (this.formatter != null) {
							fileWriter.write(this.formatter.format(message+"\n"));
						} else {
							fileWriter.write(message+"\n");
						}
					}
				}

				fileWriter.flush();
				fileWriter.close();
				// As in ConsoleHandler, a filtered-out message still counts as success.
				return true;
			} catch (Exception e) {
				// Any exception raised while opening, writing or closing is reported only as
				// false.
				return false;
			}
		} else {
			return false;
		}
	}
}
