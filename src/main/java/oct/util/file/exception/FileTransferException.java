/*
 * Checked exception for file transfer failures that carries an optional message and a constant
 * error code.
 */
package oct.util.file.exception;

public class FileTransferException extends java.lang.Exception
{
  public final static String ERRORCODE = "-1";

  public FileTransferException()
  {
    super();
  }

  public FileTransferException(String message)
  {
    super(message);
  }
}
