// Stand-in for the game's Style: only a text's optional RGB colour.
package net.minecraft.network.chat;

public class Style {

    public static final Style EMPTY = new Style(null);

    private final Integer color;

    private Style(Integer color) {
        this.color = color;
    }

    public Style withColor(int rgb) {
        return new Style(rgb & 0xFFFFFF);
    }

    /**
     * The game gives a TextColor here, not an Integer.
     */
    public Integer getColor() {
        return color;
    }
}
