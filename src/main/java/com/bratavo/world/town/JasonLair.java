/*
 * Lays out the lair as a Blueprint in three passes (yard, then lobby, then hall) and keeps saved
 * per-level state so a Yamori keeps returning to it. buildAlone makes the layout, places it at one
 * spot and summons a Yamori straight away. tick takes a player and finds the lair piece of the
 * structure they stand in. It summons when no living Yamori is within 64 blocks of the door and
 * the recorded entry is missing or at least RESPAWN ticks old. fell stamps a death time, so the
 * wait also runs from a death. State keeps {what, when} per door position and marks itself dirty
 * only on a change or a refresh.
 */
package com.bratavo.world.town;

import com.bratavo.BrataVo;
import com.bratavo.block.SignboardBlock;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.registry.ModBlocks;
import com.bratavo.registry.ModEntities;
import com.bratavo.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_18;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3341;
import net.minecraft.class_3419;
import net.minecraft.class_3443;
import net.minecraft.class_3449;
import net.minecraft.class_4284;
import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_7225;
import net.minecraft.class_7924;

/**
 * The Yamori's lair: a fenced yard, a lobby across the entrance and a round hall with a chair at
 * its centre, plus the saved state that brings its Yamori back.
 */
public final class JasonLair {
    private JasonLair() {}

    /**
     * Key of the structure type; tick uses it to find the lair that contains the player's
     * position.
     */
    public static final class_5321<class_3195> KEY =
            class_5321.method_29179(class_7924.field_41246, BrataVo.id("jason_lair"));
    /**
     * Loot table used by both chests, the one in the lobby and the one on the gallery.
     */
    private static final class_5321<class_52> LOOT =
            class_5321.method_29179(class_7924.field_50079, BrataVo.id("chests/jason_lair"));

    /**
     * Passed to the Blueprint as its top; the highest block written is the raised roof centre at
     * ROOF + 1 = 18.
     */
    static final int HEIGHT = 20;
    /**
     * CX and CZ take the centre of this block, (11.5, 13.5), as the hall's centre; the door where
     * a Yamori appears is three blocks forward at z 10.
     */
    static final int CHAIR_X = 11, CHAIR_Z = 13;
    /** Ticks before a Yamori is summoned again. */
    public static final long RESPAWN = 24000L;

    // Centre of the round hall and its ring radii.
    private static final double CX = JasonLair.CHAIR_X + 0.5, CZ = JasonLair.CHAIR_Z + 0.5;
    /**
     * Rings are measured from (CX, CZ) by radius(). The solid outer wall runs from R out to 10.25,
     * the window ring from R - WALL = 8.15 to R, the gallery from ARENA to 8.15, and the arena
     * lies inside ARENA.
     */
    private static final double R = 9.4, ARENA = 6.6, WALL = 1.25, SHELL = 0.85;
    /**
     * GALLERY is the gallery floor height and ROOF the height of the roof ring; LOBBY_TOP (4) is
     * one above GALLERY, so lobby ceilings and gallery rails share a height.
     */
    private static final int GALLERY = 3, ROOF = 17, PANELS = 20;
    // Lobby: spans x 5..18 from the front wall at z 1, ceiling at y 4.
    private static final int LX0 = 5, LX1 = 18, LZ = 1, LOBBY_TOP = 4;

    /**
     * The layout depends only on the random sequence, so the same seed gives the same lair.
     */
    static Blueprint block(class_5819 rand) {
        Blueprint out = new Blueprint(24, 24, -2, HEIGHT);
        yard(out, rand);
        lobby(out, rand);
        hall(out, rand);
        return out;
    }

    public static void buildAlone(class_3218 level, class_2338 pos, class_2350 front) {
        // Seeding from the position's long value makes a rebuild at the same spot repeat every
        // random choice.
        Blueprint bp = block(class_5819.method_43049(pos.method_10063()));
        bp.finish();
        Placement p = new Placement(pos.method_10263(), pos.method_10264(), pos.method_10260(),
                front, false, bp.w, bp.d);
        bp.emit(level, class_3341.method_14665(), p, level.method_8409());
        // The Yamori stands at the door three blocks in front of the chair, with yaw 180 turned
        // through the placement's facing.
        summon(level, p.world(JasonLair.CHAIR_X, 0, JasonLair.CHAIR_Z - 3), p.yaw(180.0F),
                p.world(JasonLair.CHAIR_X, 0, JasonLair.CHAIR_Z));
    }

