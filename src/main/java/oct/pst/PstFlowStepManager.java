/*
 * Acts as the single shared manager that turns members of the "flow_step_instance" organization
 * into PstFlowStep objects and passes their lifecycle calls through. Lookups by id, id array, name
 * and name array each come in two forms: a package-private overload takes an OmsSession, loads the
 * member and checks it belongs to the manager's organization, and a public overload takes the
 * user's session and rethrows its failures as PmpInternalException. Delete and commit hand off to
 * the step object itself, and the attribute methods forward to PstManager. Two queries build
 * expressions over step attributes and return the names of the matching members.
 */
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
import oct.pmp.exception.PmpFlowStepInstanceOrOrgNotFoundException;
import oct.pmp.exception.PmpGeneralObjectNotFoundException;
import oct.pmp.exception.PmpIllegalTypeException;
import oct.pmp.exception.PmpInternalException;
import oct.pmp.exception.PmpInternalWorkflowException;
import oct.pmp.exception.PmpInvalidAttributeException;
import oct.pmp.exception.PmpManagerCreationException;
import oct.pmp.exception.PmpObjectCreationException;
import oct.pmp.exception.PmpObjectNotFoundException;

public class PstFlowStepManager extends PstManager implements PstFlowConstant
{
	public static final String CLASSNAME = "oct.pst.PstFlowStep";
	/**
	 * Created lazily by getInstance and bound to the system user; every later caller gets this
	 * same instance whoever they are.
	 */
	private static PstFlowStepManager manager = null;

	private PstFlowStepManager(PstUserAbstractObject user) throws PmpManagerCreationException
	{
		super(user,"flow_step_instance",CLASSNAME);
	}

	/**
	 * Synchronized so that two threads calling at once cannot both build a manager and each keep a
	 * different one.
	 */
	public static synchronized PstFlowStepManager getInstance() throws PmpManagerCreationException, PmpInternalException
	{
		if (manager == null)
			manager = new PstFlowStepManager(PstSystem.getInstance());
		return manager;
	}
	/**
	 * Any PmpException from the PstFlowStep constructor is printed and rethrown as
	 * PmpObjectCreationException, with the cause kept only as text, so callers see a single
	 * failure type for creation.
	 */
	public PstAbstractObject create(PstUserAbstractObject user, String flowStepName, String inFlowStepName,
			PstFlowDataObject flowDataObject, PstFlow flowInstance, String type) throws PmpIllegalTypeException, 
			            PmpObjectCreationException
	{
		PstFlowStep flowStep = null;
		try
		{
			flowStep = new PstFlowStep(user,m_organization,
				flowStepName, inFlowStepName,flowDataObject,flowInstance, type);
			return flowStep;
		} catch(PmpException pe)
		{
			pe.printStackTrace();
			throw new PmpObjectCreationException("Error creating PstFlowStep object:" + pe.toString());
		}
	}

	/**
	 * Loads the member straight by id, then wraps it only if it belongs to this manager's
	 * organization.
	 */
	PstAbstractObject get(OmsSession sess, int objectId) throws PmpObjectNotFoundException, PmpInternalException,
		PmpObjectCreationException, PmpException
	{
		PstFlowStep getStep = null;
		try
		{
			OmsMember newMember =
				new OmsMember(sess, objectId);
			// An id that exists but belongs to another organization is reported as not found, the
			// same as a missing id, instead of yielding a step built from a foreign member.
			if (newMember.getOrgId() != m_organization.getId())
				throw new PmpObjectNotFoundException("Member not in flow_def organization.");
			getStep = new PstFlowStep(newMember);
			return(getStep);
		} catch (OmsNotFoundException e)
		{
			throw new PmpObjectNotFoundException("Cannot retrieve object ID=" + objectId + ". " + e.toString());
		} catch(OmsParamException paramException)
		{
			throw new PmpInternalException("Cannot retrieve object ID=" +
					objectId + ". " + paramException.toString());
		} catch(OmsException omsException)
		{
			throw new PmpInternalException("Cannot retrieve object ID=" 
					+ objectId + ". " + omsException.toString());
		}
	}

