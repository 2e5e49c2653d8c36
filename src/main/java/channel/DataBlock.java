/*
 * Holds one queued byte array together with a flag.
 */
package channel;

public class DataBlock 
{
	public byte[] bytes;
	public boolean urgent;
	
	public DataBlock(byte[] b, boolean f) {
		bytes = b;
		urgent = false;
	}
}
