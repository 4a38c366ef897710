// Stand-in for NeoForge's FMLEnvironment: the stand-in game is a client.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    /**
     * Fixed to CLIENT; NeoForge sets this from the running side.
     */
    public static final Dist dist = Dist.CLIENT;
}
