/*
 * Manages workflow users as members of one organization, held by the base class in m_organization:
 * it creates, loads, deletes, saves and refreshes PstWFUser objects and answers queries for them.
 * Each public method that takes a PstUserAbstractObject takes that user's session and hands off to
 * a package-private overload that works on an OmsSession. Lookups by a single id or name treat a
 * member from another organization as absent, and they report any OmsException as
 * PmpObjectNotFoundException. The two query methods build a filter string, get the matching ids
 * from findId, and then load all of those members in one batch call. One shared instance comes
 * from getInstance, and attribute handling is forwarded unchanged to PstUserManager.
 */
package oct.pst;

import java.util.ArrayList;
import java.util.List;

import oct.omm.client.OmsMember;
import oct.omm.client.OmsOrganization;
import oct.omm.client.OmsSession;
import oct.omm.common.OmsException;
import oct.omm.common.OmsObList;
import oct.omm.common.OmsObject;
import oct.pmp.exception.PmpAttributeNotFoundException;
import oct.pmp.exception.PmpCommitObjectException;
import oct.pmp.exception.PmpDeleteObjectException;
import oct.pmp.exception.PmpException;
import oct.pmp.exception.PmpIllegalTypeException;
import oct.pmp.exception.PmpInternalException;
import oct.pmp.exception.PmpInvalidAttributeException;
import oct.pmp.exception.PmpManagerCreationException;
import oct.pmp.exception.PmpObjectCreationException;
import oct.pmp.exception.PmpObjectNotFoundException;

public class PstWFUserManager extends PstUserManager {

  /**
   * Given to the base constructor, together with the system user, as the type name and the name of
   * the implementing class.
   */
  public static final String NAME = "user";
  public static final String CLASSNAME = "oct.pst.PstWFUser";

  /**
   * The single shared instance, created on the first call to getInstance and returned on every
   * later call.
   */
  private static PstWFUserManager manager = null;

  private PstWFUserManager(PstUserAbstractObject user)
    throws PmpManagerCreationException {
    super(user, NAME, CLASSNAME);
  }

  /**
   * Synchronized so that concurrent first calls still end up sharing one manager, which is built
   * with the PstSystem instance as its user.
   */
  public static synchronized PstWFUserManager getInstance()
    throws PmpManagerCreationException, PmpInternalException {
    if ( manager == null ) {
      manager = new PstWFUserManager(PstSystem.getInstance());
    }

    return manager;
  }

  public PstAbstractObject create(PstUserAbstractObject user, String name)
    throws PmpIllegalTypeException, PmpObjectCreationException {
    return create(user.getSession(), name);
  }

  /**
   * Null or empty names are rejected before any object is built. Any PmpException from the
   * PstWFUser constructor becomes a PmpObjectCreationException that carries the original
   * exception's text.
   */
  PstAbstractObject create(OmsSession session, String name)
    throws PmpIllegalTypeException, PmpObjectCreationException {
    PstWFUser wfUser = null;

      if ( (name != null) && (name.length() != 0) ) {
      try {
        wfUser = new PstWFUser(session, m_organization, name);
        return wfUser;
      } catch (PmpException pe) {
        if ( wfUser != null ) {
          try {
            delete(wfUser);
          } catch (Exception e) {
          }
        }
        throw new PmpObjectCreationException("Error creating PstWFUser object:" +
                                             pe.toString());
      }
    } else {
      throw new PmpObjectCreationException(
        "The PstWFUser name cannot be empty.");
    }
  }

  // Creates a new PstWFUser with the given member name and password.
  public PstAbstractObject create(PstUserAbstractObject user, String memberName,
                                  String password) throws
    PmpObjectCreationException, PmpInternalException {
    // This overload does not check the name. It reports any PmpException with a fixed message, so
    // the cause's text is not passed on.
    PstWFUser newUser = null;
    try {
      newUser = new PstWFUser(user, m_organization, memberName, password);
      return newUser;
    } catch (PmpException e) {
      throw new PmpObjectCreationException("Cannot create new PstUser");
    }
  }

  public PstAbstractObject get(PstUserAbstractObject user, int objectId) throws
    PmpObjectNotFoundException, PmpInternalException {
    return get(user.getSession(), objectId);
  }

