// Stand-in for Create 6 com.simibubi.create.content.equipment.potatoCannon.PotatoProjectileEntity: the flying item a potato cannon shoots.
package com.simibubi.create.content.equipment.potatoCannon;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

/**
 * Extends a plain entity in this stub, unlike Create, whose projectile extends Minecraft's hurting
 * projectile class.
 */
public class PotatoProjectileEntity extends class_1297 {
    private static final class_3414 LAUNCH_SOUND = class_3414.method_47908(new class_2960("create", "fwoomp"));

    private class_1799 stack = class_1799.field_8037;

    public PotatoProjectileEntity(class_1299<? extends PotatoProjectileEntity> type, class_1937 world) {
        super(type, world);
    }

    public class_1799 getItem() {
        return stack;
    }

    public void setItem(class_1799 stack) {
        this.stack = stack;
    }

    public static void playLaunchSound(class_1937 world, class_243 location, float pitch) {
        world.method_43128(null, location.field_1352, location.field_1351, location.field_1350, LAUNCH_SOUND,
                class_3419.field_15248, 1, pitch);
    }
}
