/*
 * Inflates a zlib stream and then undoes the row predictor named in DecodeParms. decode reads the
 * whole input into memory first and inflates it into a byte buffer. It returns that buffer
 * unchanged when Predictor is absent or below 2, undoes Predictor 2 in place, and reads any higher
 * value as PNG rows that each carry their own type byte. intParam supplies the defaults when param
 * or one of its keys is missing.
 */
package forui.android.ForuiPDFViewer.decode.Filter;

import forui.android.ForuiPDFViewer.Objects.PDFObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * zlib/deflate streams, with the TIFF (2) and PNG (10 to 15) predictors of DecodeParms.
 */
public class FlateFilter implements Filter
{
	@Override
	public byte[] decode(InputStream compressedData, PDFObject dic,
			PDFObject param) throws IOException
	{
		ByteArrayOutputStream in = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = compressedData.read(buf)) != -1)
			in.write(buf, 0, n);

		Inflater inflater = new Inflater();
		inflater.setInput(in.toByteArray());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			// A truncated stream keeps what was inflated before its end.
			while (!inflater.finished())
			{
				n = inflater.inflate(buf);
				// Without this check a stream cut short would loop forever, since inflate keeps
				// returning 0 while it waits for input that never comes.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					break;
				out.write(buf, 0, n);
			}
		}
		catch (DataFormatException e)
		{
			if (out.size() == 0)
				throw new IOException(e.getMessage());
		}
		finally
		{
			inflater.end();
		}
		byte[] data = out.toByteArray();

		int predictor = intParam(param, "Predictor", 1);
		if (predictor < 2)
			return data;
		int colors = intParam(param, "Colors", 1);
		int bits = intParam(param, "BitsPerComponent", 8);
		int columns = intParam(param, "Columns", 1);
		int bpp = Math.max(1, (colors * bits + 7) / 8);
		// Example: 3 colours, 8 bits and 100 columns give bpp 3 and a 300-byte row; each PNG row
		// then takes 301 bytes with its type byte.
		int rowLength = (columns * colors * bits + 7) / 8;
		if (predictor == 2)
		{
			// TIFF predictor, whole bytes only: each byte adds the same component of the pixel before.
			for (int row = 0; row + rowLength <= data.length; row += rowLength)
				for (int i = row + bpp; i < row + rowLength; i++)
					data[i] += data[i - bpp];
			return data;
		}
		// PNG predictors: every row starts with its own filter type byte.
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		// prev starts as zeros, so the first row's up and upLeft are 0; a trailing partial row is
		// dropped by the loop condition.
		byte[] prev = new byte[rowLength];
		byte[] cur = new byte[rowLength];
		for (int pos = 0; pos + 1 + rowLength <= data.length; pos += rowLength + 1)
		{
			int type = data[pos];
			System.arraycopy(data, pos + 1, cur, 0, rowLength);
			for (int i = 0; i < rowLength; i++)
			{
				int left = i >= bpp ? cur[i - bpp] & 0xff : 0;
				int up = prev[i] & 0xff;
				int upLeft = i >= bpp ? prev[i - bpp] & 0xff : 0;
				int add;
				switch (type)
				{
				case 1: add = left; break;
				case 2: add = up; break;
				case 3: add = (left + up) / 2; break;
				case 4:
					int p = left + up - upLeft;
					int pa = Math.abs(p - left), pb = Math.abs(p - up), pc = Math.abs(p - upLeft);
					// Paeth: ties go to left, then up, then upLeft.
					add = (pa <= pb && pa <= pc) ? left : (pb <= pc ? up : upLeft);
					break;
				default: add = 0;
				}
				cur[i] = (byte) (cur[i] + add);
			}
			result.write(cur, 0, rowLength);
			byte[] t = prev;
			prev = cur;
			cur = t;
		}
		return result.toByteArray();
	}

	private static int intParam(PDFObject param, String key, int defaultValue)
	{
		PDFObject value = param == null ? null : param.searchDic(key);
		return value == null ? defaultValue : value.makeObject().getIntValue();
	}
}
