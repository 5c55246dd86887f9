/*
 * Judges client-side kagune hits by sweeping each part of the kagune from last tick's pose to this
 * tick's, testing the swept capsules against nearby living entities, and sending hit ids to the
 * server. sweep is the per-tick entry point. Touka wings, and Ayato's when KaguneGpu has
 * "ayato_wing_core", go to wing, which samples strip outlines from SHAPES and may split a tick
 * into sub-steps in timed. Other kinds sample chain positions into reused grids. Both paths share
 * TOLD and EARLY: TOLD reports each entity once per swing or window, and EARLY holds hits found
 * before contact. Judged segments are queued in SHOWN for render.
 */
package com.bratavo.client.kagune;

import com.bratavo.ghoul.KaguneAttacks;
import com.bratavo.ghoul.KaguneConfig;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneMotion;
import com.bratavo.ghoul.KaguneSweep;
import com.bratavo.ghoul.MoveTiming;
import com.bratavo.network.SweepPayload;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_746;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-side hits for the kagune, judged as a sweep between ticks.
 *
 * <p>Each part of the chain keeps where it was last tick, and the swept segment from there to where
 * it is now is what contact is judged against. Touka's and Ayato's wings are judged by their baked
 * strip outlines instead. Hit entity ids are sent to the server in a {@link SweepPayload}.
 */
@Environment(EnvType.CLIENT)
public final class KaguneHits {
    /** A span that moved less than this between ticks is not swept. */
    private static final float FAST = 0.025f;

    /** The animation the sweep was measured in last: a change discards the pair. */
    private static KaguneMotion blowMotion = KaguneMotion.NONE;
    /**
     * Motion age at the last judged tick. A lower age under the same motion means the animation
     * restarted, which counts as a new swing.
     */
    private static int blowAge = -1;

    /** Last tick's sampled chain positions, parallel to {@link KaguneVisual#chains}. */
    private static class_243[][] before;
    /** A grid kept for reuse, so a new one need not be allocated each tick. */
    private static class_243[][] spare;

    /** Entities already reported this swing. A whip that struck twice is one hit. */
    private static final IntSet TOLD = new IntOpenHashSet();

    /** Hits found before the contact frame, held until it arrives. */
    private static final List<Integer> EARLY = new ArrayList<>();

    /**
     * Scratch list reused by every touch call. It is cleared at the start of touch and copied
     * before sending, so the payload never shares it.
     */
    private static final List<Integer> HIT_TMP = new ArrayList<>();

    private KaguneHits() {
    }

    /** One swept segment as drawn by the debug overlay. */
    @Environment(EnvType.CLIENT)
    private record Swept(class_243 start, class_243 end, float radius, long at, boolean hit) {
    }

    /** What the debug rendering shows: each swept segment and whether it touched anything. */
    private static final Deque<Swept> SHOWN = new ArrayDeque<>();

    /** How many ticks a segment stays in the overlay. */
    private static final int SHOWN_TICKS = 20;

    /**
     * Registers render to run after entities each frame; the hit judging in sweep does not depend
     * on it.
     */
    public static void init() {
        WorldRenderEvents.AFTER_ENTITIES.register(KaguneHits::render);
    }

    /** True while the current motion is a strike the chain sweep judges. */
    private static boolean blow(KaguneVisual visual) {
        // A motion whose isAttack is true counts for every kind; the high and run attacks and the
        // four heavies count only for RIZE.
        KaguneMotion m = visual.motion;
        if (m.isAttack()) {
            return true;
        }
        return visual.kind == KaguneKind.RIZE
            && (m == KaguneMotion.ATTACK_HIGH_1 || m == KaguneMotion.ATTACK_HIGH_2
            || m == KaguneMotion.ATTACK_RUN_1 || m == KaguneMotion.ATTACK_RUN_2
                || rizeHeavy(m));
    }

