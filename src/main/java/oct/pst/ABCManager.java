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

/**
* ABCManager is the manager class for ABC, the persistence class for ABC data.  
*/

public class ABCManager extends PstUserManager
{
	/**
	* The official name of this class' data definition.
	*/
	
	public final static String NAME = "task";
	public final static String CLASSNAME = "oct.pst.ABC";
	
	/**
	* The single instance of the manager.
	*/
	
	private static ABCManager manager = null;
	
    /**
    * Constructor with parent.
    */
    
    private ABCManager(
        PstUserAbstractObject user
    ) throws PmpManagerCreationException
    {
    	// NAME and CLASSNAME go to the superclass as given; "task" is the name used in the "Member
    	// not in task organization" messages below.
    	super(user, NAME, CLASSNAME);
    }
    
	/**
	* Gets the instance of the ABCManager. If there is no manager currently,
	* a new one is created.
	*
	* @return PstManager The instance of ABCManager.
	* @exception PmpInternalException Internal error has occurred.
	* @exception PmpManagerCreationException Error creating manager.
	*/

	public static synchronized ABCManager getInstance()
		throws PmpManagerCreationException, PmpInternalException
	{
		// The manager is created on the first call with the system user, not the caller, and every
		// later call returns that same instance.
		if (manager == null)
			manager = new ABCManager(PstSystem.getInstance());
		return manager;
	}   
    
    /**
     * Create a new ABC object with the given name.
     *
     * @return A new ABC object
     * @param user The user whose session is used.
     * @param ABCName The name of the new ABC object; must not be empty.
     * @exception PmpObjectCreationException
     */
    
    public PstAbstractObject create(
        PstUserAbstractObject user,
        String ABCName
		) throws PmpIllegalTypeException,
                 PmpObjectCreationException                 
    {
    	// user must be non-null, because its session is read before the name is checked.
    	return create(user.getSession(), ABCName);
    }
    
    /**
     * This package-level overload lets callers that already have a session create an ABC without a
     * user object.
     */
    PstAbstractObject create(
        OmsSession session,
        String ABCName
		) throws PmpIllegalTypeException, 
                 PmpObjectCreationException          
    {
        ABC abc = null;
        
        // A null or empty name is rejected before any session work; a name of only spaces is not
        // rejected here.
        if (ABCName == null || 
            ABCName.length() == 0) {
            throw new PmpObjectCreationException(
                "The ABC name cannot be empty."
            );
        }
        
        try {
            // abc stays null unless the constructor returns, and the cleanup below runs only when
            // abc is not null.
            abc  = new ABC(session, m_organization, ABCName);  
            
            return abc;
        }
        catch (PmpException pe) {
            //Remove the partially created object, if any.
            if (abc != null) {
                try {
                    // A failure while deleting is swallowed so that the creation error below is
                    // what the caller sees.
                    delete(abc);
                }
                catch (Exception e) {
                    //Nothing to do. Just catch the exception to prevent it from 
                    //affecting anything else.
                }
            }
            
            // The original exception is flattened into the message, and its type and stack are not
            // kept.
            throw new PmpObjectCreationException(
                "Error creating ABC object:" + pe.toString()
            );
        }
    }    
    
    /**
     * Creates a new ABC member with the given name and password.
     * @param  user           non-null PstUserAbstractObject
     * @param memberName      the member's name
     * @param password        the member's password
     * @exception PmpObjectCreationException -- Thrown when a new object can't be created.
     */
    public PstAbstractObject create(
        PstUserAbstractObject user, 
        String memberName,
        String password) 
        throws PmpObjectCreationException, PmpInternalException {
        ABC newUser = null;
        try {
            // Unlike the name-only create, this passes the user object itself to ABC, not the
            // user's session.
            newUser = new ABC(user, m_organization, memberName, password);
            return newUser;
        } catch(PmpException e) {
            // The cause is dropped, so the message does not say why creation failed.
            throw new PmpObjectCreationException("Cannot create new ABC");
        }
    }

    
    /**
     * Retrieve the indicated member object from the organization.
     *
     * @return The member object.
     * @param user non-null PstUserAbstractObject
     * @param objectId The member object's id.
     * @exception PmpObjectNotFoundException
     */
    
