package forui.android.ForuiPDFViewer.ColorSpaces.icc;

/**
 * Reads the tag table of an ICC profile: a 128-byte header, a tag count, then one
 * (signature, offset, size) entry per tag, all big-endian.
 */
public class IccProfileParser {
    public IccProfileInfo getICCProfileInfo(byte[] profile) {
        int count = readInt(profile, 128);
        IccProfileInfo.IccTag[] tags = new IccProfileInfo.IccTag[count];
        for (int i = 0; i < count; i++) {
            int entry = 132 + i * 12;
            String signature = new String(profile, entry, 4);
            int offset = readInt(profile, entry + 4);
            int size = readInt(profile, entry + 8);
            byte[] data = new byte[size];
            System.arraycopy(profile, offset, data, 0, size);
            tags[i] = new IccProfileInfo.IccTag(IccProfileInfo.IccTagType.forSignature(signature), data);
        }
        return new IccProfileInfo(tags);
    }

    private static int readInt(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }
}
