/*
 * Represents one stored step instance of a workflow, project task or action item, and moves a flow
 * instance forward or back from step to step. A workflow step is built from its step definition in
 * the flow's XML Content. That definition supplies the application hook, the "intoken" number of
 * predecessor commits needed before the step becomes active, and the "assignto" expression that
 * parseExecutedBy turns into executor member ids. Committing a step (forward) evaluates the
 * "outstep" branch list, creates or feeds the next step instances, and moves this step from the
 * flow's CurrentActiveStep list to FlowStepCommitted; aborting (backward) reactivates the steps it
 * came from. setTokenCount joins the two paths: a step that reaches its target joins the active
 * list, and a step with executor "-1" or empty runs its application hook and commits or aborts
 * itself at once.
 */
package oct.pst;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import oct.omm.client.OmsMember;
import oct.omm.client.OmsOrganization;
import oct.omm.client.OmsRole;
import oct.omm.client.OmsSession;
import oct.omm.client.OmsVirtualLink;
import oct.omm.common.OmsAttribValException;
import oct.omm.common.OmsException;
import oct.omm.common.OmsNotFoundException;
import oct.omm.common.OmsObList;
import oct.omm.common.OmsObject;
import oct.omm.common.OmsParamException;
import oct.pmp.exception.PmpCannotFindResponsibleException;
import oct.pmp.exception.PmpCannotParseExecutedByFieldException;
import oct.pmp.exception.PmpCommitObjectException;
import oct.pmp.exception.PmpDeleteObjectException;
import oct.pmp.exception.PmpException;
import oct.pmp.exception.PmpFlowInstanceOrOrgNotFoundException;
import oct.pmp.exception.PmpFlowStepInstanceNotFoundException;
import oct.pmp.exception.PmpFlowStepInstanceOrOrgNotFoundException;
import oct.pmp.exception.PmpGeneralIncorrectParameterException;
import oct.pmp.exception.PmpGeneralObjectNotFoundException;
import oct.pmp.exception.PmpGeneralOrgNotFoundException;
import oct.pmp.exception.PmpIncorrectAttributeComparisonOperatorException;
import oct.pmp.exception.PmpIncorrectAttributeValueException;
import oct.pmp.exception.PmpIncorrectAttributeValueFormationException;
import oct.pmp.exception.PmpIncorrectInstantiationParamterException;
import oct.pmp.exception.PmpInternalException;
import oct.pmp.exception.PmpInternalWorkflowException;
import oct.pmp.exception.PmpInvalidAttributeException;
import oct.pmp.exception.PmpManagerCreationException;
import oct.pmp.exception.PmpMissingIncompleteAttributeValueException;
import oct.pmp.exception.PmpObjectException;
import oct.pmp.exception.PmpPluginLoadingException;
import oct.pmp.exception.PmpRawGetException;
import oct.pmp.exception.PmpTypeMismatchException;
import oct.pmp.exception.PmpUnsupportedTypeException;

public class PstFlowStep extends PstAbstractObject implements PstFlowConstant
{
	/**
	 * Stored attribute names of a step. The method bodies below use the same literal strings
	 * directly, so renaming a constant does not rename the attribute they read or write.
	 */
	public static final String APPLICATION = "Application";
	public static final String COMPLETE_DATE = "CompleteDate";
	public static final String CREATE_DATE = "CreatedDate";
	public static final String CURRENT_EXECUTOR = "CurrentExecutor";
	public static final String EXPIRE_DATE = "ExpireDate";
	public static final String FLOW_INSTANCE_NAME = "FlowInstanceName";
	public static final String INCOME_STEP_INSTANCE = "IncomingStepInstance";
	public static final String OUTGOING_STEP_INSTANCE = "OutgoingStepInstance";
	public static final String TOKEN_COUNT = "TokenCount";
	public static final String FLOW_STATE = "State";
	public static final String OWNER = "Owner";
	public static final String FLOW_STEP_DEF_NAME = "FlowStepDefName";
	public static final String FLOW_DATA_INSTANCE = "FlowDataInstance";
	public static final String NOTIFICATION = "Notification";
	public static final String SIGNATURE = "Signature";
	public static final String DISPLAY_NAME = "DisplayName";
	public static final String FREQUENCY = "Frequency";
	public static final String SITE_EMAIL = "info@site.example";
	public static final String SITE_ADMIN = "siteadmin";
	public static final int MAX_ITEM_IN_COND = 4;
	public static final int MAX_ITEM_IN_DIRECT = 3;
	int m_tokenCount = 0;
	String m_currentExecutor = null;
	Date m_completeDate = null;
	Date m_creationDate = null;
	Date m_expireDate = null;
	/**
	 * Token target from the definition's intoken value. It is held only in memory: the OmsMember
	 * constructor sets it to 0, so a step fetched from the manager needs it recomputed before its
	 * count is compared with it.
	 */
	int m_totalTokenNeeded = 0;
	String m_flowName = null;
	String m_app = null;
	/**
	 * Organization name used to resolve executor names and vlink owners. Both constructors set it
	 * to "user" for steps in a flow, and parseExecutedBy throws on an unquoted expression while it
	 * is null.
	 */
	String m_executorOrg = null;
	/**
	 * Number of comma-separated ids the assignto expression resolved to. forward reads it from a
	 * freshly created next step to decide how many instances to create; it stays 0 for steps
	 * loaded from the store.
	 */
	private int m_frequency;
	private static final String AUTO_KEY = "$auto";
	private static final String SYNC = "sync";
	private static final String ASYNC = "async";
	/**
	 * Class names used by reflection to look up the parameter types of plugin methods.
	 */
	private static final String FLOW_DATA_CLASS = "oct.pst.PstFlowDataObject";
	private static final String PstUserAbstractObject_CLASS = "oct.pst.PstUserAbstractObject";
	private static final String PstFlowStep_CLASS = "oct.pst.PstFlowStep";
	public static final String ATTR_TASKID = "TaskID";
	List outgoingStepInstance = new ArrayList();
	List incomeStepInstance = new ArrayList();
	private final int ATTR = 0;
	private final int COMPARISON = 1;
	private final int VALUE = 2;
	private final int FLOW_STEP_NAME = 3;
	/**
	 * Member name read from PRIVILEGE_USER in the pst bundle; isAuthorizedExecutor lets this
	 * member commit or abort a step owned by anyone.
	 */
	private static String _specialUser;
	/**
	 * Verbosity read from DEBUG_FLAG. Values of 0 and above print the token and executor traces,
	 * and 2 and above add the forward() traces; a non-numeric value leaves it at 0.
	 */
	private static int iDebugFlag = 0;
	private static PstFlowStepManager manager;
	private static PstFlowManager fMgr;

	/**
	 * Managers and bundle values are loaded once, when the class initializes. A PmpException from
	 * either getInstance call is only printed, so the class still loads and any manager field not
	 * yet assigned stays null.
	 */
	static
	{
		try
		{
			manager = PstFlowStepManager.getInstance();
			fMgr = PstFlowManager.getInstance();
			ResourceBundle bundleFile = ResourceBundle.getBundle("pst");
			_specialUser = bundleFile.getString("PRIVILEGE_USER");
			try {
				iDebugFlag = Integer.parseInt(bundleFile.getString("DEBUG_FLAG")); } catch (NumberFormatException e) {
			}
		} catch (oct.pmp.exception.PmpException e) {
			System.out.println("PstFlowStep failed to initialize manager: " + e.getMessage());
		}
	}


	/**
	 * Wraps a stored step and rebuilds only the in-memory fields. For a step that belongs to a
	 * flow it reads the step definition to restore the application and the executor organization,
	 * while the token target is reset to 0. OMS and workflow errors are rethrown as PmpException
	 * carrying the cause text.
	 */
	PstFlowStep(OmsMember member)
			throws PmpException
	{
		super(member);
		try
		{
			String flowInstanceName = member.getStringValue("FlowInstanceName");
			m_frequency = 0;
			if (flowInstanceName != null)
			{
				String flowXML = getFlowXML(member.getSession());
				HashMap stepHash = PstUtil.getStepAttributeHashFromXML(flowXML, (String)getAttribute("FlowStepDefName")[0]);
				String tempString = "user";
				m_executorOrg = tempString;
				m_totalTokenNeeded = 0;
				m_app = PstUtil.getStepAttribute(stepHash, "application");
			}
		} catch (PmpException pe) {
			pe.printStackTrace();
			throw new PmpException("Error getting PstFlowStepManager instance. " + pe.toString()); } catch (oct.omm.common.OmsException e) { e.printStackTrace();
		throw new PmpException("Error getting PstFlowStepManager instance. " + e.toString());
		}
	}

	/**
	 * Returns the XML Content of this step's flow instance. It returns null when the step has no
	 * FlowInstanceName, and also, after logging, when the flow's Content is null.
	 */
	private String getFlowXML(OmsSession sess)
			throws PmpException
					{
		String flowInstanceName = (String)getAttribute("FlowInstanceName")[0];
		if (flowInstanceName == null) {
			return null;
		}
		PstFlow flowInstance = (PstFlow)fMgr.get(sess, flowInstanceName);
		String flowXML = flowInstance.getRawAttributeAsString("Content");
		if (flowXML == null)
		{
			System.out.println("PstFlowStep.getFlowXML() found flow instance [" + flowInstanceName + "] that has null Content.");
			return null;
		}
		return flowXML;
					}

	/**
	 * Public form of the same lookup, using the session of the given user.
	 */
	public String getFlowXML(PstUserAbstractObject u)
			throws PmpException
					{
		return getFlowXML(u.getSession());
					}

