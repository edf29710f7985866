/*
 * Pairs a path string with a flag saying whether it is a directory.
 */
package forui.android.OmniNotePro.Structs;

public class FileStringStruct {
	public String path;
	public boolean isDirectory;
}
