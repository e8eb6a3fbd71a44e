package oct.pst;

import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;

/**
* This class provides an optimistic locking scheme
* for PstObjects.
*
* To do an R/M/C operation using the optimistic scheme
* do the following:
* 
*	1. Get a read lock using
*		getReadLock(PstAbstractObject object);
*
*	2. Do any modifications to PstAbstractObject data that you
*	   need to.
*
*	3. Get a write lock using
*		getWriteLock(PstAbstractObject, readLock);
*
*		Look for a return value of LOCK_OBTAIN_SUCCESS.
*
*		IF LOCK_OBTAIN_SUCCESS is NOT returned you should assume
*		that the data in the object has changed.
*
*	4. Perform the save operation.
*
*	5. Release the write lock using
*		releaseWriteLock(PstAbstractObject, readLock);
*
*	6. If you need to perform multiple operations on the object, repeat step 1 to get a
*	   new read lock.  
*
*/
public class PstObjectLockManager
{
	/**
	 * Result codes from the lock calls. main prints them by indexing an array with these values,
	 * so they must stay 0 to 5 in this order.
	 */
	public final static int
		LOCK_OBTAIN_SUCCESS = 			0,
		LOCK_RELEASE_SUCCESS =			1,
		READ_LOCK_MISSING =				2,
		READ_LOCK_MODIFIED = 			3,
		OBJECT_LOCKED = 				4,
		WRITE_LOCK_RESET = 				5;

	/**
	 * Created lazily by getInstance. The maps below are static but are only allocated by the
	 * constructor.
	 */
	private static PstObjectLockManager manager = null;

	//Read lock ids and write lock times, keyed by object id.
	private static HashMap readMap = null;
	/**
	 * Holds the time, in milliseconds, at which each object's write lock was taken.
	 */
	private static HashMap writeMap = null;

	//Access times.  This is for cleaning the read lock table.
	private static TreeMap access = null;
	
	//The default timeout for a write lock.
	private static long lockTimeOut = 3600000;
	
	//The max locks is two thousand
	private static int max_locks = 2000;

	//The lock threshold is 70%
	private static double threshold = 0.7;

	//The time the cleanup thread sleeps for
	private static long cleanup_sleep_time =  1000*60*120;

	/**
	 * Allocates the lock tables and starts the cleanup thread. This runs once per created
	 * instance.
	 */
	private PstObjectLockManager()
	{
		//Initialize the read map.
		readMap = new HashMap(max_locks);
		writeMap = new HashMap(max_locks);
		access = new TreeMap();

		//Set up the thread that does lock cleanup.
		Thread maintainThreshold = new Thread()
		{
			public void run()
			{
				// Runs for the life of the JVM. After a cleanup pass it loops straight back to
				// recheck, and it sleeps only when the table is under the threshold.
				while(true)
				{
					int reads = readMap.size();

					// With the defaults, cleanup starts above 1400 read locks (2000 * 0.7).
					if(((double)reads/max_locks) > threshold)
					{
						// For example, 1500 read locks with the defaults gives 1500 - 1400 = 100
						// entries to drop.
						int numOfDelete = reads - (int)(max_locks*threshold);

						//Drop the oldest read locks first, holding the manager's lock as the lock calls do.
						synchronized(PstObjectLockManager.this)
						{
						for(int i=0; i<numOfDelete && !access.isEmpty(); i++)
						{
							// access is sorted by time, so firstKey is the oldest stamp. Dropping
							// a read lock makes that holder's next getWriteLock return
							// READ_LOCK_MISSING.
							Integer memInt = (Integer)access.remove(access.firstKey());
							readMap.remove(memInt);
						}
						}
					}
					else
					{
						try
						{
							sleep(cleanup_sleep_time);
						}
						catch(Exception e)
						{}
					}
				}
			}
		};

		// Daemon, so this endless loop never keeps the JVM alive.
		maintainThreshold.setDaemon(true);
		maintainThreshold.start();
	}

	public static synchronized PstObjectLockManager getInstance()
	{
		if(manager == null)
		{
			manager = new PstObjectLockManager();
		}

		return manager;
	}