    /**
     * Picks from three blocks with weights 6, 3 and 1 out of 10.
     */
    private static class_2248 stone(class_5819 rand) {
        int r = rand.method_43048(10);
        return r < 6 ? class_2246.field_10056 : r < 9 ? class_2246.field_10416 : class_2246.field_10065;
    }

    // The yard: a mixed ground cover, a fence round three sides and the front with a gate gap,
    // gate posts with a sign, and two seated residents.
    private static void yard(Blueprint bp, net.minecraft.class_5819 rand) {
        // M is the last index of the 24-wide grid.
        int M = 23;
        for (int x = 0; x <= M; x++)
            for (int z = 0; z <= M; z++) {
                // r runs 0..11, giving the four ground blocks weights 6, 3, 2 and 1 out of 12.
                int r = rand.method_43048(12);
                bp.set(x, -1, z, r < 6 ? class_2246.field_10253 : r < 9 ? class_2246.field_10445
                        : (r < 11 ? class_2246.field_10340 : class_2246.field_9989));
                // The r == 0 cells (1 in 12) get a block on top only outside radius 10.4, off the
                // fence lines and behind the front two rows.
                if (r == 0 && JasonLair.radius(x, z) > 10.4 && x > 0 && x < M && z > 1 && z < M)
                    bp.set(x, 0, z, class_2246.field_10428);
            }
        // Each i fences the x 0 side, the x M side and the back row; the front row skips x 9..14,
        // leaving x 10..13 open between the gate posts.
        for (int i = 0; i <= M; i++) {
            JasonLair.fence(bp, 0, i);
            JasonLair.fence(bp, M, i);
            JasonLair.fence(bp, i, M);
            // Leave the gate gap in the front fence.
            if (i < 9 || i > 14)
                JasonLair.fence(bp, i, 0);
        }
        // Gate posts fill x 9 and 14, the two front cells the fence loop left empty, from y 0 up
        // to a top block at y 3.
        for (int x : new int[] { 9, 14 }) {
            bp.fill(x, 0, 0, x, 2, 0, class_2246.field_28892);
            bp.set(x, 3, 0, class_2246.field_22110);
            bp.facing(x, 2, 0, class_2246.field_10279, class_2350.field_11043);
        }
        bp.signboard(9, 1, 0, class_2350.field_11043, SignboardBlock.Design.AOGIRI);
        bp.set(5, 0, 2, class_2246.field_16333);
        bp.set(5, 1, 2,
                class_2246.field_17350.method_9564().method_11657(class_2741.field_12548, true));
        bp.facing(4, 0, 2, ModBlocks.GREEN_CHAIR, class_2350.field_11035);
        // Each seated resident is placed on its chair cell with yaw 180.
        bp.spawn(4, 0, 2, 180.0F, Residents.aogiriSeated(false));
        bp.facing(19, 0, 2, ModBlocks.GREEN_CHAIR, class_2350.field_11035);
        bp.spawn(19, 0, 2, 180.0F, Residents.aogiriSeated(false));
    }

    private static void fence(Blueprint bp, int x, int z) {
        bp.set(x, 0, z, class_2246.field_10625);
        bp.set(x, 1, z, class_2246.field_10576);
    }

    /**
     * Distance from a cell's centre to the hall centre. For example, cell (11, 13) gives 0 and
     * cell (11, 1) gives 12, outside the hall.
     */
    private static double radius(int x, int z) {
        return Math.hypot(x + 0.5 - JasonLair.CX, z + 0.5 - JasonLair.CZ);
    }

