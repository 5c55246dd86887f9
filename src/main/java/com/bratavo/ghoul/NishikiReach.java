package com.bratavo.ghoul;

import com.bratavo.BrataVo;
import com.bratavo.util.Tasks;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

/**
 * Where the kakuja limbs reach, and what they touch: per-frame limb positions of the measured
 * clips, loaded from {@code /assets/bratavo/reach/}, and the hit tests swept along them.
 *
 * <p>Positions are stored relative to the player's feet and facing (forward / up / side), so the
 * same rows work at any yaw. Each window is {@code part:from:to[:radius]}, with {@code from} and
 * {@code to} in player ticks; rows are sampled {@link #STEPS} per tick.
 */
final class NishikiReach {
    /** Position rows per tick. */
    static final int STEPS = 4;
    /** Default reach radius. */
    static final double REACH = 0.62;
    /**
     * Column offsets of each part's tip in a row; a part's midpoint sits 3 columns after its tip.
     * The claw, with its blade, spans columns 0 to 20, the foot starts at 6 and the sting at 21.
     */
    static final int CLAW = 0, FOOT = 6, STING = 21;
    /** Column offsets of the blade's points, walked in order by {@link #blade}. */
    private static final int[] BLADE = {CLAW, CLAW + 3 * 4, CLAW + 3 * 5, CLAW + 3, CLAW + 3 * 6};
    /**
     * Extra ticks a Touka strike runs behind its clip schedule.
     */
    private static final int TOUKA_LAG = 1;

    static final String NISHIKI = "kakuja_nishiki_";
    static final String TOUKA = "kakuja_touka_";
    static final String RIZE = "kakuja_kaneki_";
    static final String AYATO = "kakuja_ayato_";

    record Window(int part, int from, int to, double radius) {}
    /** A measured clip: its player-tick length, windows, and the per-step position rows. */
    record Clip(int length, Window[] windows, float[][] pts) {}
    interface Hit { void on(class_1309 entity, int part, class_243 at); }

    /**
     * Filled once, on first use, by clips(); null until then.
     */
    private static Map<String, Clip> clips;

    /**
     * A file that is missing is skipped. A parse error drops the rest of that file but keeps the
     * lines already read. Whatever was loaded is kept and never reloaded, even if it is empty.
     */
    private static synchronized Map<String, Clip> clips() {
        if (clips == null) {
            Map<String, Clip> out = new HashMap<>();
            for (String file : new String[]{"nishiki_kakuja", "nishiki_kagune", "touka_kakuja", "rize_kakuja", "ayato_kakuja", "ayato_kagune"}) {
                try (InputStream in = NishikiReach.class.getResourceAsStream("/assets/bratavo/reach/" + file + ".txt")) {
                    if (in == null) continue;
                    BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                    // each line: name|length|windows|rows
                    for (String line; (line = r.readLine()) != null; ) {
                        // Lines with fewer than four fields are skipped, and so are blank lines.
                        String[] f = line.trim().split("\\|");
                        if (f.length < 4) continue;
                        // An empty window field gives a clip with no windows, which strikes
                        // nothing.
                        String[] ws = f[2].isEmpty() ? new String[0] : f[2].split(",");
                        Window[] wins = new Window[ws.length];
                        for (int i = 0; i < ws.length; i++) {
                            String[] w = ws[i].split(":");
                            // The claw flag only picks Touka's default radius.
                            boolean blade = "claw".equals(w[0]);
                            // without an explicit radius, Touka's clips use tighter defaults
                            double radius = w.length >= 4 ? Double.parseDouble(w[3])
                                : file.equals("touka_kakuja") ? (blade ? 0.50 : 0.32) : REACH;
                            // Any part name other than foot or sting is read as the claw.
                            wins[i] = new Window("foot".equals(w[0]) ? FOOT : "sting".equals(w[0]) ? STING : CLAW,
                                Integer.parseInt(w[1]), Integer.parseInt(w[2]), radius);
                        }
                        // A later line with the same name replaces an earlier one, across files
                        // too, in the order the files are listed.
                        out.put(f[0], new Clip(Integer.parseInt(f[1]), wins, rows(f[3])));
                    }
                } catch (Exception e) {
                    BrataVo.LOGGER.warn("nishiki reach: {}", e.toString());
                }
            }
            // Published only after every file has been read, so other callers never see a
            // half-filled map.
            clips = out;
        }
        return clips;
    }

    /** A line's rows field: rows are split on ';' and columns on ','. Rows can have different lengths. */
    static float[][] rows(String field) {
        String[] rows = field.split(";");
        float[][] pts = new float[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            String[] c = rows[i].split(",");
            pts[i] = new float[c.length];
            for (int k = 0; k < c.length; k++) pts[i][k] = Float.parseFloat(c[k]);
        }
        return pts;
    }

    static String name(String move, String sit) { return name(NISHIKI, move, sit); }

    /**
     * For example, who "kakuja_touka_" with move "a" and sit "b" gives "kakuja_touka_a_b"; with a
     * null sit it gives "kakuja_touka_a".
     */
    static String name(String who, String move, String sit) { return who + move + (sit == null ? "" : "_" + sit); }

