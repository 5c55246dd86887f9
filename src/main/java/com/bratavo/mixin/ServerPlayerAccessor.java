package com.bratavo.mixin;

import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Writes the server player's spawn invulnerability timer directly. */
@Mixin(class_3222.class)
public interface ServerPlayerAccessor {
    /**
     * Setter for field_13998; Mixin generates the body and checks no values.
     */
    @Accessor("field_13998")
    void bratavo$setSpawnInvulnerableTime(int spawnInvulnerableTime);
}