    /** Rize's four heavy strikes. */
    static boolean rizeHeavy(KaguneMotion m) {
        return m == KaguneMotion.HEAVY_ONE || m == KaguneMotion.HEAVY_HIGH
            || m == KaguneMotion.HEAVY_DOWN || m == KaguneMotion.HEAVY_RUN;
    }

    /** Places the chains in the world for this tick and judges what they swept since the last one. */
    static void sweep(KaguneVisual visual, class_746 player, KaguneSpace space) {
        // The wing path is chosen only outside kakuja. A kakuja Touka or Ayato falls through to
        // the chain path, which returns at the next check because kakuja is set.
        if ((visual.kind == KaguneKind.TOUKA || (visual.kind == KaguneKind.AYATO && KaguneGpu.has("ayato_wing_core")))
            && !visual.kakuja) {
            wing(visual, player, space);
            return;
        }
        // Any reason not to judge resets blowMotion, so the next blow starts as a new swing. It
        // also parks the old grid in spare, so the next sampled tick has no stale previous pose to
        // sweep from.
        if (!visual.active || !blow(visual) || !space.placed() || !KaguneAttacks.swept(visual.kind) || visual.kakuja) {
            blowMotion = KaguneMotion.NONE;
            if (before != null) {
                spare = before;
                before = null;
            }
            return;
        }
        // A different motion, or the same motion whose age went backwards, starts a new swing. The
        // reported set and held hits are cleared so the same entity can be hit again.
        boolean newSwing = visual.motion != blowMotion || visual.motionAge < blowAge;
        if (newSwing) {
            TOLD.clear();
            EARLY.clear();
            // The old grid is parked for reuse.
            if (before != null) {
                spare = before;
                before = null;
            }
        }
        blowMotion = visual.motion;
        blowAge = visual.motionAge;

        KaguneConfig.Swing swing = KaguneConfig.get().combat.swing(visual.kind);
        // Rize's heavy strikes time their window off the motion's impact frame.
        boolean heavy = visual.kind == KaguneKind.RIZE && rizeHeavy(visual.motion);
        // Example for a Rize heavy with impact 12: windup 9, until 17, activeFrom 8 and contact
        // frame 11. Positions are recorded from age 8, judged from 9 to 19, and sent from 11 on.
        // Other kinds take their window from the configured swing phases, with Rize's contactUntil
        // stretched by one tick.
        int windup = heavy ? visual.motion.impact() - 3 : swing.phases.windup;
        int until = heavy ? visual.motion.impact() + 5
                : swing.phases.contactUntil() + (visual.kind == KaguneKind.RIZE ? 1 : 0);
        // Positions are recorded one frame before judging starts, so the first judged frame has a previous pose.
        int activeFrom = heavy ? windup - 1 : Math.min(swing.phases.windup, swing.phases.contactFrom()) - 1;
        // Outside the recording window the previous pose is dropped. Re-entering later then never
        // sweeps across the gap between two distant ticks. until + 2 keeps recording two ticks
        // past the nominal end.
        if (visual.motionAge < activeFrom || visual.motionAge > until + 2) {
            if (before != null) {
                spare = before;
                before = null;
            }
            return;
        }

        Chain[] chains = visual.chains;
        // The parked grid is reused when its shape still matches the chains. spare is cleared so
        // the same arrays can never be both before and now.
        class_243[][] now = ensureGrid(spare, chains);
        spare = null;
        for (int c = 0; c < chains.length; c++) {
            for (int i = 0; i < chains[c].n; i++) {
                now[c][i] = space.world(chains[c].pos[i]);
            }
        }

        // The first tick of a window only records, because judging needs a previous grid with the
        // same chain count. Hits found before the contact frame are held in EARLY by touch.
        if (before != null && before.length == chains.length && visual.motionAge >= windup && visual.motionAge <= until + 2) {
            touch(visual, player, chains, now, swing,
                heavy ? visual.motion.impact() - 1 : swing.phases.contactFrom());
        }
        // The grids swap: this tick's becomes the previous pose and the old one is parked for
        // reuse. Steady judging therefore allocates no new grids.
        spare = before;
        before = now;
    }

