// Stand-in for Minecraft 1.20.1 net.minecraft.client.sound.SoundManager (intermediary class_1144):
// no audio: records every sound it is asked to play.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_1144 {
    public final List<class_1113> played = new CopyOnWriteArrayList<>();

    public void method_4873(class_1113 sound) { played.add(sound); }
}
