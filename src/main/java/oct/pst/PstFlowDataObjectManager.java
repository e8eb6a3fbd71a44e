package oct.pst;

import java.util.Date;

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
import oct.pmp.exception.PmpIllegalTypeException;
import oct.pmp.exception.PmpInternalException;
import oct.pmp.exception.PmpInvalidAttributeException;
import oct.pmp.exception.PmpManagerCreationException;
import oct.pmp.exception.PmpObjectCreationException;
import oct.pmp.exception.PmpObjectNotFoundException;

public class PstFlowDataObjectManager extends PstManager{
	public static final String NAME = PstFlowDataObject.FLOW_DATA_ORG;
	public static final String  CLASSNAME = "oct.pst.PstFlowDataObject";
	private static PstFlowDataObjectManager manager = null;

	/**
	*  Create an object manager and add the supported attributes
	*
	* @param  PstUserAbstractObject user
	*/
	private PstFlowDataObjectManager(PstUserAbstractObject user) throws PmpManagerCreationException{
		super(user, NAME, CLASSNAME);
	}

	/**
	*  Get the PstFlowDataObjectManager instance (allow only one instance of the class per VM)
	*
	* @return PstFlowDataObjectManager
	*/
	public static synchronized PstFlowDataObjectManager getInstance()
											throws PmpManagerCreationException, PmpInternalException{
		if(manager == null)
			manager = new PstFlowDataObjectManager(PstSystem.getInstance());

		return manager;
	}

	/**
	*  Function that is responsible of creating a Data Object
	*
	* @param  PstUserAbstractObject user
	* @param  String name
	* @param  String flowDefName
	* @return  the created object
	* @exception PmpIllegalTypeException
	*            PmpObjectCreationException
	*/
	public PstAbstractObject create(PstUserAbstractObject user, String name, String flowDefName)
										throws PmpIllegalTypeException, PmpObjectCreationException {
		return create(user.getSession(), name, flowDefName);
	}

	public PstAbstractObject create(OmsSession session, String PstFlowDataObjectName, String flowDefName)
										throws PmpIllegalTypeException, PmpObjectCreationException {

		PstFlowDataObject flowDataObject = null;
		try {
			if (PstFlowDataObjectName == null ||
			    PstFlowDataObjectName.length() == 0)
			throw new PmpObjectCreationException("The PstFlowDataObject name cannot be empty.");

			/* A PstFlowDataObject object is created */
			flowDataObject = new PstFlowDataObject(session, m_organization, PstFlowDataObjectName, flowDefName);
			if (flowDefName != null && flowDefName.length() > 0){
				flowDataObject.internalSetAttribute(PstFlowDataObject.FLOW_DEF, flowDefName);
				flowDataObject.internalSetAttribute(PstFlowDataObject.ATTR_CREATED_DATE, new Date());
			}

			commit(flowDataObject);

			return (PstAbstractObject)flowDataObject;

		} catch (PmpException pe) {
			pe.printStackTrace();
			if (flowDataObject != null)
				try{
					delete(flowDataObject);
				} catch(Exception e1){
					throw new PmpObjectCreationException("Error while trying to delete created object :"+
														 e1.toString()+". Cause:"+pe.toString());
				}

			throw new PmpObjectCreationException("Error creating PstFlowDataObject object:"+
										    pe.toString());
		}
	}

	/**
	*  Get function that loads a Data Object by its id
	*
	* @param  OmsSession sess
	* @param  int objectId
	* @return  PstFlowDataObject  object
	*/
	public PstAbstractObject get(OmsSession sess, int objectId) throws PmpObjectNotFoundException,
												PmpInternalException,
												PmpObjectCreationException {
		PstFlowDataObject getDataObj = null;
		try{
			OmsMember newMember  = new OmsMember(sess, objectId);

			if (newMember.getOrgId() != m_organization.getId())
				throw new PmpObjectNotFoundException("Member not in FlowData organization.");
			getDataObj = new PstFlowDataObject(newMember);
			return (PstAbstractObject)getDataObj;
		} catch  (OmsNotFoundException e){
			throw new PmpObjectNotFoundException(e.toString());
		} catch (OmsParamException f){
			throw new PmpInternalException(f.toString());
		} catch (OmsException g){
			throw new PmpInternalException(g.toString());
		} catch (PmpObjectNotFoundException n){
			throw n;
		} catch (PmpException h){
			throw new PmpInternalException(h.toString());
		}
	}

	public PstAbstractObject get(PstUserAbstractObject user, int objectId) throws PmpObjectNotFoundException,
														            			  PmpInternalException{
		try{
			return get(user.getSession(), objectId);
		}catch(PmpObjectCreationException e){
			throw new PmpInternalException(e.toString());
		}
	}

