/*
 * Turns PDF colour-space descriptions into objects that convert component values into packed
 * Android colour ints. The static getColorSpace factory reads either a bare name or an array whose
 * first element names the family, and builds the matching subclass. Most subclasses scale float
 * components from 0..1 to 0..255 and hand them to their int overload, which packs them with
 * Color.rgb. Indexed spaces fill a lookup table from their base space when built. Separation
 * spaces run a tint function and then delegate to an alternate space. ICCBasedColorSpace, which
 * the factory never creates, maps RGB through the profile's matrix columns into XYZ and then into
 * sRGB.
 */
package forui.android.ForuiPDFViewer.ColorSpaces;

import android.graphics.Color;
import android.graphics.Shader;

import forui.android.ForuiPDFViewer.ColorSpaces.icc.IccProfileInfo;
import forui.android.ForuiPDFViewer.ColorSpaces.icc.IccProfileParser;
import forui.android.ForuiPDFViewer.Function.PDFunction;
import forui.android.ForuiPDFViewer.Objects.PDFObject;

import java.io.IOException;

public abstract class ColorSpace {
    public abstract int setColor(float... value);

    public abstract int setColor(int... value);

    public abstract int getNumComponents();

    public abstract String type();

    public abstract ColorSpace copy();

    /**
     * Full device names and their short operator forms map to the three device spaces; any other
     * string, "Pattern" for example, returns null.
     */
    public static ColorSpace getColorSpace(String name){
        if (name.equals("DeviceRGB") || name.equals("RGB") || name.equals("RG") || name.equals("rg")) {
            return new RGBColorSpace();
        }
        else if (name.equals("DeviceGray") || name.equals("G") || name.equals("g")) {
            return new GrayColorSpace();
        }
        else if (name.equals("DeviceCMYK") || name.equals("CMYK") || name.equals("K") || name.equals("k")) {
            return new CMYKColorSpace();
        }
        return null;
    }

    /**
     * A name object goes through the string lookup above; otherwise array[0] picks the family.
     * CalGray, CalRGB and Lab become plain device spaces and their parameters are not read, and an
     * unrecognised family yields null.
     */
    public static ColorSpace getColorSpace(PDFObject object){
        ColorSpace colorSpace;
        if(object.isType(PDFObject.Type.NAME)){
            String name = object.getLiteralStringValue();
            colorSpace = getColorSpace(name);
        }else{
            PDFObject[] array = object.getArrayValue();
            String name = array[0].getLiteralStringValue();
            if(name.equals("CalGray")){
                colorSpace = new GrayColorSpace();
            }
            else if (name.equals("CalRGB")){
                colorSpace = new RGBColorSpace();
            }
            else if (name.equals("Lab")){
                colorSpace = new RGBColorSpace();
            }
            else if (name.equals("ICCBased")){
                // The profile's N components stand for gray, RGB or CMYK.
                int n = array[1].makeObject().searchDic("N").getIntValue();
                // Any N other than 1 or 4 falls to RGB, so N=3 and N=2 both give RGBColorSpace.
                colorSpace = n == 1 ? new GrayColorSpace() : n == 4 ? new CMYKColorSpace() : new RGBColorSpace();
            }
            else if (name.equals("Separation") || name.equals("DeviceN")) {
                PDFunction function = null;
                try {
                    // If creating the function throws, function stays null and the separation
                    // space passes its input straight to the alternate.
                    function = PDFunction.create(array[3].makeObject());
                } catch (IOException e) {}
                // The alternate is a name or an array such as [/ICCBased ...].
                colorSpace = new SeparationColorSpace(getColorSpace(array[2].makeObject()), function);
            }
            else if (name.equals("Indexed") || name.equals("I")){
                // The whole array is passed because the constructor reads the base space, hival
                // and lookup data from entries 1 to 3.
                colorSpace = new IndexedColorSpace(array);
            }
            else if (name.equals("Pattern")){
                colorSpace = new PatternColorSpace();
            }else{
                colorSpace = null;
            }
        }
        return colorSpace;
    }


    public static class RGBColorSpace extends ColorSpace{
        @Override
        public int setColor(float... value) {
            // Each component is scaled and rounded, so 0.5 becomes 127.5 and then 128.
            int r = Math.round(value[0] * 255);
            int g = Math.round(value[1] * 255);
            int b = Math.round(value[2] * 255);
            return setColor(r, g, b);
        }

