/*
 * A PmpException subtype with no state; callers tell it apart by type.
 */
package oct.pmp.exception;

public class PmpObjectException extends PmpException
{
  public PmpObjectException()
  {
    super();
  }

  public PmpObjectException(String message)
  {
    super(message);
  }
}
