// Stand-in for Minecraft's SoundManager (net.minecraft.client.sounds): playing a sound is logged, not heard.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public void play(SoundInstance sound) {
        System.out.println("[SOUND] " + sound.getLocation() + " " + sound.getVolume() + " " + sound.getPitch());
    }
}
