/*
 * Models one workflow instance stored as a repository object. The full constructor records
 * creator, type and definition name; for non-internal definitions it also copies the definition's
 * flow XML, reads the first step name from it and has the step manager create that first step.
 * Public setters validate values against the flow manager's attribute schema and refuse the state
 * and step-tracking attributes. Status, active steps and committed steps therefore change only
 * through the synchronized setters, which write unchecked and save at once. Lifecycle methods move
 * status from new or open to commit or abort, then to forget.
 */
package oct.pst;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oct.omm.client.OmsMember;
import oct.omm.client.OmsOrganization;
import oct.pmp.exception.PmpCommitObjectException;
import oct.pmp.exception.PmpDeleteObjectException;
import oct.pmp.exception.PmpException;
import oct.pmp.exception.PmpInternalException;
import oct.pmp.exception.PmpInternalWorkflowException;
import oct.pmp.exception.PmpInvalidAttributeException;
import oct.pmp.exception.PmpManagerCreationException;
import oct.pmp.exception.PmpObjectException;
import oct.pmp.exception.PmpRawGetException;
import oct.pmp.exception.PmpTypeMismatchException;
import oct.pmp.exception.PmpUnsupportedTypeException;

public class PstFlow extends PstAbstractObject implements PstFlowConstant
{
	public static final String COMPLETE_DATE = "CompleteDate";
	public static final String CREATE_DATE = "CreatedDate";

	public static final String EXPIRE_DATE = "ExpireDate";
    public static final String CURRENT_ACTIVE_STEP = "CurrentActiveStep";
    public static final String FLOW_STEP_COMMITTED = "FlowStepCommitted";
    public static final String FIRST_STEP_INSTANCE = "FirstStepInstance";
    public static final String CREATOR_NAME = "CreatorName";
    public static final String OWNER = "Owner";	
    public static final String STATUS = "State";

    public static final String CONTEXT_OBJECT = "ContextObject";
    public static final String CONTEXT_OBJECT_ORG = "ContextObjectOrg";

    public static final String ATTR_FLOWDEF_NAME = "FlowName";
    public static final String ATTR_FLOWDATA_NAME = "FlowDataInstance";
    
    /**
     * Shared by every instance; supplies attribute names, types and multiplicity for validating
     * writes and shaping reads.
     */
    private static PstFlowManager manager;
	private static PstFlowDefManager flowDefMgr;
	private static PstFlowStepManager stepMgr;

	static {
		try {
			manager=PstFlowManager.getInstance();
			flowDefMgr=PstFlowDefManager.getInstance();
			stepMgr=PstFlowStepManager.getInstance();
		} catch(PmpException e) {
			System.out.println("PstFlow failed to initialize manager: " + e.getMessage());
		}
	}

	/**
	 * a small constructor to hold it in member, used for loading object from
	 * pmp repository
	 */
	PstFlow(OmsMember member) throws PmpException {
		super(member);
	}

	/**
	 * full version
	 */
	PstFlow(PstUserAbstractObject user, OmsOrganization flowOrg, String flowDefName, PstFlowDataObject flowDataObject, String flowType) throws PmpException {
		super(user, flowOrg, null);
		try {
			// Internal flows are recognised by the definition name, not by flowType: a name
			// starting with "$PRM_", such as "$PRM_project", skips the open status, content
			// copying and step creation.
			boolean isInternalType = flowDefName.startsWith(INTERNAL_FLOW_TYPE_PREFIX);
			
			this.setAttribute(CREATE_DATE, new Date());
			// The owner is stored as the string form of the user's object id, so id 42 becomes
			// "42".
			this.setAttribute(OWNER, String.valueOf(user.getObjectId()));
			this.setAttribute(CREATOR_NAME, user.getObjectName());
			this.setAttribute(ATTR_TYPE, flowType);

			this.setAttribute(ATTR_FLOWDEF_NAME, flowDefName);
			if(flowDataObject != null)
				this.setAttribute(ATTR_FLOWDATA_NAME, flowDataObject.getObjectName());

			if(!isInternalType) {
				//only if it is non-internal, we have to do the follow.
				//otherwise, just skip the contents.
				this.setStatus(ST_FLOW_OPEN);
				this.save();
				
				// now create first step object
				PstFlowDef flowDefObj = (PstFlowDef) flowDefMgr.get(user, flowDefName);
				String flowXML = flowDefObj.getRawAttributeAsString(ATTR_CONTENT);
	
				if(flowXML == null || flowXML.length() <= 0)
					throw new PmpException("Flow XML in flow definition [" + flowDefObj.getObjectId() + "] should not be null.");
				
				// The XML is copied into this flow's own Content first, because getFirstStepName
				// reads it from this object rather than from the definition.
				this.setRawAttribute(ATTR_CONTENT, flowXML);
				String firstFlowStepName = this.getFirstStepName();
				// This flow is handed to the step manager as the owning flow; only the returned
				// step's object name is kept, as FirstStepInstance.
				String firstStepInstanceName = this.createFirstStep(user, firstFlowStepName, flowDataObject, flowType);
				this.setAttribute(FIRST_STEP_INSTANCE, firstStepInstanceName);
			} else {
				// internal types are immediately marked as new.
				this.setStatus(ST_FLOW_NEW);
			}
            // This save persists FirstStepInstance for non-internal flows and the new status for
            // internal ones.
            this.save();
            
		
		} 
		catch (PmpException e) 
		{
			throw e;
		}
	}
	
