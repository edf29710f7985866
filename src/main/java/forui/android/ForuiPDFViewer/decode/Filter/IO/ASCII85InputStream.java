package forui.android.ForuiPDFViewer.decode.Filter.IO;

import org.apache.pdfbox.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ASCII base-85 decoder. The whole input is decoded when the stream is made, so available()
 * gives the full decoded length at once.
 */
public class ASCII85InputStream extends ByteArrayInputStream
{
	public ASCII85InputStream(InputStream in) throws IOException
	{
		super(decode(IOUtils.toByteArray(in)));
	}

	private static byte[] decode(byte[] data)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		long tuple = 0;
		int count = 0;
		for (byte b : data)
		{
			int c = b & 0xff;
			if (c == '~')
				break;
			if (c == 'z' && count == 0)
			{
				out.write(0); out.write(0); out.write(0); out.write(0);
				continue;
			}
			if (c < '!' || c > 'u')
				continue;
			tuple = tuple * 85 + (c - '!');
			if (++count == 5)
			{
				for (int shift = 24; shift >= 0; shift -= 8)
					out.write((int) (tuple >> shift));
				tuple = 0;
				count = 0;
			}
		}
		if (count > 1)
		{
			// A final group of n characters, padded with 'u', gives n - 1 bytes.
			for (int i = count; i < 5; i++)
				tuple = tuple * 85 + 84;
			for (int i = 0, shift = 24; i < count - 1; i++, shift -= 8)
				out.write((int) (tuple >> shift));
		}
		return out.toByteArray();
	}
}
