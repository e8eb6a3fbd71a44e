/*
 * A PmpException subtype with no state; callers tell it apart by type.
 */
package oct.pmp.exception;

public class PmpTypeMismatchException extends PmpException
{
  public PmpTypeMismatchException()
  {
    super();
  }

  public PmpTypeMismatchException(String message)
  {
    super(message);
  }
}