	/**
	*  A get method that accepts an array of object ids as an argument
	*
	* @param  OmsSession sess
	* @param  int[] objectIds
	* @return  PstFlowDataObject objects
	*/
	PstAbstractObject[] get(OmsSession sess, int[] objectIds) throws PmpObjectNotFoundException,
										    							PmpInternalException,
																		PmpObjectCreationException{
		OmsOrganization tempOrg = m_organization.copyOrg(sess);
		PstAbstractObject[] returnList = new PstAbstractObject[objectIds.length];
		try{
			// list of member object ids
			OmsObList idList = new OmsObList(108);
			for(int i = 0; i < objectIds.length; i++){
				OmsObject tempObj = new OmsObject();
				tempObj.setId(objectIds[i]);
				idList.addElement(tempObj);
			}
			OmsObList tempList = tempOrg.getMultiMembers(idList);
			for (int k = 0; k < tempList.size(); k++) {
				OmsMember tempMem = (OmsMember)tempList.elementAt(k);
				if (tempMem.getOrgId() != m_organization.getId())
					throw new PmpObjectNotFoundException("Member not in FlowData organization.");
				PstFlowDataObject tempObj = new PstFlowDataObject(tempMem);
				returnList[k] = (PstAbstractObject)tempObj;
			}
			return returnList;
		} catch (OmsNotFoundException e){
			throw new PmpObjectNotFoundException(e.toString());
		} catch (OmsParamException f){
			throw new PmpInternalException(f.toString());
		} catch (OmsException g){
			throw new PmpInternalException(g.toString());
		} catch (PmpObjectNotFoundException n){
			throw n;
		} catch (PmpException h){
			throw new PmpInternalException(h.toString());
		}
	}

	public PstAbstractObject[] get(PstUserAbstractObject user, int[] objectIds) throws PmpObjectNotFoundException,
																				PmpInternalException {
			try{
				return get(user.getSession(), objectIds);
			}catch(PmpObjectCreationException e){
				throw new PmpInternalException(e.toString());
			}
	}

	PstAbstractObject get(OmsSession sess, String objectName) throws PmpObjectNotFoundException,
																	PmpInternalException,
																	PmpObjectCreationException{
		PstFlowDataObject getDataObj = null;
		try{
			OmsMember newMember  = new OmsMember(sess, m_organization.copyOrg(sess), objectName);

			if (newMember.getOrgId() != m_organization.getId())
				throw new PmpObjectNotFoundException("Member not in FlowData organization.");
			getDataObj = new PstFlowDataObject(newMember);
			return (PstAbstractObject)getDataObj;
		} catch  (OmsNotFoundException e){
			throw new PmpObjectNotFoundException(e.toString());
		} catch (OmsParamException f){
			throw new PmpInternalException(f.toString());
		} catch (OmsException g){
			throw new PmpInternalException(g.toString());
		} catch (PmpObjectNotFoundException n){
			throw n;
		} catch (PmpException h){
			throw new PmpInternalException(h.toString());
		}
	}

	public PstAbstractObject get(PstUserAbstractObject user, String objectName)
												throws PmpObjectNotFoundException, PmpInternalException{
			try{
				return get(user.getSession(), objectName);
			}catch(PmpObjectCreationException e){
				throw new PmpInternalException(e.toString());
			}
	}

	PstAbstractObject[] get(OmsSession sess, String[] objectNames)
								 throws PmpObjectNotFoundException, PmpInternalException,
								 PmpObjectCreationException{
		PstAbstractObject[] returnList = new PstAbstractObject[objectNames.length];
		m_organization.copyOrg(sess);

		for (int i = 0; i < objectNames.length; i++){
			returnList[i] = get(sess, objectNames[i]);
		}
		return returnList;
	}

	public PstAbstractObject[] get(PstUserAbstractObject user, String[] objectNames)
														throws PmpObjectNotFoundException, PmpInternalException{
			try{
				return get(user.getSession(), objectNames);
			}catch(PmpObjectCreationException e){
				throw new PmpInternalException(e.toString());
			}
	}
	/**
	*  This method is resposible for deleting object of the manager.
	*  Any failure, including an object that is not a PstFlowDataObject,
	*  is reported as a PmpDeleteObjectException.
	*
	* @param  PstAbstractObject  delObj
	*/
	public void delete (PstAbstractObject delObj) throws PmpDeleteObjectException{
		try{
			PstFlowDataObject dataObj = (PstFlowDataObject)delObj;
			dataObj.delete();
		} catch (Exception e) {
             throw new PmpDeleteObjectException(e.toString());
		}
	}

