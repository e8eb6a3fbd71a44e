package oct.pst;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import oct.omm.client.OmsMember;
import oct.omm.client.OmsOrganization;
import oct.omm.client.OmsSession;
import oct.omm.common.OmsAttribVal;
import oct.omm.common.OmsDupException;
import oct.omm.common.OmsException;
import oct.omm.common.OmsObList;
import oct.pmp.exception.PmpCommitObjectException;
import oct.pmp.exception.PmpDeleteObjectException;
import oct.pmp.exception.PmpDuplicateObjectException;
import oct.pmp.exception.PmpException;
import oct.pmp.exception.PmpInternalException;
import oct.pmp.exception.PmpInvalidAttributeException;
import oct.pmp.exception.PmpManagerCreationException;
import oct.pmp.exception.PmpObjectCreationException;
import oct.pmp.exception.PmpObjectException;
import oct.pmp.exception.PmpRawGetException;
import oct.pmp.exception.PmpTypeMismatchException;
import oct.pmp.exception.PmpUnsupportedTypeException;

/**
 * Base class for objects that wrap an OmsMember.
 *
 * <b>Attributes</b>
 * <p>Single valued attributes store a single piece of data; setting one
 * overwrites any previous data for this attribute.
 * <br>Sub attributes are stored inside a String attribute as entries
 * separated by "::", each of the form name or name:value.
 */
public abstract class PstAbstractObject
{
  private OmsMember m_member;

  /**
   * The flag is only stored and reported here.
   */
  boolean m_volatile = false;

  ///////////////////////////////
  // Constants
  ///////////////////////////////
  public static final int INT = 1;
  /**
   * These are the type codes that getSingleData accepts.
   */
  public static final int FLOAT = 2;
  public static final int STRING = 3;
  public static final int DATE = 4;
  public static final int RAW = 5;
  /**
   * These are the values returned by getRawDataStatus.
   */
  public static final int RAW_DATA_NONE = 50;
  public static final int RAW_DATA_ADD = 51;
  public static final int RAW_DATA_DELETE = 52;

  public static final String DELIMITER = "::";
  public static final String DELIMITER1 = ":";
  private static final String ATTR_OPTION = "Option";

  ///////////////////////////////
  // Members
  ///////////////////////////////
  private String rawAttributeName = null;
  private HashMap modifiedRawMap = null;
  private HashMap rawDataMap = null;


  /**
   * @param member - OmsMember to wrap
   */
  protected PstAbstractObject(OmsMember member)
  {
    m_member = member;
  }

  /**
   * Use this constructor if you will be creating a new object, using the
   * session of the given user.
   *
   * @param user - user whose session is used
   * @param org - OmsOrganization that this new object will belong to
   * @param password - the password for the new object
   * @throws PmpObjectCreationException if we have an OmsException/or can't copy the orgs session
   */
  protected PstAbstractObject(PstUserAbstractObject user, OmsOrganization org, String password)
    throws PmpObjectCreationException
  {
    this(user.getSession(), org, password);
  }

  /**
   * Same as above, except specify name the object
   *
   * @param user - user whose session is used
   * @param org - OmsOrganization that this new object will belong to
   * @param memberName - name of the object
   * @param password - the password for the new object
   * @throws PmpObjectCreationException if we have an OmsException/or can't copy the orgs session
   */
  protected PstAbstractObject(PstUserAbstractObject user, OmsOrganization org, String memberName, String password)
    throws PmpObjectCreationException
  {
    this(user.getSession(), org, memberName, password);
  }

  protected PstAbstractObject(OmsSession session, OmsOrganization org, String password)
    throws PmpObjectCreationException
  {
    try
    {
      // The organization is copied into the given session before the member is created, so the new
      // member and its organization use the same session.
      OmsOrganization orgCopy = org.copyOrg(session);
      m_member = new OmsMember(session);
      m_member.create(orgCopy, password);
    }
    catch (OmsException oe)
    {
      throw new PmpObjectCreationException(oe.toString());
    }
  }

  protected PstAbstractObject(OmsSession session, OmsOrganization org, String memberName, String password)
    throws PmpObjectCreationException
  {
    try
    {
      // The organization is copied into the given session first, as in the constructor above.
      OmsOrganization orgCopy = org.copyOrg(session);
      m_member = new OmsMember(session);
      m_member.create(orgCopy, memberName, password);
    }
    catch (OmsException oe)
    {
      throw new PmpObjectCreationException(oe.toString());
    }
  }

  /**
   * Returns the member (object) for this class
   */
  public OmsMember getMember()
  {
    return m_member;
  }

  /**
   * Returns the object id.
   *
   */
  public int getObjectId()
  {
    return m_member.getId();
  }

  int getOrgId()
  {
    return m_member.getOrgId();
  }

