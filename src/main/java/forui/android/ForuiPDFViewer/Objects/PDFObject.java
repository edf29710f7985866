/*
 * Represents one parsed PDF value as a type tag plus an untyped value that the typed getters cast,
 * and can fill itself lazily from a byte buffer shared by every instance. An object given a
 * nonzero file offset through setStartReg is parsed on demand: makeObject positions the shared
 * buffer at that offset and hands it to the parser once, while mustMakeObject parses again on
 * every call. Stream objects record a start and length inside the same buffer, which the stream
 * accessors read, slice or pass to the decoder. setFileBuffer has to run before any of these
 * reads.
 */
package forui.android.ForuiPDFViewer.Objects;

import android.util.Log;

import forui.android.ForuiPDFViewer.PDFParser;
import forui.android.ForuiPDFViewer.decode.PDFDecoder;

import java.nio.ByteBuffer;
import java.util.Hashtable;

/**
 * class for PDF Object
 *
 */
public class PDFObject {
    public enum Type { ARRAY, BOOLEAN, DICTIONARY, HEXADECIMAL_STRING, LITERAL_STRING, NAME, NUMERIC, NULL, STREAM, KEYWORD, OBJECT_STREAM };
    public class PDFDictionary extends Hashtable<String, PDFObject> {
        private static final long serialVersionUID = 828196390131338329L;
    }

    private Type mType;
    private Object mValue;
    private Object parseResult;
    /**
     * One buffer for the whole class, so a later setFileBuffer call redirects every object, and
     * each read below moves its position and limit.
     */
    private static ByteBuffer fileBuffer;
    private boolean needMake = true;
    private int startReg;
    private int streamStart;
    private int streamLength;
    private boolean isDereference = false;
    /**
     * Set by XRefTable to the table key the object is stored under.
     */
    private int indIndex = 0;

    public void setIndirectedIndex(int index){
        indIndex = index;
    }
    
    public int getIndirectedIndex(){
        return indIndex;
    }

    public static void setFileBuffer(ByteBuffer buff) {
        fileBuffer = buff;
    }

    public PDFObject makeObject() {
        // The flag is set before parsing, so the parse runs at most once and a reentrant call for
        // the same object returns at once.
        if(!isDereference) {
            isDereference = true;
            // An offset of 0 means no file position was recorded, and the object is returned
            // unchanged.
            if (startReg != 0) {
                fileBuffer.position(startReg);
                PDFParser.getParser().getNextObject(fileBuffer, this);
            }
        }
        return this;
    }
    
    public PDFObject mustMakeObject() {
        if (startReg != 0) {
            fileBuffer.position(startReg);
            PDFParser.getParser().getNextObject(fileBuffer, this);
        }
        return this;
    }

    public void showStream() {
        ByteBuffer byteBuffer = getDecodeByteBuffer();
        byte[] arr = new byte[byteBuffer.remaining()];
        byteBuffer.get(arr);
        // Puts the position back to 0 after the bytes were read out for logging.
        byteBuffer.rewind();
        
        String info = new String(arr);
        
        Log.i("TestLog", info);
    }

    public boolean isDereference() {
        return isDereference;
    }

    public void setDereference() {
        isDereference = true;
    }

    public void setStartReg(int reg) {
        startReg = reg;
    }

    public int getStartReg() {
        return startReg;
    }

    public boolean isValue(Object obj) {
        return (mValue == null)? false: mValue.equals(obj);
    }

    public boolean isType(Type type) {
        return mType == type;
    }

    public void setComplete() {
        this.needMake = false;
    }

    public boolean needMake() {
        return needMake;
    }

    public void setParseResult(Object result) {
        parseResult = result;
    }

    public Object getParseResult() {
        return parseResult;
    }
    
    public void setStream(int streamStart, int streamLength){
        this.streamStart = streamStart;
        this.streamLength = streamLength;
    }
    
    public byte[] getDecodedStreamByte(){
        ByteBuffer byteBuffer = getDecodeByteBuffer();
        
        byte[] array;
        // An array-backed buffer hands back its backing array as it stands; otherwise the
        // remaining bytes are copied into a new array.
        if(byteBuffer.hasArray()){
            array = byteBuffer.array();
        }else{
            array = new byte[byteBuffer.remaining()];
            byteBuffer.get(array);
        }
        
        return array;
    }
    
    public byte[] getStreamByteArray(){
     	byte[] stream = new byte[streamLength];
    	
    	// clear resets position to 0 and limit to capacity so the absolute stream range can be
    	// reached; afterwards the shared buffer's position is left just past the stream.
    	fileBuffer.clear();
    	fileBuffer.position(streamStart);
    	fileBuffer.get(stream);
    	
    	return stream;
    }
    
    public ByteBuffer getSliceByteBuffer(){
        // Narrows the shared buffer to the stream range so slice yields a view of exactly
        // streamLength bytes starting at index 0, then clear restores it for other readers. The
        // slice shares its content with the file buffer rather than copying it.
        fileBuffer.clear().position(streamStart).limit(streamStart + streamLength);
        
        ByteBuffer byteBuffer = fileBuffer.slice();
        fileBuffer.clear();
        
        return byteBuffer;
    }

    public ByteBuffer getDecodeByteBuffer(){
    	return PDFDecoder.decode(this);
    }

    // for setter / getter
    public void setType(Type type) {
        mType = type;
    }

    public Type getType() {
        return mType;
    }

    public void setValue(Object value) {
        mValue = value;
    }

    public char getCharValue() {
        // Returns 0xFFFF when no value is set; a value that is not a Character throws
        // ClassCastException.
        return (mValue == null)? 0xFFFF : ((Character)mValue).charValue();
    }

    public Object getObjectValue() {
        return mValue;
    }

    public boolean getBooleanValue() {
        // Parses the string value, so only "true" in any letter case gives true; a null or any
        // other string gives false.
        return Boolean.parseBoolean(getLiteralStringValue());
    }

    public int getIntValue() {
        // Truncates toward zero: 2.9 gives 2 and -2.9 gives -2; a missing value gives -1.
        double value = getDoubleValue();
        return (int)value;
    }

    public double getDoubleValue() {
        return (mValue == null)? -1: ((Double)mValue).doubleValue();
    }

    public float getFloatValue() {
        return (float)getDoubleValue();
    }

    public String getLiteralStringValue() {
        return (mValue == null)? null : (String)mValue;
    }

    public byte[] getHexadecimalStringValue() {
        return (mValue == null)? null : (byte[])mValue;
    }

    public PDFDictionary getDictionaryValue() {
        return (mValue == null)? null : (PDFDictionary)mValue;
    }

    public PDFObject[] getArrayValue() {
        return (mValue == null)? null : (PDFObject[])mValue;
    }

    public PDFObject searchDic(String key) {
        // Needs a dictionary value; a key that is not present gives null.
        return (mValue == null)? null : getDictionaryValue().get(key);
    }

    public PDFObject searchArray(int index) {
        // An index outside the array throws ArrayIndexOutOfBoundsException.
        return (mValue == null)? null : getArrayValue()[index];
    }

    // for Dictionary Maker
    public void setDictionaryValue() {
        mValue = new PDFDictionary();
    }

    /**
     * Requires setDictionaryValue to have run first; a repeated key replaces the earlier entry,
     * and Hashtable rejects null keys and values.
     */
    public void putDictionary(String key, PDFObject object) {
        getDictionaryValue().put(key, object);
    }
}
