// Stand-in for the game's Component: a literal text with a style.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

public class Component {

    private final String text;
    private final Style style;

    private Component(String text, Style style) {
        this.text = text;
        this.style = style;
    }

    public static Component literal(String text) {
        return new Component(text, Style.EMPTY);
    }

    public Component withStyle(UnaryOperator<Style> styleUpdater) {
        // Gives a new component, where the game's withStyle changes this one and returns it.
        return new Component(text, styleUpdater.apply(style));
    }

    public String getString() {
        return text;
    }

    public Style getStyle() {
        return style;
    }
}
