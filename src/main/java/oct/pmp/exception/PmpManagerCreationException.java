/*
 * A checked PmpException subtype whose two constructors only call super.
 */
package oct.pmp.exception;

public class PmpManagerCreationException extends PmpException
{
  public PmpManagerCreationException()
  {
    super();
  }

  public PmpManagerCreationException(String message)
  {
    super(message);
  }
}