  /**
   * Use to determine if this is a volatile object or not.
   *
   * @return boolean true if this is a volatile object, false if not.
   */
  public boolean isVolatile()
  {
    return m_volatile;
  }

  /**
   * Use to set this object to a volatile or non-volatile state.
   *
   * @param volatility
   */
  public void setVolatile(boolean volatility)
  {
    m_volatile = volatility;
  }

  /**
   * Override this if you want to provide a way to refresh this object.
   */
  protected boolean refresh()
  {
    // The default does nothing and reports false.
    return false;
  }

  /**
   * Returns the name of the object
   *
   */
  public String getObjectName()
  {
    return m_member.getName();
  }

  /**
   * Sets the name of the object
   *
   * @param newName
   * @throws PmpDuplicateObjectException
   * @throws PmpException
   */
  public void setObjectName(String newName)
    throws PmpDuplicateObjectException, PmpException
  {
    try
    {
      m_member.setNewName(newName);
    }
    catch (OmsDupException e)
    {
      // This is caught ahead of OmsException so that a name clash reaches the caller as
      // PmpDuplicateObjectException rather than the generic PmpException.
      throw new PmpDuplicateObjectException(
              "Error changing object name.  Duplicate object name found. Oms Error: " + e.toString());
    }
    catch (OmsException oe)
    {
      throw new PmpException("Oms Error " + oe.toString());
    }
  }

  /**
   * @param attributeName - Name of the attribute to get from the object.
   * @param type - Type of value that will be returned.
   * types include INT, FLOAT, STRING, DATE, RAW.  INT returns an Integer, FLOAT a Double.
   * @return Object - The Object contains the value of the attribute.
   * You will need to cast this object to get the right type of data.
   * @throws PmpException
   */
  protected Object getSingleData(String attributeName, int type)
    throws PmpException
  {
    try
    {
      switch (type)
      {
        case INT:
        {
          // INT comes back as an Integer and FLOAT as a Double. getIntAttribute and
          // getFloatAttribute rely on this when casting.
          return new Integer(m_member.getIntValue(attributeName));
        }
        case FLOAT:
        {
          return new Double(m_member.getFloatValue(attributeName));
        }
        case STRING:
        {
          return m_member.getStringValue(attributeName);
        }
        case DATE:
        {
          return m_member.getDateValue(attributeName);
        }
        case RAW:
        {
          return m_member.getRaw(attributeName);
        }
        default:
        {
          // An unknown type code throws directly here instead of being wrapped from an
          // OmsException.
          throw new PmpException("Unsupported type.");
        }
      }
    }
    catch (OmsException oe)
    {
      throw new PmpException("Error getting single data: " + oe.toString());
    }
  }

  /**
   * @param attributeName - Name of the attribute to get from the object.
   * @param type - Type of value that will be returned (not used).
   * @return Object - array of Object objects that contain the values of the attribute.
   * If there are no values, an array holding a single null is returned.
   * @throws PmpException
   */
  protected Object[] getMultipleData(String attributeName, int type)
    throws PmpException
  {
    try
    {
      OmsObList valueList = m_member.getValListByAttrib(attributeName);
      int count = valueList.size();
      if (count < 1)
      {
        // An empty list yields a one-element array holding null, so callers reading index 0 get
        // null rather than an index error.
        return new Object[1];
      }
      Object[] result = new Object[count];
      for (int i = 0; i < count; i++)
      {
        OmsAttribVal ommVal = (OmsAttribVal)valueList.get(i);
        // The type argument is ignored. Values come back as whatever the member stores.
        result[i] = ommVal.getValue();
      }
      return result;
    }
    catch (OmsException oe)
    {
      throw new PmpException("Oms Error " + oe.toString());
    }
  }

  /**
   * Sets the value of an attribute, replacing any previous value.
   * Supports Integer, String, Double, Float and Date.
   *
   * @param attributeName - Name of the attribute.
   * @param value - String/Integer/Float/Double/Date object that contains the value for the
   * attribute.
   * @throws PmpUnsupportedTypeException
   * @throws PmpInternalException
   */
  protected void setData(String attributeName, Object value)
    throws PmpUnsupportedTypeException, PmpInternalException
  {
    setData(attributeName, value, false);
  }

