/*
 * Logs users in against the Oms server and builds the managed user class for them by reflection.
 * Each login overload ends in the four-argument form. That form disconnects a previous ordinary
 * user's session, reads the pool name from a ResourceBundle and connects a new OmsSession for this
 * manager's organization. It then passes the resulting OmsMember to the one-argument OmsMember
 * constructor of m_className. Authentication failures become PmpWrongPasswordException, and other
 * Oms and reflection failures become PmpInternalException. logout disconnects a user's session.
 */
package oct.pst;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oct.omm.client.OmsMember;
import oct.omm.client.OmsOrganization;
import oct.omm.client.OmsSession;
import oct.omm.common.OmsAuthException;
import oct.omm.common.OmsConnException;
import oct.omm.common.OmsException;
import oct.omm.common.OmsNotFoundException;
import oct.omm.common.OmsParamException;
import oct.pmp.exception.PmpDisabledUserException;
import oct.pmp.exception.PmpInternalException;
import oct.pmp.exception.PmpManagerCreationException;
import oct.pmp.exception.PmpUserSessionException;
import oct.pmp.exception.PmpWrongPasswordException;

public abstract class PstUserManager extends PstManager
{
	private final static String LOGIN_CFG = "pst";
	private final static String HOST = "POOLNAME";
	/**
	 * Parameter type used to find the user class's constructor.
	 */
	private final static String MEMBER_CLASS = "oct.omm.client.OmsMember";

	private static PstUserManager userManager = null;

	protected PstUserManager(PstUserAbstractObject user,
		String orgName, String className)
		throws PmpManagerCreationException
	{
		super(user, orgName, className);
	}

	public PstUserAbstractObject login(String username, String password)
		throws PmpWrongPasswordException, PmpDisabledUserException, 
		       MissingResourceException, PmpUserSessionException,
				 PmpInternalException
	{
		// Defaults: no previous user and the default properties resource.
		return login(null, username, password, null);
	}

	public PstUserAbstractObject login(String username, String password, String prop)
		throws PmpWrongPasswordException, PmpDisabledUserException,
		       MissingResourceException, PmpUserSessionException,
				 PmpInternalException
	{
		return login(null, username, password, prop);
	}

	public PstUserAbstractObject login(PstUserAbstractObject oldUser, 
		String username, String password)
		throws PmpWrongPasswordException, PmpDisabledUserException, 
		       MissingResourceException, PmpUserSessionException,
				 PmpInternalException
	{
		return login(oldUser, username, password, null);
	}

	public PstUserAbstractObject login(PstUserAbstractObject oldUser, 
		String username, String password, String prop)
		throws PmpWrongPasswordException, PmpDisabledUserException, 
		       MissingResourceException, PmpUserSessionException,
				 PmpInternalException
	{
		PstUserAbstractObject newUser = null;
		String propname = null;
		
		// Null or empty prop falls back to the pst resource.
		if(prop == null || prop.length() == 0)
		{
			propname = LOGIN_CFG;
		}
		else
		{
			propname = prop;
		}

		try
		{
			// Guest and system users keep their session. Any other previous user's session is disconnected
			// before the new login.
			if(oldUser != null && !(oldUser instanceof PstGuest) && !(oldUser instanceof PstSystem))
			{
				//Get rid of the old user.
				oldUser.getSession().disconnect();
				oldUser = null;
			}
			
			//Read the pool name from the login properties.
			ResourceBundle bundle = ResourceBundle.getBundle(propname);

			// getBundle and getString throw MissingResourceException when the resource or the
			// POOLNAME key is absent, and neither is caught here; by then a previous user's
			// session is already disconnected.
			String host = bundle.getString(HOST);

			OmsSession session = new OmsSession();

			// Connects with the name held in m_organization; a rejected login surfaces as
			// OmsAuthException and is mapped below.
			session.connect(host, m_organization.getName(), username,
				password);

			OmsOrganization org = new OmsOrganization(session,
				m_organization.getName());

			OmsMember member = new OmsMember(session, org, username);

			//Instantiate the managed user class through its OmsMember constructor.
			Class classObject = null;
			Class [] classParam = new Class[1];
			Constructor classConstructor = null;
			
			// m_className must name a class declaring a constructor that takes exactly one
			// OmsMember; otherwise NoSuchMethodException is wrapped below.
			classObject = Class.forName(m_className);

			classParam[0] = Class.forName(MEMBER_CLASS);
			classConstructor = classObject.getDeclaredConstructor(classParam);
			
			Object [] paramObj = new Object[1];
			paramObj[0] = member;
			// An exception thrown inside the user constructor arrives as
			// InvocationTargetException; a class that is not a PstUserAbstractObject fails the
			// cast with an uncaught ClassCastException.
			newUser = (PstUserAbstractObject)classConstructor.newInstance(paramObj);
			return newUser;
		}
		catch(OmsAuthException e)
		{
			throw new PmpWrongPasswordException(e.toString());	
		}
		catch(OmsConnException e)
		{
			e.printStackTrace();
			throw new PmpInternalException(e.toString());
		}
		catch(OmsParamException f)
		{
			throw new PmpInternalException(f.toString());
		}
		catch(OmsNotFoundException g)
		{
			throw new PmpInternalException(g.toString());
		}
		catch(OmsException h)
		{
			throw new PmpInternalException(h.toString());
		}
		catch(ClassNotFoundException q)
		{
			throw new PmpInternalException(q.toString());
		}
		catch(NoSuchMethodException r)
		{
			throw new PmpInternalException(r.toString());
		}
		catch(InvocationTargetException s)
		{
			throw new PmpInternalException(s.toString());
		}
		catch(InstantiationException t)
		{
			throw new PmpInternalException(t.toString());
		}
		catch(IllegalAccessException u)
		{
			throw new PmpInternalException(u.toString());
		}
	}

	public void logout(PstUserAbstractObject oldUser) throws PmpInternalException
	{
		try
		{
			// Disconnects any user, including guest and system users whose sessions login leaves
			// open.
			oldUser.getSession().disconnect();
		}
		catch(OmsException e)
		{
			throw new PmpInternalException(e.toString());
		}
	}
}
