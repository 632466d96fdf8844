// Stand-in for Create 6 com.simibubi.create.foundation.gui.widget.IconButton: an 18x18 button showing an icon that runs its callback when clicked.
package com.simibubi.create.foundation.gui.widget;

import com.simibubi.create.foundation.gui.AllIcons;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;

public class IconButton extends class_339 {
    protected final AllIcons icon;
    private Runnable callback = () -> {};

    public IconButton(int x, int y, AllIcons icon) {
        super(x, y, 18, 18, class_2561.method_43470(""));
        this.icon = icon;
    }

    public IconButton withCallback(Runnable callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        callback.run();
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTicks) {
        // Only the icon is drawn; Create's button also draws a background that changes with hover
        // and whether it is active.
        icon.render(graphics, method_46426() + 1, method_46427() + 1);
    }
}