  /**
   * Sets or appends a value of an attribute.  Supports Integer,
   * String, Double, Float and Date.  A null value clears the attribute.
   *
   * @param attributeName - Name of the attribute.
   * @param value - String/Integer/Float/Double/Date object that contains the value for the
   * attribute.
   * @param bAppend - true to add the value to the existing values (if not already present),
   * false to replace the value.
   * @throws PmpUnsupportedTypeException
   * @throws PmpInternalException
   */
  protected void setData(String attributeName, Object value, boolean bAppend)
    throws PmpUnsupportedTypeException, PmpInternalException
  {
    try
    {
      if (value == null)
      {
        // A null value clears every value of the attribute, in append mode as well.
        m_member.setValListByAttrib(attributeName, null, false);

      }
      else if (bAppend == true)
      {
        // In append mode the whole list is read, extended and written back.
        OmsObList valList = m_member.getValListByAttrib(attributeName);
        for (int i = 0; i < valList.size(); i++)
        {
          Object v = ((OmsAttribVal)valList.elementAt(i)).getValue();
          // Equality is Object.equals against the stored value, so only a value of the same class
          // and content counts as present. A match makes the call a no-op.
          if (v.equals(value) == true)
          {
            // already has same value, don't do again
            return;
          }
        }

        OmsAttribVal ommVal = new OmsAttribVal();
        // The new value is tagged with the attribute's id so that it belongs to that attribute in
        // the written list.
        ommVal.setId(m_member.getAttIdByName(attributeName));
        if (value instanceof Integer)
        {
          ommVal.setValue(((Integer)value).intValue());
        }
        else if (value instanceof String)
        {
          ommVal.setValue((String)value);
        }
        else if (value instanceof Double)
        {
          ommVal.setValue(((Double)value).doubleValue());
        }
        else if (value instanceof Float)
        {
          // A Float is widened to double and stored the same way as a Double.
          ommVal.setValue(((Float)value).doubleValue());
        }
        else if (value instanceof Date)
        {
          ommVal.setValue((Date)value);
        }
        else
        {
          // Throwing here leaves the attribute unchanged, since nothing has been written yet.
          throw new PmpUnsupportedTypeException("Appending value is of an unsupported type.");
        }
        valList.add(ommVal); // Add to list
        m_member.setValListByAttrib(attributeName, valList, false);
      }
      else
      {
        if (value instanceof Integer)
        {
          m_member.setIntAttrib(attributeName, ((Integer)value).intValue(), false);
        }
        else if (value instanceof String)
        {
          m_member.setStringAttrib(attributeName, (String)value, false);
        }
        else if (value instanceof Double)
        {
          m_member.setFloatAttrib(attributeName, ((Double)value).doubleValue(), false);
        }
        else if (value instanceof Float)
        {
          // A Float is widened to double and stored as a float attribute, the same as a Double.
          m_member.setFloatAttrib(attributeName, ((Float)value).doubleValue(), false);
        }
        else if (value instanceof Date)
        {
          m_member.setDateAttrib(attributeName, (Date)value, false);
        }
        else
        {
          throw new PmpUnsupportedTypeException("Value is of an unsupported type.");
        }
      }
    }
    catch (OmsException oe)
    {
      throw new PmpInternalException(oe.toString());
    }
  }

  /**
   * Sets the complete value list of an attribute.  Null elements are skipped.
   *
   * @param attributeName - Name of the attribute.
   * @param values - String/Integer/Float/Double/Date array that contains the values for the
   * attribute.
   * @throws PmpUnsupportedTypeException, PmpInternalException
   */
  protected void setData(String attributeName, Object[] values)
    throws PmpUnsupportedTypeException, PmpInternalException
  {
    try
    {
      if (values == null)
      {
        m_member.setValListByAttrib(attributeName, null, false);
      }
      else
      {
        int attributeId = m_member.getAttIdByName(attributeName);
        OmsObList valueList = new OmsObList();
        boolean hasValues = false;
        for (int i = 0; i < values.length; i++)
        {
          OmsAttribVal ommVal = new OmsAttribVal();
          ommVal.setId(attributeId);
          Object value = values[i];
          // Null elements are skipped rather than stored.
          if (value != null)
          {
            hasValues = true;
            if (value instanceof Integer)
            {
              ommVal.setValue(((Integer)values[i]).intValue());
            }
            else if (value instanceof String)
            {
              ommVal.setValue((String)values[i]);
            }
            else if (value instanceof Double)
            {
              ommVal.setValue(((Double)values[i]).doubleValue());
            }
            else if (value instanceof Float)
            {
              ommVal.setValue(((Float)values[i]).doubleValue());
            }
            else if (value instanceof Date)
            {
              ommVal.setValue((Date)values[i]);
            }
            else
            {
              // An unsupported element aborts before anything is written, so the attribute keeps
              // its old values.
              throw new PmpUnsupportedTypeException("Datatype of value not supported.");
            }
            valueList.addElement(ommVal);
          }
        }
        // An empty array, or one holding only nulls, clears the attribute, the same as passing
        // null.
        if (hasValues)
          m_member.setValListByAttrib(attributeName, valueList, false);
        else
          m_member.setValListByAttrib(attributeName, null, false);
      }
    }
    catch (OmsException oe)
    {
      throw new PmpInternalException(oe.toString());
    }

  }

