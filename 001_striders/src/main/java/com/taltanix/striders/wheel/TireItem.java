/*
 * Item whose final radius and minGrip are fixed when it is constructed. Using it on a block passes
 * the tire placement_error text to the player when the level's field_9236 flag is set, then defers
 * to the base behaviour.
 */
package com.taltanix.striders.wheel;

import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1838;
import net.minecraft.class_2561;

/**
 * A tire for the wheel mount, with its own radius and minimum grip.
 */
public class TireItem extends class_1792 {

    public final float radius;
    public final float minGrip;

    public TireItem(float radius, float minGrip, class_1792.class_1793 properties) {
        super(properties);
        this.radius = radius;
        this.minGrip = minGrip;
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        // The player may be null, so it is checked before the message is sent.
        if (context.method_8036() != null && context.method_8045().field_9236) {
            context.method_8036().method_7353(
                    class_2561.method_43471("taltanix_striders.tire.placement_error"), true);
        }
        // The result always comes from the superclass, so the message never changes the outcome.
        return super.method_7884(context);
    }
}
