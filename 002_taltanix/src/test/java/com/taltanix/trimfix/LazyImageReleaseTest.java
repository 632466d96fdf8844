/*
 * Checks that a copy and a release on one class_7958 serialize on its monitor. The test holds that
 * monitor while one thread calls method_48495 on a class_8066.class_8067 built over it and another
 * calls method_47698, and both must be found BLOCKED. Once the monitor is freed, the copy yields a
 * class_7764, the paint callback has run four times, the image supplier ran only once, and the 2×2
 * image rejects method_48462.
 */
package com.taltanix.trimfix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.class_1011;
import net.minecraft.class_2960;
import net.minecraft.class_7764;
import net.minecraft.class_7958;
import net.minecraft.class_8066;
import org.junit.jupiter.api.Test;

class LazyImageReleaseTest {
    private static void awaitBlocked(Thread t) throws InterruptedException {
        // Polls every 10 ms, up to 500 times or about 5 seconds, and stops early once the thread
        // blocks or ends; the thread's name labels any failure.
        for (int i = 0; i < 500 && t.getState() != Thread.State.BLOCKED && t.isAlive(); i++) Thread.sleep(10);
        assertEquals(Thread.State.BLOCKED, t.getState(), t.getName());
    }

    @Test
    void aCopyAndAReleaseFromTwoThreadsWaitForTheImageAndCloseItOnce() throws Exception {
        AtomicInteger opened = new AtomicInteger(), painted = new AtomicInteger();
        AtomicReference<class_1011> image = new AtomicReference<>();
        class_7958 lazy = new class_7958(new class_2960("h12", "trim"), () -> {
            opened.incrementAndGet();
            image.set(new class_1011(2, 2));
            return image.get();
        }, 2);
        var supplier = new class_8066.class_8067(lazy, c -> painted.incrementAndGet(), new class_2960("h12", "trim_gold"));
        lazy.method_47697(); // the palette image is already read
        AtomicReference<class_7764> sprite = new AtomicReference<>();
        Thread copy = new Thread(() -> sprite.set(supplier.method_48495()), "copy");
        Thread release = new Thread(lazy::method_47698, "release");
        // If either call did not lock lazy, that thread would not block here and awaitBlocked
        // would fail.
        synchronized (lazy) {
            copy.start();
            release.start();
            awaitBlocked(copy);
            awaitBlocked(release);
            assertEquals(0, painted.get());
        }
        copy.join();
        release.join();
        assertNotNull(sprite.get());
        assertEquals(4, painted.get());
        assertEquals(1, opened.get());
        assertThrows(IllegalStateException.class, () -> image.get().method_48462(c -> c)); // closed
    }
}
