/*
 * A PmpException subtype with no state; callers tell it apart by type.
 */
package oct.pmp.exception;

public class PmpWrongPasswordException extends PmpException
{
  public PmpWrongPasswordException()
  {
    super();
  }

  public PmpWrongPasswordException(String message)
  {
    super(message);
  }
}
