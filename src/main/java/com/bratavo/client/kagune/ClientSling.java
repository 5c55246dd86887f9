/*
 * Drives the local player's own movement during a sling motion reported by the kagune visual, one
 * call per client tick. Its state lives in static fields and is reset whenever the local player
 * instance changes or the motion is no longer shown. During the windup, velocity is set each tick
 * so the player lands on a point given by SlingPath offsets from the start position and facing. At
 * the fire tick a direction is fixed, and later ticks keep flying until a swept contact, a
 * collision or the flight time ends it.
 */
package com.bratavo.client.kagune;

import com.bratavo.ghoul.KaguneMotion;
import com.bratavo.ghoul.SlingPath;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_746;

/** Client-side motion of the Rize sling for the local player: a windup along a
 *  fixed path, then a straight flight that ends on contact, collision or timeout. */
@Environment(EnvType.CLIENT)
public final class ClientSling {
    private ClientSling() {}

    private static class_746 owner;
    /**
     * armed is cleared once a sling starts, so the same motion cannot start it twice; it is set
     * again only after the motion stops being shown.
     */
    private static boolean armed = true;
    private static boolean active;
    private static int age;
    private static class_243 base;
    private static class_243 forward;
    private static class_243 previous;
    private static class_243 direction;

    public static void tick(class_310 mc) {
        class_746 player = mc.field_1724;
        if (owner != player) { owner = player; active = false; armed = true; }
        if (player == null || mc.field_1687 == null) return;
        KaguneVisual visual = ClientKagune.get(player.method_5628());
        if (visual == null || !visual.active
                || visual.motion != KaguneMotion.RIZE_SLING
                || player.method_7325() || !player.method_5805()) {
            armed = true;
            active = false;
            return;
        }
        // Starting only while motionAge is under 4 skips a motion first seen late. age resumes
        // from the motion's own age, so arming at motionAge 2 gives age 3 after the increment
        // below.
        if (armed && visual.motionAge < 4) {
            armed = false;
            active = true;
            age = visual.motionAge;
            base = player.method_19538();
            forward = class_243.method_1030(0.0F, player.method_36454());
        }
        if (!active) return;
        SlingPath.Timing timing = SlingPath.SLING;
        age++;
        // Fall distance is zeroed on every active tick, so the arc builds up no fall.
        player.field_6017 = 0.0F;
        if (age < timing.fire()) {
            class_243 goal = base.method_1031(0.0, SlingPath.up(timing, age), 0.0)
                    .method_1020(forward.method_1021(SlingPath.back(timing, age)));
            // Velocity is the gap to the goal, so the player reaches it in one tick whatever drift
            // came before.
            player.method_18799(goal.method_1020(player.method_19538()));
            return;
        }
        class_243 center = player.method_5829().method_1005();
        if (age == timing.fire()) {
            class_243 look = player.method_5720();
            // The vertical part of the look is clamped to -0.2..0.32 before normalizing. A
            // direction whose dot with the horizontal forward is under 0.25 (about 75 degrees off)
            // falls back to forward.
            direction = new class_243(look.field_1352, Math.max(-0.2, Math.min(0.32, look.field_1351)),
                    look.field_1350).method_1029();
            if (direction.method_1026(forward) < 0.25) direction = forward;
            double range = 18.0;
            // A target found along an 18-block ray takes over the aim, pointing from centre to
            // centre.
            class_1309 target = SlingPath.contact(player, center, center.method_1019(direction.method_1021(range)));
            if (target != null) direction = target.method_5829().method_1005().method_1020(center).method_1029();
        } else if (SlingPath.contact(player, previous, center) != null || player.field_5976
                || age >= timing.fire() + timing.flight()) {
            active = false;
            player.method_18799(direction.method_1021(0.22).method_1031(0.0, -0.08, 0.0));
            return;
        }
        // Also runs on the fire tick, which seeds the segment for the next tick's contact test.
        previous = center;
        player.method_18799(direction.method_1021(1.65));
    }
}