	/**
	 * Creates and stores a new step. For TypeWorkflow it needs flowInstance to be non-null, loads
	 * the definition, resolves the executor, links the flow data object and takes a token from the
	 * creating predecessor. TypeProjectTask starts active, and TypeActionItem starts created; both
	 * start with no token target, application or executor organization.
	 */
	PstFlowStep(PstUserAbstractObject user, OmsOrganization flowStepOrg, String flowStepName, String inFlowStepName, PstFlowDataObject flowDataObject, PstFlow flowInstance, String stepType)
			throws PmpException
					{
		super(user, flowStepOrg, null);
		System.out.println(">>> Begin new PstFlowStep()");
		setAttribute("CreatedDate", new Date());
		setAttribute("Owner", String.valueOf(user.getObjectId()));
		setAttribute("FlowStepDefName", flowStepName);
		setAttribute("Type", stepType);
		HashMap stepHash = null;
		if ((stepType.equals("TypeWorkflow")) && (flowStepName != null))
		{
			if (flowInstance == null) {
				throw new PmpException("Flow instance cannot be null.");
			}
			setAttribute("FlowInstanceName", flowInstance.getObjectName());
			String flowXML = flowInstance.getRawAttributeAsString("Content");
			stepHash = PstUtil.getStepAttributeHashFromXML(flowXML, flowStepName);
			String tempString = "user";
			m_executorOrg = tempString;
			m_app = PstUtil.getStepAttribute(stepHash, "application");
			// Example: intoken "2" gives a target of 2, "$flowdata.approvers" reads that integer
			// attribute from the data object, and an absent intoken gives 0.
			m_totalTokenNeeded = getIntFromFlowData(stepHash, flowDataObject, "intoken");

			// An Application value of one character or less is not stored, so checkApplication
			// treats the step as having no hook and commits it.
			if ((m_app != null) && (m_app.length() > 1))
				setAttribute("Application", m_app);
			setAttribute("DisplayName", PstUtil.getStepAttribute(stepHash, "displayname"));
			setCurrentState("created");
		}
		else if (stepType.equals("TypeProjectTask"))
		{
			m_totalTokenNeeded = 0;
			m_app = null;
			m_executorOrg = null;
			m_flowName = null;
			setCurrentState("active");
		}
		else if (stepType.equals("TypeActionItem"))
		{
			m_totalTokenNeeded = 0;
			m_app = null;
			m_executorOrg = null;
			m_flowName = null;
			setCurrentState("created");
		}
		// This first save persists the attributes set so far. The workflow branch below saves
		// again after each group of changes.
		save();
		if (stepType.equals("TypeWorkflow"))
		{
			String executedBy = PstUtil.getStepAttribute(stepHash, "assignto");
			if ((executedBy == null) || (executedBy.length() <= 0))
			{
				throw new PmpMissingIncompleteAttributeValueException("assignto attribute in step definition contains no value");
			}
			String executorString = parseExecutedBy(user, executedBy, flowDataObject);
			if (executorString == null)
			{
				throw new PmpException("Found null exectorString in step [" + getObjectId() + "]");
			}
			setCurrentExecutor(executorString);
			// Frequency counts the comma-separated ids. For example, "12,15,20" gives 3, and
			// forward then creates three instances, one per id; a single id or "-1" gives 1.
			StringTokenizer st = new StringTokenizer(executorString, ",");
			m_frequency = st.countTokens();
			setAttribute("Frequency", Integer.valueOf(m_frequency));

			save();
			// The step and its flow data object point at each other. The step stores the data
			// object's name, and the data object's Owner becomes this step's name, committed
			// through the data manager.
			setAttribute("FlowDataInstance", flowDataObject.getObjectName());
			flowDataObject.internalSetAttribute("Owner", getObjectName());
			PstFlowDataObjectManager dataMgr = PstFlowDataObjectManager.getInstance();
			dataMgr.commit(flowDataObject);

			System.out.println("-- checking token for step instance: " + getObjectName());
			// A step created by a committing predecessor records that predecessor as its only
			// incoming step and takes one token. incrementTokenCount may activate the step here
			// and, for an automatic step, commit or abort it at once.
			if ((inFlowStepName != null) && (inFlowStepName.length() > 0))
			{
				List in_step = new ArrayList();
				in_step.add(inFlowStepName);
				internalSetAttribute("IncomingStepInstance", (String[])in_step.toArray(new String[0]));
				incrementTokenCount(user, flowDataObject);
			}
			// Example: with intoken 2 and a count that starts at 0, the token above leaves
			// currentCount at 1. The step stays created until a second predecessor's forward finds
			// it and adds the second token.
			int currentCount = ((Integer)getAttribute("TokenCount")[0]).intValue();
			System.out.println("m_totalToken=" + m_totalTokenNeeded );
			System.out.println("currentCt=" + currentCount );
			// Once the token target is met, the step becomes active. It is added to the flow's
			// active list unless the flow is already committed or the step has already committed
			// or aborted itself (an automatic step does so inside setTokenCount).
			if (m_totalTokenNeeded == currentCount)
			{
				String currentState = (String)getAttribute("State")[0];
				if (currentState.equals("created")) {
					setCurrentState("active");
				}
				// The flow is read again by name because the token handling above may already have
				// changed or committed it. The passed flowInstance is the object whose
				// CurrentActiveStep list is then extended and committed.
				PstFlow refreshFlow = (PstFlow)fMgr.get(user, flowInstance.getObjectName());
				String status = (String)refreshFlow.getAttribute("State")[0];
				System.out.println("*** flow inst status = " + status);
				if ((status.equals("commit")) || !getState().equals("active")) {
				}else{

					Object[] tempArray = flowInstance.getAttribute("CurrentActiveStep");
					List tempList = new ArrayList();
					if (tempArray[0] != null) {
						tempList =manager.arrayToList(tempArray);
					}

					tempList.add(getObjectName());

					System.out.println("*** setting CURRENT_ACTIVE_STEP to flow instance, step= " + getObjectName() );
					flowInstance.setActiveStep(tempList);
					fMgr.commit(flowInstance);
				}
			}
			save();
		}

		System.out.println("<<< End new PstFlowStep()");
					}

	/**
	 * Resolves an integer attribute of the step definition; an absent key gives 0. A plain value
	 * is read with Integer.parseInt, so non-numeric text raises NumberFormatException.
	 * "$flowdata.<attr>" must split on '.' into exactly two parts, so "$flowdata.a.b" throws
	 * PmpException.
	 */
	private int getIntFromFlowData(HashMap stepHash, PstFlowDataObject flowDataObject, String key)
			throws PmpException
					{
		int iVal = 0;
		String keyValue = PstUtil.getStepAttribute(stepHash, key);

		if (iDebugFlag >= 0)
			System.out.println("getIntFromFlowData(): [" + key + ", " + keyValue + "]");
		if (keyValue != null)
		{
			// "$flowdata.<attr>" reads the value from the flow data object
			if (keyValue.startsWith("$flowdata"))
			{
				String[] sa = keyValue.split("\\.");
				if (sa.length != 2) {
					throw new PmpException("Error parsing " + key + " [" + keyValue + "]");
				}
				String attrName = sa[1];
				iVal = flowDataObject.getIntAttribute(attrName);
			}
			else
			{
				iVal = Integer.parseInt(keyValue);
			}
		}
		return iVal;
					}

	/**
	 * Stops the public setAttribute overloads from writing the token count, the state and the
	 * incoming list. The class itself changes these through internalSetAttribute.
	 */
	private boolean isSetAuthorized(String attributeName) {
		if ((attributeName.equals("TokenCount")) || (attributeName.equals("State")) || (attributeName.equals("IncomingStepInstance")))
		{
			return false;
		}

		return true;
	}

	private boolean isGetAuthorized(String attributeName) {
		if (attributeName.equals("CurrentExecutor")) {
			return false;
		}
		return true;
	}

	/**
	 * Maps the numeric attribute id to its name through the manager, so the same checks as the
	 * name-based overload apply.
	 */
	public void setAttribute(int attributeId, Object attributeValue)
			throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException
	{
		String attributeName = manager.getAttributeName(attributeId);
		setAttribute(attributeName, attributeValue);
	}

	public void setAttribute(int attributeId, Object[] attributeValues)
			throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException
	{
		String attributeName = manager.getAttributeName(attributeId);
		setAttribute(attributeName, attributeValues);
	}

	public void appendAttribute(int attributeId, Object attributeValue)
			throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException
	{
	}

	public void appendAttribute(String attributeName, Object attributeValue) throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException
	{
	}

	public void removeAttribute(String attributeName, Object attributeValue) throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException
	{
	}

	/**
	 * Checks run in this order: the value's type against the manager's schema, then set
	 * authorization. After that, a RAW attribute accepts only a byte array or null and is stored
	 * as raw data; every other attribute goes through setData.
	 */
	public void setAttribute(String attributeName, Object attributeValue)
			throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException
	{
		if (!manager.isValueValid(attributeName, attributeValue)) {
			throw new PmpTypeMismatchException("Attribute value has an incorrect type.");
		}
		if (!isSetAuthorized(attributeName)) {
			throw new PmpInvalidAttributeException("Not authorized to set.");
		}
		if (manager.getAttributeType(attributeName) == RAW)
		{
			if ((!(attributeValue instanceof byte[])) && (attributeValue != null)) {
				throw new PmpTypeMismatchException("Data is not of RAW type.");
			}
			super.setRawData(attributeName, (byte[])attributeValue);
		}
		else
		{
			super.setData(attributeName, attributeValue);
		}
	}

	/**
	 * Multi-valued form. A RAW attribute accepts only a null array, which clears its raw data
	 * before setData stores the null.
	 */
	public void setAttribute(String attributeName, Object[] attributeValues)
			throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException
	{
		if (!manager.isValueValid(attributeName, attributeValues)) {
			throw new PmpTypeMismatchException("Attribute values has an incorrect type.");
		}
		if (manager.getAttributeType(attributeName) == RAW)
		{
			if (attributeValues != null) {
				throw new PmpUnsupportedTypeException("Raw data with multiple values is not supported.");
			}
			super.setRawData(attributeName, null);
		}
		if (!isSetAuthorized(attributeName)) {
			throw new PmpInvalidAttributeException("Not authorized to set.");
		}
		super.setData(attributeName, attributeValues);
	}

	/**
	 * Same as the public array setter but without the authorization check; this is how
	 * IncomingStepInstance is written.
	 */
	private void internalSetAttribute(String attributeName, Object[] attributeValues)
			throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException
	{
		if (!manager.isValueValid(attributeName, attributeValues)) {
			throw new PmpTypeMismatchException("Attribute values has an incorrect type.");
		}
		if (manager.getAttributeType(attributeName) == RAW)
		{
			if (attributeValues != null) {
				throw new PmpUnsupportedTypeException("Raw data with multiple values is not supported.");
			}
			super.setRawData(attributeName, null);
		}
		super.setData(attributeName, attributeValues);
	}

	/**
	 * Unchecked single-value setter used for State, TokenCount and CurrentExecutor. It is public,
	 * so the attributes blocked in setAttribute can also be written from outside this class
	 * through it.
	 */
	public void internalSetAttribute(String attributeName, Object attributeValue)
			throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException
	{
		if (!manager.isValueValid(attributeName, attributeValue)) {
			throw new PmpTypeMismatchException("Attribute value has an incorrect type.");
		}
		if (manager.getAttributeType(attributeName) == RAW)
		{
			if ((!(attributeValue instanceof byte[])) && (attributeValue != null)) {
				throw new PmpTypeMismatchException("Data is not of RAW type.");
			}
			super.setRawData(attributeName, (byte[])attributeValue);
		}
		else
		{
			super.setData(attributeName, attributeValue);
		}
	}

