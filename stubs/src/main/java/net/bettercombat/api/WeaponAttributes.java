// Stand-in for Better Combat net.bettercombat.api.WeaponAttributes: a weapon's attributes; only its
// category (e.g. "sword") is kept.
package net.bettercombat.api;

public record WeaponAttributes(String category) {
}
