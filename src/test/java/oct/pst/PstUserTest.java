/*
 * Covers user sessions and user objects through PstWFUserManager and ABCManager. The tests walk
 * through system and guest identities, login, password changes, temporary passwords, logout and
 * inactive users. They then create, find, list and delete objects and check typed and multi-valued
 * attributes, the Option string and UTF-8 raw attributes. Filter queries and copying attribute
 * values between objects come last. refused asserts that a login fails with
 * PmpWrongPasswordException, and names reduces a list of objects to their names for comparison.
 */
package oct.pst;

import static oct.pst.Flows.login;
import static oct.pst.Flows.unique;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import oct.pmp.exception.PmpDuplicateObjectException;
import oct.pmp.exception.PmpException;
import oct.pmp.exception.PmpObjectNotFoundException;
import oct.pmp.exception.PmpTypeMismatchException;
import oct.pmp.exception.PmpWrongPasswordException;

public class PstUserTest
{
	private static void refused(String name, String password) throws Exception
	{
		try {
			PstWFUserManager.getInstance().login(name, password);
			fail("login of " + name + " accepted");
		} catch (PmpWrongPasswordException e) {
		}
	}

	private static List<String> names(List objects)
	{
		List<String> names = new ArrayList<>();
		for (Object obj : objects)
			names.add(((PstAbstractObject)obj).getObjectName());
		return names;
	}

	@Test
	public void systemAndGuestSignInFromTheSettings() throws Exception
	{
		assertEquals("system", PstSystem.getInstance().getObjectName());
		PstGuest guest = PstGuest.getInstance();
		// The guest session carries the object name system and can read users.
		assertEquals("system", guest.getObjectName());
		assertEquals("alice", PstWFUserManager.getInstance().get(guest, "alice").getObjectName());
	}

	@Test
	public void loginPasswordsLogoutAndInactiveUsers() throws Exception
	{
		PstWFUserManager mgr = PstWFUserManager.getInstance();
		PstUserAbstractObject alice = login("alice");
		assertTrue(alice instanceof PstWFUser);
		assertEquals("alice", alice.getObjectName());
		refused("alice", "wrong");

		String name = unique("erin");
		mgr.create(PstSystem.getInstance(), name, "first");
		PstUserAbstractObject erin = mgr.login(name, "first");
		// setPassword takes the old password first, and from then on the old password is refused.
		erin.setPassword("first", "second");
		refused(name, "first");
		erin = mgr.login(name, "second");
		// setGetTempPassword returns a new password that works for login.
		String temp = erin.setGetTempPassword();
		erin = mgr.login(name, temp);
		mgr.logout(erin);
		try {
			// After logout the session can no longer read other users, and get throws
			// PmpObjectNotFoundException.
			mgr.get(erin, "alice");
			fail("a logged out session still works");
		} catch (PmpObjectNotFoundException e) {
		}
		((PstUserAbstractObject)mgr.get(PstSystem.getInstance(), name)).setInactive();
		// Marking the stored user inactive refuses its login even with a password that worked
		// before.
		refused(name, temp);
	}

	@Test
	public void loginWithTheSystemAsOldUserKeepsTheSystemSession() throws Exception
	{
		PstSystem sys = PstSystem.getInstance();
		// Logging in with the system as the old session returns bob, and the system session still
		// reads users afterwards.
		assertEquals("bob", PstWFUserManager.getInstance().login(sys, "bob", "bob-pw").getObjectName());
		assertEquals("alice", PstWFUserManager.getInstance().get(sys, "alice").getObjectName());
	}