	public Object[] getAttribute(int attributeId)
			throws PmpObjectException, PmpManagerCreationException, PmpInvalidAttributeException, PmpRawGetException, PmpInternalException, PmpException
	{
		String attributeName = manager.getAttributeName(attributeId);
		return getAttribute(attributeName);
	}

	/**
	 * RAW attributes come back as one element holding the bytes, multi-valued attributes as the
	 * array typed by the manager, and single-valued ones as one element that may be null. Callers
	 * here test element 0 for null before converting a multi-valued result with arrayToList.
	 */
	public Object[] getAttribute(String attributeName) throws PmpObjectException, PmpManagerCreationException, PmpInvalidAttributeException, PmpRawGetException, PmpInternalException, PmpException
	{
		if (manager.getAttributeType(attributeName) == RAW)
		{
			byte[] rawResult = super.getRawData(attributeName);
			Object[] finalResult = new Object[1];
			finalResult[0] = rawResult;
			return finalResult;
		}

		if (manager.hasMultipleValues(attributeName)) {
			return super.getMultipleData(attributeName, manager.getAttributeType(attributeName));
		}
		Object[] finalResult = new Object[1];
		finalResult[0] = super.getSingleData(attributeName, manager.getAttributeType(attributeName));
		return finalResult;
	}

	protected void delete() throws PmpDeleteObjectException
	{
		super.delete();
	}

	protected void save() throws PmpCommitObjectException
	{
		super.save();
	}

	protected boolean refresh() {
		return super.refresh();
	}

	/**
	 * Older commit entry point: "approve" runs forward and "reject" runs backward, both matched
	 * ignoring case. Unlike commitStep and abortStep, it does not let the PRIVILEGE_USER member
	 * act on another user's step.
	 */
	@Deprecated
	public synchronized boolean commitFlowStep(PstUserAbstractObject user, String action, PstFlowDataObject data)
			throws PmpException
					{
		String userIdS = String.valueOf(user.getObjectId());
		String currentExecutor = getInternalCurrentExecutor();

		if ((!userIdS.equalsIgnoreCase(currentExecutor)) && (!currentExecutor.equalsIgnoreCase("-1")))
		{
			throw new PmpInternalWorkflowException("Invalid ownership. User cannot commit this workflow step.");
		}
		if (action.equalsIgnoreCase("approve"))
			return forward(user, data);
		if (action.equalsIgnoreCase("reject")) {
			return backward(user, data);
		}
		throw new PmpIncorrectAttributeValueException("Unknown action for committing step.");
					}

	/**
	 * commitStep and abortStep go through isAuthorizedExecutor, which throws on a mismatch rather
	 * than returning false.
	 */
	public boolean commitStep(PstUserAbstractObject u, PstFlowDataObject data)
			throws PmpException
					{
		if (!isAuthorizedExecutor(u)) return false;
		return forward(u, data);
					}

	public boolean abortStep(PstUserAbstractObject u, PstFlowDataObject data)
			throws PmpException
					{
		if (!isAuthorizedExecutor(u)) return false;
		return backward(u, data);
					}

	/**
	 * Passes when the user's id string equals the stored executor ignoring case, when the executor
	 * is "-1", or when the user's name equals PRIVILEGE_USER. Example: executor "15" and user 12
	 * throws unless user 12 is that member. A multi-id value such as "12,15" matches no single id,
	 * but forward gives each created instance a single id.
	 */
	private boolean isAuthorizedExecutor(PstUserAbstractObject u)
			throws PmpException
					{
		String userIdS = String.valueOf(u.getObjectId());
		String currentExecutor = getInternalCurrentExecutor();

		if ((!userIdS.equalsIgnoreCase(currentExecutor)) && (!currentExecutor.equalsIgnoreCase("-1")) && (!u.getObjectName().equals(_specialUser)))
		{
			throw new PmpInternalWorkflowException("Invalid ownership. User [" + userIdS + "] cannot commit/abort this workflow step [" + getObjectId() + "] owned by [" + currentExecutor + "].");
		}

		return true;
					}

	/**
	 * Commits this step and moves the flow on. The state is set to commit and saved before the
	 * outgoing branches are evaluated. For every next step definition, forward either creates new
	 * instances or feeds a token to instances already waiting in state created. Afterwards this
	 * step leaves CurrentActiveStep and joins FlowStepCommitted, and the flow itself is committed
	 * only when no branch matched and this is not a task step.
	 */
	private boolean forward(PstUserAbstractObject user, PstFlowDataObject data)
			throws PmpException, PmpInternalWorkflowException, PmpFlowStepInstanceOrOrgNotFoundException, PmpFlowInstanceOrOrgNotFoundException, PmpIncorrectInstantiationParamterException, PmpMissingIncompleteAttributeValueException
					{
		System.out.println("commiting step (forward) [" + getObjectId() + "]");
		boolean committed = false;
		setCurrentState("commit");
		save();
		List resultList = evaluateStep(user, data);
		// A task step gets an empty list from evaluateStep but does not commit the flow.
		if ((resultList.size() == 0) && (!isTaskStep())) {
			committed = true;
		}
		for (int i = 0; i < resultList.size(); i++)
		{
			// Looks for waiting instances of the target definition in the same flow, so parallel
			// branches that meet at one step share one instance. Example: steps A and B both list
			// C; A's commit creates C, and B's commit finds C in state created and adds its second
			// token.
			String expr = "((FlowInstanceName=='" + (String)getAttribute("FlowInstanceName")[0] + "')";
			expr = expr + " && (State=='created')";
			expr = expr + " && (FlowStepDefName=='" + (String)resultList.get(i) + "'))";
			if (iDebugFlag >= 2)
				System.out.println("forward(): expr=" + expr);
			OmsObList returnList = manager.resolveExpression(expr);
			PstFlowStep nextFlowStepInstance = null;

			PstFlow flowInst = (PstFlow)fMgr.get(user, (String)getAttribute("FlowInstanceName")[0]);
			if (returnList.size() == 0)
			{
				if (iDebugFlag >= 2)
					System.out.println("forward() creating new next step");
				// one step instance per assigned executor
				int curFrequency = 0;
				int frequency;
				// Each create call resolves assignto again for the new instance, and iteration k
				// keeps only the k-th id of that list. Example: "12,15,20" produces three
				// instances with executors 12, 15 and 20.
				do {
					nextFlowStepInstance = (PstFlowStep)manager.create(user, (String)resultList.get(i), getObjectName(), data, flowInst, flowInst.getType());
					// An automatic step that refused has aborted itself and made this step active again.
					if (nextFlowStepInstance.getStringAttribute("State").equals("abort")) return true;
					flowStepSetup(user, nextFlowStepInstance);
					frequency = nextFlowStepInstance.m_frequency;
					if (frequency > 1)
					{
						String assignTos = nextFlowStepInstance.getStringAttribute("CurrentExecutor");
						String[] st = assignTos.split(",");
						nextFlowStepInstance.setAttribute("CurrentExecutor", st[curFrequency]);
						if (iDebugFlag >= 0)
							System.out.println("   current Executor = " + st[curFrequency]);
						nextFlowStepInstance.save();
					}
					curFrequency++;
					if (iDebugFlag >= 0)
						System.out.println("+++ created nextFlowStepInstance (" + curFrequency + ") of " + frequency);
				}while (curFrequency < frequency);
				continue;
			}
			if (returnList.size() > 0)
			{
				if (iDebugFlag >= 2)
					System.out.println("forward() found created next step");
				for (int h = 0; h < returnList.size(); h++)
				{
					nextFlowStepInstance = (PstFlowStep)manager.get(user, ((OmsObject)returnList.elementAt(h)).getName());
					// The token target is recomputed from the definition before the count is
					// raised; otherwise setTokenCount would compare the new count with 0.
					String flowXML = flowInst.getRawAttributeAsString("Content");
					HashMap stepHash = PstUtil.getStepAttributeHashFromXML(flowXML, nextFlowStepInstance.getStringAttribute("FlowStepDefName"));
					nextFlowStepInstance.m_totalTokenNeeded = getIntFromFlowData(stepHash, data, "intoken");
					if (iDebugFlag >= 2) {
						System.out.println("forward(): m_totalTokenNeeded=" + nextFlowStepInstance.m_totalTokenNeeded);
					}
					nextFlowStepInstance.incrementTokenCount(user, data);

					flowStepSetup(user, nextFlowStepInstance);
				}
				continue;
			}

			throw new PmpInternalWorkflowException("Negative number in resultList size for next step searching expression.");
		}

		// A step outside any flow stops here without touching the flow's lists.
		String flowInstanceName = (String)getAttribute("FlowInstanceName")[0];
		if (flowInstanceName == null)
		{
			return true;
		}
		PstFlow flowInstance = (PstFlow)fMgr.get(user, flowInstanceName);
		int flowId = flowInstance.getObjectId();

		List committedStepList = new ArrayList();
		List activeStepList = new ArrayList();

                // The flow's committed and active lists are read, updated by step name and written
                // back in one commit. This step's name is appended to the committed list without a
                // duplicate check.
                Object[] commitedStepArray = flowInstance.getAttribute("FlowStepCommitted");
                if (commitedStepArray[0] != null) {
                    committedStepList = manager.arrayToList(commitedStepArray);
                }

		committedStepList.add(getObjectName());

		flowInstance.internalSetAttribute("FlowStepCommitted", (String[])committedStepList.toArray(new String[0]));

                Object[] activeStepArray = flowInstance.getAttribute("CurrentActiveStep");
                if (activeStepArray[0] != null) {
                    activeStepList = manager.arrayToList(activeStepArray);
                }

		activeStepList.remove(getObjectName());

		flowInstance.setActiveStep(activeStepList);

		fMgr.commit(flowInstance);
		save();
		// The flow is fetched again by id so that commitFlow works on the state committed just
		// above.
		if (committed)
		{
			PstFlow flowObj = (PstFlow)fMgr.get(user, flowId);
			flowObj.commitFlow();
		}
		return true;
					}

	/**
	 * A step counts as a task step when it has a TaskID value; any PmpException while reading that
	 * value is treated as not a task step.
	 */
	private boolean isTaskStep()
	{
		boolean isTask = false;
		try { isTask = getAttribute("TaskID")[0] != null; } catch (PmpException e) {
		}
		return isTask;
	}

