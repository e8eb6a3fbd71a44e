/*
 * A PmpException subtype with no state; callers tell it apart by type.
 */
package oct.pmp.exception;

public class PmpCommitObjectException extends PmpException
{
  public PmpCommitObjectException()
  {
    super();
  }

  public PmpCommitObjectException(String message)
  {
    super(message);
  }
}
