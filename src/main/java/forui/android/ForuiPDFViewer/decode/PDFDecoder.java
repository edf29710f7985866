/*
 * Applies a stream's filters to its raw bytes, taking filter names from Filter and their
 * parameters from DecodeParms or the short form DP, and looking up each decoder through
 * FilterManager.
 */
package forui.android.ForuiPDFViewer.decode;

import forui.android.ForuiPDFViewer.Objects.PDFObject;
import forui.android.ForuiPDFViewer.decode.Filter.Filter;
import forui.android.ForuiPDFViewer.decode.Filter.FilterManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class PDFDecoder
{
	public static ByteBuffer decode(PDFObject obj)
	{
		PDFObject filter = obj.searchDic("Filter");
		PDFObject param = obj.searchDic("DecodeParms");
		if(param == null)
		{
			param = obj.searchDic("DP");
		}
		// With no Filter entry this slice buffer is returned unchanged.
		ByteBuffer ret = obj.getSliceByteBuffer();
		byte[] buf = obj.getStreamByteArray();
		FilterManager fm = FilterManager.getInstance();
		if(filter != null)
		{
			if(filter.isType(PDFObject.Type.ARRAY))
			{
				PDFObject filters[] = filter.getArrayValue();
				PDFObject params[];
				if(param != null)params = param.getArrayValue();
				else params = new PDFObject[filters.length];
				try 
				{
					// Filters run in array order, each decoding the previous stage's output with
					// the parameter entry at the same index.
					for(int i=0;i<filters.length;i++)
					{
						String filterName = filters[i].getLiteralStringValue();
						Filter f = fm.getFilter(filterName);
						ByteArrayInputStream bais = new ByteArrayInputStream(buf);
						buf = f.decode(bais, obj, params[i]);
					}
				} 
				catch (IOException e1) 
				{
				}
			}
			else
			{
				String filterName = filter.getLiteralStringValue();
				try 
				{
					Filter f = fm.getFilter(filterName);
					ByteArrayInputStream bais = new ByteArrayInputStream(buf);
					buf = f.decode(bais, obj, param);
				}
				catch(IOException e)
				{
				}
			}
			// If a decode throws, later stages are skipped and the bytes from the last finished
			// stage are wrapped.
			ret = ByteBuffer.wrap(buf);
		}
		return ret;
	}
}
