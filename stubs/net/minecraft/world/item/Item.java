// Stand-in for the game's Item, with NeoForge's initializeClient, which the game calls once on
// the client to collect the item's render extensions.
package net.minecraft.world.item;

import java.util.function.Consumer;

import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class Item {

    /**
     * The properties are dropped here; the game's item keeps its stack size from them.
     */
    public Item(Properties properties) {
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
    }

    public static class Properties {

        private int maxStackSize = 64;

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }
    }
}
