// Stand-in for the game's MultiBufferSource: the renderer stand-ins draw nothing, so it has no members.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
