// Stand-in for Minecraft's ServerPlayer (net.minecraft.server.level): the server's player: permission level, chat
// and action-bar output (printed as "[CHAT] ..." / "[ACTIONBAR] ..."), menus (opening hands a notice with the extra
// open data to the host's hook so the client can build its copy), recipe unlocks, and its command source.
package net.minecraft.server.level;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.crafting.RecipeHolder;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    /** Set by the host: told about every menu the server opens for a player (the client builds its copy from it). */
    public static Consumer<MenuOpening> menuOpenedHook;
    /** Set by the host: told when the server closes a player's menu (the client closes its screen). */
    public static Consumer<ServerPlayer> menuClosedHook;

    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection;
    private final int permissionLevel;
    private final Set<ResourceLocation> knownRecipes = new LinkedHashSet<>();
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, int permissionLevel) {
        super(level, name);
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, permissionLevel);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[ACTIONBAR] " : "[CHAT] ") + message.getString());
    }

    @Override
    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    // ---- menus ----

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, buf -> {});
    }

    /** Opens the provider's menu (closing any open one); {@code extraData} writes what the client's factory reads. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        extraData.accept(buf);
        byte[] data = ByteBufUtil.getBytes(buf.unwrap());
        containerMenu = menu;
        if (menuOpenedHook != null) menuOpenedHook.accept(new MenuOpening(this, menu, provider.getDisplayName(), data));
        return OptionalInt.of(containerCounter);
    }

    /** The server closes the menu and tells the client. */
    @Override
    public void closeContainer() {
        doCloseContainer();
        if (menuClosedHook != null) menuClosedHook.accept(this);
    }

    /** The menu closes (the client asked for it, or the server closes it). */
    public void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    /** One tick, then the open menu's changes go to the client's copy. */
    @Override
    public void tick() {
        super.tick();
        containerMenu.broadcastChanges();
    }

    // ---- recipes ----

    /** Unlocks recipes in the player's recipe book; prints and returns how many were new. */
    public int awardRecipes(Collection<RecipeHolder<?>> recipes) {
        int added = 0;
        for (RecipeHolder<?> r : recipes) {
            if (knownRecipes.add(r.id())) {
                added++;
                System.out.println("[RECIPE] unlocked " + r.id());
            }
        }
        return added;
    }

    /** Also saves the unlocked recipes. */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        ListTag list = new ListTag();
        for (ResourceLocation id : knownRecipes) list.add(StringTag.valueOf(id.toString()));
        tag.put("recipes", list);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ListTag list = tag.getList("recipes", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) knownRecipes.add(ResourceLocation.parse(((StringTag) list.get(i)).value()));
    }

    /** What the server tells the client when it opens a menu: the menu, its title and the extra open data. */
    public record MenuOpening(ServerPlayer player, AbstractContainerMenu menu, Component title, byte[] extraData) {
    }
}