  /**
   * This will remove the attribute only if it matches the value passed in.
   * @param attributeName - Name of the attribute
   * @param value - String/Integer/Float/Double/Date object that contains the value to be removed
   *
   * @throws PmpUnsupportedTypeException
   * @throws PmpInternalException
   */
  protected void removeData(String attributeName, Object value)
    throws PmpUnsupportedTypeException, PmpInternalException
  {
    try
    {
      OmsObList valList = m_member.getValListByAttrib(attributeName);
      int num = valList.size();
      if (value != null && 0 < num)
      {
        Object v;
        for (int i = 0; i < num; i++)
        {
          v = ((OmsAttribVal)valList.elementAt(i)).getValue();
          // Only the first matching value is removed, then the list is written back and the method
          // returns. A null value or an empty list is a no-op.
          if (v.equals(value) == true)
          {
            valList.removeElementAt(i);
            m_member.setValListByAttrib(attributeName, valList, false);
            return;
          }
        }
      }
    }
    catch (OmsException oe)
    {
      throw new PmpInternalException(oe.toString());
    }
  }


  /**
   * This will remove the attribute only if it matches the value passed in.
   * It is case insensitive for string values.
   *
   * @param attributeName - Name of the attribute
   * @param value - String/Integer/Float/Double/Date object that contains the value to be removed
   *
   * @throws PmpUnsupportedTypeException
   * @throws PmpInternalException
   */
  protected void removeDataIgnoreCase(String attributeName, Object value)
    throws PmpUnsupportedTypeException, PmpInternalException
  {
    try
    {
      OmsObList valList = m_member.getValListByAttrib(attributeName);
      int num = valList.size();
      if (value != null && 0 < num)
      {
        Object v;
        boolean bMatch;
        for (int i = 0; i < num; i++)
        {
          bMatch = false;
          v = ((OmsAttribVal)valList.elementAt(i)).getValue();
          if (v instanceof String)
          {
            String s = (String)v;
            // String entries compare case-insensitively against value cast to String. All other
            // entries use equals.
            if (s.equalsIgnoreCase((String)value) == true)
            {
              bMatch = true;
            }
          }
          else if (v.equals(value) == true)
          {
            bMatch = true;
          }
          if (bMatch == true)
          {
            valList.removeElementAt(i);
            m_member.setValListByAttrib(attributeName, valList, false);
            return;
          }
        }
      }
    }
    catch (OmsException oe)
    {
      throw new PmpInternalException(oe.toString());
    }
  }


  /**
   * Stores raw data for an attribute; it is written on save().
   * A null or empty value marks the raw attribute for deletion.
   *
   * @param attributeName - Name of the attribute to set.
   * @param rawValue - raw data for the attribute.
   */
  protected void setRawData(String attributeName, byte[] rawValue)
  {
    rawAttributeName = attributeName;
    if (modifiedRawMap == null)
    {
      modifiedRawMap = new HashMap();
    }
    if (rawDataMap == null)
    {
      rawDataMap = new HashMap();
    }
    // Null and a zero-length array both mark a delete, so an empty raw value can't be stored.
    // setRawAttribute with "" deletes the attribute.
    if (rawValue == null || rawValue.length == 0)
    {
      modifiedRawMap.put(attributeName, new Integer(RAW_DATA_DELETE));
      rawDataMap.put(attributeName, null);
    }
    else
    {
      modifiedRawMap.put(attributeName, new Integer(RAW_DATA_ADD));
      rawDataMap.put(attributeName, rawValue);
    }
  }

  /**
   * Gets the raw data of an attribute, from the cache if present,
   * otherwise from the member.
   *
   * @param attributeName - Name of the attribute to get.
   */
  protected byte[] getRawData(String attributeName)
    throws PmpRawGetException
  {
    byte[] data;
    // A null cache entry counts as a miss, unless it is a pending delete, which reads as null. A
    // member with no raw data is read again on every call.
    if ((rawDataMap == null || rawDataMap.get(attributeName) == null)
        && getRawDataStatus(attributeName) != RAW_DATA_DELETE)
    {
      if (rawDataMap == null)
      {
        rawDataMap = new HashMap();
      }
      data = null;
      try
      {
        data = m_member.getRaw(attributeName);
      }
      catch (OmsException oe)
      {
        throw new PmpRawGetException(oe.toString());
      }
      // Whatever was fetched is cached. Only setRawData replaces a cached entry, so changes made
      // to the member elsewhere are not seen through this cache.
      rawDataMap.put(attributeName, data);
    }
    else
    {
      data = (byte[])rawDataMap.get(attributeName);
    }

    return data;
  }

  protected int getRawDataStatus(String attributeName)
  {
    if (modifiedRawMap == null)
    {
      return RAW_DATA_NONE;
    }
    // An attribute never passed to setRawData reports RAW_DATA_NONE.
    Integer result = (Integer)modifiedRawMap.get(attributeName);
    if (result == null)
    {
      return RAW_DATA_NONE;
    }
    else
    {
      return result.intValue();
    }
  }