	/**
	 * Aborts this step and hands control back to the steps it came from. Its token count returns
	 * to 0 and its state becomes abort. Each incoming step becomes active again, loses this step
	 * from its outgoing list, and moves from the flow's committed list back to the active list.
	 * With no incoming steps the whole flow is set to abort; at the end the incoming list is
	 * emptied, so a repeated abort does not revive the predecessors again.
	 */
	private boolean backward(PstUserAbstractObject user, PstFlowDataObject data)
			throws PmpException, PmpInternalWorkflowException, PmpFlowInstanceOrOrgNotFoundException, PmpIncorrectInstantiationParamterException
					{
		internalSetAttribute("TokenCount", Integer.valueOf(0));
		List inStepList = new ArrayList();
		List activeStep = new ArrayList();
		List commitStep = new ArrayList();
		setCurrentState("abort");
		save();
                Object[] inStepListArray = getAttribute("IncomingStepInstance");
                if (inStepListArray[0] != null) {
                    inStepList = manager.arrayToList(inStepListArray);
                }

		String flowInstanceName = (String)getAttribute("FlowInstanceName")[0];
		if (flowInstanceName == null)
		{
			return true;
		}
		PstFlow flowInstance = (PstFlow)fMgr.get(user, flowInstanceName);


                Object[] activeStepArray = flowInstance.getAttribute("CurrentActiveStep");
                if (activeStepArray[0] != null) {
                    activeStep = manager.arrayToList(activeStepArray);
                }
		System.out.println("Size of activeStep before remove this:" + activeStep.size());


                Object[] commitStepArray = flowInstance.getAttribute("FlowStepCommitted");
                if (commitStepArray[0] != null) {
                    commitStep = manager.arrayToList(commitStepArray);
                }

		activeStep.remove(getObjectName());
		System.out.println("Size of activeStep after remove this:" + activeStep.size());
		for (int a = 0; a < activeStep.size(); a++)
		{
			System.out.println("activeStep name[" + a + "]:" + activeStep.get(a));
		}
		for (int i = 0; i < inStepList.size(); i++)
		{
			PstFlowStep preStep = (PstFlowStep)manager.get(user, (String)inStepList.get(i));
			preStep.setCurrentState("active");
			List tempList = new ArrayList();
                        Object[] outgoingStepArray = preStep.getAttribute("OutgoingStepInstance");
                        if (outgoingStepArray[0] != null) {
                           tempList = manager.arrayToList(outgoingStepArray);
                        }
			tempList.remove(getObjectName());

			preStep.setAttribute("OutgoingStepInstance", (String[]) tempList.toArray(new String[0]));
			manager.commit(preStep);

			// The contains check keeps a predecessor from being listed twice when it is already
			// active.
			if (!activeStep.contains(inStepList.get(i)))
			{

				activeStep.add(inStepList.get(i));
			}
			commitStep.remove(inStepList.get(i));
		}
		System.out.println("Size of activeStep:" + activeStep.size());
		for (int b = 0; b < activeStep.size(); b++)
		{
			System.out.println("activeStep name[" + b + "]:" + activeStep.get(b));
		}
		System.out.println("Size of commitStep:" + commitStep.size());
		for (int c = 0; c < commitStep.size(); c++)
		{
			System.out.println("commitStep name[" + c + "]:" + commitStep.get(c));
		}

		flowInstance.setActiveStep(activeStep);
		flowInstance.setCommittedStep(commitStep);
		if (inStepList.size() == 0) {
			flowInstance.setStatus("abort");
		}
		fMgr.commit(flowInstance);
		List emptyList = new ArrayList();
		internalSetAttribute("IncomingStepInstance", (String[])emptyList.toArray(new String[0]));
		save();
		return true;
					}

	/**
	 * Turns the definition's comma-separated outstep list into next step definition names. An item
	 * containing ':' is a condition "attribute:operator:value:step", and its step is kept only
	 * when the comparison holds; an item without ':' is an unconditional target given as a step id
	 * or a step name. Because the list is split on commas first, a condition cannot contain a
	 * comma, and the result may name one step more than once.
	 */
	private List evaluateStep(PstUserAbstractObject u, PstFlowDataObject data)
			throws PmpException
					{
		if (isTaskStep()) {
			return new ArrayList(0);
		}
		List resultList = new ArrayList();
		String flowStepName = (String)getAttribute("FlowStepDefName")[0];
		PstFlow flowInstance = (PstFlow)fMgr.get(u, (String)getAttribute("FlowInstanceName")[0]);
		String flowXML = flowInstance.getRawAttributeAsString("Content");
		HashMap stepIdHash = PstUtil.getStepIdHashFromXML(flowXML);
		HashMap stepHash = PstUtil.getStepAttributeHashFromXML(flowXML, flowStepName);
		String outGoingStr = PstUtil.getStepAttribute(stepHash, "outstep");
		System.out.println("evaluateStep() for [" + getObjectId() + "], outGoingStr=" + outGoingStr);
		if (outGoingStr == null)
		{
			return resultList;
		}
		String[] conditionArray = outGoingStr.split(",");
		List conditionList = manager.arrayToList(conditionArray);
		for (int i = 0; i < conditionList.size(); i++)
		{
			String outConditionStr = ((String)conditionList.get(i)).trim();
			if (outConditionStr.indexOf(":") != -1)
			{
				// conditional branch: attribute:operator:value:step
				System.out.println("   evaluate condition (" + outConditionStr + ")");
				StringTokenizer st = new StringTokenizer(outConditionStr, ":");
				String[] parseArray = new String[4];

				// Exactly the first four ':' tokens are used; fewer throw, and extra tokens are
				// ignored. Example: "intAmount:>=:1000:5" with intAmount at 1500 yields "5", which
				// is then translated as a step id.
				for (int k = 0; k < 4; k++)
				{
					if (st.hasMoreTokens()) {
						parseArray[k] = st.nextToken().trim();
					}
					else {
						throw new PmpIncorrectAttributeValueFormationException("Incorrect conditional branching definition");
					}

				}

				// Before its prefix chooses the comparison route, the attribute name is passed
				// through PstFlowDef.getOriginalValue together with the flow name stored in the
				// data object.
				String attrName = PstFlowDef.getOriginalValue(u.getSession(), parseArray[0], (String)data.getAttribute("FlowName")[0]);

				parseArray[0] = attrName;
				String stepName = null;

				if (parseArray[0].startsWith("$contextObj")) {
					stepName = compareContextObjectValue(u, parseArray);

					System.out.println("stepName returned in evaluateStep by context object:" + stepName);
				}
				else if (parseArray[0].startsWith("$plugin")) {
					stepName = executeConditionPlugin(u, parseArray);

					System.out.println("stepName returned in evaluateStep by plugin:" + stepName);
				}
				else
				{
					stepName = compareDataObjectValue(parseArray, data);
				}
				if (stepName != null)
				{
					// a numeric result is a step id, translate it to the step name
					try {
						Integer.parseInt(stepName);
						stepName = (String)stepIdHash.get(stepName);
					} catch (Exception e) {
					}

					resultList.add(stepName);
				}

			}
			else
			{
				// An unknown id falls back to a search of the hash values, so an item may name the
				// step directly; an item matching neither is only logged.
				String stepName = (String)stepIdHash.get(outConditionStr);
				if (stepName == null) {
					Iterator it = stepIdHash.values().iterator();
					while (it.hasNext()) {
						String name = (String)it.next();
						if (name.equals(outConditionStr)) {
							stepName = name;
							break;
						}
					}
					if (stepName == null)
					{
						System.out.println("Fail to find stepName in hash (XML) for stepID [" + outConditionStr + "]");
					}
					else
					{
						resultList.add(stepName);
					}
				}
				else {
					resultList.add(stepName);
				}
			}
		}
		return resultList;
					}

	/**
	 * The prefix of the attribute name selects the value type. Names starting with int, object,
	 * float, date or string are read from the data object and handed to the matching comparer, and
	 * any other name throws PmpInvalidAttributeException. Example: "intAmount" is read as an
	 * Integer and "stringStatus" as a String.
	 */
	private String compareDataObjectValue(String[] parseArray, PstFlowDataObject data)
			throws PmpException
					{
		if (parseArray[0].startsWith("int"))
		{
			int j = ((Integer)data.getAttribute(parseArray[0])[0]).intValue();
			Integer temp = new Integer(j);
			return compareIntegerValue(parseArray, temp);
		}
		if (parseArray[0].startsWith("object"))
		{
			int objId = ((Integer)data.getAttribute(parseArray[0])[0]).intValue();
			Integer temp = new Integer(objId);
			return compareObjectValue(parseArray, temp);
		}
		if (parseArray[0].startsWith("float"))
		{
			double f = ((Double)data.getAttribute(parseArray[0])[0]).doubleValue();
			Double temp = new Double(f);
			return compareFloatValue(parseArray, temp);
		}
		if (parseArray[0].startsWith("date"))
		{
			Date ruleDate = (Date)data.getAttribute(parseArray[0])[0];
			return compareDateValue(parseArray, ruleDate);
		}
		if (parseArray[0].startsWith("string"))
		{
			// A quoted literal loses its first and last characters only when it contains a quote:
			// "'yes'" becomes "yes", while an unquoted yes stays as it is.
			if (parseArray[2].indexOf("'") != -1)
			{
				parseArray[2] = parseArray[2].substring(1, parseArray[2].length() - 1);
			}

			String str = (String)data.getAttribute(parseArray[0])[0];
			return compareStringValue(parseArray, str);
		}
		throw new PmpInvalidAttributeException("Incorrect attribute used for comparison");
					}

