package com.bratavo.ghoul;

import com.bratavo.BrataVo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Where Yamori's kakuja arm reaches: per-step paths of the measured clips, loaded from
 * {@code /assets/bratavo/reach/} in the same line format as {@link NishikiReach}
 * ({@code name|length|windows|rows}).
 *
 * <p>A path holds {@link NishikiReach#STEPS} rows per tick. Each row is the arm's tip as
 * {@code [forward, up, side]} relative to the player's feet and facing, optionally followed by a
 * second point on the arm (the tip's midpoint, 3 columns after it). YamoriMoves sweeps the rows
 * itself; windows and lengths in the file are not read here.
 */
final class YamoriReach {
    private static final String YAMORI = "kakuja_yamori_";

    /**
     * Filled once, on first use, by paths(); null until then.
     */
    private static Map<String, float[][]> paths;

    /**
     * A file that is missing is skipped. A parse error drops the rest of that file but keeps the
     * lines already read. Whatever was loaded is kept and never reloaded, even if it is empty.
     */
    private static synchronized Map<String, float[][]> paths() {
        if (paths == null) {
            Map<String, float[][]> out = new HashMap<>();
            try (InputStream in = YamoriReach.class.getResourceAsStream("/assets/bratavo/reach/yamori_kakuja.txt")) {
                if (in != null) {
                    BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                    // each line: name|length|windows|rows
                    for (String line; (line = r.readLine()) != null; ) {
                        // Lines with fewer than four fields are skipped, and so are blank lines.
                        String[] f = line.trim().split("\\|");
                        if (f.length < 4) continue;
                        // A later line with the same name replaces an earlier one.
                        out.put(f[0], NishikiReach.rows(f[3]));
                    }
                }
            } catch (Exception e) {
                BrataVo.LOGGER.warn("yamori reach: {}", e.toString());
            }
            // Published only after the file has been read, so other callers never see a
            // half-filled map.
            paths = out;
        }
        return paths;
    }

    /**
     * The measured path of {@code move}. An unmeasured move gets an empty path of its own, which
     * sweeps nothing; it is a new array each time, so the constants below stay distinct.
     */
    private static float[][] path(String move) {
        float[][] p = paths().get(YAMORI + move);
        return p != null ? p : new float[0][];
    }

    /** The kakuja blows, by combo index. */
    static final float[][] ATTACK_1 = path("attack_1");
    static final float[][] ATTACK_2 = path("attack_2");
    static final float[][] ATTACK_3 = path("attack_3");
    /** Titan smash's rising blow. */
    static final float[][] UPPERCUT = path("titan_smash");
    /** The sweep's backhand. */
    static final float[][] BACKHAND = path("sweep");
    /** The rampage's chain of blows. */
    static final float[][] COMBO = path("rampage");
    /** The impaling claws. */
    static final float[][] CLAWS = path("impale");
    static final float[][] PUNCH = path("titan_punch");
    static final float[][] SWAT = path("swat");
    static final float[][] LAUNCH = path("launcher");

    /**
     * The situational take of {@code move} if measured, else {@code own}, its base path. A null
     * sit gives the base.
     */
    static float[][] of(String move, String sit, float[][] own) {
        float[][] p = sit == null ? null : paths().get(YAMORI + move + "_" + sit);
        return p != null ? p : own;
    }

    private YamoriReach() {}
}
