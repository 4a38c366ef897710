// Stand-in for the game's ServerLevel: the server's world, its entities found by UUID; particles
// are sent to no one and drawn nowhere.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {

    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(server.getScoreboard());
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities) {
            if (entity.getUUID().equals(uuid)) return entity;
        }
        return null;
    }

    /** Gives the number of particles asked for. */
    public int sendParticles(DustParticleOptions particle, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        // The game's instead counts the players the particles were sent to.
        return count;
    }
}
