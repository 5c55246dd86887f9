package com.bratavo.mixin.client;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5604;
import net.minecraft.class_5606;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the cube list a cube list builder accumulates so each cube can be rewritten
 *  with a culled face set. */
@Environment(EnvType.CLIENT)
@Mixin(class_5606.class)
public interface CubeListBuilderAccessor {

    /**
     * Returns the builder's own list, so edits change the cubes it builds.
     */
    @Accessor("field_27719")
    List<class_5604> bratavo$cubes();
}
