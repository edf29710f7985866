package forui.android.ForuiPDFViewer.decode.Filter;

import forui.android.ForuiPDFViewer.Objects.PDFObject;

import java.io.IOException;
import java.io.InputStream;

public class CryptFilter implements Filter
{

	@Override
	public byte[] decode(InputStream compressedData, PDFObject dic,
			PDFObject param) throws IOException
	{
		// The crypt filter's name is in its decode parameters.
		PDFObject name = param == null ? null : param.searchDic("Name");
		// this filter is not fully implemented and can be a identity filter
		// only at this point
		if (name != null && !name.getLiteralStringValue().equals("Identity"))
		{
			throw new IOException("Unsupported crypt filter "
					+ name.getLiteralStringValue() );
		}
		Filter filter = new IdentityFilter();
		
		return filter.decode(compressedData, dic, param);
	}

}