    /**
     * For each column x 5..18 it walks back from the front wall and breaks at the hall's outer
     * edge. At x 11, radius is |z - 13|, so only z 1..2 are lobby; at x 5 the dx of 6 lets it run
     * to z 4.
     */
    private static void lobby(Blueprint bp, net.minecraft.class_5819 rand) {
        for (int x = JasonLair.LX0; x <= JasonLair.LX1; x++)
            for (int z = JasonLair.LZ; z <= 23; z++) {
                // Stop where the hall's outer wall begins.
                if (JasonLair.radius(x, z) <= 10.25)
                    break;
                // Rim cells (both side columns and the front row) get walls from y 0 to 3; inner
                // cells get only floor and ceiling.
                boolean rim = x == LX0 || x == LX1 || z == LZ;
                bp.set(x, -1, z, rand.method_43048(4) == 0 ? class_2246.field_10416 : class_2246.field_10056);
                if (rim) {
                    for (int y = 0; y < LOBBY_TOP; y++)
                        bp.set(x, y, z, y < 2 ? class_2246.field_28900 : stone(rand));
                }
                bp.set(x, LOBBY_TOP, z, rim ? class_2246.field_28892 : class_2246.field_10360);
                // Columns at x 8 and 15 run full height behind the front row.
                if (x == 8 || x == 15)
                    if (z > LZ)
                        bp.fill(x, 0, z, x, 3, z, class_2246.field_10576);
            }
        // Opens a doorway three wide and three high in the front wall at x 10..12, in line with
        // the gate gap.
        bp.clear(10, 0, 1, 12, 2, 1);
        // The front wall at x 7 and 16 has its y 1..2 cells replaced.
        for (int x : new int[] { 7, 16 })
            bp.fill(x, 1, 1, x, 2, 1, class_2246.field_10576);
        // Furniture and decoration.
        bp.set(6, 0, 3, class_2246.field_10166);
        bp.set(6, 1, 3, class_2246.field_10481);
        bp.set(17, 0, 2, class_2246.field_10166);
        bp.set(16, 0, 4, class_2246.field_10481);
        bp.set(17, 3, 2, class_2246.field_10343);
        bp.set(6, 3, 4, class_2246.field_10343);
        bp.lantern(10, LOBBY_TOP - 1, 3, true);
        bp.lantern(13, LOBBY_TOP - 1, 3, true);
        // Loot chest placed with LOOT.
        bp.loot(7, 0, 2, class_2246.field_16328, class_2350.field_11035, LOOT);
        bp.facing(9, 0, 3, ModBlocks.GREEN_CHAIR, class_2350.field_11035);
        // This resident at x 9 is the only one built with true.
        bp.spawn(9, 0, 3, 180.0F, Residents.aogiriSeated(true));
        bp.facing(14, 0, 3, ModBlocks.GREEN_CHAIR, class_2350.field_11035);
        bp.spawn(14, 0, 3, 180.0F, Residents.aogiriSeated(false));
    }

