// Stand-in for Sodium's client mod class (net.caffeinemc.mods.sodium.client): the mod only probes for it by name.
package net.caffeinemc.mods.sodium.client;

public final class SodiumClientMod {
    private SodiumClientMod() {
    }
}