	//Get the current lock id.
	public synchronized long getReadLock(PstAbstractObject obj)
	{
		Integer memInt = new Integer(obj.getObjectId());
		
		// Every caller gets the same id until the entry is re-stamped by a release or dropped by
		// cleanup.
		Long lockId = (Long)readMap.get(memInt);
		
		// The first reader creates the id, a new stamp.
		if(lockId == null)
		{
        	                Long accessTime = newStamp();
                        	readMap.put(memInt, accessTime);
                        	lockId = accessTime;

				access.put(accessTime, memInt);
		}
		
		return lockId.longValue();
	}
	
	// The current time in milliseconds, moved on past the stamps that access already holds.
	private Long newStamp()
	{
		Long stamp = new Long(new Date().getTime());
		while(access.containsKey(stamp))
			stamp = new Long(stamp.longValue() + 1);
		return stamp;
	}

	//The only way to get a write lock.
	public synchronized int getWriteLock(PstAbstractObject obj, long readLockId)
	{
		//First of all we should check to see if the read lock matches.
		Integer memInt = new Integer(obj.getObjectId());
		Long curLockId = (Long)readMap.get(memInt);
		
		// No entry means cleanup dropped it, or no read lock was ever taken.
		if(curLockId == null)
			return READ_LOCK_MISSING;
			
		// A different id means a write lock was released since this caller read, so its data may
		// be stale.
		if(curLockId.longValue() != readLockId)
			return READ_LOCK_MODIFIED;
			
		//Now we should check to see if there is a write lock present.
		Long writeLockAge = (Long)writeMap.get(memInt);
		long now = new Date().getTime();
		
		if(writeLockAge != null)
		{
			// With the default of 3600000 ms, a lock older than one hour is cleared. The caller
			// still does not get the lock, and the release re-stamps the read id, so it must take
			// a new read lock first.
			if(now - writeLockAge.longValue() > lockTimeOut)
			{
				//Reset the lock.
				releaseWriteLock(obj);
				return WRITE_LOCK_RESET;
			}
			else
			{
				return OBJECT_LOCKED;
			}
		}
		else
		{
			//Set the write lock.
			writeMap.put(memInt, new Long(now));
		}
		
		// Reached only when the read id matches and no write lock was present.
		return LOCK_OBTAIN_SUCCESS;
	}
	
	/**
	 * Releases only if a write lock exists and the read id still matches; otherwise nothing
	 * changes. It always returns LOCK_RELEASE_SUCCESS, so the result does not say whether anything
	 * was released.
	 */
	public synchronized int releaseWriteLock(PstAbstractObject obj, long readLock)
	{
		Integer memInt = new Integer(obj.getObjectId());
		
		Long curReadLockId = (Long)readMap.get(memInt);
		
		if(writeMap.get(memInt) != null && curReadLockId != null && curReadLockId.longValue() == readLock)
		{
			writeMap.remove(memInt);

			//We re-add the object to the hash map and to access to simulate a
			//most recently used access pattern.
			Long stamp = newStamp();
			access.remove(curReadLockId);
			readMap.put(memInt, stamp);
			access.put(stamp, memInt);
		}

		return LOCK_RELEASE_SUCCESS;
	}
	
	
	/**
	* Use this method only internally.
	* This might screw up the read locks for long running
	* operations.
	*/
	private synchronized int releaseWriteLock(PstAbstractObject obj)
	{
		Integer memInt = new Integer(obj.getObjectId());
		
		Long curReadLockId = (Long)readMap.get(memInt);
		
		// Ignores the read id. It clears whatever write lock exists and re-stamps the read id,
		// which invalidates every outstanding read lock for the object.
		if(writeMap.get(memInt) != null)
		{
			writeMap.remove(memInt);

			//We re-add the object to the hash map and to access to simulate a
			//most recently used access pattern.
			Long stamp = newStamp();
			access.remove(curReadLockId);
			readMap.put(memInt, stamp);
			access.put(stamp, memInt);
		}

		return LOCK_RELEASE_SUCCESS;
	}

	private static PstAbstractObject obj = null;