  /**
   * Gets a raw attribute value as a String using the platform default charset.
   *
   * @param attributeName - Name of the attribute to get.
   * @return the value, or null if there is no raw data
   * @throws PmpRawGetException
   */
  public String getRawAttributeAsString(String attributeName)
    throws PmpRawGetException
  {
    byte[] attrVal = getRawData(attributeName);
    if(attrVal == null)
    {
      return null;
    }
    else
    {
      // The bytes are decoded with the platform default charset, matching setRawAttribute.
      return new String(attrVal);
    }
  }

  public String getRawAttributeAsUtf8(String attributeName)
    throws PmpException, UnsupportedEncodingException
  {
    String bText = null;
    Object bTextObj = getAttribute(attributeName)[0];
    if(bTextObj != null)
    {
      // The first value must be a byte array or null. It is decoded as UTF-8, matching
      // setRawAttributeUtf.
      bText = new String((byte[])bTextObj, "utf-8");
    }
    return bText;
  }

  /**
   * Commits any changes made to the object, including raw attributes.
   *
   * @throws PmpCommitObjectException
   */
  protected void save()
    throws PmpCommitObjectException
  {
    try
    {
      String name = this.getClass().getName();

      // Ordinary attribute changes are written before the raw ones. Each raw attribute is then
      // written by its own setRaw call, so an OmsException midway leaves the earlier ones already
      // written.
      m_member.setAttValue();

      // modifiedRawMap is cleared once all the writes succeed, so a later save writes only new
      // changes.
      if (modifiedRawMap != null)
      {
        Set modNameSet = modifiedRawMap.keySet();
        Iterator it = modNameSet.iterator();
        String attributeName = null;
        byte[] data;

        while (it.hasNext())
        {
          attributeName = (String)it.next();
          // The status is compared by value. An entry marked RAW_DATA_DELETE writes null to the
          // member.
          if (new Integer(RAW_DATA_DELETE).equals(modifiedRawMap.get(attributeName)))
          {
            m_member.setRaw(attributeName, null);
          }
          else
          {
            data = (byte[])rawDataMap.get(attributeName);
            m_member.setRaw(attributeName, data);
          }
        }
        modifiedRawMap.clear();
      }
    }
    catch (OmsException oe)
    {
      throw new PmpCommitObjectException(oe.toString());
    }
  }

  /**
   * Deletes the underlying member.
   *
   * @throws PmpDeleteObjectException
   */
  protected void delete()
    throws PmpDeleteObjectException
  {
    try
    {
      m_member.delete();
    }
    catch (OmsException oe)
    {
      throw new PmpDeleteObjectException(oe.toString());
    }
  }

  /**
   * Returns the underlying OmsSession.  Normally used internally.
   * @return OmsSession - the oms session that this object encapsulates
   */
  protected OmsSession getSession()
  {
    return m_member.getSession();
  }

  /**
   * Sets an attribute.  The attributes may be of multiple types so the user must
   * cast it to the correct type
   *
   * @param attributeId - id of the attribute
   * @param value - value to set
   * @throws PmpUnsupportedTypeException - data type not supported
   * @throws PmpInvalidAttributeException - invalid attribute
   * @throws PmpTypeMismatchException - attribute type is of a different than expected
   * @throws PmpObjectException - type of object is unsupported (for attributes that
   * are object specific)
   * @throws PmpInternalException - server internal exception
   * @throws PmpManagerCreationException - thrown if the base session is not valid
   */
  public abstract void setAttribute(int attributeId, Object value)
          throws PmpUnsupportedTypeException, PmpInvalidAttributeException,
          PmpTypeMismatchException, PmpObjectException, PmpInternalException,
          PmpManagerCreationException;

  /**
   * Sets the values of an attribute.  The attributes may be of multiple types so the user must
   * cast it to the correct type.
   *
   * @param attributeId - id of the attribute
   * @param values - values to set
   * @throws PmpUnsupportedTypeException - data type not supported
   * @throws PmpInvalidAttributeException - invalid attribute
   * @throws PmpTypeMismatchException - attribute type is of a different than expected
   * @throws PmpObjectException - type of object is unsupported (for attributes that
   * are object specific)
   * @throws PmpInternalException - server internal exception
   * @throws PmpManagerCreationException - thrown if the base session is not valid
   */
  public abstract void setAttribute(int attributeId, Object[] values)
          throws PmpUnsupportedTypeException, PmpInvalidAttributeException,
          PmpTypeMismatchException, PmpObjectException, PmpInternalException,
          PmpManagerCreationException;