	/**
	 * Scans the stored flow XML line by line, trimmed, skipping blank lines and lines starting
	 * with '#'. The first line starting with "<step" in any case has the tag stripped, and any
	 * line that then starts with lowercase "name" yields the text after '=' minus one trailing
	 * ';'. Example: "<step name = review;" becomes "name = review;", then "review". The name may
	 * also sit on a later line. Returns null if no line matches.
	 */
	private String getFirstStepName() throws PmpException {
		String flowXML = this.getRawAttributeAsString(ATTR_CONTENT);
		BufferedReader bis = new BufferedReader(new StringReader(flowXML));
		String line;
		String stepName = null;
		boolean bFoundBegStepTag = false;
		try {
			while( (line = bis.readLine()) != null) {
				line = line.trim();
				String lowercaseLine = line.toLowerCase();
				if(line.length() <= 0 || line.charAt(0) == '#')
					continue;
				if(!bFoundBegStepTag && lowercaseLine.startsWith(BEG_STEP_TAG)) {  //if this line contains "<step"
					bFoundBegStepTag = true;
					line = line.substring(BEG_STEP_TAG.length()).trim(); //'line' now contains everything behind "<step" on this line.
				}
						
				if(line.startsWith(STEP_NAME)) {
					//if this line contains "name" attribute
					stepName = line.substring(line.indexOf('=') + 1, line.length()).trim();  //in the line with "name" at its head, only "name" and "=" is expected.
					// Only one trailing ';' is removed; the value is otherwise returned as
					// written, including any quotes.
					if(stepName.charAt(stepName.length()-1) == ';') //just in case there's ';' at the end, throw it away.
						stepName = stepName.substring(0, stepName.length()-1);
					return stepName;
				}
			}
			return stepName;
		} catch(IOException e) {
			System.out.println("Got IOException at PstFlow.getFirstStepName().");
			e.printStackTrace();
		}
		return stepName;
	}
	
	/**
	 * Passes null as the third argument and this flow as the owner, and returns the new step's
	 * object name.
	 */
	private String createFirstStep(PstUserAbstractObject user, String firstStepName, PstFlowDataObject flowDataObject, String flowType) throws PmpException {
		PstFlowStep firstStep = (PstFlowStep) stepMgr.create(user, firstStepName, null, flowDataObject, this, flowType);
		return firstStep.getObjectName();
	}
	
	/**
	 * State, CurrentActiveStep and FlowStepCommitted are refused; STATUS has the same value as
	 * ATTR_STATE, so status can only change through setStatus.
	 */
	private boolean isSetAuthorized(String attributeName) {
		return !( attributeName.equals(ATTR_STATE) || attributeName.equals(CURRENT_ACTIVE_STEP) || attributeName.equals(FLOW_STEP_COMMITTED));
	}
	
	/**
	 * Resolves the numeric id to a name through the flow manager, then applies the name-based
	 * checks.
	 */
	public void setAttribute(int attributeId, Object attributeValue) throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException {
		String attributeName=manager.getAttributeName(attributeId);
		setAttribute(attributeName, attributeValue);
	}
	
	public void setAttribute(int attributeId, Object[] attributeValues) throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException {
		String attributeName=manager.getAttributeName(attributeId);
		setAttribute(attributeName, attributeValues);
	}
	
	/**
	 * Checks run in order: value type against the manager's schema, then the refused-attribute
	 * list, then RAW handling. A RAW attribute accepts only a byte array or null; anything else is
	 * rejected even after isValueValid passes.
	 */
	public void setAttribute(String attributeName, Object attributeValue) throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException {
		if(!manager.isValueValid(attributeName, attributeValue))
		{
			throw new PmpTypeMismatchException("Attribute value has an incorrect type.");
		}
		
		if(!isSetAuthorized(attributeName))
		{
		    throw new PmpInvalidAttributeException("Not authorized to set.");
		}
		
		if (manager.getAttributeType(attributeName) == RAW) {
			if(attributeValue instanceof byte[] || attributeValue == null) 
				super.setRawData(attributeName, (byte[]) attributeValue);
			else
				throw new PmpTypeMismatchException("Data is not of RAW type.");
		}
		else
			super.setData(attributeName, attributeValue);
	}
	