    @Override
    public PstAbstractObject get(
        PstUserAbstractObject user,
        int objectId
		) throws PmpObjectNotFoundException , PmpInternalException      
    {
    	// user must be non-null; the lookup runs in the user's session.
    	return get(user.getSession(), objectId);
    }
    
    PstAbstractObject get(
        OmsSession session,
        int objectId
		) throws PmpObjectNotFoundException , PmpInternalException            
    {
        try {
            //Make sure that the object is owned by the current organization.
            OmsMember member = new OmsMember(session, objectId);
            // A member found by id that belongs to another organization is reported as not found
            // rather than returned, so ids cannot reach outside this manager's organization.
            if (member.getOrgId() != m_organization.getId()) {
                throw new PmpObjectNotFoundException(
                    "Member not in task organization."
                );                            
            }                                                              
            // The ABC wraps the member that was already checked, so there is no second lookup.
            return new ABC(member);
        }
        catch (OmsException oe) {
            // Every OmsException is reported as not found, so callers cannot tell a missing member
            // from another lookup failure.
            throw new PmpObjectNotFoundException(oe.toString());
        }
    }

    /**
     * Retrieve the indicated member object from the organization.
     *
     * @return The member object.
     * @param user non-null PstUserAbstractObject
     * @param objectName The member object's name.
     * @exception PmpObjectNotFoundException
     */
    
    @Override
    public PstAbstractObject get(
        PstUserAbstractObject user,
        String objectName
		) throws PmpObjectNotFoundException, PmpInternalException       
    {
    	return get(user.getSession(), objectName);
    }
    
	PstAbstractObject get(
        OmsSession session,
        String objectName
		) throws PmpObjectNotFoundException, PmpInternalException        
    {
        try {
            //Make sure that the object is owned by the current organization.
            OmsMember member = new OmsMember(session, m_organization, objectName);
            if (member.getOrgId() != m_organization.getId()) {
                throw new PmpObjectNotFoundException(
                    "Member not in task organization."
                );                            
            }                                                              
            return new ABC(member);
        }
        catch (OmsException oe) {
            // As in the id lookup, any OmsException becomes a not-found error.
            throw new PmpObjectNotFoundException(oe.toString());
        }
    }
    
    /**
     * Retrieve several objects from the organization.
     * @param  user           non-null PstUserAbstractObject
     * @param  objectIds A non-null int[].  
     * The contents of the array should be id
     * of the objects to retrieve.
     * @return PstAbstractObject[] array of references to the found objects,
     *         empty if no ids were given.
     * @exception PmpObjectNotFoundException -- Thrown when the objects can't be retrieved.
     */
    @Override
    public PstAbstractObject[] get(
        PstUserAbstractObject user,
        int[] objectIds
        ) throws PmpObjectNotFoundException,
                PmpInternalException      
    {
        // The lookup runs in the user's session, and the empty and ownership rules below apply.
        return get(user.getSession(), objectIds);
    }
    
