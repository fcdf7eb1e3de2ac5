// Stand-in for Minecraft's ItemStack (net.minecraft.world.item): an item, a count and its data components
// (the item's defaults plus the stack's own changes), saved to NBT and sent over the network through the
// component types' codecs.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, new LinkedHashMap<>());

    /** Stacks that may be empty, as written by {@link #saveOptional}. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC =
            StreamCodec.of(ItemStack::write, ItemStack::read);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new LinkedHashMap<>(item.asItem().components));
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int n) {
        setCount(count + n);
    }

    public void shrink(int n) {
        grow(-n);
    }

    /** Takes up to {@code n} items off this stack into a new stack. */
    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, new LinkedHashMap<>(components));
    }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack c = copy();
        c.setCount(n);
        return c;
    }

    // ---- data components ----

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    /** Sets a component (null removes it); returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (this == EMPTY) return null;
        return value == null ? (T) components.remove(type) : (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return this == EMPTY ? null : (T) components.remove(type);
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        // Damageable stacks never stack in this stub. Minecraft lets a damageable item stack when
        // its maximum stack size is above one and the stack is not damaged.
        return getMaxStackSize() > 1 && !isDamageableItem();
    }

    public boolean isDamageableItem() {
        // Minecraft also requires the stack to lack the unbreakable component; this stub does not
        // check for it.
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public int getDamageValue() {
        return Mth.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, getMaxDamage());
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Mth.clamp(damage, 0, getMaxDamage()));
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        return a.isEmpty() && b.isEmpty() || a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    // ---- behaviour ----

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
        if (!isEmpty()) item.inventoryTick(this, level, entity, slot, selected);
    }

    public Component getHoverName() {
        return getItem().getName(this);
    }

    /** The item name followed by the lines the item adds. */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        // Minecraft adds more than this, such as a styled name, lines from components like
        // attribute modifiers, and a NeoForge tooltip event; this stub gives only the name and the
        // item's own lines.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        return lines;
    }

    // ---- save / load ----

    /** Saves a non-empty stack as {id, count, components}; only components that differ from the item's are written. */
    public Tag save(HolderLookup.Provider registries) {
        // The registries argument is unused here, whereas Minecraft encodes through registry-aware
        // ops built from it.
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        CompoundTag comps = new CompoundTag();
        for (Map.Entry<DataComponentType<?>, Object> e : components.entrySet()) {
            Codec<Object> codec = codecOf(e.getKey());
            if (codec != null && !Objects.equals(item.components.get(e.getKey()), e.getValue())) {
                comps.put(idOf(e.getKey()), codec.encode(e.getValue()));
            }
        }
        for (DataComponentType<?> type : item.components.keySet()) {
            if (!components.containsKey(type) && type.codec() != null) comps.put("!" + idOf(type), new CompoundTag());
        }
        if (!comps.isEmpty()) tag.put("components", comps);
        return tag;
    }

    /** Reads a stack written by {@link #save}; an empty tag or an unknown item gives EMPTY. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag.isEmpty()) return EMPTY;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(tag.getString("id")));
        if (item == null) return EMPTY;
        // Any stored count is accepted here, while Minecraft's codec rejects counts outside 1 to
        // 99 and gives EMPTY.
        ItemStack stack = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
        CompoundTag comps = tag.getCompound("components");
        for (String key : comps.getAllKeys()) {
            boolean removed = key.startsWith("!");
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.tryParse(removed ? key.substring(1) : key));
            if (type == null || type.codec() == null) continue;
            if (removed) stack.components.remove(type);
            else stack.components.put(type, type.codec().decode(comps.get(key)));
        }
        return stack;
    }

    private static String idOf(DataComponentType<?> type) {
        ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
        if (id == null) throw new IllegalStateException("Unregistered data component type");
        return id.toString();
    }

    @SuppressWarnings("unchecked")
    private static Codec<Object> codecOf(DataComponentType<?> type) {
        return (Codec<Object>) type.codec();
    }

    @SuppressWarnings("unchecked")
    private static StreamCodec<? super RegistryFriendlyByteBuf, Object> streamCodecOf(DataComponentType<?> type) {
        return (StreamCodec<? super RegistryFriendlyByteBuf, Object>) type.streamCodec();
    }

    private static void write(RegistryFriendlyByteBuf buf, ItemStack stack) {
        if (stack.isEmpty()) {
            buf.writeVarInt(0);
            return;
        }
        // Minecraft sends the item and component types as numeric registry ids, and only the patch
        // against the item's defaults (added and removed types). This stub writes resource
        // locations and every component that has a stream codec.
        buf.writeVarInt(stack.count);
        buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(stack.item));
        List<DataComponentType<?>> synced = new ArrayList<>();
        for (DataComponentType<?> type : stack.components.keySet()) {
            if (type.streamCodec() != null) synced.add(type);
        }
        buf.writeVarInt(synced.size());
        for (DataComponentType<?> type : synced) {
            buf.writeResourceLocation(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type));
            streamCodecOf(type).encode(buf, stack.components.get(type));
        }
    }

    private static ItemStack read(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        if (count <= 0) return EMPTY;
        Item item = BuiltInRegistries.ITEM.get(buf.readResourceLocation());
        ItemStack stack = new ItemStack(item, count);
        // The sender wrote every synced component it has; defaults it lacks were removed.
        stack.components.keySet().removeIf(t -> t.streamCodec() != null);
        int n = buf.readVarInt();
        for (int i = 0; i < n; i++) {
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(buf.readResourceLocation());
            stack.components.put(type, streamCodecOf(type).decode(buf));
        }
        return stack;
    }

    /** Count, id and the stack's data other than its stack size, e.g. "1 omegaflashlight:basic_lamp {omegaflashlight:lamp_color=255}". */
    @Override
    public String toString() {
        // Minecraft's ItemStack prints just the count and the item; the component map is added
        // only in this stub.
        Map<DataComponentType<?>, Object> shown = new LinkedHashMap<>(components);
        shown.remove(DataComponents.MAX_STACK_SIZE);
        shown.remove(DataComponents.ATTRIBUTE_MODIFIERS);
        return getCount() + " " + getItem() + (shown.isEmpty() || isEmpty() ? "" : " " + shown);
    }
}
