/*
 * A PmpException subtype with no state; callers tell it apart by type.
 */
package oct.pmp.exception;

public class PmpInternalException extends PmpException
{
  public PmpInternalException()
  {
    super();
  }

  public PmpInternalException(String message)
  {
    super(message);
  }
}
