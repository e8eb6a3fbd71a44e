/*
 * A checked PmpException subtype with no fields; both constructors pass straight to super.
 */
package oct.pmp.exception;

public class PmpCannotParseExecutedByFieldException extends PmpException
{
  public PmpCannotParseExecutedByFieldException()
  {
    super();
  }

  public PmpCannotParseExecutedByFieldException(String message)
  {
    super(message);
  }
}
