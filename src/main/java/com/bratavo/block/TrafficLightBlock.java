package com.bratavo.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2758;
import net.minecraft.class_3218;
import net.minecraft.class_3726;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

/**
 * Traffic light whose {@code phase} follows the world time on a 20 s cycle: 8.5 s green,
 * 1.5 s yellow, 10 s red. Lights on the EW axis run half a cycle behind those on the NS axis.
 * The block schedules its own ticks to switch exactly at each phase boundary.
 */
public class TrafficLightBlock extends class_2383 {
    public static final MapCodec<TrafficLightBlock> CODEC = method_54094(TrafficLightBlock::new);
    /** 0 = green, 1 = yellow, 2 = red. */
    public static final class_2758 PHASE = class_2758.method_11867("phase", 0, 2);

    /**
     * Ticks at 20 per second, so 170 and 200 are 8.5 s and 10 s. clock() uses YELLOW_END (200) as
     * the EW offset, which equals half a cycle only while YELLOW_END is CYCLE / 2.
     */
    public static final int CYCLE = 400;        // 20 s
    private static final int GREEN_END = 170;   // green walk until t < 8.5 s
    private static final int YELLOW_END = 200;  // yellow until t < 10 s, then red

    private static final class_265 SHAPE_NS = class_2248.method_9541(0.0, 4.0, 5.0, 16.0, 11.0, 11.0);
    private static final class_265 SHAPE_EW = class_2248.method_9541(5.0, 4.0, 0.0, 11.0, 11.0, 16.0);

    public TrafficLightBlock(class_4970.class_2251 settings) {
        super(settings);
        method_9590(this.field_10647.method_11664()
                .method_11657(field_11177, class_2350.field_11043).method_11657(PHASE, 0));
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177, PHASE);
    }

    @Override
    public @Nullable class_2680 method_9605(class_1750 ctx) {
        class_2350 facing = ctx.method_8042().method_10153();
        // The phase is set at placement so the light shows the right colour before its first
        // scheduled tick.
        return this.method_9564().method_11657(field_11177, facing)
                .method_11657(PHASE, phaseAt(ctx.method_8045().method_8510(), facing));
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // Z-axis facings get the box spanning X; every other facing gets the box spanning Z.
        return state.method_11654(field_11177).method_10166() == class_2350.class_2351.field_11051
                ? SHAPE_NS : SHAPE_EW;
    }

    /**
     * Position in the cycle, 0..CYCLE-1 for non-negative world time. At now = 1000, an NS light
     * gets 200 (red) and an X-axis light gets 1200 % 400 = 0 (green).
     */
    private static int clock(long now, class_2350 facing) {
        // Offset EW by half a cycle relative to NS.
        return (int) ((now + (facing.method_10166() == class_2350.class_2351.field_11048 ? YELLOW_END : 0)) % CYCLE);
    }

    /** Pure phase function for a given world time and facing. */
    public static int phaseAt(long now, class_2350 facing) {
        int t = clock(now, facing);
        return t < GREEN_END ? 0 : t < YELLOW_END ? 1 : 2;
    }

    /**
     * Ticks to the next phase boundary. At now = 1000 an NS light sits at t = 200 and waits 200
     * ticks until the cycle wraps to green. The result is never 0, so no zero-delay tick is
     * scheduled.
     */
    private static int untilNext(long now, class_2350 facing) {
        int t = clock(now, facing);
        int next = t < GREEN_END ? GREEN_END : t < YELLOW_END ? YELLOW_END : CYCLE;
        return Math.max(1, next - t);
    }

    /** Arms the tick loop — call right after placing this block in the world. */
    public static void start(class_1936 world, class_2338 pos, class_2680 state) {
        world.method_39279(pos, state.method_26204(), 20);
    }

    @Override
    protected void method_9615(class_2680 state, class_1937 world, class_2338 pos, class_2680 oldState, boolean moved) {
        // Runs only when a different block is replaced. Phase changes from the tick replace this
        // same block and must not queue a second tick loop.
        if (!oldState.method_27852(this)) {
            world.method_39279(pos, this, untilNext(world.method_8510(), state.method_11654(field_11177)));
        }
    }

    @Override
    protected void method_9588(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {
        class_2350 facing = state.method_11654(field_11177);
        long now = world.method_8510();
        int phase = phaseAt(now, facing);
        if (state.method_11654(PHASE) != phase) {
            // Flag 2 sends the new state to clients without a neighbour update. The write is
            // skipped when the phase is unchanged.
            world.method_8652(pos, state.method_11657(PHASE, phase), 2);
        }
        // Always rescheduled, even without a phase change, or the loop stops.
        world.method_39279(pos, this, untilNext(now, facing));
    }

    @Override
    protected boolean method_9542(class_2680 state) {
        return true;
    }

    @Override
    protected void method_9514(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {
        // Random ticks act as a fallback. If no tick is queued here, one runs now, which also
        // re-arms the loop.
        if (!world.method_14196().method_8674(pos, this)) {
            method_9588(state, world, pos, random);
        }
    }
}
