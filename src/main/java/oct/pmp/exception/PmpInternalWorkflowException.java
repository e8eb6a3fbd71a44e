/*
 * A checked PmpException subtype whose two constructors only call super.
 */
package oct.pmp.exception;

public class PmpInternalWorkflowException extends PmpException
{
  public PmpInternalWorkflowException()
  {
    super();
  }

  public PmpInternalWorkflowException(String message)
  {
    super(message);
  }
}
