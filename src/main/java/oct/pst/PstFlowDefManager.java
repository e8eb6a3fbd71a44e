package oct.pst;

import java.util.ArrayList;
import java.util.List;

import oct.omm.client.OmsMember;
import oct.omm.client.OmsOrganization;
import oct.omm.client.OmsSession;
import oct.omm.common.OmsException;
import oct.omm.common.OmsNotFoundException;
import oct.omm.common.OmsObList;
import oct.omm.common.OmsObject;
import oct.omm.common.OmsParamException;
import oct.pmp.exception.PmpAttributeNotFoundException;
import oct.pmp.exception.PmpCommitObjectException;
import oct.pmp.exception.PmpDeleteObjectException;
import oct.pmp.exception.PmpException;
import oct.pmp.exception.PmpGeneralObjectNotFoundException;
import oct.pmp.exception.PmpIllegalTypeException;
import oct.pmp.exception.PmpInternalException;
import oct.pmp.exception.PmpInternalWorkflowException;
import oct.pmp.exception.PmpInvalidAttributeException;
import oct.pmp.exception.PmpManagerCreationException;
import oct.pmp.exception.PmpObjectCreationException;
import oct.pmp.exception.PmpObjectNotFoundException;

/******************************************************************************
 * The flow definition manager is used for creating, retrieving, deleting and 
 * updating PstFlowDef objects.
 *
 *****************************************************************************/

