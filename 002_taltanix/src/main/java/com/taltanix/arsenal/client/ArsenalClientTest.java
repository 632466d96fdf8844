package com.taltanix.arsenal.client;

import com.taltanix.arsenal.ArsenalSelfTest;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1087;
import net.minecraft.class_1267;
import net.minecraft.class_1799;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_1940;
import net.minecraft.class_2350;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_442;
import net.minecraft.class_490;
import net.minecraft.class_5285;
import net.minecraft.class_5317;
import net.minecraft.class_5498;
import net.minecraft.class_5819;
import net.minecraft.class_7712;
import net.minecraft.class_777;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.lwjgl.glfw.GLFW;

/**
 * Client self-test. Runs only with -Darsenal.selftest. It creates a creative
 * world, takes a screenshot per hotbar weapon in hand, a front view and the
 * inventory, checks that every Arcana weapon renders with this mod's models
 * (result written to arsenal-looks.txt in the working directory) and quits once
 * the server self-test is done.
 */
final class ArsenalClientTest {

    static boolean created;
    static int weaponTick = -1;

    static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(ArsenalClientTest::tick);
    }

    static void tick(class_310 mc) {
        // created makes world creation happen once, and it waits until the current screen is a
        // class_442.
        if (!created && mc.field_1755 instanceof class_442) {
            created = true;
            GLFW.glfwSetWindowPos(mc.method_22683().method_4490(), 14, -1040);
            mc.field_1690.field_1837 = false;
            // The timestamp gives each run its own world. Seed 1L keeps the terrain the same
            // between runs.
            String name = "arsenal-" + System.currentTimeMillis();
            class_1940 settings = new class_1940(name, class_1934.field_9220, false,
                    class_1267.field_5802, true, new class_1928(), class_7712.field_40260);
            mc.method_41735().method_41895(name, settings, new class_5285(1L, false, false),
                    dims -> dims.method_30530(class_7924.field_41250)
                            .method_40290(class_5317.field_25054).comp_349().method_45546());
            return;
        }
        if (mc.field_1724 == null) return;

        // Stage 1 runs in third-person back view.
        if (ArsenalSelfTest.stage == 1
                && mc.field_1690.method_31044() != class_5498.field_26665) {
            mc.field_1690.method_31043(class_5498.field_26665);
        }

        // Take any screenshot the server self-test asked for.
        String shot = ArsenalSelfTest.shot;
        // Cleared before grabbing so each requested shot is taken once.
        if (shot != null) { ArsenalSelfTest.shot = null; grab(mc, shot); }
        // STAGE 2 - one shot per hotbar weapon in hand, a front view, then the inventory.
        if (ArsenalSelfTest.stage == 2) {
            weaponTick++;
            // Each slot gets a 12-tick block: select at offset 0, capture at offset 10. n < 9
            // covers slots 0 to 8, and the ninth block would start at tick 108.
            int n = weaponTick / 12; // 12 ticks per hotbar slot
            if (weaponTick % 12 == 0 && n < 9) {
                mc.field_1690.method_31043(class_5498.field_26664);
                mc.field_1724.method_31548().field_7545 = n;
            }
            if (weaponTick % 12 == 10 && n < 9) grab(mc, "held_" + n);
            // At 108 the view and slot change, and the capture follows 10 ticks later at 118.
            if (weaponTick == 108) {
                mc.field_1690.method_31043(class_5498.field_26666);
                mc.field_1724.method_31548().field_7545 = 3;
            }
            if (weaponTick == 118) grab(mc, "front_molten");
            // The inventory opens at 120 and is captured and checked at 130.
            if (weaponTick == 120) {
                mc.field_1690.method_31043(class_5498.field_26664);
                mc.method_1507(new class_490(mc.field_1724));
            }
            if (weaponTick == 130) {
                grab(mc, "inventory");
                checkLooks(mc);
            }
        }
        // Quit once the server test is done and the captures are taken.
        if (ArsenalSelfTest.done && weaponTick > 138) mc.method_1592();
    }

    /**
     * Resolves every Arcana weapon through the item renderer and checks that its
     * quads use sprites from the "taltanix_arsenal" namespace. The PASS/FAIL line
     * is printed and written to arsenal-looks.txt.
     */
    static void checkLooks(class_310 mc) {
        List<String> fails = new ArrayList<>();
        for (String id : ArsenalSelfTest.WEAPONS) {
            class_1799 st = new class_1799(class_7923.field_41178.method_10223(new class_2960(id)));
            class_1087 baked = mc.method_1480().method_4019(st, mc.field_1687, mc.field_1724, 0);
            boolean ours = false;
            // Quads are gathered for the null side and all six directions, so face-culled quads
            // are checked too.
            List<class_777> all = new ArrayList<>(baked.method_4707(null, null, class_5819.method_43047()));
            for (class_2350 d : class_2350.values())
                all.addAll(baked.method_4707(null, d, class_5819.method_43047()));
            for (class_777 q : all)
                if (q.method_35788().method_45851().method_45816().method_12836().equals("taltanix_arsenal")) ours = true;
            if (!ours) fails.add(id);
        }
        String line = (fails.isEmpty() ? "PASS " : "FAIL ") + "all "
                + ArsenalSelfTest.WEAPONS.length
                + " Arcana weapons draw with the new models - "
                + (fails.isEmpty() ? "ok" : fails.toString());
        System.out.println("[arsenal-test] " + line);
        try {
            // The file is overwritten each run. An I/O failure is printed, not rethrown.
            Files.write(Path.of("arsenal-looks.txt"),
                    List.of(line), StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException e) { e.printStackTrace(); }
    }

    static void grab(class_310 mc, String name) {
        class_318.method_22690(mc.field_1697, "arsenal_" + name + ".png",
                mc.method_1522(), msg -> {});
    }

    private ArsenalClientTest() {}
}
