package com.bratavo.mixin;

import com.bratavo.world.town.WardStructure;
import com.mojang.datafixers.util.Pair;

import net.minecraft.class_2338;
import net.minecraft.class_2791;
import net.minecraft.class_2794;
import net.minecraft.class_2806;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3449;
import net.minecraft.class_6880;
import net.minecraft.class_6885;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * When the engine's structure locate finds a ward, the answer is refined to the
 * ward's own locate position in X/Z, keeping the engine's Y.
 */
@Mixin(class_2794.class)
public abstract class LocateStructureMixin {

    @Inject(method = "method_12103", at = @At("RETURN"), cancellable = true)
    private void bratavo$preciseLocate(class_3218 level, class_6885<class_3195> set,
                                        class_2338 from, int radius, boolean want3d,
                                        CallbackInfoReturnable<Pair<class_2338, class_6880<class_3195>>> cir) {
        // only a ward found by the engine is refined
        Pair<class_2338, class_6880<class_3195>> found = cir.getReturnValue();
        // A null result means the engine found nothing, and anything that is not a ward keeps the
        // engine's answer unchanged.
        if (found == null || !(found.getSecond().comp_349() instanceof WardStructure)) return;
        try {
            class_2338 cell = found.getFirst();
            // Shifting right by 4 turns block X/Z into chunk coordinates, flooring for negatives:
            // block -17 gives chunk -2.
            class_2791 chunk = level.method_22342(cell.method_10263() >> 4,
                    cell.method_10260() >> 4, class_2806.field_16423);
            class_3449 start = chunk.method_12181(found.getSecond().comp_349());
            // Only a present, valid start is refined. Otherwise, or if any step throws, the
            // engine's result is returned as it was.
            if (start != null && start.method_16657()) {
                // the ward's own position in X/Z, the engine's Y
                class_2338 door = WardStructure.locatePos(start);
                cir.setReturnValue(Pair.of(new class_2338(door.method_10263(),
                        cell.method_10264(), door.method_10260()),
                        found.getSecond()));
                return;
            }
        } catch (RuntimeException ignored) {
            // the engine's own answer stands
        }
    }
}
