// Stand-in for Minecraft's SharedSuggestionProvider (net.minecraft.commands): completion helpers for commands.
package net.minecraft.commands;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface SharedSuggestionProvider {
    /** Suggests each candidate that starts with the typed text, or has a "_"-separated part that does. */
    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String s : candidates) {
            if (matchesSubStr(typed, s.toLowerCase(Locale.ROOT))) builder.suggest(s);
        }
        return builder.buildFuture();
    }

    private static boolean matchesSubStr(String typed, String candidate) {
        for (int i = 0; ; ) {
            if (candidate.startsWith(typed, i)) return true;
            i = candidate.indexOf('_', i);
            if (i < 0) return false;
            i++;
        }
    }
}
