/*
 * Decodes CCITT fax-compressed image data into packed one-bit rows. It trims the raw bytes to the
 * stream's Length, reads Columns, Rows, K and BlackIs1 from the decode parameters and Height or H
 * from the stream dictionary, chooses a decoder by the sign of K, and then inverts every byte
 * unless BlackIs1 is true.
 */
package forui.android.ForuiPDFViewer.decode.Filter;

import com.lowagie.text.pdf.codec.TIFFFaxDecoder;

import forui.android.ForuiPDFViewer.Objects.PDFObject;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.io.ccitt.CCITTFaxG31DDecodeInputStream;
import org.apache.pdfbox.io.ccitt.FillOrderChangeInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class CCITTFaxDecodeFilter implements Filter
{
	
	@Override
	public byte[] decode(InputStream compressedData, PDFObject dic,
			PDFObject param) throws IOException
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		PDFObject tmp = dic.searchDic("Length");
		int length = -1;
		if(tmp != null)
		{
			length = tmp.getIntValue();
		}
		byte[] input = IOUtils.toByteArray(compressedData);
		// Input longer than Length is cut to Length; a missing or larger Length keeps all bytes.
		if (length >= 0 && length < input.length) {
			input = Arrays.copyOf(input, length);
		}
		
		// parameters
		int cols = 1728;
		tmp = param.searchDic("Columns");
		if(tmp != null)
		{
			cols = tmp.getIntValue();
		}
		int rows = 0;
		tmp = param.searchDic("Rows");
		if(tmp != null)
		{
			rows = tmp.getIntValue();
		}
		tmp = dic.searchDic("Width");
		if(tmp == null)tmp = dic.searchDic("W");
		if(tmp != null)
		{
			tmp.getIntValue();
		}
		int height = 0;
		tmp = dic.searchDic("Height");
		if(tmp == null)tmp = dic.searchDic("H");
		if(tmp != null)
		{
			height = tmp.getIntValue();
		}
		// When both are positive the smaller wins, so Rows 100 and Height 80 give 80; otherwise
		// the larger is taken, so Rows 0 and Height 80 also give 80.
		if(rows>0 && height>0)rows = Math.min( rows, height);
		else rows = Math.max( rows, height);
		
		int k = 0;
		tmp = param.searchDic("K");
		if(tmp != null)
		{
			k = tmp.getIntValue();
		}
		// decode
		if (cols <= 0 || rows < 0)
		{
			throw new IOException("Invalid CCITT image dimensions " + cols + "x" + rows);
		}
		// Each row is padded to whole bytes, so 1728 columns give 216 bytes per row; long
		// arithmetic keeps the product from overflowing before the size check.
		long size = ((cols + 7L) / 8L) * rows;
		if (size > Integer.MAX_VALUE)
		{
			throw new IOException("CCITT image too large " + cols + "x" + rows);
		}
		int imagesize = (int) size;
		TIFFFaxDecoder fax = new TIFFFaxDecoder(1, cols, rows);

		long tiffOptions = 0x00000000;
		// K of 0 selects one-dimensional Group 3 coding, decoded through streams whose output then
		// has its bit fill order changed.
		if (k == 0)
		{
			InputStream inputStream = null;
			try
			{
				inputStream = new CCITTFaxG31DDecodeInputStream(new ByteArrayInputStream(input), cols);			
				inputStream = new FillOrderChangeInputStream(inputStream);
				IOUtils.copy(inputStream, output);
			}
			finally
			{
				if (inputStream != null)
					inputStream.close();
			}
		}
		else if (k > 0)
		{
			// Positive K selects mixed one- and two-dimensional coding, decoded into a buffer of
			// the computed image size.
			byte[] outputBytes = new byte[imagesize];
			fax.decode2D(outputBytes, input, 0, rows, tiffOptions);
			output.write(outputBytes);
		}
		else if (k < 0)
		{
			// Negative K selects Group 4 (T6) coding.
			byte[] outputBytes = new byte[imagesize];
			fax.decodeT6(outputBytes, input, 0, rows, tiffOptions);
			output.write(outputBytes);
		}
		byte[] outputBytes = output.toByteArray();
		boolean blackOnWhite = true;
		tmp = param.searchDic("BlackIs1");
		if (tmp != null)
		{
			blackOnWhite = !tmp.getBooleanValue();
		}

		// With BlackIs1 absent or false, 0 bits mean black, so every byte is inverted.
		if (blackOnWhite)
		{
			for (int f = 0; f < outputBytes.length; f++)
			{
				outputBytes[f] = (byte) ~outputBytes[f];
			}
		}
		return outputBytes;
	}

}
