/*
 * Opens a PDF by memory-mapping the whole file, finds the last cross-reference section through the
 * offset after "startxref", and then builds one page object per leaf of the page tree so that
 * pages can be drawn by index. Cross-reference tables and cross-reference streams are both read,
 * each following its Prev chain to older sections, and objects packed inside object streams are
 * unpacked into the shared XRefTable, with containers that cannot be resolved yet deferred to a
 * second pass. getNextObject is the tokenizer behind all of this: it reads one PDF object from any
 * ByteBuffer, resolving "n g R" references and "n g obj" bodies to entries of that same table. The
 * mapped buffer's position is the cursor most steps share, so code that jumps to another offset
 * saves and restores it. The constructor must run before startParse, and drawPage and getLastPage
 * report pages only after startParse has run.
 */
package forui.android.ForuiPDFViewer;

import android.graphics.Bitmap;
import android.graphics.RectF;

import forui.android.ForuiPDFViewer.Objects.PDFObject;
import forui.android.ForuiPDFViewer.Objects.XRefTable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * Parser state lives in instance fields, and the most recently constructed instance is also
 * reachable statically.
 */
public class PDFParser {
    /**
     * Set by each successful constructor call, so getParser returns null before any parser exists
     * and the latest parser afterwards.
     */
    private static PDFParser parser = null;
    private static final char CARRIAGE_RETURN = '\r';
    private static final char CLOSE_ANGLE_BRACKET = '>';
    private static final char CLOSE_PARENTHESES = ')';
    private static final char CLOSE_SQUARE_BRACKET = ']';
    private static final char FORM_FEED = '\f';
    private static final char HORIZONTAL_TAB = '\t';
    private static final char LINE_FEED = '\n';
    private static final char NULL = '\0';
    private static final char OPEN_ANGLE_BRACKET = '<';
    private static final char OPEN_PARENTHESES = '(';
    private static final char OPEN_SQUARE_BRACKET = '[';
    private static final char PERCENT_SIGN = '%';
    private static final char SLASH = '/';
    private static final char SPACE = ' ';

    /**
     * The whole file, mapped read-only; its position is the cursor of the no-argument
     * getNextObject, and xref parsing moves it to offsets and back.
     */
    private ByteBuffer fileBuffer;
    private PDFObject prevObject;
    /**
     * Filled by createPage in page-tree order, so list index 0 holds the page numbered 1.
     */
    private ArrayList<PDFPage> pageList;
    private XRefTable xRefTable;
    private PDFObject trailer;
    /**
     * Object streams named by compressed xref entries whose own object was still untyped when the
     * entry was read; makeXRefStream unpacks them after all xref sections are read.
     */
    private ArrayList<PDFObject> xRefStreamList = new ArrayList<>();
    /**
     * Number of pages found by createPage; stays 0 until startParse has run.
     */
    private  int lastPage = 0;

    public static PDFParser getParser(){
        return parser;
    }

