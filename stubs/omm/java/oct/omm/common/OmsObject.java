/* Stand-in for the OMM repository client (stubs/omm): a small in-memory replacement, not the real library. */
package oct.omm.common;

public class OmsObject
{
  protected int id;
  protected String name;

  public OmsObject()
  {
  }

  public OmsObject(int id, String name)
  {
    this.id = id;
    this.name = name;
  }

  public void setId(int id)
  {
    this.id = id;
  }

  public int getId()
  {
    return id;
  }

  public String getName()
  {
    return name;
  }
}