        @Override
        public int setColor(int... value) {
            return Color.rgb(value[0],value[1], value[2]);
        }

        @Override
        public int getNumComponents() {

            return 3;
        }

        @Override
        public String type() {
            return "RGB";
        }

        @Override
        public ColorSpace copy() {
            return this;
        }
    }
    public static class GrayColorSpace extends ColorSpace{
        @Override
        public int setColor(float... value) {
            int grayInt = Math.round(value[0] * 255);
            return setColor(grayInt);
        }

        @Override
        public int setColor(int... value) {
            // The one gray component is copied into all three channels, so 128 gives mid grey.
            return Color.rgb(value[0], value[0], value[0]);
        }

        @Override
        public int getNumComponents() {
            return 1;
        }

        @Override
        public String type() {
            return "GRAY";
        }

        @Override
        public ColorSpace copy() {
            return this;
        }
    }
    public static class CMYKColorSpace extends ColorSpace{
        @Override
        public int setColor(float... value) {
            int c = Math.round(value[0] * 255);
            int m = Math.round(value[1] * 255);
            int y = Math.round(value[2] * 255);
            int k = Math.round(value[3] * 255);

            return setColor(c,m,y,k);
        }

        @Override
        public int setColor(int... value) {
            // Example: c=0, m=255, y=0, k=51 gives k=204, r=255*204/255=204, g=0, b=204. The
            // integer division truncates any remainder.
            int k = 255 - value[3];
            int r = (255 - value[0]) * k / 255;
            int g = (255 - value[1]) * k / 255;
            int b = (255 - value[2]) * k / 255;
            return Color.rgb(r,g,b);
        }

        @Override
        public int getNumComponents() {
            return 4;
        }

        @Override
        public String type() {
            return "CMYK";
        }

        @Override
        public ColorSpace copy() {
            return this;
        }

    }
    public static class PatternColorSpace extends ColorSpace{

        /**
         * Reads PatternType and, only for type 2, calls makeObject on the Shading entry; nothing
         * it reads is kept on this object.
         */
        public void setColorPattern(PDFObject pattern) {
            int patType = pattern.searchDic("PatternType").getIntValue();
            // Only shading patterns (type 2) are handled
            if (patType == 2) {
                Shader shader = new Shader();
                PDFObject.PDFDictionary dictionary = pattern.getDictionaryValue();
                for(String item : dictionary.keySet()){
                    if(item.equals("PatternType")){

                    }else if(item.equals("Shading")){

                    }else if(item.equals("Matrix")){

                    }else if(item.equals("ExtGState")){

                    }
                }
                PDFObject shading_pdf = pattern.searchDic("Shading");
                shading_pdf.makeObject();
            }
        }


        private class Shading{

        }

        /**
         * Pattern components are not converted, and both setColor overloads return 0.
         */
        @Override
        public int setColor(float... value) {
            return 0;
        }

        @Override
        public int setColor(int... value) {
            return 0;
        }

        @Override
        public int getNumComponents() {
            return 0;
        }

        @Override
        public String type() {
            return "Pattern";
        }

        @Override
        public ColorSpace copy() {
            return null;
        }
    }
    public static class IndexedColorSpace extends ColorSpace{
        /**
         * One packed colour per index from 0 to hival, filled once in the constructor so that
         * lookup is only an array read.
         */
        private int[] table;
        public IndexedColorSpace(PDFObject[] array){
            // The base space from array[1] sets how many bytes each entry takes from the decoded
            // array[3] stream.
            ColorSpace refspace = getColorSpace(array[1]);
            int count = array[2].getIntValue();
            int i;
            int j;
            // hival is limited to the range 0..255
            count = Math.max(0, Math.min(count, 255));
            // Table size is hival plus one: hival 300 is clamped to 255 and gives 256 entries, and
            // a negative hival gives one entry.
            count++;
            PDFObject lo = array[3];
            byte buf[];
            buf = lo.makeObject().getDecodedStreamByte();
            int nchannels = refspace.getNumComponents();
            table = new int[count];
            int[] comps = new int[nchannels];
            int loc = 0;
            for(i = 0; i < count; i++){
                for(j = 0; j < comps.length; j++){
                    if(loc < buf.length){
                        // The mask reads the byte as unsigned, so byte -1 becomes 255.
                        comps[j] = buf[loc++] & 0xff;
                    }else{
                        // When the stream is shorter than count times nchannels, every remaining
                        // component is set to 1.
                        comps[j] = 1;
                    }
                }
                table[i] = refspace.setColor(comps);
            }
        }

