// Stand-in for Fabric API net.fabricmc.fabric.api.networking.v1.PacketByteBufs: fresh heap buffers
// and copies.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import net.minecraft.class_2540;

public final class PacketByteBufs {
    private PacketByteBufs() {}

    public static class_2540 create() {
        return new class_2540(Unpooled.buffer());
    }

    /** A new buffer holding the readable bytes of {@code buf}; {@code buf} itself is not moved. */
    public static class_2540 copy(class_2540 buf) {
        return new class_2540(Unpooled.copiedBuffer(buf));
    }
}
