/*
 * Decodes ASCII base-85 stream data by reading it through ASCII85InputStream and copying the
 * decoded bytes into one array, which is returned. The stream is closed in the finally block even
 * when reading throws.
 */
package forui.android.ForuiPDFViewer.decode.Filter;

import forui.android.ForuiPDFViewer.Objects.PDFObject;
import forui.android.ForuiPDFViewer.decode.Filter.IO.ASCII85InputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class ASCII85Filter implements Filter
{
	@Override
	public byte[] decode(InputStream compressedData, PDFObject dic,
			PDFObject param) throws IOException
	{
		ASCII85InputStream in=null;
		try
		{
			in = new ASCII85InputStream(compressedData);
			byte[] buf = new byte[1024];
			int amountRead;
			byte[] buff = new byte[in.available()];
			// Puts through this wrapper write straight into buff, so filling the buffer fills the
			// returned array.
			ByteBuffer targetBuffer = ByteBuffer.wrap(buff);
			while ((amountRead = in.read(buf, 0, 1024)) != -1)
			{
				targetBuffer.put(buf, 0, amountRead);
			}
			return buff;
		}
		finally
		{
			if(in != null)in.close();
		}
	}
		
}