	/**
	 * Runs the session overload on the user's session; a PmpObjectCreationException or other
	 * PmpException it catches is rethrown as PmpInternalException with the id in the message.
	 */
	public PstAbstractObject get(PstUserAbstractObject user, int objectId) throws PmpObjectNotFoundException, PmpInternalException
	{
		try
		{
			return get(user.getSession(), objectId);
		} catch (PmpObjectCreationException e)
		{
			throw new PmpInternalException("Cannot retrieve object ID=" + objectId + ". " + e.toString());
		}
		catch (PmpException ex)
		{
			throw new PmpInternalException("Cannot retrieve object ID=" + objectId + ". " + ex.toString());
		}
	}

	/**
	 * Fetches every id in one getMultiMembers call rather than one call per id, and fills the
	 * result in the order the members come back. The array is sized to the number of ids, so slots
	 * past the number of members returned stay null.
	 */
	PstAbstractObject[] get(OmsSession sess, int[] objectIds) throws PmpObjectNotFoundException, PmpInternalException,
		PmpObjectCreationException, PmpException
	{
		// The organization copy is bound to the caller's session, so the batch query runs under
		// that session.
		OmsOrganization tempOrg = m_organization.copyOrg(sess);
		PstAbstractObject[] returnList = new PstAbstractObject[objectIds.length];
		try
		{
			OmsObList idList = new OmsObList(108);
			// Each id goes into the request list as a bare OmsObject with only its id set.
			for(int i = 0; i < objectIds.length; i++)
			{
				OmsObject tempObj = new OmsObject();
				tempObj.setId(objectIds[i]);
				idList.addElement(tempObj);
			}
			OmsObList tempList = tempOrg.getMultiMembers(idList);
			for(int k = 0; k < tempList.size(); k++)
			{
				OmsMember tempMem = (OmsMember)tempList.elementAt(k);
				// One member from another organization aborts the whole batch with
				// PmpObjectNotFoundException, and no partial array is returned.
				if (tempMem.getOrgId() != m_organization.getId())
					throw new PmpObjectNotFoundException("Member not in shopping_cart organization.");
				PstFlowStep tempObj = new PstFlowStep(tempMem);
				returnList[k] = tempObj;
			}
		} catch(OmsNotFoundException e)
		{
			throw new PmpObjectNotFoundException(e.toString());
		} catch(OmsParamException paramException)
		{
			throw new PmpInternalException(paramException.toString());
		} catch(OmsException omsException)
		{
			throw new PmpInternalException(omsException.toString());
		}
		return(returnList);
	}

	public PstAbstractObject[] get(PstUserAbstractObject user, int[] objectIds) throws PmpObjectNotFoundException, PmpInternalException
	{
		try
		{
			return get(user.getSession(),objectIds);
		} catch (PmpObjectCreationException e)
		{
			throw new PmpInternalException(e.toString());
		}
		catch (PmpException ex)
		{
			throw new PmpInternalException(ex.toString());
		}
	}

	/**
	 * Looks the name up inside a copy of the organization bound to the given session, so the name
	 * only needs to be unique within that organization.
	 */
	PstAbstractObject get(OmsSession sess, String objectName) throws PmpObjectNotFoundException, PmpInternalException,
		PmpObjectCreationException, PmpException
	{
		PstFlowStep getStepObj = null;
		try
		{
			OmsMember newMember = new OmsMember(sess,
				                                  m_organization.copyOrg(sess), objectName);
			if (newMember.getOrgId() != m_organization.getId())
				throw new PmpObjectNotFoundException("Member not in flow step organization.");
			getStepObj = new PstFlowStep(newMember);
			return(getStepObj);
		} catch (OmsNotFoundException e)
		{
			throw new PmpObjectNotFoundException("Cannot retrieve object " + objectName + ". " + e.toString());
		} catch(OmsParamException paramException)
		{
			throw new PmpInternalException("Cannot retrieve object " + objectName + ". " + paramException.toString());
		} catch(OmsException omsException)
		{
			throw new PmpInternalException("Cannot retrieve object " + objectName + ". " + omsException.toString());
		}
	}

