// Stand-in for the game's EntityType: an entity kind's id and size.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;

public class EntityType {

    public static final EntityType PLAYER = new EntityType(ResourceLocation.parse("player"), 0.6f, 1.8f);

    private final ResourceLocation id;
    private final float width;
    private final float height;

    public EntityType(ResourceLocation id, float width, float height) {
        this.id = id;
        this.width = width;
        this.height = height;
    }

    /**
     * Reads the stored id; the game asks its entity registry.
     */
    public static ResourceLocation getKey(EntityType type) {
        return type.id;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
