// Stand-in for Minecraft 1.20.1 net.minecraft.entity.mob.MobEntity (intermediary class_1308): a mob that can be
// made persistent and have its AI switched off.
package net.minecraft;

public abstract class class_1308 extends class_1309 {
    private boolean persistent, aiDisabled;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
    }

    public void method_5971() { persistent = true; }
    public void method_5977(boolean disabled) { aiDisabled = disabled; }
}
