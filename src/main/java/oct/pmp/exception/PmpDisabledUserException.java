/*
 * A checked PmpException subtype whose two constructors only call super.
 */
package oct.pmp.exception;

public class PmpDisabledUserException extends PmpException
{
  public PmpDisabledUserException()
  {
    super();
  }

  public PmpDisabledUserException(String message)
  {
    super(message);
  }
}
