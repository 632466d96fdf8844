/*
 * Lets the rock cutter item take every enchantment that Drilling.allows, by answering the
 * enchantment's per-stack check before the game's own code runs. Any other stack, or an
 * enchantment Drilling refuses, gets the game's usual answer.
 */
package com.taltanix.striders.mixin;

import com.taltanix.striders.drill.Drilling;
import com.taltanix.striders.liw.LiwContent;

import net.minecraft.class_1799;
import net.minecraft.class_1887;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The rock cutter item takes the enchantments that relate to digging, which its placed block reads. */
@Mixin(class_1887.class)
public class EnchantmentMixin {

    @Inject(method = "method_8192", at = @At("HEAD"), cancellable = true)
    private void taltanix_striders$rockCutter(class_1799 stack, CallbackInfoReturnable<Boolean> cir) {
        if (stack.method_31574(LiwContent.ROCK_CUTTER.method_8389()) && Drilling.allows((class_1887) (Object) this)) {
            // Setting the value also cancels the rest of the check, and nothing is set otherwise,
            // so this only widens what the item accepts and never narrows it.
            cir.setReturnValue(true);
        }
    }
}
