/*
 * Gives flow-related objects a PstAbstractObject base whose two constructors pass their arguments
 * straight through. Every attribute method declared here has an empty body, and both getAttribute
 * overloads return null, so reads through this class yield null and writes have no effect unless a
 * subclass overrides them.
 */
package oct.pst;

import oct.omm.client.OmsMember;
import oct.omm.client.OmsOrganization;
import oct.pmp.exception.PmpException;
import oct.pmp.exception.PmpInternalException;
import oct.pmp.exception.PmpInvalidAttributeException;
import oct.pmp.exception.PmpManagerCreationException;
import oct.pmp.exception.PmpObjectCreationException;
import oct.pmp.exception.PmpObjectException;
import oct.pmp.exception.PmpRawGetException;
import oct.pmp.exception.PmpTypeMismatchException;
import oct.pmp.exception.PmpUnsupportedTypeException;

public class PstFlowBase extends PstAbstractObject {

	/**
	 * Passes the member to the base constructor unchanged and, unlike PstFlow's equivalent,
	 * declares no checked exception.
	 */
	protected PstFlowBase(OmsMember member) {
		super(member);
	}
	
	/**
	 * Forwards user, organization and passwd unchanged; creation failures surface as
	 * PmpObjectCreationException.
	 */
	protected PstFlowBase(PstUserAbstractObject user,
			OmsOrganization flowOrg, String passwd) throws PmpObjectCreationException {
		super(user, flowOrg, passwd);

	}

	public void appendAttribute(int attributeId, Object attributeValue) throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException 
	{	
	}
	
	public void appendAttribute(String attributeName, Object attributeValue) throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException 
	{
	}
	
	/**
	 * Returns null, not an array, so callers must check before indexing.
	 */
	public Object[] getAttribute(int attributeId) throws PmpObjectException, PmpManagerCreationException,
			PmpInvalidAttributeException, PmpRawGetException, PmpInternalException, PmpException {
		return null;
	}
	
	public Object[] getAttribute(String attributeName) throws PmpObjectException, PmpManagerCreationException,
			PmpInvalidAttributeException, PmpRawGetException, PmpInternalException, PmpException {
		return null;
	}
	
	public void removeAttribute(String attributeName, Object attributeValue) throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException
	{
	}
	
	public void setAttribute(int attributeId, Object attributeValue) throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException 
	{
	}
	
	public void setAttribute(int attributeId, Object[] attributeValues) throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException 
	{
	}
	
	public void setAttribute(String attributeName, Object attributeValue) throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException
	{
	}
	
	public void setAttribute(String attributeName, Object[] attributeValues) throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException
	{
	}
		
}
