// Stand-in for Minecraft's ItemContainerContents (net.minecraft.world.item.component): an immutable list of
// stacks kept as item data (a container stored inside an item).
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * Offers only building from a list, copying back out, equality and the codecs, a small part of
 * Minecraft's class.
 */
public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());

    /** Saved as a list of {slot, item} for the non-empty slots. */
    public static final Codec<ItemContainerContents> CODEC = Codec.of(ItemContainerContents::save, ItemContainerContents::load);

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemContainerContents> STREAM_CODEC = StreamCodec.of(
            (buf, c) -> {
                // The count is written and read with no cap, where Minecraft's stream codec limits
                // the list to 256 stacks.
                buf.writeVarInt(c.items.size());
                for (ItemStack s : c.items) ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, s);
            },
            buf -> {
                int n = buf.readVarInt();
                List<ItemStack> items = new ArrayList<>();
                for (int i = 0; i < n; i++) items.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
                return new ItemContainerContents(items);
            });

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    /** Copies of the stacks, trailing empty slots dropped. */
    public static ItemContainerContents fromItems(List<ItemStack> stacks) {
        int last = stacks.size() - 1;
        while (last >= 0 && stacks.get(last).isEmpty()) last--;
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i <= last; i++) items.add(stacks.get(i).copy());
        return items.isEmpty() ? EMPTY : new ItemContainerContents(items);
    }

    /** Fills the list with copies of the stored stacks (EMPTY past the stored ones). */
    public void copyInto(NonNullList<ItemStack> list) {
        for (int i = 0; i < list.size(); i++) list.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
    }

    private static Tag save(ItemContainerContents c) {
        ListTag list = new ListTag();
        for (int i = 0; i < c.items.size(); i++) {
            if (c.items.get(i).isEmpty()) continue;
            CompoundTag e = new CompoundTag();
            e.putInt("slot", i);
            e.put("item", c.items.get(i).save(RegistryAccess.EMPTY));
            list.add(e);
        }
        return list;
    }

    private static ItemContainerContents load(Tag tag) {
        if (!(tag instanceof ListTag list)) throw new IllegalArgumentException("Not a list: " + tag);
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.getCompound(i);
            // Any slot number is taken, where Minecraft's codec accepts only 0 to 255; a negative
            // one throws at the set below.
            int slot = e.getInt("slot");
            while (items.size() <= slot) items.add(ItemStack.EMPTY);
            items.set(slot, ItemStack.parseOptional(RegistryAccess.EMPTY, e.getCompound("item")));
        }
        return fromItems(items);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ItemContainerContents c) || c.items.size() != items.size()) return false;
        for (int i = 0; i < items.size(); i++) {
            if (!ItemStack.matches(items.get(i), c.items.get(i))) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int h = 1;
        for (ItemStack s : items) h = 31 * h + s.getItem().hashCode() * 31 + s.getCount();
        return h;
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
