/*
 * Runs workflow instances end to end. Each test writes a flow definition as text blocks, starts a
 * flow for a logged-in user with a data object, and then commits or aborts step instances. Along
 * the way it checks the flow status, the lists of active and committed steps, and each step's
 * state and executor. Routing comes from each block's outstep and intoken entries and from
 * conditions on flow data. Executors come from assignto rules that name users, roles, links,
 * initiators or data values. Flows are reloaded before their stored attributes are read.
 */
package oct.pst;

import static oct.pst.Flows.active;
import static oct.pst.Flows.block;
import static oct.pst.Flows.id;
import static oct.pst.Flows.list;
import static oct.pst.Flows.login;
import static oct.pst.Flows.reload;
import static oct.pst.Flows.step;
import static oct.pst.Flows.stepDef;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import oct.pmp.exception.PmpException;
import oct.pmp.exception.PmpIncorrectAttributeComparisonOperatorException;
import oct.pmp.exception.PmpInternalWorkflowException;
import oct.pmp.exception.PmpObjectNotFoundException;

public class PstFlowTest
{
	/**
	 * Three-step expense definition. Step 1 goes to the flow initiator and branches on intAmount,
	 * each entry reading attribute:operator:value:target id. Amounts up to 1000 go to step 2 for
	 * the approvers role, and amounts above 1000 go to step 3 for carol.
	 */
	static final String EXPENSE = "# expense approval\n"
		+ block("id = 1", "name = submit", "assignto = $FlowInitiator", "outstep = intAmount:<=:1000:2, intAmount:>:1000:3")
		+ block("id = 2", "name = approve", "assignto = $role:approvers", "intoken = 1")
		+ block("id = 3", "name = director", "assignto = 'carol'", "intoken = 1");

	/** Alice's expense flow of the given amount. */
	private PstFlow expense(PstUserAbstractObject alice, int amount) throws Exception
	{
		// The mapping ties the user name amount to intAmount, the attribute that the EXPENSE
		// conditions test.
		PstFlowDef def = Flows.define(EXPENSE, "amount:intAmount");
		return Flows.start(alice, def, Flows.data(alice, def, "amount", Integer.valueOf(amount)));
	}

	private PstFlowDataObject data(PstFlow flow) throws Exception
	{
		// Reads the name of the flow's data object from the reloaded flow and fetches it as the
		// system user, so each commit or abort below gets the data object as stored.
		String name = (String)reload(flow).getAttribute(PstFlow.ATTR_FLOWDATA_NAME)[0];
		return (PstFlowDataObject)PstFlowDataObjectManager.getInstance().get(PstSystem.getInstance(), name);
	}

	@Test
	public void startingAFlowActivatesItsFirstStepForTheCreator() throws Exception
	{
		PstUserAbstractObject alice = login("alice");
		PstFlow flow = reload(expense(alice, 500));
		assertEquals("open", flow.getStatus());
		// The first step instance is recorded on the flow and is also its only active step;
		// $FlowInitiator makes alice the executor of submit.
		String first = (String)flow.getAttribute(PstFlow.FIRST_STEP_INSTANCE)[0];
		assertEquals(first, active(flow));
		assertEquals("submit", stepDef(first));
		assertEquals("active", step(first).getState());
		assertEquals(id(alice), step(first).getCurrentExecutor());
		PstFlowStep firstStep = step(first);
		// setIncomeStepInstanceList writes INCOME_STEP_INSTANCE on this object, which reads back
		// at once without a commit.
		firstStep.setIncomeStepInstanceList(List.of("elsewhere"));
		assertEquals("elsewhere", firstStep.getAttribute(PstFlowStep.INCOME_STEP_INSTANCE)[0]);
		PstFlowManager mgr = PstFlowManager.getInstance();
		assertTrue(mgr.getOpenFlow(alice).contains(flow.getObjectName()));
		assertTrue(mgr.getUserOwnedFlow(alice).contains(flow.getObjectName()));
		// Ownership follows the creator, so bob does not own alice's flow.
		assertFalse(mgr.getUserOwnedFlow(login("bob")).contains(flow.getObjectName()));
		assertTrue(mgr.getAllFlow(alice).contains(flow.getObjectName()));
		assertTrue(PstFlowStepManager.getAllActiveStep(alice).contains(first));
		// A user whose name contains an apostrophe must still see exactly the one flow started for
		// them through getOpenFlow and getUserOwnedFlow.
		String name = Flows.unique("o'hara");
		PstWFUserManager.getInstance().create(PstSystem.getInstance(), name, "pw");
		PstUserAbstractObject quoted = PstWFUserManager.getInstance().login(name, "pw");
		PstFlow own = expense(quoted, 500);
		assertEquals(List.of(own.getObjectName()), mgr.getOpenFlow(quoted));
		assertEquals(List.of(own.getObjectName()), mgr.getUserOwnedFlow(quoted));
	}