    /**
     * Returns the given grid when its outer length and every row length match the chains' point
     * counts. Only the outer array or the rows that differ are reallocated. Row contents are left
     * as they are for the caller to overwrite.
     */
    private static class_243[][] ensureGrid(class_243[][] grid, Chain[] chains) {
        if (grid == null || grid.length != chains.length) {
            grid = new class_243[chains.length][];
        }
        for (int c = 0; c < chains.length; c++) {
            if (grid[c] == null || grid[c].length != chains[c].n) {
                grid[c] = new class_243[chains[c].n];
            }
        }
        return grid;
    }

    /**
     * Any living target touched by a swept segment is reported. The reach box is a cheap cull only.
     */
    private static void touch(KaguneVisual visual, class_746 player, Chain[] chains,
                              class_243[][] now, KaguneConfig.Swing swing, int contact) {
        // Example: a swing reach of 3 gives a search reach of 3 + 4.5 = 7.5, or 3 * 1.2 + 4.5 =
        // 8.1 in kakuja. The filter keeps class_1309 instances and drops ids already in TOLD.
        double reach = swing.reach * (visual.kakuja ? 1.2 : 1.0) + 4.5;
        List<class_1297> near = player.method_37908().method_8333(player,
        player.method_5829().method_1014(reach),
        e -> e instanceof class_1309 && e.method_5805() && !e.method_7325() && !TOLD.contains(e.method_5628()));
        // Base girth passed to Chain.girth: 0.24 for RIZE, YAMORI and NISHIKI, 0.05 for every
        // other kind. It is then scaled by the stage thickness.
        float thick = visual.kind == KaguneKind.RIZE || visual.kind == KaguneKind.YAMORI || visual.kind == KaguneKind.NISHIKI ? 0.24f
            : 0.05f;
        float grow = visual.stage().thickness();
        long time = player.method_37908().method_8510();
        List<Integer> hit = HIT_TMP;
        hit.clear();

        for (int c = 0; c < chains.length; c++) {
            Chain ch = chains[c];
            // A chain whose point count changed since last tick has no matching previous row, so
            // it is skipped for this tick only.
            if (before[c] == null || before[c].length != ch.n) {
                continue;
            }
            // Starts at 1 because each point is judged together with its inner neighbour i - 1.
            for (int i = 1; i < ch.n; i++) {
                // The movement test uses the chain's own pos and old, scaled by 0.9375. Example: a
                // move of 0.02 gives 0.01875, which is below FAST at 0.025, so that point is
                // skipped.
                if (ch.pos[i].distance(ch.old[i]) * 0.9375f < FAST) {
                    continue; // did not move enough to sweep
                }
                // Example: girth 0.2 at stage thickness 1.5 gives 0.2 * 1.5 * 0.9375 = 0.28125.
                // Anything under 0.12 is raised to 0.12, so thin tips still get a usable capsule.
                float radius = Math.max(0.12f, ch.girth(i, thick) * grow * 0.9375f);
                class_243 from = before[c][i];
                class_243 to = now[c][i];
                class_243 inner = now[c][i - 1];
                class_243 innerBefore = before[c][i - 1];

                boolean any = false;
                for (class_1297 e : near) {
                    if (TOLD.contains(e.method_5628())) {
                        continue;
                    }
                    // The tests below cover the quad between the old span (innerBefore, from) and
                    // the new span (inner, to) by its edges and both diagonals. An entity passed
                    // over by the middle of a fast swing is still caught, not only one touched by
                    // the tip.
                    class_238 box = e.method_5829().method_1014(0.1);
                    // The point's own sweep, the current span, and the spans between the old and new inner point.
                    boolean touch = KaguneSweep.touches(from, to, radius, box)
                        || KaguneSweep.touches(inner, to, radius, box)
                        || (innerBefore != null && (KaguneSweep.touches(innerBefore, from, radius, box)
                        || KaguneSweep.touches(innerBefore, to, radius, box)
                        || KaguneSweep.touches(from, inner, radius, box)));
                    if (touch) {
                        TOLD.add(e.method_5628());
                        any = true;
                        // Reported ids are capped at 16 per send. An entity beyond the cap still
                        // enters TOLD, so it is not reported later in this swing.
                        if (hit.size() < 16) {
                            hit.add(e.method_5628());
                        }
                    }
                }
                // Only recorded for drawing while hitboxes are shown.
                if (class_310.method_1551().method_1561().method_3958()) {
                    SHOWN.addLast(new Swept(from, to, radius, time, any));
                    SHOWN.addLast(new Swept(inner, to, radius, time, any));
                }
            }
        }
        // The held hits are merged into the first judged tick at or after contact.
        if (visual.motionAge < contact) {
            // Before the contact frame: hold the hits until it arrives.
            EARLY.addAll(hit);
            return;
        }
        // Held ids are added after this tick's own, skipping duplicates and stopping at 16.
        for (int id : EARLY) {
            if (hit.size() < 16 && !hit.contains(id)) {
                hit.add(id);
            }
        }
        EARLY.clear();

        // List.copyOf gives the payload its own list, because hit is the reused HIT_TMP and is
        // cleared on the next call.
        if (!hit.isEmpty()) {
            ClientPlayNetworking.send(new SweepPayload(List.copyOf(hit)));
        }
    }

