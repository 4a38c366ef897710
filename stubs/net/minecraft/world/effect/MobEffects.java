// Stand-in for the game's MobEffects: the status effects the mod gives.
package net.minecraft.world.effect;

public class MobEffects {
    public static final MobEffect MOVEMENT_SLOWDOWN = new MobEffect("minecraft:slowness");
    public static final MobEffect DIG_SLOWDOWN = new MobEffect("minecraft:mining_fatigue");
    public static final MobEffect WEAKNESS = new MobEffect("minecraft:weakness");
}