	@Test
	public void commitFollowsTheDataBranchAndTheLastCommitEndsTheFlow() throws Exception
	{
		PstUserAbstractObject alice = login("alice"), bob = login("bob");
		PstFlow flow = expense(alice, 500);
		String first = active(flow);
		try {
			// Committing as someone who is not the current executor throws
			// PmpInternalWorkflowException.
			step(first).commitStep(login("carol"), data(flow));
			fail("carol is not the executor");
		} catch (PmpInternalWorkflowException e) {
		}
		// With amount 500 the branch intAmount <= 1000 holds, so the next step is approve (id 2),
		// and the approvers role resolves to bob.
		step(first).commitStep(alice, data(flow));
		String second = active(flow);
		assertEquals("approve", stepDef(second));
		assertEquals(id(bob), step(second).getCurrentExecutor());
		// approve has no outstep, so committing it ends the flow with status commit and sets a
		// completion date.
		step(second).commitStep(bob, data(flow));
		flow = reload(flow);
		assertEquals("commit", flow.getStatus());
		assertNotNull(flow.getAttribute(PstFlow.COMPLETE_DATE)[0]);
		assertEquals(Set.of(first, second), new HashSet<>(list(flow, PstFlow.FLOW_STEP_COMMITTED)));
		assertEquals(List.of(), list(flow, PstFlow.CURRENT_ACTIVE_STEP));
		// isPreviousExecutor is true for a user who committed a step of this flow and false for a
		// user who took no part.
		assertTrue(flow.isPreviousExecutor(id(bob)));
		assertFalse(flow.isPreviousExecutor(id(login("carol"))));
	}

	@Test
	public void abortStepReactivatesThePredecessorAndAtTheFirstStepAbortsTheFlow() throws Exception
	{
		PstUserAbstractObject alice = login("alice");
		PstFlow flow = expense(alice, 500);
		String first = active(flow);
		step(first).commitStep(alice, data(flow));
		String second = active(flow);
		// the privileged user may abort a step that is not his
		step(second).abortStep(login("supervisor"), data(flow));
		// Aborting step 2 makes its predecessor active again, clears the aborted step's incoming
		// link and takes step 1 off the committed list.
		assertEquals(first, active(flow));
		assertEquals("active", step(first).getState());
		assertEquals("abort", step(second).getState());
		assertNull(step(second).getAttribute(PstFlowStep.INCOME_STEP_INSTANCE)[0]);
		assertEquals(List.of(), list(flow, PstFlow.FLOW_STEP_COMMITTED));
		// The first step has no predecessor to fall back on, so aborting it sets the whole flow to
		// abort.
		step(first).abortStep(alice, data(flow));
		assertEquals("abort", reload(flow).getStatus());
	}

	@Test
	public void abortFlowThenForgetIt() throws Exception
	{
		PstUserAbstractObject alice = login("alice");
		PstFlow flow = reload(expense(alice, 500));
		String first = active(flow);
		try {
			// forgetFlow is refused on an open flow; the same call is accepted after abortFlow has
			// ended the flow.
			flow.forgetFlow();
			fail("an open flow cannot be forgotten");
		} catch (PmpInternalWorkflowException e) {
		}
		// abortFlow ends the flow, empties its active list and sets the step that was active to
		// abort.
		flow.abortFlow(alice);
		assertEquals("abort", reload(flow).getStatus());
		assertEquals(List.of(), list(flow, PstFlow.CURRENT_ACTIVE_STEP));
		assertEquals("abort", step(first).getState());
		reload(flow).forgetFlow();
		assertEquals("forget", reload(flow).getStatus());
	}

