/*
 * Casting the game renderer to this interface lets other code call the private method named below.
 */
package com.bratavo.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4184;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes the game renderer's private FOV computation. */
@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public interface GameRendererInvoker {

    /**
     * Mixin generates the body, which passes camera, tickDelta and the flag to method_3196 and
     * returns its result.
     */
    @Invoker("method_3196")
    double bratavo$fov(class_4184 camera, float tickDelta, boolean changingFov);
}
