/*
 * Checks that a PepCommentVector survives a round trip through getBytes and getComments, and that
 * it sorts by date, user or content and merges with another vector. sample() gives three comments
 * that are not in order by any field.
 */
package oct.pep;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PepCommentTest
{
	private static List<String> users(PepCommentVector comments)
	{
		List<String> users = new ArrayList<>();
		for (int i = 0; i < comments.size(); i++)
			users.add(comments.getCommentAt(i).getByUser());
		return users;
	}

	private static PepCommentVector sample()
	{
		PepCommentVector comments = new PepCommentVector();
		// The round trip drops the '^' and '~' in this content, as the first test asserts.
		comments.addComment("Mar 05, 2026", "carol", "b^ad~ly");
		comments.addComment("Jan 10, 2025", "alice", "zeta");
		comments.addComment("Jul 20, 2026", "bob", "alpha");
		return comments;
	}

	@Test
	public void commentsSurviveBytesAndLoseTheirDelimiters()
	{
		PepCommentVector back = PepCommentVector.getComments(sample().getBytes());
		assertEquals(3, back.size());
		PepComment first = back.getCommentAt(0);
		assertEquals("Mar 05, 2026", first.getDateString());
		assertEquals("carol", first.getByUser());
		assertEquals("badly", first.getContent());
		assertEquals(sample().getCommentAt(2).getDate(), back.getCommentAt(2).getDate());
		assertEquals(0, PepCommentVector.getComments(null).size());
		PepCommentVector late = sample();
		// A date text that cannot be read as a date still round-trips its content.
		late.addComment("soon", "dan", "late");
		assertEquals("late", PepCommentVector.getComments(late.getBytes()).getCommentAt(3).getContent());
	}

	@Test
	public void commentsSortByEachFieldAndMerge()
	{
		PepCommentVector comments = sample();
		comments.sort(PepComment.DATE_FIELD);
		// Sorting the date texts alphabetically would give alice, bob, carol, so this order shows
		// that the dates are parsed.
		assertEquals(List.of("alice", "carol", "bob"), users(comments));
		comments.sort(PepComment.BY_FIELD);
		assertEquals(List.of("alice", "bob", "carol"), users(comments));
		comments.sort(PepComment.CONTENT_FIELD);
		// The content with '^' and '~' sorts between alpha and zeta.
		assertEquals(List.of("bob", "carol", "alice"), users(comments));
		// Merging appends the other vector in its stored order and keeps duplicates; merging null
		// changes nothing.
		comments.mergeComments(sample());
		comments.mergeComments(null);
		assertEquals(List.of("bob", "carol", "alice", "carol", "alice", "bob"), users(comments));
	}
}
