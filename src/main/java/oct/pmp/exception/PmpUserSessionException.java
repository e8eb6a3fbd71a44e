/*
 * A PmpException subtype with no state; callers tell it apart by type.
 */
package oct.pmp.exception;

public class PmpUserSessionException extends PmpException
{
  public PmpUserSessionException()
  {
    super();
  }

  public PmpUserSessionException(String message)
  {
    super(message);
  }
}
