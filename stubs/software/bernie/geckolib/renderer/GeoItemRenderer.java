// Stand-in for GeckoLib's GeoItemRenderer, a plain one: it reads the bones from the geometry file
// that the model names (assets/<namespace>/<path> on the class path), fails when that file, the
// texture or the animation file is missing, and hands each bone to renderRecursively. It draws
// nothing.
package software.bernie.geckolib.renderer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

public class GeoItemRenderer<T extends Item & GeoItem> extends BlockEntityWithoutLevelRenderer {

    private final GeoModel<T> model;
    private final List<GeoBone> bones = new ArrayList<>();

    public GeoItemRenderer(GeoModel<T> model) {
        this.model = model;
    }

    /** The bones of the last item drawn. */
    public List<GeoBone> getBones() {
        return bones;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        T animatable = (T) stack.getItem();
        ResourceLocation texture = model.getTextureResource(animatable);
        find(texture);
        find(model.getAnimationResource(animatable));
        bones.clear();
        try (InputStream in = find(model.getModelResource(animatable)).openStream()) {
            for (JsonElement geometry : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("minecraft:geometry")) {
                for (JsonElement bone : geometry.getAsJsonObject().getAsJsonArray("bones")) {
                    bones.add(new GeoBone(bone.getAsJsonObject().get("name").getAsString()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        RenderType renderType = getRenderType(animatable, texture, bufferSource, 0);
        for (GeoBone bone : bones) {
            // Every bone in the file, children included, is passed here once in file order, with a
            // null buffer and zero partial tick; GeckoLib instead starts from the top-level bones.
            renderRecursively(poseStack, animatable, bone, renderType, bufferSource, null, false, 0,
                    packedLight, packedOverlay, 0);
        }
    }

    private static URL find(ResourceLocation location) {
        URL url = GeoItemRenderer.class.getClassLoader()
                .getResource("assets/" + location.namespace() + "/" + location.path());
        if (url == null) throw new IllegalStateException("Missing resource: " + location);
        return url;
    }

    /**
     * Empty here, so nothing is drawn and an override sees each bone once; GeckoLib's version
     * renders the bone's cubes and then recurses into its child bones.
     */
    public void renderRecursively(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
            MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
            int packedLight, int packedOverlay, int packedUV) {
    }

    public RenderType getRenderType(T animatable, ResourceLocation texture, MultiBufferSource bufferSource,
            float partialTick) {
        return RenderType.entityCutoutNoCull(texture);
    }
}
