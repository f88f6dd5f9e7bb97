// A small stand-in written for this project for the jiconfont Swing icon theme class, which no
// registry serves in the form the code calls: an icon size and colour.
package jiconfont.swing;

import java.awt.Color;

public final class Theme {

    private final int size;
    private final Color color;

    private Theme(int size, Color color) {
        this.size = size;
        this.color = color;
    }

    /** The colour may be null: the icon then takes the look and feel's button colour. */
    public static Theme buildTheme(int size, Color color) {
        return new Theme(size, color);
    }

    public int getSize() {
        return size;
    }

    public Color getColor() {
        return color;
    }
}