	/**
	 * Compares an attribute of the flow's context object. With ContextObjectOrg set, the first
	 * ContextObject value is a member name in that organization; otherwise it is a member id. The
	 * condition attribute has the form "$contextObj.<attr>-<type>": the part after '-' selects the
	 * comparer, and the second '.' token names the attribute.
	 */
	private String compareContextObjectValue(PstUserAbstractObject user, String[] parseArray)
			throws PmpException
					{
		try
		{
			System.out.println("Inside compareContextObjectValue");
			String flowInstance = (String)getAttribute("FlowInstanceName")[0];

			PstFlow flowMem = (PstFlow)fMgr.get(user, flowInstance);
			List contextObjNameList = new ArrayList();
			OmsMember contextObj = null;

			String contextObjOrg = (String)flowMem.getAttribute("ContextObjectOrg")[0];

			if (contextObjOrg != null)
			{
				List contextObjNameList1 = new ArrayList();
                                Object[] contextObjArray = flowMem.getAttribute("ContextObject");
                                if (contextObjArray[0] != null) {
                                    contextObjNameList1 = manager.arrayToList(contextObjArray);
                                }

				String contextObjName = (String)contextObjNameList1.get(0);

				OmsOrganization tempOrg = null;
				try {
					tempOrg = new OmsOrganization(user.getSession(), contextObjOrg);
				}
				catch (OmsException ex) {
					throw new PmpInternalException("Cannot instaniate context object organization.  Organization name:" + contextObjOrg);
				}

				contextObj = new OmsMember(user.getSession(), tempOrg, contextObjName);
			}
			else
			{
				List contextObjIdList = new ArrayList();
                                Object[] contextObjArray = flowMem.getAttribute("ContextObject");
                                if (contextObjArray[0] != null) {
                                    contextObjIdList = manager.arrayToList(contextObjArray);
                                }

				String contextObjIdStr = (String)contextObjIdList.get(0);

				contextObj = new OmsMember(user.getSession(), Integer.parseInt(contextObjIdStr));
			}

			String preString = "";
			String valueType = "";
			String attrName = "";
			try
			{
				StringTokenizer st = new StringTokenizer(parseArray[0], "-");
				preString = st.nextToken();
				valueType = st.nextToken();

				StringTokenizer st2 = new StringTokenizer(preString, ".");
				String temp = st2.nextToken();
				attrName = st2.nextToken();
			}
			catch (Exception e)
			{
				throw new PmpIncorrectAttributeValueFormationException(e.toString());
			}

			if (valueType.equals("int"))
			{
				int j = contextObj.getIntValue(attrName);
				Integer temp = new Integer(j);
				return compareIntegerValue(parseArray, temp);
			}
			if (valueType.equals("string"))
			{
				// Here the first and last characters of the value are stripped unconditionally, so
				// a string value in the definition must be quoted, for example "'open'".
				parseArray[2] = parseArray[2].substring(1, parseArray[2].length() - 1);
				String temp = contextObj.getStringValue(attrName);
				return compareStringValue(parseArray, temp);
			}
			if (valueType.equals("float"))
			{
				double j = contextObj.getFloatValue(attrName);
				Double temp = new Double(j);
				return compareFloatValue(parseArray, temp);
			}
			if (valueType.equals("object"))
			{
				int j = contextObj.getIntValue(attrName);
				Integer temp = new Integer(j);
				return compareObjectValue(parseArray, temp);
			}
			if (valueType.equals("date"))
			{
				Date temp = contextObj.getDateValue(attrName);
				return compareDateValue(parseArray, temp);
			}

			throw new PmpIncorrectAttributeValueFormationException("Incorrect context object comparison definition");
		}
		catch (OmsNotFoundException e)
		{
			throw new PmpFlowStepInstanceOrOrgNotFoundException(e.toString());
		}
		catch (OmsParamException e) {
			throw new PmpIncorrectInstantiationParamterException(e.toString());
		}
		catch (OmsException e) {
			throw new PmpInternalWorkflowException(e.toString());
		}
					}

	/**
	 * Evaluates a condition by calling a plugin method. Example: "$plugin.pkg.Rules.score-int"
	 * names class "pkg.Rules", method "score" and type int. The class needs a public no-argument
	 * constructor and a public method taking exactly (PstUserAbstractObject, PstFlowStep); errors
	 * while loading or invoking become PmpPluginLoadingException. A float result accepts Double or
	 * Float and yields null for anything else, while other type mismatches throw.
	 */
	private String executeConditionPlugin(PstUserAbstractObject user, String[] parseArray)
			throws PmpException
					{
		String returnType = "";
		String classpath = "";
		String method = "";
		StringTokenizer st2;
		Object returnObj;
		try {
			// parseArray[0] is "$plugin.<class>.<method>-<type>": the class runs up to the last '.'
			// before the '-'. Any missing piece becomes PmpInternalWorkflowException.
			st2 = new StringTokenizer(parseArray[0].substring("$plugin.".length()), "-");
			String postString = st2.nextToken();
			returnType = st2.nextToken();
			classpath = postString.substring(0, postString.lastIndexOf('.'));
			method = postString.substring(postString.lastIndexOf('.') + 1);
			returnObj = null;
		}
		catch (Exception e)
		{
			throw new PmpInternalWorkflowException(e.toString());
		}
		try
		{
			Class pluginClass = Class.forName(classpath);

			Constructor pluginConst = pluginClass.getConstructor(new Class[0]);

			Object pluginObj = pluginConst.newInstance(new Object[0]);

			Class[] type = new Class[2];
			Class userClass = Class.forName(PstUserAbstractObject_CLASS);
			Class flowStepClass = Class.forName(PstFlowStep_CLASS);
			type[0] = userClass;
			type[1] = flowStepClass;

			Method pluginMethod = pluginClass.getMethod(method, type);

			Object[] arg = new Object[2];
			arg[0] = user;
			arg[1] = this;

			returnObj = pluginMethod.invoke(pluginObj, arg);
			System.out.println("Method invoked.");
		}
		catch (Exception e)
		{
			String tempStr = "Error loading " + classpath + "." + method + ".  " + e.toString();
			throw new PmpPluginLoadingException(tempStr);
		}
		if ((returnType.equalsIgnoreCase("int")) && ((returnObj instanceof Integer)))
			return compareIntegerValue(parseArray, (Integer)returnObj);
		if ((returnType.equalsIgnoreCase("string")) && ((returnObj instanceof String)))
			return compareStringValue(parseArray, (String)returnObj);
		if (returnType.equalsIgnoreCase("float"))
		{
			if ((!(returnObj instanceof Double)) && (!(returnObj instanceof Float))) {
				return null;
			}
			return compareFloatValue(parseArray, Double.valueOf(((Number)returnObj).doubleValue()));
		}if ((returnType.equalsIgnoreCase("date")) && ((returnObj instanceof Date)))
			return compareDateValue(parseArray, (Date)returnObj);
		if ((returnType.equalsIgnoreCase("object")) && ((returnObj instanceof Integer))) {
			return compareObjectValue(parseArray, (Integer)returnObj);
		}
		throw new PmpInternalWorkflowException("Plugin return type mismatch with type defined in flow step definition");
					}

	/**
	 * Returns the condition's step (parseArray[3]) when "value operator parseArray[2]" holds, and
	 * null when it does not; an unknown operator throws. Example: value 7 with ">=" and "5"
	 * returns the step, and with "<" returns null. A non-numeric comparison value raises
	 * NumberFormatException.
	 */
	private String compareIntegerValue(String[] parseArray, Integer value)
			throws PmpException
					{
		int j = value.intValue();
		if (parseArray[1].equals(">"))
		{
			if (j > Integer.parseInt(parseArray[2]))
				return parseArray[3];
		}
		else if (parseArray[1].equals("<"))
		{
			if (j < Integer.parseInt(parseArray[2]))
				return parseArray[3];
		}
		else if (parseArray[1].equals(">="))
		{
			if (j >= Integer.parseInt(parseArray[2]))
				return parseArray[3];
		}
		else if (parseArray[1].equals("<="))
		{
			if (j <= Integer.parseInt(parseArray[2]))
				return parseArray[3];
		}
		else if (parseArray[1].equals("=="))
		{
			if (j == Integer.parseInt(parseArray[2]))
				return parseArray[3];
		}
		else if (parseArray[1].equals("!="))
		{
			if (j != Integer.parseInt(parseArray[2]))
				return parseArray[3];
		}
		else {
			throw new PmpIncorrectAttributeComparisonOperatorException("Incorrect comparison for integer");
		}

		return null;
					}

	/**
	 * Same rule as compareIntegerValue but with doubles. "==" and "!=" compare exactly, so a value
	 * computed as 0.1+0.2 is not equal to "0.3".
	 */
	private String compareFloatValue(String[] parseArray, Double value)
			throws PmpException
					{
		double f = value.doubleValue();
		if (parseArray[1].equals(">"))
		{
			if (f > Double.parseDouble(parseArray[2]))
				return parseArray[3];
		}
		else if (parseArray[1].equals("<"))
		{
			if (f < Double.parseDouble(parseArray[2]))
				return parseArray[3];
		}
		else if (parseArray[1].equals(">="))
		{
			if (f >= Double.parseDouble(parseArray[2]))
				return parseArray[3];
		}
		else if (parseArray[1].equals("<="))
		{
			if (f <= Double.parseDouble(parseArray[2]))
				return parseArray[3];
		}
		else if (parseArray[1].equals("=="))
		{
			if (f == Double.parseDouble(parseArray[2]))
				return parseArray[3];
		}
		else if (parseArray[1].equals("!="))
		{
			if (f != Double.parseDouble(parseArray[2]))
				return parseArray[3];
		}
		else {
			throw new PmpIncorrectAttributeComparisonOperatorException("Incorrect comparison for float");
		}

		return null;
					}

	private String compareDateValue(String[] parseArray, Date dateValue)
			throws PmpException
					{
		// The pattern uses "HH", the 24-hour clock field from 00 to 23, and '.' as both date and
		// time separator.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH.mm.ss");
		ParsePosition pos = new ParsePosition(0);

		// parse with a ParsePosition returns null instead of throwing when the text does not fit
		// the pattern, and compareTo then throws NullPointerException. Text after a matched prefix
		// is ignored.
		Date dynamicDate = sdf.parse(parseArray[2], pos);

		int compare = dateValue.compareTo(dynamicDate);

		if ((parseArray[1].equals("=="))&& (compare == 0))
			return parseArray[3];
		if ((parseArray[1].equals("!=")) && (compare != 0))
			return parseArray[3];
		if ((parseArray[1].equals(">")) && (compare > 0))
			return parseArray[3];
		if ((parseArray[1].equals("<")) && (compare < 0))
			return parseArray[3];
		if ((parseArray[1].equals(">=")) && (compare >= 0))
			return parseArray[3];
		if ((parseArray[1].equals("<=")) && (compare <= 0))
			return parseArray[3];
		// The operator is checked only after the comparison: a known operator that did not hold
		// gives null, and anything else throws.
		if (java.util.Arrays.asList("==", "!=", ">", "<", ">=", "<=").contains(parseArray[1]))
			return null;
		throw new PmpIncorrectAttributeComparisonOperatorException("Incorrect comparison for date");
					}

	/**
	 * Object ids support only equality, "==" and "!=", against the numeric value; other operators
	 * throw.
	 */
	private String compareObjectValue(String[] parseArray, Integer obj)
			throws PmpException
					{
		int objId = obj.intValue();
		if (parseArray[1].equals("=="))
		{
			if (objId == Integer.parseInt(parseArray[2]))
				return parseArray[3];
		}
		else if (parseArray[1].equals("!="))
		{
			if (objId != Integer.parseInt(parseArray[2]))
				return parseArray[3];
		}
		else {
			throw new PmpIncorrectAttributeComparisonOperatorException("Incorrect comparison for object Id");
		}
		return null;
					}

