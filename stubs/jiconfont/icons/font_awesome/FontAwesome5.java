// A small stand-in written for this project for the jiconfont Font Awesome 5 (regular) icon
// codes, which no registry serves. Each name hands on to the glyph of the matching constant of
// the served jiconfont-font_awesome 4.7 font.
package jiconfont.icons.font_awesome;

import jiconfont.IconCode;

public enum FontAwesome5 implements IconCode {
    FOLDER_OPEN(FontAwesome.FOLDER_OPEN),
    PLUS_SQUARE(FontAwesome.PLUS_SQUARE);

    private final FontAwesome glyph;

    FontAwesome5(FontAwesome glyph) {
        this.glyph = glyph;
    }

    @Override
    public char getUnicode() {
        return glyph.getUnicode();
    }

    @Override
    public String getFontFamily() {
        return glyph.getFontFamily();
    }
}
