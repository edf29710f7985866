package forui.android.ForuiPDFViewer.decode.Filter;

import forui.android.ForuiPDFViewer.Objects.PDFObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * One stream filter. dic is the stream's dictionary, param its DecodeParms entry for this filter,
 * which may be null.
 */
public interface Filter
{
	public byte[] decode(InputStream compressedData, PDFObject dic, PDFObject param) throws IOException;
}
