/*
 * Computes an access bitmask for a member on another member and tests single rights in such a
 * mask. Both tables map names to decimal strings, which are parsed and ORed together: a role's
 * value counts when the member holds that role, and a link's value counts when that virtual link
 * joins the member to the object. A "myself" link entry replaces all of this when a member looks
 * at itself. A main method runs the computation against a live session.
 */
package oct.util.general;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import oct.omm.client.OmsMember;
import oct.omm.client.OmsOrganization;
import oct.omm.client.OmsRole;
import oct.omm.client.OmsSession;
import oct.omm.client.OmsVirtualLink;
import oct.omm.common.OmsException;
import oct.pst.PstAbstractObject;
import oct.pst.PstUserAbstractObject;

/**
 * Object security manager.
 * Computes the access a user has on an object from the roles of the user
 * and the relationships between the object and the user.
 */
public class Security {

  /**
   * Each right is one bit (READ 1, WRITE 2, CREATE 4, DELETE 8), so rights combine with OR; for
   * example, READ|WRITE|DELETE is 11.
   */
  public static int NO_ACCESS = 0;
  public static int READ_ACCESS = 1;
  public static int WRITE_ACCESS = 1 << 1;
  public static int CREATE_ACCESS = 1 << 2;
  public static int DELETE_ACCESS = 1 << 3;

  /*
   * This method computes the access for the current user
   * on the current object by checking with the relationships between them.
   */

  public static int getAccess(PstUserAbstractObject user,
	PstAbstractObject memObj, Hashtable roleAccessTable,
	Hashtable linkAccessTable) throws OmsException{
    // Takes the session and member from the user and the member from the object, then hands off to
    // the session-based overload.
    return getAccess(user.getSession(), user.getMember(), memObj.getMember(),
	roleAccessTable, linkAccessTable);
  }

  // Computes the access of "member" on "memObj" from the role access table
  // and the link access table. A "myself" entry in the link access table
  // applies when the member accesses itself.
 
  public static  int getAccess(OmsSession sess, OmsMember member, OmsMember memObj,
	Hashtable roleAccessTable,Hashtable linkAccessTable) throws OmsException
  {
	// A null object is allowed and is logged with an empty name. In that case only role access can
	// apply.
	String objname = (memObj==null)?"":memObj.getName();
     	System.out.println(member.getName()+" accessing object ("+objname+") : "+(new Date()));
	// First check the link access table for direct "myself" access
      if ( linkAccessTable != null && memObj != null && memObj.getId() == member.getId() && linkAccessTable.get("myself")!=null )
      {
      		// Returns the myself value on its own, so role and link grants are not added to it;
      		// for example, myself "1" plus a role granting "8" still gives 1.
      		return  (Integer.parseInt((String)linkAccessTable.get("myself")));
      }
     int returnAccess = NO_ACCESS;

	// Then combine the access of every role the member has
	if (roleAccessTable != null) {

        // Keys and values are read from two separate enumerations and paired by position, so the
        // nth role name is matched with the nth access string.
        Enumeration roles = roleAccessTable.keys();
        Enumeration roleAccesses = roleAccessTable.elements();
        while (roles.hasMoreElements()) {
          String role = (String)roles.nextElement();
          String roleAccess = (String)roleAccesses.nextElement();
          // Each role is looked up by name through the session and counts only if the member holds
          // it. Its access string is parsed only then, and a non-numeric string makes parseInt
          // throw NumberFormatException.
          OmsRole omsRole = new OmsRole(sess, role);
          if (omsRole.isRole(member)) {
            int access = Integer.parseInt(roleAccess);
            // For example, roles granting 1 and 2 give 3, which is both readable and writable.
            returnAccess = access | returnAccess;
          }
        }
	}

	// Finally combine the access of every link between the member and the object
        if (memObj != null && linkAccessTable != null) {
		Enumeration links = linkAccessTable.keys();
		Enumeration linkAccesses = linkAccessTable.elements();
		while (links.hasMoreElements()) {
			String link = (String) links.nextElement();
			String linkAccess = (String) linkAccesses.nextElement();
			// The myself entry was handled above and is not a link name, so it is skipped here.
			if(link.equals("myself")) continue;
            System.out.println("in security ....5");
 	    OmsVirtualLink omsVLink = new OmsVirtualLink(sess, link);
             System.out.println("in security ....6");
          System.out.println("in security ....71"+member.getName());
	  System.out.println("in security ....72"+memObj.getName());
		// The link is tested with the member as the first argument and the object as the second,
		// and its value is ORed in the same way as a role's.
		if (omsVLink.isLink(member, memObj)  ) {
                   System.out.println("in security ....77");
		   int access = Integer.parseInt(linkAccess);
		   returnAccess = access | returnAccess;
		}
                System.out.println("in security ....8");
       }
      return returnAccess;
      }
      else
	  return returnAccess;
    }


