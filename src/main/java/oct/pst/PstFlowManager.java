/*
 * Manages workflow instances (PstFlow) that are stored as members of the "flow_instance"
 * organization, through one lazily created manager bound to the system user. Each public method
 * that takes a user gets that user's session and calls a package-private session method, turning
 * PmpObjectCreationException into PmpInternalException. The session methods load an OmsMember,
 * check that its organization id matches m_organization, and wrap it in a PstFlow, mapping Oms
 * errors to Pmp ones. The query methods evaluate expressions against the organization and return
 * member names, and deleteAll removes a flow together with its data and step objects.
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
import oct.pmp.exception.PmpFlowInstanceOrOrgNotFoundException;
import oct.pmp.exception.PmpGeneralObjectNotFoundException;
import oct.pmp.exception.PmpIllegalTypeException;
import oct.pmp.exception.PmpInternalException;
import oct.pmp.exception.PmpInternalWorkflowException;
import oct.pmp.exception.PmpInvalidAttributeException;
import oct.pmp.exception.PmpManagerCreationException;
import oct.pmp.exception.PmpObjectCreationException;
import oct.pmp.exception.PmpObjectNotFoundException;

/**
 * The constructor hands "flow_instance" and CLASSNAME to PstManager, and every member check below
 * compares organization ids against m_organization.
 */
