// Stand-in for Minecraft 1.20.1 net.minecraft.entity.player.PlayerAbilities (intermediary class_1656): what a player
// may do in its game mode.
package net.minecraft;

public class class_1656 {
    public boolean field_7480; // invulnerable
    public boolean field_7479; // flying
    public boolean field_7478; // allowFlying
    public boolean field_7477; // creativeMode
    public boolean field_7476 = true; // allowModifyWorld
}