	// Manual test driver
	public static void main(String args[]){

		// Manual driver: opens an OMS session and a JDBC connection with fixed settings, then
		// prints the access of several members of one organization on a single member object.
		int port = 6001;
		String host = "localhost";
		String admin = "admin_user";
		String password  = "<password>";
		String portName = "6001";

		String URL = "jdbc:oracle:thin:@db.example:1521:ORCL";
		String driver = "oracle.jdbc.driver.OracleDriver";
		OmsSession m_sess = null;

      try
      {
		m_sess = new OmsSession();
		m_sess.connect(host,null, admin,password);
		Class.forName (driver) ;
		DriverManager.getConnection (URL, admin, password);

	}

	catch (SQLException e)
       {
			System.out.println ("Database connection error:");
			e.printStackTrace ();
	}
        catch(java.lang.ClassNotFoundException e)
      {
           System.out.println ("JDBC driver error:");
		e.printStackTrace ();
      }


      catch(Exception e)
      {
      	    e.printStackTrace();
      }


		String[][] doubleArr = {{"abcd","1"},{"qwer","2"}};
		// Maps each role name to one right, so a member's result is the OR of the rights of the
		// roles it holds.
		Hashtable accessTable = new Hashtable();
		accessTable.put("get_sales_team",new Integer(DELETE_ACCESS).toString());
		accessTable.put("get_eng_team",new Integer(READ_ACCESS).toString());
		accessTable.put("get_hr_team",new Integer(WRITE_ACCESS).toString());
		accessTable.put("get_mkt_team",new Integer(CREATE_ACCESS).toString());
		accessTable.put("get_gr_team",new Integer(CREATE_ACCESS).toString());

		Hashtable relTable = new Hashtable();
		// A TeamMember link grants 11 (read, write and delete), while OtherMember adds nothing
		// because its value is 0.
		relTable.put("TeamMember",new Integer(READ_ACCESS|WRITE_ACCESS|DELETE_ACCESS).toString());
		relTable.put("OtherMember",new Integer(NO_ACCESS).toString());

     try{
      OmsMember partnerObj = new OmsMember(m_sess, 57693);
	  OmsOrganization omsOrg = new OmsOrganization(m_sess, "employee");
	  System.out.println("The access of jdoe is:"+getAccess(m_sess, new OmsMember(m_sess, omsOrg, "jdoe"),
	  partnerObj, accessTable, relTable));
	  System.out.println("The access of asmith is:"+getAccess(m_sess, new OmsMember(m_sess, omsOrg, "asmith"),partnerObj, accessTable, relTable));
	  System.out.println("The access of bjones is:"+getAccess(m_sess, new OmsMember(m_sess, omsOrg, "bjones"), partnerObj, accessTable, relTable));
	  System.out.println("The access of cwhite is:"+getAccess(m_sess, new OmsMember(m_sess, omsOrg, "cwhite"), partnerObj, accessTable, relTable));
	  System.out.println("The access of dgreen is:"+getAccess(m_sess, new OmsMember(m_sess, omsOrg, "dgreen"), partnerObj, accessTable, relTable));
	  System.out.println("The access of ebrown is:"+getAccess(m_sess, new OmsMember(m_sess, omsOrg, "ebrown"), partnerObj, accessTable, relTable));
	 }
	 catch(Exception e){
		e.printStackTrace();
	 }

	}

	/**
	 * True only when bit 1 is set; for example, 11 gives true and 4 gives false. The three checks
	 * below test their own bits in the same way.
	 */
	public static boolean isReadable(int accessCode) {
		if (accessCode != 0) {
			if ((accessCode & READ_ACCESS) != 0) {
				return true;
			}
		}
		return false;
	}

	public static boolean isWriteable(int accessCode) {
		if (accessCode != 0) {
			if ((accessCode & WRITE_ACCESS) != 0) {
				return true;
			}
		}
		return false;
	}

	public static boolean isDeleteable(int accessCode) {
		if (accessCode != 0) {
			if ((accessCode & DELETE_ACCESS) != 0) {
				return true;
			}
		}
		return false;
	}

	public static boolean isCreateable(int accessCode) {
		if (accessCode != 0) {
			if ((accessCode & CREATE_ACCESS) != 0) {
				return true;
			}
		}
		return false;
	}
}
