/*
 * A PmpException subtype with no state; callers tell it apart by type.
 */
package oct.pmp.exception;

public class PmpPluginLoadingException extends PmpException
{
  public PmpPluginLoadingException()
  {
    super();
  }

  public PmpPluginLoadingException(String message)
  {
    super(message);
  }
}
