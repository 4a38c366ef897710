// Stand-in for the game's VertexConsumer: the renderer stand-ins draw nothing, so it has no members.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
