package forui.android.ForuiPDFViewer.decode.Filter;

import java.util.Hashtable;

/**
 * Hands out the filter for a filter name, full or abbreviated. An unknown name gives null.
 */
public class FilterManager
{
	private static FilterManager instance;
	private Hashtable<String, Filter> filters = new Hashtable<String, Filter>();

	private FilterManager()
	{
		Filter flate = new FlateFilter();
		Filter asciiHex = new ASCIIHexFilter();
		Filter ascii85 = new ASCII85Filter();
		Filter ccitt = new CCITTFaxDecodeFilter();
		filters.put("FlateDecode", flate);
		filters.put("Fl", flate);
		filters.put("ASCIIHexDecode", asciiHex);
		filters.put("AHx", asciiHex);
		filters.put("ASCII85Decode", ascii85);
		filters.put("A85", ascii85);
		filters.put("CCITTFaxDecode", ccitt);
		filters.put("CCF", ccitt);
		filters.put("Crypt", new CryptFilter());
	}

	public static synchronized FilterManager getInstance()
	{
		if(instance == null)
			instance = new FilterManager();
		return instance;
	}

	public Filter getFilter(String name)
	{
		// DCTFilter keeps decoder state in its fields, so every JPEG gets a fresh one.
		if(name.equals("DCTDecode") || name.equals("DCT"))
			return new DCTFilter();
		return filters.get(name);
	}
}
