// Stand-in for Minecraft 1.20.1 net.minecraft.screen.ScreenHandler (intermediary class_1703): the server side of an
// open screen: its type, sync id, slots and the stack on the cursor.
package net.minecraft;

public abstract class class_1703 {
    public final int field_7763;                                        // syncId
    public final class_2371<class_1735> field_7761 = class_2371.method_10211(); // slots
    private class_1799 cursorStack = class_1799.field_8037;
    private final class_3917<?> type;

    protected class_1703(class_3917<?> type, int syncId) {
        this.type = type;
        this.field_7763 = syncId;
    }

    public class_3917<?> method_17358() { return type; }

    protected class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        return slot;
    }

    public abstract boolean method_7597(class_1657 player);

    /** Shift-click transfer; a handler that does not say how moves nothing. */
    public class_1799 method_7601(class_1657 player, int slot) { return class_1799.field_8037; }

    public class_1799 method_34255() { return cursorStack; }

    /** The screen closes: whatever was on the cursor goes back to the player. */
    public void method_7595(class_1657 player) {
        if (!cursorStack.method_7960()) {
            player.method_31548().method_7398(cursorStack);
            cursorStack = class_1799.field_8037;
        }
    }
}
