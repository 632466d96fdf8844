// Stand-in for Minecraft 1.20.1 net.minecraft.client.sound.SoundInstance (intermediary class_1113):
// a sound to play: which sound, how loud, at what pitch.
package net.minecraft;

public interface class_1113 {
    class_3414 sound();

    float volume();

    float pitch();
}