	public static void main(String[] args)
	{
		String[] results = {"LOCK_OBTAIN_SUCCESS", "LOCK_RELEASE_SUCCESS",
		"READ_LOCK_MISSING", "READ_LOCK_MODIFIED", "OBJECT_LOCKED", "WRITE_LOCK_RESET"};
	
		//Get an abstract object.
		try
		{
			PstWFUserManager pMgr = PstWFUserManager.getInstance();
			obj = pMgr.login("sampleuser", "<password>");
		}
		catch(Exception e)
		{
			System.out.println("Exception thrown: "+e.toString());
		}
		
		// These settings shrink the limits so the test runs in seconds. With 10 locks and 0.01,
		// (int)(10 * 0.01) = 0 locks are kept, so cleanup drops every read lock it finds.
		setMaxLocks(10);
		setThreshold(0.01);
		setCleanupThreadSleepTime(2000);
		setLockTimeOut(1000);
	
		//Thread 1 gets a read lock and sleeps long enough for
		//another thread to get a read lock and write lock.
		//Its own write lock is then expected to fail.
		new Thread()
		{
			public void run()
			{
				PstObjectLockManager olMgr = PstObjectLockManager.getInstance();

				if(obj == null)
					return;
					
				long lock = olMgr.getReadLock(obj);
				System.out.println("A:Read Lock obtained: "+lock);
				Thread.yield();
				try
				{
					// While A sleeps, B takes and releases the write lock. That re-stamps the read
					// id, so A expects READ_LOCK_MODIFIED.
					sleep(3000);
				}
				catch(Exception e)
				{}
				
				int wlock = olMgr.getWriteLock(obj, lock);

				if(wlock != LOCK_OBTAIN_SUCCESS)
				{
					System.out.println("A:Could not obtain write lock. ");

					//See if the return value is correct.
					switch(wlock)
					{
						case READ_LOCK_MODIFIED:
							System.out.println("A:Lock result: "+results[wlock]);
							break;
						default:
							System.out.println("FAILED: Got lock result '"+results[wlock]+"' instead of '"+results[READ_LOCK_MODIFIED]+"'");
					}
				}
				else
				{
					System.out.println("A:Obtained write lock.");
					System.out.println("FAILED:  A should not be able to obtain lock.");
				}
			}
		}.start();

		//Thread 2 gets a read lock and a write lock, releases the write lock,
		//then sleeps long enough for the cleanup thread to run and tests
		//to make sure the read locks cleaned up.
		new Thread()
		{
			public void run()
			{
				PstObjectLockManager olMgr = PstObjectLockManager.getInstance();
				
				if(obj == null)
				{
					System.out.println("FAILED: No abstract object.");
					return;
				}
				
				long lock = olMgr.getReadLock(obj);
				System.out.println("B:Read Lock obtained: "+lock);

				int wlock = olMgr.getWriteLock(obj, lock);

				if(wlock != LOCK_OBTAIN_SUCCESS)
				{
					System.out.println("B:Could not obtain write lock: "+wlock);
					System.out.println("FAILED: B should be able to obtain a write lock.");
				}
				else
				{
					System.out.println("B:Obtained write lock.");
				}

				olMgr.releaseWriteLock(obj, lock);

				long lock2 = olMgr.getReadLock(obj);

				try
				{
					sleep(2000);
				}
				catch(Exception e)
				{}
				
				// After 2 seconds cleanup should have dropped the entry, so a fresh id with a
				// later time is expected.
				long lock3 = olMgr.getReadLock(obj);
				
				if(lock2 == lock3)
				{
					System.out.println("FAILED:  Thread did not clean up read locks.");
				}
				else
				{
					System.out.println("SUCCESS: Read locks cleaned up.");
				}
			}
		}.start();

		System.out.println("End Main.");
	}
	
	private static void setMaxLocks(int num)
	{
		max_locks = num;
	}
	
	private static void setThreshold(double t)
	{
		threshold = t;
	}

	private static void setCleanupThreadSleepTime(long millis)
	{
		cleanup_sleep_time = millis;
	}

	private static void setLockTimeOut(long millis)
	{
		lockTimeOut = millis;
	}
}
