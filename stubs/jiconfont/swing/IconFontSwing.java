// A small stand-in written for this project for the jiconfont Swing icon builder, which no
// registry serves in the form the code calls. It registers the two icon fonts it draws from
// (the served Font Awesome 4.7 and Google Material Design Icons fonts) itself, once, on first use.
package jiconfont.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.UIManager;

import jiconfont.IconCode;
import jiconfont.IconFont;
import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;

public final class IconFontSwing {

    private static final int DEFAULT_SIZE = 16;
    private static Map<String, Font> fonts;

    private IconFontSwing() {
    }

    public static JButton buildButton(IconCode icon) {
        return new JButton(buildIcon(icon, null));
    }

    public static JButton buildButton(IconCode icon, Theme theme) {
        return new JButton(buildIcon(icon, theme));
    }

    public static void decorateButton(AbstractButton button, IconCode icon) {
        button.setIcon(buildIcon(icon, null));
    }

    private static Icon buildIcon(IconCode icon, Theme theme) {
        int size = theme != null && theme.getSize() > 0 ? theme.getSize() : DEFAULT_SIZE;
        Color color = theme != null ? theme.getColor() : null;
        if (color == null) color = UIManager.getColor("Button.foreground");
        if (color == null) color = Color.BLACK;
        Font font = getFont(icon.getFontFamily()).deriveFont(Font.PLAIN, (float) size);
        String text = String.valueOf(icon.getUnicode());

        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font);
        g.setColor(color);
        FontMetrics metrics = g.getFontMetrics();
        int x = (size - metrics.stringWidth(text)) / 2;
        int y = (size - metrics.getHeight()) / 2 + metrics.getAscent();
        g.drawString(text, x, y);
        g.dispose();
        return new ImageIcon(image);
    }

    private static synchronized Font getFont(String family) {
        if (fonts == null) {
            fonts = new HashMap<>();
            register(FontAwesome.getIconFont());
            register(GoogleMaterialDesignIcons.getIconFont());
        }
        Font font = fonts.get(family);
        return font != null ? font : new Font(family, Font.PLAIN, DEFAULT_SIZE);
    }

    private static void register(IconFont iconFont) {
        try (InputStream in = iconFont.getFontInputStream()) {
            Font font = Font.createFont(Font.TRUETYPE_FONT, in);
            GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(font);
            fonts.put(iconFont.getFontFamily(), font);
        } catch (Exception ex) {
            System.err.println("Icon font " + iconFont.getFontFamily() + " not loaded: " + ex);
        }
    }
}
