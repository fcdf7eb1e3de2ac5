package com.zenvovan.flashlight;

import com.zenvovan.flashlight.compat.CompatDetection;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Mixin config plugin used to conditionally suppress the vanilla soft-light mixin when Sodium
 * provides a dedicated rendering path.
 *
 * <p>Policy: vanilla soft-light is enabled only for vanilla (or non-detected) contexts. Once
 * Sodium/Embeddium context is detected, terrain lighting is handled by the Sodium injection path.</p>
 */
public final class OmegaMixinPlugin implements IMixinConfigPlugin {
    private static final Logger LOGGER = LoggerFactory.getLogger("OmegaFlashlight");
    private static volatile boolean detectionLogged = false;

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Every mixin except LevelRendererSoftLightMixin is always applied, including when the
        // name is null; only that one mixin depends on Sodium detection.
        if (mixinClassName == null || !mixinClassName.endsWith("LevelRendererSoftLightMixin")) {
            return true;
        }
        // Detect Sodium/Embeddium on the classpath or declared in a mixin config.
        String classSignal = CompatDetection.sodiumFamilyClassMatch();
        String configSignal = CompatDetection.sodiumMixinConfigMatch();
        // Either signal alone counts as Sodium being present.
        boolean sodiumPresent = classSignal != null || configSignal != null;
        // The detection still runs on every call, but only the first result is logged.
        if (!detectionLogged) {
            detectionLogged = true;
            // Any logging failure is swallowed so it cannot change or block the apply decision.
            try {
                LOGGER.info(
                    "[OmegaFlashlight] Sodium detection for vanilla LevelRendererSoftLightMixin: present={} (classSignal={}, configSignal={}) -> vanilla soft-light mixin {}.",
                    sodiumPresent,
                    classSignal != null ? classSignal : "none",
                    configSignal != null ? configSignal : "none",
                    sodiumPresent ? "DISABLED (Sodium owns renderSectionLayer; Sodium injection path handles terrain)" : "APPLIED (vanilla terrain soft-light path)"
                );
            } catch (Throwable ignored) {
            }
        }
        // Skip vanilla soft-light mixin when Sodium/Embeddium context exists.
        return !sodiumPresent;
    }

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        // Null keeps the refmap named in the mixin config.
        return null;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Null adds no mixins beyond those listed in the config.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