	/**
	 * The comparison is case-sensitive except for null. A null value or any spelling of "null"
	 * becomes "null" and the definition value is lowercased, so "NULL" in the definition matches
	 * an absent attribute. Only "==" and "!=" are accepted.
	 */
	private String compareStringValue(String[] parseArray, String value)
			throws PmpException
					{
		String compareOp = parseArray[1];
		String parseVal = parseArray[2];
		String stepName = parseArray[3];
		if ((value == null) || (value.equalsIgnoreCase("null")))
		{
			value = "null";
			parseVal = parseVal.toLowerCase();
		}
		if (compareOp.equals("=="))
		{
			if (value.equals(parseVal)) {
				return stepName;
			}
		} else if (compareOp.equals("!="))
		{
			if (!value.equals(parseVal)) {
				return stepName;
			}
		} else {
			throw new PmpIncorrectAttributeComparisonOperatorException("Incorrect comparison for string");
		}

		return null;
					}

	/**
	 * Returns "" for the automatic marker "-1"; otherwise it returns the stored id string, which
	 * may list several comma-separated ids.
	 */
	public String getCurrentExecutor()
			throws PmpException
					{
		String returnName = (String)getAttribute("CurrentExecutor")[0];
		if (returnName.equals("-1"))
			return "";
		return returnName;
					}

	/**
	 * Raw stored value, "-1" included, used by the authorization check and the automatic-step
	 * check.
	 */
	private String getInternalCurrentExecutor()
			throws PmpException
					{
		String retVal = (String)getAttribute("CurrentExecutor")[0];
		return retVal;
					}

	public boolean setCurrentExecutor(String currentExecutor)
			throws PmpException
					{
		internalSetAttribute("CurrentExecutor", currentExecutor);
		return true;
					}

	/**
	 * Writes State through the unchecked setter because the public setAttribute refuses it.
	 * Nothing is saved here, so callers save afterwards.
	 */
	public synchronized boolean setCurrentState(String stateName)
			throws PmpException
					{
		internalSetAttribute("State", stateName);
		return true;
					}

	/**
	 * Replaces the incoming list in memory only; the caller saves.
	 */
	public synchronized boolean setIncomeStepInstanceList(List incomeStep)
			throws PmpException
					{
		internalSetAttribute("IncomingStepInstance", (String[])incomeStep.toArray(new String[0]));
		return true;
					}

	/**
	 * Reads the stored count, adds one and lets setTokenCount apply the activation rules.
	 */
	synchronized boolean incrementTokenCount(PstUserAbstractObject user, PstFlowDataObject obj)
			throws PmpException
					{
		int currentCount = ((Integer)getAttribute("TokenCount")[0]).intValue();
		setTokenCount(user, currentCount + 1, obj);
		return true;
					}

	/**
	 * Stores the count and acts only when it equals the in-memory target: the step becomes active
	 * and joins the flow's CurrentActiveStep list. If the stored executor is "-1" or empty,
	 * checkApplication then decides whether the step commits through commitStep or aborts through
	 * abortStep. Example: with target 2, counts 1 and then 2 trigger this only on the second call,
	 * and a count past the target does not trigger it.
	 */
	synchronized boolean setTokenCount(PstUserAbstractObject u, int count, PstFlowDataObject obj)
			throws PmpException
					{
		System.out.println("calling setTokenCount() - " + getObjectId());
		System.out.println("count=" + count + ", m_total=" + m_totalTokenNeeded);

		Integer intCount = new Integer(count);
		internalSetAttribute("TokenCount", intCount);
		save();
		if (count == m_totalTokenNeeded)
		{
			setCurrentState("active");


			String flowInstanceName = (String)getAttribute("FlowInstanceName")[0];
			if (flowInstanceName != null)
			{
				PstFlow flowInstance = (PstFlow)fMgr.get(u.getSession(), flowInstanceName);
				List activeStepList = new ArrayList();
                                Object[] activeStepArray = flowInstance.getAttribute("CurrentActiveStep");
                                if (activeStepArray[0] != null) {
                                    activeStepList = manager.arrayToList(activeStepArray);
                                }

				activeStepList.add(getObjectName());

				flowInstance.setActiveStep(activeStepList);
				fMgr.commit(flowInstance);
			}
			save();


			String executor = getInternalCurrentExecutor();

			System.out.println("executor=" + executor);
			// steps without an assigned executor are run automatically
			if ((executor.equals("-1")) || (executor.length()<=0))
			{

				Boolean check = checkApplication(u);
				boolean tempBoolean = check.booleanValue();

				if (tempBoolean)
				{

					commitStep(u, obj);
                                        // After an automatic commit, each next step linked to this
                                        // one takes over this step's Signature values.
                                        Object[] nextStepArray = getAttribute("OutgoingStepInstance");
                                        if (nextStepArray[0] != null) {
						for (int i = 0; i < nextStepArray.length; i++)
						{
							PstFlowStep tempStep = (PstFlowStep)manager.get(u, (String)nextStepArray[i]);
							tempStep.setAttribute("Signature", getAttribute("Signature"));
							manager.commit(tempStep);
						}
                                                return true;
                                        }

				}
				else
				{
					abortStep(u, obj);
				}
			}
		}
		return true;
					}

	/**
	 * Resolves the assignto expression to a string of member ids. A quoted value is either a
	 * numeric id, kept as it is, or comma-separated names looked up in m_executorOrg. Unquoted
	 * forms are 'v' (virtual link), 'r' (role), 'o' (attribute lookup), "$dir",
	 * "$flowdata.<attr>", "$externCall", 'F' (the flow's owner), 'S' (this step's owner) and the
	 * literal "-1" for an automatic step; anything else throws.
	 */
	private String parseExecutedBy(PstUserAbstractObject user, String executedBy, PstFlowDataObject flowDataObject)
			throws PmpGeneralOrgNotFoundException, PmpCannotParseExecutedByFieldException, PmpInternalWorkflowException, PmpFlowStepInstanceNotFoundException, PmpIncorrectInstantiationParamterException, PmpException
					{
		String result = null;
		System.out.println("executedBy = [" + executedBy + "]");
		if (executedBy.charAt(0) == '\'')
		{
			// Example: "'12'" yields "12", while quoted names resolve to their ids joined by
			// commas.
			int firstap = executedBy.indexOf('\'');
			int lastap = executedBy.lastIndexOf('\'');
			String subString = executedBy.substring(firstap + 1, lastap).trim();
			try
			{
				int userId = Integer.parseInt(subString);
				result = subString;
			} catch (NumberFormatException e) {
				result = getIdFromNames(user, subString);
			}
		} else {
			if (m_executorOrg == null)
				throw new PmpInternalWorkflowException("Cannot de-reference user because executor organization is null");
			System.out.println("parseExecutedBy() user organization is [" + m_executorOrg + "]");
			// The second-character tests run before the prefix tests, so "$dir", "$flowdata" and
			// "$externCall" are reached only because their second character is not 'v', 'r' or
			// 'o'.
			if (executedBy.charAt(1) == 'v')
			{
				result = processVlink(user, executedBy, flowDataObject);
			}
			else if (executedBy.charAt(1) == 'r')
			{
				result = processRole(user, executedBy, flowDataObject);
			}
			else if (executedBy.charAt(1) == 'o')
			{
				result = processDataAttributeLookUp(user, executedBy, flowDataObject);
			} else if (executedBy.startsWith("$dir")) {
				result = directLookUp(user, executedBy, flowDataObject);
			} else if (executedBy.startsWith("$flowdata"))
			{
				// The data attribute holds names, which become comma-joined ids just as in the
				// quoted form.
				result = "";
				StringTokenizer st = new StringTokenizer(executedBy, ".");
				st.nextToken();
				String attrName = st.nextToken();
				String tmp = flowDataObject.getStringAttribute(attrName);
				result = getIdFromNames(user, tmp);
			} else if (executedBy.startsWith("$externCall")) {
				result = processExternCall(user, executedBy);
			} else if (executedBy.charAt(1) == 'F')
			{
				String flowInstance = (String)getAttribute("FlowInstanceName")[0];
				PstFlow flowObj = (PstFlow)fMgr.get(user, flowInstance);
				result = (String)flowObj.getAttribute("Owner")[0];
			} else if (executedBy.charAt(1) == 'S')
			{
				result = (String)getAttribute("Owner")[0];
			} else {
				if (!executedBy.equals("-1"))
				{
					throw new PmpCannotParseExecutedByFieldException("Error in executedBy spec [" + executedBy + "]");
				}
				result = "-1";
			}
		}

		return result;
					}

	/**
	 * Expects "<key>:<class>:<method>", where the method takes a PstUserAbstractObject and returns
	 * int[]. One id is returned, picked at random when there are several. A null array or a
	 * failure while loading or calling yields null, which makes the creating constructor throw.
	 */
	private String processExternCall(PstUserAbstractObject user, String executedBy)
	{
		System.out.println("executedBy from processExternCall [" + executedBy + "]");
		StringTokenizer st = new StringTokenizer(executedBy, ":");
		String classpath = null;
		String method = null;
		String key = null;
		if (st.hasMoreTokens()) {
			key = st.nextToken();
			classpath = st.nextToken();
			method = st.nextToken();
		}
		try
		{
			System.out.println("calling external class " + classpath + "." + method);
			Object temp = invokeExternalMethod(classpath, method, user, PstUserAbstractObject_CLASS);
			System.out.println("   done calling");
			int idx = 0;
			int[] ids = (int[])temp;
			System.out.println("   return ids =" + ids);
			if (ids == null)
				return null;
			if (ids.length > 1) {
				idx = PstUtil.getRandomIndex(ids.length);
			}
			return String.valueOf(ids[idx]);
		} catch (Exception e) {
			System.out.println("external call " + classpath + "." + method + " failed: " + e);
		}
		return null;
	}

	/**
	 * Splits on commas, trims each name and looks it up in m_executorOrg, keeping the order.
	 * Example: " a , b " is looked up as "a" and "b", giving the two ids joined by a comma; an
	 * empty string gives "".
	 */
	private String getIdFromNames(PstUserAbstractObject user, String names)
			throws PmpException
					{
		String result = "";
		OmsOrganization org = null;
		try {
			org = new OmsOrganization(user.getSession(), m_executorOrg);
		} catch (OmsException e) {
			throw new PmpException(e.getMessage());
		}
		StringTokenizer st = new StringTokenizer(names, ",");
		while (st.hasMoreTokens())
		{
			String uname = st.nextToken().trim();
			int uid = PstManager.getIdByName(user, org.getId(), uname);

			if (result.length() > 0)
				result = result + ",";
			result = result + String.valueOf(uid);
		}

		return result;
					}

