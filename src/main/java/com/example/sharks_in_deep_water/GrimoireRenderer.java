/*
 * Renders the grimoire through GeckoLib and turns its two cover bones about Y by an amount that
 * eases toward open while the local player's main hand holds a grimoire and back toward closed
 * otherwise. renderByItem updates the open amount before delegating, and GeckoLib's pass then
 * calls renderRecursively for each bone, which reads it.
 */
package com.example.sharks_in_deep_water;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public class GrimoireRenderer extends GeoItemRenderer<GrimoireItem> {

    /**
     * Kept per renderer instance, so every stack drawn by the same renderer shares this one value.
     */
    private float openProgress = 0.0f; // 0 = closed, 1 = open

    public GrimoireRenderer() {
        super(new GrimoireModel());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext transformType, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Check if this item is currently held in the main hand
        boolean held = false;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            // Compares item types only, so any grimoire stack drawn while one is in the main hand
            // counts as held.
            held = mc.player.getMainHandItem().is(stack.getItem());
        }

        // Smoothly open/close
        if (held && openProgress < 1.0f) {
            // The step is per render call, not per tick: from 0 it takes 20 calls to reach 1, and
            // the clamp stops it overshooting.
            openProgress += 0.05f;
            if (openProgress > 1.0f) openProgress = 1.0f;
        } else if (!held && openProgress > 0.0f) {
            openProgress -= 0.05f;
            if (openProgress < 0.0f) openProgress = 0.0f;
        }

        super.renderByItem(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay);
    }

    @Override
    public void renderRecursively(PoseStack poseStack, GrimoireItem animatable, GeoBone bone, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int packedUV) {
        // Apply a Y-axis rotation to the covers based on the open progress
        String name = bone.getName();
        if ("left_covers".equals(name)) {
            // At openProgress 0.5 the left bone gets 17.5 and the right -17.5; any other bone
            // keeps its rotation.
            bone.setRotY(openProgress * 35.0f); // left cover rotates one way
            bone.markRotationAsChanged();
        } else if ("right_covers".equals(name)) {
            bone.setRotY(-openProgress * 35.0f); // right cover rotates the other way
            bone.markRotationAsChanged();
        }
        super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, packedUV);
    }

    @Override
    public RenderType getRenderType(GrimoireItem animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // Cutout render type without back-face culling
        return RenderType.entityCutoutNoCull(texture);
    }
}
