/*
 * Registers the mod's items and its creative tab through two deferred registers, both attached to
 * the mod event bus by register. The flashlight is the only item that gives an attribute: armor
 * when worn on the head. The batteries take their capacities from Config, the lamps take a fixed
 * tier number, and the dye table item wraps a block from ModBlocks. The creative tab lists the
 * registered items in a fixed order.
 */
package com.zenvovan.flashlight.registry;

import com.zenvovan.flashlight.Config;
import com.zenvovan.flashlight.item.BatteryItem;
import com.zenvovan.flashlight.item.FlashlightItem;
import com.zenvovan.flashlight.item.LampItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("omegaflashlight");

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "omegaflashlight");

    // ── Items ─────────────────────────────────────────────────────────────────

    public static final DeferredItem<Item> FLASHLIGHT = ITEMS.register(
            "flashlight",
            () -> new FlashlightItem(new Item.Properties()
                    .stacksTo(1)
                    .attributes(ItemAttributeModifiers.builder()
                            .add(
                                    Attributes.ARMOR,
                                    new AttributeModifier(
                                            ResourceLocation.fromNamespaceAndPath("omegaflashlight", "head_armor"),
                                            2.0,
                                            AttributeModifier.Operation.ADD_VALUE
                                    ),
                                    EquipmentSlotGroup.HEAD
                            )
                            .build())));

    /**
     * The capacity is read from Config when the registry runs this supplier, not when the class
     * loads. So Config values must be set by then.
     */
    public static final DeferredItem<Item> SMALL_BATTERY = ITEMS.register(
            "small_battery",
            () -> new BatteryItem(Config.batterySmallCapacity));

    public static final DeferredItem<Item> MEDIUM_BATTERY = ITEMS.register(
            "medium_battery",
            () -> new BatteryItem(Config.batteryMediumCapacity));

    public static final DeferredItem<Item> LARGE_BATTERY = ITEMS.register(
            "large_battery",
            () -> new BatteryItem(Config.batteryLargeCapacity));

    /**
     * The three lamp items differ only in the integer passed to LampItem: 1, 2 or 3.
     */
    public static final DeferredItem<Item> BASIC_LAMP = ITEMS.register(
            "basic_lamp",
            () -> new LampItem(1));

    public static final DeferredItem<Item> IMPROVED_LAMP = ITEMS.register(
            "improved_lamp",
            () -> new LampItem(2));

    public static final DeferredItem<Item> HIGH_QUALITY_LAMP = ITEMS.register(
            "high_quality_lamp",
            () -> new LampItem(3));

    /**
     * This item places the block registered in ModBlocks, and that block is resolved when items
     * are registered.
     */
    public static final DeferredItem<Item> DYE_TABLE = ITEMS.register(
            "dye_table",
            () -> new BlockItem(ModBlocks.DYE_TABLE.get(), new Item.Properties()));

    // ── Creative mode tab ─────────────────────────────────────────────────────

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> FLASHLIGHT_TAB =
            CREATIVE_MODE_TABS.register("flashlight_tab", () ->
                    CreativeModeTab.builder()
                            .title(Component.translatable("itemGroup.omegaflashlight"))
                            .withTabsBefore(CreativeModeTabs.COMBAT)
                            .icon(() -> FLASHLIGHT.get().getDefaultInstance())
                            .displayItems((parameters, output) -> {
                                // Items show in the tab in the order they are accepted here. Each
                                // entry is a default stack.
                                output.accept(FLASHLIGHT.get());
                                output.accept(SMALL_BATTERY.get());
                                output.accept(MEDIUM_BATTERY.get());
                                output.accept(LARGE_BATTERY.get());
                                output.accept(BASIC_LAMP.get());
                                output.accept(IMPROVED_LAMP.get());
                                output.accept(HIGH_QUALITY_LAMP.get());
                                output.accept(DYE_TABLE.get());
                            })
                            .build());

    private ModItems() {}

    /**
     * Both registers must be attached, or neither the items nor the tab would exist.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
    }
}
