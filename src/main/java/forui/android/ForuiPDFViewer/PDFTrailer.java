/*
 * Reads a trailer's Size, Root, Encrypt, Info and ID entries, builds a PDFRoot from the Root
 * object's dictionary, and calls makeObject on each optional entry that is present.
 */
package forui.android.ForuiPDFViewer;

import forui.android.ForuiPDFViewer.Objects.PDFObject;

public class PDFTrailer  {

    private PDFRoot root;
    private PDFObject idObject;
    private PDFObject sizeObject;
    private PDFObject encryptObject;
    private PDFObject infoObject;
    private int size;

    public PDFTrailer(PDFObject trailer){
        sizeObject = trailer.searchDic("Size");
        PDFObject rootObject = trailer.searchDic("Root");
        encryptObject = trailer.searchDic("Encrypt");
        infoObject = trailer.searchDic("Info");
        idObject = trailer.searchDic("ID");
        // Size is read without a null test, so the trailer must contain it.
        size = sizeObject.getIntValue();
        if(rootObject != null){
            // Without a Root entry no PDFRoot is built, and getRootObject returns null.
            root = new PDFRoot(rootObject.makeObject().getDictionaryValue());
        }
        if(encryptObject != null){
            encryptObject.makeObject();
        }
        if(infoObject != null){
            infoObject.makeObject();
        }
        if(idObject != null){
            idObject.makeObject();
        }
    }

    public PDFRoot getRootObject(){
        return root;
    }
}
