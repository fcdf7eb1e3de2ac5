// Stand-in for Minecraft's ListTag (net.minecraft.nbt): a list of tags of one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    /**
     * This stub does no type check, unlike Minecraft, whose ListTag.set throws
     * UnsupportedOperationException for a tag whose type differs from the list's.
     */
    @Override
    public Tag set(int index, Tag tag) {
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        if (!list.isEmpty() && list.get(0).getId() != tag.getId()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + list.get(0).getId());
        }
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return list.remove(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    /** The element type id (0 when empty). */
    public byte getElementType() {
        return list.isEmpty() ? 0 : list.get(0).getId();
    }

    /** The compound at an index, or an empty compound when it is not one. */
    public CompoundTag getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag t = new ListTag();
        for (Tag e : list) t.list.add(e.copy());
        return t;
    }

    @Override
    public String getAsString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) sb.append(i == 0 ? "" : ",").append(list.get(i).getAsString());
        return sb.append(']').toString();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
