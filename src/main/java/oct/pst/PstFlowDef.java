package oct.pst;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import oct.omm.client.OmsMember;
import oct.omm.client.OmsOrganization;
import oct.omm.client.OmsSession;
import oct.omm.common.OmsException;
import oct.omm.common.OmsNotFoundException;
import oct.omm.common.OmsObList;
import oct.omm.common.OmsObject;
import oct.pmp.exception.PmpCommitObjectException;
import oct.pmp.exception.PmpDeleteObjectException;
import oct.pmp.exception.PmpException;
import oct.pmp.exception.PmpGeneralObjectNotFoundException;
import oct.pmp.exception.PmpInternalException;
import oct.pmp.exception.PmpInvalidAttributeException;
import oct.pmp.exception.PmpManagerCreationException;
import oct.pmp.exception.PmpObjectCreationException;
import oct.pmp.exception.PmpObjectException;
import oct.pmp.exception.PmpRawGetException;
import oct.pmp.exception.PmpTypeMismatchException;
import oct.pmp.exception.PmpUnsupportedTypeException;

/******************************************************************************
 * This class represents flow definitions in Workflow subsystem. A flow definition
 * is essentially a group of flow step names.  
 * <P><i>Notes:</i><BR>
 * Use the PstFlowDefManager class to perform CRUD operations for flow definition
 * objects.</P>
 *
 *****************************************************************************/