	@Test
	public void usersAndTasksAreCreatedFoundListedAndDeleted() throws Exception
	{
		PstSystem sys = PstSystem.getInstance();
		PstWFUserManager users = PstWFUserManager.getInstance();
		// The owner name contains an apostrophe, so the owner-based listing below must cope with a
		// quote in the name.
		String dana = unique("dana"), owner = unique("o'owner");
		PstAbstractObject created = users.create(sys, dana);
		assertEquals(dana, created.getObjectName());
		PstWFUser boss = (PstWFUser)users.create(sys, owner, "boss-pw");
		// Owner ties dana to the boss user and Parent ties it to 42. getAllPstWFUser lists by
		// owner for a user session and by parent id when given the system and an id.
		created.setAttribute("Owner", owner);
		created.setAttribute("Parent", "42");
		users.commit(created);
		int id = created.getObjectId();
		assertEquals(dana, users.get(sys, id).getObjectName());
		assertEquals(id, users.get(sys, dana).getObjectId());
		// A lookup by ids or by names returns only the objects that are found, so nobody is
		// dropped and the result has one entry.
		assertEquals(2, users.get(sys, new int[] {id, boss.getObjectId()}).length);
		assertEquals(1, users.get(sys, new String[] {dana, "nobody"}).length);
		assertEquals(List.of(dana), names(users.getAllPstWFUser(boss)));
		assertTrue(names(users.getAllPstWFUser(sys, 42)).contains(dana));
		users.delete(created);
		try {
			users.get(sys, dana);
			fail("deleted");
		} catch (PmpObjectNotFoundException e) {
		}

		// ABCManager follows the same pattern for its own objects: login accounts and ordinary
		// objects, listed by Owner and by Parent.
		ABCManager tasks = ABCManager.getInstance();
		String runner = unique("o'build");
		tasks.create(sys, runner, "build-pw");
		PstUserAbstractObject build = tasks.login(runner, "build-pw");
		assertTrue(build instanceof ABC);
		String task = unique("task");
		PstAbstractObject abc = tasks.create(sys, task);
		abc.setAttribute("Owner", runner);
		abc.setAttribute("Parent", "7");
		tasks.commit(abc);
		assertEquals(List.of(task), names(tasks.getAllABC(build)));
		assertEquals(List.of(task), names(tasks.getAllABC(sys, 7)));
		assertEquals(task, tasks.get(sys, abc.getObjectId()).getObjectName());
		tasks.delete(abc);
		// Once deleted, the task no longer shows in its owner's list.
		assertEquals(List.of(), tasks.getAllABC(build));
	}

	@Test
	public void userAttributesTypesValuesOptionsRawTextAndNames() throws Exception
	{
		PstSystem sys = PstSystem.getInstance();
		PstWFUserManager users = PstWFUserManager.getInstance();
		String name = unique("frank");
		PstWFUser user = (PstWFUser)users.create(sys, name);
		try {
			// Email holds strings, so an Integer is refused with PmpTypeMismatchException.
			user.setAttribute("Email", Integer.valueOf(5));
			fail("an int in a string attribute");
		} catch (PmpTypeMismatchException e) {
		}
		user.setAttribute("Groups", new String[] {"staff"});
		// appendAttribute adds a value only once, so appending finance twice keeps a single copy.
		user.appendAttribute("Groups", "finance");
		user.appendAttribute("Groups", "finance");
		assertArrayEquals(new Object[] {"staff", "finance"}, user.getAttribute("Groups"));
		user.removeAttribute("Groups", "staff");
		assertArrayEquals(new Object[] {"finance"}, user.getAttribute("Groups"));

		// Option is one string of name:value pairs joined by ::. A name without a value, such as
		// Debug, reads back as its own name, and setting Size appends Size:3.
		user.setAttribute("Option", "MaxSize:10::Debug");
		user.setOption(users, "Size", "3");
		assertEquals("3", user.getOption("Size"));
		assertEquals("10", user.getOption("MaxSize"));
		assertEquals("Debug", user.getOption("Debug"));
		// Setting an existing name replaces its value in place, null removes the entry, and Size
		// keeps its position, giving MaxSize:20::Size:4.
		user.setOption(users, "MaxSize", "20");
		user.setOption(users, "Debug", null);
		user.setOption(users, "Size", "4");
		assertEquals("MaxSize:20::Size:4", user.getAttribute("Option")[0]);

		// The raw attribute is written as UTF-8 bytes, so non-ASCII characters survive the commit
		// and the reload.
		user.setRawAttributeUtf("Resume", "Zoë – naïve ✓");
		users.commit(user);
		PstWFUser got = (PstWFUser)users.get(sys, name);
		assertEquals("Zoë – naïve ✓", got.getRawAttributeAsUtf8("Resume"));
		// Setting null clears the raw value.
		got.setRawAttributeUtf("Resume", null);
		assertNull(got.getRawAttributeAsString("Resume"));
		assertArrayEquals(new Object[] {"finance"}, got.getAttribute("Groups"));
		try {
			// Renaming to a name already in use throws PmpDuplicateObjectException.
			got.setObjectName("alice");
			fail("alice is taken");
		} catch (PmpDuplicateObjectException e) {
		}
	}