  /**
   * Sets an attribute.  The attributes may be of multiple types so the user must
   * cast it to the correct type.
   *
   * @param attributeName - name of the attribute
   * @param value - value to set
   * @throws PmpUnsupportedTypeException - data type not supported
   * @throws PmpInvalidAttributeException - invalid attribute
   * @throws PmpTypeMismatchException - attribute type is of a different than expected
   * @throws PmpObjectException - type of object is unsupported (for attributes that
   * are object specific)
   * @throws PmpInternalException - server internal exception
   * @throws PmpManagerCreationException - thrown if the base session is not valid
   */
  public abstract void setAttribute(String attributeName, Object value)
          throws PmpUnsupportedTypeException, PmpInvalidAttributeException,
          PmpTypeMismatchException, PmpObjectException, PmpInternalException,
          PmpManagerCreationException;

  /**
   * Sets the values of an attribute.  The attributes may be of multiple types so the user must
   * cast it to the correct type.
   *
   * @param attributeName - name of the attribute
   * @param values - values to set
   * @throws PmpUnsupportedTypeException - data type not supported
   * @throws PmpInvalidAttributeException - invalid attribute
   * @throws PmpTypeMismatchException - attribute type is of a different than expected
   * @throws PmpObjectException - type of object is unsupported (for attributes that
   * are object specific)
   * @throws PmpInternalException - server internal exception
   * @throws PmpManagerCreationException - thrown if the base session is not valid
   */
  public abstract void setAttribute(String attributeName, Object[] values)
          throws PmpUnsupportedTypeException, PmpInvalidAttributeException,
          PmpTypeMismatchException, PmpObjectException, PmpInternalException,
          PmpManagerCreationException;

  /**
   * Sets a raw attribute.
   *
   * @param attributeName - name of the attribute
   * @param attributeValue - value to set
   */
  public void setRawAttribute(String attributeName, String attributeValue)
  {
    if(attributeValue == null)
    {
      setRawData(attributeName, null);
    }
    else
    {
      // The string is encoded with the platform default charset; read it back with
      // getRawAttributeAsString on a platform with the same charset. An empty string gives zero
      // bytes and so marks the attribute for deletion.
      setRawData(attributeName, attributeValue.getBytes());
    }
  }

  /**
   * Sets a raw attribute in an UTF-8 format.<br><br>
   *
   * This is useful to set attributes that can be internationalized,
   * such as special characters, e.g., accents, etc.
   *
   * @param attributeName
   * @param attributeValue
   * @throws UnsupportedEncodingException - thrown if the UTF-8 encoding is not supported
   */
  public void setRawAttributeUtf(String attributeName, String attributeValue)
    throws UnsupportedEncodingException
  {
    if(attributeValue == null)
    {
      setRawData(attributeName, null);
    }
    else
    {
      // The string is encoded as UTF-8; read it back with getRawAttributeAsUtf8. An empty string
      // also marks the attribute for deletion.
      setRawData(attributeName, attributeValue.getBytes("UTF-8"));
    }
  }

  /**
   * Gets an attribute.  The attribute value will be different data types,
   * so cast to the right type.  Since attributes may have more than one value
   * the return object will always be an array and can be dereferenced
   * for the specific data type (might have only 1 value)
   *
   * @param attributeId
   * @return - the Objects corresponding to the attribute
   * @throws PmpObjectException - object specific exception (not supported
   * for this type of object)
   * @throws PmpManagerCreationException - thrown when object is not supported
   * @throws PmpInvalidAttributeException - invalid attribute (for this object)
   * @throws PmpRawGetException - error trying to get raw data
   * @throws PmpInternalException - internal server error
   * @throws PmpException - all other exceptions
   */
  public abstract Object[] getAttribute(int attributeId)
          throws PmpObjectException, PmpManagerCreationException,
          PmpInvalidAttributeException, PmpRawGetException, PmpInternalException,
          PmpException;

  /**
   * Gets an attribute.  The attribute value will be different data types,
   * so cast to the right type.  Since attributes may have more than one value
   * the return object will always be an array and can be dereferenced
   * for the specific data type (might have only 1 value)
   *
   * @param attributeName
   * @return - the Objects corresponding to the attribute
   * @throws PmpObjectException - object specific exception (not supported
   * for this type of object)
   * @throws PmpManagerCreationException - thrown when object is not supported
   * @throws PmpInvalidAttributeException - invalid attribute (for this object)
   * @throws PmpRawGetException - error trying to get raw data
   * @throws PmpInternalException - internal server error
   * @throws PmpException - all other exceptions
   */
  public abstract Object[] getAttribute(String attributeName)
          throws PmpObjectException, PmpManagerCreationException,
          PmpInvalidAttributeException, PmpRawGetException, PmpInternalException,
          PmpException;

