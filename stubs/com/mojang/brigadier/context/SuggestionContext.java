// Stand-in for Brigadier's SuggestionContext (com.mojang.brigadier.context): parent node and start of completion.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

public record SuggestionContext<S>(CommandNode<S> parent, int startPos) {
}
