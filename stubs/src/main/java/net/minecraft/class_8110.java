// Stand-in for Minecraft 1.20.1 net.minecraft.entity.damage.DamageType (intermediary class_8110): a damage kind's
// message id.
package net.minecraft;

public record class_8110(String msgId) { }
