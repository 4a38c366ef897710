// Stand-in for the game's ItemStack: an item in a slot or hand.
package net.minecraft.world.item;

public class ItemStack {

    /**
     * Holds no item, where the game's empty stack holds air.
     */
    public static final ItemStack EMPTY = new ItemStack(null);

    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public boolean is(Item item) {
        return this.item == item;
    }
}
