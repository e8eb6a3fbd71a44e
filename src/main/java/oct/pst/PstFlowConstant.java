/*
 * Shared names for flows: organization names, status values for flows and steps, attribute keys,
 * and the tokens PstFlow uses to find the first step in flow XML. Classes such as PstFlow
 * implement this interface to use the names unqualified.
 */
package oct.pst;

public interface PstFlowConstant {

	/**
	 * PstFlow treats a flow definition whose name starts with this prefix as internal;
	 * FLOW_TYPE_PROJECT starts with it.
	 */
	public static final String INTERNAL_FLOW_TYPE_PREFIX = "$PRM_";
	public static final String FLOW_TYPE_PROJECT = "$PRM_project";

	public static final String FLOW_ORG = "flow_instance";
	public static final String FLOW_DEF_ORG = "flow_def";
	public static final String FLOW_STEP_DEF_ORG = "flow_step_def";
	public static final String FLOW_STEP_ORG = "flow_step_instance";
	
	public static final String DEFAULT_EXECUTOR_ORG = "user";

    /**
     * Same value as PstFlow.STATUS, which is why PstFlow.setAttribute refuses status writes.
     */
    public static final String ATTR_STATE = "State";
    public static final String TYPE_WORKFLOW = "TypeWorkflow";
    public static final String TYPE_PROJTASK = "TypeProjectTask";
    public static final String TYPE_ACTION = "TypeActionItem";

    /**
     * Internal flows start at new, others at open; commitFlow and abortFlow move to commit or
     * abort, and forgetFlow accepts only those two.
     */
    public static final String ST_FLOW_NEW = "new";
    public static final String ST_FLOW_OPEN = "open";
    public static final String ST_FLOW_COMMIT = "commit";
    public static final String ST_FLOW_ABORT = "abort";
    public static final String ST_FLOW_FORGET = "forget";
    
    /**
     * Step states share "commit" and "abort" with flow states, but a new step is "created", not
     * "new".
     */
    public static final String ST_STEP_NEW = "created";
    public static final String ST_STEP_ACTIVE = "active";
    public static final String ST_STEP_COMMIT = "commit";
    public static final String ST_STEP_ABORT = "abort";
	
    public static final String DO_COMMIT = "approve";
    public static final String DO_ABORT = "reject";
    
	public static final String EXEC_SELF = "-1";  //"-1" means issuer of the execution
    
	// attribute strings
	public static final String ATTR_TYPE = "Type";
	public static final String ATTR_CONTENT = "Content";

    public static final String STEP_ID = "id";
	/**
	 * Matched case-sensitively at the start of a trimmed line by PstFlow.getFirstStepName.
	 */
	public static final String STEP_NAME = "name";
	public static final String STEP_DISPNAME = "displayname";
    
	public static final String STEP_STATE = "state";
	public static final String STEP_CREATED = "created";
	public static final String STEP_EXPIRE = "expire";
	public static final String STEP_CREATOR = "creator";
	
	public static final String STEP_ASSIGN = "assignto";
	public static final String STEP_WORKBY = "workby";
	public static final String STEP_INTOKEN = "intoken";
	public static final String STEP_OUTSTEP = "outstep";
	public static final String STEP_INSTEP = "instep";
	public static final String STEP_APPLICATION = "application";
    
	/**
	 * Compared against the lower-cased line, so the tag matches in any case only because this
	 * value is itself lowercase.
	 */
	public static final String BEG_STEP_TAG = "<step";
	public static final String BEG_DATA_TAG = "<data";
	public static final String END_TAG = "/>";
	
}
