/*
 * A PmpException subtype with no state; callers can catch it separately by type.
 */
package oct.pmp.exception;

public class PmpGeneralIncorrectParameterException extends PmpException
{
  public PmpGeneralIncorrectParameterException()
  {
    super();
  }

  public PmpGeneralIncorrectParameterException(String message)
  {
    super(message);
  }
}
