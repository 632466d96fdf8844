// Stand-in for Minecraft 1.20.1 net.minecraft.sound.SoundEvents (intermediary class_3417): vanilla sounds, registered in the sound registry.
// Where the vanilla id of a constant is not known here, its id path is the intermediary field name.
package net.minecraft;

public final class class_3417 {
    private class_3417() {}

    private static class_3414 register(String id) {
        class_2960 i = new class_2960(id);
        return class_2378.method_10230(class_7923.field_41172, i, class_3414.method_47908(i));
    }
    private static class_6880.class_6883<class_3414> reference(String id) {
        class_3414 s = register(id);
        return class_7923.field_41172.method_40290(class_5321.method_29179(class_7923.field_41172.method_30517(), s.method_14833()));
    }

    public static final class_6880.class_6883<class_3414> field_15015 = reference("ui.button.click");
    public static final class_6880.class_6883<class_3414> field_14793 = reference("field_14793");
    public static final class_3414 field_14962 = register("block.lever.click");
    public static final class_3414 field_15134 = register("block.piston.extend");
    public static final class_3414 field_15228 = register("block.piston.contract");
    public static final class_3414 field_28391 = register("item.dye.use");
    public static final class_3414 field_29543 = register("item.honeycomb.wax_on");
    public static final class_3414 field_28392 = register("item.glow_ink_sac.use");
    public static final class_3414 field_28397 = register("item.ink_sac.use");
    public static final class_3414 field_43167 = register("block.sign.waxed_interact_fail");
    public static final class_3414 field_14667 = register("field_14667");
    public static final class_3414 field_14699 = register("field_14699");
    public static final class_3414 field_15062 = register("field_15062");
    public static final class_3414 field_24063 = register("field_24063");
    public static final class_3414 field_14627 = register("field_14627");
    public static final class_3414 field_14701 = register("field_14701");
    public static final class_3414 field_14818 = register("field_14818");
    public static final class_3414 field_14819 = register("field_14819");
    public static final class_3414 field_14975 = register("field_14975");
    public static final class_3414 field_15038 = register("field_15038");
    public static final class_3414 field_15075 = register("field_15075");
    public static final class_3414 field_15082 = register("field_15082");
    public static final class_3414 field_15105 = register("field_15105");
    public static final class_3414 field_15131 = register("field_15131");
    public static final class_3414 field_15197 = register("field_15197");
    public static final class_3414 field_21919 = register("field_21919");
    public static final class_3414 field_21921 = register("field_21921");
    public static final class_3414 field_24064 = register("field_24064");
}
