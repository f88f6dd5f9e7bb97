// A small stand-in written for this project for the jiconfont Font Awesome 5 (solid) icon
// codes, which no registry serves. Each name hands on to the matching or closest glyph of the
// served jiconfont-font_awesome 4.7 font.
package jiconfont.icons.font_awesome;

import jiconfont.IconCode;

public enum FontAwesomeSolid5 implements IconCode {
    ARROW_LEFT(FontAwesome.ARROW_LEFT),
    CHEVRON_LEFT(FontAwesome.CHEVRON_LEFT),
    CHEVRON_RIGHT(FontAwesome.CHEVRON_RIGHT),
    PLUS(FontAwesome.PLUS),
    MINUS(FontAwesome.MINUS),
    COPY(FontAwesome.CLONE),
    PASTE(FontAwesome.CLIPBOARD);

    private final FontAwesome glyph;

    FontAwesomeSolid5(FontAwesome glyph) {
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
