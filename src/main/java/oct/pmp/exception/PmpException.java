/*
 * The checked root of these exceptions; both constructors pass straight to Exception.
 */
package oct.pmp.exception;

public class PmpException extends Exception
{
  public PmpException()
  {
    super();
  }

  public PmpException(String message)
  {
    super(message);
  }
}