	/**
	 * Input has the form "$contextObj.<attr>,<org>". Reads <attr> from the flow's context object
	 * and returns the member in <org> whose name is that value, or the member with that id when
	 * <org> is "$null". OMS not-found, parameter and other errors are mapped to the matching
	 * workflow exceptions.
	 */
	private OmsMember processContextAttributeLookUp(PstUserAbstractObject user, String interString)
			throws PmpException, PmpIncorrectAttributeValueFormationException, PmpIncorrectInstantiationParamterException, PmpFlowStepInstanceOrOrgNotFoundException, PmpIncorrectAttributeValueException, PmpInternalWorkflowException
					{
		try
		{
			StringTokenizer st = new StringTokenizer(interString, ",");
			String preString = st.nextToken();
			String orgName = st.nextToken();
			StringTokenizer st2 = new StringTokenizer(preString, ".");
			String temp = st2.nextToken();
			String attrName = st2.nextToken();

			String flowInstance = (String)getAttribute("FlowInstanceName")[0];

			PstFlow flowMem = (PstFlow)fMgr.get(user, flowInstance);
			OmsMember contextObj = null;

			String objName = "";

			String contextObjOrg = (String)flowMem.getAttribute("ContextObjectOrg")[0];

			if (contextObjOrg != null)
			{
				List contextObjNameList = new ArrayList();
                                Object[] contextObjArray = flowMem.getAttribute("ContextObject");
                                if (contextObjArray[0] != null) {
                                    contextObjNameList = manager.arrayToList(contextObjArray);
                                }

				String contextObjName = (String)contextObjNameList.get(0);

				if (contextObjName != null)
				{
					OmsOrganization tempOrg = null;
					try {
						tempOrg = new OmsOrganization(user.getSession(), contextObjOrg);
					} catch (OmsException ex) {
						throw new PmpInternalWorkflowException("Error instantiate context object organization. Organziation name:" + contextObjOrg);
					}

					contextObj = new OmsMember(user.getSession(), tempOrg, contextObjName);
				}

			}
			else
			{
				List contextObjIdList = new ArrayList();
                                Object[] contextObjArray = flowMem.getAttribute("ContextObject");
                                if (contextObjArray[0] != null) {
                                    contextObjIdList = manager.arrayToList(contextObjArray);
                                }
				if (contextObjIdList != null)
				{
					String contextObjIdStr = (String)contextObjIdList.get(0);

					if (contextObjIdStr != null)
					{
						contextObj = new OmsMember(user.getSession(), Integer.parseInt(contextObjIdStr));
					}
				}
			}
			if (contextObj == null)
			{
				throw new PmpInternalWorkflowException("Error instantiate context object for attribute lookup");
			}

			objName = contextObj.getStringValue(attrName);

			OmsMember obj2 = null;
			if (!orgName.equals("$null"))
			{
				OmsOrganization tempOrg = new OmsOrganization(user.getSession(), orgName);
				obj2 = new OmsMember(user.getSession(), tempOrg, objName);
			}
			else
			{
				int obj2Id = Integer.parseInt(objName);
				obj2 = new OmsMember(user.getSession(), obj2Id);
			}

			return obj2;
		}
		catch (OmsNotFoundException e)
		{
			throw new PmpFlowStepInstanceNotFoundException(e.toString());
		}
		catch (OmsParamException e)
		{
			throw new PmpIncorrectInstantiationParamterException(e.toString());
		}
		catch (OmsException e)
		{
			throw new PmpInternalWorkflowException(e.toString());
		}
					}

	/**
	 * Resolves "$obj(<inner>).<resultAttr>" to a value of the member it finds: "om_acctname" and
	 * "om_id" return the member's id, and any other name returns that string attribute. Example:
	 * for "$obj($data.f.a,org).x" the inner part is "$data.f.a,org" and the result attribute is
	 * "x", because the substring skips the ')' and the one character after it.
	 */
	private String processDataAttributeLookUp(PstUserAbstractObject user, String executedBy, PstFlowDataObject flowDataObject)
			throws PmpException, PmpIncorrectAttributeValueFormationException, PmpIncorrectInstantiationParamterException, PmpFlowStepInstanceOrOrgNotFoundException, PmpIncorrectAttributeValueException, PmpInternalWorkflowException
					{
		try
		{
			String result = null;
			int firstp = executedBy.indexOf('(');
			int lastp = executedBy.lastIndexOf(')');
			String resultAttribute = executedBy.substring(lastp + 2);
			System.out.println("resultAttribute is :" + resultAttribute);
			String interString = executedBy.substring(firstp + 1, lastp);

			if (interString.startsWith("$contextObj"))
			{
				OmsMember obj = processContextAttributeLookUp(user, interString);
				if ((resultAttribute.equalsIgnoreCase("om_acctname")) || (resultAttribute.equalsIgnoreCase("om_id")))
				{
					return String.valueOf(obj.getId());
				}
				return obj.getStringValue(resultAttribute);
			}if (interString.startsWith("$data"))
			{
				// The data object's integer attribute f gives a member id. That member's attribute
				// a gives the name, or the id when org is "$null", of the member whose result
				// attribute is returned.
				StringTokenizer st = new StringTokenizer(interString, ",");
				String preString = st.nextToken();
				String orgName = st.nextToken();
				StringTokenizer st2 = new StringTokenizer(preString, ".");
				String temp = st2.nextToken();
				String objectIdField = st2.nextToken();
				String attrName = st2.nextToken();

				int objId = ((Integer)flowDataObject.getAttribute(objectIdField)[0]).intValue();
				OmsMember obj = new OmsMember(user.getSession(), objId);

				String objName = obj.getStringValue(attrName);

				OmsMember obj2 = null;
				if (!orgName.equals("$null"))
				{
					OmsOrganization tempOrg = new OmsOrganization(user.getSession(), orgName);
					obj2 = new OmsMember(user.getSession(), tempOrg, objName);
				}
				else
				{
					int obj2Id = Integer.parseInt(objName);
					obj2 = new OmsMember(user.getSession(), obj2Id);
				}

				if ((resultAttribute.equalsIgnoreCase("om_acctname")) || (resultAttribute.equalsIgnoreCase("om_id")))
				{
					return String.valueOf(obj2.getId());
				}
				return obj2.getStringValue(resultAttribute);
			}
			// Nested form: the text after the last comma names the organization, and the inner
			// expression between the first '(' and the last ')' is resolved recursively to a
			// member name in that organization.
			if (interString.startsWith("($obj"))
			{
				// nested lookup: resolve the inner expression first
				int lastc = interString.lastIndexOf(',');
				OmsOrganization org = new OmsOrganization(user.getSession(), interString.substring(lastc + 1));
				firstp = interString.indexOf('(');
				lastp = interString.lastIndexOf(')');
				String passingString = interString.substring(firstp + 1, lastp);

				OmsMember member = new OmsMember(user.getSession(), org, processDataAttributeLookUp(user, passingString, flowDataObject));

				return member.getStringValue(resultAttribute);
			}

			throw new PmpIncorrectAttributeValueFormationException("Unknown keyword or incorrect value format for executor lookup");
		}
		catch (OmsParamException e)
		{
			throw new PmpIncorrectInstantiationParamterException(e.toString());
		}
		catch (OmsNotFoundException e)
		{
			throw new PmpFlowStepInstanceOrOrgNotFoundException(e.toString());
		}
		catch (OmsAttribValException e)
		{
			throw new PmpIncorrectAttributeValueException(e.toString());
		}
		catch (OmsException e)
		{
			throw new PmpInternalWorkflowException(e.toString());
		}
					}

	/**
	 * Expects "<key>:<role>". Resolves the role to its members and returns one id, chosen by
	 * PstUtil.getRandomIndex when there are several; a null or empty result throws
	 * PmpCannotFindResponsibleException.
	 */
	private String processRole(PstUserAbstractObject user, String executedBy, PstFlowDataObject flowDataObject)
			throws PmpException, PmpGeneralObjectNotFoundException, PmpInternalWorkflowException
					{
		try
		{
			StringTokenizer st = new StringTokenizer(executedBy, ":");
			String temp = st.nextToken();
			String subString = st.nextToken();

			OmsRole role = new OmsRole(user.getSession(), subString);
			OmsObList list = role.resolveRole();
			if ((list == null) || (list.size() == 0)) {
				throw new PmpCannotFindResponsibleException();
			}
			int size = list.size();
			if (size > 1)
			{
				int idx = PstUtil.getRandomIndex(size);
				return String.valueOf(((OmsObject)list.elementAt(idx)).getId());
			}
			return String.valueOf(((OmsObject)list.elementAt(0)).getId());
		}
		catch (OmsNotFoundException e) {
			throw new PmpGeneralObjectNotFoundException(e.toString());
		}
		catch (OmsException e) {
			throw new PmpInternalWorkflowException(e.toString());
		}
					}

	/**
	 * Expects "<key>:<link>:<owner>". The owner is a member name in m_executorOrg;
	 * "$FlowInitiator" and "$StepInitiator" turn the flow's or this step's Owner id into that
	 * member's name, and "$obj" runs a lookup on the whole expression. The link is resolved from
	 * that owner, and one member id is returned.
	 */
	private String processVlink(PstUserAbstractObject user, String executedBy, PstFlowDataObject flowDataObject)
			throws PmpException, PmpCannotFindResponsibleException, PmpFlowStepInstanceOrOrgNotFoundException, PmpInternalWorkflowException
					{
		try
		{
			StringTokenizer st = new StringTokenizer(executedBy, ":");
			String temp = st.nextToken();
			String vlinkName = st.nextToken();
			String ownerString = st.nextToken();

			OmsOrganization userOrg = new OmsOrganization(user.getSession(), m_executorOrg);

			if (ownerString.equalsIgnoreCase("$FlowInitiator"))
			{
				String flowInstance = (String)getAttribute("FlowInstanceName")[0];

				PstFlow flowMem = (PstFlow)fMgr.get(user, flowInstance);
				String s = (String)flowMem.getAttribute("Owner")[0];
				if (s == null) {
					throw new PmpException("Flow instance [" + flowMem.getObjectId() + "] has a NULL " + "Owner");
				}
				int memId = Integer.parseInt(s);
				OmsMember creator = new OmsMember(user.getSession(), memId);
				ownerString = creator.getName();
			}
			else if (ownerString.equalsIgnoreCase("$StepInitiator"))
			{
				OmsMember member = new OmsMember(user.getSession(), Integer.parseInt((String)getAttribute("Owner")[0]));

				ownerString = member.getName();
			}
			else if (ownerString.startsWith("$obj"))
			{
				ownerString = processDataAttributeLookUp(user, executedBy, flowDataObject);
			}

			OmsVirtualLink vlink = new OmsVirtualLink(user.getSession(), vlinkName);
			OmsObList list = vlink.resolveLink(new OmsMember(user.getSession(), userOrg, ownerString));

			if ((list == null) || (list.size() == 0))
				throw new PmpCannotFindResponsibleException();
			int size = list.size();
			if (size > 1)
			{
				// pick one of the resolved members at random
				Date today = new Date();
				long longDay = today.getTime();

				Random randomGenerator = new Random(longDay);

				int tempInt = randomGenerator.nextInt();
				// The remainder can be negative: nextInt -7 with 3 members gives -1, which is
				// shifted to index 2.
				int finalnum = tempInt % size;
				if (finalnum < 0)
					finalnum = size + finalnum;
				return String.valueOf(((OmsObject)list.elementAt(finalnum)).getId());
			}
			return String.valueOf(((OmsObject)list.elementAt(0)).getId());
		} catch (OmsNotFoundException e) {
			throw new PmpFlowStepInstanceOrOrgNotFoundException(e.toString());
		}
		catch (OmsException e)
		{
			throw new PmpInternalWorkflowException(e.toString());
		}
					}

