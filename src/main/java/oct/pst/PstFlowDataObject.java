package oct.pst;

import oct.omm.client.OmsMember;
import oct.omm.client.OmsOrganization;
import oct.omm.client.OmsSession;
import oct.omm.common.OmsException;
import oct.pmp.exception.PmpCommitObjectException;
import oct.pmp.exception.PmpDeleteObjectException;
import oct.pmp.exception.PmpException;
import oct.pmp.exception.PmpInternalException;
import oct.pmp.exception.PmpInvalidAttributeException;
import oct.pmp.exception.PmpManagerCreationException;
import oct.pmp.exception.PmpObjectException;
import oct.pmp.exception.PmpRawGetException;
import oct.pmp.exception.PmpTypeMismatchException;
import oct.pmp.exception.PmpUnsupportedTypeException;

public class PstFlowDataObject extends PstAbstractObject{
	public static final String FLOW_DATA_ORG = "FlowData";
	public static final String OWNER = "Owner";
	public static final String FLOW_DEF = "FlowName";
	public static final String PROCESS_MEMBER_ID = "ProcessMemberID";
	public static final String ATTR_CREATED_DATE = "CreatedDate";
	public static final String NOTIFICATION_INIT_OBJECT = "NotificationInitialObject";
	public static final String NOTIFICATION_ID = "NotificationID";

	static PstFlowDataObjectManager manager;
	private String flowDefName = "";

	/**
	*  Get an instance of the manager. This instance is obtained from
	*  the class manager.
	*
	* @param  OmsMember member
	* @exception PmpException -- PMP Exception
	*/
	public PstFlowDataObject(OmsMember member) throws PmpException{
		super(member);
		try{
			try{
				manager = PstFlowDataObjectManager.getInstance();
				flowDefName = member.getStringValue(FLOW_DEF);
			} catch (OmsException e) {
				throw new PmpInternalException("Error initialize PstFlowDataObject:"+
										       e.toString());
			}
		} catch(PmpException pe){
			throw new PmpInternalException("Error initialize PstFlowDataObject:"+
									       pe.toString());
		}
	}

	/**
	*  Constuctor to create the new member
	*
	* @param  PstUserAbstractObject user
	* @param  OmsOrganization org
	* @param  String memberName
	* @param  String flowDefName
	* @throws PmpException on failure
	*/
	PstFlowDataObject(PstUserAbstractObject user, OmsOrganization org, String memberName,
					  String flowDefName) throws PmpException {
		super(user, org, memberName, null);
		try{
			manager = PstFlowDataObjectManager.getInstance();
			this.flowDefName = flowDefName;
		} catch (PmpManagerCreationException pe){
			throw new PmpInternalException("Error initialize PstFlowDataObject:"+
									       pe.toString());
		}
	}

	PstFlowDataObject(OmsSession sess, OmsOrganization org, String memberName,
					  String flowDefName) throws PmpException {
		super(sess, org, memberName, null);
		try{
			manager = PstFlowDataObjectManager.getInstance();
			this.flowDefName = flowDefName;
		} catch (PmpManagerCreationException pe){
			throw new PmpInternalException("Error getting PstFlowDataObjectManager instance.");
		}
	}

	/**
	*  Internal function to check authorized on attribute set
	*
	* @param  String attributeName
	* @return  boolean
	*/
	private boolean isSetAuthorized(String attributeName){
		return true;
	}

	/**
	 * This method sets an attribute value by looking up the attribute name
	 * for the given ID and delegating to the name based setter.
	 *
	 * @param attributeId attribute ID
	 * @param attributeValue attribute Value
	 */
	 public void setAttribute(int attributeId, Object attributeValue) throws PmpUnsupportedTypeException,
													 PmpInvalidAttributeException, PmpTypeMismatchException,
													 PmpObjectException, PmpInternalException,
													 PmpManagerCreationException{
		String attributeName = manager.getAttributeName(attributeId);
		setAttribute(attributeName, attributeValue);
	 }

