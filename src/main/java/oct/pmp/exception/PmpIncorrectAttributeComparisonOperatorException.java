/*
 * A checked PmpException subtype with no fields; both constructors only forward their message, if
 * any, to PmpException.
 */
package oct.pmp.exception;

public class PmpIncorrectAttributeComparisonOperatorException extends PmpException
{
  public PmpIncorrectAttributeComparisonOperatorException()
  {
    super();
  }

  public PmpIncorrectAttributeComparisonOperatorException(String message)
  {
    super(message);
  }
}
