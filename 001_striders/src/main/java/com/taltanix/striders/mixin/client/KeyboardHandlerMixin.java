/*
 * Gives TypewriterClient the first look at each key event from the main game window; when onKey
 * returns true, the event is cancelled.
 */
package com.taltanix.striders.mixin.client;

import com.taltanix.striders.client.TypewriterClient;

import net.minecraft.class_309;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Key presses in the game window go to the typewriter first. */
@Mixin(class_309.class)
public class KeyboardHandlerMixin {

    @Inject(method = "keyPress", at = @At("HEAD"), cancellable = true)
    private void taltanix$typewriter(long window, int key, int scancode, int action,
                                    int mods, CallbackInfo ci) {
        // Key events from any other window handle pass through untouched.
        if (window != class_310.method_1551().method_22683().method_4490()) return;
        // Cancelling at HEAD skips the whole keyPress body, so a consumed key triggers no normal
        // key handling.
        if (TypewriterClient.onKey(key, action)) {
            ci.cancel();
        }
    }
}