public class PstFlowManager
    extends PstManager
    implements PstFlowConstant
{
    /**
     * Passed to the superclass constructor as this manager's class name.
     */
    public static final String CLASSNAME = "oct.pst.PstFlow";

    /**
     * Shared single instance; stays null until the first getInstance call.
     */
    private static PstFlowManager manager = null;

    /**
     * Private, so an instance can only come from getInstance.
     */
    private PstFlowManager(PstUserAbstractObject user) throws
        PmpManagerCreationException
    {
        super(user, "flow_instance", CLASSNAME);
    }

    /**
     * Synchronized so that two first calls cannot both build a manager; the instance is always
     * built for PstSystem.getInstance(), and every later call returns that same object whatever
     * user the caller has.
     */
    public static synchronized PstFlowManager getInstance() throws
        PmpManagerCreationException, PmpInternalException
    {
        if (manager == null)
        {
            manager = new PstFlowManager(PstSystem.getInstance());
        }

        return manager;
    }

    /**
     * Builds a new PstFlow in this manager's organization for the given user, definition name,
     * data object and type. A null or empty definition name is refused before anything is created.
     * Failures from PstFlow are printed and rethrown as PmpObjectCreationException with the
     * cause's text appended.
     */
    public PstAbstractObject create(PstUserAbstractObject user,
                                    String flowDefName,
                                    PstFlowDataObject flowDataObject,
                                    String flowType)
        throws PmpIllegalTypeException, PmpObjectCreationException
    {
        PstFlow flowInstance = null;

        try
        {
            if (flowDefName == null || flowDefName.length() == 0)
            {
                throw new PmpObjectCreationException(
                    "The Flow Definition name cannot be empty.");
            }

            flowInstance = new PstFlow(user, m_organization, flowDefName,
                                       flowDataObject, flowType);
            // Logs the new instance's object id to standard output.
            System.out.println("Workflow Instance created [" +
                               flowInstance.getObjectId() + "]");
        }
        catch (PmpException pe)
        {
            pe.printStackTrace();
            throw new PmpObjectCreationException("Error creating PstFlow object:" +
                pe.toString());
        }

        return (flowInstance);
    }

    /**
     * Loads one member by id in the given session. Not-found maps to PmpObjectNotFoundException,
     * while parameter and other Oms errors map to PmpInternalException, and each message carries
     * the id.
     */
    PstAbstractObject get(OmsSession sess,
                          int objectId) throws PmpObjectNotFoundException,
        PmpInternalException, PmpObjectCreationException
    {
        PstFlow getFlowInstance = null;

        try
        {
            OmsMember newMember = new OmsMember(sess, objectId);

            // An id that exists but belongs to another organization is reported as not found, so
            // this manager only ever hands out flow instances.
            if (newMember.getOrgId() != m_organization.getId())
            {
                throw new PmpObjectNotFoundException(
                    "Member not in flow_instance organization.");
            }

            try
            {
                // A member that loads but cannot be wrapped as a PstFlow counts as an internal
                // error, not as not-found.
                getFlowInstance = new PstFlow(newMember);
            }
            catch (PmpException pmpEx)
            {
                throw new PmpInternalException(
                    "Cannot retrieve object with ID=" + objectId + ". " +
                    pmpEx.toString());
            }
        }
        catch (OmsNotFoundException e)
        {
            throw new PmpObjectNotFoundException(
                "Cannot retrieve object with ID=" + objectId + ". " +
                e.toString());
        }
        catch (OmsParamException paramEx)
        {
            throw new PmpInternalException("Cannot retrieve object with ID=" +
                                           objectId + ". " + paramEx.toString());
        }
        catch (OmsException omsEx)
        {
            throw new PmpInternalException("Cannot retrieve object with ID=" +
                                           objectId + ". " + omsEx.toString());
        }

        return (getFlowInstance);
    }

    /**
     * Public form: runs the lookup in the user's own session and reports creation failures as
     * PmpInternalException.
     */
    public PstAbstractObject get(PstUserAbstractObject user,
                                 int objectId) throws PmpObjectNotFoundException,
        PmpInternalException
    {
        try
        {
            return (get(user.getSession(), objectId));
        }
        catch (PmpObjectCreationException e)
        {
            throw new PmpInternalException("Cannot retrieve object with ID=" +
                                           objectId + ". " + e.toString());
        }
    }

    /**
     * Batch load by id: all ids go into one OmsObList of id-only OmsObjects and are fetched in a
     * single getMultiMembers call. The result array is sized to objectIds, so for ids {5, 9, 12}
     * where only two members come back, slot 2 stays null. Messages here carry only the cause
     * text, without the ids.
     */
    PstAbstractObject[] get(OmsSession sess,
                            int[] objectIds) throws PmpObjectNotFoundException,
        PmpInternalException, PmpObjectCreationException
    {
        // A copy of the organization bound to sess, so the multi-member fetch runs under the
        // caller's session.
        OmsOrganization tempOrg = m_organization.copyOrg(sess);
        PstAbstractObject[] returnList = new PstAbstractObject[objectIds.length];

        try
        {
            OmsObList idList = new OmsObList(108);

            for (int i = 0; i < objectIds.length; i++)
            {
                OmsObject tempObj = new OmsObject();
                tempObj.setId(objectIds[i]);
                idList.addElement(tempObj);
            }

            OmsObList tempList = tempOrg.getMultiMembers(idList);

            // Slot k is filled from the k-th member returned by getMultiMembers.
            for (int k = 0; k < tempList.size(); k++)
            {
                OmsMember tempMem = (OmsMember) tempList.elementAt(k);

                // A single member from another organization aborts the whole batch, and no partial
                // array is returned.
                if (tempMem.getOrgId() != m_organization.getId())
                {
                    throw new PmpObjectNotFoundException(
                        "Member not in shopping_cart organization.");
                }

                try
                {
                    PstFlow tempObj = new PstFlow(tempMem);
                    returnList[k] = tempObj;
                }
                catch (PmpException pmpEx)
                {
                    throw new PmpInternalException(pmpEx.toString());
                }
            }
        }
        catch (OmsNotFoundException e)
        {
            throw new PmpObjectNotFoundException(e.toString());
        }
        catch (OmsParamException paramEx)
        {
            throw new PmpInternalException(paramEx.toString());
        }
        catch (OmsException omsEx)
        {
            throw new PmpInternalException(omsEx.toString());
        }

        return (returnList);
    }

    public PstAbstractObject[] get(PstUserAbstractObject user,
                                   int[] objectIds) throws
        PmpObjectNotFoundException, PmpInternalException
    {
        try
        {
            return (get(user.getSession(), objectIds));
        }
        catch (PmpObjectCreationException e)
        {
            throw new PmpInternalException(e.toString());
        }
    }

    /**
     * Loads one member by name inside a session-bound copy of the organization. The bracketed
     * letters in the messages tell the failure paths apart: a for a wrapping failure, b for not
     * found, c for a parameter error and d for any other Oms error.
     */
    PstAbstractObject get(OmsSession sess,
                          String objectName) throws PmpObjectNotFoundException,
        PmpInternalException, PmpObjectCreationException
    {
        PstFlow getFlowObj = null;

        try
        {
            OmsMember newMember = new OmsMember(sess,
                                                m_organization.copyOrg(sess),
                                                objectName);

            // Same organization guard as the id lookup: a name resolving outside flow_instance is
            // treated as not found.
            if (newMember.getOrgId() != m_organization.getId())
            {
                throw new PmpObjectNotFoundException(
                    "Member not in shopping_cart organization.");
            }

            try
            {
                getFlowObj = new PstFlow(newMember);
            }
            catch (PmpException pmpEx)
            {
                throw new PmpInternalException("[a] Cannot retrieve object " +
                                               objectName + ". " +
                                               pmpEx.toString());
            }
        }
        catch (OmsNotFoundException e)
        {
            throw new PmpObjectNotFoundException("[b] Cannot retrieve object " +
                                                 objectName + ". " +
                                                 e.toString());
        }
        catch (OmsParamException paramEx)
        {
            throw new PmpInternalException("[c] Cannot retrieve object " +
                                           objectName + ". " +
                                           paramEx.toString());
        }
        catch (OmsException omsEx)
        {
            throw new PmpInternalException("[d] Cannot retrieve object " +
                                           objectName + ". " +
                                           omsEx.toString());
        }

        return (getFlowObj);
    }

    /**
     * Public form of the name lookup, using the user's session.
     */
    public PstAbstractObject get(PstUserAbstractObject user,
                                 String objectName) throws
        PmpObjectNotFoundException, PmpInternalException
    {
        try
        {
            return (get(user.getSession(), objectName));
        }
        catch (PmpObjectCreationException e)
        {
            throw new PmpInternalException("Cannot retrieve object " +
                                           objectName + ". " + e.toString());
        }
    }

    /**
     * Looks up each name in turn through get(sess, String). The first name that fails ends the
     * call with that exception and discards the earlier results, and an empty array gives an empty
     * result.
     */
    PstAbstractObject[] get(OmsSession sess,
                            String[] objectNames) throws
        PmpObjectNotFoundException, PmpInternalException,
        PmpObjectCreationException
    {
        PstAbstractObject[] returnList = new PstAbstractObject[objectNames.
            length];
        m_organization.copyOrg(sess);

        for (int i = 0; i < objectNames.length; i++)
        {
            returnList[i] = get(sess, objectNames[i]);
        }

        return (returnList);
    }

    /**
     * Public wrapper for the batch name lookup, using the user's session.
     */
    public PstAbstractObject[] get(PstUserAbstractObject user,
                                   String[] objectNames) throws
        PmpObjectNotFoundException, PmpInternalException
    {
        try
        {
            return (get(user.getSession(), objectNames));
        }
        catch (PmpObjectCreationException e)
        {
            throw new PmpInternalException(e.toString());
        }
    }

    /**
     * Casts to PstFlow and calls its delete. Any exception, including a ClassCastException when
     * the argument is not a PstFlow, is rethrown as PmpDeleteObjectException carrying only its
     * text.
     */
    public void delete(PstAbstractObject delObj) throws
        PmpDeleteObjectException
    {
        try
        {
            PstFlow defObj = (PstFlow) delObj;
            defObj.delete();
        }
        catch (Exception e)
        {
            throw new PmpDeleteObjectException(e.toString());
        }
    }

    /**
     * Persists the flow through PstFlow.save, with the same cast and wrapping rule as delete, so a
     * non-PstFlow argument surfaces as PmpCommitObjectException.
     */
    public void commit(PstAbstractObject flowObj) throws
        PmpCommitObjectException
    {
        PstFlow tempObj = null;
        try
        {
            tempObj = (PstFlow) flowObj;
            tempObj.save();
        }
        catch (Exception e)
        {
            throw new PmpCommitObjectException(e.toString());
        }
    }

    /**
     * Delegates straight to the object without a cast, so it works for any PstAbstractObject; a
     * null argument throws NullPointerException.
     */
    public void refresh(PstAbstractObject dataObj)
    {
        dataObj.refresh();
    }

    /**
     * Adds nothing to PstManager; attribute definitions for flow instances are handled entirely
     * there, so rule changes belong in the superclass.
     */
    public void addAttribute(PstUserAbstractObject user,
                             String attributeName, boolean required) throws
        PmpInternalException
    {
        super.addAttribute(user, attributeName, required);
    }

    public void removeAttribute(PstUserAbstractObject user, String attName) throws
        PmpInternalException, PmpAttributeNotFoundException,
        PmpInvalidAttributeException
    {
        super.removeAttribute(user, attName);
    }

    /**
     * This and the attribute queries below pass straight through to PstManager unchanged.
     */
    protected boolean isAttributeValid(String attributeName)
    {
        return (super.isAttributeValid(attributeName));
    }

    protected boolean isValueValid(String attributeName, Object val) throws
        PmpInternalException, PmpInvalidAttributeException
    {
        return (super.isValueValid(attributeName, val));
    }

    protected boolean isAttributeValid(int attributeId)
    {
        return (super.isAttributeValid(attributeId));
    }

    protected boolean isAttributeRequired(PstAbstractObject obj, int attributeId) throws
        PmpInvalidAttributeException, PmpException
    {
        return (super.isAttributeRequired(obj, attributeId));
    }

    protected boolean isAttributeRequired(PstAbstractObject obj,
                                          String attributeName) throws
        PmpInvalidAttributeException, PmpException
    {
        return (super.isAttributeRequired(obj, attributeName));
    }

    protected boolean hasMultipleValues(int attributeId) throws
        PmpInvalidAttributeException
    {
        return (super.hasMultipleValues(attributeId));
    }

    protected boolean hasMultipleValues(String attributeName) throws
        PmpInvalidAttributeException
    {
        return (super.hasMultipleValues(attributeName));
    }

    protected int getAttributeType(int attributeId) throws
        PmpInvalidAttributeException, PmpInternalException
    {
        return (super.getAttributeType(attributeId));
    }

    protected int getAttributeType(String attributeName) throws
        PmpInvalidAttributeException, PmpInternalException
    {
        return (super.getAttributeType(attributeName));
    }

    protected String getAttributeName(int attributeId) throws
        PmpInvalidAttributeException
    {
        return (super.getAttributeName(attributeId));
    }

    protected int getAttributeId(String attributeName) throws
        PmpInvalidAttributeException
    {
        return (super.getAttributeId(attributeName));
    }

    protected String[] getAllAttributeNames()
    {
        return (super.getAllAttributeNames());
    }

    protected int[] getAllAttributeIds()
    {
        return (super.getAllAttributeIds());
    }


    //
    // Open flow for given user
    //
    public List getOpenFlow(PstUserAbstractObject user) throws
        PmpException, PmpFlowInstanceOrOrgNotFoundException,
        PmpInternalWorkflowException
    {
        String expr = null;

        try
        {
            List resultList = new ArrayList();
            // A quote in the name is doubled inside the quotes. For user "bob" this gives
            // ((CreatorName=='bob')&&(State=='open')).
            expr = "((CreatorName=='" + user.getObjectName().replace("'", "''") +
                "')&&(" +
                "State" + "=='open'))";
            // Every call prints the user name and the built expression to standard output.
            System.out.println("Looking for open flow for user " +
                               user.getObjectName() + " using:");
            System.out.println(expr);

            // The expression is evaluated against the flow organization, and only member names are
            // collected, not PstFlow objects; a caller loads each one with get(user, name). An
            // empty match list yields an empty List.
            OmsObList returnList = m_organization.resolveExpression(expr);

            for (int i = 0; i < returnList.size(); i++)
            {
                OmsObject listVal = (OmsObject) returnList.elementAt(i);
                resultList.add(listVal.getName());
            }
            return resultList;
        }
        catch (OmsNotFoundException e)
        {
            // Not-found from the query becomes PmpFlowInstanceOrOrgNotFoundException, and any
            // other Oms error becomes PmpInternalWorkflowException.
            throw new PmpFlowInstanceOrOrgNotFoundException(e.toString());
        }
        catch (OmsException e)
        {
            throw new PmpInternalWorkflowException(e.toString());
        }
    }

    //
    // Find all flow instance for given user
    //
    public List getUserOwnedFlow(PstUserAbstractObject user) throws
        PmpException, PmpFlowInstanceOrOrgNotFoundException,
        PmpInternalWorkflowException
    {
        String expr = null;

        try
        {
            List resultList = new ArrayList();
            // Same quote doubling as getOpenFlow but without the state test, so for user o'neil
            // the expression is (CreatorName=='o''neil') and flows in every state match.
            expr = "(CreatorName=='" + user.getObjectName().replace("'", "''") +
                "')";
            System.out.println("Looking for all flow owned by user " +
                               user.getObjectName() + " using:");
            System.out.println(expr);

            OmsObList returnList = m_organization.resolveExpression(expr);

            for (int i = 0; i < returnList.size(); i++)
            {
                OmsObject listVal = (OmsObject) returnList.elementAt(i);
                resultList.add(listVal.getName());
            }
            return resultList;
        }
        catch (OmsNotFoundException e)
        {
            throw new PmpFlowInstanceOrOrgNotFoundException(e.toString());
        }
        catch (OmsException e)
        {
            throw new PmpInternalWorkflowException(e.toString());
        }
    }

    /**
     * Resolves a fixed expression on om_acctname against the flow organization and returns the
     * matching member names. Not-found maps to PmpGeneralObjectNotFoundException rather than the
     * flow-specific type used by the two queries above.
     */
    public List getAllFlow(PstUserAbstractObject user) throws PmpException
    {
        try
        {
            String expr = "(om_acctname='%')";
            List resultList = new ArrayList();

            OmsObList objList = m_organization.resolveExpression(expr);

            for (int i = 0; i < objList.size(); i++)
            {
                resultList.add(((OmsObject) objList.get(i)).getName());
            }
            return resultList;
        }
        catch (OmsNotFoundException e)
        {
            throw new PmpGeneralObjectNotFoundException(e.toString());
        }
        catch (OmsException e)
        {
            throw new PmpInternalWorkflowException(e.toString());
        }
    }

    /**
     * Copies the elements in order into a new ArrayList; an empty array gives an empty list and a
     * null array throws NullPointerException.
     */
    public List arrayToList(Object[] array)
    {
        List returnList = new ArrayList();
        for (int i = 0; i < array.length; i++)
        {
            returnList.add(array[i]);
        }
        return returnList;
    }


    /**
     * Deletes in a fixed order: the flow's data object, then each step with its own data object,
     * then the flow itself, all as the system user. Each deletion catches its PmpException, logs
     * it and moves on, so the method returns normally even when some objects remain. Only failures
     * outside those blocks propagate, such as getting the managers, reading attributes or finding
     * the steps.
     */
    public void deleteAll(PstFlow fObj) throws PmpException
    {
        String flowDataObjectName = null;

        PstSystem pst = PstSystem.getInstance();

        PstFlowDataObjectManager fdMgr = PstFlowDataObjectManager.getInstance();
        PstFlowStepManager stepMgr = PstFlowStepManager.getInstance();

        // delete the flow data
        flowDataObjectName = fObj.getStringAttribute("FlowDataInstance");

        // The name is captured before any deletion so the log lines can still use it after the
        // flow object is gone.
        String flowIdS = fObj.getObjectName();
        System.out.println("start deleting flow instance " + flowIdS);

        // A flow with no FlowDataInstance value skips straight to its steps.
        if (flowDataObjectName != null)
        {
            try
            {
                PstFlowDataObject fdObj = (PstFlowDataObject) fdMgr.get(pst,
                    flowDataObjectName);
                fdMgr.delete(fdObj);
                System.out.println("   deleted flow data object " +
                                   flowDataObjectName);
            }
            catch (PmpException e)
            {
                System.out.println("Error deleting flow data [" +
                                   flowDataObjectName + "]. Keep going.");
            }
        }

        // delete the steps and their data
        int[] stepId = stepMgr.findId(pst
                                      , "FlowInstanceName='" +
                                      fObj.getObjectName() + "'");
        PstAbstractObject[] sObjList = stepMgr.get(pst, stepId);
        for (int i = 0; i < sObjList.length; i++)
        {
            // Takes the first value of the step's FlowDataInstance attribute as the data object's
            // name.
            String stepDataObjectID = (String) sObjList[i].getAttribute("FlowDataInstance")[
                0];
            // A step that points at the flow's own data object is skipped, because that object was
            // already deleted above. For example, with flow data FD1, a step using FD1 deletes
            // nothing here, while a step using FD7 deletes FD7.
            if (stepDataObjectID != null &&
                !stepDataObjectID.equals(flowDataObjectName))
            {
                try
                {
                    PstFlowDataObject fdObj = (PstFlowDataObject) fdMgr.get(pst,
                        stepDataObjectID);
                    fdMgr.delete(fdObj);
                    System.out.println("   deleted step data object " +
                                       stepDataObjectID);
                }
                catch (PmpException e)
                {
                    System.out.println("Error deleting step data [" +
                                       stepDataObjectID +
                                       "]. Keep going.");
                }
            }

            // The step itself is still deleted even when deleting its data failed.
            try
            {
                stepMgr.delete(sObjList[i]);
                System.out.println("   deleted step object " +
                                   sObjList[i].getObjectId());
            }
            catch (PmpException e)
            {
                System.out.println("Error deleting step [" +
                                   sObjList[i].getObjectId() +
                                   "]. Keep going.");
            }
        }

        try
        {
            // The flow object goes last, after everything that refers to it, through this
            // manager's delete.
            this.delete(fObj);
            System.out.println("   deleted flow object " + flowIdS);
        }
        catch (PmpException e)
        {
            System.out.println("Error deleting flow object [" + flowIdS +
                               "]. Keep going.");
        }
    }

}
