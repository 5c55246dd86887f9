/*
 * Gives static access to a class_5604 constructor that takes a texture scale pair and a set of
 * visible faces. Code outside that class can then build cubes with a chosen face set. The
 * interface holds no state.
 */
package com.bratavo.mixin.client;

import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2350;
import net.minecraft.class_5604;
import net.minecraft.class_5605;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Invokes the cube definition constructor that takes texture scale and the set of
 *  visible faces. */
@Environment(EnvType.CLIENT)
@Mixin(class_5604.class)
public interface CubeDefinitionInvoker {

    /**
     * The "<init>" target makes Mixin call the constructor whose parameter list matches this
     * signature, so the order and types here must stay in step with it.
     */
    @Invoker("<init>")
    static class_5604 bratavo$make(String comment,
                                    float texU, float texV,
                                    float originX, float originY, float originZ,
                                    float sizeX, float sizeY, float sizeZ,
                                    class_5605 extra,
                                    boolean mirror,
                                    float textureScaleU, float textureScaleV,
                                    Set<class_2350> visibleFaces) {
        // Mixin replaces this body at runtime, so this line is reached only if the invoker was not
        // applied.
        throw new AssertionError();
    }
}
