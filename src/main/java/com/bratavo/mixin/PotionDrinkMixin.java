/*
 * Lets a ghoul's potion drinking trigger GhoulDiet.washDown: at the start of the potion's
 * finish-using step it checks that the drinker is a ghoul server player and that the stack's
 * potion contents match one specific potion.
 */
package com.bratavo.mixin;

import com.bratavo.ghoul.GhoulDiet;
import com.bratavo.ghoul.Kagune;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1812;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_1937;
import net.minecraft.class_3222;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A ghoul drinking the matching potion washes down through
 * {@link GhoulDiet#washDown}.
 */
@Mixin(class_1812.class)
public abstract class PotionDrinkMixin {

    @Inject(method = "method_7861", at = @At("HEAD"))
    private void bratavo$washDown(class_1799 stack, class_1937 world, class_1309 entity,
                                   CallbackInfoReturnable<class_1799> cir) {
        if (entity instanceof class_3222 player && Kagune.data(player).isGhoul()) {
            // A stack without a contents component falls back to the default contents, so the
            // match below fails rather than meeting null.
            class_1844 contents = stack.method_57825(
                    class_9334.field_49651, class_1844.field_49274);
            // This runs at head, before the original drinking logic consumes the stack; washDown
            // is called with false here.
            if (contents.method_57401(class_1847.field_8991)) GhoulDiet.washDown(player, false);
        }
    }
}