    PstAbstractObject[] get(
        OmsSession session,
        int[] objectIds
        ) throws PmpObjectNotFoundException,
                PmpInternalException      
    {
        try {
            // objectIds must be non-null; a null array throws NullPointerException, which is not
            // converted to a Pmp exception.
            int count = objectIds.length;
            if (count < 1) {
                return new ABC[0];
            }
            
            // The bulk lookup uses the organization obtained through the caller's session, so it
            // runs with that session rather than the manager's.
            OmsOrganization org = m_organization.copyOrg(session);
            
            OmsObList idList = new OmsObList(108);
            for (int i = 0; i < count; i++) {
                // Each id is wrapped in a bare OmsObject because getMultiMembers takes a list of
                // objects, not plain ints.
                OmsObject obj = new OmsObject();
                obj.setId(objectIds[i]);
                idList.add(obj);                  
            }
            
            OmsObList memList = org.getMultiMembers(idList);
            // The result is sized from the returned list, not from objectIds, so its length can
            // differ from the number of ids requested.
            int newCount = memList.size();
            ABC[] result = new ABC[newCount];
            for (int i = 0; i < newCount; i++) {
                // Each entry is assumed to be an OmsMember; any other type throws
                // ClassCastException, which is not wrapped.
                OmsMember member = (OmsMember)memList.get(i);
                result[i] = new ABC(member);
            }

            return result;
        }
        catch (OmsException oe) {
            throw new PmpObjectNotFoundException(oe.toString());
        }
    }
    
    /**
     * Retrieve several objects from the organization.
     * Names that can't be found are skipped.
     * @param  user           non-null PstUserAbstractObject
     * @param  objectNames    unique names of objects, specified in an array of String 
     *                        where each entry in the array is the name of a object.
     * @return PstAbstractObject[] array of references to the found objects,
     *         empty if nothing could be found.
     * @exception PmpObjectNotFoundException
     */
    public PstAbstractObject[] get(
        PstUserAbstractObject user,
        String[] objectNames
        ) throws PmpObjectNotFoundException,
                PmpInternalException      
    {
        return get(user.getSession(), objectNames);
    }
    
    PstAbstractObject[] get(
        OmsSession session,
        String[] objectNames
        ) throws PmpObjectNotFoundException,
                PmpInternalException      
    {
        // objectNames must be non-null; an empty array returns an empty result without contacting
        // the organization.
        int count = objectNames.length;
        if (count < 1) {
            return new ABC[0];
        }
        
        ArrayList result = new ArrayList();
        for (int i = 0; i < count; i++) {
            try {
                // Each name goes through the single-name lookup, so names of members outside this
                // organization are skipped like unknown names.
                result.add(get(session, objectNames[i]));
            }
            catch (PmpException pe) {
                //Just skip the object that can't be found or is invalid.
            }
        }
        int newCount = result.size();
        // The result keeps the input order minus the names that failed; the cast holds because the
        // single-name lookup always returns an ABC.
        ABC[] newResult = new ABC[newCount];
        for (int i = 0; i < newCount; i++) {
            newResult[i] = (ABC)result.get(i);
        }
        
        return newResult;
    }
    
    /**
     * Removes the object from the database.
     *
     * @param  dataObject    non-null PstAbstractObject
     * @exception PmpDeleteObjectException -- Thrown when the object can't be erased from the database.
     */
    @Override
    public void delete(
        PstAbstractObject dataObject
        ) throws PmpDeleteObjectException      
    {
        ((ABC)dataObject).delete();
    }

    /** 
    * Saves the object to the database.
    * @param dataObject       The object to commit to the database.
    * @exception PmpCommitObjectException Thrown when the object can't be saved.
    */    
    @Override
    public void commit(
        PstAbstractObject dataObject
		) throws PmpCommitObjectException          
    {
    	((ABC)dataObject).save();
    }
    
    /**
     * Refresh all the attributes of an object from the database.
     * @param  dataObject    non-null PstAbstractObject
     */
    
    @Override
    public void refresh(
        PstAbstractObject dataObject
        )       
    {
    	((ABC)dataObject).refresh();
    }
    
    /**
    * Retrieves all ABCs owned by a user.
    * @param  user           non-null PstUserAbstractObject
    * @exception PmpObjectNotFoundException -- Thrown when the object can't be found.
    * @exception PmpInternalException -- Thrown for all unexpected, non Pmp specific exceptions.
    */
      
