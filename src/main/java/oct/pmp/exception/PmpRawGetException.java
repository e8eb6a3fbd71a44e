/*
 * A PmpException subtype with no state; callers tell it apart by type.
 */
package oct.pmp.exception;

public class PmpRawGetException extends PmpException
{
  public PmpRawGetException()
  {
    super();
  }

  public PmpRawGetException(String message)
  {
    super(message);
  }
}
