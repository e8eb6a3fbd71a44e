/* Stand-in for the OMM repository client (stubs/omm): a small in-memory replacement, not the real library. */
package oct.omm.common;

public class OmsConnException extends OmsException
{
  public OmsConnException(String message)
  {
    super(message);
  }
}