public class PstFlowDef
    extends PstAbstractObject
    implements PstFlowConstant
{


    /**
     * Attribute names of flow_def members. Entries of MAPPING_LIST are read as ':'-separated
     * strings by getOriginalValue and getAllUserAttributes.
     */
    public static final String
        DISPLAY_NAME = "DisplayName",
        FIRST_FLOW_STEP = "FirstFlowStep",
		MAPPING_LIST = "AttrMappingList";
    /**
     * CREATOR_NAME is stored under the attribute name "Owner".
     */
    public static final String
        DESC = "Description",
        VERSION = "Version",
        CREATE_DATE = "CreatedDate",
        CREATOR_NAME = "Owner";
    /**
     * Attribute on flow_step_def members naming the flow definition they belong to;
     * getBelongingStepDef matches on it.
     */
    public static final String
        ATTR_FLOWDEF_NAME = "FlowName";

    String m_flowDisplayName = null;
    String m_firstStepName = null; 
    String m_creatorName = null;
    Date m_createdDate = null;
    byte[] m_desc = null;
    PstUserAbstractObject user = null;

    /**
     * Static and shared by every PstFlowDef. Each constructor reassigns it, but getInstance
     * returns the same cached manager once created, so reassignment does not change which manager
     * is used.
     */
    static PstFlowDefManager manager;

    /**
     * Constructs a new PST Flow Definition object.
     *
     * @param   org     The Organization object
     * @param   PstFlowDefMemName   Name of the OMM member
     * @exception PmpObjectCreationException Error creating PstFlowDef object.
     * @exception PmpInternalException Internal error.
     */
    PstFlowDef(PstUserAbstractObject user, 
                   OmsOrganization org, 
                   String PstFlowDefMemName) 
                   throws 
                   PmpObjectCreationException,
                   PmpInternalException {
		// Only PmpManagerCreationException from the manager lookup is rewrapped; a
		// PmpInternalException from getInstance propagates unchanged.
		super(user, org, PstFlowDefMemName, null);
        try {
            manager = PstFlowDefManager.getInstance();
        } catch (PmpManagerCreationException pe) { 
            throw new PmpInternalException("Error getting PstFlowDefManager instance."); 
        }
    }

	
	/**
	 *  Contructor intended to be used by PstFlowDefManager class only.  Constructs the 
	 *	PstFlowDef object using the given membername, organization, and session.
     *
	 *	@param	sess	The OMM session owned.
	 *	@param	org		OMM organization
     *  @param  PstFlowDefMemName   Name of the OMM member
     *	@exception	PmpObjectCreationException	Error creating PstFlowDef object.
     *	@exception	PmpInternalException		Internal error. 
	 */
	PstFlowDef(OmsSession sess, 
				 OmsOrganization org, 
				 String PstFlowDefMemName)
		throws 
		PmpObjectCreationException,
		PmpInternalException {
		super(sess, org, PstFlowDefMemName, null);
        try {
            manager = PstFlowDefManager.getInstance();
        } catch (PmpManagerCreationException pe) { 
            throw new PmpInternalException("Error getting PstFlowDefManager instance."); 
        }

    }
    /**
     *  Contructor intended to be used by PstFlowDefManager class only.  Constructs the 
     *  PstFlowDef object using the given OMM member.
     *
     *  @param  member  OMM Member object
     *  @exception  PmpInternalException        Internal error. 
    */
    public PstFlowDef(OmsMember member)
        throws PmpInternalException {
        // Wraps an already loaded member. Unlike the other constructors, this one catches every
        // PmpException from the manager lookup.
        super(member);
        try {
            manager = PstFlowDefManager.getInstance();
        } catch (PmpException pe) {
            throw new PmpInternalException("Error getting PstFlowDefManager" +
                                           " instance.");
        }
    }

    /**
     * Returns true for every attribute name.
     */
    private boolean isSetAuthorized(String attributeName) {
        return true;
    }

    /**
     *  Sets attributes values
     *
     *  @param  attributeId The attribute identifier
     *  @param  attributeValue  A non-array value to set
     *  @exception  PmpUnsupportedTypeException Unsupported type
     *  @exception  PmpInvalidAttributeException    Invalid attribute
     *  @exception  PmpTypeMismatchException    Type mismatch
     *  @exception  PmpObjectException  Object error
     *  @exception  PmpInternalException    Internal error
     *  @exception  PmpManagerCreationException  Manager cannot be created
     */
    @Override
    public void setAttribute(int attributeId,
                             Object attributeValue)
                             throws
                             PmpUnsupportedTypeException,
                             PmpInvalidAttributeException,
                             PmpTypeMismatchException,
                             PmpObjectException,
                             PmpInternalException,
                             PmpManagerCreationException {
        // The id is resolved to a name through the static manager, so an id it cannot resolve
        // fails in getAttributeName before any value is checked.
        String attributeName = manager.getAttributeName(attributeId);
        setAttribute(attributeName, attributeValue);
    }

    /**
     *  Sets attribute values 
     *
     *  @param  attributeId The attribute identifier
     *  @param  attributeValue  An array type value to set
     *  @exception  PmpUnsupportedTypeException Unsupported type
     *  @exception  PmpInvalidAttributeException    Invalid attribute
     *  @exception  PmpTypeMismatchException    Type mismatch
     *  @exception  PmpObjectException  Object error
     *  @exception  PmpInternalException    Internal error
     *  @exception  PmpManagerCreationException  Manager cannot be created
     */
    @Override
    public void setAttribute(int attributeId,
                             Object[] attributeValue)
                             throws
                             PmpUnsupportedTypeException,
                             PmpInvalidAttributeException,
                             PmpTypeMismatchException,
                             PmpObjectException,
                             PmpInternalException,
                             PmpManagerCreationException {
        String attributeName = manager.getAttributeName(attributeId);
        setAttribute(attributeName, attributeValue);
    }

    /**
     *  Sets the attribute value.
     */
    @Override
    public void setAttribute(String attributeName,
                             Object attributeValue)
                             throws
                             PmpUnsupportedTypeException,
                             PmpInvalidAttributeException,
                             PmpTypeMismatchException,
                             PmpObjectException,
                             PmpInternalException,
                             PmpManagerCreationException {
        // Order matters here: the value is type-checked before authorization and before the
        // raw/non-raw split, so a rejected value never reaches setRawData or setData.
        if (!manager.isValueValid(attributeName, attributeValue)) {
           throw new PmpTypeMismatchException("Attribute value has an " +
                "incorrect type.");
        }

        if (!isSetAuthorized(attributeName)) {
            throw new PmpInvalidAttributeException("Not authorized to set.");
        }
        
        else if (manager.getAttributeType(attributeName) == RAW) {
            // null is accepted for a raw attribute and passed on to setRawData; any other value
            // that is not a byte[] is rejected.
            if (attributeValue instanceof byte[] || attributeValue == null) {
                super.setRawData(attributeName, (byte[])attributeValue);
            } else {
                throw new PmpTypeMismatchException("Data is not of RAW type.");
            }
        } else {
            super.setData(attributeName, attributeValue);
        }
    }

    /**
     *  Sets the attribute values.
     */
    @Override
    public void setAttribute(String attributeName,
                             Object[] attributeValues)
                             throws
                             PmpUnsupportedTypeException,
                             PmpInvalidAttributeException,
                             PmpTypeMismatchException,
                             PmpObjectException,
                             PmpInternalException,
                             PmpManagerCreationException {
        if (!manager.isValueValid(attributeName, attributeValues)) {
           throw new PmpTypeMismatchException("Attribute values has an " +
                "incorrect type.");
        }

        // A raw attribute holds a single byte[], so only a null array is accepted here, and it
        // clears the raw data.
        if (manager.getAttributeType(attributeName) == RAW) {
            if (attributeValues != null) {
                throw new PmpUnsupportedTypeException("Raw data with " +
                    "multiple values is not supported.");
            } else {
            	super.setRawData(attributeName, null);
            }

        }
        
        if (!isSetAuthorized(attributeName)) {
            throw new PmpInvalidAttributeException("Not authorized to set.");
        }
        
        super.setData(attributeName, attributeValues);
    }
    
    /**
     *  Gets the attribute values.  Attributes which contain raw data will
     *  return one element in the array.
     */
    @Override
    public Object[] getAttribute(int attributeId)
                                 throws
                                 PmpObjectException,
                                 PmpManagerCreationException,
                                 PmpInvalidAttributeException,
                                 PmpRawGetException,
                                 PmpInternalException,
                                 PmpException{
        String attributeName = manager.getAttributeName(attributeId);
        return getAttribute(attributeName);
    }

    /**
     *  Returns an array from the given attribute.
     */
    @Override
    public Object[] getAttribute(String attributeName)
                                 throws
                                 PmpObjectException,
                                 PmpManagerCreationException,
                                 PmpInvalidAttributeException,
                                 PmpRawGetException,
                                 PmpInternalException,
                                 PmpException {
        
        // Raw attributes come back as a one-element array holding the byte[], which may be null.
        // Single-valued attributes are also wrapped in a one-element array, so callers index [0]
        // for both.
        if (manager.getAttributeType(attributeName) ==
        5) {
            byte[] rawResult = super.getRawData(attributeName);
            Object[] finalResult = new Object[1];
            finalResult[0] = rawResult;
            return finalResult;
        } else {
            // Only multi-valued attributes return the array from getMultipleData directly, so its
            // length follows the stored values.
            if (manager.hasMultipleValues(attributeName)) {
                return super.getMultipleData(attributeName,
                    manager.getAttributeType(attributeName)); 
            } else {
                Object[] finalResult = new Object[1];
                finalResult[0] = super.getSingleData(attributeName,
                    manager.getAttributeType(attributeName));
                return finalResult;
            }
        }
    }

    /**
     * Deletes this member.
     *
     * @exception PmpDeleteObjectException Delete object does not work
     */

    @Override
    protected void delete() throws PmpDeleteObjectException {
       // Delegates to the parent; PstFlowDefManager.delete reaches it through this override.
       super.delete();
    }

    /**
     * Saves this member (commit).
     *
     * @exception PmpCommitObjectException Save (commit) does not work
     */

    @Override
    protected void save() throws PmpCommitObjectException {
       // Delegates to the parent; PstFlowDefManager.commit reaches it through this override.
       super.save();
    }

    /**
     * Refreshes this member.
     */

    @Override
    protected boolean refresh() {
       return super.refresh();
    }

    /**
     * Returns the comprising flow steps of this flow definition.
     */
    public List<String> getBelongingStepDef(PstUserAbstractObject user) throws PmpException {
    	try {
	    	// Builds (FlowName='<this name>'); for a definition named Review this is
	    	// (FlowName='Review').
	    	String expr = "(" + ATTR_FLOWDEF_NAME + "='" + this.getObjectName() + "')";
	    	List<String> resultList = new ArrayList<String>();
	        // Step definitions live in their own organization, which is opened with the given
	        // user's session.
	        OmsOrganization flowStepDefOrg = new OmsOrganization(user.getSession(), "flow_step_def");
	        
	    	OmsObList objList = flowStepDefOrg.resolveExpression(expr);
	    	
	    	for ( int i =0 ; i < objList.size();i++) {
	    		resultList.add(((OmsObject)objList.get(i)).getName());
	    	}
	        return resultList;

    	} catch (OmsNotFoundException e) { 
            // A not-found result from the lookup surfaces as PmpGeneralObjectNotFoundException;
            // any other OMM failure becomes PmpInternalException.
            throw new PmpGeneralObjectNotFoundException();
        } catch (OmsException e) {
            throw new PmpInternalException();
        }
    }
    
    /**
     * This method removes the prefix in the attribute name.
     */
    public String getOriginalValue(PstUserAbstractObject user, String attrName) throws PmpException {
    	// Looks the definition up again by its own name, so the mapping list is read from storage
    	// under the caller's session rather than from this instance.
    	return getOriginalValue(user.getSession(), attrName, getObjectName());
    }
    
    /**
     * Maps a prefixed attribute name back through MAPPING_LIST. Example: with the entry
     * "custom:orig" and attrName "custom", the result is "orig". If the list is unset or no entry
     * matches, attrName comes back unchanged.
     */
    static String getOriginalValue(OmsSession sess,String attrName, String flowDefName) throws PmpException {
	    	PstFlowDefManager flowDefMgr = PstFlowDefManager.getInstance();
	    	try {
	    		PstFlowDef flowDef = (PstFlowDef)(flowDefMgr.get(sess, flowDefName));
	    		Object[] attrMappingList = flowDef.getAttribute(MAPPING_LIST);
		    	// An unset mapping list arrives as a single null element, as getAttribute wraps
		    	// single values in a one-element array.
		    	if (attrMappingList.length == 1 && attrMappingList[0]==null) {
		    		return attrName;
		    	}

	    		String match = null;
	    		// The first entry in list order whose first ':'-separated token is attrName wins, so
	    		// "cust" does not match "custom:orig".
	    		for ( int i=0; i < attrMappingList.length; i++) {
			    	if (((String)(attrMappingList[i])).split(":", 2)[0].equals(attrName)) {
			    		match = (String)(attrMappingList[i]);
			    		break;
			    	}
	    		}
		    	if ( match == null) {
		    		return attrName;
		    	}
		    	
		    	String originalAttrName = null;
		    	StringTokenizer st = new StringTokenizer(match, ":");
		    	// Keeps the last token, so "a:b:c" yields "c". An entry without ':' yields the
		    	// whole entry, and an entry made only of ':' characters yields null.
		    	while (st.hasMoreTokens()) {
		    		originalAttrName=st.nextToken();
		    	}
		    	
		    	return originalAttrName;
    	
	    	} catch (Exception e) {
	    		// Every failure, including a failed lookup or a non-String entry, is printed and
	    		// then rethrown as a plain PmpException that carries only the message text.
	    		e.printStackTrace();
	    		throw new PmpException(e.toString());
	    	}
    }
    
    /**
     * Returns the first ':'-separated token of each mapping entry, e.g. "custom" from
     * "custom:orig". An unset list yields an empty list.
     */
    public List<String> getAllUserAttributes() throws PmpException {
		Object[] attrMap = getAttribute(MAPPING_LIST);
		List<String> returnList = new ArrayList<String>();
		for ( int i=0; i < attrMap.length; i++) {
			// an unset mapping list comes back as a single null element
			if (attrMap[i] == null) {
				continue;
			}
			StringTokenizer st = new StringTokenizer(((String)attrMap[i]), ":");
			// Throws NoSuchElementException for an entry that is empty or made only of ':'
			// characters.
			String custom = st.nextToken();
			returnList.add(custom);
		}
		return returnList;
    }
    
    
    // to satisfy the requirements of the abstarct parent.  These methods do nothing.
    @Override
    public void appendAttribute(int attributeId,
                             Object attributeValue)
                             throws
                             PmpUnsupportedTypeException,
                             PmpInvalidAttributeException,
                             PmpTypeMismatchException,
                             PmpObjectException,
                             PmpInternalException,
                             PmpManagerCreationException {
    }
    @Override
    public void appendAttribute(String attributeName,
                             Object attributeValue)
                             throws
                             PmpUnsupportedTypeException,
                             PmpInvalidAttributeException,
                             PmpTypeMismatchException,
                             PmpObjectException,
                             PmpInternalException,
                             PmpManagerCreationException {
    }
    @Override
    public void removeAttribute(String attributeName,
                             Object attributeValue)
                             throws
                             PmpUnsupportedTypeException,
                             PmpInvalidAttributeException,
                             PmpTypeMismatchException,
                             PmpObjectException,
                             PmpInternalException,
                             PmpManagerCreationException {
    }
    
}
