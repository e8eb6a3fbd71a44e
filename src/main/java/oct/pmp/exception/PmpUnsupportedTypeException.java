/*
 * A checked PmpException subtype whose two constructors only call super.
 */
package oct.pmp.exception;

public class PmpUnsupportedTypeException extends PmpException
{
  public PmpUnsupportedTypeException()
  {
    super();
  }

  public PmpUnsupportedTypeException(String message)
  {
    super(message);
  }
}
