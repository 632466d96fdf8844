// Stand-in for Minecraft 1.20.1 net.minecraft.block.LeavesBlock (intermediary class_2397): leaves, which carry whether
// they were placed by a player (persistent).
package net.minecraft;

public class class_2397 extends class_2248 {
    public static final class_2746 field_11200 = class_2746.method_11825("persistent");

    public class_2397(class_4970.class_2251 settings) {
        super(settings);
        method_9590(field_10647.method_11664().method_11657(field_11200, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11200);
    }
}
