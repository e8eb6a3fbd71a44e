/* Stand-in for the OMM repository client (stubs/omm): a small in-memory replacement, not the real library. */
package oct.omm.common;

import java.util.Date;

/**
 * One value of an attribute: an Integer, Double, String or Date.
 */
public class OmsAttribVal
{
  private int id;
  private Object value;

  public OmsAttribVal()
  {
  }

  public OmsAttribVal(int id, Object value)
  {
    this.id = id;
    this.value = value;
  }

  public void setId(int attributeId)
  {
    id = attributeId;
  }

  public void setValue(int value)
  {
    this.value = Integer.valueOf(value);
  }

  public void setValue(double value)
  {
    this.value = Double.valueOf(value);
  }

  public void setValue(String value)
  {
    this.value = value;
  }

  public void setValue(Date value)
  {
    this.value = value;
  }

  public Object getValue()
  {
    return value;
  }
}
