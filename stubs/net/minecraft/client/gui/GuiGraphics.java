// Stand-in for the game's GuiGraphics: draws fills and strings, in their ARGB colours, onto an
// image of the window's GUI-scaled size, and keeps the strings it drew, in order.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {

    private final BufferedImage image;
    private final Graphics2D graphics;
    public final List<String> strings = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
        graphics.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9));
    }

    public BufferedImage getImage() {
        return image;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(minX, maxX), Math.min(minY, maxY), Math.abs(maxX - minX), Math.abs(maxY - minY));
    }

    public void drawString(Font font, String text, int x, int y, int color) {
        strings.add(text);
        graphics.setColor(new Color(color, true));
        // Unlike the game, no drop shadow is drawn, and a colour with alpha below 4 stays
        // invisible here, where the game's font makes it opaque.
        graphics.drawString(text, x, y + font.lineHeight - 1);
    }

    /** The text's own colour, where it has one, replaces the colour given. */
    public void drawString(Font font, Component text, int x, int y, int color) {
        Integer rgb = text.getStyle().getColor();
        drawString(font, text.getString(), x, y, rgb == null ? color : (color & 0xFF000000) | rgb);
    }
}
