// Stand-in for the game's InputConstants: keyboard keys by their GLFW codes.
package com.mojang.blaze3d.platform;

import net.minecraft.network.chat.Component;

public class InputConstants {

    public enum Type {
        KEYSYM
    }

    public static class Key {

        private final int value;

        public Key(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** A printable key's GLFW code is its character, so a letter key shows its letter. */
        public Component getDisplayName() {
            return Component.literal(value < 0 ? "Not bound" : String.valueOf((char) value));
        }
    }
}
