package com.zenvovan.flashlight.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.zenvovan.flashlight.Config;
import com.zenvovan.flashlight.client.Flashlight;
import com.zenvovan.flashlight.client.FlashlightProfiler;
import com.zenvovan.flashlight.client.FlashlightTestLight;
import com.zenvovan.flashlight.entity.PlacedFlashlightEntity;
import com.zenvovan.flashlight.item.FlashlightContents;
import com.zenvovan.flashlight.item.LampItem;
import com.zenvovan.flashlight.registry.ModEntities;

import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * {@code /flashlight place [mode] [lampTier] [hexColor]} spawns a fixed
 * {@link PlacedFlashlightEntity}; {@code clear} removes every placed flashlight, and
 * {@code remove} deletes only the one the player is looking at. All three are operator-only.
 *
 * <p>It lands at the player's eye position, aimed along their gaze, at their held item's
 * brightness and color (or a specific {@code lampTier}/{@code hexColor} if
 * given). Modes are {@code narrow}/{@code medium}/{@code wide} (or 0/1/2);
 * omitting it defaults to {@code narrow}.
 *
 * <p>{@code profile [on|off|toggle]} drives the client-side {@link FlashlightProfiler},
 * whose output goes to {@code latest.log} and a HUD line.
 *
 * <p>{@code tintscene} (op) builds a test for colored light through glass:
 * a red-stained-glass wall and a stone receiver wall at the player's feet,
 * plus a test light aimed through them. The player is teleported to face it.
 * {@code debugTintAtlas} only writes the readback to {@code latest.log}; turn it
 * off afterwards to actually view the tint.
 */
public final class FlashlightCommand {
    /**
     * Reach in blocks from the eye along the gaze; used only by remove to build its ray and search
     * box.
     */
    private static final double REACH = 32.0;

