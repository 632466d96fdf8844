// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NbtElement (intermediary class_2520): one NBT value with its type id.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public interface class_2520 {
    // type ids of the NBT binary format
    byte field_33250 = 0, field_33251 = 1, field_33252 = 2, field_33253 = 3, field_33254 = 4, field_33255 = 5,
            field_33256 = 6, field_33257 = 7, field_33258 = 8, field_33259 = 9, field_33260 = 10, field_33261 = 11,
            field_33262 = 12;

    byte method_10711();
    class_2520 method_10707();
    // writes the payload (without type byte or name) in the NBT binary format
    void method_10713(DataOutput out) throws IOException;
}