        private IndexedColorSpace(){

        }

        @Override
        public int setColor(float... value) {
            // The float is treated as index divided by 255, so 1.0 selects entry 255.
            int result = Math.round(value[0] * 255);
            return lookup(result);
        }

        @Override
        public int setColor(int... value) {
            return lookup(value[0]);
        }

        private int lookup(int index) {
            // Out-of-range indices clamp to the ends: with 256 entries, 300 reads table[255] and
            // -3 reads table[0].
            return table[Math.max(0, Math.min(index, table.length - 1))];
        }

        @Override
        public int getNumComponents() {
            return 1;
        }


        @Override
        public String type() {
            return "INDEXED";
        }

        @Override
        public ColorSpace copy() {
            IndexedColorSpace copy = new IndexedColorSpace();
            // The table is cloned so the copy and the original do not share one array.
            copy.table = table.clone();
            return copy;
        }
    }
    public static class SeparationColorSpace extends ColorSpace{
        private ColorSpace colorSpace;
        private PDFunction function;
        public SeparationColorSpace(ColorSpace colorSpace, PDFunction function){
            this.colorSpace = colorSpace;
            this.function = function;
        }
        private SeparationColorSpace(){

        }
        @Override
        public int setColor(float... value) {
            // The tint function turns the input values into the alternate's components, for
            // example one tint into four CMYK values. If eval throws, the original values are
            // passed on unchanged.
            if(function != null){
                try {
                    value = function.eval(value);
                } catch (IOException e) {}
            }
            return colorSpace.setColor(value);
        }

        @Override
        public int setColor(int... value) {
            return 0;
        }

        @Override
        public int getNumComponents() {
            // With no tint function, the space reports 4 components.
            return function != null ? function.getNumberOfInputParameters() : 4;
        }

        @Override
        public String type() {
            return "SEPAR";
        }

        @Override
        public ColorSpace copy() {
            SeparationColorSpace copy = new SeparationColorSpace();
            // The alternate is copied through its own copy(), so the result depends on that
            // subclass.
            copy.colorSpace = colorSpace.copy();
            copy.function = function;
            return copy;
        }
    }

    public static class ICCBasedColorSpace extends ColorSpace{
        private int numComponent;
        private IccProfileInfo iccProfileInfo;

        private float[] redMatrix = new float[3];
        private float[] greenMatrix = new float[3];
        private float[] blueMatrix = new float[3];

