package oct.pst;

/**
 * Plug-ins that a flow definition names: a "$plugin" branch condition and an "$auto" application
 * check, as an application would supply them.
 */
public class Plugins
{
	/** 1 when the step's flow data amount is over 1000. */
	public Integer isLarge(PstUserAbstractObject user, PstFlowStep step) throws Exception
	{
		String dataName = (String)step.getAttribute(PstFlowStep.FLOW_DATA_INSTANCE)[0];
		PstFlowDataObject data = (PstFlowDataObject)PstFlowDataObjectManager.getInstance().get(user, dataName);
		return Integer.valueOf(data.getIntAttribute("intAmount") > 1000 ? 1 : 0);
	}

	/** Passes when the flow data's decision is "yes". */
	public Boolean approved(PstFlowDataObject data) throws Exception
	{
		return Boolean.valueOf("yes".equals(data.getStringAttribute("stringDecision")));
	}
}
