/*
 * A PmpException subtype with no fields; its type is its only information.
 */
package oct.pmp.exception;

public class PmpInvalidAttributeException extends PmpException
{
  public PmpInvalidAttributeException()
  {
    super();
  }

  public PmpInvalidAttributeException(String message)
  {
    super(message);
  }
}
