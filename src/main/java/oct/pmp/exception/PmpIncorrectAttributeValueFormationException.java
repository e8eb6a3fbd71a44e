/*
 * A checked PmpException subtype with no fields; both constructors only forward to PmpException.
 */
package oct.pmp.exception;

public class PmpIncorrectAttributeValueFormationException extends PmpException
{
  public PmpIncorrectAttributeValueFormationException()
  {
    super();
  }

  public PmpIncorrectAttributeValueFormationException(String message)
  {
    super(message);
  }
}
