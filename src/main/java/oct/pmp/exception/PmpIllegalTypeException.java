/*
 * A PmpException subtype with no state; callers tell it apart by type.
 */
package oct.pmp.exception;

public class PmpIllegalTypeException extends PmpException
{
  public PmpIllegalTypeException()
  {
    super();
  }

  public PmpIllegalTypeException(String message)
  {
    super(message);
  }
}
