/*
 * A PmpException subtype with no fields; its type is its only information.
 */
package oct.pmp.exception;

public class PmpGeneralOrgNotFoundException extends PmpException
{
  public PmpGeneralOrgNotFoundException()
  {
    super();
  }

  public PmpGeneralOrgNotFoundException(String message)
  {
    super(message);
  }
}
