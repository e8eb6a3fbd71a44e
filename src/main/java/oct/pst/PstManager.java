package oct.pst;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import oct.omm.client.OmsAttribDef;
import oct.omm.client.OmsMember;
import oct.omm.client.OmsOrganization;
import oct.omm.client.OmsRole;
import oct.omm.client.OmsSession;
import oct.omm.client.OmsVirtualLink;
import oct.omm.common.OmsAttribVal;
import oct.omm.common.OmsException;
import oct.omm.common.OmsObList;
import oct.omm.common.OmsObject;
import oct.omm.server.OmsPoolManager;
import oct.pmp.exception.PmpAttributeNotFoundException;
import oct.pmp.exception.PmpCommitObjectException;
import oct.pmp.exception.PmpDeleteObjectException;
import oct.pmp.exception.PmpException;
import oct.pmp.exception.PmpInternalException;
import oct.pmp.exception.PmpInvalidAttributeException;
import oct.pmp.exception.PmpManagerCreationException;
import oct.pmp.exception.PmpObjectNotFoundException;
import oct.pmp.exception.PmpUnsupportedTypeException;

/**
 * This class implements the base PstManager class.
 */
public abstract class PstManager {
    
    private Hashtable m_cache;
    private Hashtable m_attributeDefByName;
    private Hashtable m_attributeDefById;
    protected OmsOrganization m_organization;
    protected String m_className;
 
    /** 
     * Create a PstManager object.
     *
     * @param user The current user object.
     * @param orgName OCT Domain Name.
     * @param className Class name.
     * @exception PmpManagerCreationException If the session is unable to create the organization.
     */
    protected PstManager(PstUserAbstractObject user, String orgName, String className)                                           
    throws PmpManagerCreationException {
        try {
            // The organization is opened with the constructing user's session. The find methods
            // later obtain copies for other sessions.
            m_organization = new OmsOrganization(user.getSession(), orgName);
            m_className = className;
            //load the attribute definition from the OMM database            
            OmsObList attrList = m_organization.getAttribDefList();
            int total_attributes = attrList.size();            
            m_attributeDefByName = new Hashtable(total_attributes);
            m_attributeDefById = new Hashtable(total_attributes);
            for (int i = 0; i < total_attributes; i++) {
                OmsAttribDef def = (OmsAttribDef)attrList.get(i);
                String name = def.getName();
                // Ids are boxed as Integer keys. Every lookup must box the same way, since
                // Hashtable matches by Integer.equals, that is, by value.
                Integer id = new Integer(def.getId());
                // A later definition with the same name or id replaces the earlier one. Hashtable
                // also rejects a null name with NullPointerException, which is not turned into
                // PmpManagerCreationException.
                m_attributeDefByName.put(name, def);
                m_attributeDefById.put(id, def);
            }
        }
        catch (OmsException oe) {
            // Every store failure during setup, including loading the definitions, surfaces as a
            // creation failure carrying only the message text.
            throw new PmpManagerCreationException(oe.toString());               
        }
    }    
    
    /**
     * This method will return a PstAbstractObject identified by <it>id</it> for this domain.
     *
     * @param obj The current user object.
     * @param id The integer representing an object ID.
     * @return A PstAbstractObject identified by <it>id</it>.
     * @exception PmpObjectNotFoundException If the object does not exist or is invalid.
     */
    public abstract PstAbstractObject get(PstUserAbstractObject obj, int id) 
    throws PmpObjectNotFoundException, PmpInternalException;
    
    /**
     * This method will return an array of PstAbstractObject identified by <it>ids</it> for this domain.
     *
     * @param obj The current user object.
     * @param ids The integers representing object IDs.
     * @return An array of PstAbstractObject identified by <it>ids</it>.
     * @exception PmpObjectNotFoundException If the object does not exist or is invalid.
     */
    public abstract PstAbstractObject[] get(PstUserAbstractObject obj, int [] ids) 
    throws PmpObjectNotFoundException, PmpInternalException;

    /**
     * This method will return a PstAbstractObject identified by <it>name</it> for this domain.
     *
     * @param obj The current user object.
     * @param name The specified object name.
     * @return A PstAbstractObject identified by <it>name</it>.
     * @exception PmpObjectNotFoundException If the object does not exist or is invalid.
     */
    public abstract PstAbstractObject get(PstUserAbstractObject obj, String name) 
    throws PmpObjectNotFoundException, PmpInternalException;         
    
    /**
     * This method will delete the PstAbstractObject <it>obj</it> from the repository.
     *
     * @param obj The PstAbstractObject to delete.
     * @exception PmpDeleteObjectException If the object cannot be deleted.
     */
    public abstract void delete(PstAbstractObject obj) throws PmpDeleteObjectException;
    
