/*
 * A checked PmpException subtype whose two constructors only call super.
 */
package oct.pmp.exception;

public class PmpGeneralObjectNotFoundException extends PmpException
{
  public PmpGeneralObjectNotFoundException()
  {
    super();
  }

  public PmpGeneralObjectNotFoundException(String message)
  {
    super(message);
  }
}
