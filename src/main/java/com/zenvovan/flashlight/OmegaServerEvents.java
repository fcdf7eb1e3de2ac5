package com.zenvovan.flashlight;

import com.zenvovan.flashlight.client.FlashlightTestLight;
import com.zenvovan.flashlight.command.FlashlightCommand;
import com.zenvovan.flashlight.item.BatteryItem;
import com.zenvovan.flashlight.item.FlashlightContents;
import com.zenvovan.flashlight.network.C2SDyeTableColor;
import com.zenvovan.flashlight.network.C2SFlashlightAction;
import com.zenvovan.flashlight.network.ServerFlashlightHandler;
import com.zenvovan.flashlight.registry.ModDataComponents;
import com.zenvovan.flashlight.registry.ModItems;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EventBusSubscriber(modid = "omegaflashlight")
public final class OmegaServerEvents {
    private OmegaServerEvents() {
    }

    private static final String STARTER_KIT_GIVEN_KEY = "omegaflashlight:starter_kit_given";

    /** Weather-shadow diagnostic: after 30 server ticks with a player online, clears the test light
     *  (client dist) and ensures normal weather, then stops. Tick-count based. */
    private static int weatherDiagTick = -1;
    private static boolean weatherDiagDone = false;

    @SubscribeEvent
    public static void onServerTickWeatherDiag(ServerTickEvent.Post event) {
        // Once done, this handler does nothing for the rest of the process, even across worlds.
        if (weatherDiagDone) return;
        MinecraftServer server = event.getServer();
        if (server == null || server.getPlayerList().getPlayers().isEmpty()) return;
        // -1 means not started. The counter only advances on ticks with a player online and is
        // never reset, so the hand-off happens on the 30th such tick.
        if (weatherDiagTick < 0) weatherDiagTick = 0;
        weatherDiagTick++;
        // Only the first listed player's level gets the weather change.
        ServerPlayer p = server.getPlayerList().getPlayers().get(0);
        Logger log = LoggerFactory.getLogger("OmegaFlashlight");
        if (weatherDiagTick == 30) { // ~1.5s later: hand off
            weatherDiagDone = true;
            // Guarded so a dedicated server never touches the client-side test light.
            if (FMLEnvironment.dist.isClient()) {
                FlashlightTestLight.clear();
            }
            // Arguments are clear time, weather time, raining and thundering, so this keeps the
            // weather clear for 24000 ticks. A failure here is swallowed so the log line below
            // still runs.
            try { p.serverLevel().setWeatherParameters(24000, 0, false, false); } catch (Throwable ignored) {}
            log.info("[OmegaFlashlight][weatherShadow] AUTO cleared test light + ensured weather; observing the user's own flashlight");
        }
    }

    /** Both client-to-server packets, each handed to its server-side handler. */
    @SubscribeEvent
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(C2SFlashlightAction.TYPE, C2SFlashlightAction.STREAM_CODEC, ServerFlashlightHandler::onFlashlightAction);
        registrar.playToServer(C2SDyeTableColor.TYPE, C2SDyeTableColor.STREAM_CODEC, C2SDyeTableColor::handle);
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        FlashlightCommand.register(event.getDispatcher());
    }

    /**
     * Configures a freshly-joined player's per-player state:
     * <ol>
     *   <li><b>Recipe unlock</b>: grants every {@code omegaflashlight:*} recipe.</li>
     *   <li><b>Starter kit</b> (opt-in, server only, first join only, guarded by a player persistent-data
     *       flag), configured by {@link Config}.</li>
     * </ol>
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        if (player.level().isClientSide) return;

        // 1. Recipe unlock (every join; no starter-kit gate).
        if (player instanceof ServerPlayer serverPlayer) {
            // This runs on every join, so recipes added later still reach existing players.
            unlockModRecipes(serverPlayer);
        }

        // 2. Starter-kit (opt-in, first join only).
        if (!Config.spawnWithFlashlight) return;
        CompoundTag persistentData = player.getPersistentData();
        if (persistentData.getBoolean(STARTER_KIT_GIVEN_KEY)) return;
        // The flag is set before the kit is built, so a failure while giving it never causes a
        // second kit on a later join.
        persistentData.putBoolean(STARTER_KIT_GIVEN_KEY, true);

        ItemStack flashlight = createStarterFlashlight();
        // With a full inventory, the flashlight is dropped into the world instead of being lost.
        if (!player.getInventory().add(flashlight)) {
            player.drop(flashlight, false);
        }
    }

    /**
     * Awards every recipe under the {@code omegaflashlight} namespace.
     */
    private static void unlockModRecipes(ServerPlayer serverPlayer) {
        List<RecipeHolder<?>> modRecipes = serverPlayer.server.getRecipeManager().getRecipes().stream()
                .filter(holder -> holder.id().getNamespace().equals("omegaflashlight"))
                .toList();
        if (!modRecipes.isEmpty()) {
            serverPlayer.awardRecipes(modRecipes);
        }
    }

    /**
     * Builds a flashlight seeded with the configured battery loadout, via the {@code FLASHLIGHT_CONTENTS}
     * data component. Batteries go into slots 0/1; if a lamp tier is set it lands in slot 2.
     */
    private static ItemStack createStarterFlashlight() {
        // 3-slot component: batteries in slots 0/1, the lamp in slot 2.
        NonNullList<ItemStack> contents = NonNullList.withSize(FlashlightContents.SIZE, ItemStack.EMPTY);

        // Clamps the configured count to 0..2 so batterySlots is never overrun, e.g. 5 gives 2 and
        // -1 gives 0.
        int batteryCount = Math.max(0, Math.min(FlashlightContents.BATTERY_SLOTS, Config.starterBatteryCount));
        int[] batterySlots = {FlashlightContents.SLOT_BATTERY_1, FlashlightContents.SLOT_BATTERY_2};
        for (int i = 0; i < batteryCount; i++) {
            contents.set(batterySlots[i], makeStarterBattery());
        }

        ItemStack lamp = makeStarterLamp();
        if (!lamp.isEmpty()) {
            contents.set(FlashlightContents.SLOT_LAMP, lamp);
        }

        ItemStack flashlight = new ItemStack(ModItems.FLASHLIGHT.get());
        flashlight.set(ModDataComponents.FLASHLIGHT_CONTENTS.get(), ItemContainerContents.fromItems(contents));
        return flashlight;
    }

    private static ItemStack makeStarterBattery() {
        ItemStack stack = new ItemStack(switch (Config.starterBatteryTier) {
            case SMALL -> ModItems.SMALL_BATTERY.get();
            case LARGE -> ModItems.LARGE_BATTERY.get();
            // Any tier other than SMALL or LARGE, MEDIUM included, gives a medium battery.
            default -> ModItems.MEDIUM_BATTERY.get();
        });
        if (!Config.starterBatteryFull) {
            // Otherwise the stack keeps the item's default charge.
            BatteryItem.setCharge(stack, 0);
        }
        return stack;
    }

    private static ItemStack makeStarterLamp() {
        return switch (Config.starterLampTier) {
            case NONE -> ItemStack.EMPTY;
            case IMPROVED -> new ItemStack(ModItems.IMPROVED_LAMP.get());
            case HIGH_QUALITY -> new ItemStack(ModItems.HIGH_QUALITY_LAMP.get());
            // Any lamp tier other than NONE, IMPROVED or HIGH_QUALITY gives a basic lamp.
            default -> new ItemStack(ModItems.BASIC_LAMP.get());
        };
    }
}
