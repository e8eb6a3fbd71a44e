/* Stand-in for the OMM repository client (stubs/omm): a small in-memory replacement, not the real library. */
package oct.omm.common;

import java.util.Vector;

/**
 * A list of OmsObject, OmsMember, OmsAttribDef or OmsAttribVal entries.
 */
public class OmsObList extends Vector
{
  public OmsObList()
  {
  }

  /**
   * The list type (108 for a member list) is accepted and changes nothing here.
   */
  public OmsObList(int type)
  {
  }
}