    /**
     * Failures to open or map the file surface as IllegalArgumentException wrapping the I/O
     * exception, and on failure the static parser is left unchanged.
     */
    public PDFParser(File selectedFile){
        try {
            RandomAccessFile aFile = new RandomAccessFile(selectedFile, "r");
            FileChannel inChannel = aFile.getChannel();
            // FileChannel.map rejects sizes over Integer.MAX_VALUE, so files larger than that fail
            // here.
            this.fileBuffer = inChannel.map(FileChannel.MapMode.READ_ONLY, 0, inChannel.size());
            // The mapping stays valid once the file is closed.
            aFile.close();

            // Hands the mapped buffer to PDFObject through a static setter before any object is
            // read.
            PDFObject.setFileBuffer(fileBuffer);

            this.xRefTable = new XRefTable();
            this.pageList  = new ArrayList<>();
            // Published only after the buffer and the tables are ready.
            parser = this;
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException(e);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * pageNum is a zero-based index into pageList, one less than the page number given to PDFPage;
     * an index outside 0 to getLastPage()-1 makes ArrayList.get throw IndexOutOfBoundsException.
     */
    public Bitmap drawPage(int pageNum, RectF rect){
        PDFPage p = pageList.get(pageNum);
        return p.drawContent(rect);
    }

    /**
     * Scans the file tail backwards line by line, jumps to the offset found after "startxref",
     * reads every linked xref section, unpacks deferred object streams and finally walks the page
     * tree.
     */
    public void startParse(){
        // Holds the line read just before the current one, which in file order is the line after
        // it.
        String str = "";
        fileBuffer.position(fileBuffer.capacity() - 1);
        PDFObject tmpobj;
        // Lines are read backwards, so the offset line is read just before "startxref"
        while(true) {
            String line = lastReadLine(fileBuffer);
            // Example: a tail of "startxref\n1234\n%%EOF\n" reads "%%EOF", then "1234", then
            // "startxref", so parsing resumes at offset 1234; the offset line must hold only
            // digits, or parseInt throws NumberFormatException.
            if (line.equals("startxref")) {
                int pos = Integer.parseInt(str);
                fileBuffer.position(pos);
                // The object at that offset is either the "xref" keyword or an xref stream.
                tmpobj = getNextObject();
                parseXref(tmpobj);
                // Deferred object streams are unpacked only after the whole Prev chain is read,
                // since their offsets may be set by entries read later.
                makeXRefStream();
                // clear resets position to 0 and limit to capacity before the page tree is read.
                fileBuffer.clear();
                parseTrailer();
                return;
            }
            // The first line is read and no startxref came: the file is damaged.
            if (fileBuffer.position() == 0) {
                throw new IllegalArgumentException("No startxref");
            }
            str = line;
        }
    }

    /**
     * Unpacks the object streams deferred by parseXRefStream: each stream's header of N pairs
     * gives each packed object's number and its offset relative to First, and each packed object
     * is then parsed into its XRefTable entry.
     */
    private void makeXRefStream(){
        // Retries since the last object stream that was read; once every remaining one has been
        // retried with none read, the rest can never be, and they are left unread.
        int retries = 0;
        for(int i = 0; i < xRefStreamList.size(); ){
            PDFObject obj = xRefStreamList.get(i);
            // clear moves the shared cursor to 0 for reading the stream, so the position is saved
            // here and restored once this stream is done or skipped.
            int savepos = fileBuffer.position();
            fileBuffer.clear();
            obj.mustMakeObject();

            // Not resolvable yet: move it to the end of the list and retry later
            if(obj.isType(null)){
                if(++retries > xRefStreamList.size() - i){
                    break;
                }
                xRefStreamList.remove(obj);
                xRefStreamList.add(obj);
                continue;
            }
            // A stream was read, so every stream still left gets a fresh round of attempts.
            retries = 0;

            // N is the count of packed objects and First the offset of the first object's data
            // inside the stream's bytes.
            PDFObject objdic = obj.searchDic("N");
            int n = objdic.getIntValue();

            objdic = obj.searchDic("First");
            int f = objdic.getIntValue();

            objdic = obj.searchDic("Filter");
            ByteBuffer bb;
            fileBuffer.clear();
            // A Filter entry means the data must be decoded first; otherwise the stream's raw
            // bytes are used as a slice.
            if(objdic != null){
                bb = obj.getDecodeByteBuffer();
            }else{
                bb = obj.getSliceByteBuffer();
            }

            // Negative counts or a First past the data end leave this stream unread and move on.
            if(n < 0 || f < 0 || f > bb.capacity()){
                fileBuffer.clear();
                fileBuffer.position(savepos);
                i++;
                continue;
            }

            // Limiting to First confines the reads below to the header of number and offset pairs.
            bb.limit(f);
            // The header has at most N pairs and each pair takes more than one byte, so min(n, f)
            // bounds the array even when N is inflated.
            int[] refs = new int[Math.min(n, f)];
            int refslen = 0;
            while(bb.hasRemaining() && refslen < refs.length){
                PDFObject n1 = getNextObject(bb);
                PDFObject n2 = getNextObject(bb);
                if(n1 == null || n2 == null)break;
                int idx = n1.getIntValue();
                int reg = n2.getIntValue();
                refs[refslen++] = idx;

                // Each packed object is marked as living in an object stream, and its offset
                // relative to First is stored as its start.
                PDFObject obj2 = xRefTable.getPDFObject(idx);
                obj2.setDereference();
                obj2.setStartReg(reg);
                // getKeyWord leaves the whitespace that ended the offset unread; this consumes one
                // byte of it.
                if(!bb.hasRemaining())break;
                bb.get();
            }
            // Slicing from First makes positions in bb equal the stored relative offsets: with
            // First 20, a stored offset 5 reads from byte 25 of the data.
            bb.clear();
            bb.position(f);
            bb = bb.slice();
            for(int j = 0; j < refslen; j++){
                PDFObject obj2 = xRefTable.getPDFObject(refs[j]);
                int reg2 = obj2.getStartReg();
                // Offsets outside the data are skipped, leaving that object untouched.
                if(reg2 < 0 || reg2 > bb.limit())continue;
                bb.position(reg2);
                // Parses into the existing table entry instead of a new object, so references
                // already handed out see the data.
                getNextObject(bb, obj2);
            }

            fileBuffer.clear();
            fileBuffer.position(savepos);
            i++;
        }
    }

    /**
     * Dispatches on what the startxref or Prev offset points to: the "xref" keyword starts a
     * classic table, a stream object is an xref stream, and anything else is ignored.
     */
    private void parseXref(PDFObject tmpobj){
        if(tmpobj.isType(PDFObject.Type.KEYWORD) && tmpobj.isValue("xref")){
            // getNextLine skips the line ends after "xref" and consumes the first byte of the next
            // line, so one step back puts the cursor at that line's start.
            getNextLine(fileBuffer);
            backPosition(fileBuffer);
            parseXrefTable();
        }else if(tmpobj.isType(PDFObject.Type.STREAM)){
            parseXRefStream(tmpobj);
        }
    }

    /**
     * Reads an xref stream whose entries are W[0]+W[1]+W[2] bytes each, the first field giving the
     * entry type; the stream dictionary then serves as the trailer.
     */
    private void parseXRefStream(PDFObject tmpobj){

        PDFObject stmobj = tmpobj.searchDic("Size");
        PDFObject index = tmpobj.searchDic("Index");
        PDFObject stmobj2 = tmpobj.searchDic("Prev");
        PDFObject stmw = tmpobj.searchDic("W");

        int savepos;
        // The older section named by Prev is read first, so type 1 entries of this newer stream,
        // set afterwards, overwrite its offsets.
        if(stmobj2 != null){
            int pos = stmobj2.getIntValue();
            savepos = fileBuffer.position();
            fileBuffer.position(pos);
            PDFObject prevobj = getNextObject();
            parseXref(prevobj);
            fileBuffer.position(savepos);
        }

        stmobj.getIntValue();
        int start = 0;
        // Index holds pairs of first object number and count, one pair a subsection.
        PDFObject[] idxs = null;
        int sub = 0;
        // Without Index, left starts at -1 and only decreases, never reaching 0, so all entries
        // form one subsection starting at object 0.
        int left = -1;
        if(index != null){
            idxs = index.getArrayValue();
            start = idxs[0].getIntValue();
            left = idxs[1].getIntValue();
        }

        // A field of width 0 takes no bytes; the type then defaults to 1.
        PDFObject[] ws = stmw.getArrayValue();
        byte[] wb1 = new byte[ws[0].getIntValue()];
        byte[] wb2 = new byte[ws[1].getIntValue()];
        byte[] wb3 = new byte[ws[2].getIntValue()];

        ByteBuffer stm = tmpobj.getDecodeByteBuffer();
        while(stm.hasRemaining()){
            // Example: Index [0 5 10 3] numbers the first five entries 0 to 4, then switches to
            // objects 10 to 12 once left hits 0.
            if(left == 0 && sub + 3 < idxs.length){
                sub += 2;
                start = idxs[sub].getIntValue();
                left = idxs[sub + 1].getIntValue();
            }
            left--;
            // Fields are read big-endian by makeint, and the third field is read only to move past
            // it. Example: W [1 2 1] with bytes 01 00 2A 00 gives type 1 and offset 42 for the
            // current object.
            stm.get(wb1).get(wb2).get(wb3);
            int f1 = wb1.length == 0 ? 1 : makeint(wb1);
            int f2 = makeint(wb2);
            PDFObject obj;
            // Type 0 is a free entry and only advances the object number.
            if(f1 == 0){
                start++;
                continue;
            }else if(f1 == 1){
                obj = xRefTable.getPDFObject(start);
                obj.setStartReg(f2);
                start++;
                continue;
            }else{
                // Compressed entry: f2 is the number of the containing object stream
                obj = xRefTable.getPDFObject(f2);
                // A container whose needMake reports false is skipped; otherwise it is marked
                // complete and unpacked now.
                if(obj.needMake() == false){
                    start++;
                    continue;
                }
                obj.setComplete();
            }

            savepos = fileBuffer.position();
            fileBuffer.clear();

            // An untyped container has not been parsed yet, so it is queued for makeXRefStream, at
            // most once per container number.
            if(obj.isType(null)){
                boolean addable = true;
                for(PDFObject p : xRefStreamList){
                    int x = p.getIndirectedIndex();
                    if(x == f2){
                        addable = false;
                        break;
                    }
                }
                if(addable)
                    xRefStreamList.add(obj);
                start++;
                continue;
            }else if(obj.isType(PDFObject.Type.DICTIONARY))getNextObject(fileBuffer);

            // From here the unpacking matches makeXRefStream, applied right away to a container
            // that is already parsed.
            PDFObject objdic = obj.searchDic("N");
            int n = objdic.getIntValue();

            objdic = obj.searchDic("First");
            int f = objdic.getIntValue();

            objdic = obj.searchDic("Filter");
            ByteBuffer bb;
            fileBuffer.clear();
            if(objdic != null){
                bb = obj.getDecodeByteBuffer();
            }else{
                bb = obj.getSliceByteBuffer();
            }
            if(n < 0 || f < 0 || f > bb.capacity()){
                fileBuffer.clear();
                fileBuffer.position(savepos);
                start++;
                continue;
            }
            bb.limit(f);
            int[] refs = new int[Math.min(n, f)];
            int refslen = 0;
            while(bb.hasRemaining() && refslen < refs.length){
                PDFObject n1 = getNextObject(bb);
                PDFObject n2 = getNextObject(bb);
                if(n1 == null || n2 == null)break;
                int idx = n1.getIntValue();
                int reg = n2.getIntValue();
                refs[refslen++] = idx;

                PDFObject obj2 = xRefTable.getPDFObject(idx);
                obj2.setDereference();
                obj2.setStartReg(reg);
                if(!bb.hasRemaining())break;
                bb.get();
            }
            bb.clear();
            bb.position(f);
            bb = bb.slice();
            for(int j = 0; j < refslen; j++){
                PDFObject obj2 = xRefTable.getPDFObject(refs[j]);
                int reg2 = obj2.getStartReg();
                if(reg2 < 0 || reg2 > bb.limit())continue;
                bb.position(reg2);
                getNextObject(bb, obj2);
            }

            fileBuffer.clear();
            fileBuffer.position(savepos);
            start++;
        }

        // Runs after the Prev recursion has set trailer, so the newest section's dictionary is
        // what remains.
        trailer = tmpobj;
    }

    /**
     * Reads subsection headers of the form "first count", each followed by count entry lines,
     * until the "trailer" line, then parses the trailer dictionary and follows its Prev.
     */
    private void parseXrefTable(){
        int linePos = fileBuffer.position();
        String str = readLine(fileBuffer);
        while(str.startsWith("trailer") == false){
            String[] str2 = str.split(" ");
            // Only two-token lines are subsection headers; any other line outside a subsection is
            // skipped.
            if(str2.length == 2){
                int start = Integer.parseInt(str2[0]);
                // end is exclusive: header "3 2" covers objects 3 and 4.
                int end = Integer.parseInt(str2[1]) + start;
                for(int i = start; i < end; i++){
                    // Entry lines read as "offset generation n|f"; only the first field is kept.
                    str2 = readLine(fileBuffer).split(" ");

                    // This table is newer than the Prev tables read after it, so an offset that
                    // it set stays.
                    PDFObject obj = xRefTable.getPDFObject(i);
                    if(obj.getStartReg() == 0)
                        obj.setStartReg(Integer.parseInt(str2[0]));
                }
            }
            // linePos keeps the start of the line about to be read, so the trailer keyword can be
            // located once found.
            linePos = fileBuffer.position();
            str = readLine(fileBuffer);
        }
        // The trailer dictionary may follow "trailer" on the same line.
        fileBuffer.position(linePos + "trailer".length());

        // Example: a line "trailer<</Size 6>>" leaves the cursor on the first '<', and the
        // dictionary is read from there.
        PDFObject tmpobj = getNextObject();
        PDFObject prev = tmpobj.searchDic("Prev");
        int savepos;
        // The Prev table is read after this one's entries, so its offsets fill only objects this
        // table left at 0.
        if(prev != null){
            int pos = prev.getIntValue();
            savepos = fileBuffer.position();
            fileBuffer.position(pos);
            PDFObject prevobj = getNextObject();
            parseXref(prevobj);
            fileBuffer.position(savepos);
        }

        // Assigned after the Prev recursion, so the newest trailer is the one kept.
        trailer = tmpobj;
    }

    /**
     * Builds the catalog from the final trailer and numbers pages starting from the root of the
     * page tree.
     */
    private void parseTrailer(){
        PDFTrailer pdfCatalog = new PDFTrailer(trailer);
        PDFRoot root = pdfCatalog.getRootObject();
        PDFObject rootSub = root.getPagesObject();
        lastPage = createPage(rootSub, pdfCatalog, 0);
    }

    public int getLastPage(){
        return lastPage;
    }

    /**
     * Walks the page tree depth-first, threading the running page number through the recursion and
     * returning the last number used. Example: Pages with Kids [Page, Pages with Kids [Page,
     * Page]] creates pages 1, 2 and 3 and returns 3. A node of any other Type adds nothing.
     */
    private int createPage(PDFObject noderoot, PDFTrailer pdfCatalog, int pagenum){
        noderoot.makeObject();
        PDFObject t = noderoot.searchDic("Type");
        String type = t.getLiteralStringValue();
        if(type.equals("Pages")){
            t = noderoot.searchDic("Kids");
            PDFObject p[] = t.getArrayValue();
            for(PDFObject p1 : p){
                p1.makeObject();
                pagenum = createPage(p1, pdfCatalog, pagenum);
            }
        }else if(type.equals("Page")){
            // Pre-increment, so the first page is numbered 1.
            PDFPage p = new PDFPage(pdfCatalog, ++pagenum, noderoot);
            pageList.add(p);
        }
        return pagenum;
    }

    /**
     * Reads from the shared file cursor into a fresh object.
     */
    private PDFObject getNextObject(){
        return getNextObject(fileBuffer, new PDFObject());
    }

    public PDFObject getNextObject(ByteBuffer byteBuffer){
        return getNextObject(byteBuffer, new PDFObject());
    }

    /**
     * Reads one object from byteBuffer and returns it, or null only when nothing remains. Scalars
     * and containers fill newobj; "n g R" returns the table entry for n instead, and "n g obj"
     * parses the body into that entry. A closing ')', ']' or '>' comes back as an untyped object
     * holding that character, which is how the array and dictionary loops find their end.
     */
    public PDFObject getNextObject(ByteBuffer byteBuffer, PDFObject newobj){
        if(byteBuffer.hasRemaining() == false){
            return null;
        }

        // getNextToken skips whitespace and consumes the first other byte.
        byte b = getNextToken(byteBuffer);
        // Skip a comment up to the end of its line
        if(b == PERCENT_SIGN){
            while(byteBuffer.hasRemaining()){
                b = byteBuffer.get();
                if(b == CARRIAGE_RETURN){
                    if(byteBuffer.hasRemaining()){
                        b = byteBuffer.get();
                        if(b != LINE_FEED){
                            backPosition(byteBuffer);
                        }
                    }
                    break;
                }else if(b == LINE_FEED){
                    break;
                }
            }
            b = getNextToken(byteBuffer);
        }
        // A keyword or number may end the buffer, as the last operator of a content often does.
        if(byteBuffer.hasRemaining() || isRegularCharacter(b)){
            switch (b){
                case OPEN_ANGLE_BRACKET:{
                    PDFObject dic = newobj;
                    b = getNextToken(byteBuffer);
                    // A second '<' opens a dictionary; otherwise this is a hex string and the byte
                    // just read is its first digit.
                    if(b == OPEN_ANGLE_BRACKET){
                        dic.setDictionaryValue();
                        dic.setType(PDFObject.Type.DICTIONARY);
                        String name = null;
                        while(byteBuffer.hasRemaining()){
                            PDFObject obj = getNextObject(byteBuffer);
                            // The first '>' of ">>" comes back as an untyped object and the second
                            // is consumed here.
                            if(obj.getType() == null && obj.getCharValue() == CLOSE_ANGLE_BRACKET){
                                byteBuffer.get();
                                break;
                            }else if(name == null){
                                if(obj.isType(PDFObject.Type.NAME))
                                name = obj.getLiteralStringValue();
                            }else{
                                dic.putDictionary(name, obj);
                                name = null;
                            }
                        }

                        // A dictionary with a Length entry is followed by a stream
                        if(dic.getDictionaryValue().containsKey("Length")) {
                            // The next token is read into this same object; when it is the
                            // "stream" keyword the object becomes a stream that keeps these
                            // dictionary entries.
                            getNextObject(byteBuffer, dic);
                        }
                    }else{
                        dic.setType(PDFObject.Type.HEXADECIMAL_STRING);
                        // Steps back so the first hex digit is read again by getHexadecimalString.
                        backPosition(byteBuffer);
                        dic.setValue(getHexadecimalString(byteBuffer));
                    }
                    break;
                }
                case OPEN_PARENTHESES:{
                    newobj.setType(PDFObject.Type.LITERAL_STRING);
                    newobj.setValue(getLiteralString(byteBuffer));
                    break;
                }
                case CLOSE_PARENTHESES:{
                    newobj.setValue((char)b);
                    break;
                }
                case OPEN_SQUARE_BRACKET:{
                    newobj.setType(PDFObject.Type.ARRAY);
                    ArrayList<PDFObject> arrayList = new ArrayList<>();

                    while(byteBuffer.hasRemaining()){
                        PDFObject obj = getNextObject(byteBuffer);
                        // Arrays end at the untyped ']' object, or when the buffer runs out.
                        if(obj.getType() == null && obj.getCharValue() == CLOSE_SQUARE_BRACKET){
                            break;
                        }
                        arrayList.add(obj);
                    }
                    PDFObject[] arr = new PDFObject[arrayList.size()];
                    for(int i = 0; i < arr.length; i++){
                        arr[i] = arrayList.get(i);
                    }
                    newobj.setValue(arr);
                    break;
                }
                case CLOSE_SQUARE_BRACKET:{
                    newobj.setValue((char)b);
                    break;
                }
                case SLASH:{
                    newobj.setType(PDFObject.Type.NAME);
                    newobj.setValue(getNameString(byteBuffer));
                    break;
                }
                case CLOSE_ANGLE_BRACKET:{
                    newobj.setValue((char)b);
                    break;
                }
                default:{
                    // A leading digit, minus sign or dot starts a number.
                    if((b >= '0' && b <= '9') || b == '-' || b == '.'){
                        double dbl = getNumeric(byteBuffer, (char)b);
                        int pos = byteBuffer.position();
                        // With nothing left, the next byte is treated as whitespace so the number
                        // is returned as it is.
                        byte nextb = byteBuffer.hasRemaining() ? getNextToken(byteBuffer) : (byte) SPACE;
                        // "n g R" is a reference, "n g obj" starts an indirect object
                        if(isNumeric((char)nextb)){
                            // Only the octal digits 0 to 7 count here, as isNumeric tests. The
                            // generation number is read and discarded, since the table is keyed by
                            // object number alone. Example: "12 0 R" returns table entry 12, while
                            // "3.5 2 w" rewinds to just after 3.5 and returns 3.5.
                            getNumeric(byteBuffer, (char)nextb);
                            String str = getKeyWord(byteBuffer, (char)getNextToken(byteBuffer));
                            if(str.equals("R")){
                                // Returns the shared entry itself, not newobj, so every reference
                                // to the same number yields one object.
                                newobj = xRefTable.getPDFObject((int)dbl);
                                break;
                            }else if(str.equals("obj")){
                                // The body is parsed into the table entry, so references created
                                // before it was read receive its value.
                                newobj = getNextObject(byteBuffer, xRefTable.getPDFObject((int)dbl));
                                break;
                            }
                            byteBuffer.position(pos);
                        }else{
                            byteBuffer.position(pos);
                            newobj.setType(PDFObject.Type.NUMERIC);
                            newobj.setValue(dbl);
                            break;
                        }
                        byteBuffer.position(pos);
                        newobj.setType(PDFObject.Type.NUMERIC);
                        newobj.setValue(dbl);
                        break;
                    }
                    // Anything else is a keyword, read up to the next whitespace or delimiter.
                    String str = getKeyWord(byteBuffer, (char)b);
                    if(str.equals("stream") == true){
                        newobj.setType(PDFObject.Type.STREAM);
                        PDFObject lenobj = newobj.searchDic("Length");
                        // The data starts right after the end of line that follows "stream", even
                        // when its first bytes are 0 or whitespace.
                        if(byteBuffer.get() == CARRIAGE_RETURN && byteBuffer.get(byteBuffer.position()) == LINE_FEED){
                            byteBuffer.get();
                        }
                        // Start and length are positions in byteBuffer itself, so a stream read
                        // from a slice is located relative to that slice.
                        int startpos = byteBuffer.position();
                        int length = lenobj.getIntValue();
                        // A Length given as a reference is resolved by reading the object at that
                        // entry's offset through the shared file cursor; if that object is not a
                        // number, the value already read stays.
                        if(lenobj.needMake()){
                            int reg = lenobj.getStartReg();
                            byteBuffer.position(reg);
                            PDFObject tmpobj2 = getNextObject();
                            if(tmpobj2.isType(PDFObject.Type.NUMERIC)){
                                length = tmpobj2.getIntValue();
                            }
                        }
                        newobj.setStream(startpos, length);
                        // Skipping the data leaves "endstream" as the next token.
                        byteBuffer.position(startpos + length);
                        break;
                    }else{
                        newobj.setType(PDFObject.Type.KEYWORD);
                        newobj.setValue(str);
                        break;
                    }
                }
            }
        }
        // Only typed objects are remembered, so closing delimiters never replace prevObject.
        if(newobj.getType() != null)
            prevObject = newobj;
        return newobj;
    }

    /**
     * Combines bytes as a big-endian unsigned number: {0x01, 0x2C} gives 300, and an empty array
     * gives 0. Past four bytes the leading ones shift out of the int.
     */
    private int makeint(byte[] b){
        int rst = 0;
        for(int i = 0; i < b.length; i++){
            int v = (b[i] & 0xff);
            rst = (rst << 8) + v ;
        }
        return rst;
    }

    /**
     * The text is whatever getKeyWord collects, so anything Double.parseDouble rejects, such as a
     * lone '-', throws NumberFormatException.
     */
    private double getNumeric(ByteBuffer byteBuffer, Character c){
        String str = getKeyWord(byteBuffer, c);
        return Double.parseDouble(str);
    }

    /**
     * c is the first character, already consumed. Reading stops before the first whitespace or
     * delimiter, stepping back so that byte is read next; at the buffer end nothing is stepped
     * back.
     */
    private String getKeyWord(ByteBuffer byteBuffer, Character c){
        StringBuilder rst = new StringBuilder();
        if(c != null) {
            rst.append(c);
        }
        while(byteBuffer.hasRemaining()){
            c = (char)byteBuffer.get();
            if(isRegularCharacter((int)c)) {
                rst.append(c);
            }else{
                backPosition(byteBuffer);
                break;
            }
        }
        return rst.toString();
    }

    /**
     * Reads a name after its '/', decoding each '#' plus two hex digits into one character:
     * "A#20B" gives "A B". A '#' not followed by two hex digits makes parseInt throw
     * NumberFormatException.
     */
    private String getNameString(ByteBuffer byteBuffer){
        StringBuilder rst = new StringBuilder();
        while(byteBuffer.hasRemaining()){
            char c = (char)byteBuffer.get();
            if(c == '#'){
                StringBuilder hex = new StringBuilder();
                hex.append((char)byteBuffer.get());
                hex.append((char)byteBuffer.get());
                c = (char)Integer.parseInt(hex.toString(), 16);
            }else if(isRegularCharacter(c) == false){
                backPosition(byteBuffer);
                break;
            }
            rst.append(c);
        }
        return rst.toString();
    }

    /** Decodes hex digits up to '>' into a string, two digits per character. */
    private String readByteArray(ByteBuffer byteBuffer){
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        while(byteBuffer.hasRemaining()) {
            byte c = byteBuffer.get();
            if (c == CLOSE_ANGLE_BRACKET) {
                break;
            }
            os.write(c);
        }
        byte[] data = os.toByteArray();

        StringBuffer hexString = new StringBuffer();
        int cnt = 0;
        int ch = 0;
        int x = 0;
        for(int b : data){
            char c = (char)b;
            if(c >='0' && c <='9'){
                x = c - '0';
            }else if(c >='a' && c <='f'){
                x = c - 'a' + 10;
            }else if(c >='A' && c <='F'){
                x = c - 'A' + 10;
            }else{
                continue;
            }
            int shift = (1 - (cnt % 2));
            ch = ch | ((x & 0x0f) << (shift << 2));
            if(shift == 0){
                hexString.append((char)ch);
                ch = 0;
            }
            cnt++;
        }
        return hexString.toString();
    }

    /**
     * Collects hex digits in pairs up to '>' without decoding them, padding an odd count with '0':
     * "ABC>" gives "ABC0". The closing '>' is consumed, and "<>" returns null rather than an empty
     * string.
     */
    private String getHexadecimalString(ByteBuffer byteBuffer){
        StringBuilder hexString = new StringBuilder();
        while(byteBuffer.hasRemaining()) {
            char c = (char)byteBuffer.get();
            if (c == CLOSE_ANGLE_BRACKET){
                backPosition(byteBuffer);
                break;
            }
            boolean brk = false;
            char c2 = (char)byteBuffer.get();
            if(c2 == CLOSE_ANGLE_BRACKET){
                backPosition(byteBuffer);
                c2 = '0';
                brk = true;
            }
            char[] tmp = {c, c2};
            String s = new String(tmp);
            hexString.append(s);
            if(brk){
                break;
            }
        }
        byteBuffer.get();
        String rst = hexString.toString();
        if(rst == null || rst.length() == 0){
            return null;
        }
        return rst;
    }

    /**
     * Reads a literal string after its '(' and consumes the matching ')', which is left out.
     * Unescaped parentheses nest through the cnt depth counter, so "a(b)c)" returns "a(b)c".
     */
    private String getLiteralString(ByteBuffer byteBuffer){
        StringBuilder rst = new StringBuilder();
        int cnt = 0;
        char c;
        while(byteBuffer.hasRemaining()){
            c = (char)(byteBuffer.get() & 0xFF);

            if(c == '\\'){
                c = (char)byteBuffer.get();
                if(c == 'n'){
                    c = '\n';
                }else if(c == 'r'){
                    c = '\r';
                }else if(c == 't'){
                    c = '\t';
                }else if(c == 'b'){
                    c = '\b';
                }else if(c == 'f'){
                    c = '\f';
                }else if(c == '('){
                    c = '(';
                }else if(c == ')'){
                    c = ')';
                }else if(c == '\\'){
                    c = '\\';
                }else if(c == '"'){
                    c = '"';
                }else if(c == '\''){
                    c = '\'';
                }else if(isNumeric(c)){
                    // Octal escape of up to three digits
                    int x = c - '0';
                    // Example: "\053" gives (0*8+5)*8+3 = 43; a non-digit after the first or
                    // second digit is stepped back and ends the escape.
                    c = (char) getNextToken(byteBuffer);
                    if(isNumeric(c) == false){
                        backPosition(byteBuffer);
                    }else{
                        x = (x << 3) + (c - '0');
                    }
                    c = (char) getNextToken(byteBuffer);
                    if(isNumeric(c) == false){
                        backPosition(byteBuffer);
                    }else{
                        x = (x << 3) + (c - '0');
                    }
                    c = (char)x;
                }else{
                    // Any other escaped character is kept without its backslash; a backslash
                    // before line ends drops them and keeps the first character after.
                    while(byteBuffer.hasRemaining()){
                        if(c == '\n' || c == '\r'){
                            c = (char)byteBuffer.get();
                            continue;
                        }
                        break;
                    }
                }
            }else if(c == '('){
                ++cnt;
            }else if(c == ')'){
                if(cnt == 0){
                    break;
                }else{
                    --cnt;
                }
            }
            if(c == 213){
                c = 8217;
            }
            rst.append(c);
        }
        return rst.toString();
    }

    /**
     * Accepts only the octal digits 0 to 7; this serves both octal escapes and the reference check
     * in getNextObject.
     */
    private boolean isNumeric(char c){
        return c >='0' && c < '8';
    }

    /**
     * Reads up to the next CR, LF or CR LF pair, consuming the line end but leaving it out; at the
     * buffer end it returns what was read, possibly an empty string.
     */
    private String readLine(ByteBuffer byteBuffer){
        StringBuffer sb = new StringBuffer();
        while(byteBuffer.hasRemaining()) {
            char c = (char)byteBuffer.get();
            if(c == CARRIAGE_RETURN){
                if(byteBuffer.hasRemaining()){
                    char c2 = (char)byteBuffer.get(
                            byteBuffer.position()
                    );
                    if(c2 == LINE_FEED){
                        byteBuffer.get();
                    }
                }
                break;
            }else if(c == LINE_FEED){
                break;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Consumes one byte and then any run of CR and LF bytes, returning the first byte after them,
     * which is also consumed, so callers step back to reread it. At the buffer end the last byte
     * read is returned, whatever it is.
     */
    private byte getNextLine(ByteBuffer byteBuffer){
        byte c = byteBuffer.get();
        while(byteBuffer.hasRemaining()){
            if(c == LINE_FEED || c == CARRIAGE_RETURN){
                c = byteBuffer.get();
                continue;
            }
            break;
        }
        return c;
    }

    /**
     * Stepping back from position 0 throws IllegalArgumentException, as Buffer.position rejects
     * negative values.
     */
    private void backPosition(ByteBuffer byteBuffer){
        byteBuffer.position(
                byteBuffer.position() - 1
        );
    }

    /**
     * Returns the first non-whitespace byte, consumed. At least one byte must remain, or get
     * throws BufferUnderflowException; if whitespace runs to the end, the last whitespace byte is
     * returned.
     */
    private static byte getNextToken(ByteBuffer byteBuffer){
        byte c = byteBuffer.get();
        while(byteBuffer.hasRemaining()){
            if(isWhiteSpace(c)){
                c = byteBuffer.get();
                continue;
            }
            break;
        }
        return c;
    }

    public static boolean isWhiteSpace(int c){
        switch (c){
            case SPACE:
            case CARRIAGE_RETURN:
            case HORIZONTAL_TAB:
            case LINE_FEED:
            case FORM_FEED:
            case NULL:
                return true;
            default:
                return false;
        }
    }

    /**
     * '%' counts as a delimiter, so a comment written directly after a token ends that token.
     */
    private static boolean isDelimiter(int c){
        switch (c){
            case PERCENT_SIGN:
            case OPEN_ANGLE_BRACKET:
            case CLOSE_ANGLE_BRACKET:
            case OPEN_PARENTHESES:
            case CLOSE_PARENTHESES:
            case OPEN_SQUARE_BRACKET:
            case CLOSE_SQUARE_BRACKET:
            case '{':
            case '}':
            case SLASH:
                return true;
            default:
                return false;
        }
    }

    /**
     * Regular characters make up keywords, numbers and name bodies; any other byte ends them.
     */
    public static boolean isRegularCharacter(int c){
        return !isWhiteSpace(c) && !isDelimiter(c);
    }

    /**
     * Reads the line ending just before the cursor by scanning backwards to the previous CR or LF,
     * and leaves the cursor on the byte before that line end. A cursor on a line end first steps
     * over one byte, so after a CR LF ending the first call returns an empty line and the next one
     * the text. Scanning stops at position 0 without reading byte 0.
     */
    private String lastReadLine(ByteBuffer byteBuffer){
        StringBuffer sb = new StringBuffer();
        int pos = byteBuffer.position();
        char c = (char)byteBuffer.get(pos);
        if(c == LINE_FEED || c == CARRIAGE_RETURN){
            pos--;
        }
        while(pos != 0){
            c = (char)byteBuffer.get(pos--);
            if(c == LINE_FEED){
                break;
            }else if(c == CARRIAGE_RETURN){
                break;
            }
            sb.append(c);
        }
        // Characters were gathered last-first, so reversing restores reading order.
        sb.reverse();
        byteBuffer.position(pos);
        return sb.toString();
    }
}