    // ── Wing swept volume ──────────────────────────────────────────────

    /** Each wing strip's points as x, y, z triples in the local space of its band, by name. */
    static final Map<String, float[]> SHAPES = new HashMap<>();

    /**
     * Registers or replaces a strip's points under its band name. wing and pose look up the stem
     * plus "_b0" to "_b3" or "_core", with "_r" for the right side, or the stem alone when no
     * banded shapes exist.
     */
    static void shape(String band, float[] xyz) {
        SHAPES.put(band, xyz);
    }

    /**
     * Shared scratch. KaguneRig writes the band transform into BAND just before place reads it, so
     * each rig call and its place must stay paired. POINT is overwritten for every point.
     */
    private static final Matrix4f BAND = new Matrix4f();
    private static final Vector3f POINT = new Vector3f();

    /** Sweep radius of a wing point. */
    private static final float WING_RADIUS = 0.20f;

    /** Sweep radius of Ayato's wing points. */
    private static final float AYATO_RADIUS = 0.32f;
    /** A wing point that moved less than this is not swept. */
    private static final float WING_FAST = 0.03f;

    /** The animation the strips were judged in. A new one throws the previous pose away. */
    private static KaguneMotion wingMotion = KaguneMotion.NONE;
    /**
     * Motion age at the last wing tick. A lower age under the same motion means a restart.
     */
    private static int wingAge = -1;

    /** The wing strips' points last frame, in world space and in body space. */
    private static class_243[][] wingBefore;
    private static Vector3f[][] wingBodyBefore;

    /** How many sub-steps a timed wing tick is split into. */
    static final int WING_STEPS = 4;

    private static boolean cut(KaguneMotion m) {
        return m == KaguneMotion.WING_SLASH || m == KaguneMotion.SLASH_HIGH || m == KaguneMotion.SLASH_LOW || m == KaguneMotion.SLASH_DOWN
                || m == KaguneMotion.SLASH_RUN
                || m == KaguneMotion.TWIN_VOLLEY || m == KaguneMotion.TWIN_VOLLEY_DOWN || m == KaguneMotion.TWIN_VOLLEY_RUN
                || m == KaguneMotion.SHARD_FLURRY || m == KaguneMotion.SHARD_FLURRY_AIR || m == KaguneMotion.SHARD_FLURRY_RUN;
    }

    private static boolean wingBlow(KaguneMotion m) {
        return m.isAttack()
                || m == KaguneMotion.ATTACK_RUN_1
                || m == KaguneMotion.ATTACK_RUN_2
                || m == KaguneMotion.ATTACK_HIGH_1
                || m == KaguneMotion.ATTACK_HIGH_2
                || cut(m);
    }

