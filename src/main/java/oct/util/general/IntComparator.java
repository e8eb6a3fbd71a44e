/*
 * Orders Integer objects by numeric value; an argument of any other type makes compare throw
 * ClassCastException.
 */
package oct.util.general;

import java.util.Comparator;

public class IntComparator implements Comparator {
  public int compare(Object object1, Object object2) {

    Integer obj1 = ( (Integer) object1);
    Integer obj2 = ( (Integer) object2);
    return obj1.compareTo(obj2);
  }

  public boolean equals(Object object) {
    return false;
  }
}