    /** The measured clip names, qualified. */
    static Set<String> names() { return Collections.unmodifiableSet(clips().keySet()); }

    /** The situational take if measured, else its base. */
    static Clip of(String move, String sit) { return of(NISHIKI, move, sit); }

    /**
     * A null sit, or a situational take that was never measured, falls back to the base clip.
     */
    static Clip of(String who, String move, String sit) {
        Clip c = sit == null ? null : clips().get(name(who, move, sit));
        return c != null ? c : clips().get(name(who, move, null));
    }

    /** A point in world space from the {@code [forward, up, side]} triple at {@code off} in this
     * row, relative to the player's feet and yaw. */
    static class_243 at(class_1657 player, float[] row, int off) {
        // Yaw is in degrees. At yaw 0, forward is +z and side is -x; up is added without rotation.
        float yaw = player.method_36454() * (float) (Math.PI / 180);
        double fx = -class_3532.method_15374(yaw), fz = class_3532.method_15362(yaw);
        double rx = -class_3532.method_15362(yaw), rz = -class_3532.method_15374(yaw);
        double a = row[off], u = row[off + 1], s = row[off + 2];
        return player.method_19538().method_1031(fx * a + rx * s, u, fz * a + rz * s);
    }

    /** The segment from p to q against the box grown by the radius (capped at 0.5): a hit
     * point, or null. */
    private static class_243 touch(class_238 box, class_243 p, class_243 q, double radius) {
        // The radius is capped at 0.5, so a wider window grows the box no further. Endpoints are
        // checked first so a segment lying wholly inside the box still counts.
        class_238 grown = box.method_1014(Math.min(radius, 0.5));
        if (grown.method_1006(p)) return p;
        if (grown.method_1006(q)) return q;
        return grown.method_992(p, q).orElse(null);
    }

    /** Tests rows {@code a..b} against the box: the part's midpoint-to-tip segment, the tip's path
     * to the next row, and for claws the blade's segments. */
    private static class_243 sweep(class_1657 player, Clip c, Window w, class_238 box, int a, int b) {
        // a can be negative (tick 0 asks for row -4), and b can run past the end; both are clamped
        // to the rows that exist.
        int last = c.pts.length - 1;
        for (int i = Math.max(0, a); i <= Math.min(last, b); i++) {
            class_243 tip = at(player, c.pts[i], w.part), mid = at(player, c.pts[i], w.part + 3);
            class_243 hit = touch(box, mid, tip, w.radius);
            // The tip's path to the next row catches a fast limb passing through the box between
            // samples. The last row has no next row.
            if (hit == null && i < last) hit = touch(box, tip, at(player, c.pts[i + 1], w.part), w.radius);
            // The blade is tested only for claw windows whose rows reach past the last blade
            // offset (18).
            if (hit == null && w.part == CLAW && c.pts[i].length > BLADE[BLADE.length - 1]) hit = blade(player, c, w, box, i);
            if (hit != null) return hit;
        }
        return null;
    }

    /** The blade's points in row i, joined in order, plus each point's path to the next row. */
    private static class_243 blade(class_1657 player, Clip c, Window w, class_238 box, int i) {
        // Consecutive blade points are joined; the first point has no segment before it.
        class_243 before = null;
        for (int off : BLADE) {
            class_243 p = at(player, c.pts[i], off);
            class_243 hit = before == null ? null : touch(box, before, p, w.radius);
            // The claw tip's path to the next row was already swept by sweep(), so it is skipped
            // here.
            if (hit == null && off != CLAW && i < c.pts.length - 1) hit = touch(box, p, at(player, c.pts[i + 1], off), w.radius);
            if (hit != null) return hit;
            before = p;
        }
        return null;
    }

    /**
     * Candidates are taken within 7.5 blocks of a point one block above the feet.
     */
    private static List<class_1309> near(class_3222 player) {
        return Abilities.around(player, player.method_19538().method_1031(0, 1, 0), 7.5);
    }

    static void strike(class_3222 player, String move, String sit, Hit hit) {
        strike(player, NISHIKI, move, sit, hit);
    }

    /**
     * Any prefix that is not Touka, Rize or Ayato is treated as Nishiki.
     */
    static void strike(class_3222 player, String who, String move, String sit, Hit hit) {
        strike(player, of(who, move, sit),
            TOUKA.equals(who) ? KaguneKind.TOUKA
                : RIZE.equals(who) ? KaguneKind.RIZE
                    : AYATO.equals(who) ? KaguneKind.AYATO : KaguneKind.NISHIKI, hit);
    }

    /** A named clip's sweep, without a form check. */
    static void strikeClip(class_3222 player, String clip, Hit hit) {
        // A null form skips the form and action checks, the kick hold, recovery and lag.
        strike(player, clips().get(clip), null, hit);
    }

