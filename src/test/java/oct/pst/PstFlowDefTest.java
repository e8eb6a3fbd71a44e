/*
 * Exercises flow definitions and flow data objects through their singleton managers. A definition
 * is created, given attributes and committed, then read back. Data objects are written under
 * user-facing names that the definition's mapping list translates to stored attribute names. Each
 * test deletes what it made and checks that a later get throws PmpObjectNotFoundException. The
 * last test checks the type rules that isValueValid applies to each attribute.
 */
package oct.pst;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.List;

import org.junit.Test;

import oct.pmp.exception.PmpInvalidAttributeException;
import oct.pmp.exception.PmpObjectNotFoundException;

public class PstFlowDefTest
{
	@Test
	public void flowDefinitionsKeepTheirAttributesContentAndMappings() throws Exception
	{
		PstSystem sys = PstSystem.getInstance();
		PstFlowDefManager mgr = PstFlowDefManager.getInstance();
		PstFlowDef def = (PstFlowDef)mgr.create(sys, "Review");
		def.setAttribute(PstFlowDef.DISPLAY_NAME, "Document review");
		def.setRawAttribute(PstFlowConstant.ATTR_CONTENT, PstFlowTest.EXPENSE);
		// Each mapping entry reads user-name:stored-name, and getAllUserAttributes returns the
		// user names in this same order.
		def.setAttribute(PstFlowDef.MAPPING_LIST, new String[] {"amountLimit:intLimit", "amount:intAmount"});
		mgr.commit(def);

		PstFlowDef got = (PstFlowDef)mgr.get(sys, "Review");
		assertEquals("Document review", got.getStringAttribute(PstFlowDef.DISPLAY_NAME));
		assertEquals(PstFlowTest.EXPENSE, got.getRawAttributeAsString(PstFlowConstant.ATTR_CONTENT));
		assertTrue(mgr.getAllFlowDef(sys).stream().anyMatch(d -> d.getObjectName().equals("Review")));
		assertEquals(List.of("amountLimit", "amount"), got.getAllUserAttributes());
		// getOriginalValue turns a user name into its stored name through the mapping; a name with
		// no entry, such as other, comes back unchanged.
		assertEquals("intAmount", got.getOriginalValue(sys, "amount"));
		assertEquals("intLimit", got.getOriginalValue(sys, "amountLimit"));
		assertEquals("other", got.getOriginalValue(sys, "other"));
		assertEquals(List.of("review-draft", "review-check", "review-publish"), got.getBelongingStepDef(sys));

		mgr.delete(got);
		try {
			mgr.get(sys, "Review");
			fail("deleted");
		} catch (PmpObjectNotFoundException e) {
		}
	}

	@Test
	public void flowDataIsReadAndWrittenThroughMappedNames() throws Exception
	{
		PstUserAbstractObject alice = Flows.login("alice");
		// The mapping sends amount to intAmount, so the value written under amount below is stored
		// as intAmount.
		PstFlowDef def = Flows.define("", "amountLimit:floatRate", "amount:intAmount");
		PstFlowDataObject data = Flows.data(alice, def, "amount", Integer.valueOf(1500));
		PstFlowDataObjectManager mgr = PstFlowDataObjectManager.getInstance();
		PstFlowDataObject got = (PstFlowDataObject)mgr.get(alice, data.getObjectName());
		// Both the user name and the stored name read back the same value, so get resolves either
		// one through the definition's mapping.
		assertEquals(Integer.valueOf(1500), got.getAttribute("amount")[0]);
		assertEquals(Integer.valueOf(1500), got.getAttribute("intAmount")[0]);
		// The data object records the name of its definition under FLOW_DEF.
		assertEquals(def.getObjectName(), got.getAttribute(PstFlowDataObject.FLOW_DEF)[0]);
		// The filter matches on om_acctname, the object name column, and findAttribute returns the
		// stored intAmount value of each match, here exactly one.
		assertArrayEquals(new Object[] {Integer.valueOf(1500)},
			mgr.findAttribute(alice, "(om_acctname='" + data.getObjectName() + "')", "intAmount"));

		mgr.delete(got);
		try {
			mgr.get(alice, data.getObjectName());
			fail("deleted");
		} catch (PmpObjectNotFoundException e) {
		}
	}

	@Test
	public void valuesAreCheckedAgainstEachAttributeType() throws Exception
	{
		Flows.define("");
		PstFlowDataObjectManager data = PstFlowDataObjectManager.getInstance();
		// A value must match the attribute's own class: floatRate takes Double or Float but
		// refuses Integer, and dateDue refuses a date written as a string.
		assertTrue(data.isValueValid("intAmount", Integer.valueOf(1)));
		assertFalse(data.isValueValid("intAmount", "1"));
		assertTrue(data.isValueValid("floatRate", Double.valueOf(1)));
		assertTrue(data.isValueValid("floatRate", Float.valueOf(1)));
		assertFalse(data.isValueValid("floatRate", Integer.valueOf(1)));
		assertTrue(data.isValueValid("stringDecision", "x"));
		assertTrue(data.isValueValid("dateDue", new Date()));
		assertFalse(data.isValueValid("dateDue", "2026-01-01"));
		// A definition's content is binary, so a byte array passes and a String is refused.
		assertTrue(PstFlowDefManager.getInstance().isValueValid(PstFlowConstant.ATTR_CONTENT, new byte[1]));
		assertFalse(PstFlowDefManager.getInstance().isValueValid(PstFlowConstant.ATTR_CONTENT, "text"));
		// Arrays are judged by their component type, not by their contents: Integer[] passes and
		// int[] and String[] fail, yet an Object[] passes even when it holds a String.
		assertTrue(data.isValueValid("intAmount", new Integer[] {1, 2}));
		assertFalse(data.isValueValid("intAmount", new int[] {1, 2}));
		assertFalse(data.isValueValid("intAmount", new String[] {"1"}));
		assertTrue(data.isValueValid("intAmount", new Object[] {"any"}));
		// null is valid for any known attribute, while an unknown attribute name throws instead of
		// returning false.
		assertTrue(data.isValueValid("intAmount", null));
		try {
			data.isValueValid("noSuchAttribute", null);
			fail("unknown attribute");
		} catch (PmpInvalidAttributeException e) {
		}
	}
}
