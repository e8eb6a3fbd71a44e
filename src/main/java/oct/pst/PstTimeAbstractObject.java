/*
 * Adds date handling to PstAbstractObject: typed getters and setters for the StartDate,
 * ExpireDate, EffectiveDate, CompleteDate and Status attributes, plus static helpers that shift a
 * date by whole days and count the days between two dates with Calendar.
 */
package oct.pst;

import java.util.Calendar;
import java.util.Date;

import oct.omm.client.OmsMember;
import oct.omm.client.OmsOrganization;
import oct.omm.client.OmsSession;
import oct.pmp.exception.PmpException;
import oct.pmp.exception.PmpObjectCreationException;

/**
 * A class that represents processes  the concept of
 * StartDate and ExpireDate/Effective dates.
 *
 * I.E. Subclasses will automatically have methods to
 * get and set start/expire dates.
 */
public abstract class PstTimeAbstractObject extends PstAbstractObject
{
	public final static String ATTR_STATUS = "Status";

	protected PstTimeAbstractObject(OmsMember member)
	{
		super(member);
	}

	protected PstTimeAbstractObject(OmsSession session, OmsOrganization org,
		String memberName, String password) throws PmpObjectCreationException
	{
		super(session, org, memberName, password);
	}

	protected PstTimeAbstractObject(OmsSession session, OmsOrganization org,
		String password) throws PmpObjectCreationException
	{
		super(session, org, password);
	}

	protected PstTimeAbstractObject(PstUserAbstractObject user, OmsOrganization org,
		String memberName, String password) throws PmpObjectCreationException
	{
		super(user, org, memberName, password);
	}

	protected PstTimeAbstractObject(PstUserAbstractObject user, OmsOrganization org,
		String password) throws PmpObjectCreationException
	{
		super(user, org, password);
	}
	
	/**
	 * Works in the default time zone; a negative gap moves the date back, and Calendar.add carries
	 * over month and year ends.
	 */
	protected static Date addDays(Date dt, int gap)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);

		cal.add(Calendar.DATE, gap);
		return cal.getTime();
	}
	/**
	 * Counts dt1 minus dt2 in whole days by stepping the earlier calendar one day at a time until
	 * it is no longer earlier, so a part day rounds away from zero: dt1 three days and one hour
	 * after dt2 gives 4, the reverse gives -4, and equal dates give 0. A null argument also gives
	 * 0. The loop runs once per day of the gap.
	 */
	public static int getDaysDiff(Date dt1, Date dt2)
	{
		if(dt1 == null || dt2 == null)
			return 0;

		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(dt1);

		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(dt2);

		int daysBetween = 0;

		if(cal2.before(cal1))
		{
			while(cal2.before(cal1))
			{
				cal2.add(Calendar.DATE, 1);
				daysBetween++;
			}
		}
		else
		{
			if(cal2.after(cal1))
			{
				while(cal2.after(cal1))
				{
					cal1.add(Calendar.DATE, 1);
					daysBetween--;
				}
			}
		}

		return daysBetween;
	}

	public Date getStartDate()  throws PmpException 
	{
		// Takes the first value of the attribute and casts it to Date; a non-Date value throws
		// ClassCastException.
		return (Date) getAttribute("StartDate")[0];
	}

	public Date getExpireDate()  throws PmpException 
	{
		return (Date) getAttribute("ExpireDate")[0];
	}

	public Date getEffectiveDate()  throws PmpException 
	{
		return (Date) getAttribute("EffectiveDate")[0];
	}
	public Date getCompleteDate()  throws PmpException 
	{
		return (Date) getAttribute("CompleteDate")[0];
	}

	/**
	 * Each setter passes one value to setAttribute under the same attribute name that the matching
	 * getter reads.
	 */
	public void setStartDate(Date dt)  throws PmpException 
	{
		setAttribute("StartDate", dt);
	}

	public void setExpireDate(Date dt)  throws PmpException 
	{
		setAttribute("ExpireDate", dt);
	}

	public void setEffectiveDate(Date dt)  throws PmpException 
	{
		setAttribute("EffectiveDate", dt);
	}

	public void setCompleteDate(Date dt)  throws PmpException 
	{
		setAttribute("CompleteDate", dt);
	}

	/**
	 * Status is read as a String from the ATTR_STATUS attribute.
	 */
	public String getState()  throws PmpException 
	{
		return (String)getAttribute(ATTR_STATUS)[0];
	}
}