	/**
	 * For RAW attributes only a null array is accepted, which clears the stored raw data.
	 */
	public void setAttribute(String attributeName, Object[] attributeValues) throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException {
		if(!manager.isValueValid(attributeName, attributeValues)) {
			throw new PmpTypeMismatchException("Attribute values has an incorrect type.");
		}
		
		if (manager.getAttributeType(attributeName) == RAW) {
			if (attributeValues != null)
				throw new PmpUnsupportedTypeException("Raw data with multiple values is not supported.");
			super.setRawData(attributeName, null);
		}
		
		if(!isSetAuthorized(attributeName))
		{
		    throw new PmpInvalidAttributeException("Not authorized to set.");
		}
		
		super.setData(attributeName, attributeValues);
		
	}
	
	/**
	 * Same as the array setter but without the refused-attribute check; Java picks this overload
	 * when a String[] is passed, as setActiveStep and setCommittedStep do.
	 */
	private void internalSetAttribute(String attributeName, Object[] attributeValues) throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException {
		if(!manager.isValueValid(attributeName, attributeValues)) {
			throw new PmpTypeMismatchException("Attribute values has an incorrect type.");
		}
		
		if (manager.getAttributeType(attributeName) == RAW
			&& attributeValues == null) {
			super.setRawData(attributeName, null);
		}
		
		if (manager.getAttributeType(attributeName) == RAW
			&& attributeValues != null) {
			throw new PmpUnsupportedTypeException("Raw data with multiple values is not supported.");
		}
		
		super.setData(attributeName, attributeValues);
		
	}
	
	/**
	 * Unchecked single-value write used by setStatus. For non-RAW attributes, an array passed as a
	 * plain Object is written as multiple values and anything else as one value.
	 */
	public void internalSetAttribute(String attributeName, Object attributeValue) throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException {
    	if(!manager.isValueValid(attributeName, attributeValue)) {
    		throw new PmpTypeMismatchException("Attribute value has an incorrect type.");
    	}

    	if (manager.getAttributeType(attributeName) == RAW) {
    		if(attributeValue instanceof byte[] || attributeValue == null)
    			super.setRawData(attributeName, (byte[]) attributeValue);
    		else
    			throw new PmpTypeMismatchException("Data is not of RAW type.");
    	}
    	else {
    		if(attributeValue.getClass().isArray()) 
    			super.setData(attributeName, (Object[]) attributeValue);
    		else
    			super.setData(attributeName, attributeValue);
    	}
    }
	
	public Object[] getAttribute(int attributeId) throws PmpObjectException, PmpManagerCreationException, PmpInvalidAttributeException, PmpRawGetException, PmpInternalException, PmpException {
		String attributeName = manager.getAttributeName(attributeId);
		return getAttribute(attributeName);
	}
	
	/**
	 * Each branch returns an array: RAW and single-valued attributes are wrapped as one element,
	 * while multi-valued ones return what the base class reads, so callers index [0] for single
	 * values.
	 */
	public Object[] getAttribute(String attributeName) throws PmpObjectException, PmpManagerCreationException, PmpInvalidAttributeException, PmpRawGetException, PmpInternalException, PmpException {
		Object[] finalResult;
		if(manager.getAttributeType(attributeName) == RAW) {
			byte[] rawResult = super.getRawData(attributeName);
			finalResult = new Object[1];
			finalResult[0] = rawResult;
			return finalResult;
		} else if(manager.hasMultipleValues(attributeName)) {
			return super.getMultipleData(attributeName, manager.getAttributeType(attributeName));
		} else {
			finalResult = new Object[1];
			finalResult[0] = super.getSingleData(attributeName, manager.getAttributeType(attributeName));
			return finalResult;
		}
	}
	
	public void appendAttribute(int attributeId, Object attributeValue) throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException 
	{
	}
	
	public void appendAttribute(String attributeName, Object attributeValue) throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException 
	{
	}

	public void removeAttribute(String attributeName, Object attributeValue) throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException
	{		
	}
	
	protected void delete() throws PmpDeleteObjectException {
		super.delete();
	}
	
	protected void save() throws PmpCommitObjectException {
		super.save();
	}
	
	protected boolean refresh() {
		return super.refresh();
	}

	/**
	 * Assumes Type holds a String; any other stored type makes the cast throw ClassCastException.
	 */
	public String getType() throws PmpException {
		return (String) this.getAttribute(ATTR_TYPE)[0];
	}