	@Test
	public void managerQueriesAndAttributeCopies() throws Exception
	{
		PstSystem sys = PstSystem.getInstance();
		PstWFUserManager users = PstWFUserManager.getInstance();
		int alice = users.get(sys, "alice").getObjectId(), carol = users.get(sys, "carol").getObjectId();
		// In filters, = with % matches a pattern and == matches exactly, and clauses are joined
		// with && or ||.
		assertTrue(contains(users.findId(sys, "(om_acctname='a%')"), alice));
		assertEquals(List.of("alice"), List.of(users.findName(sys, "(om_acctname='al%')")));
		assertEquals(List.of("carol"), List.of(users.findName(sys, "((Groups=='finance') && (om_acctname='c%'))")));
		assertArrayEquals(new Object[] {"carol@site.example"},
			users.findAttribute(sys, "((Groups='fin%') && (om_acctname='c%'))", "Email"));
		assertEquals(2, users.getCount(sys, "(om_acctname=='alice') || (om_acctname=='bob')"));
		// Given a role name and null, findName lists the role's members. Given a link name and a
		// user, findAttribute follows that user's link, here from bob to his manager carol.
		assertEquals(List.of("bob"), List.of(users.findName(sys, "approvers", null)));
		assertArrayEquals(new Object[] {"carol@site.example"}, users.findAttribute(sys, "manager", users.get(sys, "bob"), "Email"));
		assertArrayEquals(new Object[] {"bob@site.example"}, users.findAttribute(sys, "approvers", null, "Email"));
		// bulkGetAttribute returns one list per id, in the order the ids are given.
		List[] values = users.bulkGetAttribute(sys, new int[] {alice, carol}, "Groups");
		assertEquals(List.of("staff"), values[0]);
		assertEquals(List.of("staff", "finance"), values[1]);
		assertEquals("carol", PstManager.getNameById(sys, carol));
		assertEquals(carol, PstManager.getIdByName(sys, users.getOrgId(), "carol"));

		ABCManager tasks = ABCManager.getInstance();
		// Email is added to the task type only for this test and removed in finally. After
		// removal, isValueValid on Email throws.
		tasks.addAttribute(sys, "Email", false);
		try {
			PstAbstractObject task = tasks.create(sys, unique("task"));
			PstAbstractObject from = users.create(sys, unique("hank"));
			from.setAttribute("Email", "hank@site.example");
			from.setAttribute("Groups", new String[] {"staff", "finance"});
			from.setRawAttributeUtf("Resume", "Hank");
			users.commit(from);
			PstAbstractObject to = users.create(sys, unique("gina"));
			// copyAttValues copies single, multi-valued and raw attributes, and it also copies
			// into an object of another type that has the attribute.
			users.copyAttValues(from, to, new String[] {"Email", "Groups", "Resume"});
			assertEquals("hank@site.example", to.getStringAttribute("Email"));
			assertArrayEquals(new Object[] {"staff", "finance"}, to.getAttribute("Groups"));
			assertEquals("Hank", to.getRawAttributeAsUtf8("Resume"));
			users.copyAttValues(from, task, new String[] {"Email"});
			assertEquals("hank@site.example", task.getAttribute("Email")[0]);
		} finally {
			tasks.removeAttribute(sys, "Email");
		}
		try {
			tasks.isValueValid("Email", "x");
			fail("Email was removed from task");
		} catch (PmpException e) {
		}
	}

	private static boolean contains(int[] ids, int id)
	{
		for (int i : ids)
			if (i == id)
				return true;
		return false;
	}
}
