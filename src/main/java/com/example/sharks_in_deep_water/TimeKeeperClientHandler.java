/*
 * Client-side input for the Time Keeper and transform abilities. The six key mappings are built in
 * the static initializer and handed to the registration event in onRegisterKeyMappings. Each
 * client tick, onClientTick turns presses into true flags in pending maps on TimeKeeperHandler and
 * TransformationHandler, keyed by the local player's UUID. Mouse scrolling is captured for Time
 * Keeper players and becomes the same power up/down flags. Cooldowns and previous key states live
 * in static fields shared across ticks.
 */
package com.example.sharks_in_deep_water;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import org.lwjgl.glfw.GLFW;

public class TimeKeeperClientHandler {

    // ========== Key Mappings ==========
    public static KeyMapping ability1Key;
    public static KeyMapping ability2Key;
    public static KeyMapping ability3Key;
    public static KeyMapping ability4Key;
    public static KeyMapping powerUpKey;
    public static KeyMapping powerDownKey;

    private static final String CATEGORY = "key.category.sharks_in_deep_water.timekeeper";

    static {
        ability1Key = new KeyMapping("key.sharks_in_deep_water.ability1",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, CATEGORY);
        ability2Key = new KeyMapping("key.sharks_in_deep_water.ability2",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, CATEGORY);
        ability3Key = new KeyMapping("key.sharks_in_deep_water.ability3",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C, CATEGORY);
        ability4Key = new KeyMapping("key.sharks_in_deep_water.ability4",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X, CATEGORY);
        powerUpKey = new KeyMapping("key.sharks_in_deep_water.power_up",
            InputConstants.Type.KEYSYM, -1, CATEGORY);
        powerDownKey = new KeyMapping("key.sharks_in_deep_water.power_down",
            InputConstants.Type.KEYSYM, -1, CATEGORY);
    }

    /**
     * Key states from the previous tick, compared with the current ones so that most abilities
     * fire once per press rather than on every tick the key is held.
     */
    private static boolean wasAbility1Down = false;
    private static boolean wasAbility2Down = false;
    private static boolean wasAbility3Down = false;
    private static boolean wasAbility4Down = false;
    private static boolean wasPowerUpDown = false;
    private static boolean wasPowerDownDown = false;

    // Time Beam 5-tick interval
    private static int beamTickCounter = 0;

    // Cooldown tracking
    private static long timeBubbleCooldownEnd = 0;
    /**
     * Wall-clock end times in milliseconds; starting at 0 means both abilities are ready at once.
     */
    private static long personalTimeCooldownEnd = 0;
    private static final long COOLDOWN_BUBBLE_MS = 20000; // 20s
    private static final long COOLDOWN_PERSONAL_MS = 35000; // 35s

    /**
     * Ready once the current time reaches the stored end time, so a cooldown expires without any
     * other code resetting it.
     */
    public static boolean isTimeBubbleReady() {
        return System.currentTimeMillis() >= timeBubbleCooldownEnd;
    }

    public static boolean isPersonalTimeReady() {
        return System.currentTimeMillis() >= personalTimeCooldownEnd;
    }

    /**
     * Clamped at zero. For example, 12 seconds after a bubble the result is 20000 - 12000 = 8000
     * ms, and after 25 seconds it is 0 rather than -5000.
     */
    public static long getTimeBubbleCooldownRemaining() {
        return Math.max(0, timeBubbleCooldownEnd - System.currentTimeMillis());
    }

    public static long getPersonalTimeCooldownRemaining() {
        return Math.max(0, personalTimeCooldownEnd - System.currentTimeMillis());
    }

