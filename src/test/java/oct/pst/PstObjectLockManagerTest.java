/*
 * Checks the optimistic locks of PstObjectLockManager and the day arithmetic of
 * PstTimeAbstractObject. A read lock is a long stamp, and a write lock is granted only against the
 * current stamp and only while no write lock is held. Once a write lock is released, the old stamp
 * reports READ_LOCK_MODIFIED and a fresh read lock is needed.
 */
package oct.pst;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class PstObjectLockManagerTest
{
	@Test
	public void optimisticLocksOfOneObject() throws Exception
	{
		PstObjectLockManager locks = PstObjectLockManager.getInstance();
		PstAbstractObject obj = PstWFUserManager.getInstance().create(PstSystem.getInstance(), Flows.unique("locked"));
		long read = locks.getReadLock(obj);
		// Repeated read locks on an unchanged object return the same stamp.
		assertEquals(read, locks.getReadLock(obj));
		assertEquals(PstObjectLockManager.LOCK_OBTAIN_SUCCESS, locks.getWriteLock(obj, read));
		assertEquals(PstObjectLockManager.OBJECT_LOCKED, locks.getWriteLock(obj, read));
		// The pause puts the release at a later millisecond than the stamp that was read, and
		// after the release that stamp counts as modified.
		Thread.sleep(2);
		assertEquals(PstObjectLockManager.LOCK_RELEASE_SUCCESS, locks.releaseWriteLock(obj, read));
		assertEquals(PstObjectLockManager.READ_LOCK_MODIFIED, locks.getWriteLock(obj, read));
		long again = locks.getReadLock(obj);
		assertEquals(PstObjectLockManager.LOCK_OBTAIN_SUCCESS, locks.getWriteLock(obj, again));
		PstAbstractObject other = PstWFUserManager.getInstance().create(PstSystem.getInstance(), Flows.unique("unlocked"));
		// A stamp read from one object gives no lock on another object that has no read lock.
		assertEquals(PstObjectLockManager.READ_LOCK_MISSING, locks.getWriteLock(other, again));
	}

	@Test
	public void daysAreAddedAndCountedAcrossAMonthEnd()
	{
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(2026, Calendar.JANUARY, 30, 9, 0);
		Date jan30 = cal.getTime();
		// Adding three days to the 30th of the month crosses into the next month and lands on the
		// 2nd.
		Date feb2 = PstTimeAbstractObject.addDays(jan30, 3);
		cal.setTime(feb2);
		assertEquals(Calendar.FEBRUARY, cal.get(Calendar.MONTH));
		assertEquals(2, cal.get(Calendar.DAY_OF_MONTH));
		// getDaysDiff(later, earlier) is positive, the swapped call is negative, and a null first
		// date gives 0.
		assertEquals(3, PstTimeAbstractObject.getDaysDiff(feb2, jan30));
		assertEquals(-3, PstTimeAbstractObject.getDaysDiff(jan30, feb2));
		assertEquals(0, PstTimeAbstractObject.getDaysDiff(null, feb2));
	}
}
