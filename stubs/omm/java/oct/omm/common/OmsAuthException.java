/* Stand-in for the OMM repository client (stubs/omm): a small in-memory replacement, not the real library. */
package oct.omm.common;

public class OmsAuthException extends OmsException
{
  public OmsAuthException(String message)
  {
    super(message);
  }
}
