// Stand-in for Brigadier's BuiltInExceptions (com.mojang.brigadier.exceptions): the parser's own errors, worded as the
// game shows them.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

/**
 * Brigadier reaches these through methods of a BuiltInExceptionProvider instance; here they are
 * static fields, and the unknown-command text is the game's, not Brigadier's "Unknown command".
 */
public final class BuiltInExceptions {
    public static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command, see below for error"));
    public static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_ARGUMENT =
            new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    public static final SimpleCommandExceptionType DISPATCHER_EXPECTED_ARGUMENT_SEPARATOR =
            new SimpleCommandExceptionType(new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private BuiltInExceptions() {}
}
