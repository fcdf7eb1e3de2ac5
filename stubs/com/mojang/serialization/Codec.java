// Stand-in for DataFixerUpper's Codec (com.mojang.serialization): only what the stand-ins need, turning a
// value into an NBT Tag and back (the real one works over any DynamicOps; here NBT is the only format).
package com.mojang.serialization;

import java.util.function.Function;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;

public interface Codec<A> {
    Codec<Boolean> BOOL = of(b -> ByteTag.valueOf((byte) (b ? 1 : 0)), t -> numeric(t).getAsByte() != 0);
    Codec<Integer> INT = of(IntTag::valueOf, t -> numeric(t).getAsInt());

    Tag encode(A value);

    /** Reads a value; throws IllegalArgumentException when the tag does not fit. */
    A decode(Tag tag);

    static <A> Codec<A> of(Function<A, Tag> encoder, Function<Tag, A> decoder) {
        return new Codec<>() {
            @Override
            public Tag encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(Tag tag) {
                return decoder.apply(tag);
            }
        };
    }

    private static NumericTag numeric(Tag t) {
        if (t instanceof NumericTag n) return n;
        throw new IllegalArgumentException("Not a number: " + t);
    }
}
