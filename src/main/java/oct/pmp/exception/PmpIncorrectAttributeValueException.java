/*
 * A PmpException subtype with no state; callers can catch it separately by type.
 */
package oct.pmp.exception;

public class PmpIncorrectAttributeValueException extends PmpException
{
  public PmpIncorrectAttributeValueException()
  {
    super();
  }

  public PmpIncorrectAttributeValueException(String message)
  {
    super(message);
  }
}
