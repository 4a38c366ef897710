/*
 * Sets up the mod by registering the grimoire item, the game-bus handler classes and, on the
 * physical client only, the key and jump handlers, plus a HUD layer drawn above all others. Each
 * frame the HUD reads the local player's power tags, falling back to the integrated server's copy
 * of the player in singleplayer. For each power it draws a vertical bar from a scoreboard
 * objective, plus ability squares and cooldown text taken from TimeKeeperClientHandler and
 * TransformationHandler. The volatile soul and freeze caches are written by the command code and
 * by rendering, and they supply the bar value whenever the objective is absent.
 */
package com.example.sharks_in_deep_water;

import java.util.function.Supplier;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.ReadOnlyScoreInfo;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(SharksInDeepWaterMod.MODID)
public class SharksInDeepWaterMod {
    public static final String MODID = "sharks_in_deep_water";
    /**
     * Volatile because set soulphantom writes it on the server thread while renderHud reads and
     * writes it on the render thread. It holds the last value seen and is used when the souls
     * objective is missing.
     */
    public static volatile int currentSouls = 0;
    public static volatile int currentFreezePwr = 0;
    public static final Logger LOGGER = LogManager.getLogger();

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.createItems(MODID);

    /**
     * Resolves only after ITEMS has been attached to the mod bus in the constructor; the item
     * stacks to one.
     */
    public static final Supplier<Item> GRIMOIRE =
            ITEMS.register("grimoire", () -> new GrimoireItem(new Item.Properties().stacksTo(1)));

    private static final int BAR_WIDTH = 16;
    /**
     * Height of each bar's frame in GUI pixels. A full bar of 200 souls fills all 140 pixels, so
     * each pixel stands for about 1.4 souls.
     */
    private static final int BAR_MAX_HEIGHT = 140;
    public static final int MAX_SOULS = 200;
    private static final int BAR_X_OFFSET = 4;
    /**
     * Gap between the right screen edge and the Time Keeper bar, while BAR_X_OFFSET is the soul
     * bar's distance from the left edge.
     */
    private static final int TK_BAR_X_OFFSET = 24;

    private static int tickCounter = 0;

    private static final int SQ_SIZE = 10;
    private static final int SQ_GAP = 2;
    private static final int NUM_TK_ABILITIES = 3;
    private static final int SQ_READY = 0xFF888888;
    private static final int SQ_USED = 0xFF333333;

    public SharksInDeepWaterMod(IEventBus modBus) {
        LOGGER.info("SharksInDeepWater mod constructor running");

        ITEMS.register(modBus);
        modBus.addListener(this::onRegisterGuiLayers);
        NeoForge.EVENT_BUS.addListener(this::onMouseScroll);

        NeoForge.EVENT_BUS.register(ModCommands.class);
        NeoForge.EVENT_BUS.register(TimeKeeperHandler.class);
        NeoForge.EVENT_BUS.register(TransformationHandler.class);
        NeoForge.EVENT_BUS.register(KillTracker.class);
        NeoForge.EVENT_BUS.register(GrimoireHandler.class);
        NeoForge.EVENT_BUS.register(DoubleJumpHandler.class);

        // Client-only handlers are attached only on the physical client, so a dedicated server
        // never loads these classes through this path.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modBus.addListener(TimeKeeperClientHandler::onRegisterKeyMappings);
            NeoForge.EVENT_BUS.register(TimeKeeperClientHandler.class);
            NeoForge.EVENT_BUS.register(ClientJumpHandler.class);
        }

