/* Stand-in for the OMM repository client (stubs/omm): a small in-memory replacement, not the real library. */
package oct.omm.client;

import java.util.ArrayList;
import java.util.List;

import oct.omm.common.OmsException;
import oct.omm.common.OmsObList;

public class OmsVirtualLink
{
  private final OmsSession session;
  private final List<int[]> pairs;

  public OmsVirtualLink(OmsSession session, String name) throws OmsException
  {
    this.session = session;
    pairs = session.repo().link(name);
  }

  public boolean isLink(OmsMember from, OmsMember to) throws OmsException
  {
    session.repo();
    for (int[] pair : pairs)
      if (pair[0] == from.getId() && pair[1] == to.getId())
        return true;
    return false;
  }

  /**
   * The members that from is linked to, as OmsObject.
   */
  public OmsObList resolveLink(OmsMember from) throws OmsException
  {
    List<Integer> targets = new ArrayList<>();
    for (int[] pair : pairs)
      if (pair[0] == from.getId())
        targets.add(pair[1]);
    return OmsOrganization.objects(session.repo().members(targets));
  }
}