    /**
     * Scans the whole 24 by 24 grid, skips cells beyond 10.25, and sorts the rest by radius into
     * wall, windows, gallery or arena.
     */
    private static void hall(Blueprint bp, net.minecraft.class_5819 rand) {
        int last = 23;
        for (int x = 0; x <= last; x++)
            for (int z = 0; z <= last; z++) {
                double r = JasonLair.radius(x, z);
                if (r > 10.25) {
                    continue;
                }
                // Outer wall: columns from y 0 to 16 with band rows at y 5 and 11 (y % 6 == 5),
                // capped at ROOF.
                if (r > R) {
                    bp.set(x, -1, z, class_2246.field_10056);
                    for (int y = 0; y < ROOF; y++)
                        bp.set(x, y, z, y < 2 ? class_2246.field_28900 : y % 6 == 5 ? class_2246.field_28892
                                : stone(rand));
                    bp.set(x, ROOF, z, class_2246.field_28892);
                    continue;
                }
                bp.set(x, -1, z, class_2246.field_10056);
                // atan2 maps the cell's angle to t in -10..10 panel widths; f is the position
                // across one panel, 0..1. A cell due +x of the centre has angle 0, so f is 0,
                // which is a panel edge.
                if (r > R - WALL) {
                    // The window ring: PANELS panels around the hall, each a fraction f across.
                    double t = Math.atan2(z + 0.5 - JasonLair.CZ, x + 0.5 - JasonLair.CX)
                            / (2.0 * Math.PI) * 20.0;
                    double f = t - Math.floor(t);
                    for (int y = 0; y < ROOF; y++)
                        bp.set(x, y, z,
                                y <= GALLERY ? (y < 2 ? class_2246.field_28900 : class_2246.field_10093)
                                : barWindow(f, y));
                    bp.set(x, ROOF, z, class_2246.field_28892);
                    continue;
                }
                // Gallery band: y 0..2 are solid, and cells with r at most 7.6 form the inner face
                // with a rail at y 4 above the floor at GALLERY.
                if (r > ARENA) {
                    // The gallery round the arena, railed on its inner edge.
                    for (int y = 0; y < GALLERY; y++)
                        bp.set(x, y, z, r <= 7.6 ? class_2246.field_10172 : class_2246.field_10056);
                    bp.set(x, GALLERY, z, class_2246.field_10360);
                    if (r <= 7.6)
                        bp.set(x, GALLERY + 1, z, class_2246.field_10576);
                } else {
                    // Checkered arena floor.
                    bp.set(x, -1, z, ((x >> 1) + (z >> 1)) % 2 == 0 ? class_2246.field_10107
                            : class_2246.field_10458);
                }
                // The roof rises one block over the middle, with a skylight at its centre.
                int y = (r > 5.0) ? ROOF : ROOF + 1;
                bp.set(x, y, z, r < 2.6 ? class_2246.field_10033 : (r > 5.0 ? class_2246.field_28896 : class_2246.field_28892));
                if (y > ROOF)
                    bp.set(x, ROOF, z, class_2246.field_10124);
            }
        // The passage from the lobby into the arena.
        for (int z = LZ; z <= last; z++) {
            // Walks the three-wide passage x 10..12 until the centre column reaches the arena. At
            // x 11 radius is |z - 13|, so it stops at z 7 and carves z 1..6.
            if (radius(11, z) <= ARENA)
                break;
            for (int x = 10; x <= 12; x++) {
                // Front-row cells outside R are skipped; the lobby doorway already opened them.
                if (radius(x, z) <= R || z > LZ)
                    bp.clear(x, 0, z, x, 2, z);
                // Where the passage crosses the gallery's inner band, a rail is set at y 4 along
                // its edges.
                if (radius(x, z) > ARENA && radius(x, z) <= 7.6)
                    bp.set(x, LOBBY_TOP, z, class_2246.field_10576);
            }
        }
        // Three steps up to the gallery.
        for (int i = 0; i < 3; i++) {
            // Steps at z 18, 19 and 20 rise one per row (stair at height i), filled beneath,
            // toward the gallery floor.
            int z = CHAIR_Z + 5 + i;
            bp.fill(CHAIR_X, 0, z, CHAIR_X, i - 1, z, class_2246.field_10056);
            bp.stairs(CHAIR_X, i, z, class_2246.field_10392, class_2350.field_11035, false);
        }
        // Clears y 4..5 at z 21 above where the steps come out.
        bp.clear(CHAIR_X, LOBBY_TOP, 21, CHAIR_X, LOBBY_TOP + 1, 21);
        // Pressure plates on the gallery rail at eight points round the arena.
        for (int i = 0; i < 8; i++) {
            // Angles are offset by half a step so none lies on an axis. For i = 0, a = π/8 gives x
            // = floor(11.5 + 6.56) = 18 and z = floor(13.5 + 2.72) = 16.
            double a = (i + 0.5) / 8.0 * 2.0 * Math.PI;
            int x = (int) Math.floor(CX + Math.cos(a) * 7.1);
            int z = (int) Math.floor(CZ + Math.sin(a) * 7.1);
            // A plate goes only where y 4 below is filled, which is on the rail band.
            if (bp.inside(x, LOBBY_TOP + 1, z) && !bp.isEmpty(x, LOBBY_TOP, z))
                bp.set(x, LOBBY_TOP + 1, z, class_2246.field_16541);
        }
        // Four chains hanging from the roof, each ending in a hanging lantern.
        for (int[] c : new int[][] { { 7, 10 }, { 15, 10 }, { 7, 16 }, { 15, 16 } }) {
            bp.fill(c[0], 9, c[1], c[0], ROOF, c[1], class_2246.field_23985);
            bp.set(c[0], 8, c[1],
                    (class_2680) class_2246.field_22110.method_9564().method_11657(class_2741.field_16561, true));
        }
        // The chair, with chains either side of it up to the roof.
        bp.stairs(CHAIR_X, 0, CHAIR_Z, class_2246.field_10616, class_2350.field_11035, false);
        bp.fill(CHAIR_X - 1, 2, CHAIR_Z, CHAIR_X - 1, ROOF, CHAIR_Z, class_2246.field_23985);
        bp.fill(CHAIR_X + 1, 2, CHAIR_Z, CHAIR_X + 1, ROOF, CHAIR_Z, class_2246.field_23985);
        bp.set(CHAIR_X, 0, CHAIR_Z + 1,
                class_2246.field_23985.method_9564().method_11657(class_2741.field_12496,
                        class_2350.class_2351.field_11051));
        bp.set(14, 0, CHAIR_Z, class_2246.field_16335);
        bp.set(14, 0, CHAIR_Z + 1, class_2246.field_10333);
        bp.set(14, 0, CHAIR_Z - 1, class_2246.field_16337);
        bp.set(CHAIR_X - 3, 0, CHAIR_Z + 1, class_2246.field_10593);
        // Scatter blocks round the chair, thinner further out.
        for (int x = CHAIR_X - 3; x <= CHAIR_X + 3; x++)
            for (int z = CHAIR_Z - 3; z <= CHAIR_Z + 3; z++) {
                // d is the Manhattan distance from the chair. d 1..4 is allowed, so the far
                // corners are skipped, and filled cells are left alone. The chance is 1 in (2 +
                // d): 1 in 3 beside the chair, 1 in 6 at d 4.
                int d = Math.abs(x - CHAIR_X) + Math.abs(z - CHAIR_Z);
                if (d == 0 || d > 4) {
                    continue;
                }
                if (!bp.isEmpty(x, 0, z) || rand.method_43048(2 + d) != 0)
                    continue;
                bp.set(x, 0, z, class_2246.field_10091);
            }
        // (16, 19) lies at radius 7.1, in the gallery band, so this chest stands on the gallery
        // floor at y 4.
        bp.loot(16, 4, 19, class_2246.field_10034, class_2350.field_11043, LOOT);
    }