  /**
   * Loads the member by id through the given session and compares its organization id with
   * m_organization's. A mismatch is reported as not found, just like an OmsException from the
   * lookup.
   */
  PstAbstractObject get(OmsSession session, int objectId)
    throws PmpObjectNotFoundException, PmpInternalException {
    try {
      OmsMember member = new OmsMember(session, objectId);
      if ( member.getOrgId() != m_organization.getId() ) {
        throw new PmpObjectNotFoundException("Member not in user organization.");
      }
      return new PstWFUser(member);
    } catch (OmsException oe) {
      throw new PmpObjectNotFoundException(oe.toString());
    }
  }

  public PstAbstractObject get(PstUserAbstractObject user, String objectName) throws
    PmpObjectNotFoundException, PmpInternalException {
    return get(user.getSession(), objectName);
  }

  /**
   * The lookup is already scoped to m_organization, and the organization id is still compared
   * after loading. Both failure paths end in PmpObjectNotFoundException.
   */
  PstAbstractObject get(OmsSession session, String objectName)
    throws PmpObjectNotFoundException, PmpInternalException {
    try {
      OmsMember member = new OmsMember(session, m_organization, objectName);
      if ( member.getOrgId() != m_organization.getId() ) {
        throw new PmpObjectNotFoundException("Member not in user organization.");
      }
      return new PstWFUser(member);
    } catch (OmsException oe) {
      throw new PmpObjectNotFoundException(oe.toString());
    }
  }

  public PstAbstractObject[] get(PstUserAbstractObject user, int[] objectIds) throws
    PmpObjectNotFoundException, PmpInternalException {
    return get(user.getSession(), objectIds);
  }

  /**
   * Fetches every id in one getMultiMembers call through a copy of m_organization bound to the
   * given session. The returned array has as many entries as memList holds, so its length can
   * differ from the number of ids passed in.
   */
  PstAbstractObject[] get(OmsSession session, int[] objectIds)
    throws PmpObjectNotFoundException, PmpInternalException {
    try {
      int count = objectIds.length;
      // An empty id array returns an empty array before any organization call is made.
      if ( count < 1 ) {
        return new PstWFUser[0];
      }

      OmsOrganization org = m_organization.copyOrg(session);
      OmsObList idList = new OmsObList(108);
      for (int i = 0; i < count; i++) {
        // Each id is wrapped in a bare OmsObject that carries only that id, which is the form
        // getMultiMembers takes as input.
        OmsObject obj = new OmsObject();
        obj.setId(objectIds[i]);
        idList.add(obj);
      }
      OmsObList memList = org.getMultiMembers(idList);

      int newCount = memList.size();
      PstWFUser[] result = new PstWFUser[newCount];
      for (int i = 0; i < newCount; i++) {
        OmsMember member = (OmsMember) memList.get(i);
        result[i] = new PstWFUser(member);
      }
      return result;
    } catch (OmsException oe) {
      throw new PmpObjectNotFoundException(oe.toString());
    }
  }

  public PstAbstractObject[] get(PstUserAbstractObject user, String[] objectNames) throws
    PmpObjectNotFoundException, PmpInternalException {
    return get(user.getSession(), objectNames);
  }

  PstAbstractObject[] get(OmsSession session, String[] objectNames)
    throws PmpObjectNotFoundException, PmpInternalException {
    // Found users keep the input order. For example, names {"a","x","b"} where only "x" is missing
    // give a two-element array holding a, then b.
    int count = objectNames.length;
    if ( count < 1 ) {
      return new PstWFUser[0];
    }

    // Names that cannot be found are skipped instead of failing the whole lookup.
    ArrayList result = new ArrayList();
    for (int i = 0; i < count; i++) {
      try {
        result.add(get(session, objectNames[i]));
      } catch (PmpException e) {
      }
    }

    int newCount = result.size();
    // The cast holds because the single-name get only ever returns PstWFUser objects.
    PstWFUser[] newResult = new PstWFUser[newCount];
    for (int i = 0; i < newCount; i++) {
     newResult[i] = (PstWFUser) result.get(i);
    }
    return newResult;
  }

