/*
 * Places one town building of a TownPlan.Kind on its plot as a structure piece. The
 * package-private constructor takes the plot corner, base height, facing, mirror flag and seed.
 * The tag constructor and method_14943 read and write the same seven keys, so a saved piece holds
 * the same inputs. method_14931 rebuilds the blueprint from kind and seed, finishes it and emits
 * it within the given box, logging any failure instead of propagating it.
 */
package com.bratavo.world.town;

import com.bratavo.BrataVo;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2794;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_6625;

/**
 Jeden pozemek města s budovou daného druhu.
 */
public class PlotPiece extends class_3443 {

    private final TownPlan.Kind kind;
    private final int mx;
    private final int by;
    private final int mz;
    private final class_2350 facing;
    private final boolean mirror;
    private final long seed;

    PlotPiece(TownPlan.Kind kind, int mx, int by, int mz, class_2350 facing, boolean mirror, long seed) {
        // The bounding box comes from the static box helper, because the super call must run
        // before any field is assigned.
        super(TownStructures.PLOT_PIECE, 0, box(kind, mx, by, mz));
        this.kind = kind;
        this.mx = mx;
        this.by = by;
        this.mz = mz;
        this.facing = facing;
        this.mirror = mirror;
        this.seed = seed;
    }

    /**
     Načítaní ze nbt.
     */
    public PlotPiece(class_2487 tag) {
        super(TownStructures.PLOT_PIECE, tag);
        TownPlan.Kind[] kinds = TownPlan.Kind.values();
        // floorMod keeps any stored ordinal inside the enum, so a value equal to kinds.length maps
        // to 0.
        this.kind = kinds[Math.floorMod(tag.method_10550("Kind"), kinds.length)];
        this.mx = tag.method_10550("MX");
        this.by = tag.method_10550("BY");
        this.mz = tag.method_10550("MZ");
        this.facing = class_2350.method_10139(tag.method_10550("Facing"));
        this.mirror = tag.method_10577("Mirror");
        this.seed = tag.method_10537("Seed");
    }

    private static class_3341 box(TownPlan.Kind kind, int mx, int by, int mz) {
        // The footprint is size × size from the corner. Vertically it runs from 10 below by to
        // height + 4 above it, so by 64 with height 12 gives y 54 to 80.
        return new class_3341(mx, by - 10, mz, mx + kind.size - 1, by + kind.height + 4, mz + kind.size - 1);
    }

    @Override
    protected void method_14943(class_6625 context, class_2487 tag) {
        tag.method_10569("Kind", kind.ordinal());
        tag.method_10569("MX", mx);
        tag.method_10569("BY", by);
        tag.method_10569("MZ", mz);
        tag.method_10569("Facing", facing.method_10161());
        tag.method_10556("Mirror", mirror);
        tag.method_10544("Seed", seed);
    }

    long seed() {
        return seed;
    }

    TownPlan.Kind kind() {
        return kind;
    }

    Placement placement() {
        // Both footprint sides are kind.size, so every plot is square.
        return new Placement(mx, by, mz, facing, mirror, kind.size, kind.size);
    }

    @Override
    public void method_14931(class_5281 level, class_5138 structureManager,
                         class_2794 generator, class_5819 random, class_3341 box, class_1923 chunkPos, class_2338 pivot) {
        try {
            // The blueprint is rebuilt from kind and seed on each call, and only emit receives the
            // random source.
            Blueprint blueprint = Buildings.draw(kind, seed);
            blueprint.finish();
            blueprint.emit(level, box, placement(), random);
        } catch (Throwable t) {
            // při chybě vynechám dům, ne celý svět
            BrataVo.LOGGER.error("Failed to postProcess PlotPiece {} at {}: {}", kind, pivot, t.getMessage(), t);
        }
    }
}
