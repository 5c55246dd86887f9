package com.bratavo.mixin;

import com.bratavo.ghoul.KaguneTraits;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_8103;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Passes incoming damage through the kagune traits before the hurt is applied. Hits that
 * vanilla would swallow during the invulnerability window are left untouched.
 */
@Mixin(class_1309.class)
public abstract class LivingEntityHurtMixin {

    @Shadow protected float field_6253;

    /**
     * Runs at the first write to field_6278 inside method_5643 (opcode 181 is PUTFIELD, ordinal 0
     * the first one); argsOnly makes it rewrite the float amount parameter.
     */
    @ModifyVariable(method = "method_5643", argsOnly = true, at = @At(value = "FIELD", target = "Lnet/minecraft/class_1309;field_6278:I", opcode = 181, ordinal = 0))
    private float bratavo$kaguneTraits(float amount, class_1282 source) {
        class_1309 self = (class_1309) (Object) this;
        // Returned unchanged when field_6008 is above 10, the source lacks the
        // class_8103.field_42969 tag and amount is not above field_6253, so traits never see these
        // hits.
        if (self.field_6008 > 10 && !source.method_48789(class_8103.field_42969) && amount <= this.field_6253) {
            return amount;
        }
        return KaguneTraits.taken(self, source, amount);
    }
}
