package forui.android.ForuiPDFViewer.Objects;

import java.util.Hashtable;

public class XRefTable {
    private Hashtable<Integer, PDFObject> objectTable;

    public XRefTable() {
        objectTable = new Hashtable<Integer, PDFObject>();
    }

    public PDFObject getPDFObject(int key) {
        // The first lookup stores an empty placeholder. References can then be handed out before
        // the offset is known, and size() counts these placeholders.
        PDFObject obj = objectTable.get(key);

        if(obj == null){
            obj = new PDFObject();
            obj.setIndirectedIndex(key);
            objectTable.put(key, obj);
        }
        return obj;
    }

    public void setIndirectObject(int key, int reg) {
        PDFObject obj = objectTable.get(key);

        // Reuses an existing placeholder so references handed out earlier see the offset. An entry
        // created here gets its indirect index as getPDFObject gives it.
        if(obj == null) {
            obj = new PDFObject();
            obj.setIndirectedIndex(key);
            objectTable.put(key, obj);
        }

        obj.setStartReg(reg);
    }
    
    public int size() {
        return objectTable.size();
    }
}