    private FlashlightCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Each deeper argument repeats executes with the words parsed so far, so place accepts
        // zero to three trailing words. Bare place means mode 0 and no tier or hex. profile has no
        // permission check; every other branch needs level 2.
        var root = Commands.literal("flashlight")
                .then(Commands.literal("place")
                        .requires(src -> src.hasPermission(2))
                        .executes(ctx -> place(ctx, 0, null, null))
                        .then(Commands.argument("mode", StringArgumentType.word())
                                .executes(ctx -> place(ctx, parseMode(StringArgumentType.getString(ctx, "mode")),
                                        null, null))
                                .then(Commands.argument("lampTier", StringArgumentType.word())
                                        .suggests(TIER_SUGGESTIONS)
                                        .executes(ctx -> place(ctx,
                                                parseMode(StringArgumentType.getString(ctx, "mode")),
                                                StringArgumentType.getString(ctx, "lampTier"), null))
                                        .then(Commands.argument("hexColor", StringArgumentType.word())
                                                .executes(ctx -> place(ctx,
                                                        parseMode(StringArgumentType.getString(ctx, "mode")),
                                                        StringArgumentType.getString(ctx, "lampTier"),
                                                        StringArgumentType.getString(ctx, "hexColor")))))))
                .then(Commands.literal("remove")
                        .requires(src -> src.hasPermission(2))
                        .executes(FlashlightCommand::remove))
                .then(Commands.literal("clear")
                        .requires(src -> src.hasPermission(2))
                        .executes(FlashlightCommand::clear))
                .then(Commands.literal("profile")
                        .executes(ctx -> profile(ctx, "toggle"))
                        .then(Commands.argument("state", StringArgumentType.word())
                                .executes(ctx -> profile(ctx, StringArgumentType.getString(ctx, "state")))))
                .then(Commands.literal("tintscene")
                        .requires(src -> src.hasPermission(2))
                        .executes(FlashlightCommand::tintScene));
        dispatcher.register(root);
    }

    /** Maps a mode word to its index (narrow/medium/wide etc.), defaulting to narrow on an unknown token. */
    private static int parseMode(String token) {
        // Unknown words and bad numbers fall back to 0 (narrow) instead of failing the command, so
        // a typo still places a light.
        if (token == null) return 0;
        switch (token.toLowerCase()) {
            case "narrow" -> { return 0; }
            case "medium" -> { return 1; }
            case "wide", "wider", "floodlight", "flood" -> { return 2; }
            default -> {
                // Numbers go through clampMode, so an out-of-range number still yields a valid
                // mode.
                try { return Flashlight.clampMode(Integer.parseInt(token.trim())); }
                catch (NumberFormatException ignored) { return 0; }
            }
        }
    }

    /** Suggestions for the optional {@code lampTier} argument: the three tier names. */
    private static final SuggestionProvider<CommandSourceStack> TIER_SUGGESTIONS =
            (ctx, builder) -> SharedSuggestionProvider.suggest(List.of("basic", "improved", "high_quality"), builder);

    /** Maps a {@code lampTier} word (registry name, bare name, or 1/2/3) to the 1..3 tier id, or null. */
    private static Integer parseTier(String token) {
        // Unlike parseMode, an unknown tier gives null, and place rejects the command instead of
        // guessing.
        if (token == null) return null;
        switch (token.toLowerCase(Locale.ROOT)) {
            case "basic", "basic_lamp", "1" -> { return 1; }
            case "improved", "improved_lamp", "2" -> { return 2; }
            case "high_quality", "high_quality_lamp", "3" -> { return 3; }
            default -> { return null; }
        }
    }

    private static int place(CommandContext<CommandSourceStack> ctx, int mode, String tierToken, String hexToken)
            throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ServerLevel level = player.serverLevel();

        // A bad tier or hex returns 0 before any entity exists, so a failed parse never spawns
        // anything.
        Integer tier = null;
        if (tierToken != null) {
            tier = parseTier(tierToken);
            if (tier == null) {
                ctx.getSource().sendFailure(
                        Component.translatable("omegaflashlight.command.flashlight.invalid_tier", tierToken));
                return 0;
            }
        }

        // -1 means no hex override; parseHexColor reports bad input with a negative value.
        int hex = -1;
        if (hexToken != null) {
            hex = Config.parseHexColor(hexToken);
            if (hex < 0) {
                ctx.getSource().sendFailure(
                        Component.translatable("omegaflashlight.command.flashlight.invalid_hex", hexToken));
                return 0;
            }
        }

        PlacedFlashlightEntity ent = new PlacedFlashlightEntity(ModEntities.PLACED_FLASHLIGHT.get(), level);
        Vec3 eye = player.getEyePosition();
        // Yaw and pitch come from the player, so the beam points along their gaze.
        ent.moveTo(eye.x, eye.y, eye.z, player.getYRot(), player.getXRot());
        // Clamped here so the entity and the chat message report the same mode.
        ent.setMode(Flashlight.clampMode(mode));

        // Brightness comes from the chosen tier, or else from the player's held item.
        ItemStack held = Flashlight.held(player);
        // With only a hex given, brightness still comes from the held item while the color does
        // not.
        ent.setLampMul(tier != null ? Flashlight.lampMultiplier(tier) : Flashlight.lampMultiplier(held));

        if (tier != null || hex >= 0) {
            // An explicit tier/hex override takes the tier color (or the hex
            // override) and isn't rainbow.
            float[] rgb = new float[3];
            // With a hex but no tier, tier 1 is passed as the base for lampBeamColor.
            Flashlight.lampBeamColor(tier != null ? tier : 1, hex, rgb);
            ent.setLightColor(packColor(rgb));
            ent.setRainbow(false);
        } else if (held.isEmpty()) {
            // Nothing held: no explicit light color.
            ent.setLightColor(PlacedFlashlightEntity.COLOR_DEFAULT);
            ent.setRainbow(false);
        } else {
            // No override: match the player's held flashlight — its color and rainbow state.
            float[] rgb = new float[3];
            Flashlight.beamColor(held, rgb);
            ent.setLightColor(packColor(rgb));
            ent.setRainbow(LampItem.isRainbow(FlashlightContents.getLamp(held)));
        }

        // If the level refuses the entity, the command reports place_failed and returns 0.
        if (level.addFreshEntity(ent)) {
            ctx.getSource().sendSuccess(() -> Component.translatable("omegaflashlight.command.flashlight.placed",
                    Flashlight.clampMode(mode)), false);
            return 1;
        }
        ctx.getSource().sendFailure(Component.translatable("omegaflashlight.command.flashlight.place_failed"));
        return 0;
    }

    /** Packs a 0..1 RGB triple into the entity's 0xRRGGBB light color. */
    private static int packColor(float[] rgb) {
        // Example: (1.0, 0.5, 0.0) gives r=255, g=round(127.5)=128, b=0, packed as 0xFF8000.
        int r = clamp255(rgb[0]), g = clamp255(rgb[1]), b = clamp255(rgb[2]);
        return (r << 16) | (g << 8) | b;
    }

    private static int clamp255(float c) {
        // Out-of-range inputs are clamped, e.g. 1.2 gives 306, which becomes 255; negatives become
        // 0.
        int v = Math.round(c * 255f);
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    private static int remove(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ServerLevel level = player.serverLevel();

        // Raycast up to REACH blocks from the eye along the look direction and remove
        // only the placed flashlight hit.
        Vec3 from = player.getEyePosition();
        Vec3 view = player.getViewVector(1f);
        Vec3 to = from.add(view.x * REACH, view.y * REACH, view.z * REACH);
        // The box covers the whole swept ray plus 1 block, so any flashlight the segment can hit
        // is a candidate. Only entities are tested, so blocks between the player and the
        // flashlight do not stop the removal.
        AABB searchBox = player.getBoundingBox().expandTowards(view.scale(REACH)).inflate(1.0);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(level, player, from, to, searchBox,
                e -> e instanceof PlacedFlashlightEntity && !e.isRemoved());

        if (hit != null && hit.getEntity() instanceof PlacedFlashlightEntity flashlight) {
            flashlight.discard();
            ctx.getSource().sendSuccess(() -> Component.translatable("omegaflashlight.command.flashlight.removed"), false);
            return 1;
        }
        ctx.getSource().sendFailure(Component.translatable("omegaflashlight.command.flashlight.none_targeted"));
        return 0;
    }

    /** Toggle/force the client-side flashlight profiler; reports the new state back to chat. */
    private static int profile(CommandContext<CommandSourceStack> ctx, String state) {
        // This checks the physical side. In single-player, server and client share one process, so
        // the local profiler is toggled. A dedicated server has no profiler to touch.
        if (!FMLEnvironment.dist.isClient()) {
            ctx.getSource().sendFailure(Component.literal(
                    "The flashlight profiler is client-side; use it in single-player or with the P key."));
            return 0;
        }
        boolean on = applyProfileState(state);
        ctx.getSource().sendSuccess(() -> Component.literal(
                "Flashlight profiler " + (on ? "ON" : "OFF") + " (see latest.log + HUD, line tag [FlashlightProfiler])"), false);
        return 1;
    }

    /**
     * Apply an {@code on|off|toggle} state to the client profiler and return whether it is
     * now on.
     */
    private static boolean applyProfileState(String state) {
        // Null and any unrecognized word both toggle, so "onn" flips the state rather than
        // failing.
        String s = state == null ? "toggle" : state.toLowerCase();
        switch (s) {
            case "on", "true", "1" -> {
                FlashlightProfiler.setEnabled(true);
                return true;
            }
            case "off", "false", "0" -> {
                FlashlightProfiler.setEnabled(false);
                return false;
            }
            default -> {
                return FlashlightProfiler.toggle();
            }
        }
    }

    private static int tintScene(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        buildTintScene(player);
        ctx.getSource().sendSuccess(() -> Component.literal(
                "Tint test scene built: red glass wall + gap + stone receiver, test light aimed through it. Set debugTintAtlas=true (config) then read latest.log for the '[debugTintAtlas] ATLAS READBACK' line to see if the glass color reached the atlas. Set it back to false to view the tint."),
                false);
        return 1;
    }

    /**
     * Builds the tint test scene at the player's position and teleports the player to face
     * it. Layout, east along +X from the player's block:
     * <pre>
     *   x+4   red glass wall (y+0..2, z-1..1)
     *   x+9   stone receiver wall (y-1..+3, z-2..2)
     * </pre>
     */
    public static void buildTintScene(ServerPlayer player) {
        // The player's block position anchors the scene; every coordinate below is relative to it.
        ServerLevel level = player.serverLevel();
        BlockPos base = player.blockPosition();
        int bx = base.getX(), by = base.getY(), bz = base.getZ();

        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState glass = Blocks.RED_STAINED_GLASS.defaultBlockState();
        BlockState stone = Blocks.STONE.defaultBlockState();
        // Clear y by..by+4 over x bx-2..bx+11, z bz-3..bz+3, with a stone floor at by-1.
        for (int x = bx - 2; x <= bx + 11; x++)
            for (int z = bz - 3; z <= bz + 3; z++)
                for (int y = by - 1; y <= by + 4; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    // Flag 3 makes each change update neighbors and reach clients. The cleared
                    // volume is 14 x 7 x 6 = 588 blocks. Clearing runs first so the walls placed
                    // after it are not overwritten.
                    level.setBlock(p, y == by - 1 ? stone : air, 3);
                }
        // Glass wall at x=bx+4.
        for (int y = by; y <= by + 2; y++)
            for (int z = bz - 1; z <= bz + 1; z++)
                level.setBlock(new BlockPos(bx + 4, y, z), glass, 3);
        // Opaque receiver wall at x=bx+9.
        for (int y = by - 1; y <= by + 3; y++)
            for (int z = bz - 2; z <= bz + 2; z++)
                level.setBlock(new BlockPos(bx + 9, y, z), stone, 3);

        // Face east toward the walls.
        player.connection.teleport(bx - 1 + 0.5, by, bz + 0.5, -90f, 0f);

        // Test light aimed east through the glass.
        if (FMLEnvironment.dist.isClient()) {
            // The light sits at by+1, the middle of the glass rows, pointing +X, so it passes the
            // glass at bx+4 before reaching the stone at bx+9. It is set only in a client process,
            // so a dedicated server builds the blocks without the light.
            enableTintTestLight(bx + 1 + 0.5, by + 1.0, bz + 0.5);
        }
    }

    /** Client-only: a single test light aimed east down the test corridor. */
    private static void enableTintTestLight(double px, double py, double pz) {
        FlashlightTestLight.set(px, py, pz, 1.0, 0.0, 0.0, 1);
    }

    private static int clear(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ServerLevel level = player.serverLevel();

        // Every placed flashlight in the dimension, however far away.
        List<PlacedFlashlightEntity> all = level.getEntitiesOfClass(PlacedFlashlightEntity.class,
                new AABB(-3.0E7, level.getMinBuildHeight(), -3.0E7, 3.0E7, level.getMaxBuildHeight(), 3.0E7));
        int count = 0;
        for (PlacedFlashlightEntity e : all) {
            // Skips entities already removed so the count matches what this call discarded.
            if (!e.isRemoved()) {
                e.discard();
                count++;
            }
        }
        // Copied into an effectively final local so the message lambda can use it.
        int removed = count;
        ctx.getSource().sendSuccess(() -> Component.translatable("omegaflashlight.command.flashlight.cleared", removed), false);
        // Returns the count, which is 0 when none exist; that case is still sent as a success
        // message.
        return removed;
    }
}
