/*
 * A checked PmpException subtype with no fields; both constructors only forward to PmpException.
 */
package oct.pmp.exception;

public class PmpMissingIncompleteAttributeValueException extends PmpException
{
  public PmpMissingIncompleteAttributeValueException()
  {
    super();
  }

  public PmpMissingIncompleteAttributeValueException(String message)
  {
    super(message);
  }
}
