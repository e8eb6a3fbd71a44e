/*
 * Checks Security.getAccess, which adds up the access bits that a member's roles and links give
 * toward a target member. It also checks the bit test helpers, a first-in-first-out Queue and
 * IntComparator. The role and link tables map names to access codes written as strings, and a
 * connected OmsSession resolves members in the employee organization.
 */
package oct.util.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;
import java.util.NoSuchElementException;

import org.junit.Test;

import oct.omm.client.OmsMember;
import oct.omm.client.OmsOrganization;
import oct.omm.client.OmsSession;

public class GeneralTest
{
	@Test
	public void accessAddsTheBitsOfRolesAndLinksAndMyselfAppliesToTheMemberItself() throws Exception
	{
		OmsSession sess = new OmsSession();
		sess.connect("omm", null, "admin_user", "<password>");
		OmsOrganization employees = new OmsOrganization(sess, "employee");
		OmsMember partner = new OmsMember(sess, 57693);
		Hashtable roles = new Hashtable();
		roles.put("get_sales_team", String.valueOf(Security.DELETE_ACCESS));
		roles.put("get_eng_team", String.valueOf(Security.READ_ACCESS));
		Hashtable links = new Hashtable();
		links.put("TeamMember", String.valueOf(Security.READ_ACCESS | Security.WRITE_ACCESS));
		// The myself entry applies only when the member is the target itself.
		links.put("myself", String.valueOf(Security.CREATE_ACCESS));

		OmsMember jdoe = new OmsMember(sess, employees, "jdoe");
		// The expected sums depend on which roles and links each employee has in the directory;
		// cwhite has none that grant access.
		assertEquals(9, Security.getAccess(sess, jdoe, partner, roles, links));
		assertEquals(3, Security.getAccess(sess, new OmsMember(sess, employees, "bjones"), partner, roles, links));
		assertEquals(0, Security.getAccess(sess, new OmsMember(sess, employees, "cwhite"), partner, roles, links));
		// Toward himself, jdoe gets only the myself entry, the create bit.
		assertEquals(Security.CREATE_ACCESS, Security.getAccess(sess, jdoe, jdoe, roles, links));
		// With a null target, jdoe gets the same code as toward the partner.
		assertEquals(9, Security.getAccess(sess, jdoe, null, roles, links));

		// The is* helpers each test one bit of a combined code.
		int code = Security.READ_ACCESS | Security.WRITE_ACCESS | Security.DELETE_ACCESS;
		assertTrue(Security.isReadable(code));
		assertTrue(Security.isWriteable(code));
		assertTrue(Security.isDeleteable(code));
		assertFalse(Security.isCreateable(code));
		assertFalse(Security.isReadable(Security.NO_ACCESS));
	}

	@Test
	public void queueIsFirstInFirstOutAndIntComparatorOrdersIntegers()
	{
		Queue queue = new Queue();
		assertTrue(queue.isEmpty());
		queue.enqueue("a");
		queue.enqueue("b");
		assertEquals("a", queue.peek());
		assertEquals(2, queue.getSize());
		assertEquals("a", queue.dequeue());
		assertEquals("b", queue.dequeue());
		assertTrue(queue.isEmpty());
		try {
			// dequeue on an empty queue throws NoSuchElementException.
			queue.dequeue();
			fail("empty queue");
		} catch (NoSuchElementException e) {
		}
		IntComparator cmp = new IntComparator();
		// IntComparator compares numerically, so 2 comes before 10, unlike in string order.
		assertTrue(cmp.compare(Integer.valueOf(2), Integer.valueOf(10)) < 0);
		assertTrue(cmp.compare(Integer.valueOf(10), Integer.valueOf(2)) > 0);
		assertEquals(0, cmp.compare(Integer.valueOf(4), Integer.valueOf(4)));
	}
}