	/**
	 * This method sets attribute values by looking up the attribute name
	 * for the given ID and delegating to the name based setter.
	 *
	 * @param attributeId attribute ID
	 * @param attributeValues attribute Values
	 */
	 public void setAttribute(int attributeId, Object[] attributeValues) throws PmpUnsupportedTypeException,
													 PmpInvalidAttributeException, PmpTypeMismatchException,
													 PmpObjectException, PmpInternalException,
													 PmpManagerCreationException{
		String attributeName = manager.getAttributeName(attributeId);
		setAttribute(attributeName, attributeValues);
	 }

	/**
	 * This method sets an attribute value using the attribute name as given,
	 * without translating it through the flow definition.
	 * First the value is validated to verify that it is of the correct type,
	 * then the 'isSetAuthorized' method is called. If the attribute type is
	 * of OMSRAW type, the appropriate method to write RAW data is called.
	 *
	 * @param attributeName attribute Name
	 * @param attributeValue attribute Value
	 */
	 void internalSetAttribute(String attributeName, Object attributeValue) throws PmpUnsupportedTypeException,
													 PmpInvalidAttributeException, PmpTypeMismatchException,
													 PmpObjectException, PmpInternalException,
													 PmpManagerCreationException{

		if(!manager.isValueValid(attributeName, attributeValue))
			throw new PmpTypeMismatchException("Attribute value has an incorrect type.");

		/** Need to complete this section with Authorizations */
		if (!isSetAuthorized(attributeName))
			throw new PmpInvalidAttributeException("Not authorized to set.");

		if(manager.getAttributeType(attributeName) == RAW){
			if(attributeValue instanceof byte[] || attributeValue == null)
				super.setRawData(attributeName, (byte[])attributeValue);
			else{
				throw new PmpTypeMismatchException("Data is not of RAW type.");
			}
		}else{
			super.setData(attributeName, attributeValue);
		}
	 }

	 /**
	 * This method sets attribute values. The attribute name is first translated
	 * through the flow definition, then the value is validated
	 * to verify that it is of the correct type and the 'isSetAuthorized'
	 * method is called to verify that the user has write permission on the
	 * attribute. Once the above checks are done, if the attribute type is
	 * of OMSRAW type, the appropriate method to write RAW data is called.
	 * Up to this point the assumption is that only one value can be set on
	 * the attribute (i.e single valued attribute)
	 *
	 * @param attName attribute Name
	 * @param attributeValue attribute Value
	 */
	 public void setAttribute(String attName, Object attributeValue) throws PmpUnsupportedTypeException,
													 PmpInvalidAttributeException, PmpTypeMismatchException,
													 PmpObjectException, PmpInternalException,
													 PmpManagerCreationException{
		String attributeName = "";
		try{
			OmsMember tempMem = this.getMember();
			if (tempMem == null)
				throw new PmpInternalException("Member is null!!");
			attributeName = PstFlowDef.getOriginalValue(this.getMember().getSession(), attName, this.flowDefName);
		} catch(PmpException e){
			e.printStackTrace();
			throw new PmpInternalException(e.toString());
		}

		if(!manager.isValueValid(attributeName, attributeValue))
			throw new PmpTypeMismatchException("Attribute value has an incorrect type.");

		/** Need to complete this section with Authorizations */
		if (!isSetAuthorized(attributeName))
			throw new PmpInvalidAttributeException("Not authorized to set.");

		if(manager.getAttributeType(attributeName) == RAW){
			if(attributeValue instanceof byte[] || attributeValue == null)
				super.setRawData(attributeName, (byte[])attributeValue);
			else{
				throw new PmpTypeMismatchException("Data is not of RAW type.");
			}
		}else{
			super.setData(attributeName, attributeValue);
		}
	 }

