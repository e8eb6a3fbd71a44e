/*
 * A checked PmpException subtype with no fields; both constructors only forward to PmpException.
 */
package oct.pmp.exception;

public class PmpFlowStepInstanceOrOrgNotFoundException extends PmpException
{
  public PmpFlowStepInstanceOrOrgNotFoundException()
  {
    super();
  }

  public PmpFlowStepInstanceOrOrgNotFoundException(String message)
  {
    super(message);
  }
}