  /**
   * Because of the cast, any PstAbstractObject that is not a PstWFUser raises ClassCastException
   * here, and the same is true of commit and refresh.
   */
  public void delete(PstAbstractObject dataObject) throws
    PmpDeleteObjectException {
    ( (PstWFUser) dataObject).delete();
  }

  public void commit(PstAbstractObject dataObject) throws
    PmpCommitObjectException {
    ( (PstWFUser) dataObject).save();
  }

  public void refresh(PstAbstractObject dataObject) {
    ( (PstWFUser) dataObject).refresh();
  }

  /**
   * Lists the users whose Owner equals the given user's object name. Single quotes in the name are
   * doubled so they stay inside the quoted value; for example, O'Neil becomes (Owner='O''Neil'). A
   * null id array from findId gives an empty list.
   */
  public List getAllPstWFUser(PstUserAbstractObject user) throws
    PmpObjectNotFoundException, PmpInternalException {

    List userList = new ArrayList();
    String expr = "(Owner='" + user.getObjectName().replace("'", "''") + "')";
    int[] id = findId(user.getSession(), expr);
    if ( id == null ) {
      return userList;
    }
    PstAbstractObject[] objArray = get(user, id);
    for (int i = 0; i < objArray.length; i++) {
      userList.add( ( (PstWFUser) objArray[i]));
    }
    return userList;
  }

  /**
   * Works like the owner query but matches on Parent; for example, projID 42 gives (Parent='42').
   * The value needs no escaping because it is an int.
   */
  public List getAllPstWFUser(PstUserAbstractObject user, int projID) throws
    PmpObjectNotFoundException, PmpInternalException {

    List userList = new ArrayList();
    String expr = "(Parent='" + projID + "')";
    int[] id = findId(user.getSession(), expr);
    if ( id == null ) {
      return userList;
    }
    PstAbstractObject[] objArray = get(user, id);
    for (int i = 0; i < objArray.length; i++) {
      userList.add( ( (PstWFUser) objArray[i]));
    }
    return userList;
  }

  /**
   * This override and every one after it forward to PstUserManager without any change.
   */
  public void addAttribute(PstUserAbstractObject user, String attributeName,
                           boolean required) throws PmpInternalException
  {
    super.addAttribute(user, attributeName, required);
  }

  public void removeAttribute(PstUserAbstractObject user, String attName) throws
    PmpInternalException, PmpAttributeNotFoundException,
    PmpInvalidAttributeException {
    super.removeAttribute(user, attName);
  }

  protected boolean isAttributeValid(String attributeName) {
    return super.isAttributeValid(attributeName);
  }

  protected boolean isValueValid(String attributeName, Object val) throws
    PmpInternalException, PmpInvalidAttributeException {
    return super.isValueValid(attributeName, val);
  }

  protected boolean isAttributeValid(int attributeId) {
    return super.isAttributeValid(attributeId);
  }

  protected boolean isAttributeRequired(PstAbstractObject obj, int attributeId) throws
    PmpInvalidAttributeException, PmpException {
    return super.isAttributeRequired(obj, attributeId);
  }

  protected boolean isAttributeRequired(PstAbstractObject obj, String attributeName) throws
    PmpInvalidAttributeException, PmpException {
    return super.isAttributeRequired(obj, attributeName);
  }

  protected boolean hasMultipleValues(int attributeId) throws
    PmpInvalidAttributeException {
    return super.hasMultipleValues(attributeId);
  }

  protected boolean hasMultipleValues(String attributeName) throws
    PmpInvalidAttributeException {
    return super.hasMultipleValues(attributeName);
  }

  protected int getAttributeType(int attributeId) throws
    PmpInvalidAttributeException, PmpInternalException {
    return super.getAttributeType(attributeId);
  }

  protected int getAttributeType(String attributeName) throws
    PmpInvalidAttributeException, PmpInternalException {
    return super.getAttributeType(attributeName);
  }

  protected String getAttributeName(int attributeId) throws
    PmpInvalidAttributeException {
    return super.getAttributeName(attributeId);
  }

  protected int getAttributeId(String attributeName) throws
    PmpInvalidAttributeException {
    return super.getAttributeId(attributeName);
  }

  protected String[] getAllAttributeNames() {
    return super.getAllAttributeNames();
  }

  protected int[] getAllAttributeIds() {
    return super.getAllAttributeIds();
  }
}