    /** Judges the wing strips' sweep since last tick. */
    private static void wing(KaguneVisual visual, class_746 player, KaguneSpace space) {
        KaguneMotion m = visual.motion;
        // Any reason not to judge drops the previous pose outright, since this path reuses no
        // grids. wingMotion is reset so the next blow starts fresh.
        if (!visual.active || !wingBlow(m) || !space.placed() || SHAPES.isEmpty()) {
            wingMotion = KaguneMotion.NONE;
            wingBefore = null;
            wingBodyBefore = null;
            return;
        }
        // A new or restarted motion clears the reported set, the held hits and the timed window
        // index, so timed treats its first window as new.
        if (m != wingMotion || visual.motionAge < wingAge) {
            TOLD.clear();
            EARLY.clear();
            wingBefore = null;
            wingBodyBefore = null;
            wingWindow = -1;
        }
        wingMotion = m;
        wingAge = visual.motionAge;

        boolean ayato = visual.kind == KaguneKind.AYATO;
        String stem = ayato ? "ayato_wing" : "touka_wing";

        // One strip per band when banded shapes exist, else one strip for the whole wing.
        boolean bands = SHAPES.containsKey(stem + "_b0");
        // Ten slots, per = 5 for each side. Bands 0 to 3 take the first four slots and the core
        // takes the fifth. Example: the right band 2 lands in slot 7 and the right core in slot 9.
        // Without bands, only slots 0 and 5 and the cores are filled.
        int per = 5;
        class_243[][] now = new class_243[2 * per][];
        Vector3f[][] body = new Vector3f[2 * per][];
        for (int side = 0; side < 2; side++) {
            String sfx = side == 0 ? "" : "_r";
            // A band the rig declines leaves its slot null, and wingTouch skips null slots. The
            // core is placed only when band 0 succeeds.
            for (int b = 0; b < (bands ? 4 : 1); b++) {
                boolean ok = ayato
                        ? KaguneRig.ayatoWingBand(visual, side, b, BAND)
                        : KaguneRig.wingBand(visual, side, b, BAND);
                if (!ok) {
                    continue;
                }
                place(now, body, side * per + b,
                        SHAPES.get(bands ? (stem + "_b" + b + sfx) : (stem + sfx)), space);
                if (b == 0) {
                    place(now, body, side * per + 4, SHAPES.get(stem + "_core" + sfx), space);
                }
            }
        }

        // Moves with authored hit windows use those.
        MoveTiming.Timing t = MoveTiming.get(visual.kind, m);
        // Authored timing is used only with banded shapes, because pose always samples the four
        // banded strips.
        if (t != null && bands) {
            timed(visual, player, space, t, now, body, per);
            return;
        }

        boolean cut = cut(m);
        boolean flurry = m == KaguneMotion.SHARD_FLURRY || m == KaguneMotion.SHARD_FLURRY_AIR || m == KaguneMotion.SHARD_FLURRY_RUN;
        boolean twin = m == KaguneMotion.TWIN_VOLLEY || m == KaguneMotion.TWIN_VOLLEY_DOWN || m == KaguneMotion.TWIN_VOLLEY_RUN;
        KaguneConfig.Swing t2 = KaguneConfig.get().combat.swing(visual.kind);
        int w0, w1;
        // Example for a cut motion with impact 3: w0 = max(1, -1) = 1, w1 = 9 and c0 = w0, so hits
        // are sent from the first judged frame. Flurries judge from 4 to 11 and send from 5. Twin
        // volleys judge from 1 to 11 and send from 2.
        if (flurry) {
            w0 = 4;
            w1 = 11;
        } else if (twin) {
            w0 = 1;
            w1 = 11;
        } else {
            w0 = cut ? Math.max(1, m.impact() - 4) : t2.phases.windup;
            w1 = cut ? m.impact() + 6 : t2.phases.contactUntil() + 2;
        }
        // The frame from which hits are sent rather than held.
        int c0 = flurry ? 5 : twin ? 2 : cut ? w0 : t2.phases.contactFrom();
        // Outside the window the pose is still recorded below, so the first frame inside it has a
        // previous pose.
        if (wingBefore != null && visual.motionAge >= w0 && visual.motionAge <= w1) {
            wingTouch(player, now, body, visual.motionAge >= c0);
        }
        wingBefore = now;
        wingBodyBefore = body;
    }

