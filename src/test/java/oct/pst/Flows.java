package oct.pst;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test helper: users of the repository file, and flow definitions, data objects and flows made
 * through the library's managers. Every name it makes is new in the JVM's shared repository.
 */
class Flows
{
	private static final AtomicInteger counter = new AtomicInteger();
	static final String[] DATA_ATTRIBUTES = {"intAmount", "floatRate", "dateDue", "stringDecision", "objectRef"};

	static String unique(String prefix)
	{
		return prefix + "-" + counter.incrementAndGet();
	}

	static PstUserAbstractObject login(String name) throws Exception
	{
		return PstWFUserManager.getInstance().login(name, name + "-pw");
	}

	/** A step block of a flow text; entries are "key = value" pairs. */
	static String block(String... entries)
	{
		StringBuilder sb = new StringBuilder("<step\n");
		for (String entry : entries)
			sb.append("  ").append(entry).append(";\n");
		return sb.append("/>\n").toString();
	}

	/** A committed flow definition with that text and mapping list; adds the data attributes once. */
	static PstFlowDef define(String text, String... mappings) throws Exception
	{
		PstSystem sys = PstSystem.getInstance();
		PstFlowDataObjectManager dataMgr = PstFlowDataObjectManager.getInstance();
		for (String attr : DATA_ATTRIBUTES)
			if (!dataMgr.isAttributeValid(attr))
				dataMgr.addAttribute(sys, attr, false);
		PstFlowDefManager defMgr = PstFlowDefManager.getInstance();
		PstFlowDef def = (PstFlowDef)defMgr.create(sys, unique("flow"));
		def.setRawAttribute(PstFlowConstant.ATTR_CONTENT, text);
		def.setAttribute(PstFlowDef.MAPPING_LIST, mappings);
		defMgr.commit(def);
		return def;
	}

	/** A committed data object of the definition, with attribute/value pairs set. */
	static PstFlowDataObject data(PstUserAbstractObject user, PstFlowDef def, Object... pairs) throws Exception
	{
		PstFlowDataObjectManager dataMgr = PstFlowDataObjectManager.getInstance();
		PstFlowDataObject data = (PstFlowDataObject)dataMgr.create(user, unique("data"), def.getObjectName());
		for (int i = 0; i < pairs.length; i += 2)
			data.setAttribute((String)pairs[i], pairs[i + 1]);
		dataMgr.commit(data);
		return data;
	}

	static PstFlow start(PstUserAbstractObject user, PstFlowDef def, PstFlowDataObject data) throws Exception
	{
		return (PstFlow)PstFlowManager.getInstance().create(user, def.getObjectName(), data, PstFlowConstant.TYPE_WORKFLOW);
	}

	static PstFlow reload(PstFlow flow) throws Exception
	{
		return (PstFlow)PstFlowManager.getInstance().get(PstSystem.getInstance(), flow.getObjectName());
	}

	static PstFlowStep step(String name) throws Exception
	{
		return (PstFlowStep)PstFlowStepManager.getInstance().get(PstSystem.getInstance(), name);
	}

	/** The flow's values of a multi-valued attribute, as read from the repository. */
	static List<Object> list(PstFlow flow, String attr) throws Exception
	{
		Object[] values = reload(flow).getAttribute(attr);
		return values[0] == null ? List.of() : Arrays.asList(values);
	}

	/** The name of the flow's only active step. */
	static String active(PstFlow flow) throws Exception
	{
		List<Object> active = list(flow, PstFlow.CURRENT_ACTIVE_STEP);
		if (active.size() != 1)
			throw new AssertionError("active steps: " + active);
		return (String)active.get(0);
	}

	static String stepDef(String stepName) throws Exception
	{
		return (String)step(stepName).getAttribute(PstFlowStep.FLOW_STEP_DEF_NAME)[0];
	}

	static String id(PstUserAbstractObject user)
	{
		return String.valueOf(user.getObjectId());
	}
}
