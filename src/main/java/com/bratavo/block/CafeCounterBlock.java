/*
 * Counter block that overrides just two behaviours: collision is one shared cuboid built when the
 * class loads, identical for every state and position, and the pathfinding check returns false for
 * every path type.
 */
package com.bratavo.block;

import net.minecraft.class_10;
import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

/** Counter tile with a collision box 1.5 blocks tall; never treated as pathfindable. */
public class CafeCounterBlock extends class_2248 {
    /**
     * Pixel units: a height of 24 on a 16-pixel block makes a wall 1.5 blocks high, half a block
     * above the block's own top.
     */
    private static final class_265 COLLISION = class_2248.method_9541(0.0, 0.0, 0.0, 16.0, 24.0, 16.0);

    public CafeCounterBlock(class_4970.class_2251 props) {
        super(props);
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 ctx) {
        return COLLISION;
    }

    @Override
    protected boolean method_9516(class_2680 state, class_10 type) {
        return false;
    }
}