public class PstFlowDefManager
    extends PstManager
    implements PstFlowConstant
{
    /**
     * Class name handed to PstManager together with the flow_def organization name.
     */
    public static final String CLASSNAME = "oct.pst.PstFlowDef";

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static PstFlowDefManager manager = null;
        
    /**
     * Initializes the PstFlowDefManager.
     *
     * @exception   PmpManagerCreationException Error creating manager instance.
     */
                
    private PstFlowDefManager(PstUserAbstractObject user)
                                        throws PmpManagerCreationException {
        super(user, "flow_def", CLASSNAME);
    }

    /** 
     * Retrieves the PstFlowDefManager object.
     *
     * @Return  An instance of the PstFlowDefManager.
     * @exception   PmpManagerCreationException Error creating manager instance.
     * @exception   PmpInternalException Internal error.
     */

    public static synchronized PstFlowDefManager getInstance()
                                  throws PmpManagerCreationException,
                                  PmpInternalException {
        // Created lazily under the system user from PstSystem. Later calls return the same
        // instance whatever the caller, so per-user work goes through the session arguments of the
        // other methods.
        if (manager == null) {
            manager = new PstFlowDefManager(PstSystem.getInstance());
        }
        return manager;
    }
        
    /**
     * Creates an empty PstFlowDef object.
     *
     * @param user  System user.
     *
     * @param   flowDefName The name of the PstFlowDef object.
     * @return  The new PstFlowDef object.
     * @exception PmpIllegalTypeException Wrong instance type.
     * @exception PmpObjectCreationException Error creating PstFlowDef object.
     */

    public PstAbstractObject create(PstUserAbstractObject user, String flowDefName)
                           throws PmpIllegalTypeException,
                           PmpObjectCreationException {
                        
        return create(user.getSession(), flowDefName);
    }
                        
    /**
     * Creates an empty PstFlowDef object.
     *
     * @param   sess    The OMM session.
     * @param   flowDefName The name of the PstFlowDef object.
     * @return  The new PstFlowDef object.
     * @exception PmpIllegalTypeException Wrong instance type.
     * @exception PmpObjectCreationException Error creating PstFlowDef object.
     */

    PstAbstractObject create(OmsSession session, String flowDefName)
                     throws PmpIllegalTypeException,
                     PmpObjectCreationException {
                        
        PstFlowDef flowDef = null;
        try {
            // Rejects null or empty names before anything is built. This exception is itself a
            // PmpException, so it is caught below and rethrown with the "Error creating" prefix.
            if (flowDefName == null || flowDefName.length() == 0) {
                throw new PmpObjectCreationException("The PstFlowDef name" +
                    " cannot be empty.");
            }

            flowDef = new PstFlowDef(session, m_organization, flowDefName);

            return flowDef;

        } catch (PmpException pe) {
            // Cleanup runs only if the object was built before the failure; a failing constructor
            // leaves flowDef null, so nothing is deleted. If cleanup also fails, both messages go
            // into the thrown exception.
            if (flowDef != null) {
                try { delete(flowDef); }
                catch (Exception e1) {
                    throw new PmpObjectCreationException("Error while trying " +
                        "to delete created object :" + e1.toString() +
                        ". Cause:" + pe.toString()); 
                }
            }
            throw new PmpObjectCreationException("Error creating PstFlowef " +
                "object:" + pe.toString());
        }
    }

    /**
     * Retrieves an existing PstFlowDef object via the OMM ID.
     *
     * @param   sess    The OMM session.
     * @param   objectId   The OMM member ID of the PstFlowDef.
     * @return  PstFlowDef object with saved data.
     * @exception   PmpObjectNotFoundException Object does not exist.
     * @exception   PmpInternalException Internal Error.
     * @exception   PmpObjectCreationException Cannot create object.
     */

     
    PstAbstractObject get(OmsSession sess, int objectId)
                          throws PmpObjectNotFoundException,
                          PmpInternalException,
                          PmpObjectCreationException {
                        
        PstFlowDef getFlowDef = null;
                            
        try {
            OmsMember newMember = new OmsMember(sess, objectId);
            // A member id from another organization is reported as not found rather than being
            // wrapped as a flow definition.
            if (newMember.getOrgId() != m_organization.getId()) {
                throw new PmpObjectNotFoundException("Member not in " +
                    "flow_def" + " organization.");
            }
            getFlowDef = new PstFlowDef(newMember);
        } catch (OmsNotFoundException e) {
            throw new PmpObjectNotFoundException(e.toString());
        } catch (OmsParamException f) {
            throw new PmpInternalException(f.toString());
        } catch (OmsException g) {
            throw new PmpInternalException(g.toString());
        }
        
        return getFlowDef;
        
    }

    /**
     * Retrieves an existing PstFlowDef object via the OMM ID.
     *
     * @param user  System user.
     *
     * @param   objectId   The OMM member ID of the PstFlowDef.
     * @return  PstFlowDef object with saved data.
     * @exception   PmpObjectNotFoundException Object does not exist.
     * @exception   PmpInternalException Internal Error.
     */

    @Override
    public PstAbstractObject get(PstUserAbstractObject user, int objectId)
        throws PmpObjectNotFoundException,
        PmpInternalException {
        
        try {
            // The public overloads convert PmpObjectCreationException to PmpInternalException to
            // keep the exceptions declared by the parent.
            return get(user.getSession(), objectId);
        } catch (PmpObjectCreationException e) {
            throw new PmpInternalException(e.toString());
        }

    }

    /**
     * Retrieves multiple PstFlowDef objects via their OMM ID's.
     *
     * @param   sess    The OMM session.
     * @param   objectIds  The OMM member IDs of the PstFlowDef objects.
     * @return  Multiple PstFlowDef objects with saved data.
     * @exception   PmpObjectNotFoundException Object does not exist.
     * @exception   PmpInternalException Internal Error.
     * @exception   PmpObjectCreationException Cannot create objects.
     */

    PstAbstractObject[] get(OmsSession sess, int[] objectIds)
                            throws
                            PmpObjectNotFoundException,
                            PmpInternalException,
                            PmpObjectCreationException {
            
        // Copy of the organization bound to the caller's session, so the batch fetch runs under
        // that session.
        OmsOrganization tempOrg = m_organization.copyOrg(sess);
        // Sized by the requested ids but filled by position k in the returned list, not by input
        // index. If fewer members come back, the trailing slots stay null.
        PstAbstractObject[] returnList = new PstAbstractObject[objectIds.length];
        try
        {
            // 108 is the member object type of the list
            OmsObList idList = new OmsObList(108);
            for (int i=0; i<objectIds.length; i++)
            {
                OmsObject tempObj = new OmsObject();
                tempObj.setId(objectIds[i]);
                idList.addElement(tempObj);
            }
            OmsObList tempList = tempOrg.getMultiMembers(idList);
            for (int k=0; k<tempList.size(); k++)
            {
                //get the member object
                OmsMember tempMem = (OmsMember)tempList.elementAt(k);
                // One member outside the flow_def organization aborts the whole batch, and no
                // partial result is returned.
                if (tempMem.getOrgId() != m_organization.getId()) {
                    throw new PmpObjectNotFoundException("Member not in " +
                    "flow_def" + " organization.");
                }
                PstFlowDef tempObj = new PstFlowDef(tempMem);
                returnList[k] = tempObj;
            }
             
            
            return returnList;
        }
        catch(OmsNotFoundException e)
        {
            throw new PmpObjectNotFoundException(e.toString());
        }
        catch(OmsParamException f)
        {
            throw new PmpInternalException(f.toString());
        }
        catch(OmsException g)
        {
            throw new PmpInternalException(g.toString());
        }
            
    }

    /**
     * Retrieves multiple PstFlowDef objects via their OMM ID's.
     *
     * @param user  System user.
     *
     * @param   objectId   The OMM member ID of the PstFlowDef.
     * @return  PstFlowDef object with saved data.
     * @exception   PmpObjectNotFoundException Object does not exist.
     * @exception   PmpInternalException Internal Error.
     */

    @Override
    public PstAbstractObject[] get(PstUserAbstractObject user, int[] objectIds)
                       throws
                       PmpObjectNotFoundException,
                       PmpInternalException {

        try {
            return get(user.getSession(), objectIds);
        } catch (PmpObjectCreationException e) {
            throw new PmpInternalException(e.toString());
        }
        
    }

    /**
     * Retrieves an existing PstFlowDef objects via the OMM names.
     *
     * @param   sess    The OMM session.
     * @param   objectName   The OMM member name of the PstFlowDef
     * @return  PstFlowDef objects with the saved data.
     * @exception   PmpObjectNotFoundException Object does not exist.
     * @exception   PmpInternalException Internal Error.
     * @exception   PmpObjectCreationException Cannot create object.
     */

    PstAbstractObject get(OmsSession sess, String objectName)
                          throws PmpObjectNotFoundException,
                          PmpInternalException,
                          PmpObjectCreationException {
                
        PstFlowDef getFlowObj = null;
        try {
                            
            // The name lookup is scoped to a copy of the organization under the caller's session,
            // and the org-id check below still guards the result.
            OmsMember newMember = new OmsMember(sess, m_organization.copyOrg(sess), objectName);
            if (newMember.getOrgId() != m_organization.getId()) {
                throw new PmpObjectNotFoundException("Member not in " +
                    "flow_def" + " organization.");
            }
            getFlowObj = new PstFlowDef(newMember);
        } catch (OmsNotFoundException e) {
            throw new PmpObjectNotFoundException(e.toString());
        } catch (OmsParamException f) {
            throw new PmpInternalException(f.toString());
        } catch (OmsException g) {
            throw new PmpInternalException(g.toString());
        }

        return getFlowObj;

    }

    /**
     * Retrieves an existing PstFlowDef object via the OMM name.
     *
     * @param user  System user.
     *
     * @param   objectName   The OMM name of the PstFlowDef object.
     * @return  PstFlowDef object with the saved data.
     * @exception   PmpObjectNotFoundException Object does not exist.
     * @exception   PmpInternalException Internal Error.
     */

    @Override
    public PstAbstractObject get(PstUserAbstractObject user, String objectName)
        throws PmpObjectNotFoundException,
        PmpInternalException {

        try {
            return get(user.getSession(), objectName); 
        } catch (PmpObjectCreationException e) {
            throw new PmpInternalException(e.toString());
        }
                
    }

    /**
     * Retrieves an existing PstFlowDef object via the OMM names.
     *
     * @param   sess    The OMM session.
     * @param   objectNames   The OMM names of the PstFlowDef objects.
     * @return  Multiple PstFlowDef objects with the saved data.
     * @exception   PmpObjectNotFoundException Object does not exist.
     * @exception   PmpInternalException Internal Error.
     * @exception   PmpObjectCreationException Cannot create object.
     */

    PstAbstractObject[] get(OmsSession sess, String[] objectNames)
                            throws
                            PmpObjectNotFoundException,
                            PmpInternalException,
                            PmpObjectCreationException {

        // One lookup per name, and the first name that fails aborts the call. An empty array
        // returns an empty array, and a null array throws NullPointerException on length.
        PstAbstractObject[] returnList =
            new PstAbstractObject[objectNames.length];
        for (int i=0; i<objectNames.length; i++) {
            returnList[i] = get(sess, objectNames[i]);
        }
        
        return returnList;
    }

    /**
     * Retrieves multiple PstFlowDef objects via their OMM names.
     *
     * @param user  System user.
     *
     * @param   objectId   The OMM name of the PstFlowDef.
     * @return  PstFlowDef object with saved data.
     * @exception   PmpObjectNotFoundException Object does not exist.
     * @exception   PmpInternalException Internal Error.
     */

    public PstAbstractObject[] get(PstUserAbstractObject user,
                       String[] objectNames)
                       throws PmpObjectNotFoundException,
                       PmpInternalException {

        try {
            return get(user.getSession(), objectNames);
        } catch (PmpObjectCreationException e) {
            throw new PmpInternalException(e.toString());
        }
                
    }

    /**
     * Deletes the given data object in the database.
     *
     * @param       delObj      The PstAbstractObject to be deleted.
     * @exception   PmpDeleteObjectException Delete operation does not work.
     */
        
    @Override
    public void delete(PstAbstractObject delObj)
                          throws PmpDeleteObjectException {
        try {
            // Any failure, including a ClassCastException for an object that is not a PstFlowDef,
            // is reported as PmpDeleteObjectException.
            PstFlowDef defObj = (PstFlowDef) delObj;
            defObj.delete();
        } catch (Exception e) {
            throw new PmpDeleteObjectException(e.toString());
        }
    }

    /**
     * Saves this member (commit).
     *
     * @param   flowObj     The PstFlowDef object to be committed.
     * @exception   PmpCommitObjectException Save (commit) does not work.
     */      

    @Override
    public void commit(PstAbstractObject flowObj)
                       throws PmpCommitObjectException {
        try {
            // Any failure, including a ClassCastException for an object that is not a PstFlowDef,
            // is reported as PmpCommitObjectException.
            PstFlowDef tempObj = (PstFlowDef) flowObj;
            tempObj.save();
        } catch (Exception e) {
            throw new PmpCommitObjectException(e.toString());
        }
    }

    /**
     * Refresh's this member.
     *
     * @param   dataObj     The AbstractObject to be refreshed.
     */
        
    @Override
    public void refresh(PstAbstractObject dataObj) {
        // The boolean from refresh is discarded, so callers cannot tell from here whether the
        // refresh took place.
        dataObj.refresh();
    }
    
    /* 
     * Returns all flow definitions.
     */ 
   
    public List<PstAbstractObject> getAllFlowDef(PstUserAbstractObject user) throws PmpException {
    	
    	try {
	    	// Expression resolved against this manager's organization; each matching member name
	    	// is fetched again below.
	    	String expr = "(om_acctname='%')";
	    	List<PstAbstractObject> resultList = new ArrayList<PstAbstractObject>();
	    	
	    	OmsObList objList = m_organization.resolveExpression(expr);
	
	    	for ( int i =0 ; i < objList.size();i++) {
	    		// Each name is reloaded through get, so the result holds full PstFlowDef objects,
	    		// and one member that fails to load aborts the whole list.
	    		PstAbstractObject tempDef = get(user,((OmsObject)objList.get(i)).getName());
	    		resultList.add(tempDef);
	    	}
	        return resultList;
    	
        } catch (OmsNotFoundException e) { 
            // Not found maps to PmpGeneralObjectNotFoundException. Other OMM errors map to
            // PmpInternalWorkflowException, unlike the PmpInternalException used by the get
            // methods.
            throw new PmpGeneralObjectNotFoundException();
        } catch (OmsException e) {
            throw new PmpInternalWorkflowException();
        }
    }
	
	    /**
	     * These overrides only delegate to PstManager. PstFlowDef calls getAttributeName,
	     * getAttributeType, isValueValid and hasMultipleValues through its static manager.
	     */
	    @Override
	    public void addAttribute(PstUserAbstractObject user, String attributeName, boolean required) 
	        throws PmpInternalException {
	        super.addAttribute(user, attributeName, required);
	    }
	    
	    @Override
	    public void removeAttribute(PstUserAbstractObject user, String attName) throws PmpInternalException,
	        PmpAttributeNotFoundException, PmpInvalidAttributeException {
	        super.removeAttribute(user, attName);
	    }
	    
	    @Override
	    protected boolean isAttributeValid(String attributeName) {
	        return super.isAttributeValid(attributeName);
	    }
	    
	    @Override
	    protected boolean isValueValid(String attributeName, Object val)
	        throws PmpInternalException, PmpInvalidAttributeException {
	        return super.isValueValid(attributeName, val);
	    }
	    
	    @Override
	    protected boolean isAttributeValid(int attributeId) {
	        return super.isAttributeValid(attributeId);
	    }
	    
	    @Override
	    protected boolean isAttributeRequired(PstAbstractObject obj, int attributeId) 
	        throws PmpInvalidAttributeException, PmpException {
	        return super.isAttributeRequired(obj, attributeId);
	    }
	    
	    @Override
	    protected boolean isAttributeRequired(PstAbstractObject obj, String attributeName) 
	        throws PmpInvalidAttributeException, PmpException {
	        return super.isAttributeRequired(obj, attributeName);
	    }
	    
	    @Override
	    protected boolean hasMultipleValues(int attributeId) throws PmpInvalidAttributeException {
	        return super.hasMultipleValues(attributeId);
	    }
	    
	    @Override
	    protected boolean hasMultipleValues(String attributeName) throws PmpInvalidAttributeException {
	        return super.hasMultipleValues(attributeName);
	    }
	    
	    @Override
	    protected int getAttributeType(int attributeId)
	        throws PmpInvalidAttributeException, PmpInternalException {
	        return super.getAttributeType(attributeId);
	    }
	    
	    @Override
	    protected int getAttributeType(String attributeName)
	        throws PmpInvalidAttributeException, PmpInternalException {
	        return super.getAttributeType(attributeName);
	    }
	    
	    @Override
	    protected String getAttributeName(int attributeId) throws PmpInvalidAttributeException {
	        return super.getAttributeName(attributeId);
	    }
	    
	    @Override
	    protected int getAttributeId(String attributeName) throws PmpInvalidAttributeException {
	        return super.getAttributeId(attributeName);
	    }
	    
	    @Override
	    protected String[] getAllAttributeNames() {
	        return super.getAllAttributeNames();
	    }
	    
	    @Override  
	    protected int[] getAllAttributeIds() {
	        return super.getAllAttributeIds();
	    }

}