    /**
     * This method will update the repository by saving <it>obj</it>.
     *
     * @param obj The PstAbstractObject to save.
     * @exception PmpCommitObjectException If the object cannot be saved.
     */
    public abstract void commit(PstAbstractObject obj)  throws PmpCommitObjectException;
    
    /**
     * This method will refresh the PstAbstractObject <it>obj</it> with the values of the repository object.
     *
     * @param obj The PstAbstractObject to refresh.
     */    
    public abstract void refresh(PstAbstractObject obj);


     /**
     * This method will clone a pst object into the domain identified
     * by <it>targetUri</it> using the credentials identified
     * by <it>targetUsername</it> and <it>targetPassword</it>.
     * The base implementation does nothing and returns -1.
     *
     * @param targetUsername The target domain userName.
     * @param targetPassword The target domain password.
     * @param targetUri The target domain URI
     * @param srcObject object to be cloned.
     * @exception PmpException If the object cannot be cloned.
     */    
    public int cloneToDomain(String targetUsername, String targetPassword,
		     String targetUri, PstAbstractObject srcObject)
    throws PmpException {
	// The base class clones nothing and returns -1. Subclasses that support cloning must override
	// this method.
	return(-1);
    }
    
    /**
     * Based on the attribute's name, the OMM attribute definition will be retrieved.
     * The result is false if the associated definition is null.
     *
     * @param attributeName a valid attribute name.
     * @return a boolean if the attribute is valid.
     */      
    protected boolean isAttributeValid(String attributeName) {
        // This checks only the definitions loaded at construction or added or removed through this
        // manager.
        if(m_attributeDefByName.get(attributeName) != null) {
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Based on attribute's name, ensure the object's type is valid.
     * If there is an OmsException, throw internal error exception.
     * If the attribute is not valid, throw invalid attribute exception.
     * If the value is null, no other type checking on the value
     * If the object's type is not the same as the attribute's value type , 
     * return false.
     * Otherwise,return true
     *
     * @param attributeName a valid attribute name.
     * @param val the object to be checked for compatible type with the defined attribute type
     * @return a boolean if the object's type is compatible with the defined atrribute type
     */ 
    protected boolean isValueValid(String attributeName, Object val)        
    throws PmpInternalException, PmpInvalidAttributeException  {
        // The type lookup runs before the null check on purpose, so an unknown attribute name
        // throws PmpInvalidAttributeException even when the value is null.
        int attributeType = this.getAttributeType(attributeName);
        if(val == null) {
            return true;
        }
        Class cl = val.getClass();
        String typeName = cl.getName();

	// For arrays the element type is checked instead of the array type. For example, Integer[]
	// against an integer attribute gives "java.lang.Integer" and passes, while a primitive int[]
	// gives "int" and fails.
	if (cl.isArray() == true) {
	    //multiple value. See if each value is of java.lang.Object type.
	    //If yes, no further checking needed
	    typeName = cl.getComponentType().getName();
	    // An Object[] is accepted for any attribute type without checking its elements, so mixed
	    // or wrong element types pass here.
	    if (typeName.equals("java.lang.Object") == true) {
		return (true);
	    }
	}

        switch (attributeType) {
            case 3: { // string
                if(typeName.equals("java.lang.String")) {
                    return true;
                }
                else {
                    return false;
                }
            }
            case 1: { // integer
                if(typeName.equals("java.lang.Integer")) {
                    return true;
                }
                else {
                    return false;
                }
            }
            case 2: { // float
                if(typeName.equals("java.lang.Float") ||
                   typeName.equals("java.lang.Double")) {
                    return true;
                }
                else {
                    return false;
                }
            }
            case 4: { // date
                if(typeName.equals("java.util.Date") ||
		   typeName.equals("java.sql.Date")) { 
                    return true;
                }
                else {
                    return false;
                }
            }
            case 5: { // raw
                // Only a byte[] matches, because its component type name is "byte". A single Byte
                // value has the name "java.lang.Byte" and is rejected.
                if(typeName.equals("byte")) { 
                    return true;
                }
                else {
                    return false;
                }
            }
            default: {
                return false;
            }
        }
    }   

    /**
     * Based on the attribute's ID, the OMM attribute definition will be retrieved.
     * The result is false if the associated definition is null.
     *
     * @param attributeId a valid attribute ID.
     * @return a boolean if the attribute is valid.
     */      
    protected boolean isAttributeValid(int attributeId) {
        // Same check as the name form, keyed by the boxed id.
        if (m_attributeDefById.get(new Integer(attributeId)) != null) {
            return true;
        }
        else {
            return false;
        }
    }
            
    /**
     * Based on the attribute's ID, the OMM attribute definition will be retrieved.
     * If the attribute's ID is invalid, an exception will be thrown.
     * The result is true if the attribute is required.
     *
     * @param obj an AbstractObject.
     * @param attributeId an attribute's ID.
     * @return a boolean if the attribute is required.
     * @exception PmpInvalidAttributeException if the given attributeId does not exist
     * @exception PmpException if there is an internal error
     */      
   protected boolean isAttributeRequired(PstAbstractObject obj, int attributeId)
   throws PmpInvalidAttributeException, PmpException {
	// An unknown id throws here, before the name-based check runs.
	String attributeName = this.getAttributeName(attributeId);
	return isAttributeRequired(obj, attributeName);
   }
	    
    /**
     * Based on the attribute's name, the OMM attribute definition will be retrieved.
     * If the attribute's name is invalid, an exception will be thrown.
     * The result is true if the attribute is required.
     *
     * @param obj an AbstractObject.
     * @param attributeName an attribute's name.
     * @return a boolean if the attribute is required.
     * @exception PmpInvalidAttributeException if the given attributeName does not exist
     * @exception PmpException if there is an internal error
     */      
    protected boolean isAttributeRequired(PstAbstractObject obj, String attributeName)
    throws PmpInvalidAttributeException, PmpException {

        // Despite the message text, the lookup here is by name.
        OmsAttribDef def = (OmsAttribDef)m_attributeDefByName.get(attributeName);
        if(def == null) {
           throw new PmpInvalidAttributeException("The attribute id does not exist.");
        }
        return def.isRequired();
    }

    /**
     * Base on the object' ID, the OMM attribute definition will be retrieved.
     * If the ID is invalid, an exception will be thrown.
     * The result is true if the attribute is multivalued.
     *
     * @param attributeId a valid attribute ID.
     * @return a boolean if the attribute can have multiple values.
     * @exception PmpInvalidAttributeException if the given attributeId does not exist
     */      
    protected boolean hasMultipleValues(int attributeId) 
    throws PmpInvalidAttributeException {
        OmsAttribDef def = (OmsAttribDef)m_attributeDefById.get(new Integer(attributeId));
        if(def == null) {
           throw new PmpInvalidAttributeException("The attribute id does not exist.");
        }
        // Only constraint code 3 counts as multivalued. Every other code, including unknown ones,
        // returns false.
        if(def.getConstraint() == 3) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Base on the object' name, the OMM attribute definition will be retrieved.
     * If the name is invalid, an exception will be thrown.
     * The result is true if the attribute is multivalued.
     *
     * @param attributeName a valid attribute name.
     * @return a boolean if the attribute can have multiple values.
     * @exception PmpInvalidAttributeException if the given attributeName does not exist
     */      
    protected boolean hasMultipleValues(String attributeName) 
    throws PmpInvalidAttributeException {
        OmsAttribDef def = (OmsAttribDef)m_attributeDefByName.get(attributeName);
        if(def == null) {
           throw new PmpInvalidAttributeException("The attribute name does not exist.");
        }
        // Must match the id form, which uses the same constraint code.
        if (def.getConstraint() == 3) {
            return true;
        }
        else {
            return false;
         }
    }

    /**
     * Based on the ID, the OMM attribute definition will be retrieved.
     * If the ID is invalid or the OMM attribute returns an unknown type, 
     * an exception will be thrown.
     * Return an attribute type
     *
     * @param attributeId a valid attribute ID.
     * @return an integer representing attribute type.
     * @exception PmpInvalidAttributeException if the given attributeId does not exist
     */      
    protected int getAttributeType(int attributeId) 
    throws PmpInvalidAttributeException, PmpInternalException {
        OmsAttribDef def = (OmsAttribDef)m_attributeDefById.get(
					new Integer(attributeId));
        if(def == null) {
           throw new PmpInvalidAttributeException( 
		"The attribute id ("+ attributeId +") does not exist.");
        }
	// map the OMM type code to the attribute type
	switch (def.getType()) {
	    case 1:
	        return(1);
	    case 2:
	        return(2);
	    case 3:
	        return(3);
	    case 4:
	        return(5);
	    case 6:
	        return(4);
	    default:
                throw new PmpInternalException("Attribute definition returns an unknown type.");
	}
    }

    /**
     * Base on the object' name, the OMM attribute definition will be retrieved.
     * If the name is invalid or the OMM attribute returns an unknown type, 
     * an exception will be thrown.
     * Return an attribute type
     *
     * @param attributeName a valid attribute name.
     * @return a integer attribute type.
     * @exception PmpInvalidAttributeException if the given attributeName does not exist
     */      
    protected int getAttributeType(String attributeName) 
    throws PmpInvalidAttributeException, PmpInternalException {

        OmsAttribDef def = (OmsAttribDef)m_attributeDefByName.get(
					attributeName);
        if(def == null) {
           throw new PmpInvalidAttributeException( 
		"The attribute name ("+ attributeName +") does not exist.");
        }
	// map the OMM type code to the attribute type
	switch (def.getType()) {
	    case 1:
	        return(1);
	    case 2:
	        return(2);
	    case 3:
	        return(3);
	    case 4:
	        return(5);
	    case 6:
	        return(4);
	    default:
                throw new PmpInternalException("Attribute definition returns an unknown type.");
	}
    }


    /**
     * Based on the ID, the OMM attribute definition will be retrieved.
     * If the ID is invalid, an exception will be thrown.
     * The result is the attribute name associated with the ID.
     *
     * @param attributeId a valid attribute ID.
     * @return a string.
     * @exception PmpInvalidAttributeException if the given attributeId does not exist
     */      
    protected String getAttributeName(int attributeId)
    throws PmpInvalidAttributeException {

        OmsAttribDef def = (OmsAttribDef)m_attributeDefById.get(new Integer(attributeId));
        if(def == null) {
           throw new PmpInvalidAttributeException("The attribute id ("+ attributeId +") is not valid.");
        }        
        return def.getName();
    }

    /**
     * Based on the attribute's name and the OMM attribute definition will be retrieved.
     * If the attribute's name is invalid, an exception will be thrown.
     * The result is the attribute's ID.
     *
     * @param attributeName a valid attribute name.
     * @return an integer.
     * @exception PmpInvalidAttributeException if the given attributeName does not exist
     */      
    protected int getAttributeId(String attributeName)
    throws PmpInvalidAttributeException {
        OmsAttribDef def = (OmsAttribDef)m_attributeDefByName.get(attributeName);
        if(def == null) {
           throw new PmpInvalidAttributeException("The attribute name ("+ attributeName +") is not valid.");
        }
        return def.getId();
    }

    /**
     * Load the list of attribute names.
     *
     * @return a list of string.
     */    
    protected String[] getAllAttributeNames() {
        int count = m_attributeDefByName.size();
        String[] attributeNames = new String[count];
        // The order is Hashtable enumeration order, not insertion or id order. Callers must not
        // assume these names line up with getAllAttributeIds or getAllAttributeDefinitions.
        Enumeration enumNames = m_attributeDefByName.keys();
        int i = 0;
        while (enumNames.hasMoreElements()) {
            attributeNames[i++] = (String)enumNames.nextElement();
        }
        return attributeNames;
    }
    
    /**
    * Load the list of attribute Ids.
    *
    * @return a list of int.
    */    
    protected int[] getAllAttributeIds() {
        int count = m_attributeDefById.size();
        int[] attributeIds = new int[count];
        // Same unordered enumeration as getAllAttributeNames, so index i here is not the id of
        // name i there.
        Enumeration enumNames = m_attributeDefById.keys();
        int i = 0;
        while (enumNames.hasMoreElements()) {
            attributeIds[i++] = ((Integer)enumNames.nextElement()).intValue();
        }
        return attributeIds;
    }

    /**
     * Load the list of attribute definitions.
     *
     * @return an array of OmsAttribDef objects.
     */    
    protected OmsAttribDef[] getAllAttributeDefinitions() {
        // The array is sized from the name table but filled from the id table. The two tables are
        // always filled and emptied together.
        int count = m_attributeDefByName.size();
        OmsAttribDef[] attributeDefs = new OmsAttribDef[count];
        Enumeration enumObjects = m_attributeDefById.elements();
        int i = 0;
        while (enumObjects.hasMoreElements()) {
            attributeDefs[i++] = (OmsAttribDef)enumObjects.nextElement();
        }
        return attributeDefs;
    }

    /**     
     * This method allows you to issue a regular expression search, specifying the fields
     * which you wish to search on and the expression to search for.
     *
     * @param user The current user object.     
     * @param expression The regular expression to find on the indexed string values.
     * @return The results of the find as an array (or subarray) of ids.
     * @exception PmpInternalException if Internal error occurs
     */        
    public int[] findId(PstUserAbstractObject user, String expression) 
    throws PmpInternalException {
        // Delegates with a limit of -1, the same as the session form without a limit.
        return findId(user.getSession(), expression, -1);
    }


    /**     
     * This method allows you to issue a regular expression search, specifying the fields
     * which you wish to search on and the expression to search for.
     *
     * @param user The current user object.     
     * @param expression The regular expression to find on the indexed string values.
     * @param limit  The maximum number of found ids to return.
     * @return The results of the find as an array (or subarray) of ids.
     * @exception PmpInternalException if Internal error occurs
     * 
     */        
    public int[] findId(PstUserAbstractObject user, String expression, int limit) 
    throws PmpInternalException {
        return findId(user.getSession(), expression, limit);
    }


    /**     
     * This method allows you to find all PstAbstractObjects related to the given object 
     * by the relationship specified in the string. 
     *
     * @param user The current user object.
     * @param relName The link or role pointing to the child objects.
     * @param member The PstAbstractObject whose related children you want to find.
     * @return the array of ids of children.
     * @exception PmpInternalException if Internal error occurs
     */        
    public int[] findId(PstUserAbstractObject user, String relName, PstAbstractObject member) 
    throws PmpInternalException {
        return findId(user.getSession(), relName, member);
    }

    /**     
     * This method allows you to issue a regular expression search, specifying the fields
     * which you wish to search on and the expression to search for.
     *
     * @param user The current user object.
     * @param expression The regular expression to find on the indexed string values.
     * @return The results of the find as an array of names.
     * @exception PmpInternalException if Internal error occurs
     */        
    public String[] findName(PstUserAbstractObject user, String expression) 
    throws PmpInternalException {
        return findName(user.getSession(), expression);
    }

    /**     
     * This method allows you to find all PstAbstractObjects related to the given object 
     * by the relationship specified in the string. 
     *
     * @param user The current user object.
     * @param relName The link or role pointing to the child objects.
     * @param member The PstAbstractObject whose related children you want to find.
     * @return the array of names of children.
     * @exception PmpInternalException if Internal error occurs
     */        
    public String[] findName(PstUserAbstractObject user, String relName, PstAbstractObject member) 
    throws PmpInternalException {
        return findName(user.getSession(), relName, member);
    }

    /**     
     * This method allows you to search for Objects with the specified pattern and return 
     * the value of the specified attribute.
     * The values returned will have the specified attribute.
     * The substring may contain wild cards.
     *
     * @param user The current user object.
     * @param expression The pattern to match for.
     * @param attributeName The attribute value to return.
     * @return An Array of values for the specified attributeName of objects searched.
     * @exception PmpInternalException if Internal error occurs
     * @exception PmpUnsupportedTypeException if attribute type is not yet supported
     */        
    public Object[] findAttribute(PstUserAbstractObject user, String expression, 
                                  String attributeName) throws PmpInternalException,
				PmpUnsupportedTypeException, PmpInvalidAttributeException {

        return findAttribute(user.getSession(), expression, attributeName);
    }

    /**     
     * This method allows you to perform a traverseSearch.
     *
     * @param user The current user object.
     * @param relName The link or role pointing to the child objects.
     * @param member The PstAbstractObject whose related children you want to find.
     * @param attributeName The attribute to retrieve for each Object.
     * @return an array of attribute values for all of the children found.
     * @exception PmpInternalException if Internal error occurs
     * @exception PmpUnsupportedTypeException if attribute type is not yet supported
     */        
    public Object[] findAttribute(PstUserAbstractObject user, String relName, 
                                    PstAbstractObject member, String attributeName)
    throws PmpInternalException, PmpUnsupportedTypeException, PmpInvalidAttributeException {
        return findAttribute(user.getSession(), relName, member, attributeName);
    }

    /**
     * Session based form of findId(user, expression).
     */
    protected int[] findId(OmsSession session, String expression) throws PmpInternalException {
        return findId(session, expression, -1);
    }
    
    /**
     * Session based form of findId(user, expression, limit).
     */
    protected int[] findId(OmsSession session, String expression, int limit) throws PmpInternalException {
        try {
            // Null or empty expressions return an empty array without contacting the store.
            if (expression == null || expression.length() < 1) {
                return new int[0];
            }
            // The search runs on the organization copy obtained for the caller's session, not on
            // the session the manager was built with.
            OmsOrganization organization = m_organization.copyOrg(session);
            OmsObList resultList = null;
            // The limit is passed through unchanged. The overloads without a limit pass -1.
            resultList = organization.resolveExpression(expression, limit, true);                
            if(resultList == null) return new int[0];
            int count = resultList.size();
            if(count < 1) return new int[0];
            int[] ids = new int[count];
            for(int i=0;i<count;i++) {
                OmsObject obj = (OmsObject)resultList.get(i);
                ids[i] = obj.getId();
            }
            return ids;
        }
        catch(OmsException oe) {
            throw new PmpInternalException(oe.toString());
            }
    }

    /**
     * Session based form of findId(user, relName, member).
     * A link is resolved when a member is given, otherwise a role.
     */
    protected int[] findId(OmsSession session, String relName, PstAbstractObject member) 
    throws PmpInternalException {
	try{
	    if ((relName == null) || (relName.length() < 1)) {
		return new int[0];
	    }
	    m_organization.copyOrg(session);
	    OmsVirtualLink link = null;
	    OmsRole role = null;
	    try {
		// A non-null member makes relName a link resolved from that member. A null member makes it
		// a role resolved for the whole organization.
		if (member != null) {
		    link = new OmsVirtualLink(session, relName);
		}
		else {
		    role = new OmsRole(session, relName);
		}
	    }
		catch(OmsException oe1) {
		    throw new PmpInternalException(oe1.toString());
	    }
	    OmsObList resultList = null;
	    if (link != null) {
	        OmsMember mem = member.getMember();	
                resultList = link.resolveLink(mem);
	    }
	    else {
	        resultList = role.resolveRole();
	    }
	    // A null result and an empty list are treated the same. These methods return an empty
	    // array, never null.
	    if(resultList == null) return new int[0];
	    int count = resultList.size();
	    if(count < 1) return new int[0];
	    int[] ids = new int[count];
	    for(int i=0;i<count;i++) {
		    OmsObject obj = (OmsObject)resultList.get(i);
		    ids[i] = obj.getId();
	    }
	    return ids;
	}
	catch(OmsException oe) {
            // Only this variant prints the stack trace before wrapping.
            oe.printStackTrace();
            throw new PmpInternalException(oe.toString());
	}
    }

    /**
     * Session based form of findName(user, expression).
     */
    protected String[] findName(OmsSession session, String expression) throws PmpInternalException {
        try {
	    if ((expression == null) || (expression.length() < 1)) {
		return new String[0];
	    }
            OmsOrganization organization = m_organization.copyOrg(session);
            OmsObList resultList = null;
            // Unlike findId, this form takes no limit and does not pass the extra flag.
            resultList = organization.resolveExpression(expression);                
            if(resultList == null) return new String[0];
            int count = resultList.size();
            if(count < 1) return new String[0];
            String[] names = new String[count];
            for(int i=0;i<count;i++) {
                OmsObject obj = (OmsObject)resultList.get(i);
                names[i] = obj.getName();
            }
            return names;
        }
        catch(OmsException oe) {
            throw new PmpInternalException(oe.toString());
            }
    }

    /**
     * Session based form of findName(user, relName, member).
     * A link is resolved when a member is given, otherwise a role.
     */
    protected String[] findName(OmsSession session, String relName, PstAbstractObject member) 
    throws PmpInternalException {

	try {
	    if ((relName == null) || (relName.length() < 1)) {
		return new String[0];
	    }
	    m_organization.copyOrg(session);
	    OmsVirtualLink link = null;
	    OmsRole role = null;
	    try {
		if (member != null) {
		    link = new OmsVirtualLink(session, relName);
		}
		else {
		    role = new OmsRole(session, relName);
		}
	    }
		catch(OmsException oe1) {
		    throw new PmpInternalException(oe1.toString());
	    }
	    OmsObList resultList = null;
	    if (link != null) {
	        OmsMember mem = member.getMember();	
                resultList = link.resolveLink(mem);
	    }
	    else {
	        resultList = role.resolveRole();
	    }
	    if(resultList == null) return new String[0];
	    int count = resultList.size();
	    if(count < 1) return new String[0];
	    String[] names = new String[count];
	    for(int i=0;i<count;i++) {
		    OmsObject obj = (OmsObject)resultList.get(i);
		    names[i] = obj.getName();
	    }
	    return names;
	}
	catch(OmsException oe) {
            throw new PmpInternalException(oe.toString());
	}
    }    
    
    /**
     * Session based form of findAttribute(user, expression, attributeName).
     */
    protected Object[] findAttribute(OmsSession session, String expression, String attributeName)
    throws PmpInternalException, PmpUnsupportedTypeException, PmpInvalidAttributeException {
        try {
	    // An empty or null expression returns an empty result before the attribute name is
	    // checked, so a bad name goes unreported in that case.
	    if ((expression == null) || (expression.length() < 1)) {
                return new Object[0];
	    }
	    // raw attributes are not supported
	    if (getAttributeType(attributeName) == PstAbstractObject.RAW) {
		throw new PmpUnsupportedTypeException(
		    "The findAttribute does not support attribute of raw type.");
	    }
            OmsOrganization organization = m_organization.copyOrg(session);            
	    OmsObList resultList = null;
	    resultList = organization.resolveExpression(expression, attributeName);
	    if(resultList == null) return new Object[0];
	    int count = resultList.size();
	    if(count < 1) return new Object[0];
	    Object[] values = new Object[count];
	    for(int i=0;i<count;i++) {
	        OmsAttribVal objVal = (OmsAttribVal)resultList.get(i);
	        values[i] = objVal.getValue();
	    }
            return values;
	}
	catch(OmsException oe) {
	    throw new PmpInternalException(oe.toString());
	}
    }

    
    /**
     * Session based form of findAttribute(user, relName, member, attributeName).
     * A link is resolved when a member is given, otherwise a role.
     */
    protected Object[] findAttribute(OmsSession session, String relName, PstAbstractObject member, 
    								String attributeName)
    throws PmpInternalException, PmpUnsupportedTypeException, PmpInvalidAttributeException {
	try {
	    if ((relName == null) || (relName.length() < 1)) {
		return new Object[0];
	    }
	    // raw attributes are not supported
	    if (getAttributeType(attributeName) == PstAbstractObject.RAW) {
		throw new PmpUnsupportedTypeException(
		    "The findAttribute does not support attribute of raw type.");
	    }
	    OmsOrganization organization = m_organization.copyOrg(session);
	    OmsVirtualLink link = null;
	    OmsRole role = null;
	    try {
		if (member != null) {
		    link = new OmsVirtualLink(session, relName);
		}
		else {
		    role = new OmsRole(session, relName);
		}
	    }
		catch(OmsException oe1) {
		    throw new PmpInternalException(oe1.toString());
	    }
	    OmsObList resultList = null;
	    if (link != null) {
	        OmsMember mem = member.getMember();	
                resultList = link.resolveLink(mem);
	    }
	    else {
	        resultList = role.resolveRole();
	    }
	    if(resultList == null) return new Object[0];
	    int count = resultList.size();
	    if(count < 1) return new Object[0];
	    int[] ids = new int[count];
	    for(int i=0;i<count;i++) {
	        ids[i] = ((OmsObject)resultList.get(i)).getId();
	    }	
	    ArrayList values = new ArrayList();
	    for (ArrayList memberValues : organization.getMultiMemberAttribute(ids, attributeName)) {
	        values.addAll(memberValues);
	    }
            return values.toArray();
        }
        catch(OmsException oe) {
            throw new PmpInternalException(oe.toString());
        }
    }
    
   /**
    * Returns the values of the given attribute for each of the given member ids.
    */
   public ArrayList[] bulkGetAttribute(PstUserAbstractObject user, int[] memberIds, String attibName) 
	   throws PmpInternalException, PmpInvalidAttributeException {
   	 // Delegates to the session form, so an empty id array also yields null here.
   	 return bulkGetAttribute(user.getSession(), memberIds, attibName);
   }
   
   /**
    * Session based form of bulkGetAttribute; returns null when no ids are given.
    */
   protected ArrayList[] bulkGetAttribute(OmsSession session, int[] memberIds, String attibName)
   throws PmpInternalException, PmpInvalidAttributeException {
       // The attribute name is checked against the local table before any ids are looked at or the
       // store is called.
       if (isAttributeValid(attibName) == false) {
            throw new PmpInvalidAttributeException("Attribute doesn't exist");
       }
       try {    
	   // A null memberIds throws NullPointerException here, which the OmsException handler does
	   // not catch.
	   int count = memberIds.length;
	   // An empty id array returns null, not an empty array, so callers must check for null.
	   if(count < 1) return null;
	   OmsOrganization organization = m_organization.copyOrg(session);
	   ArrayList[] listOfValues = organization.getMultiMemberAttribute(memberIds, attibName);
	   return(listOfValues);
        }
        catch(OmsException oe) {
           throw new PmpInternalException(oe.toString());
        }
   }

    
    /**
     * Add a new attribute definition into the OMM database and register it
     * in the hashtables. The attribute is added with type code 0.
     * Throw an PmpInternalException if the OmsException happens.
     *
     * @param obj The current object.
     * @param attributeName The new attribute name.     
     * @param isRequired Whether the attribute is required.
     * @exception PmpInternalException if Internal error occurs
     */        
    protected void addAttribute(PstUserAbstractObject obj, String attributeName, boolean isRequired)
    throws PmpInternalException {
        try {
            OmsAttribDef attrib =  new OmsAttribDef(obj.getSession(), attributeName);
            // The tables are updated only after the store accepts the new attribute, so a failed
            // add leaves them unchanged. The name is read back from the definition rather than
            // taken from the parameter.
            m_organization.addAttribute(attrib, 0, null, isRequired);            
            String name = attrib.getName();
            Integer id = new Integer(attrib.getId());
            m_attributeDefByName.put(name, attrib);
            m_attributeDefById.put(id, attrib);
        }
        catch(OmsException oe) {
            throw new PmpInternalException(oe.toString());
        }
    }
    
    
    /**     
     * This method allows you to drop an attribute from an organization.
     *
     * @param obj The current object.
     * @param attName The name of the attribute to be removed.     
     * @exception PmpInternalException if Internal error occurs
     * @exception PmpAttributeNotFoundException if the attribute is not valid
     */        
    protected void removeAttribute(PstUserAbstractObject obj, String attName) 
    throws PmpInternalException, PmpAttributeNotFoundException, PmpInvalidAttributeException {
        try {
            // The check uses only the local table, so an attribute the store knows but this
            // manager has not loaded is reported as not found.
            if (isAttributeValid(attName) == false) {
                throw new PmpAttributeNotFoundException("Attribute " +
							     attName + " is not valid.");
            }
            // The store is changed before the local tables. If dropAttribute throws, both tables
            // still hold the definition and stay consistent with each other.
            m_organization.dropAttribute(m_organization.getAttrDefByName(attName));
            if (m_attributeDefByName.containsKey(attName) == true) {
		// The id has to be read before the name entry is removed, because getAttributeId looks the
		// definition up by name and would throw once it is gone.
		Integer id = new Integer(getAttributeId(attName));
		m_attributeDefByName.remove(attName);
		m_attributeDefById.remove(id);
	    }
        }
        catch(OmsException oe) {
            throw new PmpInternalException(oe.toString());
        }
    }    
   
    /**     
     * This method allows you to copy attribute values from srcObj to targetObj
     * for all the attributes in the list identified by attNames.
     *
     * @param srcObj source object whose attribute values are copied from.
     * @param targetObj target object
     * @param attNames an array of attribute names to be copied.
     * @exception PmpException if Unable to copy the attribute vlues
     */        
  public void copyAttValues(PstAbstractObject srcObj, PstAbstractObject targetObj,
	  String [] attNames)
  throws PmpException {
    // attNames must not be null. An empty array copies nothing.
    for (int i = 0; i < attNames.length; i++) {
	String attName = attNames[i];
	// Attributes are copied one by one, in array order. The first failure stops the loop, and
	// attributes already set on targetObj stay set.
	try {
	    targetObj.setAttribute(attName, srcObj.getAttribute(attName));    
	}
	catch (PmpUnsupportedTypeException e) {
	    //raw type: no yet supported. See if handled correctly
	    //by setRawAttribute.
	    System.out.println("... try copying [" + attName + "] as raw type");
	    try {
	        targetObj.setRawAttribute(attName, srcObj.getRawAttributeAsUtf8(attName));
		}
		catch (PmpException | UnsupportedEncodingException e1) {
		// A failure in the raw retry is replaced by a new exception that names the attribute, and
		// the original message is dropped.
		throw new PmpException("Failed to copy RAW type attribute ["
			  + attName + "]");
	    }
	}
	catch (PmpException e) {
	    System.out.println("Failed copyover attribute [" + attName + "]");
	    System.out.println("   " + e.getMessage());
	    // Other failures are logged with the attribute name and then rethrown unchanged.
	    throw e;
	}
    }
  }         

    /** 
     * This method will return the member name by id
     * @param user a validated PstUserAbstractObject 
     * @param memId ID of the member
     * @return the name of the member with id memId
     * @exception PmpInternalException 
     */
    public static String getNameById(PstUserAbstractObject user, int memId) 
    throws PmpInternalException {
    	try {
    		// This static form does not use any manager's organization. Only the caller's session
    		// is passed.
    		return  OmsMember.getNameById(user.getSession(), memId);
        } catch (OmsException oe) {
            throw new PmpInternalException(
	    	"Error in PstManager.getNameById() "+ oe.toString());
        }         
    }

    /** 
     * This method will return the member ID by name
     * @param user a validated PstUserAbstractObject 
     * @param orgId organization id that memName belongs to
     * @param memName member name
     * @return the id of the member with name memName
     * @exception PmpInternalException 
     */
    public static int getIdByName(PstUserAbstractObject user, int orgId, String memName) 
    throws PmpInternalException {
    	try {
    		// The member name is resolved within orgId, which may differ from this manager's
    		// organization.
    		return  OmsMember.getIdByName(user.getSession(), orgId, memName);
        } catch (OmsException oe) {
            throw new PmpInternalException(
	    	"Error in PstManager.getIdByName() "+ oe.toString());
        }         
    }

        
    /**
     * Initializes a connection pool
     *
     * @param filePathName The path of the data source configuration.
     */     
    public static void initConnectionPool(String filePathName) {
        // Static, and independent of any manager instance. The filePathName is handed to
        // OmsPoolManager as given.
        OmsPoolManager.getInstance(filePathName);
    }

    /**
     * get the specified organization name.
     *
     * @return The organization name.
     */        
    public String getOrgname() {
        return m_organization.getName();
    }

    /**
     * get the specified organization id.
     *
     * @return The organization id.
     */        
    public int getOrgId() {
        return m_organization.getId();
    }
    
    /**
    * Returns count of members that satisfies the given expression.
    *
    * @param user a validated PstUserAbstractObject 
    * @param expression The regular expression specifying the condition
    * @return The integer count
    * @exception PmpException if internal error occurs
    */        
   public int getCount(PstUserAbstractObject user, String expression) throws PmpException {
   	try {
	   OmsSession session = user.getSession();
	   OmsOrganization organization = m_organization.copyOrg(session);
	   // The count is taken for the caller's session, through its own organization copy.
	   int count = organization.size(expression);
	   return(count);
       }
       catch (OmsException oe) {
          // Unlike the find methods, failures here are wrapped as PmpException, not
          // PmpInternalException.
          throw new PmpException(oe.toString());
       }
    }	
   
    
}
