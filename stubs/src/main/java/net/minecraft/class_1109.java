// Stand-in for Minecraft 1.20.1 net.minecraft.client.sound.PositionedSoundInstance (intermediary class_1109):
// a sound instance; master() makes a non-positional one (UI sounds).
package net.minecraft;

public record class_1109(class_3414 sound, float volume, float pitch) implements class_1113 {
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
        return new class_1109(sound, volume, pitch);
    }
}