    /**
     * Index into the timing's hit list that was active on the last judged tick, or -1 when none.
     * timed uses it to tell when a new window opens.
     */
    private static int wingWindow = -1;

    /**
     * Judges the wing inside a {@link MoveTiming} hit window, rebuilding the pose at sub-steps between
     * last tick and this one so each step sweeps a short arc.
     */
    private static void timed(KaguneVisual visual, class_746 player, KaguneSpace space,
                              MoveTiming.Timing t, class_243[][] now,
                              Vector3f[][] body, int per) {
        int age = visual.motionAge;
        int w = -1;
        // Windows include their start and exclude their end, and the first one containing the age
        // wins. Example: with windows [3,6] and [8,10], age 6 is in none and age 8 is in the
        // second.
        for (int i = 0; i < t.hits().size(); i++) {
            int[] win = t.hits().get(i);
            if (age >= win[0] && age < win[1]) {
                w = i;
                break;
            }
        }
        // Between windows the pose is recorded but nothing is judged. wingWindow keeps its old
        // index, so re-entering the same window does not clear TOLD.
        if (w < 0) {
            wingBefore = now;
            wingBodyBefore = body;
            return;
        }

        // Each new window clears the reported set, so a move with several windows can hit the same
        // entity once per window.
        if (w != wingWindow) {
            TOLD.clear();
            EARLY.clear();
        }
        wingWindow = w;

        // With no previous pose, the start of this tick is rebuilt at partial 0, so the first
        // judged tick still sweeps a full arc.
        if (wingBefore == null) {
            // No previous pose: rebuild the start of this tick.
            Object[][][] half = pose(visual, space, 0f, now.length, per);
            wingBefore = (class_243[][]) half[0];
            wingBodyBefore = (Vector3f[][]) half[1];
        }

        // Steps 1 to 3 are posed at partials 0.25, 0.5 and 0.75, and step 4 uses this tick's pose.
        // Each step sweeps from the previous step's pose. The last pose left in wingBefore is now,
        // so the next tick continues from it.
        for (int s = 1; s <= WING_STEPS; s++) {
            class_243[][] go = now;
            Vector3f[][] gb = body;
            if (s < WING_STEPS) {
                Object[][][] at = pose(visual, space, (float) s / WING_STEPS, now.length, per);
                go = (class_243[][]) at[0];
                gb = (Vector3f[][]) at[1];
            }
            boolean ayato = visual.kind == KaguneKind.AYATO;
            // Only the last step sends, so hits from steps 1 to 3 are held in EARLY and the whole
            // tick's hits go out in one payload. Ayato passes a stillness threshold of 0, so none
            // of its points are skipped, together with the wider AYATO_RADIUS.
            wingTouch(player, go, gb, /*showing*/ s == WING_STEPS,
                    ayato ? 0f : 0.0075f, ayato ? AYATO_RADIUS : WING_RADIUS);
            wingBefore = go;
            wingBodyBefore = gb;
        }
    }

