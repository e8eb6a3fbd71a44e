/*
 * Logs in a configured system member and hands it out as a shared user object whose attribute
 * reads and writes do nothing. getInstance reads a properties resource from the class path through
 * a jasypt EncryptableProperties, connects an OmsSession to the configured pool with the
 * configured login, and wraps the named member of the configured organization. The result is kept
 * in a static field that the no-argument getInstance returns on later calls. The one-argument form
 * builds and stores a fresh instance on every call. Oms and I/O failures are rethrown as
 * PmpInternalException.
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

/**
 * This class allows a user to log in as a general system user
 * configured in the login properties file.
 *
 */
public class PstSystem extends PstUserAbstractObject
{
	private static PstSystem system = null;
	/**
	 * Base name of the default properties resource; ".properties" is appended when it is loaded.
	 */
	private static final String LOGIN_CFG = "pst";
	/**
	 * Property keys read from the loaded file; HOST holds the pool name passed to connect.
	 */
	private static final String HOST = "POOLNAME";
	
	private static final String USER = "NAME";
	private static final String PASSWD = "PASSWD";
	private static final String SYSTEM_USER = "SYSTEM_USER";
	private static final String SYSTEM_ORG = "SYSTEM_ORG";
	
	private PstSystem(OmsMember member) throws PmpInternalException
	{
		super(member);
	}
	
	/**
	 * Returns a static instance. The LOGIN_CFG properties supply the pool name,
	 * the login name and password, the system user and the system organization.
	 *
	 * Use this with care.  
	 * If you decide to use this make sure you know what you're doing privilege-wise.
	 *
	 */
	public static PstSystem getInstance() throws MissingResourceException, PmpInternalException
	{
		// Only the first call, or one made while no instance is stored, loads the default
		// resource; later calls return the stored object without reconnecting.
		if(system == null)
		{
			return getInstance(null);
		}
		else
		{
			return system;
		}
	}
	
	/**
	 * Builds a new system user from propname.properties, falling back to LOGIN_CFG when prop is
	 * null or empty, and replaces any stored instance.
	 */
	public static PstSystem getInstance(String prop) throws MissingResourceException, PmpInternalException
        {
		try{
			String propname = null;
                if(prop == null || prop.length() == 0)
                {
                        propname = LOGIN_CFG;
                }
                else
                {
                        propname = prop;
                }

                // Resolved through this class's loader, so the file must be on the class path; a
                // missing file yields null, which is checked below.
                InputStream is = PstSystem.class.getClassLoader().getResourceAsStream(propname+".properties");
                StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
                encryptor.setPassword("<encryption-password>");
                // EncryptableProperties decrypts values written as ENC(...) with this encryptor
                // when getProperty reads them; plain values come back unchanged.
                Properties props = new EncryptableProperties(encryptor);
                // A resource that is not found is reported as MissingResourceException.
                if (is == null)
                        throw new MissingResourceException("No " + propname + ".properties on the class path", PstSystem.class.getName(), propname);
                // An IOException from load or close ends in the last catch as
                // PmpInternalException.
                props.load(is);
                is.close();
                
		String username = props.getProperty(USER);
                String password = props.getProperty(PASSWD);
                String systemuser = props.getProperty(SYSTEM_USER);
                String systemorg = props.getProperty(SYSTEM_ORG);
		OmsSession session = new OmsSession();
                // The organization argument is null at connect; the system organization is only
                // named when the OmsOrganization is built on the next line.
                session.connect(props.getProperty(HOST),null,username,password);		
				OmsOrganization org1 = new OmsOrganization(session, systemorg);
				OmsMember member = new OmsMember(session,org1, systemuser);
				// Stored before returning so the no-argument getInstance reuses it.
				system = new PstSystem(member);
				return system;
				 }		
		catch(OmsConnException e)
		{
               		// Oms failures print their stack trace and are rethrown with only their text;
               		// the narrower Oms types are caught ahead of OmsException.
               		e.printStackTrace();
               		throw new PmpInternalException(e.toString());
        }
        catch(OmsParamException f)
        {
                f.printStackTrace();
                throw new PmpInternalException(f.toString());
        }
        catch(OmsNotFoundException g)
        {
                g.printStackTrace();
                throw new PmpInternalException(g.toString());
        }
        catch(OmsException h)
        {
                h.printStackTrace();
                throw new PmpInternalException(h.toString());
        }
        catch(IOException j)
        {
                // I/O errors are wrapped without printing a trace.
                throw new PmpInternalException(j.toString());
        }
       
    }
	
	//Override all of the calls with the null call
	public void setAttribute(int attributeId, Object attributeValue) {}

	public void setAttribute(int attributeId, Object[] attributeValues) {}

	public void setAttribute(String attributeName, Object attributeValue) {}

	public void setAttribute(String attributeName, Object[] attributeValues) {}

	/**
	 * Returns null rather than an array, so a caller must check before indexing the result.
	 */
	public Object[] getAttribute(int attributeId)
	{
		return null;
	}

	public Object[] getAttribute(String attributeName)
	{
		return null;
	}

	/**
	 * Persistence is not disabled: delete, save and refresh defer to the superclass.
	 */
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
	 * Appending and removing values are no-ops, like the setAttribute overrides.
	 */
	public void appendAttribute(int attributeId, Object attributeValue)
		throws PmpUnsupportedTypeException,
		PmpInvalidAttributeException,
		PmpTypeMismatchException,
		PmpObjectException,
		PmpInternalException,
		PmpManagerCreationException
	{
	}

	public void appendAttribute(String attributeName, Object attributeValue)
		throws PmpUnsupportedTypeException,
		PmpInvalidAttributeException,
		PmpTypeMismatchException,
		PmpObjectException,
		PmpInternalException,
		PmpManagerCreationException
	{
	}

	public void removeAttribute(String attributeName, Object attributeValue)
		throws PmpUnsupportedTypeException,
		PmpInvalidAttributeException,
		PmpTypeMismatchException,
		PmpObjectException,
		PmpInternalException,
		PmpManagerCreationException
	{
	}
}
