/*
 * Defines a three-step expense flow, records an amount of 1500 as alice's data, starts the flow
 * and then commits the active step twice, each time logging in as the user the flow assigned the
 * step to. The definition must be committed and intAmount registered before the data object and
 * the flow are created from it. The flow object is reloaded after each commit so that it shows
 * where the flow moved.
 */
package example;

import java.util.Arrays;
import java.util.List;

import oct.pst.PstFlow;
import oct.pst.PstFlowConstant;
import oct.pst.PstFlowDataObject;
import oct.pst.PstFlowDataObjectManager;
import oct.pst.PstFlowDef;
import oct.pst.PstFlowDefManager;
import oct.pst.PstFlowManager;
import oct.pst.PstFlowStep;
import oct.pst.PstFlowStepManager;
import oct.pst.PstManager;
import oct.pst.PstSystem;
import oct.pst.PstUserAbstractObject;
import oct.pst.PstWFUserManager;

/**
 * An application of oct.pst: an expense of 1500 goes from its submitter to the director, since
 * the flow sends amounts over 1000 there. Lines of its own start with "==". The users of the
 * stand-in's repository file have the password <name>-pw.
 */
public class ExpenseApproval
{
	/**
	 * Each outstep entry pairs a test on intAmount with the id of the step to take next; 1500
	 * fails <=:1000 and passes >:1000, so step 3 follows submit.
	 */
	static final String FLOW_TEXT = String.join("\n",
		"# expense approval",
		"<step", "  id = 1;", "  name = submit;", "  assignto = $FlowInitiator;",
		"  outstep = intAmount:<=:1000:2, intAmount:>:1000:3;", "/>",
		"<step", "  id = 2;", "  name = approve;", "  assignto = $role:approvers;", "  intoken = 1;", "/>",
		"<step", "  id = 3;", "  name = director;", "  assignto = 'carol';", "  intoken = 1;", "/>");

	public static void main(String[] args) throws Exception
	{
		PstSystem system = PstSystem.getInstance();
		PstFlowDefManager defMgr = PstFlowDefManager.getInstance();
		PstFlowDef def = (PstFlowDef)defMgr.create(system, "Expense");
		def.setRawAttribute(PstFlowConstant.ATTR_CONTENT, FLOW_TEXT);
		// Maps the data object's amount onto intAmount, the attribute that the outstep tests read.
		def.setAttribute(PstFlowDef.MAPPING_LIST, new String[] {"amount:intAmount"});
		defMgr.commit(def);
		PstFlowDataObjectManager dataMgr = PstFlowDataObjectManager.getInstance();
		dataMgr.addAttribute(system, "intAmount", false);
		say("flow definition Expense, data attributes " + def.getAllUserAttributes());

		PstUserAbstractObject alice = PstWFUserManager.getInstance().login("alice", "alice-pw");
		PstFlowDataObject data = (PstFlowDataObject)dataMgr.create(alice, "expense-1", "Expense");
		data.setAttribute("amount", Integer.valueOf(1500));
		dataMgr.commit(data);
		// Step 1 is assigned to $FlowInitiator, so the first active step belongs to alice.
		PstFlow flow = (PstFlow)PstFlowManager.getInstance().create(alice, "Expense", data, PstFlowConstant.TYPE_WORKFLOW);
		say("alice started flow " + flow.getObjectName() + " for amount " + data.getAttribute("amount")[0]);

		PstUserAbstractObject executor = alice;
		// Round 0 commits alice's submit step and round 1 commits the step assigned to the user
		// found at the end of round 0.
		for (int round = 0; round < 2; round++) {
			List steps = PstFlowStepManager.getAllActiveStep(executor);
			say(executor.getObjectName() + "'s active steps: " + steps);
			// Takes the first active step; if the list is empty, get(0) throws
			// IndexOutOfBoundsException.
			PstFlowStep step = (PstFlowStep)PstFlowStepManager.getInstance().get(executor, (String)steps.get(0));
			step.commitStep(executor, data);
			say(executor.getObjectName() + " committed step " + step.getObjectName() + " ("
				+ step.getAttribute(PstFlowStep.FLOW_STEP_DEF_NAME)[0] + ")");
			// Reloads the flow so that CURRENT_ACTIVE_STEP reflects the commit just made.
			flow = (PstFlow)PstFlowManager.getInstance().get(system, flow.getObjectName());
			Object[] active = flow.getAttribute(PstFlow.CURRENT_ACTIVE_STEP);
			if (active[0] != null) {
				PstFlowStep next = (PstFlowStep)PstFlowStepManager.getInstance().get(system, (String)active[0]);
				// getCurrentExecutor holds a numeric id, which is turned into a login name here.
				String name = PstManager.getNameById(system, Integer.parseInt(next.getCurrentExecutor()));
				say("next step " + next.getObjectName() + " (" + next.getAttribute(PstFlowStep.FLOW_STEP_DEF_NAME)[0]
					+ ") is assigned to " + name);
				executor = PstWFUserManager.getInstance().login(name, name + "-pw");
			}
		}
		say("flow " + flow.getObjectName() + " State: " + flow.getStatus());
		say("FlowStepCommitted: " + Arrays.asList(flow.getAttribute(PstFlow.FLOW_STEP_COMMITTED)));
	}

	private static void say(String line)
	{
		System.out.println("== " + line);
	}
}
