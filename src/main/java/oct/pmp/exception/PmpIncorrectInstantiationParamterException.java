/*
 * A checked PmpException subtype with no fields; both constructors only forward to PmpException.
 */
package oct.pmp.exception;

public class PmpIncorrectInstantiationParamterException extends PmpException
{
  public PmpIncorrectInstantiationParamterException()
  {
    super();
  }

  public PmpIncorrectInstantiationParamterException(String message)
  {
    super(message);
  }
}
