import javax.microedition.lcdui.Font;

public final class FontMetrics {
    public static final int boxCharWidth;
    public static final int fontHeight;

    static {
        // The width of one square CJK glyph in the small font is used as the cell width for laying
        // out text.
        final Font ft = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = ft.getHeight();
        boxCharWidth = ft.charWidth('\u53e3');
    }
}
