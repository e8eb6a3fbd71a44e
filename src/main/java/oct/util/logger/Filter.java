package oct.util.logger;

import java.util.Comparator;

/**
Class meant for comparison
*/
public class Filter {
	//Filter comparison constants
	public static int EQ = 0;
	/**
	 * Conditions are matched by these values; any other value never logs.
	 */
	public static int NE = 1;
	public static int GT = 2;
	public static int LT = 3;
	public static int GTE = 4;
	public static int LTE = 5;

	private Object object2 = null;
	private int condition;
	private Comparator comparator = null;

	/**
	 * Constructor
	 *
	 * @param Object object
	 * @param int condition
	 * @param Comparator comparator
	 */
	public Filter(Object object2, int condition, Comparator comparator) {
		this.object2 = object2;
		this.condition = condition;
		this.comparator = comparator;
	}

	/**
	 * Is the logger logging?
	 *
	 * @param Object object1
	 * @return boolean success
	 */
	public boolean isLoggable(Object object1) {
		boolean Success = false;

		// The argument is compared against the stored threshold. With threshold 3 and argument 5
		// under GT, a positive result gives true. Only the sign of the result counts.
		int result = this.comparator.compare(object1, this.object2);

		// comparison is less than
		// for NE, LT, and LTE
		if ( (result < 0) && ((this.condition == NE) ||
								(this.condition == LT)||
								(this.condition == LTE)) ) {
			Success = true;
		}
		// comparison is equal
		// for EQ, GTE, and LTE
		else if ( (result == 0) && ((this.condition == EQ) ||
									(this.condition == GTE) ||
									(this.condition == LTE)) ) {
			Success = true;
		}
		// comparison is greater than
		// for NE, GT, and GTE
		else if ( (result > 0) &&  ((this.condition == NE) ||
									 (this.condition == GT)||
									 (this.condition == GTE)) ) {
			Success = true;
		}
		// comparison does not satisify
		// condition
		else {
			Success = false;
		}

		return Success;
	}
}
