/* Stand-in for the OMM repository client (stubs/omm): a small in-memory replacement, not the real library. */
package oct.omm.client;

import java.util.Set;

import oct.omm.common.OmsException;
import oct.omm.common.OmsObList;

public class OmsRole
{
  private final OmsSession session;
  private final Set<Integer> holders;

  public OmsRole(OmsSession session, String name) throws OmsException
  {
    this.session = session;
    holders = session.repo().role(name);
  }

  public boolean isRole(OmsMember member) throws OmsException
  {
    session.repo();
    return holders.contains(member.getId());
  }

  /**
   * The members that hold the role, as OmsObject.
   */
  public OmsObList resolveRole() throws OmsException
  {
    return OmsOrganization.objects(session.repo().members(holders));
  }
}