    /** The wing's strips as posed at the given partial tick. */
    private static Object[][][] pose(KaguneVisual visual, KaguneSpace space, float partial,
                                     int slots, int per) {
        class_243[][] world = new class_243[slots][];
        Vector3f[][] body = new Vector3f[slots][];
        boolean ayato = visual.kind == KaguneKind.AYATO;
        String stem = ayato ? "ayato_wing" : "touka_wing";
        for (int side = 0; side < 2; side++) {
            String sfx = side == 0 ? "" : "_r";
            // Always four bands, because pose is reached only through timed, which requires banded
            // shapes.
            for (int b = 0; b < 4; b++) {
                boolean ok = ayato
                        ? KaguneRig.ayatoWingBand(visual, side, b, partial, BAND)
                        : KaguneRig.wingBand(visual, side, b, partial, BAND);
                if (!ok) {
                    continue;
                }
                place(world, body, side * per + b, SHAPES.get(stem + "_b" + b + sfx), space);
                if (b == 0) {
                    place(world, body, side * per + 4, SHAPES.get(stem + "_core" + sfx), space);
                }
            }
        }
        // Returned as a pair: index 0 holds the world-space slots and index 1 the body-space
        // slots, which timed casts back.
        return new Object[][][]{world, body};
    }

    private static void place(class_243[][] world, Vector3f[][] body, int slot, float[] xyz,
                              KaguneSpace space) {
        if (xyz == null) {
            return;
        }
        // Points are read as x, y, z triples, and one or two trailing values are ignored. A
        // missing shape leaves the slot null.
        int n = xyz.length / 3;
        world[slot] = new class_243[n];
        body[slot] = new Vector3f[n];
        for (int i = 0; i < n; i++) {
            BAND.transformPosition(xyz[i * 3], xyz[i * 3 + 1], xyz[i * 3 + 2], POINT);
            // A copy is stored because POINT is overwritten on the next iteration.
            body[slot][i] = new Vector3f(POINT);
            world[slot][i] = space.world(POINT);
        }
    }

    /** Judges the wing with the default stillness threshold and radius. */
    private static void wingTouch(class_746 player, class_243[][] now,
                                  Vector3f[][] body, boolean showing) {
        wingTouch(player, now, body, showing, WING_FAST, WING_RADIUS);
    }

    /**
     * A wing point that moved less than {@code still} in body space is not swept; the rest are judged
     * as spheres of {@code radius} travelling from last pose to this one.
     */
    private static void wingTouch(class_746 player, class_243[][] now, Vector3f[][] body, boolean showing, float still, float radius) {
        List<class_1297> near = player.method_37908().method_8333(player,
                player.method_5829().method_1014(6.0),
                e -> e instanceof class_1309 && e.method_5805() && !e.method_7325() && !TOLD.contains(e.method_5628()));
        boolean drawing = class_310.method_1551().method_1561().method_3958();
        long time = player.method_37908().method_8510();

        List<Integer> hit = new ArrayList<>();
        for (int slot = 0; slot < now.length; slot++) {
            class_243[] to = now[slot];
            class_243[] from = wingBefore[slot];
            // Slots that are empty in either pose, or whose point count changed, are skipped for
            // this step.
            if (to == null || from == null || from.length != to.length || wingBodyBefore[slot] == null) {
                continue;
            }
            for (int i = 0; i < to.length; i++) {
                // Movement is measured in body space against still. World positions are used only
                // for the sweep itself.
                if (body[slot][i].distance(wingBodyBefore[slot][i]) < still) {
                    continue; // did not move
                }
                boolean any = false;
                for (class_1297 e : near) {
                    if (TOLD.contains(e.method_5628())) {
                        continue;
                    }
                    class_238 box = e.method_5829().method_1014(0.05);
                    if (KaguneSweep.touches(from[i], to[i], radius, box)) {
                        TOLD.add(e.method_5628());
                        any = true;
                        if (hit.size() < 16) {
                            hit.add(e.method_5628());
                        }
                    }
                }
                if (drawing && (any || i % 3 == 0)) {
                    // Every third point stands in for the surface to keep the draw list small.
                    SHOWN.addLast(new Swept(from[i], to[i], radius, time, any));
                }
            }
        }

        // Before the contact frame: hold the hits until it arrives.
        if (!showing) {
            EARLY.addAll(hit);
            return;
        }
        // Same merge as in touch: held ids are added after this step's, skipping duplicates and
        // stopping at 16.
        for (int id : EARLY) {
            if (hit.size() < 16 && !hit.contains(id)) {
                hit.add(id);
            }
        }
        EARLY.clear();

        if (!hit.isEmpty()) {
            ClientPlayNetworking.send(new SweepPayload(List.copyOf(hit)));
        }
    }

