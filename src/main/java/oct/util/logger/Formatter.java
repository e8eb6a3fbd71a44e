package oct.util.logger;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
Abstract class meant to format a text.
Will be used by Handler subclasses.  Currently
designed to handle dates and time.
*/
public abstract class Formatter {

	//used for formatting
	private static String DATE_DELIMITER = "/";
	private static String TIME_DELIMITER = ":";

	//used to get/format data and time
	private SimpleDateFormat dateFormat = null;
	private SimpleDateFormat timeFormat = null;
	/**
	 * Constructor
	 */
	Formatter() {
		//Set default date and time format
		this.dateFormat = new SimpleDateFormat("yyyy"+DATE_DELIMITER+"MM"+DATE_DELIMITER+"dd");
		// The date pattern is yyyy/MM/dd, the time pattern a 24-hour HH:mm:ss.
		this.timeFormat = new SimpleDateFormat("HH"+TIME_DELIMITER+"mm"+TIME_DELIMITER+"ss");
	}

	/**
	 * formats a line of text
	 *
	 * @param String message
	 */
	abstract String format(String message);

	/**
	 * returns date
	 *
	 * @return String date
	 */
	protected String getDate() {
		return this.dateFormat.format(new Date());
	}

	/**
	 * returns date format
	 *
	 * @return SimpleDateFormat date
	 */
	protected SimpleDateFormat getDateFormat() {
		return this.dateFormat;
	}

	/**
	 * returns time
	 *
	 * @return String time
	 */
	protected String getTime() {
		return this.timeFormat.format(new Date());
	}

	/**
	 * returns time format
	 *
	 * @return SimpleDateFormat time
	 */
	protected SimpleDateFormat getTimeFormat() {
		return this.timeFormat;
	}

	/**
	 * sets date format
	 *
	 * @param SimpleDateFormat the date format
	 */
	protected void setDateFormat(SimpleDateFormat format) {
		this.dateFormat = format;
	}

	/**
	 * sets time format
	 *
	 * @param SimpleDateFormat the time format
	 */
	protected void setTimeFormat(SimpleDateFormat format) {
		this.timeFormat = format;
	}
}
