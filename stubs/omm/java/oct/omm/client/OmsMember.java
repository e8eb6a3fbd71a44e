/* Stand-in for the OMM repository client (stubs/omm): a small in-memory replacement, not the real library. */
package oct.omm.client;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oct.omm.common.OmsAttribVal;
import oct.omm.common.OmsAttribValException;
import oct.omm.common.OmsException;
import oct.omm.common.OmsObList;
import oct.omm.common.OmsObject;
import oct.omm.server.OmsPoolManager;

/**
 * A handle on a member. It holds a copy of the member's values taken when it was loaded or
 * created; the setters change the copy, and setAttValue writes the attributes changed through
 * this handle. Raw values are read and written at once.
 */
public class OmsMember extends OmsObject
{
  private final OmsSession session;
  private OmsPoolManager.Rec rec;
  private Map<String, List<Object>> values;
  private final Set<String> changed = new HashSet<>();

  public OmsMember(OmsSession session)
  {
    this.session = session;
  }

  public OmsMember(OmsSession session, int id) throws OmsException
  {
    this(session);
    load(session.repo().member(id));
  }

  public OmsMember(OmsSession session, OmsOrganization org, String name) throws OmsException
  {
    this(session);
    load(session.repo().member(org.org, name));
  }

  OmsMember(OmsSession session, OmsPoolManager.Rec rec)
  {
    this(session);
    load(rec);
  }

  private void load(OmsPoolManager.Rec loaded)
  {
    rec = loaded;
    id = rec.id;
    name = rec.name;
    values = OmsPoolManager.repository().copyValues(rec);
  }

  /**
   * A new member named by its new id.
   */
  public void create(OmsOrganization org, String password) throws OmsException
  {
    create(org, null, password);
  }

  public void create(OmsOrganization org, String memberName, String password) throws OmsException
  {
    load(session.repo().create(org.org, memberName, password));
  }

  public void delete() throws OmsException
  {
    session.repo().delete(id);
  }

  public int getOrgId()
  {
    return rec.org.id;
  }

  public OmsSession getSession()
  {
    return session;
  }

  public int getAttIdByName(String attrName) throws OmsException
  {
    return session.repo().attrOf(rec.org, attrName).id;
  }

  private Object get(String attrName, int type) throws OmsException
  {
    typed(attrName, type);
    List<Object> list = values.get(attrName);
    return list == null || list.isEmpty() ? null : list.get(0);
  }

  private void typed(String attrName, int type) throws OmsException
  {
    if (session.repo().attrOf(rec.org, attrName).type != type)
      throw new OmsAttribValException("Attribute " + attrName + " is not of type " + type + ".");
  }

  public int getIntValue(String attrName) throws OmsException
  {
    Object value = get(attrName, OmsPoolManager.INT);
    return value == null ? 0 : (Integer)value;
  }

  public double getFloatValue(String attrName) throws OmsException
  {
    Object value = get(attrName, OmsPoolManager.FLOAT);
    return value == null ? 0 : (Double)value;
  }

  public String getStringValue(String attrName) throws OmsException
  {
    return (String)get(attrName, OmsPoolManager.STRING);
  }

  public Date getDateValue(String attrName) throws OmsException
  {
    return (Date)get(attrName, OmsPoolManager.DATE);
  }

  private void set(String attrName, int type, Object value, boolean writeNow) throws OmsException
  {
    typed(attrName, type);
    put(attrName, value == null ? new ArrayList<>() : new ArrayList<>(List.of(value)), writeNow);
  }

  private void put(String attrName, List<Object> list, boolean writeNow) throws OmsException
  {
    values.put(attrName, list);
    changed.add(attrName);
    if (writeNow)
    {
      session.repo().write(rec, attrName, list);
      changed.remove(attrName);
    }
  }

  public void setIntAttrib(String attrName, int value, boolean writeNow) throws OmsException
  {
    set(attrName, OmsPoolManager.INT, value, writeNow);
  }

  public void setFloatAttrib(String attrName, double value, boolean writeNow) throws OmsException
  {
    set(attrName, OmsPoolManager.FLOAT, value, writeNow);
  }

  public void setStringAttrib(String attrName, String value, boolean writeNow) throws OmsException
  {
    set(attrName, OmsPoolManager.STRING, value, writeNow);
  }

  public void setDateAttrib(String attrName, Date value, boolean writeNow) throws OmsException
  {
    set(attrName, OmsPoolManager.DATE, value, writeNow);
  }

  /**
   * Replaces all values with those of the OmsAttribVal list; null clears the attribute.
   */
  public void setValListByAttrib(String attrName, OmsObList valList, boolean writeNow) throws OmsException
  {
    List<Object> list = new ArrayList<>();
    if (valList != null)
      for (Object val : valList)
        list.add(((OmsAttribVal)val).getValue());
    session.repo().checkValues(rec.org, attrName, list);
    put(attrName, list, writeNow);
  }

  /**
   * A new list of OmsAttribVal that the caller may change; empty when unset.
   */
  public OmsObList getValListByAttrib(String attrName) throws OmsException
  {
    int attrId = getAttIdByName(attrName);
    OmsObList list = new OmsObList();
    for (Object value : values.getOrDefault(attrName, List.of()))
      list.add(new OmsAttribVal(attrId, value));
    return list;
  }

  /**
   * Writes the attributes changed through this handle since it was loaded or last written.
   */
  public void setAttValue() throws OmsException
  {
    OmsPoolManager repo = session.repo();
    for (String attrName : changed)
      repo.write(rec, attrName, values.get(attrName));
    changed.clear();
  }

  public byte[] getRaw(String attrName) throws OmsException
  {
    return session.repo().getRaw(rec, attrName);
  }

  /**
   * null removes the raw value.
   */
  public void setRaw(String attrName, byte[] data) throws OmsException
  {
    session.repo().setRaw(rec, attrName, data);
  }

  public void setNewName(String newName) throws OmsException
  {
    session.repo().rename(rec, newName);
    name = newName;
  }

  public void setPassword(String oldPassword, String newPassword) throws OmsException
  {
    session.repo().setPassword(rec, oldPassword, newPassword);
  }

  /**
   * Sets and returns a new random password.
   */
  public String setGetTempPassword() throws OmsException
  {
    return session.repo().setTempPassword(rec);
  }

  public void setInactive() throws OmsException
  {
    session.repo().setInactive(rec);
  }

  public boolean isInactive() throws OmsException
  {
    session.repo();
    return rec.inactive;
  }

  public static String getNameById(OmsSession session, int memberId) throws OmsException
  {
    return session.repo().member(memberId).name;
  }

  public static int getIdByName(OmsSession session, int orgId, String memberName) throws OmsException
  {
    return session.repo().member(orgId, memberName).id;
  }
}
