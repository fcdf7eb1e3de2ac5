/*
 * Registers the two menu types the mod opens: the flashlight menu and the dye table menu. register
 * attaches them to the mod event bus.
 */
package com.zenvovan.flashlight.registry;

import com.zenvovan.flashlight.menu.DyeTableMenu;
import com.zenvovan.flashlight.menu.FlashlightMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenuTypes {

    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(Registries.MENU, "omegaflashlight");

    /**
     * IMenuTypeExtension.create gives a client factory that receives a RegistryFriendlyByteBuf. So
     * when this menu opens, the server must send the extra data that FlashlightMenu reads from
     * that buffer.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<FlashlightMenu>> FLASHLIGHT_MENU =
            MENU_TYPES.register("flashlight_menu", () ->
                    IMenuTypeExtension.create(
                            (windowId, inv, buf) -> new FlashlightMenu(windowId, inv, buf)));

    /**
     * Dye table menu uses a plain MenuType (no extra data in open).
     * The client-side factory only needs the window id and inventory.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<DyeTableMenu>> DYE_TABLE_MENU =
            MENU_TYPES.register("dye_table_menu", () ->
                    new MenuType<>((windowId, inv) -> new DyeTableMenu(windowId, inv),
                            FeatureFlags.DEFAULT_FLAGS));

    private ModMenuTypes() {}

    public static void register(IEventBus modEventBus) {
        MENU_TYPES.register(modEventBus);
    }
}