        private float[] whiteMatrix = new float[3];
        private float[] blackMatrix = new float[3];
        private float[] minVal;
        private float[] maxVal;
        public ICCBasedColorSpace(PDFObject colorSpace){
            if(colorSpace != null){
                colorSpace.makeObject();
            }
            // N sets the sizes of minVal and maxVal and decides whether setColor uses the matrix
            // path or the gray path.
            numComponent = colorSpace.searchDic("N").getIntValue();
            byte[] arr = colorSpace.getDecodedStreamByte();
            IccProfileParser iccProfileParser = new IccProfileParser();
            iccProfileInfo = iccProfileParser.getICCProfileInfo(arr);
            if(colorSpace.searchDic("Alternate") != null){
                colorSpace.searchDic("Alternate").getLiteralStringValue();
            }
            minVal = new float[numComponent];
            maxVal = new float[numComponent];
            if(colorSpace.searchDic("Range") != null){
                PDFObject[] rangeArray = colorSpace.searchDic("Range").getArrayValue();
                for(int i=0;i < rangeArray.length; i++){
                    // Range is read in pairs for each component: [0 1 -128 127] gives minVal[0]=0,
                    // maxVal[0]=1, minVal[1]=-128, maxVal[1]=127.
                    int count = i / 2;
                    if(i % 2 == 0){
                        minVal[count] = rangeArray[i].getFloatValue();
                    }else{
                        maxVal[count] = rangeArray[i].getFloatValue();
                    }
                }
            }else{
                for(int i=0; i < numComponent; i++){
                    minVal[i] = 0;
                    maxVal[i] = 1;
                }
            }

            // Each parsed tag is dispatched on its tag-type name. Only the three matrix columns
            // and the two media points are decoded into fields.
            for(int i=0; i < iccProfileInfo.tags.length; i++){
                String type = iccProfileInfo.tags[i].fIccTagType.name;
                if(type.endsWith("MatrixColumnTag")){
                    float[] targetMatrix = null;
                    if(type.startsWith("red")){
                        targetMatrix = redMatrix;
                    }else if(type.startsWith("green")){
                        targetMatrix = greenMatrix;
                    }else if(type.startsWith("blue")){
                        targetMatrix = blueMatrix;
                    }
                    if(targetMatrix != null){
                        // Big-endian s15Fixed16 values after the 8-byte tag header
                        for(int j=0; j < targetMatrix.length; j++){
                            int targetInt = 0;
                            for(int k=0; k < 4; k++){
                                // j picks the XYZ component: j=0 reads bytes 8 to 11, j=1 reads
                                // bytes 12 to 15, and j=2 reads bytes 16 to 19.
                                int get = iccProfileInfo.tags[i].data[(j+2) * 4 + k] & 0xff;
                                targetInt = (targetInt << 8) | get;
                            }
                            // Dividing by 65536 yields the fixed-point value: bytes 00 00 F6 D6
                            // give 63190/65536 ≈ 0.9642. A set top bit makes the int negative,
                            // which gives signed values.
                            targetMatrix[j] = targetInt / (float)(1 << 16);
                        }
                    }

                }else if(type.equals("copyrightTag")){
                }else if(type.equals("profileDescriptionTag")){
                }else if(type.endsWith("luminanceTag")){
                }
                else if(type.endsWith("mediaWhitePointTag")){
                    // The white point is decoded from the same offsets and in the same way as the
                    // matrix columns.
                    for(int j=0; j < whiteMatrix.length; j++){
                        int targetInt = 0;
                        for(int k=0; k < 4; k++){
                            int get = iccProfileInfo.tags[i].data[(j+2) * 4 + k] & 0xff;
                            targetInt = (targetInt << 8) | get;
                        }
                        whiteMatrix[j] = targetInt / (float)(1 << 16);
                    }
                }else if(type.endsWith("mediaBlackPointTag")){
                    // The black point uses the same decoding.
                    for(int j=0; j < blackMatrix.length; j++){
                        int targetInt = 0;
                        for(int k=0; k < 4; k++){
                            int get = iccProfileInfo.tags[i].data[(j+2) * 4 + k] & 0xff;
                            targetInt = (targetInt << 8) | get;
                        }
                        blackMatrix[j] = targetInt / (float)(1 << 16);
                    }
                }
                else {
                    // Any tag not matched above is passed to showDataType.
                    iccProfileInfo.tags[i].showDataType();
                }
            }
        }

        @Override
        public int setColor(float... value) {
            int result;
            if(numComponent == 3){
                // Each XYZ component is the sum of R, G and B times the matching entry of the red,
                // green and blue columns.
                float x = redMatrix[0] * value[0] + greenMatrix[0] * value[1] + blueMatrix[0] * value[2];
                float y = redMatrix[1] * value[0] + greenMatrix[1] * value[1] + blueMatrix[1] * value[2];
                float z = redMatrix[2] * value[0] + greenMatrix[2] * value[1] + blueMatrix[2] * value[2];

                // XYZ to linear sRGB
                float dr = 3.2406f * x +  -1.5372f * y + -0.4986f * z;
                float dg = -0.9689f * x +1.8758f * y + 0.0415f * z;
                float db = 0.0557f * x + -0.2040f * y + 1.0570f * z;

                // Out-of-gamut components are clamped to 0..255 before they are packed.
                int r = Math.max(0, Math.min(255, Math.round(dr * 255)));
                int g = Math.max(0, Math.min(255, Math.round(dg * 255)));
                int b = Math.max(0, Math.min(255, Math.round(db * 255)));
                result = setColor(r,g,b);
            }else{
                // For any N other than 3, only value[0] is used and it becomes an equal-channel
                // grey.
                int v = Math.round(value[0] * 255);
                result = setColor(v,v,v);
            }
            return result;
        }

        @Override
        public int setColor(int... value) {
            // The int overload packs values directly without going through the profile matrix.
            return numComponent == 3 ? Color.rgb(value[0],value[1], value[2]) : Color.rgb(value[0],value[0], value[0]);
        }

        @Override
        public int getNumComponents() {
            return numComponent;
        }

        @Override
        public String type() {
            return "ICCBased";
        }

        @Override
        public ColorSpace copy() {
            return this;
        }
    }
}
