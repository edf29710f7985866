/*
 * Wraps the document catalog dictionary and keeps its Pages entry and its MarkInfo dictionary for
 * the two getters. It calls makeObject on Metadata, reads StructTreeRoot without keeping it, and
 * obtains the shared parser from PDFParser.getParser().
 */
package forui.android.ForuiPDFViewer;

import forui.android.ForuiPDFViewer.Objects.PDFObject;

public class PDFRoot {

    private PDFParser parser;
    private PDFObject.PDFDictionary markInfodDictionary;
    private PDFObject pagesObject;
    private PDFObject metaDataObject;
    private PDFObject.PDFDictionary structTreeRootDictionary;

    public PDFRoot(PDFObject.PDFDictionary root){
        parser =PDFParser.getParser();
        pagesObject = root.get("Pages");
        metaDataObject = root.get("Metadata");
        PDFObject object = root.get("StructTreeRoot");
        PDFObject markInfoObject = root.get("MarkInfo");
        if(metaDataObject != null){
            metaDataObject.makeObject();
        }
        if(markInfoObject != null){
            // MarkInfo is resolved into a dictionary only when present; otherwise
            // getMarkInfoObject returns null.
            markInfodDictionary = markInfoObject.makeObject().getDictionaryValue();
        }
    }

    public PDFObject.PDFDictionary getMarkInfoObject(){
        return markInfodDictionary;
    }

    public PDFObject getPagesObject(){
        return pagesObject;
    }
}
