// Stand-in for Brigadier's ParsedArgument (com.mojang.brigadier.context): an argument's value and where it was read.
package com.mojang.brigadier.context;

public record ParsedArgument<S, T>(StringRange range, T result) {
    public T getResult() {
        return result;
    }
}