    private static void strike(class_3222 player, Clip c, KaguneKind form, Hit hit) {
        if (c == null) return;
        class_3218 level = player.method_51469();
        if (form == KaguneKind.NISHIKI) NishikiKakuja.keepKick(player, c.length);
        // The current action is snapshotted so the sweep stops if another action replaces it.
        // Forms other than Nishiki and Touka use 0.
        long action = form == KaguneKind.NISHIKI ? NishikiKakuja.action(player) : form == KaguneKind.TOUKA ? ToukaKakuja.action(player) : 0;
        // One set per window: a target is hit at most once by each window, but can be hit by
        // several windows.
        IntSet[] done = new IntSet[c.windows.length];
        // end is the latest window end; a clip with no windows gives 0.
        int end = 0;
        for (int i = 0; i < done.length; i++) { done[i] = new IntOpenHashSet(); end = Math.max(end, c.windows[i].to); }
        // Rize and Touka reads run this many ticks behind the schedule
        int lag = form == KaguneKind.RIZE ? 2 : form == KaguneKind.TOUKA ? TOUKA_LAG : 0;
        // For example, windows ending at tick 8 under Touka's lag of 1 keep the task running until
        // tick 9.
        int last = end + lag;
        // Recovery covers one tick beyond the task's last tick.
        if (form == KaguneKind.NISHIKI) KaguneAttacks.recover(player, last + 1);
        Tasks.schedule(level, (l, ticks) -> {
            // age is the tick on the clip's own schedule.
            int age = ticks - lag;
            // Returning true ends the task: the player is unusable, in another level, doing a
            // different action, or has left the kakuja form.
            if (!Abilities.usable(player) || player.method_37908() != l || form == KaguneKind.NISHIKI && !NishikiKakuja.sameAction(player, action) || form == KaguneKind.TOUKA && !ToukaKakuja.sameAction(player, action) || form != null && !(Kagune.data(player).isKakujaActive() && Kagune.data(player).getKind() == form)) return true;
            for (int wi = 0; wi < c.windows.length; wi++) {
                Window w = c.windows[wi];
                // Window bounds are inclusive on both ends.
                if (age < w.from || age > w.to) continue;
                for (class_1309 target : near(player)) {
                    if (done[wi].contains(target.method_5628())) continue;
                    // sweep the rows from the previous tick up to this one
                    class_243 at = sweep(player, c, w, target.method_5829(), (age - 1) * STEPS, age * STEPS);
                    if (at != null) {
                        done[wi].add(target.method_5628());
                        hit.on(target, wi, at);
                    }
                }
            }
            // The task ends once the lagged last tick is reached.
            return ticks >= last;
        });
    }

    /** Who any window of this move touches from the current pose. */
    static List<class_1309> touched(class_3222 player, String move, String sit) { return touched(player, NISHIKI, move, sit); }

    static List<class_1309> touched(class_3222 player, String who, String move, String sit) {
        Clip c = of(who, move, sit);
        List<class_1309> out = new ArrayList<>();
        if (c == null) return out;
        for (class_1309 target : near(player)) {
            for (Window w : c.windows)
                if (sweep(player, c, w, target.method_5829(), (w.from - 1) * STEPS, w.to * STEPS) != null) {
                    out.add(target);
                    break;
                }
        }
        return out;
    }

    /** A Touka take's {@code [first, last]} damage ticks, or null if unmeasured. */
    static int[] seen(String move, String sit) {
        Clip c = of(TOUKA, move, sit);
        // Reported ticks are one past the window ticks: windows 3 to 7 report [4, 8]. touchedAt()
        // subtracts the one back.
        return c == null || c.windows.length == 0 ? null
            : new int[]{c.windows[0].from + 1, c.windows[c.windows.length - 1].to + 1};
    }

    /** Who a Touka take touches on the given tick of its animation. */
    static List<class_1309> touchedAt(class_3222 player, String move, String sit, long age) {
        Clip c = of(TOUKA, move, sit);
        List<class_1309> out = new ArrayList<>();
        // A Touka age of 4 reads window tick 3.
        int t = (int) age - 1;
        if (c != null) for (class_1309 target : near(player)) {
            for (Window w : c.windows)
                if (t >= w.from && t <= w.to && sweep(player, c, w, target.method_5829(), (t - 1) * STEPS, t * STEPS) != null) {
                    out.add(target);
                    break;
                }
        }
        return out;
    }

    /** Where one part sits in world space on tick {@code tick}, or chest height if unmeasured. */
    static class_243 limb(class_3222 player, String move, String sit, int part, int tick) {
        return limb(player, NISHIKI, move, sit, part, tick);
    }

    static class_243 limb(class_3222 player, String who, String move, String sit, int part, int tick) {
        Clip c = of(who, move, sit);
        // With no clip, falls back to 1.2 above the feet.
        if (c == null) return player.method_19538().method_1031(0, 1.2, 0);
        // A tick past the end holds the final row; a negative tick holds the first.
        return at(player, c.pts[class_3532.method_15340(tick * STEPS, 0, c.pts.length - 1)], part);
    }

    private NishikiReach() {}
}
