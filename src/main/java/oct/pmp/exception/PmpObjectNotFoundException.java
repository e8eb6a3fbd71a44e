/*
 * A checked PmpException subtype whose two constructors only call super.
 */
package oct.pmp.exception;

public class PmpObjectNotFoundException extends PmpException
{
  public PmpObjectNotFoundException()
  {
    super();
  }

  public PmpObjectNotFoundException(String message)
  {
    super(message);
  }
}
