/*
 * Grows a placed ginkgo sapling into a tree in two steps. Random ticks with enough light above,
 * and the three class_2256 methods, both lead to advanceTree. On a sapling at stage 0 it only
 * moves STAGE on; on any later call it runs growGinkgoTree. That method first checks the column
 * above for room. It then replaces the sapling with a log trunk and lays leaves in tiers around
 * and above it, writing only into air or sapling cells.
 */
package com.bratavo.block;

import com.bratavo.registry.ModBlocks;
import com.mojang.serialization.MapCodec;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2256;
import net.minecraft.class_2261;
import net.minecraft.class_2338;
import net.minecraft.class_2397;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2758;
import net.minecraft.class_3218;
import net.minecraft.class_3726;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

/**
 * Ginkgo sapling: advances one stage, then grows a straight ginkgo trunk with
 * a tiered leaf crown.
 */
public class GinkgoSaplingBlock extends class_2261 implements class_2256 {
    public static final MapCodec<GinkgoSaplingBlock> CODEC = method_54094(GinkgoSaplingBlock::new);
    public static final class_2758 STAGE = class_2741.field_12549;
    /**
     * Outline in sixteenths of a block: a 12 by 12 footprint centred in the cell and 12 high.
     * method_9530 returns it for every state.
     */
    private static final class_265 SHAPE =
            class_2248.method_9541(2.0, 0.0, 2.0, 14.0, 12.0, 14.0);

    public GinkgoSaplingBlock(class_4970.class_2251 properties) {
        super(properties);
        // A new sapling starts at STAGE 0, so its first successful advance only changes the stage.
        this.method_9590(this.field_10647.method_11664().method_11657(STAGE, 0));
    }

    protected MapCodec<? extends class_2261> method_53969() {
        return CODEC;
    }

    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SHAPE;
    }

    protected void method_9514(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        // Grows only at light level 9 or above, on one random tick in seven.
        if (level.method_22339(pos.method_10084()) >= 9 && random.method_43048(7) == 0) {
            this.advanceTree(level, pos, state, random);
        }
    }

    public void advanceTree(class_3218 level, class_2338 pos, class_2680 state, class_5819 random) {
        // At stage 0 the state is cycled to the next STAGE value and the sapling stays in place.
        // Any other stage grows the tree at once.
        if (state.method_11654(STAGE) == 0) {
            level.method_8652(pos, state.method_28493(STAGE), 4);
        } else {
            growGinkgoTree(level, pos, random);
        }
    }

    /**
     * Public and static, so any caller can grow a tree at any position. It reads neither STAGE nor
     * light, and pos itself becomes the bottom log.
     */
    public static void growGinkgoTree(class_3218 level, class_2338 pos, class_5819 random) {
        int trunkH = 6 + random.method_43048(3); // 6-8 blocks

        // Room for the trunk and the top of the crown, or don't grow at all.
        for (int dy = 1; dy <= trunkH + 2; dy++) {
            class_2680 above = level.method_8320(pos.method_10086(dy));
            if (!above.method_26215()
                    && !above.method_27852(ModBlocks.GINKGO_LEAVES)
                    && !above.method_27852(ModBlocks.GINKGO_SAPLING)) {
                return;
            }
        }

        class_2680 log = ModBlocks.GINKGO_LOG.method_9564();
        class_2680 leaves = ModBlocks.GINKGO_LEAVES.method_9564().method_11657(class_2397.field_11200, true);

        // Trunk.
        for (int dy = 0; dy < trunkH; dy++) {
            level.method_8652(pos.method_10086(dy), log, 3);
        }

        // Crown, tier by tier around the trunk.
        for (int dy = 2; dy <= trunkH + 2; dy++) {
            int radius;
            if (dy == 2) {
                radius = 1;
            } else if (dy <= trunkH - 1) {
                radius = 2;
            } else if (dy == trunkH) {
                radius = 2;
            } else {
                radius = 1;
            }

            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx == 0 && dz == 0 && dy < trunkH) {
                        continue; // that column is the trunk
                    }
                    int dist = Math.abs(dx) + Math.abs(dz);
                    // The four outer corners of the wide tiers are each dropped
                    // at random, and on the apex tier only the plus-shape stays.
                    if (radius == 2 && dist >= 4 && random.method_43056()) {
                        continue;
                    }
                    if (dy == trunkH + 2 && dist > 1) {
                        continue;
                    }

                    class_2338 leafPos = pos.method_10069(dx, dy, dz);
                    class_2680 current = level.method_8320(leafPos);
                    // Existing ginkgo leaves, logs and other blocks beside the trunk are left
                    // alone, since the room check only covered the centre column.
                    if (current.method_26215() || current.method_27852(ModBlocks.GINKGO_SAPLING)) {
                        level.method_8652(leafPos, leaves, 3);
                    }
                }
            }
        }

        // Topmost leaf straight above the trunk.
        level.method_8652(pos.method_10086(trunkH + 2), leaves, 3);
    }

    public boolean method_9651(class_4538 level, class_2338 pos, class_2680 state) {
        return true;
    }

    public boolean method_9650(class_1937 level, class_5819 random, class_2338 pos, class_2680 state) {
        // Rolls with the level's own random, not the random argument. Below 0.45, method_9652
        // follows and advances the tree one step.
        return (double) level.field_9229.method_43057() < 0.45;
    }

    public void method_9652(class_3218 level, class_5819 random, class_2338 pos, class_2680 state) {
        this.advanceTree(level, pos, state, random);
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // STAGE must be registered here so the constructor's default state and advanceTree can set
        // and read it.
        builder.method_11667(STAGE);
    }
}
