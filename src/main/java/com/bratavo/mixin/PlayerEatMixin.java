/*
 * Measures what a player's eating did: the head hook snapshots hunger and saturation plus a copy
 * of the food stack, and the return hook hands those with the player to GhoulDiet. The two hooks
 * share three per-player fields, so each eat call must run head then return on the same player
 * without nesting.
 */
package com.bratavo.mixin;

import com.bratavo.ghoul.GhoulDiet;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_4174;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Feeds the diet: food level, saturation and the eaten stack are recorded
 * before eating and handed to {@link GhoulDiet#afterEat} afterwards.
 */
@Mixin(class_1657.class)
public abstract class PlayerEatMixin {

    /**
     * Food level captured before the eat call, passed unchanged to GhoulDiet.
     */
    @Unique private int bratavo$foodBefore;
    @Unique private float bratavo$saturationBefore;
    /**
     * Starts as the empty stack and is reset to it after each hand-off, so no copy lingers between
     * meals.
     */
    @Unique private class_1799 bratavo$eaten = class_1799.field_8037;

    @Inject(method = "method_18866", at = @At("HEAD"))
    private void bratavo$beforeEat(class_1937 world, class_1799 stack, class_4174 food,
                                    CallbackInfoReturnable<class_1799> cir) {
        class_1657 self = (class_1657) (Object) this;
        bratavo$foodBefore = self.method_7344().method_7586();
        bratavo$saturationBefore = self.method_7344().method_7589();
        // copy: eating consumes the live stack
        bratavo$eaten = stack.method_7972();
    }

    @Inject(method = "method_18866", at = @At("RETURN"))
    private void bratavo$afterEat(class_1937 world, class_1799 stack, class_4174 food,
                                   CallbackInfoReturnable<class_1799> cir) {
        // At return the player's hunger already includes the meal, while these arguments are the
        // pre-meal snapshot.
        GhoulDiet.afterEat((class_1657) (Object) this, bratavo$eaten,
                bratavo$foodBefore, bratavo$saturationBefore);
        bratavo$eaten = class_1799.field_8037;
    }
}
