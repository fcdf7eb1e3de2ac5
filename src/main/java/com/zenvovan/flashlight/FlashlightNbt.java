/*
 * Stores flashlight state in an item stack's compound tag: an on flag, an integer mode, up to
 * three held item stacks kept as a slot-indexed list, and optional per-item lamp color and dye
 * values. The on, mode and lamp-check readers return false or 0 for a null, empty or tagless
 * stack, so any stack can be queried. Setters need a non-null stack. setContents and getContents
 * share the slot key and the three-slot limit, so contents written by one read back through the
 * other.
 */
package com.zenvovan.flashlight;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/**
 * Small NBT helpers for reading/writing flashlight-specific tags on an ItemStack.
 */
public final class FlashlightNbt {

    private FlashlightNbt() {
    }

    public static final String KEY_ON = "flashlight_on";
    public static final String KEY_MODE = "flashlight_mode";
    public static final String KEY_CONTENTS = "flashlight_contents";
    public static final String KEY_LAMP_COLOR = "lamp_color";
    public static final String KEY_LAMP_DYES = "lamp_dyes";
    public static final String KEY_SLOT = "Slot";

    /**
     * Both contents methods clamp to this count, so extra entries are dropped on write and ignored
     * on read.
     */
    public static final int CONTENTS_SIZE = 3;

    public static boolean isOn(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(KEY_ON);
    }

    public static void setOn(ItemStack stack, boolean on) {
        stack.m_41784_().m_128379_(KEY_ON, on);
    }

    public static int getMode(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return 0;
        }
        CompoundTag tag = stack.m_41783_();
        return tag == null ? 0 : tag.m_128451_(KEY_MODE);
    }

    public static void setMode(ItemStack stack, int mode) {
        stack.m_41784_().m_128405_(KEY_MODE, mode);
    }

    // --- STORED CONTENTS ---

    public static NonNullList<ItemStack> getContents(ItemStack stack) {
        // Starts as three empty stacks, so slots missing from the tag, or a missing tag, read back
        // as empty rather than null.
        NonNullList<ItemStack> items = NonNullList.m_122780_(CONTENTS_SIZE, ItemStack.f_41583_);
        if (stack == null || stack.m_41619_()) return items;

        CompoundTag tag = stack.m_41783_();
        // 9 = list tag, 10 = compound tag
        if (tag != null && tag.m_128425_(KEY_CONTENTS, 9)) {
            ListTag listTag = tag.m_128437_(KEY_CONTENTS, 10);
            for (int i = 0; i < listTag.size(); i++) {
                CompoundTag itemTags = listTag.m_128728_(i);
                // Masking turns the signed byte into 0–255, so a stored -1 becomes 255 and the
                // bound check below skips it instead of indexing negatively. If a slot appears
                // twice, the later list entry wins.
                int slot = itemTags.m_128445_(KEY_SLOT) & 255;
                if (slot < CONTENTS_SIZE) {
                    items.set(slot, ItemStack.m_41712_(itemTags));
                }
            }
        }
        return items;
    }

    public static void setContents(ItemStack stack, NonNullList<ItemStack> items) {
        ListTag listTag = new ListTag();
        // Entries past the third are never written. A shorter list leaves the later slots absent,
        // and getContents reads them back as empty.
        int size = Math.min(items.size(), CONTENTS_SIZE);

        for (int i = 0; i < size; i++) {
            ItemStack item = items.get(i);
            // Empty stacks are left out of the list, and the slot byte keeps each stored item's
            // position.
            if (!item.m_41619_()) {
                CompoundTag itemTags = new CompoundTag();
                itemTags.m_128344_(KEY_SLOT, (byte) i);
                item.m_41739_(itemTags);
                listTag.add(itemTags);
            }
        }
        // Each call replaces the whole list, so a slot emptied since the last write vanishes from
        // the tag.
        stack.m_41784_().m_128365_(KEY_CONTENTS, listTag);
    }

    // --- PER-ITEM LAMP COLOR ---

    /** True only when this specific item has a baked-in color. */
    public static boolean hasLampColor(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        CompoundTag tag = stack.m_41783_();
        // 3 = int tag
        return tag != null && tag.m_128425_(KEY_LAMP_COLOR, 3);
    }

    /**
     * Returns 0 when no color is stored, which looks the same as a stored 0, so use hasLampColor
     * to tell them apart.
     */
    public static int getLampColor(ItemStack stack) {
        CompoundTag tag = stack == null ? null : stack.m_41783_();
        return tag == null ? 0 : tag.m_128451_(KEY_LAMP_COLOR);
    }

    public static void setLampColor(ItemStack stack, int rgb) {
        stack.m_41784_().m_128405_(KEY_LAMP_COLOR, rgb);
    }

    public static void removeLampColor(ItemStack stack) {
        CompoundTag tag = stack == null ? null : stack.m_41783_();
        if (tag != null) tag.m_128473_(KEY_LAMP_COLOR);
    }

    /** True only when this specific item has per-item dyes. */
    public static boolean hasLampDyes(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        CompoundTag tag = stack.m_41783_();
        // 3 = int tag
        return tag != null && tag.m_128425_(KEY_LAMP_DYES, 3);
    }

    public static int getLampDyes(ItemStack stack) {
        CompoundTag tag = stack == null ? null : stack.m_41783_();
        return tag == null ? 0 : tag.m_128451_(KEY_LAMP_DYES);
    }

    public static void setLampDyes(ItemStack stack, int dyes) {
        stack.m_41784_().m_128405_(KEY_LAMP_DYES, dyes);
    }

    public static void removeLampDyes(ItemStack stack) {
        CompoundTag tag = stack == null ? null : stack.m_41783_();
        if (tag != null) tag.m_128473_(KEY_LAMP_DYES);
    }
}
