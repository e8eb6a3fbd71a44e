/* Stand-in for the OMM repository client (stubs/omm): a small in-memory replacement, not the real library. */
package oct.omm.client;

import oct.omm.common.OmsException;
import oct.omm.server.OmsPoolManager;

/**
 * An attribute definition: from the catalogue, or as attached to an organization.
 */
public class OmsAttribDef
{
  final OmsPoolManager.Attr attr;
  private final int constraint;
  private final boolean required;

  public OmsAttribDef(OmsSession session, String name) throws OmsException
  {
    this(session.repo().attribute(name), 0, false);
  }

  OmsAttribDef(OmsPoolManager.Attr attr, int constraint, boolean required)
  {
    this.attr = attr;
    this.constraint = constraint;
    this.required = required;
  }

  public String getName()
  {
    return attr.name;
  }

  public int getId()
  {
    return attr.id;
  }

  /**
   * 1 int, 2 float, 3 string, 4 raw, 6 date.
   */
  public int getType()
  {
    return attr.type;
  }

  /**
   * 3 for a multi-valued attribute of the organization, 0 otherwise.
   */
  public int getConstraint()
  {
    return constraint;
  }

  public boolean isRequired()
  {
    return required;
  }
}
