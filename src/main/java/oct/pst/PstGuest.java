/*
 * Builds the guest user from a properties file on the class path: it reads the system
 * organization, user, password and pool name, connects an OmsSession with them, and wraps the
 * system user's member. The result is kept in a static field that the no-argument getInstance
 * returns. The attribute setters and append/remove methods do nothing and the getters return null,
 * so this object exposes no attributes of its own; delete, save and refresh defer to
 * PstUserAbstractObject.
 */
package oct.pst;

import java.io.IOException;
import java.io.InputStream;
import java.util.MissingResourceException;
import java.util.Properties;

import oct.omm.client.OmsMember;
import oct.omm.client.OmsOrganization;
import oct.omm.client.OmsSession;
import oct.omm.common.OmsConnException;
import oct.omm.common.OmsException;
import oct.omm.common.OmsNotFoundException;
import oct.omm.common.OmsParamException;
import oct.pmp.exception.PmpCommitObjectException;
import oct.pmp.exception.PmpDeleteObjectException;
import oct.pmp.exception.PmpInternalException;
import oct.pmp.exception.PmpInvalidAttributeException;
import oct.pmp.exception.PmpManagerCreationException;
import oct.pmp.exception.PmpObjectException;
import oct.pmp.exception.PmpTypeMismatchException;
import oct.pmp.exception.PmpUnsupportedTypeException;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.properties.EncryptableProperties;

public class PstGuest extends PstUserAbstractObject
{
	/**
	 * Cached guest; each call to getInstance(String) replaces it with a newly connected one.
	 */
	private static PstGuest guest = null;
	private static final String LOGIN_CFG = "pst";
	private static final String HOST = "POOLNAME";
	private static final String SYSTEM_USER = "SYSTEM_USER";
	private static final String SYSTEM_USER_PSWD = "SYSTEM_USER_PSWD";
	private static final String SYSTEM_ORG = "SYSTEM_ORG";
	

	private PstGuest(OmsMember member) throws PmpInternalException
	{
		super(member);
	}
	
	/**
	 * Connects with the default "pst" configuration only on the first call, then keeps returning
	 * the cached guest.
	 */
	public static PstGuest getInstance() throws MissingResourceException, PmpInternalException
	{
		if (guest == null)
			return getInstance(LOGIN_CFG);
		return guest;
	}

	public static PstGuest getInstance(String prop) throws MissingResourceException, PmpInternalException
	{
		try
		{
			String propname = null;
			// A null or empty name falls back to "pst", so pst.properties is read.
			if (prop == null || prop.length() == 0)
				propname = LOGIN_CFG;
			else 
				propname = prop;
				// The else covers only the assignment; loading and connecting run for both
				// branches. The file is looked up through PstSystem's class loader.
				InputStream is = PstSystem.class.getClassLoader().getResourceAsStream(propname + ".properties");
				// property values may be jasypt-encrypted
				StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
				encryptor.setPassword("ENCRYPTOR_PASSWORD_PLACEHOLDER");
				Properties props = new EncryptableProperties(encryptor); 
				// A missing file is reported as MissingResourceException, not wrapped like the
				// connection errors, with propname as its key.
				if (is == null)
					throw new MissingResourceException("No " + propname + ".properties on the class path", PstGuest.class.getName(), propname);
				props.load(is);
				is.close();
				// A key absent from the file gives null, which is passed on to connect unchanged.
				String systemuser = props.getProperty(SYSTEM_USER);
				String systemorg = props.getProperty(SYSTEM_ORG);
				String systemuser_pswd = props.getProperty(SYSTEM_USER_PSWD);
				String host = props.getProperty(HOST);
			oct.omm.client.OmsSession session = new OmsSession();
			System.out.println("A CON " + host + ", " + systemorg + ", " + systemuser);
			// Connects first, then finds the system user by name inside the system organization on
			// that same session.
			session.connect(host, systemorg, systemuser, systemuser_pswd);
			OmsOrganization org = new OmsOrganization(session, systemorg);
			OmsMember member = new OmsMember(session, org, systemuser);
			guest = new PstGuest(member);
		} catch (OmsConnException e)
		{
			throw new PmpInternalException(e.toString());
		} catch (OmsParamException paramException)
		{
			throw new PmpInternalException(paramException.toString());
		} catch (OmsNotFoundException notFoundException)
		{
			throw new PmpInternalException(notFoundException.toString());
		} catch (OmsException omsException)
		{
			throw new PmpInternalException(omsException.toString());
		} catch (IOException e)
		{
			throw new PmpInternalException(e.toString());
		}
		return guest;
	}

	/**
	 * Setters accept and discard values, so a guest's attributes cannot be changed through this
	 * class.
	 */
	public void setAttribute(int attributeId, Object attributeValue)
	{
	}

	public void setAttribute(int attributeId, Object[] attributeValues)
	{
	}

	public void setAttribute(String attributeName, Object attributeValue)
	{
	}

	public void setAttribute(String attributeName, Object[] attributeValues)
	{
	}

	/**
	 * Returns null rather than an empty array, so callers must check for null before reading
	 * values.
	 */
	public Object[] getAttribute(int attributeId)
	{
		return null;
	}

	public Object[] getAttribute(String attributeName)
	{
		return null;
	}

	protected void delete() throws PmpDeleteObjectException
	{
		super.delete();
	}

	protected void save() throws PmpCommitObjectException
	{
		super.save();
	}

	protected boolean refresh()
	{
		return super.refresh();
	}

	/**
	 * Declares the usual attribute exceptions but does nothing and throws none of them.
	 */
	public void appendAttribute(int attributeId, Object attributeValue) throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException
	{
	}

	public void appendAttribute(String attributeName, Object attributeValue) throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException
	{
	}

	public void removeAttribute(String attributeName, Object attributeValue) throws PmpUnsupportedTypeException, PmpInvalidAttributeException, PmpTypeMismatchException, PmpObjectException, PmpInternalException, PmpManagerCreationException
	{
	}
}
