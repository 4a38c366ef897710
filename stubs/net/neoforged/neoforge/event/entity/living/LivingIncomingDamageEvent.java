// Stand-in for NeoForge's LivingIncomingDamageEvent: posted when a living entity is hurt, before
// its health drops.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

/**
 * Neither cancellable nor adjustable here; NeoForge's event implements ICancellableEvent and has
 * setAmount.
 */
public class LivingIncomingDamageEvent extends Event {

    private final LivingEntity entity;
    private final DamageSource source;
    private final float amount;

    public LivingIncomingDamageEvent(LivingEntity entity, DamageSource source, float amount) {
        this.entity = entity;
        this.source = source;
        this.amount = amount;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public DamageSource getSource() {
        return source;
    }

    public float getAmount() {
        return amount;
    }
}
