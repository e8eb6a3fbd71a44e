/* Stand-in for the OMM repository client (stubs/omm): a small in-memory replacement, not the real library. */
package oct.omm.common;

public class OmsException extends Exception
{
  public OmsException(String message)
  {
    super(message);
  }
}
