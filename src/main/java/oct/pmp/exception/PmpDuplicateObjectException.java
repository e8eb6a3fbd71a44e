/*
 * A PmpException subtype with no fields; its type is its only information.
 */
package oct.pmp.exception;

public class PmpDuplicateObjectException extends PmpException
{
  public PmpDuplicateObjectException()
  {
    super();
  }

  public PmpDuplicateObjectException(String message)
  {
    super(message);
  }
}
