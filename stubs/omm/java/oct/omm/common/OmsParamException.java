/* Stand-in for the OMM repository client (stubs/omm): a small in-memory replacement, not the real library. */
package oct.omm.common;

public class OmsParamException extends OmsException
{
  public OmsParamException(String message)
  {
    super(message);
  }
}