	/**
	 * Uses toString, so a non-String value is converted; a null first element throws
	 * NullPointerException.
	 */
	public String getStatus() throws PmpException {
		return this.getAttribute(STATUS)[0].toString();
	}
	
    /**
     * Synchronized so status writes and saves on one instance run one at a time; the write skips
     * isSetAuthorized, which would reject State. Returns true whenever it completes; failures
     * surface as exceptions.
     */
    public synchronized boolean setStatus(String status) throws PmpException {
        internalSetAttribute(STATUS, status);
        this.save();
        return true;
    }           

    /**
     * The list is converted to String[], so every element must be a String or toArray throws
     * ArrayStoreException; an empty list stores an empty array.
     */
    public synchronized boolean setActiveStep(List activeStep) throws PmpException {
        internalSetAttribute(CURRENT_ACTIVE_STEP, activeStep.toArray(new String[0]));
        this.save();
        return true;
    }

    /**
     * Same pattern as setActiveStep for FlowStepCommitted, the list isPreviousExecutor scans.
     */
    public synchronized boolean setCommittedStep(List committedStep) throws PmpException {
        internalSetAttribute(FLOW_STEP_COMMITTED, committedStep.toArray(new String[0]));
        this.save();
        return true;
    }

	/**
	 * Records the completion date, then sets status commit; any PmpException, including a failed
	 * save, is rethrown as PmpInternalWorkflowException carrying its text.
	 */
	void commitFlow() throws PmpInternalWorkflowException 
	{
        try
        {
			this.setAttribute(COMPLETE_DATE, new Date());
            this.setStatus(ST_FLOW_COMMIT);
            this.save();
		}
		catch(PmpException e)
		{
		    throw new PmpInternalWorkflowException(e.toString());
		}
	}
		
	/**
	 * Each step named in CurrentActiveStep is loaded with the caller's access, set to abort and
	 * committed through the step manager before the flow is marked abort and its active list
	 * emptied. A failure partway leaves earlier steps aborted while the flow status stays
	 * unchanged.
	 */
	public void abortFlow(PstUserAbstractObject user) throws PmpInternalWorkflowException 
	{	    
        try
        {
            Object [] allActiveStepName = this.getAttribute(CURRENT_ACTIVE_STEP);
            for(int i = 0; i < allActiveStepName.length; i++)
            {
                PstFlowStep tempStep = (PstFlowStep) stepMgr.get(user, (String)allActiveStepName[i]);
                tempStep.setCurrentState(ST_STEP_ABORT);
                stepMgr.commit(tempStep);
            }
                        
            this.setStatus(ST_FLOW_ABORT);
            this.setActiveStep(new ArrayList());
            this.save();
		}		
		catch(PmpException e)
		{
		    throw new PmpInternalWorkflowException(e.toString());
		}        
	}

	/**
	 * Only a flow already in commit or abort may move to forget; a flow in new or open is refused
	 * with PmpInternalWorkflowException.
	 */
	public void forgetFlow() throws PmpInternalWorkflowException, PmpException 
	{
		try {
		    String status = this.getStatus();
		    if(status.equals(ST_FLOW_COMMIT) == false && status.equals(ST_FLOW_ABORT) == false)
		    {
		        throw new PmpInternalWorkflowException("Cannot forget flow objects that are not yet commit or abort.");
		    }
	        this.setStatus(ST_FLOW_FORGET);
	        this.save();
	    }		
		catch(PmpException e)
		{
			throw	new PmpInternalWorkflowException(e.toString());
		}
	}

    /**
     * Walks FlowStepCommitted in order, loading each step through the system object, and returns
     * true at the first step whose current executor equals executorIdS. A null entry ends the
     * scan, so entries ["s1", null, "s3"] only ever examine s1.
     */
    public boolean isPreviousExecutor(String executorIdS) throws PmpException {
        boolean bFound = false;
        PstSystem pst = PstSystem.getInstance();
        PstFlowStep aStep;
        Object idArr[] = this.getAttribute(FLOW_STEP_COMMITTED);
        String idS;
        String execIdS;
        for(int i = 0; i < idArr.length; i++) {
            idS = (String)idArr[i];
            if (idS == null)
                break;
            aStep = (PstFlowStep)stepMgr.get(pst, idS);
            execIdS = aStep.getCurrentExecutor();
            if (execIdS != null && execIdS.equals(executorIdS)) {
                bFound = true;
                break;
            }
        }

        return bFound;
    }

	/**
	 * Lookup is keyed by this flow's object name.
	 */
	public List getAllBelongingStep(PstUserAbstractObject user) throws PmpException 
	{
	    return stepMgr.getAllFlowStepUnderSameFlow(user, this.getObjectName());
	}
}
