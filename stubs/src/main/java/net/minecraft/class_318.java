// Stand-in for Minecraft 1.20.1 net.minecraft.client.util.ScreenshotRecorder (intermediary class_318):
// nothing is rendered, so no screenshot is written; the message receiver is told so.
package net.minecraft;

import java.io.File;
import java.util.function.Consumer;

public final class class_318 {
    private class_318() {}

    public static void method_22690(File gameDirectory, String fileName, class_276 framebuffer,
            Consumer<class_2561> messageReceiver) {
        messageReceiver.accept(class_2561.method_43470("Screenshot " + fileName + " (" + framebuffer.field_1482 + "x"
                + framebuffer.field_1481 + ") not saved: the stand-in client renders nothing"));
    }
}