        LOGGER.info("SharksInDeepWater mod initialized");
    }

    private void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        TimeKeeperClientHandler.onMouseScroll(event);
    }

    /**
     * Checks the entity's own tags first. For a player it then looks up the same UUID on the
     * integrated server, because in singleplayer the client-side player may not carry tags the
     * server added. With no integrated server, only the entity's own tags count.
     */
    public static boolean hasSoulPhantomPower(LivingEntity entity) {
        if (entity.getTags().contains("soul_phantom")) {
            return true;
        }
        if (entity instanceof Player player) {
            Minecraft mc = Minecraft.getInstance();
            if (mc != null) {
                IntegratedServer server = mc.getSingleplayerServer();
                if (server != null) {
                    ServerPlayer sp = server.getPlayerList().getPlayer(player.getUUID());
                    return sp != null && sp.getTags().contains("soul_phantom");
                }
            }
        }
        return false;
    }

    private void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(
                ResourceLocation.fromNamespaceAndPath(MODID, "hud_overlay"),
                this::renderHud
        );
    }

    private void renderHud(GuiGraphics gui, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) return;

        Font font = mc.font;
        int screenHeight = mc.getWindow().getGuiScaledHeight();

        // Each tag is checked on the client player first and then on its integrated-server copy,
        // through hasTagClientOrServer.
        boolean hasSoulPower = hasTagClientOrServer(player, "soul_phantom", mc);
        boolean hasTkPower = hasTagClientOrServer(player, "time_keeper", mc);
        boolean hasPersonalTime = hasTagClientOrServer(player, "personal_time_active", mc);
        boolean hasTransformed = hasTagClientOrServer(player, "soul_phantom_transformed", mc);

        // Prefer the integrated server's scoreboard in singleplayer; otherwise use the client copy
        IntegratedServer srv = mc.getSingleplayerServer();
        Scoreboard scoreboard = srv != null ? srv.getScoreboard() : player.level().getScoreboard();

        if (hasSoulPower) {
            Objective obj = scoreboard.getObjective("souls");
            int souls = 0;
            if (obj != null) {
                // safeGetValue yields 0 when the player has no score yet. The result is cached so
                // that a later frame without the objective keeps showing it.
                souls = ReadOnlyScoreInfo.safeGetValue(scoreboard.getPlayerScoreInfo(player, obj));
                currentSouls = souls;
            } else {
                souls = currentSouls;
            }
            // Clamping keeps drawBar's fill inside the frame; 250 souls would otherwise give 250 *
            // 140 / 200 = 175 pixels, taller than the 140-pixel bar.
            souls = Math.min(souls, MAX_SOULS);

            drawBar(gui, BAR_X_OFFSET, screenHeight, souls, MAX_SOULS, 0xFF4444FF, font);
            drawLabel(gui, BAR_X_OFFSET, screenHeight, "Souls", font);

            // This matches the y that drawLabel uses, so the square sits one font line plus SQ_GAP
            // below the label. With a scaled height of 240, labelY is 50 + 140 + 18 = 208.
            int labelY = (screenHeight - BAR_MAX_HEIGHT) / 2 + BAR_MAX_HEIGHT + 18;
            int sqY = labelY + font.lineHeight + SQ_GAP;
            int sqX = 3 + BAR_X_OFFSET;

            // The square shows as used while the player is transformed or while
            // TransformationHandler reports any cooldown left.
            boolean transformUsed = hasTransformed ||
                    TransformationHandler.getCooldownRemaining(player.getUUID()) > 0;
            drawAbilitySquare(gui, sqX, sqY, transformUsed);
        }

        if (hasTkPower) {
            Objective obj = scoreboard.getObjective("freeze_pwr");
            int freezePwr = 0;
            if (obj != null) {
                freezePwr = ReadOnlyScoreInfo.safeGetValue(scoreboard.getPlayerScoreInfo(player, obj));
                currentFreezePwr = freezePwr;
            } else {
                freezePwr = currentFreezePwr;
            }
            freezePwr = Math.min(freezePwr, 100);

            // Anchored to the right edge: at a scaled width of 320 the bar's left x is 320 - 16 -
            // 24 = 280.
            int tkBarX = screenWidth() - BAR_WIDTH - TK_BAR_X_OFFSET;
            drawBar(gui, tkBarX, screenHeight, freezePwr, 100, 0xFF44FF44, font);
            drawLabel(gui, tkBarX, screenHeight, "PWR", font);

            String pwrText = "PWR: " + freezePwr;
            int cx = tkBarX + BAR_WIDTH / 2 - font.width(pwrText) / 2;
            gui.drawString(font, pwrText, cx, (screenHeight - BAR_MAX_HEIGHT) / 2 - 10, 0xFFFFFFFF);

            int labelY = (screenHeight - BAR_MAX_HEIGHT) / 2 + BAR_MAX_HEIGHT + 18;
            int sqY = labelY + font.lineHeight + SQ_GAP;
            // The squares start 9 pixels left of the bar and step by SQ_SIZE + SQ_GAP = 12, so
            // with the bar at 280 they begin at 271, 283 and 295.
            int sqStartX = tkBarX - (SQ_SIZE - 1);

            boolean bubbleUsed = !TimeKeeperClientHandler.isTimeBubbleReady();
            // Each square is shaded from client-side state: bubble and personal time from their
            // ready checks, and the beam square while its key is held.
            boolean beamUsed = TimeKeeperClientHandler.ability2Key.isDown();
            boolean personalUsed = !TimeKeeperClientHandler.isPersonalTimeReady() || hasPersonalTime;

            drawAbilitySquare(gui, sqStartX, sqY, bubbleUsed);
            drawAbilitySquareWithKey(gui, sqStartX, sqY, bubbleUsed,
                    TimeKeeperClientHandler.getKeyName(TimeKeeperClientHandler.ability1Key), font);
            drawAbilitySquareWithKey(gui, sqStartX + SQ_SIZE + SQ_GAP, sqY, beamUsed,
                    TimeKeeperClientHandler.getKeyName(TimeKeeperClientHandler.ability2Key), font);
            drawAbilitySquareWithKey(gui, sqStartX + (SQ_SIZE + SQ_GAP) * 2, sqY, personalUsed,
                    TimeKeeperClientHandler.getKeyName(TimeKeeperClientHandler.ability3Key), font);

            int hintY = screenHeight - 60;
            int hintX = screenWidth() / 2;

            if (hasPersonalTime) {
                Component ptLabel = Component.literal("Personal Time Active")
                        .withStyle(s -> s.withColor(0xFF55FF));
                gui.drawString(font, ptLabel,
                        hintX - font.width(ptLabel) / 2,
                        hintY - 20, 0xFFFFFFFF);
            }

            boolean bubbleReady = TimeKeeperClientHandler.isTimeBubbleReady();
            boolean personalReady = TimeKeeperClientHandler.isPersonalTimeReady();
            // Integer division by 1000 truncates, so a remaining 1999 shows as 1s and anything
            // under 1000 shows as 0s.
            String bubbleStatus = bubbleReady ? "READY" : (TimeKeeperClientHandler.getTimeBubbleCooldownRemaining() / 1000L) + "s";
            String personalStatus = personalReady ? "READY" : (TimeKeeperClientHandler.getPersonalTimeCooldownRemaining() / 1000L) + "s";
            Component cdLine = Component.literal("Bubble: " + bubbleStatus + "  |  Personal: " + personalStatus)
                    .withStyle(s -> s.withColor(0xAAAAAA));
            gui.drawString(font, cdLine,
                    hintX - font.width(cdLine) / 2,
                    hintY, 0xFFFFFFFF);
        }

        if (hasTransformed) {
            // Soul Form text sits at screenHeight - 40, 20 pixels below the Time Keeper cooldown
            // line, so both can show at once.
            int hintY = screenHeight - 40;
            int hintX = screenWidth() / 2;
            double remaining = TransformationHandler.getActiveRemaining(player.getUUID());
            Component tfLabel = Component.literal("Soul Form: " + String.format("%.1f", remaining) + "s")
                    .withStyle(s -> s.withColor(0x55FFFF));
            gui.drawString(font, tfLabel,
                    hintX - font.width(tfLabel) / 2,
                    hintY, 0xFFFFFFFF);

            double cd = TransformationHandler.getCooldownRemaining(player.getUUID());
            if (cd > 0) {
                Component cdLabel = Component.literal("Transform CD: " + String.format("%.1f", cd) + "s")
                        .withStyle(s -> s.withColor(0xFF5555));
                gui.drawString(font, cdLabel,
                        hintX - font.width(cdLabel) / 2,
                        hintY + 10, 0xFFFFFFFF);
            }
        }
    }

    /**
     * Same lookup as hasSoulPhantomPower but for any tag: client tags first, then the integrated
     * server's player with the same UUID. On a client without an integrated server only the client
     * tags count.
     */
    private boolean hasTagClientOrServer(Player player, String tag, Minecraft mc) {
        if (player.getTags().contains(tag)) {
            return true;
        }

        IntegratedServer server = mc.getSingleplayerServer();
        if (server != null) {
            ServerPlayer sp =
                    server.getPlayerList().getPlayer(player.getUUID());
            return sp != null && sp.getTags().contains(tag);
        }

        return false;
    }

    private void drawAbilitySquare(GuiGraphics gui, int x, int y, boolean used) {
        gui.fill(x, y, x + SQ_SIZE, y + SQ_SIZE, used ? SQ_USED : SQ_READY);
    }

    /**
     * Centres the key name by subtracting half its width and half the font height from the
     * square's centre.
     */
    private void drawAbilitySquareWithKey(GuiGraphics gui, int x, int y, boolean used, String keyName, Font font) {
        gui.fill(x, y, x + SQ_SIZE, y + SQ_SIZE, used ? SQ_USED : SQ_READY);
        int kx = x + SQ_SIZE / 2 - font.width(keyName) / 2;
        int ky = y + SQ_SIZE / 2 - font.lineHeight / 2;
        gui.drawString(font, keyName, kx, ky, 0xFFFFFFFF);
    }

    private int screenWidth() {
        return Minecraft.getInstance().getWindow().getGuiScaledWidth();
    }

    private void drawLabel(GuiGraphics gui, int barX, int screenHeight, String text, Font font) {
        int textX = barX + BAR_WIDTH / 2 - font.width(text) / 2;
        int textY = (screenHeight - BAR_MAX_HEIGHT) / 2 + BAR_MAX_HEIGHT + 18;
        gui.drawString(font, text, textX, textY, 0xFFFFFFFF);
    }

    /**
     * The max argument must be nonzero. Fill height uses integer division: 100 of 200 gives 100 *
     * 140 / 200 = 70 pixels, filled from barY + 70 down to the bottom. Drawing goes back to front:
     * translucent background, fill, four 1-pixel borders, then the number 4 pixels below the
     * frame.
     */
    private void drawBar(GuiGraphics gui, int barX, int screenHeight, int value, int max, int color, Font font) {
        int barY = (screenHeight - BAR_MAX_HEIGHT) / 2;
        int fillHeight = (value * BAR_MAX_HEIGHT) / max;
        int fillTop = barY + BAR_MAX_HEIGHT - fillHeight;

        gui.fill(barX, barY, barX + BAR_WIDTH, barY + BAR_MAX_HEIGHT, 0x80000000);
        // Skipped when the value rounds down to zero pixels; for example, 1 soul gives 140 / 200 =
        // 0.
        if (fillHeight > 0) {
            gui.fill(barX, fillTop, barX + BAR_WIDTH, barY + BAR_MAX_HEIGHT, color);
        }

        gui.fill(barX, barY, barX + 1, barY + BAR_MAX_HEIGHT, 0xFFFFFFFF);
        gui.fill(barX + BAR_WIDTH - 1, barY, barX + BAR_WIDTH, barY + BAR_MAX_HEIGHT, 0xFFFFFFFF);
        gui.fill(barX, barY, barX + BAR_WIDTH, barY + 1, 0xFFFFFFFF);
        gui.fill(barX, barY + BAR_MAX_HEIGHT - 1, barX + BAR_WIDTH, barY + BAR_MAX_HEIGHT, 0xFFFFFFFF);

        String text = String.valueOf(value);
        int textX = barX + BAR_WIDTH / 2 - font.width(text) / 2;
        int textY = barY + BAR_MAX_HEIGHT + 4;
        gui.drawString(font, text, textX, textY, 0xFFFFFFFF);
    }
}
