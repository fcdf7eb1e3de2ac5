/*
 * Wraps the item renderer's main render call so that, after the normal model is drawn, a
 * flashlight stack whose FLASHLIGHT_ON component is true gets a second pass with an emission model
 * at fixed light. The second pass calls the same render method again, so a static flag marks it
 * and lets that inner call go straight to the original. The extra pass is skipped while the
 * flicker value is at or below one half, or when no emission model is available.
 */
package com.zenvovan.flashlight.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.zenvovan.flashlight.client.FlashlightEmission;
import com.zenvovan.flashlight.client.FlashlightFlicker;
import com.zenvovan.flashlight.registry.ModDataComponents;
import com.zenvovan.flashlight.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Yanılı fener əşyasının üstündə tam parlaqlıqda işıq saçan modeli çəkir.
 */
@Mixin(ItemRenderer.class)
public class ItemRendererEmissiveMixin {

    /** İşıq saçan keçid zamanı təkrar girişin qarşısını alır */
    @Unique
    private static boolean omegaflashlight$emissionPass = false;

    @WrapMethod(method = "render(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemDisplayContext;ZLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;IILnet/minecraft/client/resources/model/BakedModel;)V")
    private void omegaflashlight$emissiveItem(ItemStack stack, ItemDisplayContext ctx,
                                              boolean leftHand, PoseStack poseStack, MultiBufferSource buffer,
                                              int combinedLight, int combinedOverlay, BakedModel model,
                                              Operation<Void> original) {
        // Inside the emission pass the nested call just renders normally, which prevents endless
        // recursion into this wrapper.
        if (omegaflashlight$emissionPass) {
            original.call(stack, ctx, leftHand, poseStack, buffer, combinedLight, combinedOverlay, model);
            return;
        }
        // The base model is always drawn first, so the emission pass only ever adds to it.
        original.call(stack, ctx, leftHand, poseStack, buffer, combinedLight, combinedOverlay, model);

        // Yalnız yanılı fener, titrəmə dəyəri yarıdan yuxarı olanda
        if (!stack.is(ModItems.FLASHLIGHT.get())
                || !Boolean.TRUE.equals(stack.get(ModDataComponents.FLASHLIGHT_ON.get()))
                || !(FlashlightFlicker.value() > 0.5f)) {
            return;
        }

        BakedModel emission = FlashlightEmission.getModel();
        // Without a loaded emission model only the base item is drawn.
        if (emission == null) return;

        omegaflashlight$emissionPass = true;
        try {
            poseStack.pushPose();
            // Əsas modelin üstünə düşsün deyə azca böyüdülür
            poseStack.scale(1.004F, 1.004F, 1.004F);
            // 15728880 — tam parlaqlıq işıq koordinatları
            Minecraft.getInstance().getItemRenderer().render(stack, ctx, leftHand, poseStack, buffer,
                    15728880, combinedOverlay, emission);
            poseStack.popPose();
        } finally {
            omegaflashlight$emissionPass = false;
        }
    }
}
