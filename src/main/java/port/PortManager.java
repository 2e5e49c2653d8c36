package port;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The streams of the printer port that is open now; both are null while none is.
 */
public class PortManager
{
	public static PortManager s_instance = null;

	public InputStream input;
	public OutputStream output;

	/**
	 * Synchronized so that two first callers cannot each create an instance.
	 */
	public static synchronized PortManager getInstance()
	{
		if (s_instance == null) {
			s_instance = new PortManager();
		}
		return s_instance;
	}
}
