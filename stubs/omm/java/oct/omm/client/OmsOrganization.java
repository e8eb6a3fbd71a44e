/* Stand-in for the OMM repository client (stubs/omm): a small in-memory replacement, not the real library. */
package oct.omm.client;

import java.util.ArrayList;
import java.util.List;

import oct.omm.common.OmsAttribVal;
import oct.omm.common.OmsException;
import oct.omm.common.OmsObList;
import oct.omm.common.OmsObject;
import oct.omm.server.OmsPoolManager;

/**
 * An organization of the repository, bound to a session. Member lists come in ascending id order.
 */
public class OmsOrganization
{
  private final OmsSession session;
  final OmsPoolManager.Org org;

  public OmsOrganization(OmsSession session, String name) throws OmsException
  {
    this(session, session.repo().org(name));
  }

  private OmsOrganization(OmsSession session, OmsPoolManager.Org org)
  {
    this.session = session;
    this.org = org;
  }

  /**
   * The same organization, bound to another session.
   */
  public OmsOrganization copyOrg(OmsSession other)
  {
    return new OmsOrganization(other, org);
  }

  public int getId()
  {
    return org.id;
  }

  public String getName()
  {
    return org.name;
  }

  public OmsObList getAttribDefList() throws OmsException
  {
    session.repo();
    OmsObList list = new OmsObList();
    for (OmsPoolManager.Attr attr : org.attrs.values())
      list.add(definition(attr));
    return list;
  }

  public OmsAttribDef getAttrDefByName(String name) throws OmsException
  {
    return definition(session.repo().attrOf(org, name));
  }

  private OmsAttribDef definition(OmsPoolManager.Attr attr)
  {
    return new OmsAttribDef(attr, org.multi.contains(attr.name) ? 3 : 0, org.required.contains(attr.name));
  }

  /**
   * Attaches a catalogue attribute to this organization; constraint 3 makes it multi-valued.
   */
  public void addAttribute(OmsAttribDef def, int constraint, Object defaultValue, boolean required)
    throws OmsException
  {
    session.repo().addAttribute(org, def.attr, constraint == 3, required);
  }

  public void dropAttribute(OmsAttribDef def) throws OmsException
  {
    session.repo().dropAttribute(org, def.getName());
  }

  public OmsObList resolveExpression(String expr) throws OmsException
  {
    return objects(session.repo().resolve(org, expr));
  }

  /**
   * At most limit members (-1: all); the flag changes nothing here.
   */
  public OmsObList resolveExpression(String expr, int limit, boolean flag) throws OmsException
  {
    OmsObList list = resolveExpression(expr);
    while (limit >= 0 && list.size() > limit)
      list.remove(list.size() - 1);
    return list;
  }

  /**
   * The values of attributeName held by the matching members.
   */
  public OmsObList resolveExpression(String expr, String attributeName) throws OmsException
  {
    OmsPoolManager repo = session.repo();
    int id = repo.attrOf(org, attributeName).id;
    OmsObList list = new OmsObList();
    for (OmsPoolManager.Rec rec : repo.resolve(org, expr))
      for (Object value : repo.values(rec, attributeName))
        list.add(new OmsAttribVal(id, value));
    return list;
  }

  public int size(String expr) throws OmsException
  {
    return session.repo().resolve(org, expr).size();
  }

  /**
   * The members whose ids the list's OmsObject entries hold; unknown ids are left out.
   */
  public OmsObList getMultiMembers(OmsObList idList) throws OmsException
  {
    List<Integer> ids = new ArrayList<>();
    for (Object obj : idList)
      ids.add(((OmsObject)obj).getId());
    OmsObList list = new OmsObList();
    for (OmsPoolManager.Rec rec : session.repo().members(ids))
      list.add(new OmsMember(session, rec));
    return list;
  }

  /**
   * For each id in order, the list of its values of attributeName.
   */
  public ArrayList[] getMultiMemberAttribute(int[] ids, String attributeName) throws OmsException
  {
    OmsPoolManager repo = session.repo();
    repo.attrOf(org, attributeName);
    ArrayList[] result = new ArrayList[ids.length];
    for (int i = 0; i < ids.length; i++)
      result[i] = repo.values(repo.member(ids[i]), attributeName);
    return result;
  }

  static OmsObList objects(List<OmsPoolManager.Rec> recs)
  {
    OmsObList list = new OmsObList();
    for (OmsPoolManager.Rec rec : recs)
      list.add(new OmsObject(rec.id, rec.name));
    return list;
  }
}