    /**
     * Draws the recently swept segments while hitboxes are shown: red where they hit, yellow where not,
     * with a cross at the end marking the radius.
     */
    private static void render(WorldRenderContext context) {
        class_310 mc = class_310.method_1551();
        // Expiry happens only here, so with no world loaded the queue is left untouched.
        if (SHOWN.isEmpty() || mc.field_1687 == null) {
            return;
        }
        long time = mc.field_1687.method_8510();
        // Entries are appended in time order, so removing from the front until one is within
        // SHOWN_TICKS drops every older one. Example: at time 100, an entry from 79 goes and one
        // from 80 stays.
        while (!SHOWN.isEmpty() && time - SHOWN.peekFirst().at() > SHOWN_TICKS) {
            SHOWN.removeFirst();
        }
        class_4597 buffers = context.consumers();
        // Expired entries are dropped even while the overlay is hidden, though new ones are queued
        // only while it is shown.
        if (SHOWN.isEmpty() || buffers == null || !mc.method_1561().method_3958()) {
            return;
        }

        class_4587 stack = context.matrixStack() != null ? context.matrixStack() : new class_4587();
        class_243 camera = context.camera().method_19326();
        class_4587.class_4665 pose = stack.method_23760();
        class_4588 lines = buffers.getBuffer(class_1921.method_23594());
        for (Swept s : SHOWN) {
            int r = 255;
            int g = s.hit() ? 40 : 210;
            int b = 40;
            line(lines, pose, camera, s.start(), s.end(), r, g, b);

            // A cross at the end shows the sweep radius.
            class_243 way = s.end().method_1020(s.start());
            // The first cross arm is derived from the segment and the unit y vector, then scaled
            // to the radius. When the segment is near zero length, or the result is, the x axis is
            // used instead. The second arm is vertical, and each arm spans one radius on either
            // side of the end.
            class_243 across = way.method_1027() < 1.0e-6 ? new class_243(1, 0, 0) : way.method_1036(new class_243(0, 1, 0));
            if (across.method_1027() < 1.0e-6) {
                across = new class_243(1, 0, 0);
            }
            across = across.method_1029().method_1021(s.radius());
            line(lines, pose, camera, s.end().method_1020(across), s.end().method_1019(across), r, g, b);
            line(lines, pose, camera, s.end().method_1023(0, s.radius(), 0), s.end().method_1031(0, s.radius(), 0), r, g, b);
        }
    }

    /** The lines render type takes a normal per vertex; the segment's own direction is used. */
    private static void line(class_4588 lines, class_4587.class_4665 pose, class_243 camera,
                             class_243 a, class_243 b, int r, int g, int bl) {
        // Vertex positions are made relative to the camera. The normal falls back to the y axis
        // for a degenerate segment.
        class_243 n = b.method_1020(a);
        n = n.method_1027() < 1.0e-8 ? new class_243(0, 1, 0) : n.method_1029();
        lines.method_56824(pose, (float) (a.field_1352 - camera.field_1352), (float) (a.field_1351 - camera.field_1351), (float) (a.field_1350 - camera.field_1350))
                .method_1336(r, g, bl, 255).method_60831(pose, (float) n.field_1352, (float) n.field_1351, (float) n.field_1350);
        lines.method_56824(pose, (float) (b.field_1352 - camera.field_1352), (float) (b.field_1351 - camera.field_1351), (float) (b.field_1350 - camera.field_1350))
                .method_1336(r, g, bl, 255).method_60831(pose, (float) n.field_1352, (float) n.field_1351, (float) n.field_1350);
    }

}
