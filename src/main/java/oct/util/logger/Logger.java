package oct.util.logger;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
This class is a logging utility which contains
error messages in several international languages.
The avaialable languages are Chinese, English, French,
German, Italian, Japanese, and Korean.  A specific language
can be set during creation.  Without further action on the part
of the logger, English is the default language.  It is also possible
to create a logger that uses no filtering.  Filters must be one of them
available filters ( =, !=, greater than, greater than, etc. ) and a the
arguments for the filter to compare.

Messages will have the format: message ID and message.  If the logger is
working with a filter, the filter is applied to to arguments, not
to the message ID or messsage.  The arguments are generally the
"public" data that is contained in the message.

@see oct.util.logger.LogFormatter
@see oct.util.logger.Filter
@see oct.util.logger.ConsoleHandler
*/

public class Logger {
	protected String rbFile = "logger";
	protected Vector vHandlers = new Vector();
	protected Vector vFilters = new Vector();
	/**
	 * These are paired by index with vFilters. Unlike Handler, there is no size check: fewer
	 * arguments than filters throws ArrayIndexOutOfBoundsException, and extra arguments are
	 * ignored.
	 */
	protected Vector filterArgs = new Vector();
	protected Locale locale = null;
	/**
	 * This array is indexed by the language constants below, so both must stay in the same order.
	 * A language outside 0..6 throws ArrayIndexOutOfBoundsException in the constructor.
	 */
	protected Locale[] supportedLocales = {Locale.CHINESE,Locale.ENGLISH,Locale.FRENCH,Locale.GERMAN,Locale.ITALIAN,Locale.JAPANESE,Locale.KOREAN};

	//Supported Languages
	public static final int CHINESE = 0;
	public static final int ENGLISH = 1;
	public static final int FRENCH = 2;
	public static final int GERMAN = 3;
	public static final int ITALIAN = 4;
	public static final int JAPANESE = 5;
	public static final int KOREAN = 6;

	/**
	 * Consstructor
	 */
	public Logger() {
		//sets default language:
		this.locale = this.supportedLocales[ENGLISH];
	}

	/**
	 * Constructor
	 *
	 * @param int Language to be used
	 */
	public Logger(int language) {
		//set local to chosen language
		this.locale = this.supportedLocales[language];
	}

	/**
	 * Add Hamdler
	 *
	 * @param Handler
	 */
	public void addHandler(Handler handler) {
		this.vHandlers.add(handler);
	}