    private static boolean hasTimeKeeperPowerClient(Player player) {
        // The tag is checked on the client's player first.
        if (player.getTags().contains("time_keeper")) return true;
        
        // In singleplayer it falls back to the integrated server's player with the same UUID, so a
        // tag present only there still counts; on a remote server only the client copy is checked.
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) {
            IntegratedServer server = mc.getSingleplayerServer();
            if (server != null) {
                ServerPlayer sp = server.getPlayerList().getPlayer(player.getUUID());
                if (sp != null && sp.getTags().contains("time_keeper")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(ability1Key);
        event.register(ability2Key);
        event.register(ability3Key);
        event.register(ability4Key);
        event.register(powerUpKey);
        event.register(powerDownKey);
    }

    // Debounce scroll events
    private static long lastScrollTime = 0;
    /**
     * Scroll events closer together than this are dropped, so one fast wheel spin gives a few
     * power steps rather than many.
     */
    private static final long SCROLL_DEBOUNCE_MS = 50;

    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.screen != null) return;

        // Only intercept scroll for Time Keeper players
        if (!hasTimeKeeperPowerClient(mc.player)) return;

        // Cancelling comes before the debounce, so even dropped scrolls never reach normal scroll
        // handling.
        event.setCanceled(true);

        long now = System.currentTimeMillis();
        // lastScrollTime moves only when an event is accepted: events at 0, 30 and 60 ms send the
        // first and third.
        if (now - lastScrollTime < SCROLL_DEBOUNCE_MS) return;
        lastScrollTime = now;

        UUID pid = mc.player.getUUID();
        double deltaY = event.getScrollDeltaY();
        // A delta of exactly zero queues nothing.
        if (deltaY > 0) {
            TimeKeeperHandler.pendingPowerUp.put(pid, true);
        } else if (deltaY < 0) {
            TimeKeeperHandler.pendingPowerDown.put(pid, true);
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // While any screen is open, no flags are queued and the previous key states are left
        // unchanged.
        if (mc.screen != null) return;

        UUID pid = mc.player.getUUID();
        boolean hasTK = hasTimeKeeperPowerClient(mc.player);
        boolean hasSP = SharksInDeepWaterMod.hasSoulPhantomPower(mc.player);

        boolean a1 = ability1Key.isDown();
        boolean a2 = ability2Key.isDown();
        boolean a3 = ability3Key.isDown();
        boolean a4 = ability4Key.isDown();

        // Ability 1: Time Bubble (with client-side cooldown)
        if (a1 && !wasAbility1Down && hasTK && isTimeBubbleReady()) {
            // Queued only on the tick the key goes from up to down, and only when the bubble
            // cooldown has passed.
            TimeKeeperHandler.pendingTimeBubble.put(pid, true);
            // The cooldown starts when the request is queued, whatever the server side then does
            // with it.
            timeBubbleCooldownEnd = System.currentTimeMillis() + COOLDOWN_BUBBLE_MS;
        }
        // Ability 2: Time Beam hold, sent every 5 ticks
        if (a2 && hasTK) {
            // While held, the beam is queued every fifth tick: holding 12 ticks sends on ticks 5
            // and 10. A tap shorter than 5 ticks sends nothing, because release resets the
            // counter.
            beamTickCounter++;
            if (beamTickCounter >= 5) {
                beamTickCounter = 0;
                TimeKeeperHandler.pendingTimeBeam.put(pid, true);
            }
        } else {
            beamTickCounter = 0; // Reset on release
        }
        // Ability 3: Personal Time (with client-side cooldown)
        if (a3 && !wasAbility3Down && hasTK && isPersonalTimeReady()) {
            TimeKeeperHandler.pendingPersonalTime.put(pid, true);
            personalTimeCooldownEnd = System.currentTimeMillis() + COOLDOWN_PERSONAL_MS;
        }
        // Ability 4: Transform
        if (a4 && !wasAbility4Down && hasSP) {
            // Transform is gated by the soul phantom power, not by the Time Keeper tag.
            TransformationHandler.pendingTransform.put(pid, true);
        }

        // Power Up/Down key bindings, only for Time Keeper
        boolean powerUpDown = powerUpKey.isDown();
        boolean powerDownDown = powerDownKey.isDown();
        // These keys only repeat a step on a new press, unlike scrolling, which repeats whenever
        // the debounce allows.
        if (powerUpDown && !wasPowerUpDown && hasTK) {
            TimeKeeperHandler.pendingPowerUp.put(pid, true);
        }
        if (powerDownDown && !wasPowerDownDown && hasTK) {
            TimeKeeperHandler.pendingPowerDown.put(pid, true);
        }

        // Saved for the next tick's edge checks.
        wasAbility1Down = a1;
        wasAbility2Down = a2;
        wasAbility3Down = a3;
        wasAbility4Down = a4;
        wasPowerUpDown = powerUpDown;
        wasPowerDownDown = powerDownDown;
    }

    public static String getKeyName(KeyMapping key) {
        // Returns the readable name of the key currently bound, so it reflects any rebinding by
        // the player.
        return key.getKey().getDisplayName().getString();
    }
}