	@Test
	public void deleteAllRemovesTheFlowItsStepsAndItsData() throws Exception
	{
		PstUserAbstractObject alice = login("alice");
		PstFlow flow = expense(alice, 500);
		String data = data(flow).getObjectName(), first = active(flow);
		step(first).commitStep(alice, data(flow));
		String second = active(flow);
		// deleteAll removes the flow, both step instances made so far and the data object, and
		// each removal is checked below by a get that must fail.
		PstFlowManager.getInstance().deleteAll(reload(flow));
		PstSystem sys = PstSystem.getInstance();
		try {
			PstFlowManager.getInstance().get(sys, flow.getObjectName());
			fail("flow deleted");
		} catch (PmpObjectNotFoundException e) {
		}
		for (String name : new String[] {first, second})
			try {
				step(name);
				fail("step deleted");
			} catch (PmpException e) {
			}
		try {
			PstFlowDataObjectManager.getInstance().get(sys, data);
			fail("data deleted");
		} catch (PmpObjectNotFoundException e) {
		}
	}

	@Test
	public void quotedExecutorsGiveOneStepInstanceEach() throws Exception
	{
		PstUserAbstractObject alice = login("alice"), carol = login("carol");
		// Step 1 names carol by her id in quotes, and step 2 names two users in one quoted list,
		// so committing step 1 creates one review instance for each of them.
		PstFlowDef def = Flows.define(block("id = 1", "name = start", "assignto = '" + id(carol) + "'", "outstep = 2")
			+ block("id = 2", "name = review", "assignto = 'alice, bob'", "intoken = 1"));
		PstFlow flow = Flows.start(alice, def, Flows.data(alice, def));
		String first = active(flow);
		assertEquals(id(carol), step(first).getCurrentExecutor());
		step(first).commitStep(carol, data(flow));
		Set<String> executors = new HashSet<>();
		for (Object name : list(flow, PstFlow.CURRENT_ACTIVE_STEP)) {
			assertEquals("review", stepDef((String)name));
			executors.add(step((String)name).getCurrentExecutor());
		}
		assertEquals(Set.of(id(alice), id(login("bob"))), executors);
	}

	@Test
	public void executorsFromLinksInitiatorsAndFlowData() throws Exception
	{
		PstUserAbstractObject alice = login("alice"), bob = login("bob"), carol = login("carol");
		// $vlink:manager follows the manager link from the flow initiator or from the step
		// initiator. $StepInitiator picks the user who committed the step before. $dir resolves
		// the user whose id is in objectRef, and $flowdata takes the executor name from
		// stringDecision.
		PstFlowDef def = Flows.define(
			block("id = 1", "name = s1", "assignto = $vlink:manager:$FlowInitiator", "outstep = 2")
			+ block("id = 2", "name = s2", "assignto = $vlink:manager:$StepInitiator", "intoken = 1", "outstep = 3")
			+ block("id = 3", "name = s3", "assignto = $StepInitiator", "intoken = 1", "outstep = 4")
			+ block("id = 4", "name = s4", "assignto = $dir:objectRef.om_acctname", "intoken = 1", "outstep = 5")
			+ block("id = 5", "name = s5", "assignto = $flowdata.stringDecision", "intoken = 1"));
		// objectRef holds alice's object id, which step s4 resolves back to alice.
		PstFlowDataObject data = Flows.data(alice, def, "objectRef", Integer.valueOf(alice.getObjectId()),
			"stringDecision", "bob");
		PstFlow flow = Flows.start(alice, def, data);
		// alice's manager is bob, bob's is carol; s3 goes to the user who made it
		PstUserAbstractObject[] expected = {bob, carol, carol, alice, bob};
		// Each pass checks the active step's name and executor, then commits it as that executor,
		// walking s1 to s5 in order.
		for (int i = 0; i < expected.length; i++) {
			PstFlowStep current = step(active(flow));
			assertEquals("s" + (i + 1), current.getAttribute(PstFlowStep.FLOW_STEP_DEF_NAME)[0]);
			assertEquals(id(expected[i]), current.getCurrentExecutor());
			current.commitStep(expected[i], data);
		}
		assertEquals("commit", reload(flow).getStatus());
	}

