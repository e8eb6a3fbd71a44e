package oct.util.logger;

import java.util.Vector;

/**
Abstract class meant to determine how a log
message is handled.  Extending classes will determines
if the information band be written to a file or displayed
on the screen.  The logger be used the execute method to handle
messages.  A formatter can be used to format a message line and a
filter can be set to restrict information.
*/
public abstract class Handler {
	//used to make if decision whether or not to log a message
	public Vector vFilters = new Vector();
	/**
	 * This list is paired by index with vFilters. Subclass execute methods return false when the
	 * two sizes differ.
	 */
	protected Vector filterArgs = new Vector();

	/**
	 * When this is null, handlers write the message unformatted.
	 */
	protected Formatter formatter = null;

	/**
	 * Constructor
	 */
	Handler() {
	}

	/**
	 * Method meant to handle a message.
	 *
	 * @return <code>true</code> if success, <code>false</code> otherwise
	 */
	protected abstract boolean execute(String message);

	/**
	 * Add filter
	 *
	 * @param oct.util.logger.Filter.Filter
	 */
	public void addFilter(Filter filter) {
		// Order matters: the n-th filter added is checked against the n-th argument added.
		this.vFilters.add(filter);
	}

	/**
	 * Add argument
	 *
	 * @param Object the arguement
	 */
	public void addFilterArg(Object object) {
		this.filterArgs.add(object);
	}

	/**
	 * Set formatter
	 *
	 * @param oct.util.logger.Formatter.Formatter
	 */
	public void setFormatter(Formatter formatter) {
		this.formatter = formatter;
	}
}
