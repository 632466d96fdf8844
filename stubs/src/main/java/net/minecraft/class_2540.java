// Stand-in for Minecraft 1.20.1 net.minecraft.network.PacketByteBuf (intermediary class_2540): a netty ByteBuf (delegating to
// the wrapped one) with the game's encodings: var-ints, UTF-8 strings, block positions, UUIDs, NBT and item stacks.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class class_2540 extends ByteBuf {
    private final ByteBuf buf;

    public class_2540(ByteBuf buf) { this.buf = buf; }

    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return this;
    }
    public int method_10816() {
        int value = 0, shift = 0;
        byte b;
        do {
            b = buf.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    public class_2540 method_10814(String s) { return method_10788(s, 32767); }
    public class_2540 method_10788(String s, int maxLength) {
        // Throws IllegalArgumentException and checks only the character count. Minecraft throws
        // netty's EncoderException, and it also rejects UTF-8 encodings longer than three bytes
        // per allowed character.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }
    public String method_19772() { return method_10800(32767); }
    public String method_10800(int maxLength) {
        int n = method_10816();
        // Limit failures throw IllegalStateException here, while Minecraft throws netty's
        // DecoderException with the same messages.
        if (n > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + n + " > " + maxLength * 3 + ")");
        if (n < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        byte[] bytes = new byte[n];
        buf.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public class_2540 method_10807(class_2338 pos) { buf.writeLong(pos.method_10063()); return this; }
    public class_2338 method_10811() { return class_2338.method_10092(buf.readLong()); }




    // a null compound is written as the end tag alone
    public class_2540 method_10794(class_2487 nbt) {
        if (nbt == null) { buf.writeByte(0); return this; }
        try {
            class_2507.method_10628(nbt, new ByteBufOutputStream(buf));
        } catch (IOException e) {
            // An IOException comes out as UncheckedIOException here, while Minecraft wraps it in
            // netty's EncoderException.
            throw new UncheckedIOException(e);
        }
        return this;
    }
    public class_2487 method_10798() {
        int start = buf.readerIndex();
        if (buf.readByte() == 0) return null;
        buf.readerIndex(start);
        try {
            // No size quota applies here, while Minecraft charges this read against a 2 MiB NBT
            // size tracker. An IOException becomes UncheckedIOException here, where Minecraft
            // throws EncoderException.
            return class_2507.method_10627(new ByteBufInputStream(buf));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // present flag, item raw id, count, then the stack's NBT
    public class_2540 method_10793(class_1799 stack) {
        if (stack.method_7960()) {
            buf.writeBoolean(false);
            return this;
        }
        buf.writeBoolean(true);
        // The raw id is written without a check here, while Minecraft throws
        // IllegalArgumentException when the item has no raw id (-1).
        method_10804(class_7923.field_41178.method_10206(stack.method_7909()));
        buf.writeByte(stack.method_7947());
        // The stack's NBT is always sent here. Minecraft sends it only for damageable items or
        // items that sync NBT, and writes the lone end tag otherwise.
        method_10794(stack.method_7969());
        return this;
    }
    public class_1799 method_10819() {
        if (!buf.readBoolean()) return class_1799.field_8037;
        class_1792 item = class_7923.field_41178.method_10200(method_10816());
        int count = buf.readByte();
        class_1799 stack = new class_1799(item, count);
        stack.method_7980(method_10798());
        return stack;
    }

    @Override public int capacity() { return buf.capacity(); }
    /**
     * The chaining overrides from here on return this wrapper, except for those that pass the
     * result of buf straight through. In Minecraft every ByteBuf override returns the wrapped
     * buffer's own result, so chained calls there continue on the inner buffer.
     */
    @Override public io.netty.buffer.ByteBuf capacity(int a0) { buf.capacity(a0); return this; }
    @Override public int maxCapacity() { return buf.maxCapacity(); }
    @Override public io.netty.buffer.ByteBufAllocator alloc() { return buf.alloc(); }
    @Override public java.nio.ByteOrder order() { return buf.order(); }
    @Override public io.netty.buffer.ByteBuf order(java.nio.ByteOrder a0) { return buf.order(a0); }
    @Override public io.netty.buffer.ByteBuf unwrap() { return buf; }
    @Override public boolean isDirect() { return buf.isDirect(); }
    @Override public boolean isReadOnly() { return buf.isReadOnly(); }
    @Override public io.netty.buffer.ByteBuf asReadOnly() { return buf.asReadOnly(); }
    @Override public int readerIndex() { return buf.readerIndex(); }
    @Override public io.netty.buffer.ByteBuf readerIndex(int a0) { buf.readerIndex(a0); return this; }
    @Override public int writerIndex() { return buf.writerIndex(); }
    @Override public io.netty.buffer.ByteBuf writerIndex(int a0) { buf.writerIndex(a0); return this; }
    @Override public io.netty.buffer.ByteBuf setIndex(int a0, int a1) { buf.setIndex(a0, a1); return this; }
    @Override public int readableBytes() { return buf.readableBytes(); }
    @Override public int writableBytes() { return buf.writableBytes(); }
    @Override public int maxWritableBytes() { return buf.maxWritableBytes(); }
    @Override public boolean isReadable() { return buf.isReadable(); }
    @Override public boolean isReadable(int a0) { return buf.isReadable(a0); }
    @Override public boolean isWritable() { return buf.isWritable(); }
    @Override public boolean isWritable(int a0) { return buf.isWritable(a0); }
    @Override public io.netty.buffer.ByteBuf clear() { buf.clear(); return this; }
    @Override public io.netty.buffer.ByteBuf markReaderIndex() { buf.markReaderIndex(); return this; }
    @Override public io.netty.buffer.ByteBuf resetReaderIndex() { buf.resetReaderIndex(); return this; }
    @Override public io.netty.buffer.ByteBuf markWriterIndex() { buf.markWriterIndex(); return this; }
    @Override public io.netty.buffer.ByteBuf resetWriterIndex() { buf.resetWriterIndex(); return this; }
    @Override public io.netty.buffer.ByteBuf discardReadBytes() { buf.discardReadBytes(); return this; }
    @Override public io.netty.buffer.ByteBuf discardSomeReadBytes() { buf.discardSomeReadBytes(); return this; }
    @Override public io.netty.buffer.ByteBuf ensureWritable(int a0) { buf.ensureWritable(a0); return this; }
    @Override public int ensureWritable(int a0, boolean a1) { return buf.ensureWritable(a0, a1); }
    @Override public boolean getBoolean(int a0) { return buf.getBoolean(a0); }
    @Override public byte getByte(int a0) { return buf.getByte(a0); }
    @Override public short getUnsignedByte(int a0) { return buf.getUnsignedByte(a0); }
    @Override public short getShort(int a0) { return buf.getShort(a0); }
    @Override public short getShortLE(int a0) { return buf.getShortLE(a0); }
    @Override public int getUnsignedShort(int a0) { return buf.getUnsignedShort(a0); }
    @Override public int getUnsignedShortLE(int a0) { return buf.getUnsignedShortLE(a0); }
    @Override public int getMedium(int a0) { return buf.getMedium(a0); }
    @Override public int getMediumLE(int a0) { return buf.getMediumLE(a0); }
    @Override public int getUnsignedMedium(int a0) { return buf.getUnsignedMedium(a0); }
    @Override public int getUnsignedMediumLE(int a0) { return buf.getUnsignedMediumLE(a0); }
    @Override public int getInt(int a0) { return buf.getInt(a0); }
    @Override public int getIntLE(int a0) { return buf.getIntLE(a0); }
    @Override public long getUnsignedInt(int a0) { return buf.getUnsignedInt(a0); }
    @Override public long getUnsignedIntLE(int a0) { return buf.getUnsignedIntLE(a0); }
    @Override public long getLong(int a0) { return buf.getLong(a0); }
    @Override public long getLongLE(int a0) { return buf.getLongLE(a0); }
    @Override public char getChar(int a0) { return buf.getChar(a0); }
    @Override public float getFloat(int a0) { return buf.getFloat(a0); }
    @Override public double getDouble(int a0) { return buf.getDouble(a0); }
    @Override public io.netty.buffer.ByteBuf getBytes(int a0, io.netty.buffer.ByteBuf a1) { buf.getBytes(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf getBytes(int a0, io.netty.buffer.ByteBuf a1, int a2) { buf.getBytes(a0, a1, a2); return this; }
    @Override public io.netty.buffer.ByteBuf getBytes(int a0, io.netty.buffer.ByteBuf a1, int a2, int a3) { buf.getBytes(a0, a1, a2, a3); return this; }
    @Override public io.netty.buffer.ByteBuf getBytes(int a0, byte[] a1) { buf.getBytes(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf getBytes(int a0, byte[] a1, int a2, int a3) { buf.getBytes(a0, a1, a2, a3); return this; }
    @Override public io.netty.buffer.ByteBuf getBytes(int a0, java.nio.ByteBuffer a1) { buf.getBytes(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf getBytes(int a0, java.io.OutputStream a1, int a2) throws java.io.IOException { buf.getBytes(a0, a1, a2); return this; }
    @Override public int getBytes(int a0, java.nio.channels.GatheringByteChannel a1, int a2) throws java.io.IOException { return buf.getBytes(a0, a1, a2); }
    @Override public int getBytes(int a0, java.nio.channels.FileChannel a1, long a2, int a3) throws java.io.IOException { return buf.getBytes(a0, a1, a2, a3); }
    @Override public CharSequence getCharSequence(int a0, int a1, java.nio.charset.Charset a2) { return buf.getCharSequence(a0, a1, a2); }
    @Override public io.netty.buffer.ByteBuf setBoolean(int a0, boolean a1) { buf.setBoolean(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setByte(int a0, int a1) { buf.setByte(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setShort(int a0, int a1) { buf.setShort(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setShortLE(int a0, int a1) { buf.setShortLE(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setMedium(int a0, int a1) { buf.setMedium(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setMediumLE(int a0, int a1) { buf.setMediumLE(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setInt(int a0, int a1) { buf.setInt(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setIntLE(int a0, int a1) { buf.setIntLE(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setLong(int a0, long a1) { buf.setLong(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setLongLE(int a0, long a1) { buf.setLongLE(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setChar(int a0, int a1) { buf.setChar(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setFloat(int a0, float a1) { buf.setFloat(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setDouble(int a0, double a1) { buf.setDouble(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setBytes(int a0, io.netty.buffer.ByteBuf a1) { buf.setBytes(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setBytes(int a0, io.netty.buffer.ByteBuf a1, int a2) { buf.setBytes(a0, a1, a2); return this; }
    @Override public io.netty.buffer.ByteBuf setBytes(int a0, io.netty.buffer.ByteBuf a1, int a2, int a3) { buf.setBytes(a0, a1, a2, a3); return this; }
    @Override public io.netty.buffer.ByteBuf setBytes(int a0, byte[] a1) { buf.setBytes(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setBytes(int a0, byte[] a1, int a2, int a3) { buf.setBytes(a0, a1, a2, a3); return this; }
    @Override public io.netty.buffer.ByteBuf setBytes(int a0, java.nio.ByteBuffer a1) { buf.setBytes(a0, a1); return this; }
    @Override public int setBytes(int a0, java.io.InputStream a1, int a2) throws java.io.IOException { return buf.setBytes(a0, a1, a2); }
    @Override public int setBytes(int a0, java.nio.channels.ScatteringByteChannel a1, int a2) throws java.io.IOException { return buf.setBytes(a0, a1, a2); }
    @Override public int setBytes(int a0, java.nio.channels.FileChannel a1, long a2, int a3) throws java.io.IOException { return buf.setBytes(a0, a1, a2, a3); }
    @Override public io.netty.buffer.ByteBuf setZero(int a0, int a1) { buf.setZero(a0, a1); return this; }
    @Override public int setCharSequence(int a0, CharSequence a1, java.nio.charset.Charset a2) { return buf.setCharSequence(a0, a1, a2); }
    @Override public boolean readBoolean() { return buf.readBoolean(); }
    @Override public byte readByte() { return buf.readByte(); }
    @Override public short readUnsignedByte() { return buf.readUnsignedByte(); }
    @Override public short readShort() { return buf.readShort(); }
    @Override public short readShortLE() { return buf.readShortLE(); }
    @Override public int readUnsignedShort() { return buf.readUnsignedShort(); }
    @Override public int readUnsignedShortLE() { return buf.readUnsignedShortLE(); }
    @Override public int readMedium() { return buf.readMedium(); }
    @Override public int readMediumLE() { return buf.readMediumLE(); }
    @Override public int readUnsignedMedium() { return buf.readUnsignedMedium(); }
    @Override public int readUnsignedMediumLE() { return buf.readUnsignedMediumLE(); }
    @Override public int readInt() { return buf.readInt(); }
    @Override public int readIntLE() { return buf.readIntLE(); }
    @Override public long readUnsignedInt() { return buf.readUnsignedInt(); }
    @Override public long readUnsignedIntLE() { return buf.readUnsignedIntLE(); }
    @Override public long readLong() { return buf.readLong(); }
    @Override public long readLongLE() { return buf.readLongLE(); }
    @Override public char readChar() { return buf.readChar(); }
    @Override public float readFloat() { return buf.readFloat(); }
    @Override public double readDouble() { return buf.readDouble(); }
    @Override public io.netty.buffer.ByteBuf readBytes(int a0) { return buf.readBytes(a0); }
    @Override public io.netty.buffer.ByteBuf readSlice(int a0) { return buf.readSlice(a0); }
    @Override public io.netty.buffer.ByteBuf readRetainedSlice(int a0) { return buf.readRetainedSlice(a0); }
    @Override public io.netty.buffer.ByteBuf readBytes(io.netty.buffer.ByteBuf a0) { buf.readBytes(a0); return this; }
    @Override public io.netty.buffer.ByteBuf readBytes(io.netty.buffer.ByteBuf a0, int a1) { buf.readBytes(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf readBytes(io.netty.buffer.ByteBuf a0, int a1, int a2) { buf.readBytes(a0, a1, a2); return this; }
    @Override public io.netty.buffer.ByteBuf readBytes(byte[] a0) { buf.readBytes(a0); return this; }
    @Override public io.netty.buffer.ByteBuf readBytes(byte[] a0, int a1, int a2) { buf.readBytes(a0, a1, a2); return this; }
    @Override public io.netty.buffer.ByteBuf readBytes(java.nio.ByteBuffer a0) { buf.readBytes(a0); return this; }
    @Override public io.netty.buffer.ByteBuf readBytes(java.io.OutputStream a0, int a1) throws java.io.IOException { buf.readBytes(a0, a1); return this; }
    @Override public int readBytes(java.nio.channels.GatheringByteChannel a0, int a1) throws java.io.IOException { return buf.readBytes(a0, a1); }
    @Override public CharSequence readCharSequence(int a0, java.nio.charset.Charset a1) { return buf.readCharSequence(a0, a1); }
    @Override public int readBytes(java.nio.channels.FileChannel a0, long a1, int a2) throws java.io.IOException { return buf.readBytes(a0, a1, a2); }
    @Override public io.netty.buffer.ByteBuf skipBytes(int a0) { buf.skipBytes(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeBoolean(boolean a0) { buf.writeBoolean(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeByte(int a0) { buf.writeByte(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeShort(int a0) { buf.writeShort(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeShortLE(int a0) { buf.writeShortLE(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeMedium(int a0) { buf.writeMedium(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeMediumLE(int a0) { buf.writeMediumLE(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeInt(int a0) { buf.writeInt(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeIntLE(int a0) { buf.writeIntLE(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeLong(long a0) { buf.writeLong(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeLongLE(long a0) { buf.writeLongLE(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeChar(int a0) { buf.writeChar(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeFloat(float a0) { buf.writeFloat(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeDouble(double a0) { buf.writeDouble(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeBytes(io.netty.buffer.ByteBuf a0) { buf.writeBytes(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeBytes(io.netty.buffer.ByteBuf a0, int a1) { buf.writeBytes(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf writeBytes(io.netty.buffer.ByteBuf a0, int a1, int a2) { buf.writeBytes(a0, a1, a2); return this; }
    @Override public io.netty.buffer.ByteBuf writeBytes(byte[] a0) { buf.writeBytes(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeBytes(byte[] a0, int a1, int a2) { buf.writeBytes(a0, a1, a2); return this; }
    @Override public io.netty.buffer.ByteBuf writeBytes(java.nio.ByteBuffer a0) { buf.writeBytes(a0); return this; }
    @Override public int writeBytes(java.io.InputStream a0, int a1) throws java.io.IOException { return buf.writeBytes(a0, a1); }
    @Override public int writeBytes(java.nio.channels.ScatteringByteChannel a0, int a1) throws java.io.IOException { return buf.writeBytes(a0, a1); }
    @Override public int writeBytes(java.nio.channels.FileChannel a0, long a1, int a2) throws java.io.IOException { return buf.writeBytes(a0, a1, a2); }
    @Override public io.netty.buffer.ByteBuf writeZero(int a0) { buf.writeZero(a0); return this; }
    @Override public int writeCharSequence(CharSequence a0, java.nio.charset.Charset a1) { return buf.writeCharSequence(a0, a1); }
    @Override public int indexOf(int a0, int a1, byte a2) { return buf.indexOf(a0, a1, a2); }
    @Override public int bytesBefore(byte a0) { return buf.bytesBefore(a0); }
    @Override public int bytesBefore(int a0, byte a1) { return buf.bytesBefore(a0, a1); }
    @Override public int bytesBefore(int a0, int a1, byte a2) { return buf.bytesBefore(a0, a1, a2); }
    @Override public int forEachByte(io.netty.util.ByteProcessor a0) { return buf.forEachByte(a0); }
    @Override public int forEachByte(int a0, int a1, io.netty.util.ByteProcessor a2) { return buf.forEachByte(a0, a1, a2); }
    @Override public int forEachByteDesc(io.netty.util.ByteProcessor a0) { return buf.forEachByteDesc(a0); }
    @Override public int forEachByteDesc(int a0, int a1, io.netty.util.ByteProcessor a2) { return buf.forEachByteDesc(a0, a1, a2); }
    @Override public io.netty.buffer.ByteBuf copy() { return buf.copy(); }
    @Override public io.netty.buffer.ByteBuf copy(int a0, int a1) { return buf.copy(a0, a1); }
    @Override public io.netty.buffer.ByteBuf slice() { return buf.slice(); }
    @Override public io.netty.buffer.ByteBuf retainedSlice() { return buf.retainedSlice(); }
    @Override public io.netty.buffer.ByteBuf slice(int a0, int a1) { return buf.slice(a0, a1); }
    @Override public io.netty.buffer.ByteBuf retainedSlice(int a0, int a1) { return buf.retainedSlice(a0, a1); }
    @Override public io.netty.buffer.ByteBuf duplicate() { return buf.duplicate(); }
    @Override public io.netty.buffer.ByteBuf retainedDuplicate() { return buf.retainedDuplicate(); }
    @Override public int nioBufferCount() { return buf.nioBufferCount(); }
    @Override public java.nio.ByteBuffer nioBuffer() { return buf.nioBuffer(); }
    @Override public java.nio.ByteBuffer nioBuffer(int a0, int a1) { return buf.nioBuffer(a0, a1); }
    @Override public java.nio.ByteBuffer internalNioBuffer(int a0, int a1) { return buf.internalNioBuffer(a0, a1); }
    @Override public java.nio.ByteBuffer[] nioBuffers() { return buf.nioBuffers(); }
    @Override public java.nio.ByteBuffer[] nioBuffers(int a0, int a1) { return buf.nioBuffers(a0, a1); }
    @Override public boolean hasArray() { return buf.hasArray(); }
    @Override public byte[] array() { return buf.array(); }
    @Override public int arrayOffset() { return buf.arrayOffset(); }
    @Override public boolean hasMemoryAddress() { return buf.hasMemoryAddress(); }
    @Override public long memoryAddress() { return buf.memoryAddress(); }
    @Override public String toString(java.nio.charset.Charset a0) { return buf.toString(a0); }
    @Override public String toString(int a0, int a1, java.nio.charset.Charset a2) { return buf.toString(a0, a1, a2); }
    @Override public int hashCode() { return buf.hashCode(); }
    @Override public boolean equals(Object a0) { return buf.equals(a0); }
    @Override public int compareTo(io.netty.buffer.ByteBuf a0) { return buf.compareTo(a0); }
    @Override public String toString() { return buf.toString(); }
    @Override public io.netty.buffer.ByteBuf retain(int a0) { buf.retain(a0); return this; }
    @Override public io.netty.buffer.ByteBuf retain() { buf.retain(); return this; }
    @Override public io.netty.buffer.ByteBuf touch() { buf.touch(); return this; }
    @Override public io.netty.buffer.ByteBuf touch(Object a0) { buf.touch(a0); return this; }
    @Override public int refCnt() { return buf.refCnt(); }
    @Override public boolean release() { return buf.release(); }
    @Override public boolean release(int a0) { return buf.release(a0); }
}
