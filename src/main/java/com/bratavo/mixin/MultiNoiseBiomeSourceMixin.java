package com.bratavo.mixin;

import com.bratavo.world.district.District;
import com.bratavo.world.district.Districts;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_4766;
import net.minecraft.class_5321;
import net.minecraft.class_6544;
import net.minecraft.class_6880;
import net.minecraft.class_8197;
import net.minecraft.class_8198;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lists the district biomes in the source's biome set so every biome enumeration
 * considers them, and stamps a district biome onto land ward quarts.
 */
@Mixin(class_4766.class)
public abstract class MultiNoiseBiomeSourceMixin extends class_1966 {

    /** Lazily-built biome set: the base set followed by the district biomes. */
    @Unique
    private volatile Set<class_6880<class_1959>> bratavo$cachedBiomes;

    @Shadow public abstract boolean method_38168(class_5321<class_8197> key);

    /**
     * Uses the same two guards as method_28443, so the stream and the set list the same biomes.
     */
    @Inject(method = "method_49494", at = @At("RETURN"), cancellable = true)
    private void bratavo$appendWardBiomes(CallbackInfoReturnable<Stream<class_6880<class_1959>>> cir) {
        // Without district biomes or without field_42992, the vanilla stream is returned as is.
        if (!Districts.hasBiomes() || !this.method_38168(class_8198.field_42992)) return;
        // District biomes come after the vanilla entries; Stream.concat does not drop duplicates,
        // unlike the set below.
        cir.setReturnValue(Stream.concat(cir.getReturnValue(), Districts.allBiomeHolders().stream()));
    }

    /** Cached superset of the base biome set and the district biomes; rebuilt when a
     *  district biome is missing from the cached set. */
    @Override
    public Set<class_6880<class_1959>> method_28443() {
        // The base set is fetched on every call, even on a cache hit, so the guards can fall back
        // to it.
        Set<class_6880<class_1959>> base = super.method_28443();
        if (!Districts.hasBiomes() || !this.method_38168(class_8198.field_42992)) return base;
        Set<class_6880<class_1959>> cached = this.bratavo$cachedBiomes;
        // A cache hit needs every current district biome present; districts added later force a
        // rebuild, but a changed base set alone does not.
        if (cached != null && cached.containsAll(Districts.allBiomeHolders())) return cached;
        Set<class_6880<class_1959>> merged = new LinkedHashSet<>(base);
        merged.addAll(Districts.allBiomeHolders());
        // The set is unmodifiable because callers share it; the volatile write publishes it, and
        // if two threads rebuild at once the last write wins.
        cached = Collections.unmodifiableSet(merged);
        this.bratavo$cachedBiomes = cached;
        return cached;
    }

    @Inject(method = "method_38109(IIILnet/minecraft/class_6544$class_6552;)Lnet/minecraft/class_6880;", at = @At("RETURN"), cancellable = true)
    private void bratavo$wardBiome(int quartX, int quartY, int quartZ, class_6544.class_6552 sampler,
                                    CallbackInfoReturnable<class_6880<class_1959>> cir) {
        if (!Districts.hasBiomes()) return;
        // While Districts.PLACING is set, the original biome is kept and no placement starts.
        if (Districts.PLACING.get()) return;
        if (Districts.corner(Districts.activeSeed()) == null) {
            // Wards are placed lazily on the first lookup for this seed.
            if (!this.method_38168(class_8198.field_42992)) return;
            Districts.placeWard(Districts.activeSeed(), this, sampler);
        }
        // Quart to block coordinates: shifting left by 2 multiplies by 4, so quart 3 is block 12;
        // Y plays no part.
        District district = Districts.biomeDistrictAt(Districts.activeSeed(), quartX << 2, quartZ << 2);
        if (district == null) return; // no district here — keep the original biome
        class_6880<class_1959> original = cir.getReturnValue();
        if (!Districts.isReplaceableLandBiome(original)) return; // only replaceable land biomes are swapped
        class_6880<class_1959> wardBiome = Districts.biomeHolder(district);
        // A null holder leaves the original biome in place.
        if (wardBiome != null) cir.setReturnValue(wardBiome);
    }
}
