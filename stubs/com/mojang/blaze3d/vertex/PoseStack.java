// Stand-in for the game's PoseStack: the renderer stand-ins draw nothing, so it holds nothing.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