	/**
	 * Expects "<key>:<field>.<attr>". The data object's integer field gives a member id, and that
	 * member's id (for "om_acctname" or "om_id") or its string attribute <attr> is returned. An id
	 * of 0 or below is reported as not found.
	 */
	private String directLookUp(PstUserAbstractObject user, String executedBy, PstFlowDataObject flowDataObject)
			throws PmpException, PmpGeneralObjectNotFoundException, PmpGeneralIncorrectParameterException, PmpInternalWorkflowException
					{
		String msg = "[executedBy=" + executedBy + "] ";
		StringTokenizer st = new StringTokenizer(executedBy, ".");
		String key = null;
		String objectAttr = null;
		String attrName = null;

		int OBJ_ATTR = 1;
		int ATTR = 2;

		try
		{
			String keyAndObj = st.nextToken();
			attrName = st.nextToken();

			StringTokenizer st2 = new StringTokenizer(keyAndObj, ":");

			key = st2.nextToken();
			objectAttr = st2.nextToken();

			int userStoredInt = ((Integer)flowDataObject.getAttribute(objectAttr)[0]).intValue();

			if (userStoredInt <= 0)
			{
				throw new OmsNotFoundException(msg + "0 or NULL value found in directLookUp of data object [" + flowDataObject.getObjectId() + "] attribute [" + objectAttr + "]");
			}

			OmsMember tempObj = new OmsMember(user.getSession(), userStoredInt);

			if ((attrName.equalsIgnoreCase("om_acctname")) || (attrName.equalsIgnoreCase("om_id")))
			{
				return String.valueOf(tempObj.getId());
			}
			return tempObj.getStringValue(attrName);
		}
		catch (OmsNotFoundException e)
		{
			System.out.println("Error-1 in PstFlowStep.directLookUp(): " + e.toString());
			throw new PmpGeneralObjectNotFoundException(e.toString());
		}
		catch (OmsParamException e)
		{
			System.out.println("Error-2 in PstFlowStep.directLookUp(): " + e.toString());
			throw new PmpGeneralIncorrectParameterException(e.toString());
		}
		catch (OmsException e)
		{
			System.out.println("Error-3 in PstFlowStep.directLookUp(): " + e.toString());
			throw new PmpInternalWorkflowException(e.toString());
		}
					}

	boolean sendNotification(PstUserAbstractObject user, PstFlowDataObject data, String userName)
			throws oct.pmp.exception.PmpException
					{
		return true;
					}

	/**
	 * Links this step and the next one both ways. The incoming side skips a name already present,
	 * which matters because a step created by forward already lists this step; the outgoing side
	 * appends without checking. Both steps are saved.
	 */
	private void flowStepSetup(PstUserAbstractObject user, PstFlowStep nextFlowStepInstance)
			throws PmpException
					{
		List inStepList = new ArrayList();
                Object[] inStepArray = nextFlowStepInstance.getAttribute("IncomingStepInstance");
                if (inStepArray[0] != null) {
                    inStepList = manager.arrayToList(inStepArray);
                }

		if (!inStepList.contains(getObjectName()))
		{
			inStepList.add(getObjectName());

			nextFlowStepInstance.internalSetAttribute("IncomingStepInstance", (String[])inStepList.toArray(new String[0]));
			nextFlowStepInstance.save();
		}
		List outStepList = new ArrayList();
                Object[] outStepArray = getAttribute("OutgoingStepInstance");
                if (outStepArray[0] != null) {
                    outStepList = manager.arrayToList(outStepArray);
                }

		outStepList.add(nextFlowStepInstance.getObjectName());

		setAttribute("OutgoingStepInstance", (String[])outStepList.toArray(new String[0]));
		save();
					}

	/**
	 * Decides whether an automatic step commits (true) or aborts (false); a step with no
	 * Application value commits. Otherwise the value must start with "$auto", and any other key
	 * aborts. Sync mode calls the plugin method that takes a PstFlowDataObject, passing this
	 * step's flow data; async mode starts a thread for the call and commits at once.
	 */
	private Boolean checkApplication(final PstUserAbstractObject u)
			throws PmpException, PmpPluginLoadingException
					{
		Boolean returnValue = null;
		String application = (String)getAttribute("Application")[0];
		System.out.println("checkApplication() for [" + getObjectId() + "]: [" + application + "]");
		if ((application == null) || (application.length() < 1))
		{
			return new Boolean(true);
		}
		// format: $auto:<sync|async>:<class>:<method>[:<check|prompt>]
		StringTokenizer st = new StringTokenizer(application, ":");

		PstFlowDataObjectManager dataMgr = PstFlowDataObjectManager.getInstance();

		final PstFlowDataObject tempObj = (PstFlowDataObject)dataMgr.get(u, (String)getAttribute("FlowDataInstance")[0]);

		String key = null;
		String mode = null;
		if (st.hasMoreTokens())
			key = st.nextToken();
		if (!key.equalsIgnoreCase("$auto"))
			return new Boolean(false);
		if (st.hasMoreTokens()) {
			mode = st.nextToken();
			try {
				final String classpath = st.nextToken();
				final String method = st.nextToken();

				String returnCheck = "";
				Boolean neg = new Boolean(false);
				Boolean pos = new Boolean(true);
				// The optional fifth token decides how a sync result is read: "check" uses a
				// Boolean result and treats anything else as false, "prompt" commits whatever
				// comes back, and no fifth token aborts.
				if (st.hasMoreTokens()) {
					returnCheck = st.nextToken();
				}
				if (mode.equalsIgnoreCase("sync")) {
					try {
						Object temp = invokeExternalMethod(classpath, method, tempObj, FLOW_DATA_CLASS);

						if (returnCheck.equalsIgnoreCase("check"))
						{
							if ((temp instanceof Boolean)) {
								returnValue = (Boolean)temp;
								System.out.println("check #1:" + returnValue);
							} else {
								returnValue = neg;

								System.out.println("check #2:" + returnValue);
							}
						}
						else if (returnCheck.equalsIgnoreCase("prompt"))
						{
							if ((temp instanceof Boolean)) {
								boolean tempBoolean = ((Boolean)temp).booleanValue();
								if (!tempBoolean) {
									System.out.println("Plug-in returns false value for flow step instance " + getObjectName());
								}
							}

							returnValue = pos;
							System.out.println("Prompt #1:" + pos);
						}
						else
						{
							returnValue = neg;
							System.out.println("Prompt #2:" + returnValue);
						}
						return returnValue;
					} catch (Exception e) {
						String tempStr = "Error loading " + classpath + "." + method + ".  " + e.toString();
						throw new PmpPluginLoadingException(tempStr);
					}
				}
				else if (mode.equalsIgnoreCase("async")) {
					// The thread loads and calls the plugin on its own. Its failures are only
					// printed and cannot change the outcome, which is already true.
					new Thread()
					{
						public void run() {
							try {
								Class pluginClass = Class.forName(classpath);

								Constructor pluginConst = pluginClass.getConstructor(new Class[0]);

								Object pluginObj = pluginConst.newInstance(new Object[0]);

								Class[] type = new Class[1];
								Class flowData = Class.forName(FLOW_DATA_CLASS);
								type[0] = flowData;

								Method pluginMethod = pluginClass.getMethod(method, type);

								try
								{
									Object[] arg = new Object[1];
									arg[0] = tempObj;

									try {
										pluginMethod.invoke(pluginObj, arg);
									} catch (Exception e) {
										String tempStr = "Error loading " + classpath + "." + method + ".  " + e.toString();
										System.err.println(tempStr);
									}
								}
								catch (Exception e) {
									System.err.println(e);
								}
							}
							catch (ClassNotFoundException e) {
								System.out.println("Plugin error: " + e.toString());
							} catch (NoSuchMethodException e) {
								System.out.println("Plugin error: " + e.toString());
							} catch (InvocationTargetException e) {
								System.out.println("Plugin error: " + e.toString());
							} catch (InstantiationException e) {
								System.out.println("Plugin error: " + e.toString());
							} catch (IllegalAccessException e) {
								System.out.println("Plugin error: " + e.toString());
							}
						}
					}
					.start();
				}
			} catch (NoSuchElementException e) {
				// Missing class or method tokens surface as a formation error.
				throw new PmpIncorrectAttributeValueFormationException(e.toString()); }
		}
		else throw new PmpIncorrectAttributeValueFormationException("Unexpected application string [" + application + "] format");
		return new Boolean(true);
					}

	/**
	 * Loads the class by name, creates it with its public no-argument constructor, and calls the
	 * public method whose single parameter is exactly the named class. Reflection errors and
	 * exceptions thrown by the method itself reach the caller.
	 */
	private Object invokeExternalMethod(String classpath, String method, Object paramObj, String paramClassName)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, ClassNotFoundException, NoSuchMethodException, SecurityException, InstantiationException
	{
		System.out.println("---- ok1");
		Class pluginClass = Class.forName(classpath);

		Constructor pluginConst = pluginClass.getConstructor(new Class[0]);

		Object pluginObj = pluginConst.newInstance(new Object[0]);
		System.out.println("---- ok2");
		Class[] type = new Class[1];
		Class paramClass = Class.forName(paramClassName);
		type[0] = paramClass;

		System.out.println("---- ok3");
		Method pluginMethod = pluginClass.getMethod(method, type);

		System.out.println("---- ok4");
		Object[] arg = new Object[1];
		arg[0] = paramObj;

		System.out.println("!!! invokeExternalMethod() invoking ...");
		Object retObj = pluginMethod.invoke(pluginObj, arg);
		return retObj;
	}

	/**
	 * The state values set in this class are created, active, commit and abort.
	 */
	public String getState() throws PmpException {
		return (String)getAttribute("State")[0];
	}

	public void setState(String st) throws PmpException
	{
		internalSetAttribute("State", st);
	}

	public String getType()
			throws PmpException
					{
		return (String)getAttribute("Type")[0];
					}
}
