// Stand-in for the game's Entity: id, kind, level, position, motion, look, tags, box and the data
// the game's data command merges (NoAI, maxHurtResistantTime, DeathTime). No physics: it moves
// only where it is put, and the data changes nothing else.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;

public abstract class Entity {

    private final EntityType type;
    private final Level level;
    private final UUID uuid;
    private final Set<String> tags = new HashSet<>();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    private float yRot;
    private float xRot;
    public boolean hasImpulse;
    public boolean hurtMarked;
    public float fallDistance;
    /** By key, the whole-number data merged by the data command; a byte such as 1b is kept as 1. */
    public final Map<String, Integer> data = new TreeMap<>();

    protected Entity(EntityType type, Level level, UUID uuid) {
        this.type = type;
        this.level = level;
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public EntityType getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public MinecraftServer getServer() {
        return level instanceof ServerLevel serverLevel ? serverLevel.getServer() : null;
    }

    public Scoreboard getScoreboard() {
        return level.getScoreboard();
    }

    public String getScoreboardName() {
        return uuid.toString();
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        // There is no limit here; the game refuses a new tag once an entity has 1024.
        return tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    public Vec3 position() {
        return position;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public AABB getBoundingBox() {
        double half = type.getWidth() / 2.0;
        return new AABB(position.x - half, position.y, position.z - half,
                position.x + half, position.y + type.getHeight(), position.z + half);
    }

    public Vec3 getEyePosition() {
        return position.add(0, type.getHeight() * 0.85, 0);
    }

    /** Yaw 0 looks along +z, yaw 90 along -x; pitch 90 looks straight down. */
    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }
}