	@Test
	public void anAutomaticStepCommitsItselfAndHandsOn() throws Exception
	{
		PstUserAbstractObject alice = login("alice");
		// assignto = -1 marks an automatic step: once submit is committed, step 2 commits itself
		// and the flow moves straight on to director.
		PstFlowDef def = Flows.define(block("id = 1", "name = submit", "assignto = $FlowInitiator", "outstep = 2")
			+ block("id = 2", "name = auto", "assignto = -1", "intoken = 1", "outstep = 3")
			+ block("id = 3", "name = director", "assignto = 'carol'", "intoken = 1"));
		PstFlow flow = Flows.start(alice, def, Flows.data(alice, def));
		String first = active(flow);
		step(first).commitStep(alice, data(flow));
		String last = active(flow);
		assertEquals("director", stepDef(last));
		List<Object> committed = list(flow, PstFlow.FLOW_STEP_COMMITTED);
		assertTrue(committed.contains(first));
		// The automatic step is reached through director's incoming link, because it is already
		// committed when the test next reads the active list.
		String auto = (String)step(last).getAttribute(PstFlowStep.INCOME_STEP_INSTANCE)[0];
		assertEquals("commit", step(auto).getState());
		assertTrue(committed.contains(auto));
	}

	@Test
	public void anAutomaticStepWhosePluginRefusesIsAborted() throws Exception
	{
		PstUserAbstractObject alice = login("alice");
		// The check step runs the plugin named in its application entry; the test expects it to
		// refuse with stringDecision set to no, so the step is aborted and the flow falls back to
		// submit.
		PstFlowDef def = Flows.define(block("id = 1", "name = submit", "assignto = $FlowInitiator", "outstep = 2")
			+ block("id = 2", "name = check", "assignto = -1", "intoken = 1",
				"application = $auto:sync:oct.pst.Plugins:approved:check"));
		PstFlow flow = Flows.start(alice, def, Flows.data(alice, def, "stringDecision", "no"));
		String first = active(flow);
		step(first).commitStep(alice, data(flow));
		// The aborted instance is found by a query on the flow name and the step definition name.
		String check = PstFlowStepManager.getInstance().findName(PstSystem.getInstance(),
			"(FlowInstanceName=='" + flow.getObjectName() + "') && (FlowStepDefName=='check')")[0];
		assertEquals("abort", step(check).getState());
		assertEquals(first, active(flow));
		assertEquals("active", step(first).getState());
		assertEquals(List.of(), list(flow, PstFlow.FLOW_STEP_COMMITTED));
		// The fallback also clears submit's outgoing link.
		assertNull(step(first).getAttribute(PstFlowStep.OUTGOING_STEP_INSTANCE)[0]);
	}

	@Test
	public void aStepWithTwoIncomingTokensWaitsForBothBranches() throws Exception
	{
		PstUserAbstractObject alice = login("alice");
		// split fans out to left and right. join has intoken = 2, so it is created when the first
		// branch commits but becomes active only when the second branch commits.
		PstFlowDef def = Flows.define(block("id = 1", "name = split", "assignto = $FlowInitiator", "outstep = 2, 3")
			+ block("id = 2", "name = left", "assignto = $FlowInitiator", "intoken = 1", "outstep = 4")
			+ block("id = 3", "name = right", "assignto = $FlowInitiator", "intoken = 1", "outstep = 4")
			+ block("id = 4", "name = join", "assignto = 'carol'", "intoken = 2"));
		PstFlow flow = Flows.start(alice, def, Flows.data(alice, def));
		String first = active(flow);
		step(first).commitStep(alice, data(flow));
		List<Object> branches = list(flow, PstFlow.CURRENT_ACTIVE_STEP);
		assertEquals(2, branches.size());
		step((String)branches.get(0)).commitStep(alice, data(flow));
		String join = (String)step((String)branches.get(0)).getAttribute(PstFlowStep.OUTGOING_STEP_INSTANCE)[0];
		// After one branch has committed, join exists in state created and only the other branch
		// is active.
		assertEquals("created", step(join).getState());
		assertEquals(List.of(branches.get(1)), list(flow, PstFlow.CURRENT_ACTIVE_STEP));
		step((String)branches.get(1)).commitStep(alice, data(flow));
		assertEquals(join, active(flow));
		assertEquals("active", step(join).getState());
		// join lists both branches as its incoming steps. Aborting it reactivates both branches,
		// and only split stays committed.
		assertEquals(new HashSet<>(branches), Set.of(step(join).getAttribute(PstFlowStep.INCOME_STEP_INSTANCE)));
		step(join).abortStep(login("carol"), data(flow));
		assertEquals(new HashSet<>(branches), new HashSet<>(list(flow, PstFlow.CURRENT_ACTIVE_STEP)));
		assertEquals(List.of(first), list(flow, PstFlow.FLOW_STEP_COMMITTED));
	}

