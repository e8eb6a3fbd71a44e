/*
 * A PmpException subtype with no state; callers catch it by its type.
 */
package oct.pmp.exception;

public class PmpAttributeNotFoundException extends PmpException
{
  public PmpAttributeNotFoundException()
  {
    super();
  }

  public PmpAttributeNotFoundException(String message)
  {
    super(message);
  }
}
