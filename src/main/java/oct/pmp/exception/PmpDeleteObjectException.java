/*
 * A PmpException subtype with no state; callers tell it apart by type.
 */
package oct.pmp.exception;

public class PmpDeleteObjectException extends PmpException
{
  public PmpDeleteObjectException()
  {
    super();
  }

  public PmpDeleteObjectException(String message)
  {
    super(message);
  }
}
