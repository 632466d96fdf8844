// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.Camera (intermediary class_4184): sits at the
// focused entity's eyes, or 4 blocks behind (or in front of) them in third person.
package net.minecraft;

public class class_4184 {
    private class_243 pos = class_243.field_1353;
    private boolean thirdPerson;

    public void method_19321(class_1922 area, class_1297 focused, boolean thirdPerson, boolean inverseView, float tickDelta) {
        this.thirdPerson = thirdPerson;
        class_243 eye = focused.method_33571();
        pos = thirdPerson ? eye.method_1019(focused.method_5720().method_1021(inverseView ? 4 : -4)) : eye;
    }

    public class_243 method_19326() { return pos; }

    public boolean method_19333() { return thirdPerson; }
}
