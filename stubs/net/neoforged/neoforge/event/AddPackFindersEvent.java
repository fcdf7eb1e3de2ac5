// Stand-in for NeoForge's AddPackFindersEvent (net.neoforged.neoforge.event): mods add packs for a pack type; the
// added built-in pack folders are recorded for the resource provider.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class AddPackFindersEvent extends Event implements IModBusEvent {
    private final PackType packType;
    private final List<AddedPack> added = new ArrayList<>();

    public AddPackFindersEvent(PackType packType) {
        this.packType = packType;
    }

    public PackType getPackType() {
        return packType;
    }

    /** Adds the folder named by {@code packLocation}'s path, at the root of that mod's resources, as a pack. */
    public void addPackFinders(ResourceLocation packLocation, PackType packType, Component packNameDisplay,
                               PackSource packSource, boolean alwaysActive, Pack.Position packPosition) {
        added.add(new AddedPack(packLocation, packType, packNameDisplay, packSource, alwaysActive, packPosition));
    }

    /** The packs added so far, in order. */
    public List<AddedPack> getAddedPacks() {
        return added;
    }

    public record AddedPack(ResourceLocation location, PackType packType, Component title, PackSource source,
                            boolean alwaysActive, Pack.Position position) {
    }
}