	/**
	 * Add filter
	 *
	 * @param Filter
	 */
	public void addFilter(Filter filter) {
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
	 * Log a message using a message id.
	 *
	 * @param String message id
	 */
	public boolean message(String errorCode) {
		String message = getMessage(errorCode);
		boolean success = false;

		//checks if logger is using filters
		if (this.vFilters.size()==0) {
			//No filters being used.
			//Message should be loggged with all handlers
			for (int i=0; i<this.vHandlers.size(); i++) {
				// success is overwritten on each pass, so the result reflects only the last
				// handler. With no handlers the result is false.
				success = ((Handler)this.vHandlers.get(i)).execute(errorCode+" "+message);
			}
			return success;
		} else {
			//checks if logger is currently logging using filters and arguments
			boolean proceed = true;
			// Every logger-level filter must pass before any handler runs, and each handler then
			// applies its own filters as well.
			for ( int i=0; i<this.vFilters.size() && proceed; i++ ) {
				proceed = proceed && ((Filter) this.vFilters.get(i)).isLoggable(this.filterArgs.get(i));
			}

			//checks if the handler satisifies all filters and should log the message
			if (proceed) {
				for (int i=0; i<this.vHandlers.size(); i++) {
					success = ((Handler)this.vHandlers.get(i)).execute(errorCode+" "+message);
				}
				return success;
			//does not satisfy filter.  Do not log message
			} else {
				// A message rejected by a logger filter returns false, the same as a handler
				// failure.
				return success;
			}
		}
	}

	/**
	 * Log a message using a message id and
	 * arguments.
	 *
	 * @param String message id
	 * @param Vector list of arguments
	 */
	public boolean message(String errorCode, Vector param) {
		String message = getMessage(errorCode,param);
		boolean success = false;

		//checks if logger is using filters
		if (this.vFilters.size()==0) {
			//No filters being used.
			//Message should be loggged with all handlers
			for (int i=0; i<this.vHandlers.size(); i++) {
				success = ((Handler)this.vHandlers.get(i)).execute(errorCode+" "+message);
			}
			return success;
		//checks if logger is currently logging using filters and arguments
		} else {
			boolean proceed = true;
			for ( int i=0; i<this.vFilters.size() && proceed; i++ ) {
				proceed = proceed && ((Filter) this.vFilters.get(i)).isLoggable(this.filterArgs.get(i));
			}

			//checks if the handler satisifies all filters and should log the message
			if (proceed) {
				for (int i=0; i<this.vHandlers.size(); i++) {
					success = ((Handler)this.vHandlers.get(i)).execute(errorCode+" "+message);
				}
				return success;
			//does not satisfy filter.  Do not log message
			} else {
				return success;
			}
		}
	}

	/**
	 * Log a message using a message id and
	 * a custom message.
	 *
	 * @param String message id
	 * @param String custom messsage
	 * @return boolean success
	 */
	public boolean message(String errorCode, String customMessage) {
		String message = getMessage(errorCode);
		boolean success = false;

		//checks if logger is using filters
		if (this.vFilters.size()==0) {
			//No filters being used.
			//Message should be loggged with all handlers
			for (int i=0; i<this.vHandlers.size(); i++) {
				// The custom text follows the bundle text after ": ". Given code "E1", text "Bad"
				// and custom "x", the result is "E1 Bad: x".
				success = ((Handler)this.vHandlers.get(i)).execute(errorCode+" "+message+": "+customMessage);
			}
			return success;
		//checks if logger is currently logging using filters and arguments
		} else {
			boolean proceed = true;
			for ( int i=0; i<this.vFilters.size() && proceed; i++ ) {
				proceed = proceed && ((Filter) this.vFilters.get(i)).isLoggable(this.filterArgs.get(i));
			}

			//checks if the handler satisifies all filters and should log the message
			if (proceed) {
				for (int i=0; i<this.vHandlers.size(); i++) {
					success = ((Handler)this.vHandlers.get(i)).execute(errorCode+" "+message+": "+customMessage);
				}
				return success;
			//does not satisfy filter.  Do not log message
			} else {
				return success;
			}
		}
	}

	/**
	 * The custom message will be appended to a
	 * message retreived from the message id.
	 *
	 * @param String message id
	 * @param String custom messsage
	 * @param Vector arguments
	 * @return boolean success
	 */
	public boolean message(String errorCode, String customMessage, Vector param) {
		String message = getMessage(errorCode,param);
		boolean success = false;

		//checks if logger is using filters
		if (this.vFilters.size()==0) {
			//No filters being used.
			//Message should be loggged with all handlers
			for (int i=0; i<this.vHandlers.size(); i++) {
				success = ((Handler)this.vHandlers.get(i)).execute(errorCode+" "+message+": "+customMessage);
			}
			return success;
		//checks if logger is currently logging using filters and arguments
		} else {
			boolean proceed = true;
			for ( int i=0; i<this.vFilters.size() && proceed; i++ ) {
				proceed = proceed && ((Filter) this.vFilters.get(i)).isLoggable(this.filterArgs.get(i));
			}

			//checks if the handler satisifies all filters and should log the message
			if (proceed) {
				for (int i=0; i<this.vHandlers.size(); i++) {
					success = ((Handler)this.vHandlers.get(i)).execute(errorCode+" "+message+": "+customMessage);
				}
				return success;
			//does not satisfy filter.  Do not log message
			} else {
				return success;
			}
		}
	}

	/**
	 * A private method that retreives a message from a resource bundle.
	 *
	 * @param String Message ID
	 * @return String message retreieved from the resource bundle
	 */
	private String getMessage(String errorCode) {
		// If the bundle or key is missing, a stack trace is printed and the message stays empty,
		// so handlers receive "E1 " with a trailing space.
		String message = "";
		try {
			// The bundle is loaded on every call from rbFile and the current locale, with
			// ResourceBundle's usual fallback to other locales.
			ResourceBundle errorMessage = ResourceBundle.getBundle(this.rbFile, this.locale);
			message = errorMessage.getString(errorCode);
		} catch (MissingResourceException e) {
			e.printStackTrace();
		}
		return message;
	}


	/**
	 * A private method that retreives a message from a resource bundle.
	 * Arguments are added to the message.
	 *
	 * @param String Message ID
	 * @param Vector a vector of arguments
	 * @return String message retreieved from the resource bundle
	 */
	private String getMessage(String errorCode,Vector param) {
		String message = "";
		try {
			ResourceBundle errorMessage = ResourceBundle.getBundle(this.rbFile, this.locale);
			message = errorMessage.getString(errorCode);
		} catch (MissingResourceException e) {
			e.printStackTrace();
		}

		//replace parameters in message with words from vector
		String newMessage = "";
		// Splitting on whitespace collapses runs of spaces, tabs and newlines into single spaces
		// in the rebuilt message.
		StringTokenizer st = new StringTokenizer(message);
		while (st.hasMoreTokens()) {
			String temp = st.nextToken();
			// A placeholder is '%' and its digits; what follows the digits, as in "%1,", is kept. A
			// '%' without digits is plain text.
			if (temp.charAt(0) == '%' && temp.length() > 1 && Character.isDigit(temp.charAt(1))) {
				int end = 1;
				while (end < temp.length() && Character.isDigit(temp.charAt(end)))
					end++;
				String integer = temp.substring(1, end);
				Integer i = new Integer(integer);
				try {
					// Placeholders are 1-based, so %2 with [hello, world] gives "world". An
					// out-of-range index prints the error and drops the token. Elements must be
					// Strings, and param is read only when a % token appears.
					String sub = (String) param.get(i.intValue()-1);
					newMessage = newMessage+" "+sub+temp.substring(end);
				} catch (ArrayIndexOutOfBoundsException e) {
					System.err.println(e.toString());
				}
			} else {
				newMessage += " "+temp;
			}
		}

		//drop the leading space, if any text was built
		if (newMessage.length() > 0) {
			// For example, "Hi %1 and %2" builds " Hi hello and world" and is returned as "Hi
			// hello and world". An empty bundle message returns "".
			newMessage = newMessage.substring(1);
		}
		return newMessage;
	}
}
