/*
 * Wraps a repository member as a user object whose attribute accessors check each name and value
 * against ABCManager before passing storage down to PstUserAbstractObject. The int-id overloads
 * only translate the id to a name through the manager and then call the string forms, so every
 * check lives in those forms. The attribute's type decides the path: raw attributes go through
 * setRawData and getRawData, multi-valued ones through getMultipleData, and the rest through
 * setData and getSingleData. The manager is kept in a static field that each constructor sets, so
 * all instances share it.
 */
package oct.pst;

import oct.omm.client.OmsMember;
import oct.omm.client.OmsOrganization;
import oct.omm.client.OmsSession;
import oct.pmp.exception.PmpException;
import oct.pmp.exception.PmpInternalException;
import oct.pmp.exception.PmpInvalidAttributeException;
import oct.pmp.exception.PmpManagerCreationException;
import oct.pmp.exception.PmpObjectCreationException;
import oct.pmp.exception.PmpObjectException;
import oct.pmp.exception.PmpRawGetException;
import oct.pmp.exception.PmpTypeMismatchException;
import oct.pmp.exception.PmpUnsupportedTypeException;

/**
 * ABC is the persistence class for ABC data, a member of the "task" organization. Use ABCManager
 * to create, get, commit, delete and log in ABC objects.
 */
public class ABC extends PstUserAbstractObject
{
	/**
	 * This field is static, so every ABC shares it; only the constructors assign it, from
	 * ABCManager.getInstance().
	 */
	static ABCManager manager;

	/**
	 * Wraps an existing member; the two package-private constructors below build instead from a
	 * session or a user, plus an organization and a member name.
	 */
	public ABC(OmsMember member) throws PmpInternalException
	{
		super(member);
		manager = getManager();
	}

	ABC(OmsSession sess, OmsOrganization org, String memberName)
		throws PmpInternalException, PmpObjectCreationException
	{
		super(sess, org, memberName);
		manager = getManager();
	}

	ABC(PstUserAbstractObject user, OmsOrganization org, String memberName, String password)
		throws PmpInternalException, PmpObjectCreationException
	{
		super(user, org, memberName, password);
		manager = getManager();
	}

	/**
	 * Turns a PmpManagerCreationException into a PmpInternalException with a fixed message and
	 * drops the cause, so the constructors declare only PmpInternalException.
	 */
	private static ABCManager getManager() throws PmpInternalException
	{
		try {
			return ABCManager.getInstance();
		} catch (PmpManagerCreationException pe) {
			throw new PmpInternalException("Error getting ABCManager instance.");
		}
	}

	/**
	 * Resolves the id to a name, so the string overload's type checks apply unchanged.
	 */
	public void setAttribute(int attributeId, Object attributeValue) throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException
	{
		setAttribute(manager.getAttributeName(attributeId), attributeValue);
	}

	public void setAttribute(int attributeId, Object[] attributeValues) throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException
	{
		setAttribute(manager.getAttributeName(attributeId), attributeValues);
	}

	/**
	 * The value is type-checked first; raw attributes (type 5) take only byte[] or null.
	 */
	public void setAttribute(String attributeName, Object attributeValue) throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException
	{
		// An invalid value is rejected before the type lookup, so nothing is stored when the check
		// fails.
		if (!manager.isValueValid(attributeName, attributeValue))
			throw new PmpTypeMismatchException("Attribute value has an incorrect type.");
		if (manager.getAttributeType(attributeName) == RAW) {
			// byte[] and null go to setRawData; any other value for a raw attribute throws, even
			// if isValueValid accepted it.
			if (attributeValue instanceof byte[] || attributeValue == null)
				super.setRawData(attributeName, (byte[])attributeValue);
			else
				throw new PmpTypeMismatchException("Data is not of RAW type.");
		}
		else
			super.setData(attributeName, attributeValue);
	}

	public void setAttribute(String attributeName, Object[] attributeValues) throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException
	{
		if (!manager.isValueValid(attributeName, attributeValues))
			throw new PmpTypeMismatchException("Attribute values has an incorrect type.");
		// A raw attribute accepts only a null array here; any non-null array throws
		// PmpUnsupportedTypeException.
		if (manager.getAttributeType(attributeName) == RAW) {
			if (attributeValues != null)
				throw new PmpUnsupportedTypeException("Raw data with multiple values is not supported.");
			super.setRawData(attributeName, null);
		}
		super.setData(attributeName, attributeValues);
	}

	public Object[] getAttribute(int attributeId) throws PmpObjectException, PmpManagerCreationException, PmpInvalidAttributeException, PmpRawGetException, PmpInternalException, PmpException
	{
		return getAttribute(manager.getAttributeName(attributeId));
	}

	/**
	 * Raw and single-valued attributes come back as a one-element array.
	 */
	public Object[] getAttribute(String attributeName) throws PmpObjectException, PmpManagerCreationException, PmpInvalidAttributeException, PmpRawGetException, PmpInternalException, PmpException
	{
		// The type is passed on so that getMultipleData and getSingleData read values of that
		// type.
		int type = manager.getAttributeType(attributeName);
		if (type == RAW)
			return new Object[] {super.getRawData(attributeName)};
		if (manager.hasMultipleValues(attributeName))
			return super.getMultipleData(attributeName, type);
		return new Object[] {super.getSingleData(attributeName, type)};
	}

	public void appendAttribute(int attributeId, Object attributeValue) throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException
	{
		appendAttribute(manager.getAttributeName(attributeId), attributeValue);
	}

	/**
	 * Adds the value to those of the attribute, unless it is there already.
	 */
	public void appendAttribute(String attributeName, Object attributeValue) throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException
	{
		if (!manager.isValueValid(attributeName, attributeValue))
			throw new PmpTypeMismatchException("Attribute value has an incorrect type.");
		// Unlike setAttribute, this path has no raw-type branch; the value goes to setData with
		// the flag set to true.
		super.setData(attributeName, attributeValue, true);
	}

	/**
	 * Unlike the set and append methods, this does no isValueValid check; the value goes straight
	 * to removeData.
	 */
	public void removeAttribute(String attributeName, Object attributeValue) throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException
	{
		super.removeData(attributeName, attributeValue);
	}
}