	/**
	 * This method sets attribute values. First the value is validated to
	 * verify that each elelment is of the correct type then the 'isSetAuthorized'
	 * method is called to verify that the user has write permission on the
	 * attribute. Once the above checks are done the appropriate method to write
	 * data is called.
	 *
	 * @param attName attribute Name
	 * @param attributeValues attribute Values
     */
	 public void setAttribute(String attName, Object[] attributeValues) throws PmpUnsupportedTypeException,
													 PmpInvalidAttributeException, PmpTypeMismatchException,
													 PmpObjectException, PmpInternalException,
													 PmpManagerCreationException{
		String attributeName = "";
		try{
			attributeName = PstFlowDef.getOriginalValue(this.getMember().getSession(), attName, this.flowDefName);
		} catch(PmpException e){
			throw new PmpInternalException(e.toString());
		}

		if(!manager.isValueValid(attributeName, attributeValues))
			throw new PmpTypeMismatchException("Attribute values has an incorrect type.");

		if(manager.getAttributeType(attributeName) == RAW){
			if (attributeValues != null)
				throw new PmpUnsupportedTypeException("Raw data with multiple values is not supported.");
			super.setRawData(attributeName, null);
		}

		/** Need to complete this section with Authorizations */
		if (!isSetAuthorized(attributeName))
			throw new PmpInvalidAttributeException("Not authorized to set.");

		super.setData(attributeName, attributeValues);
	 }

	/**
	 * This method returns attribute values.
	 *
	 * @param attributeId attribute ID
	 * @return attribute Value or attribute Values
	 */
	public Object[] getAttribute(int attributeId)
								throws PmpObjectException, PmpManagerCreationException,
									   PmpInvalidAttributeException, PmpRawGetException,
									   PmpInternalException, PmpException{
		String attributeName = manager.getAttributeName(attributeId);
		return getAttribute(attributeName);
	 }

	 /**
	 * This method returns attribute values, translating the attribute name
	 * through the flow definition.
	 * @param attName Attribute Name
	 * @return Attribute Value or Attribute Values
	 */
	 public Object[] getAttribute(String attName)
								throws PmpObjectException, PmpManagerCreationException,
									   PmpInvalidAttributeException, PmpRawGetException,
									   PmpInternalException, PmpException{
		String attributeName = "";
		attributeName = PstFlowDef.getOriginalValue(this.getMember().getSession(), attName, this.flowDefName);

		Object[] finalResult;
		if (manager.getAttributeType(attributeName) == RAW){
			byte[] rawResult = super.getRawData(attributeName);
			finalResult = new Object[1];
			finalResult[0] = rawResult;
			return finalResult;
		}
		if (manager.hasMultipleValues(attributeName)){
			return super.getMultipleData(attributeName, manager.getAttributeType(attributeName));
		}
		finalResult = new Object[1];
		finalResult[0] = super.getSingleData(attributeName, manager.getAttributeType(attributeName));
		return finalResult;
	 }

	/**
	 * delete
	 *
 	 * @exception PmpDeleteObjectException
 	 */
	 protected void delete() throws PmpDeleteObjectException {
		super.delete();
	 }

	/**
	 * save
	 *
	 * @exception PmpCommitObjectException
	 */
	 protected  void save() throws PmpCommitObjectException{
		super.save();
	 }

	 /**
	 * Forces the object to be synchronized with the persistent store
	 *
	 */
	 protected boolean refresh(){
		return super.refresh();
	 }


	 /**
	 * Appending attribute values is not supported; this method does nothing.
	 *
	 * @param attributeId attribute ID
	 * @param attributeValue attribute Value
	 */
	public void appendAttribute(int attributeId, Object attributeValue) throws PmpUnsupportedTypeException,
				 										 PmpInvalidAttributeException, PmpTypeMismatchException,
				 										 PmpObjectException, PmpInternalException,
				 										 PmpManagerCreationException{
	 }

	 /**
	 * Appending attribute values is not supported; this method does nothing.
	 *
	 * @param attributeName attribute Name
	 * @param attributeValue attribute Value
	 */
	public void appendAttribute(String attributeName, Object attributeValue) throws PmpUnsupportedTypeException,
				 										 PmpInvalidAttributeException, PmpTypeMismatchException,
				 										 PmpObjectException, PmpInternalException,
				 										 PmpManagerCreationException{
	}

	 /**
	 * Removing attribute values is not supported; this method does nothing.
	 *
	 * @param attributeName attribute Name
	 * @param attributeValue attribute Value
	 */
	public void removeAttribute(String attributeName, Object attributeValue) throws PmpUnsupportedTypeException,
				 										 PmpInvalidAttributeException, PmpTypeMismatchException,
				 										 PmpObjectException, PmpInternalException,
				 										 PmpManagerCreationException{
	}

}
