// Stand-in for the game's DeltaTracker: the mod's HUD layer reads nothing from it.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new DeltaTracker() {
    };
}
