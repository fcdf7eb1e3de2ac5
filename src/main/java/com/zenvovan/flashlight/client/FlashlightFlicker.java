package com.zenvovan.flashlight.client;

import java.util.Random;

import net.minecraft.client.Minecraft;

/**
 * Lightweight power-flicker: when enabled, a client-side brightness multiplier in [0..1]
 * for the flashlight beam.
 *
 * Two modes:
 *  - idle (no monster near): rare short bursts of rapid toggling (every ~1-3 min).
 *  - panic (monster near): strobing that grows with closeness (0 = at trigger radius, 1 = point-blank).
 */
public final class FlashlightFlicker {
    private FlashlightFlicker() {}

    /** Flicker multiplier in [0..1]; 1 = steady (flicker off or fully on). */
    private static volatile float value = 1f;

    private static final Random rng = new Random();

    // Idle event state: start a flicker burst every 1200..3600 client ticks.
    private static int nextEventInTicks = 1200 + rng.nextInt(2401);
    private static int burstTicksLeft = 0;

    public static float value() { return value; }

    /** Called every client tick; updates the value read by the renderer. */
    public static void tick() {
        if (!com.zenvovan.flashlight.Config.flashlightFlickerEnabled) { value = 1f; return; }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !Flashlight.isOn(mc.player)) { value = 1f; return; }

        float p = monsterProximity(mc);
        if (p > 0f) {
            // Panic mode: chance of a dark blink grows with proximity.
            float blinkChance = 0.2f + 0.6f * p;
            if (rng.nextFloat() < blinkChance) {
                // Deep dip.
                value = 0.08f + 0.30f * rng.nextFloat();
            } else {
                // Near-full brightness.
                value = 0.80f + 0.20f * rng.nextFloat();
            }
            // Proximity overrides any idle burst.
            burstTicksLeft = 0;
            // Re-arms the idle countdown so a burst does not fire right after the mob leaves.
            nextEventInTicks = 1200 + rng.nextInt(2401);
            return;
        }

        if (burstTicksLeft > 0) {
            burstTicksLeft--;
            // Ending a burst restores full brightness and schedules the next event 1200..3600
            // ticks out. That is 60..180 s at 20 ticks per second.
            if (burstTicksLeft <= 0) {
                value = 1f;
                nextEventInTicks = 1200 + rng.nextInt(2401);
            } else {
                // Rapid toggling during the burst.
                value = rng.nextFloat() < 0.5f ? 0.12f : 0.95f;
            }
            return;
        }

        value = 1f;
        nextEventInTicks--;
        if (nextEventInTicks <= 0) {
            // Start a short burst (3..7 ticks) of rapid toggling.
            burstTicksLeft = 3 + rng.nextInt(5);
        }
    }

    // Parsed trigger keys, re-resolved only when the config source set changes.
    private static java.util.Set<net.minecraft.resources.ResourceLocation> triggerKeys =
            java.util.Collections.emptySet();
    private static java.util.Set<String> lastTriggerSrc;

    private static java.util.Set<net.minecraft.resources.ResourceLocation> resolvedTriggers(java.util.Set<String> src) {
        // Identity check: a new Set from config triggers a reparse, but a set mutated in place is
        // not seen.
        if (src != lastTriggerSrc) {
            lastTriggerSrc = src;
            if (src == null || src.isEmpty()) {
                triggerKeys = java.util.Collections.emptySet();
            } else {
                java.util.HashSet<net.minecraft.resources.ResourceLocation> keys = new java.util.HashSet<>(src.size() * 2);
                for (String s : src) {
                    net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.tryParse(s);
                    // Strings that do not parse as a ResourceLocation are silently dropped.
                    if (rl != null) keys.add(rl);
                }
                triggerKeys = keys;
            }
        }
        return triggerKeys;
    }

    /**
     * Closeness of the nearest trigger mob within 24 blocks that lies in the player's view cone,
     * as a 0..1 factor (0 = none or at the radius, 1 = point-blank). Trigger mobs are the entity
     * types listed in the flicker mobs config.
     */
    private static float monsterProximity(Minecraft mc) {
        if (mc.player == null || mc.level == null) return 0f;
        java.util.Set<String> triggers = com.zenvovan.flashlight.Config.flickerMobs;
        if (triggers == null || triggers.isEmpty()) return 0f;
        java.util.Set<net.minecraft.resources.ResourceLocation> keys = resolvedTriggers(triggers);
        if (keys.isEmpty()) return 0f;

        // Cheap broad phase: grab candidate LivingEntities within the radius and filter
        // by the trigger set client-side.
        double radius = 24.0;
        net.minecraft.world.phys.AABB box = mc.player.getBoundingBox().inflate(radius);
        java.util.List<net.minecraft.world.entity.LivingEntity> list =
                mc.level.getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class, box,
                        e -> keys.contains(net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType())));
        if (list.isEmpty()) return 0f;

        double bestSqr = Double.MAX_VALUE;
        boolean foundLooking = false;
        net.minecraft.world.phys.Vec3 lookVec = mc.player.getLookAngle();
        net.minecraft.world.phys.Vec3 eyePos = mc.player.getEyePosition(1.0F);

        for (net.minecraft.world.entity.LivingEntity m : list) {
            net.minecraft.world.phys.Vec3 targetPos = m.getBoundingBox().getCenter();
            net.minecraft.world.phys.Vec3 toTarget = targetPos.subtract(eyePos).normalize();
            double dot = lookVec.dot(toTarget);

            // Only mobs within ~45.57 degrees of the look direction count.
            if (dot > 0.7) {
                // Squared distance is compared to avoid a sqrt per mob. Only mobs that pass the
                // cone test compete.
                double d = m.distanceToSqr(mc.player);
                if (d < bestSqr) {
                    bestSqr = d;
                    foundLooking = true;
                }
            }
        }

        if (!foundLooking) return 0f;
        double dist = Math.sqrt(bestSqr);
        // 0 at `radius`, 1 at point-blank; ramps as it approaches.
        double f = 1.0 - (dist / radius);
        return (float) Math.max(0.0, Math.min(1.0, f));
    }
}
