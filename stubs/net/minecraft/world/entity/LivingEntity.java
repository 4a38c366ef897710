// Stand-in for the game's LivingEntity: health, status effects, attribute modifiers and the
// main-hand item. A hurt posts LivingIncomingDamageEvent, then lowers the health; at 0 it posts
// LivingDeathEvent and leaves its level.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public class LivingEntity extends Entity {

    private float health;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private ItemStack mainHandItem = ItemStack.EMPTY;
    /** By attribute and modifier UUID: the attribute, the modifier's name, amount and operation. */
    public final Map<String, String> modifiers = new LinkedHashMap<>();

    public LivingEntity(EntityType type, Level level, UUID uuid, float health) {
        super(type, level, uuid);
        this.health = health;
    }

    public float getHealth() {
        return health;
    }

    public boolean isAlive() {
        return health > 0;
    }

    public boolean hurt(DamageSource source, float amount) {
        if (!isAlive()) return false;
        NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        // The event's changed amount or cancellation is not read back, so the full amount is
        // always taken, with no armour or hurt cooldown as in the game.
        health = Math.max(0, health - amount);
        if (health == 0) {
            NeoForge.EVENT_BUS.post(new LivingDeathEvent(this));
            level().removeEntity(this);
        }
        return true;
    }

    public boolean addEffect(MobEffectInstance effect) {
        // Here the new effect replaces the old one outright, where the game keeps the higher
        // amplifier or the longer duration.
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean removeEffect(MobEffect effect) {
        return effects.remove(effect) != null;
    }

    public boolean removeAllEffects() {
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    public ItemStack getMainHandItem() {
        return mainHandItem;
    }

    public void setMainHandItem(ItemStack stack) {
        mainHandItem = stack;
    }
}
