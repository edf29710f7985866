package forui.android.ForuiPDFViewer.Font;

import android.content.res.AssetManager;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;

import forui.android.ForuiPDFViewer.Objects.PDFObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A font of a PDF page. Character codes become Unicode through the font's ToUnicode map or its
 * encoding, and every glyph is drawn with a typeface that the machine has (sans, serif or
 * monospace, picked by the font's name), scaled to the font's own widths.
 */
public class PDFFont {
    private static final float SIZE = 1000f;
    private static final String[] ASCII_NAMES = {
            "space", "exclam", "quotedbl", "numbersign", "dollar", "percent", "ampersand", "quotesingle",
            "parenleft", "parenright", "asterisk", "plus", "comma", "hyphen", "period", "slash",
            "zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine",
            "colon", "semicolon", "less", "equal", "greater", "question", "at"};
    private static final String[][] OTHER_NAMES = {
            {"bracketleft", "["}, {"backslash", "\\"}, {"bracketright", "]"}, {"asciicircum", "^"},
            {"underscore", "_"}, {"grave", "`"}, {"braceleft", "{"}, {"bar", "|"}, {"braceright", "}"},
            {"asciitilde", "~"}, {"quoteleft", "\u2018"}, {"quoteright", "\u2019"}, {"quotedblleft", "\u201c"},
            {"quotedblright", "\u201d"}, {"endash", "\u2013"}, {"emdash", "\u2014"}, {"bullet", "\u2022"},
            {"ellipsis", "\u2026"}, {"fi", "\ufb01"}, {"fl", "\ufb02"}};
    /** WinAnsiEncoding's codes 0x80 to 0x9F; the rest of it is Latin-1. */
    private static final String WIN_ANSI_80 =
            "\u20ac\u0000\u201a\u0192\u201e\u2026\u2020\u2021\u02c6\u2030\u0160\u2039\u0152\u0000\u017d\u0000"
            + "\u0000\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u02dc\u2122\u0161\u203a\u0153\u0000\u017e\u0178";
    private static final Map<String, Character> GLYPH_NAMES = new HashMap<String, Character>();
    private static AssetManager assetManager;

    static {
        for (int i = 0; i < ASCII_NAMES.length; i++) {
            GLYPH_NAMES.put(ASCII_NAMES[i], (char) (' ' + i));
        }
        for (String[] n : OTHER_NAMES) {
            GLYPH_NAMES.put(n[0], n[1].charAt(0));
        }
    }

    private final boolean twoByteCodes;
    private final Map<Integer, Character> toUnicode = new HashMap<Integer, Character>();
    private final Map<Integer, Character> differences = new HashMap<Integer, Character>();
    private final Map<Integer, Float> widths = new HashMap<Integer, Float>();
    private final Map<Integer, Glyph> glyphs = new HashMap<Integer, Glyph>();
    private final String baseEncoding;
    private final float defaultWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Kept for fonts shipped as assets; the renderer names none, so every font takes a typeface
     * that the machine has.
     */
    public static void setAssetManager(AssetManager manager) {
        assetManager = manager;
    }

    /**
     * The font of fontDict, made once and then kept as the dictionary's parse result.
     */
    public static PDFFont getFont(PDFObject fontDict, String resourceKey) {
        PDFFont font = new PDFFont(fontDict.makeObject());
        fontDict.setParseResult(font);
        return font;
    }

    private PDFFont(PDFObject dict) {
        PDFObject widthSource = dict;
        twoByteCodes = "Type0".equals(name(dict, "Subtype"));
        if (twoByteCodes) {
            widthSource = dict.searchDic("DescendantFonts").makeObject().getArrayValue()[0].makeObject();
        }
        String baseFont = name(widthSource, "BaseFont");
        if (baseFont == null) {
            baseFont = name(dict, "BaseFont");
        }
        paint.setTypeface(typeface(baseFont == null ? "" : baseFont));
        paint.setTextSize(SIZE);

        PDFObject toUnicodeStream = dict.searchDic("ToUnicode");
        if (toUnicodeStream != null && toUnicodeStream.makeObject().isType(PDFObject.Type.STREAM)) {
            try {
                readToUnicode(new String(toUnicodeStream.getDecodedStreamByte(), "ISO-8859-1"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform has ISO-8859-1.
            }
        }

        PDFObject encoding = dict.searchDic("Encoding");
        String base = null;
        if (encoding != null && encoding.makeObject().isType(PDFObject.Type.NAME)) {
            base = encoding.getLiteralStringValue();
        } else if (encoding != null && encoding.isType(PDFObject.Type.DICTIONARY)) {
            base = name(encoding, "BaseEncoding");
            PDFObject diffs = encoding.searchDic("Differences");
            if (diffs != null) {
                int code = 0;
                for (PDFObject item : diffs.makeObject().getArrayValue()) {
                    item.makeObject();
                    if (item.isType(PDFObject.Type.NUMERIC)) {
                        code = item.getIntValue();
                    } else {
                        differences.put(code++, glyphNameToUnicode(item.getLiteralStringValue()));
                    }
                }
            }
        }
        baseEncoding = base;

        if (twoByteCodes) {
            PDFObject dw = widthSource.searchDic("DW");
            defaultWidth = dw == null ? 1000 : dw.makeObject().getFloatValue();
            PDFObject w = widthSource.searchDic("W");
            if (w != null) {
                PDFObject[] items = w.makeObject().getArrayValue();
                for (int i = 0; i + 1 < items.length; ) {
                    int first = items[i].makeObject().getIntValue();
                    PDFObject next = items[i + 1].makeObject();
                    if (next.isType(PDFObject.Type.ARRAY)) {
                        PDFObject[] list = next.getArrayValue();
                        for (int k = 0; k < list.length; k++) {
                            widths.put(first + k, list[k].makeObject().getFloatValue());
                        }
                        i += 2;
                    } else {
                        float width = items[i + 2].makeObject().getFloatValue();
                        for (int c = first; c <= next.getIntValue(); c++) {
                            widths.put(c, width);
                        }
                        i += 3;
                    }
                }
            }
        } else {
            defaultWidth = -1;
            PDFObject firstChar = dict.searchDic("FirstChar");
            PDFObject w = dict.searchDic("Widths");
            if (firstChar != null && w != null) {
                int first = firstChar.makeObject().getIntValue();
                PDFObject[] list = w.makeObject().getArrayValue();
                for (int k = 0; k < list.length; k++) {
                    widths.put(first + k, list[k].makeObject().getFloatValue());
                }
            }
        }
    }

    /**
     * Glyphs of a shown string. Literal strings hold one character per byte; hex strings arrive
     * as their hex digits. Type0 fonts take two bytes per code.
     */
    public List<Glyph> getGlyphs(String str, boolean isHex) {
        int[] bytes;
        if (isHex) {
            String digits = str.replaceAll("[^0-9A-Fa-f]", "");
            if (digits.length() % 2 == 1) {
                digits += "0";
            }
            bytes = new int[digits.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
            }
        } else {
            bytes = new int[str.length()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = str.charAt(i);
            }
        }
        List<Glyph> result = new ArrayList<Glyph>();
        int step = twoByteCodes ? 2 : 1;
        for (int i = 0; i + step <= bytes.length; i += step) {
            int code = twoByteCodes ? (bytes[i] << 8) | bytes[i + 1] : bytes[i];
            Glyph glyph = glyphs.get(code);
            if (glyph == null) {
                glyph = makeGlyph(code);
                glyphs.put(code, glyph);
            }
            result.add(glyph);
        }
        return result;
    }

    private Glyph makeGlyph(int code) {
        char c = toUnicode(code);
        String s = String.valueOf(c);
        Path outline = new Path();
        Path shape = new Path();
        paint.getTextPath(s, 0, 1, 0, 0, outline);
        Matrix toEm = new Matrix();
        toEm.setScale(1 / SIZE, -1 / SIZE);
        outline.transform(toEm, shape);
        Float width = widths.get(code);
        float advance = width != null ? width : (defaultWidth >= 0 ? defaultWidth : paint.measureText(s));
        return new Glyph(c, new PointF(advance / SIZE, 0), shape);
    }

    private char toUnicode(int code) {
        Character c = toUnicode.get(code);
        if (c == null) {
            c = differences.get(code);
        }
        if (c != null) {
            return c;
        }
        if (twoByteCodes || code > 0xff) {
            return (char) code;
        }
        if ("WinAnsiEncoding".equals(baseEncoding) && code >= 0x80 && code < 0xa0) {
            return WIN_ANSI_80.charAt(code - 0x80);
        }
        if (!"WinAnsiEncoding".equals(baseEncoding) && !"MacRomanEncoding".equals(baseEncoding)) {
            // StandardEncoding has curly quotes where ASCII has straight ones.
            if (code == 0x27) {
                return '\u2019';
            } else if (code == 0x60) {
                return '\u2018';
            }
        }
        return (char) code;
    }

    private static char glyphNameToUnicode(String name) {
        int dot = name.indexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        Character c = GLYPH_NAMES.get(name);
        if (c != null) {
            return c;
        }
        if (name.length() == 1) {
            return name.charAt(0);
        }
        if (name.matches("uni[0-9A-Fa-f]{4}")) {
            return (char) Integer.parseInt(name.substring(3, 7), 16);
        }
        if (name.matches("u[0-9A-Fa-f]{4}")) {
            return (char) Integer.parseInt(name.substring(1), 16);
        }
        return '?';
    }

    /** Reads the bfchar and bfrange sections of a ToUnicode CMap. */
    private void readToUnicode(String cmap) {
        Matcher section = Pattern.compile("begin(bfchar|bfrange)(.*?)end\\1", Pattern.DOTALL).matcher(cmap);
        Pattern token = Pattern.compile("<([0-9A-Fa-f]*)>|\\[|\\]");
        while (section.find()) {
            List<String> tokens = new ArrayList<String>();
            Matcher m = token.matcher(section.group(2));
            while (m.find()) {
                tokens.add(m.group(1) != null ? m.group(1) : m.group());
            }
            boolean range = section.group(1).equals("bfrange");
            for (int i = 0; i < tokens.size(); ) {
                int src = Integer.parseInt(tokens.get(i), 16);
                if (!range) {
                    toUnicode.put(src, firstChar(tokens.get(i + 1)));
                    i += 2;
                    continue;
                }
                int hi = Integer.parseInt(tokens.get(i + 1), 16);
                if (tokens.get(i + 2).equals("[")) {
                    int k = i + 3;
                    for (int c = src; c <= hi && !tokens.get(k).equals("]"); c++, k++) {
                        toUnicode.put(c, firstChar(tokens.get(k)));
                    }
                    while (!tokens.get(k).equals("]")) {
                        k++;
                    }
                    i = k + 1;
                } else {
                    char start = firstChar(tokens.get(i + 2));
                    for (int c = src; c <= hi; c++) {
                        toUnicode.put(c, (char) (start + c - src));
                    }
                    i += 3;
                }
            }
        }
    }

    private static char firstChar(String hex) {
        return hex.length() < 4 ? (char) Integer.parseInt(hex.isEmpty() ? "0" : hex, 16)
                : (char) Integer.parseInt(hex.substring(0, 4), 16);
    }

    private static String name(PDFObject dict, String key) {
        PDFObject value = dict.searchDic(key);
        return value == null ? null : value.makeObject().getLiteralStringValue();
    }

    private static Typeface typeface(String baseFont) {
        String name = baseFont.substring(baseFont.indexOf('+') + 1);
        Typeface family = Typeface.SANS_SERIF;
        if (name.contains("Courier") || name.contains("Mono")) {
            family = Typeface.MONOSPACE;
        } else if (!name.contains("Sans") && (name.contains("Times") || name.contains("Serif") || name.contains("Roman"))) {
            family = Typeface.SERIF;
        }
        boolean bold = name.contains("Bold");
        boolean italic = name.contains("Italic") || name.contains("Oblique");
        int style = bold && italic ? Typeface.BOLD_ITALIC : bold ? Typeface.BOLD : italic ? Typeface.ITALIC : Typeface.NORMAL;
        return Typeface.create(family, style);
    }
}