	/**
	*  Commit any changes done to the object
	*
	* @param  PstAbstractObject  dataObj
	*/
	public void commit(PstAbstractObject dataObj) throws PmpCommitObjectException{
		try {
			PstFlowDataObject tempObj = (PstFlowDataObject)dataObj;
			tempObj.save();
		}catch (Exception e){
			throw new PmpCommitObjectException(e.toString());
		}
	}

	public void refresh(PstAbstractObject dataObj){
		dataObj.refresh();
	}

	/**
	 * method used to addAttribute
	 */
	 public void addAttribute(PstUserAbstractObject user, String attributeName, boolean required)
									throws PmpInternalException{
		super.addAttribute(user, attributeName, required);
	 }

	/**
	 * method used to removeAttribute
	 */
	 public void removeAttribute(PstUserAbstractObject user, String attName)
				 			throws PmpInternalException, PmpAttributeNotFoundException,
				 			PmpInvalidAttributeException{
		super.removeAttribute(user, attName);
	 }

	/**
	* Validates an input name against the manager
	*
	* @param attributeName attribute Name
	* @return true if the name is a valid attribute name false otherwise
	*/
	 protected boolean isAttributeValid(String attributeName){
		return super.isAttributeValid(attributeName);
	 }

	/**
	* Validates an input value against the manager
	*
	* @param attributeName attribute Name
	* @param val value of the attribute
	* @return true if the value fits the type false otherwise
	*/
	protected boolean isValueValid(String attributeName, Object val)
									throws PmpInternalException, PmpInvalidAttributeException{
		return super.isValueValid(attributeName, val);
	 }

	/**
	* Validates an input ID against the manager
	*
	* @param attributeId attribute ID
	* @return true if the ID is a valid attribute id false otherwise
	*/
	protected boolean isAttributeValid(int attributeId){
		return super.isAttributeValid(attributeId);
	 }

	/**
	* Determines if the attribute is required or not
	*
	* @param obj the object that is being looked at
	* @param attributeId attribute ID
	* @return true if the attribute is a required attribute false otherwise
	*/
	protected boolean isAttributeRequired (PstAbstractObject obj, int attributeId)
									throws PmpInvalidAttributeException, PmpException{
		return super.isAttributeRequired(obj, attributeId);
	 }

	/**
	* Determines if the attribute is required or not
	*
	* @param obj the object that is being looked at
	* @param attributeName attribute Name
	* @return true if the attribute is a required attribute false otherwise
	*/
	protected boolean isAttributeRequired(PstAbstractObject obj, String attributeName)
								 throws	PmpInvalidAttributeException, PmpException{
		return super.isAttributeRequired(obj, attributeName);
	 }

	/**
	* Determines if the attribute has multiple values or is single valued
	*
	* @param attributeId attribute ID
	* @return true -- multi false -- single
	*/
	protected boolean hasMultipleValues (int attributeId)
									throws PmpInvalidAttributeException{
		return super.hasMultipleValues(attributeId);
	 }

	/**
	* Determines if the attribute has multiple values or is single valued
	*
	* @param attributeName attribute Name
	* @return true -- multi false -- single
	*/
	protected boolean hasMultipleValues (String attributeName)
									throws PmpInvalidAttributeException{
		return super.hasMultipleValues(attributeName);
	 }

	/**
	* Returns the type of the attribute identified by the id
	*
	* @param attributeId attribute ID
	* @return type of the attribute
	*/
	protected int getAttributeType(int attributeId)
							throws PmpInvalidAttributeException, PmpInternalException{
		return super.getAttributeType(attributeId);
	 }

	/**
	* Returns the type of the attribute identified by the name
	*
	* @param attributeName attribute Name
	* @return type of the attribute
	*/
	protected int getAttributeType (String attributeName)
					throws PmpInvalidAttributeException, PmpInternalException{
		return super.getAttributeType(attributeName);
	 }

	/**
	* Returns the name of the attribute identified by the ID
	*
	* @param attributeId attribute ID
	* @return attribute name
	*/
	protected String getAttributeName (int attributeId)
						throws PmpInvalidAttributeException{
		return super.getAttributeName(attributeId);
	 }

	/**
	* Returns the ID of the attribute identified by the name
	*
	* @param attributeName attribute Name
	* @return attribute id
	*/
	protected int getAttributeId (String attributeName)
						throws PmpInvalidAttributeException{
		return super.getAttributeId(attributeName);
	 }

	/**
	* Returns a collection of attribute names for the object.
	*
	* @return an array containing all the attribute names for the object
	*/
	protected String[] getAllAttributeNames(){
		return super.getAllAttributeNames();
	 }

	/**
	* Returns a collection of attribute Ids for the object.
	*
	* @return an array containing all the attribute ids for the object
	*/
	protected int[] getAllAttributeIds (){
		return super.getAllAttributeIds();
	 }
}