    /** One block of a window panel: frame on the panel's edges, on each panel's bottom row and in
     *  an arch at its head; glass elsewhere. */
    private static class_2248 barWindow(double t, int y) {
        // m is the row within a five-row panel: y 4, 9 and 14 give 0, the sill. w is 0 at a
        // panel's middle and 1 at its edges; w above 0.72 is frame. The arch narrows the glass to
        // w ≤ 0.55 on row 3 and w ≤ 0.35 on row 4, so f = 0.5 is glass on every row but the sill.
        int m = ((y - GALLERY) - 1) % 5;
        double w = Math.abs(t - 0.5) * 2.0;
        boolean v = w > 0.72, sill = m == 0, arch = (m == 4 && w > 0.35) || (m == 3 && w > 0.55);
        return v || sill || arch ? class_2246.field_10058 : class_2246.field_10458;
    }

    // -- lair state: one entry per hall, recording whether its Yamori is there or fell ----------

    public static void tick(class_3222 player) {
        class_3218 level = player.method_51469();
        // Looks up the KEY structure at the player's block position.
        class_3449 region = level.method_27056().method_41413(player.method_24515(),
                st -> st.method_40225(KEY));
        if (!region.method_16657()) {
            return;
        }
        Placement place = null;
        // Takes the placement of the first LAIR piece; with none there is no chair or door to act
        // on.
        for (class_3443 piece : region.method_14963()) {
            if (piece instanceof PlotPiece plotPiece && plotPiece.kind() == TownPlan.Kind.LAIR) {
                place = plotPiece.placement();
                break;
            }
        }
        if (place == null) {
            return;
        }
        // The door position is both the State key and the summon point, so every lair has one
        // entry.
        class_2338 door = place.world(CHAIR_X, 0, CHAIR_Z - 3);
        JasonLair.State st = JasonLair.State.of(level);
        long now = level.method_8510();
        // A Yamori is already alive near the hall: just note it.
        if (!level.method_8390(GhoulEntity.class, new class_238(door).method_1014(64.0), g -> g.isYamori() && g.method_5805()).isEmpty()) {
            st.put(door, JasonLair.State.THERE, now);
            return;
        }
        long[] last = st.get(door);
        // Any entry younger than RESPAWN, THERE or FELL, blocks summoning. The wait runs from the
        // last time a Yamori was seen or fell; a fall at tick 1000 allows the next summon from
        // 25000.
        boolean mine = last != null && now - last[1] < JasonLair.RESPAWN;
        if (mine) {
            return;
        }
        // The new Yamori is recorded at once, and the player gets a coloured message and a sound
        // at the door.
        JasonLair.summon(level, door, place.yaw(180.0F), place.world(CHAIR_X, 0, CHAIR_Z));
        st.put(door, JasonLair.State.THERE, now);
        player.method_7353(
                class_2561.method_43471("entity.bratavo.ghoul.yamori.lair").method_27692(class_124.field_1079), false);
        level.method_8396(null, door, ModSounds.RINKAKU_TEAR, class_3419.field_15251, 1.4F, 0.5F);
    }