    public java.util.List getAllABC(
		PstUserAbstractObject user) 
		throws PmpObjectNotFoundException, PmpInternalException
    {
    	List ABCList = new ArrayList();
    	// The filter matches objects whose Owner equals the user's object name, between single
    	// quotes, with each quote in the name doubled.
    	String expr = "(Owner='" + user.getObjectName().replace("'", "''") + "')"; 
    	
    	int[] id = findId(user.getSession(), expr);
    	// A null result from findId is treated as "no matches", so callers always get a list,
    	// possibly empty, never null.
    	if (id == null) 
			return ABCList;
    	
    	// This goes through the id-array lookup, so the list holds only what the organization
    	// returns for these ids, and an empty id array yields an empty list.
    	PstAbstractObject[] objArray = get(user, id);
		for (int i=0; i < objArray.length; i++)
			ABCList.add((ABC)objArray[i]);
		return ABCList;
    }
    
		/**
		* Returns all ABCs that belong to a parent.
		* @param  user           non-null PstUserAbstractObject
		* @param  projID ID of the parent object.
		* @exception PmpObjectNotFoundException -- Thrown when the object can't be found.
		* @exception PmpInternalException -- Thrown for all unexpected, non Pmp specific exceptions.
		*/
      
		public java.util.List getAllABC(
		PstUserAbstractObject user, int projID) 
		throws PmpObjectNotFoundException, PmpInternalException
		{
    	List ABCList = new ArrayList();
    	// The parent id is written as a quoted value, the same way Owner is quoted in the other
    	// query.
    	String expr = "(Parent='" + projID + "')"; 
    	
    	int[] id = findId(user.getSession(), expr);
    	// As in the owner query, a null id array means no children and returns an empty list.
    	if (id == null) 
			return ABCList;
    	
    	PstAbstractObject[] objArray = get(user, id);
		for (int i=0; i < objArray.length; i++)
			ABCList.add((ABC)objArray[i]);
		return ABCList;
		}
    
    /**
     * Adds an attribute to all objects managed by this manager.
     * @param  user           non-null PstUserAbstractObject
     * @param attributeName   name of the attribute to be added.
     * @param required   whether the attribute is a mandatory attribute.
     * @exception PmpInternalException -- Thrown when the attribute can't be added.
     */
    
    @Override
    public void addAttribute(
        PstUserAbstractObject user,
        String attributeName,
        boolean required
        ) throws PmpInternalException      
    {
        // Attribute handling is left to the superclass; these overrides change nothing, so any
        // manager-specific rule would go here.
        super.addAttribute(user, attributeName, required);
    }
    
  /**
   * Removes an attribute from all objects managed by this manager.
   * @param  user           non-null PstUserAbstractObject
   * @param attName   name of the attribute to be removed.
   * @exception PmpInvalidAttributeException -- Thrown if the attribute was called by invalid name.
   * @exception PmpAttributeNotFoundException -- Thrown if the attribute was not found.
   */    
    
    @Override
    public void removeAttribute(
        PstUserAbstractObject user,
        String attName
        ) throws PmpInternalException, PmpAttributeNotFoundException, PmpInvalidAttributeException      
    {
        super.removeAttribute(user, attName);
    }
    
    /**
     * Checks for the existence of the attribute name.
     * @param attributeName name of the attribute to check for.
     * @return true if valid, false otherwise.
     */
    
    @Override
    protected boolean isAttributeValid(String attributeName)       
    {
        return super.isAttributeValid(attributeName);
    }
    
    /**
     * Checks whether a value is valid for an attribute.
     * @param attributeName the name of the attribute for check value.
     * @param val value to check against current attribute.
     * @return true if valid, false otherwise.
     */
    
    @Override
    protected boolean isValueValid(String attributeName, Object val) 
        throws PmpInternalException, PmpInvalidAttributeException
    {
        return super.isValueValid(attributeName, val);
    } 
    
    /**
     * Verifies whether an attribute id corresponds to a valid attribute
     * for this class.
     * @param attributeId attribute id
     * @return true if valid, false otherwise.
     */
    
