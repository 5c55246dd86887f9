package com.bratavo.ghoul;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/**
 * Shared geometry and timing of the sling: the ground support points beside the player, the
 * contact test along the line of fire, and the eased rise and draw curves.
 */
public final class SlingPath {

    private SlingPath() {}

    public static final double FORK_AHEAD = 1.1;
    public static final double FORK_SIDE = 1.0;
    public static final double UP = 1.25;
    public static final double BACK = 1.55;
    public static final double SINK = 0.2;   // how far the draw lowers the rise

    public static final double SPEED = 1.65;

    public record Timing(int bite, int rise, int draw, int fire, int flight) {}

    /**
     * Ticks on the sling's clock: the rise runs from bite (4) to rise (9), and the draw runs from
     * rise to draw (19).
     */
    public static final Timing SLING = new Timing(4, 9, 19, 23, 13);

    /** The top of the ground block FORK_AHEAD in front of the player and FORK_SIDE to the given
     * side, or null if there is no upward-facing surface there. */
    public static class_243 support(class_1657 player, int side) {
        float yaw = player.method_36454();
        // Yaw + 90 turns the offset sideways; the sign of side picks which side.
        class_243 foot = player.method_19538()
            .method_1019(class_243.method_1030(0.0F, yaw).method_1021(FORK_AHEAD))
            .method_1019(class_243.method_1030(0.0F, yaw + 90.0F).method_1021(side * FORK_SIDE));
        // A ray from 0.45 above to 0.65 below the point; only an upward face counts as support.
        class_3965 hit = player.method_37908().method_17742(new class_3959(
            foot.method_1031(0, 0.45, 0), foot.method_1031(0, -0.65, 0),
            class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
        return hit.method_17783() == class_239.class_240.field_1332 && hit.method_17780() == class_2350.field_11036
            ? hit.method_17784() : null;
    }

    /** The nearest living entity the line of fire meets before any block, among those the
     * player can see. */
    public static class_1309 contact(class_1657 player, class_243 from, class_243 to) {
        class_1937 level = player.method_37908();
        class_3965 block = level.method_17742(new class_3959(from, to,
            class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
        // The line of fire stops at the first block it meets.
        class_243 end = block.method_17783() == class_239.class_240.field_1333 ? to : block.method_17784();
        class_1309 closest = null;
        double distance = Double.POSITIVE_INFINITY;
        // The 0.95 margin is wider than the per-entity growth below, so every entity whose grown
        // box the line could meet is listed.
        for (class_1309 entity : level.method_8390(class_1309.class,
            new class_238(from, end).method_1014(0.95), e -> e != player && e.method_5805()
                && !e.method_7325() && e.method_5863())) {
            class_238 box = entity.method_5829().method_1009(0.65, 0.45, 0.65);
            if (!player.method_6057(entity)) continue;
            // A line that starts inside a box hits at distance 0.
            class_243 hit = box.method_1006(from) ? from : box.method_992(from, end).orElse(null);
            // Squared distances are enough to pick the nearest.
            if (hit != null && from.method_1025(hit) < distance) {
                closest = entity;
                distance = from.method_1025(hit);
            }
        }
        return closest;
    }

    static double ease(double x) {
        x = Math.max(0, Math.min(1, x));
        // Smoothstep, with the input clamped to [0, 1]: 0.25 gives 0.15625 and 0.5 gives 0.5.
        return x * x * (3 - 2 * x);
    }

    /** 0 until the rise ends, easing to 1 by the end of the draw. */
    public static double draw(Timing t, double age) {
        // With SLING, age 14 gives ease(0.5) = 0.5.
        return age <= t.rise() ? 0 : ease((age - t.rise()) / (t.draw() - t.rise()));
    }

    public static double up(Timing t, double age) {
        // With SLING, age 6.5 gives climb 0.5, or 0.625 up. At full draw it settles at 1.25 - 0.2
        // = 1.05.
        double climb = age <= t.bite() ? 0 : ease((age - t.bite()) / (t.rise() - t.bite()));
        return UP * climb - SINK * draw(t, age);
    }

    public static double back(Timing t, double age) {
        // Reaches 1.55 back at the end of the draw.
        return BACK * draw(t, age);
    }
}