	public PstAbstractObject get(PstUserAbstractObject user, String objectName) throws PmpObjectNotFoundException, PmpInternalException
	{
		try
		{
			return get(user.getSession(),objectName);
		} catch (PmpObjectCreationException e)
		{
			throw new PmpInternalException("Cannot retrieve object " + objectName + ". " + e.toString());
		}
		catch (PmpException ex)
		{
			ex.printStackTrace();
			throw new PmpInternalException("Cannot retrieve object " + objectName + ". " + ex.toString());
		}
	}

	/**
	 * Resolves the names one at a time through the single-name lookup; the first failure stops the
	 * loop and is passed on, so callers never get a partly filled array.
	 */
	PstAbstractObject[] get(OmsSession sess, String[] objectNames) throws PmpObjectNotFoundException, PmpInternalException,
		 	PmpObjectCreationException, PmpException
	{
		PstAbstractObject[] returnList = new PstAbstractObject[objectNames.length];
		m_organization.copyOrg(sess);
		for(int i = 0; i < objectNames.length; i++)
		{
			returnList[i] = get(sess,objectNames[i]);
		}
		return(returnList);
	}

	public PstAbstractObject[] get(PstUserAbstractObject user, String[] objectNames) throws PmpObjectNotFoundException, PmpInternalException
	{
		try
		{
			return(get(user.getSession(),objectNames));
		} catch (PmpObjectCreationException e)
		{
			throw new PmpInternalException(e.toString());
		}
		catch (PmpException ex)
		{
			throw new PmpInternalException(ex.toString());
		}
	}

	/**
	 * The cast and the delete share one catch-all, so passing an object that is not a PstFlowStep
	 * also ends up as PmpDeleteObjectException.
	 */
	public void delete(PstAbstractObject delObj) throws PmpDeleteObjectException
	{
		try
		{
			PstFlowStep defObj = (PstFlowStep)delObj;
			defObj.delete();
		} catch (Exception e)
		{
			throw new PmpDeleteObjectException(e.toString());
		}
	}

	/**
	 * As in delete, a wrong object type and a save failure both come back as
	 * PmpCommitObjectException, carrying only the message text.
	 */
	public void commit(PstAbstractObject stepObj) throws PmpCommitObjectException
	{
		try
		{
			PstFlowStep tempObj = (PstFlowStep)stepObj;
			tempObj.save();
		} catch (Exception e)
		{
			throw new PmpCommitObjectException(e.toString());
		}
	}

	public void refresh(PstAbstractObject dataObj)
	{
		dataObj.refresh();
	}

	/**
	 * This method and the attribute methods after it forward unchanged to PstManager, so attribute
	 * rules live in the superclass.
	 */
	public void addAttribute(PstUserAbstractObject user, String attributeName, boolean required) throws PmpInternalException
	{
		super.addAttribute(user,attributeName,required);
	}

	public void removeAttribute(PstUserAbstractObject user, String attName) throws PmpInternalException, PmpAttributeNotFoundException, PmpInvalidAttributeException
	{
		super.removeAttribute(user,attName);
	}

	protected boolean isAttributeValid(String attributeName)
	{
		return super.isAttributeValid(attributeName);
	}

	protected boolean isValueValid(String attributeName, Object val) throws PmpInternalException, PmpInvalidAttributeException
	{
		return super.isValueValid(attributeName, val);
	}

	protected boolean isAttributeValid(int attributeId)
	{
		return super.isAttributeValid(attributeId);
	}

	protected boolean isAttributeRequired(PstAbstractObject obj, int attributeId) throws PmpInvalidAttributeException, PmpException
	{
		return super.isAttributeRequired(obj,attributeId);
	}

	protected boolean isAttributeRequired(PstAbstractObject obj, String attributeName) throws PmpInvalidAttributeException, PmpException
	{
		return super.isAttributeRequired(obj,attributeName);
	}

	protected boolean hasMultipleValues(int attributeId) throws PmpInvalidAttributeException
	{
		return super.hasMultipleValues(attributeId);
	}

	protected boolean hasMultipleValues(String attributeName) throws PmpInvalidAttributeException
	{
		return super.hasMultipleValues(attributeName);
	}

