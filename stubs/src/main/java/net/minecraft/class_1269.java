// Stand-in for Minecraft 1.20.1 net.minecraft.util.ActionResult (intermediary class_1269): outcome of an interaction.
package net.minecraft;

public enum class_1269 {
    field_5812, field_21466, field_21467, field_5811, field_5814;

    public boolean method_23665() { return this == field_5812 || this == field_21466 || this == field_21467; }
    public boolean method_23666() { return this == field_5812; }

    // success that swings the hand on the client, consume on the server
    public static class_1269 method_29236(boolean swingHand) { return swingHand ? field_5812 : field_21466; }
}