	@Test
	public void branchConditionsOnEachKindOfValue() throws Exception
	{
		PstUserAbstractObject alice = login("alice");
		// There are seven conditions, one for each target: a float, a quoted string, a date in
		// yyyy.MM.dd HH.mm.ss form, a date before a cutoff, an int other than 0, a plugin method's
		// int result and an attribute of the context object. Every condition that holds activates
		// its step, so several branches open at once.
		StringBuilder text = new StringBuilder(block("id = 1", "name = start", "assignto = $FlowInitiator",
			"outstep = floatRate:==:0.1:2, stringDecision:==:'yes':3, dateDue:==:2026.03.05 12.30.00:4, "
			+ "dateDue:<:2000.01.01 00.00.00:5, objectRef:!=:0:6, $plugin.oct.pst.Plugins.isLarge-int:==:1:7, "
			+ "$contextObj.Email-string:==:'alice@site.example':8"));
		for (int i = 2; i <= 8; i++)
			text.append(block("id = " + i, "name = c" + i, "assignto = $FlowInitiator", "intoken = 1"));
		PstFlowDef def = Flows.define(text.toString());
		Calendar due = Calendar.getInstance();
		// clear() zeroes the milliseconds, so the due date equals the date in condition 4 exactly.
		due.clear();
		due.set(2026, Calendar.MARCH, 5, 12, 30, 0);
		PstFlowDataObject data = Flows.data(alice, def, "floatRate", Double.valueOf(0.1), "stringDecision", "yes",
			"dateDue", due.getTime(), "objectRef", Integer.valueOf(7), "intAmount", Integer.valueOf(1500));
		PstFlow flow = Flows.start(alice, def, data);
		// The context object is set and committed before the first step is committed, because
		// condition 8 reads alice's Email through it.
		flow.setAttribute(PstFlow.CONTEXT_OBJECT_ORG, "user");
		flow.setAttribute(PstFlow.CONTEXT_OBJECT, new String[] {"alice"});
		PstFlowManager.getInstance().commit(flow);
		step(active(flow)).commitStep(alice, data);
		Set<String> taken = new HashSet<>();
		for (Object name : list(flow, PstFlow.CURRENT_ACTIVE_STEP))
			taken.add(stepDef((String)name));
		// c5 is missing because the due date is not before the cutoff in condition 5.
		assertEquals(Set.of("c2", "c3", "c4", "c6", "c7", "c8"), taken);
	}

	@Test(expected = PmpIncorrectAttributeComparisonOperatorException.class)
	public void anUnknownComparisonOperatorIsRefused() throws Exception
	{
		PstUserAbstractObject alice = login("alice");
		// The operator =< is not one of the accepted comparison operators, and the test expects
		// PmpIncorrectAttributeComparisonOperatorException instead of a branch.
		PstFlowDef def = Flows.define(block("id = 1", "name = start", "assignto = $FlowInitiator", "outstep = intAmount:=<:5:2")
			+ block("id = 2", "name = next", "assignto = $FlowInitiator", "intoken = 1"));
		PstFlow flow = Flows.start(alice, def, Flows.data(alice, def, "intAmount", Integer.valueOf(3)));
		step(active(flow)).commitStep(alice, data(flow));
	}
}
