package forui.android.ForuiPDFViewer.ColorSpaces.icc;

import android.util.Log;

/**
 * The tags of one ICC profile, as IccProfileParser found them.
 */
public class IccProfileInfo {
    public final IccTag[] tags;

    IccProfileInfo(IccTag[] tags) {
        this.tags = tags;
    }

    /**
     * A tag's kind. name is the ICC name of the known signatures (redMatrixColumnTag,
     * mediaWhitePointTag, ...) and the raw four-letter signature of any other.
     */
    public static class IccTagType {
        private static final String[][] NAMES = {
                {"rXYZ", "redMatrixColumnTag"}, {"gXYZ", "greenMatrixColumnTag"}, {"bXYZ", "blueMatrixColumnTag"},
                {"wtpt", "mediaWhitePointTag"}, {"bkpt", "mediaBlackPointTag"}, {"cprt", "copyrightTag"},
                {"desc", "profileDescriptionTag"}, {"lumi", "luminanceTag"}};
        public final String signature;
        public final String name;

        private IccTagType(String signature, String name) {
            this.signature = signature;
            this.name = name;
        }

        static IccTagType forSignature(String signature) {
            for (String[] n : NAMES) {
                if (n[0].equals(signature)) {
                    return new IccTagType(signature, n[1]);
                }
            }
            return new IccTagType(signature, signature);
        }
    }

    /**
     * One tag: its kind and its data, which starts with the four-letter data type.
     */
    public static class IccTag {
        public final IccTagType fIccTagType;
        public final byte[] data;

        IccTag(IccTagType type, byte[] data) {
            this.fIccTagType = type;
            this.data = data;
        }

        public void showDataType() {
            String type = data.length >= 4 ? new String(data, 0, 4) : "";
            Log.i("IccProfile", fIccTagType.name + " : " + type);
        }
    }
}