    /**
     * If the entity type yields null, nothing is spawned.
     */
    private static void summon(class_3218 level, class_2338 door, float yaw, class_2338 chair) {
        GhoulEntity y = ModEntities.GHOUL.method_5883(level);
        if (y == null) {
            return;
        }
        // Stands the Yamori on the door block's centre, turns body and head to the same yaw, then
        // ties it to the door and seat before adding it to the level.
        y.method_5808(door.method_10263() + 0.5, door.method_10264(), door.method_10260() + 0.5, yaw, 0.0F);
        y.method_5847(yaw);
        y.method_5636(yaw);
        y.becomeYamori(true);
        y.setLair(door, 12);
        y.setSeat(chair);
        level.method_8649(y);
    }

    /** Records that the Yamori of the lair at this hall fell. */
    public static void fell(class_3218 level, class_2338 door) {
        // A FELL after THERE is always stored, since the state changed; a repeat FELL within 200
        // ticks is ignored.
        JasonLair.State.of(level).put(door, JasonLair.State.FELL, level.method_8510());
    }

    /** Saved lair state: {what, when} keyed by the hall position. */
    private static final class State extends class_18 {
        /**
         * Codes kept in slot 0 of each entry; slot 1 holds the game time.
         */
        static final long THERE = 1L;
        static final long FELL = 2L;

        /**
         * There is one instance per level, saved under "bratavo_lairs", so each dimension keeps
         * its own lairs.
         */
        static JasonLair.State of(class_3218 level) {
            return level.method_17983().method_17924(new class_18.class_8645(JasonLair.State::new, JasonLair.State::load,
                    class_4284.field_45077), "bratavo_lairs");
        }

        /**
         * Keyed by the door position's long value; each value is a two-slot array {what, when}.
         */
        private final Map<Long, long[]> lairs = new HashMap<>(); // {what, when}

        long[] get(class_2338 door) {
            return lairs.get(door.method_10063());
        }

        /** Stores a change of state at once; the same state is refreshed at most every 200 ticks. */
        void put(class_2338 door, long what, long when) {
            // With THERE stored at tick 100, THERE at 250 is dropped, THERE at 300 is stored, and
            // FELL at 150 would be stored at once. Each store marks the data dirty so it is saved.
            long[] old = lairs.get(door.method_10063());
            if (old == null || old[0] != what || when - old[1] >= 200L) {
                lairs.put(door.method_10063(), new long[] { what, when });
                method_80();
            }
        }

        static JasonLair.State load(class_2487 tag, class_7225.class_7874 lookup) {
            JasonLair.State st = new JasonLair.State();
            // Reads the "Lairs" list of compound entries, each holding At, What and When, in the
            // form method_75 writes.
            class_2499 list = tag.method_10554("Lairs", 10);
            for (int i = 0; i < list.size(); i++) {
                class_2487 e = list.method_10602(i);
                st.lairs.put(e.method_10537("At"), new long[] { e.method_10537("What"), e.method_10537("When") });
            }
            return st;
        }

        @Override
        public class_2487 method_75(class_2487 tag, class_7225.class_7874 lookup) {
            // Writes one compound per lair with its key and both slots, under "Lairs", for load to
            // read back.
            class_2499 list = new class_2499();
            lairs.forEach((at, wh) -> {
                class_2487 e = new class_2487();
                e.method_10544("At", at);
                e.method_10544("What", wh[0]);
                e.method_10544("When", wh[1]);
                list.add(e);
            });
            tag.method_10566("Lairs", list);
            return tag;
        }
    }
}
