/*
 * Base for user objects that keep the OmsSession they were created or logged in with. Constructors
 * either take an existing user and reuse its session, take a session directly, or wrap an
 * OmsMember and adopt the member's session; the three-argument forms pass a null password to the
 * superclass. Password, temporary password and inactive-state calls go to the OmsMember from
 * getMember. swapSession and disconnect end the held session.
 */
package oct.pst;

import oct.omm.client.OmsMember;
import oct.omm.client.OmsOrganization;
import oct.omm.client.OmsSession;
import oct.omm.common.OmsAuthException;
import oct.omm.common.OmsException;
import oct.pmp.exception.PmpInternalException;
import oct.pmp.exception.PmpObjectCreationException;
import oct.pmp.exception.PmpWrongPasswordException;

public abstract class PstUserAbstractObject extends PstAbstractObject
{
	private String host = null;
	private int port = 0;
	private String username = null;
	private String password = null;
	private OmsSession session = null;

	protected PstUserAbstractObject( PstUserAbstractObject user,
		OmsOrganization org, String memberName, String password) 
		throws PmpInternalException, PmpObjectCreationException
	{
		// The superclass and the field both receive user's session, so the new object shares that
		// connection.
		super(user.getSession(), org, memberName, password);

		session = user.getSession();
	}

	protected PstUserAbstractObject(OmsSession sess, 
		OmsOrganization org, String memberName, String password)
		throws PmpInternalException, PmpObjectCreationException
	{
		super(sess, org, memberName, password);
		session = sess;
	}

	protected PstUserAbstractObject( PstUserAbstractObject user,
		OmsOrganization org, String memberName) 
		throws PmpInternalException, PmpObjectCreationException
	{
		super(user.getSession(), org, memberName, null);

		session = user.getSession();
	}

	protected PstUserAbstractObject(OmsSession sess, 
		OmsOrganization org, String memberName)
		throws PmpInternalException, PmpObjectCreationException
	{
		super(sess, org, memberName, null);
		session = sess;
	}

	protected PstUserAbstractObject(OmsMember member)
	{
		super(member);

		session = member.getSession();
	}

	/**
	 * OmsAuthException is caught before the wider OmsException, so a rejected old password
	 * surfaces as PmpWrongPasswordException and other Oms errors as PmpInternalException.
	 */
	public void setPassword(String oldPassword, String newPassword)
		throws PmpWrongPasswordException, PmpInternalException
	{
		try
		{
			OmsMember member = getMember();
			member.setPassword(oldPassword, newPassword);
		}
		catch(OmsAuthException e)
		{
			throw new PmpWrongPasswordException(e.toString());
		}
		catch(OmsException f)
		{
			throw new PmpInternalException(f.toString());
		}
	}

	/**
	 * Returns whatever temporary password the member call produces, with the same exception
	 * mapping as setPassword.
	 */
	public String setGetTempPassword()
		throws PmpWrongPasswordException, PmpInternalException
	{
		try
		{
			OmsMember member = getMember();
			return member.setGetTempPassword();
		}
		catch(OmsAuthException e)
		{
			throw new PmpWrongPasswordException(e.toString());
		}
		catch(OmsException f)
		{
			throw new PmpInternalException(f.toString());
		}
	}	
	
	/**
	 * Unlike the password calls, Oms errors here propagate unwrapped.
	 */
	public void setInactive() throws OmsException
	{
		OmsMember member = getMember();
		member.setInactive();
	}
	
	public boolean isInactive() throws OmsException
	{
		OmsMember member = getMember();
		return member.isInactive();
	}
	
	public OmsSession getSession()
	{
		return session;
	}

	/**
	 * The old session is disconnected first; if that throws, the field keeps the old session and
	 * PmpInternalException is raised.
	 */
	public void swapSession(OmsSession sess) throws PmpInternalException
	{
		System.out.println("Swapping session within user!");
		//Let's disconnect this session altogether.
		try
		{
			session.disconnect();
			session = sess;
		}
		catch(OmsException e)
		{
			throw new PmpInternalException(e.toString());
		}
		System.out.println("Swap done!");
		
	}
	
	/**
	 * The PmpInternalException raised here carries no text from the Oms error.
	 */
	protected void disconnect() throws PmpInternalException
	{
		try
		{
			session.disconnect();
		}
		catch(OmsException e)
		{
			throw new PmpInternalException();
		}
	}
}
