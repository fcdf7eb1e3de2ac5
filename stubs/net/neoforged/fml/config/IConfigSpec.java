// Stand-in for FML's IConfigSpec (net.neoforged.fml.config): a config's layout, which the config tracker loads from
// its TOML file (correcting and rewriting it) and the spec saves back.
package net.neoforged.fml.config;

import java.io.IOException;
import java.nio.file.Path;

public interface IConfigSpec {
    /** Reads the file (writing it with defaults and comments when missing or needing correction). */
    void load(Path file) throws IOException;

    /** Writes the current values to the loaded file. */
    void save();
}
