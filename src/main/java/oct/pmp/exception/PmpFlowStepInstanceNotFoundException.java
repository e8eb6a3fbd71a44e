/*
 * A PmpException subtype with no state; callers can catch it separately by type.
 */
package oct.pmp.exception;

public class PmpFlowStepInstanceNotFoundException extends PmpException
{
  public PmpFlowStepInstanceNotFoundException()
  {
    super();
  }

  public PmpFlowStepInstanceNotFoundException(String message)
  {
    super(message);
  }
}
