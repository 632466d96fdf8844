// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.hud.InGameHud (intermediary class_329): the HUD
// parts the mod touches: the action-bar message, the chat lines, and the held item's name shown for a
// while after the held item changes (59 px above the bottom edge).
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_329 {
    private final class_310 client;
    public final List<class_2561> chat = new CopyOnWriteArrayList<>();
    private class_2561 overlayMessage;
    private int overlayRemaining;
    private class_1799 currentStack = class_1799.field_8037;
    private int heldItemTooltipFade;

    public class_329(class_310 client) {
        this.client = client;
    }

    /**
     * The tinted flag is ignored here; Minecraft's InGameHud keeps it to cycle the action-bar text
     * through colours.
     */
    public void method_1758(class_2561 message, boolean tinted) {
        overlayMessage = message;
        overlayRemaining = 60;
    }

    public void addChatMessage(class_2561 message) { chat.add(message); }

    public void method_1742() {
        if (overlayRemaining > 0) overlayRemaining--;
        if (client.field_1724 == null) return;
        class_1799 held = client.field_1724.method_6047();
        if (held.method_7960()) {
            heldItemTooltipFade = 0;
        } else if (currentStack.method_7960() || held.method_7909() != currentStack.method_7909()
                || !held.method_7964().getString().equals(currentStack.method_7964().getString())) {
            heldItemTooltipFade = 40;
        } else if (heldItemTooltipFade > 0) {
            heldItemTooltipFade--;
        }
        currentStack = held;
    }

    public void method_1753(class_332 context, float tickDelta) {
        if (client.field_1690.field_1842) return;
        method_1749(context);
        if (overlayRemaining > 0) {
            String s = overlayMessage.getString();
            context.method_51433(client.field_1772, s, (context.method_51421() - client.field_1772.method_1727(s)) / 2,
                    context.method_51443() - 68, 0xFFFFFF, false);
        }
        // Fabric API's HUD event fires after the HUD is drawn.
        net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback.EVENT.invoker().onHudRender(context, tickDelta);
    }

    private void method_1749(class_332 context) {
        if (heldItemTooltipFade <= 0 || currentStack.method_7960()) return;
        String name = currentStack.method_7964().getString();
        int x = (context.method_51421() - client.field_1772.method_1727(name)) / 2;
        // Always 59 pixels up and unfaded here; Minecraft moves the name 14 pixels lower when
        // there are no status bars and fades it out.
        int y = context.method_51443() - 59;
        context.method_51433(client.field_1772, name, x, y, 0xFFFFFF, true);
    }
}
