/*
 * A PmpException subtype with no state; callers can catch it separately by type.
 */
package oct.pmp.exception;

public class PmpFlowInstanceOrOrgNotFoundException extends PmpException
{
  public PmpFlowInstanceOrOrgNotFoundException()
  {
    super();
  }

  public PmpFlowInstanceOrOrgNotFoundException(String message)
  {
    super(message);
  }
}
