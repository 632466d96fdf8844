// Stand-in for Minecraft 1.20.1 net.minecraft.client.texture.atlas.Sprite (intermediary class_7958; Mojang's
// LazyLoadedImage): an image opened on first read, shared by a number of regions, closed when the last releases it.
package net.minecraft;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class class_7958 {
    private final class_2960 id;
    private final Opener opener;
    private final AtomicReference<class_1011> field_41418 = new AtomicReference<>(); // image
    private final AtomicInteger field_41419;                                         // regionCount

    @FunctionalInterface
    public interface Opener {
        class_1011 open() throws IOException;
    }

    public class_7958(class_2960 id, Opener opener, int regionCount) {
        this.id = id;
        this.opener = opener;
        this.field_41419 = new AtomicInteger(regionCount);
    }

    public class_1011 method_47697() throws IOException {
        class_1011 image = field_41418.get();
        if (image == null) {
            synchronized (this) {
                image = field_41418.get();
                if (image == null) {
                    image = opener.open();
                    field_41418.set(image);
                }
            }
        }
        return image;
    }

    /** One region is done with the image; the last one closes it. */
    public void method_47698() {
        int left = field_41419.decrementAndGet();
        if (left <= 0) {
            class_1011 image = field_41418.getAndSet(null);
            if (image != null) image.close();
        }
    }

    @Override public String toString() { return "LazyImage[" + id + "]"; }
}
