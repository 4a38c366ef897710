// Stand-in for NeoForge's Dist: which side of the game runs; the stand-in game is a client.
package net.neoforged.api.distmarker;

public enum Dist {
    /**
     * No DEDICATED_SERVER value, unlike NeoForge's Dist.
     */
    CLIENT
}
