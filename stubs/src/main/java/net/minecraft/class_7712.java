// Stand-in for Minecraft 1.20.1 net.minecraft.resource.DataConfiguration (intermediary class_7712):
// the data packs a new world starts with.
package net.minecraft;

import java.util.List;

public record class_7712(List<String> enabledPacks) {
    public static final class_7712 field_40260 = new class_7712(List.of("vanilla")); // SAFE_MODE
}
