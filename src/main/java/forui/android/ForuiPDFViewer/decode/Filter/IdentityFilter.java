/*
 * Reads the stream to its end and returns those bytes unchanged; the stream dictionary and
 * DecodeParms are ignored.
 */
package forui.android.ForuiPDFViewer.decode.Filter;

import forui.android.ForuiPDFViewer.Objects.PDFObject;

import org.apache.pdfbox.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Passes the data through unchanged.
 */
public class IdentityFilter implements Filter
{
	@Override
	public byte[] decode(InputStream compressedData, PDFObject dic,
			PDFObject param) throws IOException
	{
		return IOUtils.toByteArray(compressedData);
	}
}
