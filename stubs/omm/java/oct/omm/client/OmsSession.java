/* Stand-in for the OMM repository client (stubs/omm): a small in-memory replacement, not the real library. */
package oct.omm.client;

import oct.omm.common.OmsConnException;
import oct.omm.common.OmsException;
import oct.omm.server.OmsPoolManager;

/**
 * A connection to the repository. The pool name is not checked: there is one repository per JVM.
 */
public class OmsSession
{
  private boolean connected = false;

  public OmsSession()
  {
  }

  /**
   * With an organization, user must be an active member of it with that password; with a null
   * organization, one of the repository's administrator accounts.
   */
  public void connect(String pool, String org, String user, String password) throws OmsException
  {
    OmsPoolManager.repository().authenticate(org, user, password);
    connected = true;
  }

  public void disconnect() throws OmsException
  {
    repo();
    connected = false;
  }

  /**
   * The repository, for a connected session.
   */
  OmsPoolManager repo() throws OmsConnException
  {
    if (!connected)
      throw new OmsConnException("Session is not connected.");
    return OmsPoolManager.repository();
  }
}
