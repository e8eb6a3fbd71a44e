/*
 * A PmpException subtype that only passes its message up to the parent.
 */
package oct.pmp.exception;

public class PmpCannotFindResponsibleException extends PmpException
{
  public PmpCannotFindResponsibleException()
  {
    super();
  }

  public PmpCannotFindResponsibleException(String message)
  {
    super(message);
  }
}