  /**
   * Appends an attribute value.
   *
   * @param attributeId
   * @param value
   * @throws PmpUnsupportedTypeException
   * @throws PmpInvalidAttributeException
   * @throws PmpTypeMismatchException
   * @throws PmpObjectException
   * @throws PmpInternalException
   * @throws PmpManagerCreationException
   */
  public abstract void appendAttribute(int attributeId, Object value)
          throws PmpUnsupportedTypeException, PmpInvalidAttributeException,
          PmpTypeMismatchException, PmpObjectException, PmpInternalException,
          PmpManagerCreationException;

  /**
   * Appends an attribute value.
   *
   * @param attributeName
   * @param value
   * @throws PmpUnsupportedTypeException
   * @throws PmpInvalidAttributeException
   * @throws PmpTypeMismatchException
   * @throws PmpObjectException
   * @throws PmpInternalException
   * @throws PmpManagerCreationException
   */
  public abstract void appendAttribute(String attributeName, Object value)
          throws PmpUnsupportedTypeException, PmpInvalidAttributeException,
          PmpTypeMismatchException, PmpObjectException, PmpInternalException,
          PmpManagerCreationException;

  /**
   * Removes an attribute value from an attribute.
   *
   * @param attributeName
   * @param value
   * @throws PmpUnsupportedTypeException
   * @throws PmpInvalidAttributeException
   * @throws PmpTypeMismatchException
   * @throws PmpObjectException
   * @throws PmpInternalException
   * @throws PmpManagerCreationException
   */
  public abstract void removeAttribute(String attributeName, Object value)
          throws PmpUnsupportedTypeException, PmpInvalidAttributeException,
          PmpTypeMismatchException, PmpObjectException, PmpInternalException,
          PmpManagerCreationException;

  /**
   * Gets a single String attribute value.  If the attribute has more than one
   * value, use the getAttribute(int) or getAttribute(String) method instead.
   *
   * @param attributeName
   * @return the value of the attribute
   * @throws PmpObjectException - - object specific exception (not supported
   * for this type of object)
   * @throws PmpManagerCreationException - thrown when object is not supported
   * @throws PmpInvalidAttributeException - invalid attribute (for this object)
   * @throws PmpRawGetException - error trying to get raw data
   * @throws PmpInternalException - internal server error
   * @throws PmpException - all other exceptions
   */
  public String getStringAttribute(String attributeName)
          throws PmpObjectException, PmpManagerCreationException,
          PmpInvalidAttributeException, PmpRawGetException, PmpInternalException,
          PmpException
  {
    return (String)getSingleData(attributeName, PstAbstractObject.STRING);
  }

  /**
   * Gets a single integer attribute value.  If the attribute has more than one
   * value, use the getAttribute(int) or getAttribute(String) method instead.
   *
   * @param attributeName
   * @return the value of the attribute
   * @throws PmpObjectException - object specific exception (not supported
   * for this type of object)
   * @throws PmpManagerCreationException - thrown when object is not supported
   * @throws PmpInvalidAttributeException - invalid attribute (for this object)
   * @throws PmpRawGetException - error trying to get raw data
   * @throws PmpInternalException - internal server error
   * @throws PmpException - all other exceptions
   */
  public int getIntAttribute(String attributeName)
          throws PmpObjectException, PmpManagerCreationException,
          PmpInvalidAttributeException, PmpRawGetException, PmpInternalException,
          PmpException
  {
    return ((Integer)getSingleData(attributeName, PstAbstractObject.INT)).intValue();
  }

  /**
   * Gets a single float attribute value.  If the attribute has more than one
   * value, use the getAttribute(int) or getAttribute(String) method instead.
   *
   * @param attributeName
   * @return the value of the attribute
   * @throws PmpObjectException - object specific exception (not supported
   * for this type of object)
   * @throws PmpManagerCreationException - thrown when object is not supported
   * @throws PmpInvalidAttributeException - invalid attribute (for this object)
   * @throws PmpRawGetException - error trying to get raw data
   * @throws PmpInternalException - internal server error
   * @throws PmpException - all other exceptions
   */
  public float getFloatAttribute(String attributeName)
          throws PmpObjectException, PmpManagerCreationException,
          PmpInvalidAttributeException, PmpRawGetException, PmpInternalException,
          PmpException
  {
    // getSingleData returns a Double for FLOAT
    return ((Number)getSingleData(attributeName, PstAbstractObject.FLOAT)).floatValue();
  }