    @Override
    protected boolean isAttributeValid(int attributeId)       
    {
        return super.isAttributeValid(attributeId);
    }
            
    
    /**
     * Verifies the requiredness on the attribute with specified
     * id for the supplied object.
     * @param  obj           non-null PstAbstractObject
     * @param attributeId attribute id
     * @return true if the attribute is required.
     * @exception PmpInvalidAttributeException -- Thrown when attribute is invalid for the manager.
     * @exception PmpException -- Thrown when access attribute information failed.
     */
    
    @Override
    protected boolean isAttributeRequired(PstAbstractObject obj, int attributeId) 
        throws PmpInvalidAttributeException, PmpException
    {
        return super.isAttributeRequired(obj, attributeId);
    }
            
    
    /**
     * Verifies the requiredness on the attribute with specified
     * name for the supplied object.
     * @param  obj           non-null PstAbstractObject
     * @param attributeName the name of the attribute to check.
     * @return true if attributeName is required.
     * @exception PmpInvalidAttributeException if the attribute does not belong to the class.
     * @exception PmpException -- Thrown when access attribute information failed.
     */
    
    @Override
    protected boolean isAttributeRequired(PstAbstractObject obj, String attributeName) 
        throws PmpInvalidAttributeException, PmpException
    {
        return super.isAttributeRequired(obj, attributeName);
    }
            
    
    /**
     * Checks if the specified attribute accepts multiple values.
     * @param   attributeId - attribute ID
     * @return  true if the attribute supports several values. 
     */
    
    @Override
    protected boolean hasMultipleValues(int attributeId)
        throws PmpInvalidAttributeException
    {
        return super.hasMultipleValues(attributeId);
    }
            
    
    /**
     * Checks if the specified attribute accepts multiple values.
     * @param attributeName - attribute's name
     * @return true if the attribute supports several values. 
     */
    
    @Override
    protected boolean hasMultipleValues(String attributeName)
        throws PmpInvalidAttributeException
    {
        return super.hasMultipleValues(attributeName);
    }
            
    
    /**
     * Retrieves the type of the specified attribute.
     * @param attributeId attribute id
     * @return int attribute attributeType
     * @exception PmpInvalidAttributeException if the attribute does not belong to the class.
     * @exception PmpInternalException -- Thrown for all unexpected, non Pmp specific exceptions.
     */
    
    @Override
    protected int getAttributeType(int attributeId) 
        throws PmpInvalidAttributeException, PmpInternalException 
    {
        return super.getAttributeType(attributeId);
    }
            
        
    /**
     * Retrieves the type of the specified attribute.
     * @param attributeName attribute name
     * @return int attribute attributeType
     * @exception PmpInvalidAttributeException if the attribute does not belong to the class.
     * @exception PmpInternalException -- Thrown for all unexpected, non Pmp specific exceptions.
     */
    
    @Override
    protected int getAttributeType(String attributeName) 
        throws PmpInvalidAttributeException, PmpInternalException 
    {
        return super.getAttributeType(attributeName);
    }
            
        
    /**
     * Gets the name of the attribute with the given id.
     * @param attributeId attribute id
     * @return the name of the attribute.
     */
    
    @Override
    protected String getAttributeName(int attributeId) 
        throws PmpInvalidAttributeException
    {
        return super.getAttributeName(attributeId);
    }
            
  
    /**
     * Gets the id of the attribute with the given name.
     * @param attributeName attribute name
     * @return the id of the attribute.
     */
    
    @Override
    protected int getAttributeId(String attributeName)
        throws PmpInvalidAttributeException
    {
        return super.getAttributeId(attributeName);
    }
            
        
    /**
     * Retrieves all attribute names for this object.
     * @return list of attribute names that is managed by this manager.
     */
    
    @Override
    protected String[] getAllAttributeNames()       
    {
        return super.getAllAttributeNames();
    }
            
        
    /**
     * Retrieves all attribute IDs for this object.
     * @return list of attribute ids that is managed by this manager.
     */
    
    @Override
    protected int[] getAllAttributeIds()       
    {
        return super.getAllAttributeIds();
    }
    
}