	protected int getAttributeType(int attributeId) throws PmpInvalidAttributeException, PmpInternalException
	{
		return super.getAttributeType(attributeId);
	}

	protected int getAttributeType(String attributeName) throws PmpInvalidAttributeException, PmpInternalException
	{
		return super.getAttributeType(attributeName);
	}

	protected String getAttributeName(int attributeId) throws PmpInvalidAttributeException
	{
		return super.getAttributeName(attributeId);
	}

	protected int getAttributeId(String attributeName) throws PmpInvalidAttributeException
	{
		return super.getAttributeId(attributeName);
	}

	protected String[] getAllAttributeNames()
	{
		return super.getAllAttributeNames();
	}

	protected int[] getAllAttributeIds()
	{
		return super.getAllAttributeIds();
	}
	
	/**
	 * Matches steps whose FlowInstanceName equals flowName within this manager's organization and
	 * returns their names; for flow "F1" the expression is (FlowInstanceName='F1').
	 */
	List getAllFlowStepUnderSameFlow(PstUserAbstractObject user, String flowName) throws PmpException
	    {
		        try
			        {
				            String expr = "(FlowInstanceName=\'" + flowName + "\')" ;
				            System.out.println("Get all flow step under same flow using :" + expr);
				            List resultList = new ArrayList();
				            OmsObList objList = m_organization.resolveExpression(expr);
				            for(int i = 0; i < objList.size(); i++)
					                {
						                    resultList.add(((OmsObject)objList.get(i)).getName());
						                }
				            return resultList;
				        }
		        catch (OmsNotFoundException e)
			        {   
				            throw new PmpGeneralObjectNotFoundException(e.toString());
				        }
		        catch (OmsException e)
			        {
				            throw new PmpInternalWorkflowException (e.toString());
				        }
		    }
	
	 /**
	  * Static, so it opens its own handle on the flow_step_instance organization under the user's
	  * session instead of using the manager. For a user with object id 42 the expression is
	  * ((CurrentExecutor=='42')&&(State=='active')), and the names of the matching steps are
	  * returned.
	  */
	 public static List getAllActiveStep(PstUserAbstractObject user) throws PmpException, PmpFlowStepInstanceOrOrgNotFoundException, PmpInternalWorkflowException
	    {
		        try
			        {
				            List resultList = new ArrayList();
				            String expr = "((CurrentExecutor==\'" + user.getObjectId()+ "\')&&(State==\'active\'))";
				            OmsOrganization stepOrg = new OmsOrganization(user.getSession(),"flow_step_instance");
				            OmsObList returnList = stepOrg.resolveExpression(expr);
				            for(int i = 0; i < returnList.size(); i++)
					                {
						                    String stepInstanceName = ((OmsObject)returnList.elementAt(i)).getName();
						                    resultList.add(stepInstanceName);
						                }
				            return resultList;
				        }
		        catch (OmsNotFoundException e)
			        {
				            throw new PmpFlowStepInstanceOrOrgNotFoundException(e.toString());
				        }
		        
		        catch (OmsException e)
			        {
				            throw new PmpInternalWorkflowException (e.toString());
				        }
		    }
  
    
	/**
	 * Returns the raw OmsObList from the manager's organization; every OmsException becomes a
	 * plain PmpException.
	 */
	OmsObList resolveExpression(String expr) throws PmpException
	{  
		try
		{
			return m_organization.resolveExpression(expr);
		}
		catch (OmsException e)
		{
			throw new PmpException(e.toString());
		}
	}
	
    /**
     * Every element must be a String: a non-String element throws ClassCastException and a null
     * element throws NullPointerException. The trimmed value is written back into the caller's
     * array as well as added to the list, so [" a ", "b "] yields ["a", "b"] and leaves the array
     * holding the same trimmed values.
     */
    public List<String> arrayToList(Object[] array){
    	
        List<String> returnList = new ArrayList<String>();
        for(int i = 0; i < array.length; i++){
        	
            array[i] = ((String)array[i]).trim();
            returnList.add((String)array[i]);
            
        }
 
        return returnList;
    }
	
}