  /**
   * Get a sub-attribute value.
   *
   * @param attrName
   * @param subAttrName
   * @return the value after the first ":" of the matching entry, the sub-attribute
   * name if the entry has no value, or null if no entry matches
   * @throws PmpException
   */
  public String getSubAttribute(String attrName, String subAttrName)
    throws PmpException
  {
    String optionStr = (String)getAttribute(attrName)[0];
    if (optionStr == null)
    {
      return null;
    }
    // "::" holds no regex metacharacters, so split treats it literally.
    String[] sa = optionStr.split(DELIMITER);
    for (int i = 0; i < sa.length; i++)
    {
      // The entry matches when its name, the part before the first ":" (or the whole entry for a
      // bare switch), is subAttrName. With "MaxSize:10::Size:3", asking for "Size" returns "3".
      if (sa[i].split(DELIMITER1, 2)[0].equals(subAttrName))
      {
        // Only the first ":" separates name from value, so "Url:a:b" yields "a:b". A value holding
        // "::" would already have been split into separate entries.
        int idx = sa[i].indexOf(DELIMITER1);
        if (idx != -1)
        {
          return sa[i].substring(idx + 1);
        }
        else
        {
          // An entry with no ":" is a bare switch. The caller's name is returned, not the entry
          // text, so a present switch still gives a non-null result.
          return subAttrName; //no value so return only switch name
        }
      }
    }
    return null;
  }

  /** Use this to set a subattributes value.  The rules are as follows:<br>
   * <ul>
   * <li>	If the subattribute exists with the same value, then nothing will be committed.</li>
   * <li>If the subattribute exists and a different value is found, this will change the value
   * of the subattribute with the new value.</li>
   * <li>If the subattribute does not exist, and the newValue is not null, then a new subattribute with the new value will be added.</li>
   * <li>If the newValue is null, then the subattribute will be removed.</li>
   * </ul>
   * @param mgr - manager that is needed to commit changes
   * @param attrName - the actual name of the attribute
   * @param subAttrName - the prefix of the subattribute name we will change
   * @param subAttrValue - new value of the subattribute
   * @throws PmpException
   */
  public void setSubAttribute(PstManager mgr, String attrName, String subAttrName, String subAttrValue)
    throws PmpException
  {
    String wholeNewVal = "";
    String newOption = subAttrName;

    if (subAttrValue == null)
    {
      // A null value means remove. If the entry does not exist either, the method ends without
      // writing or committing.
      newOption = null;
    }
    else
    {
      if (subAttrValue.length() > 0)
      {
        newOption = newOption + DELIMITER1 + subAttrValue;
      }
      else
      {
        // An empty value stores a bare switch with no ":". Setting subAttrValue to the name makes
        // the later comparison match what getSubAttribute returns for such an entry, so re-setting
        // an existing switch commits nothing.
        subAttrValue = subAttrName;
      }
    }

    // The lookup uses the same match on the entry name.
    String oldVal = getSubAttribute(attrName, subAttrName);
    if (oldVal == null)
    {
      //does not exist in the attribute already
      if (newOption != null)
      {
        wholeNewVal = (String)getAttribute(attrName)[0];
        if (wholeNewVal == null)
        {
          wholeNewVal = newOption;
        }
        else
        {
          // For example, "Color:red" plus the new option "Size:3" becomes "Color:red::Size:3".
          wholeNewVal = wholeNewVal + PstAbstractObject.DELIMITER + newOption;
        }
        setAttribute(attrName, wholeNewVal);
        // Each change is committed through mgr immediately. The paths that change nothing return
        // without a commit.
        mgr.commit(this);
      }
    }
    else
    {
      //this value exists already

      if (oldVal.equals(subAttrValue) == true)
      {
        //value is the same so don't do anything
        return;
      }
      else
      {
        //value is different so overwrite it
        wholeNewVal = "";
        String temp = (String)getAttribute(attrName)[0];
        String[] sa = temp.split(DELIMITER);
        for (int i = 0; i < sa.length; i++)
        {
          // Every entry named subAttrName is rewritten, not just the first. When newOption is null
          // each such entry is dropped; otherwise each is replaced by newOption. All other entries
          // keep their order.
          if (sa[i].split(DELIMITER1, 2)[0].equals(subAttrName))
          {
            if (newOption != null)
            {
              // The separator goes only between entries, so the rebuilt string never starts with
              // "::". Removing the only entry leaves an empty string, not null.
              if (wholeNewVal.length() > 0)
              {
                wholeNewVal = wholeNewVal + DELIMITER;
              }
              wholeNewVal = wholeNewVal + newOption;
            }
            else
            {
              continue;
            }
          }
          else
          {
            if (wholeNewVal.length() > 0)
            {
              wholeNewVal = wholeNewVal + DELIMITER;
            }
            wholeNewVal = wholeNewVal + sa[i];
          }
        }
        setAttribute(attrName, wholeNewVal);
        mgr.commit(this);
      }
    }
  }

  /**
   * @see #getSubAttribute
   */
  public String getOption(String optionName)
    throws PmpException
  {
    // Options are sub-attributes kept in the "Option" string attribute.
    return getSubAttribute(ATTR_OPTION, optionName);
  }

  /**
   * @see #setSubAttribute
   */
  public void setOption(PstManager mgr, String optionName, String optionValue)
    throws PmpException
  {
    setSubAttribute(mgr, ATTR_OPTION, optionName, optionValue);
  }



}
