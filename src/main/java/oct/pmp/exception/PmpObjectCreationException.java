/*
 * A PmpException subtype with no fields; its type is its only information.
 */
package oct.pmp.exception;

public class PmpObjectCreationException extends PmpException
{
  public PmpObjectCreationException()
  {
    super();
  }

  public PmpObjectCreationException(String message)
  {
    super(message);
  }
}
