/*
 * Maps every grimoire to one fixed set of GeckoLib resources in the sharks_in_deep_water
 * namespace: the open-book geometry, its texture and an animation file.
 */
package com.example.sharks_in_deep_water;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GrimoireModel extends GeoModel<GrimoireItem> {

    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath(
            "sharks_in_deep_water", "geo/grimoire_open.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "sharks_in_deep_water", "textures/item/grimoire.png");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath(
            "sharks_in_deep_water", "animations/grimoire.animation.json");

    /**
     * The animatable argument is ignored, so every stack uses the same model, texture and
     * animation.
     */
    @Override
    public ResourceLocation getModelResource(GrimoireItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(GrimoireItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(GrimoireItem animatable) {
        return ANIMATION;
    }
}
