import javax.microedition.lcdui.Font;

public final class FontMetrics {
    public static final int boxCharWidth;
    public static final int fontHeight;

    static {
        // The width of one square CJK glyph in the large font is used as the cell width for laying
        // out text.
        final Font ft = Font.getFont(0, 0, 8);
        fontHeight = ft.getHeight();
        boxCharWidth = ft.charWidth('\u53e3');
        final Font ft2 = Font.getFont(0, 0, 0);
        ft2.getHeight();
        ft2.charWidth('\u53e3');
        final Font ft3 = Font.getFont(0, 0, 16);
        ft3.getHeight();
        ft3.charWidth('\u53e3');
    }
}
