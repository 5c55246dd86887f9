package com.bratavo.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Finds the eyes on an 8x8 face texture and paints them as kakugan: dark
 * sclera, red iris and faint veins below each eye.
 */
@Environment(EnvType.CLIENT)
public final class Kakugan {
    /** Kakugan colours. */
    static final int SCLERA = 0xff120206, IRIS = 0xffd7121c, GLOW = 0xffff3a30;
    private static final int VEIN = 0xff96141e;

    @Environment(EnvType.CLIENT)
    public record Painted(int[][] face, boolean[][] iris) {}

    private Kakugan() {
    }

    /**
     * Paints kakugan over an 8x8 face given as ARGB rows.
     *
     * @param both paint both eyes; otherwise the half at x 0..3 is left empty.
     */
    public static Painted paint(int[][] uv, boolean both) {
        int skin = skinTone(uv);
        // Per-pixel eye map: 0 none, 1 sclera, 2 iris.
        int[][] layer = new int[8][8];
        // found[0] covers columns 0..3, found[1] columns 4..7.
        boolean[] found = new boolean[2];
        // The coloured search runs only when no eye with whites was found.
        if (!whites(uv, skin, layer, found)) coloured(uv, skin, layer, found);
        // An eye found on one side only is mirrored to the other side.
        if (found[0] != found[1]) {
            mirror(layer, found[0] ? 0 : 1);
        } else if (!found[0]) {
            // No eyes found: a default pair on row 4.
            layer[4][1] = 1;
            layer[4][2] = 2;
            layer[4][5] = 2;
            layer[4][6] = 1;
        }
        // Only the half at columns 0..3 is cleared, so a one-eyed face keeps the eye at columns
        // 4..7.
        if (!both) for (int y = 0; y < 8; y++) for (int x = 0; x < 4; x++) layer[y][x] = 0;
        int[][] face = new int[8][8];
        boolean[][] iris = new boolean[8][8];
        for (int y = 0; y < 8; y++) for (int x = 0; x < 8; x++) {
            if (layer[y][x] == 1) face[y][x] = SCLERA;
            else if (layer[y][x] == 2) {
                face[y][x] = IRIS;
                iris[y][x] = true;
            }
        }
        // Veins run after the eye fill and never land on a pixel marked in the layer.
        veins(uv, skin, layer, face, 0);
        veins(uv, skin, layer, face, 1);
        return new Painted(face, iris);
    }

    /** Eyes drawn with whites: the whites, and the iris next to them. */
    private static boolean whites(int[][] uv, int skin, int[][] layer, boolean[] found) {
        boolean[][] white = new boolean[8][8], iris = new boolean[8][8];
        // Whites are searched only on rows 2..5.
        for (int y = 2; y <= 5; y++) for (int x = 0; x < 8; x++) {
            white[y][x] = isWhite(uv[y][x], skin);
        }
        // Iris pixels: non-skin pixels beside the whites, then beside those.
        for (int j = 0; j < 2; j++) {
            boolean[][] grow = new boolean[8][8];
            for (int y = 2; y <= 5; y++) for (int x = 0; x < 8; x++) {
                if (white[y][x] || iris[y][x] || !opaque(uv[y][x]) || dist(uv[y][x], skin) <= 60) continue;
                boolean[][] is = j == 0 ? white : iris;
                if ((x > 0 && is[y][x - 1]) || (x < 7 && is[y][x + 1])) grow[y][x] = true;
            }
            for (int y = 2; y <= 5; y++) for (int x = 0; x < 8; x++) iris[y][x] |= grow[y][x];
        }
        boolean saw = false;
        for (List<int[]> e : parts(white, iris)) {
            int[] box = box(e);
            // box is {minX, minY, maxX, maxY}; a blob is an eye only if at most 2 rows tall and 4
            // columns wide.
            if (box[3] - box[1] > 1 || box[2] - box[0] > 3) continue;
            // cx is twice the box centre, so cx >= 7 means a centre at or right of 3.5; e.g.
            // columns 4..5 give 9, the right half.
            int cx = box[0] + box[2];
            int half = cx >= 7 ? 1 : 0;
            // A half that already holds an eye keeps it unless this one is bigger.
            if (found[half] && e.size() <= count(layer, half)) continue;
            clear(layer, half);
            boolean has = false;
            for (int[] p : e) {
                layer[p[1]][p[0]] = iris[p[1]][p[0]] ? 2 : 1;
                has |= iris[p[1]][p[0]];
            }
            // No iris found: the pixel nearest the face centre becomes the iris, e.g. column 3
            // gives |6-7| = 1.
            if (!has) {
                int[] c = e.get(0);
                for (int[] p : e) if (Math.abs(p[0] * 2 - 7) < Math.abs(c[0] * 2 - 7)) c = p;
                layer[c[1]][c[0]] = 2;
            }
            found[half] = true;
            saw = true;
        }
        return saw;
    }

    private static boolean isWhite(int argb, int skin) {
        if (!opaque(argb)) return false;
        int r = argb >> 16 & 0xff, g = argb >> 8 & 0xff, b = argb & 0xff;
        int mn = Math.min(r, Math.min(g, b)), mx = Math.max(r, Math.max(g, b));
        // Near-grey (spread at most 50), bright (every channel at least 165), and clearly lighter
        // than and apart from the skin.
        return mn >= 165 && mx - mn <= 50 && lum(argb) > lum(skin) + 25 && dist(argb, skin) > 40;
    }

    /** Eyes without whites: whatever stands out from the skin on rows 4, 3 or 5. */
    private static void coloured(int[][] uv, int skin, int[][] layer, boolean[] found) {
        for (int half = 0; half < 2; half++) {
            // Left half searches columns 1..3, right half 4..6.
            int lo = half == 0 ? 1 : 4, hi = half == 0 ? 3 : 6;
            // Row 4 is tried first; the first row with any standout pixel is taken.
            for (int y : new int[]{4, 3, 5}) {
                List<Integer> eye = new ArrayList<>();
                for (int x = lo; x <= hi; x++) {
                    if (opaque(uv[y][x]) && dist(uv[y][x], skin) > 80) eye.add(x);
                }
                // A row that differs from the skin all across is a band, not eyes.
                if (eye.isEmpty() || (eye.size() == 3 && rowIsBand(uv, skin, y))) continue;
                // The pixel nearest the middle of the face is the iris.
                int inner = half == 0 ? eye.get(eye.size() - 1) : eye.get(0);
                for (int x : eye) layer[y][x] = x == inner ? 2 : 1;
                found[half] = true;
                break;
            }
        }
    }

    private static boolean rowIsBand(int[][] uv, int skin, int y) {
        for (int x = 1; x <= 6; x++) {
            if (!opaque(uv[y][x]) || dist(uv[y][x], skin) <= 80) return false;
        }
        return true;
    }

    /**
     * Two vein pixels below the outer corner of an eye, the second one further
     * out and fainter, only on skin-coloured pixels.
     */
    private static void veins(int[][] uv, int skin, int[][] layer, int[][] face, int leaf) {
        // cx ends as the outermost eye column of this half, foot as its lowest eye row.
        int cx = -1, foot = -1;
        for (int y = 0; y < 8; y++) for (int x = leaf * 4; x < leaf * 4 + 4; x++) {
            if (layer[y][x] == 0) continue;
            foot = Math.max(foot, y);
            if (cx < 0 || (leaf == 0 ? x < cx : x > cx)) cx = x;
        }
        if (cx < 0) return;
        int out = leaf == 0 ? -1 : 1;
        // First vein directly under the eye at 60% strength, second one column out and one row
        // lower at 42%.
        vein(uv, skin, layer, face, cx, foot + 1, 0.6f);
        vein(uv, skin, layer, face, cx + out, foot + 2, 0.42f);
    }

    private static void vein(int[][] uv, int skin, int[][] layer, int[][] face, int x, int y, float amount) {
        if (x < 0 || x > 7 || y < 0 || y > 7 || layer[y][x] != 0) return;
        // Only pixels within 70 of the skin tone get a vein.
        if (!opaque(uv[y][x]) || dist(uv[y][x], skin) > 70) return;
        face[y][x] = blend(uv[y][x], VEIN, amount);
    }

    /** The most common colour of the lower face (or of the whole face if that is empty), coarsened. */
    static int skinTone(int[][] uv) {
        Map<Integer, Integer> count = new HashMap<>();
        // Samples rows 5..7, columns 1..6.
        for (int y = 5; y < 8; y++) for (int x = 1; x < 7; x++) {
            // Masking drops alpha and the low nibble of each channel so near shades share one
            // bucket.
            if (opaque(uv[y][x])) count.merge(uv[y][x] & 0xf0f0f0, 1, Integer::sum);
        }
        if (count.isEmpty()) for (int[] row : uv) for (int c : row) {
            if (opaque(c)) count.merge(c & 0xf0f0f0, 1, Integer::sum);
        }
        // Used only when the face has no opaque pixel. Among equal counts the first entry met in
        // map order wins.
        int best = 0xffc8a080, most = 0;
        for (Map.Entry<Integer, Integer> e : count.entrySet()) {
            if (e.getValue() > most) {
                most = e.getValue();
                // Puts the colour in the middle of its bucket: 0xffc48a7b buckets to 0xc08070 and
                // returns 0xffc88878.
                best = 0xff000000 | e.getKey() | 0x080808;
            }
        }
        return best;
    }

    /** Connected groups of marked pixels, never crossing the middle of the face. */
    private static List<List<int[]>> parts(boolean[][] white, boolean[][] iris) {
        boolean[][] seen = new boolean[8][8];
        List<List<int[]>> blobs = new ArrayList<>();
        for (int y = 0; y < 8; y++) for (int x = 0; x < 8; x++) {
            if (seen[y][x] || (!white[y][x] && !iris[y][x])) continue;
            List<int[]> blob = new ArrayList<>();
            List<int[]> stack = new ArrayList<>();
            stack.add(new int[]{x, y});
            seen[y][x] = true;
            while (!stack.isEmpty()) {
                int[] p = stack.remove(stack.size() - 1);
                blob.add(p);
                for (int dy = -1; dy <= 1; dy++) for (int dx = -1; dx <= 1; dx++) {
                    int nx = p[0] + dx, ny = p[1] + dy;
                    if (nx < 0 || nx > 7 || ny < 0 || ny > 7 || seen[ny][nx]) continue;
                    // Eight-way neighbours, joined only when on the same side of column 4.
                    if ((white[ny][nx] || iris[ny][nx]) && (nx >= 4) == (p[0] >= 4)) {
                        seen[ny][nx] = true;
                        stack.add(new int[]{nx, ny});
                    }
                }
            }
            blobs.add(blob);
        }
        return blobs;
    }

    private static int[] box(List<int[]> e) {
        int[] b = {8, 8, -1, -1};
        for (int[] p : e) {
            b[0] = Math.min(b[0], p[0]); b[1] = Math.min(b[1], p[1]);
            b[2] = Math.max(b[2], p[0]); b[3] = Math.max(b[3], p[1]);
        }
        return b;
    }

    private static int count(int[][] layer, int leaf) {
        int n = 0;
        for (int y = 0; y < 8; y++) for (int x = leaf * 4; x < leaf * 4 + 4; x++) n += layer[y][x] != 0 ? 1 : 0;
        return n;
    }

    private static void clear(int[][] layer, int leaf) {
        for (int y = 0; y < 8; y++) for (int x = leaf * 4; x < leaf * 4 + 4; x++) layer[y][x] = 0;
    }

    private static void mirror(int[][] layer, int from) {
        int to = 1 - from;
        clear(layer, to);
        for (int y = 0; y < 8; y++) for (int x = from * 4; x < from * 4 + 4; x++) {
            layer[y][7 - x] = layer[y][x];
        }
    }

    private static boolean opaque(int argb) {
        // Unsigned shift, so the alpha byte is compared as 0..255.
        return (argb >>> 24) > 128;
    }

    private static int lum(int argb) {
        // Integer luminance with red, green and blue weighted 3:6:1.
        return ((argb >> 16 & 0xff) * 3 + (argb >> 8 & 0xff) * 6 + (argb & 0xff)) / 10;
    }

    /**
     * Sum of absolute channel differences, 0..765; alpha is ignored.
     */
    private static int dist(int a, int b) {
        return Math.abs((a >> 16 & 0xff) - (b >> 16 & 0xff))
                + Math.abs((a >> 8 & 0xff) - (b >> 8 & 0xff))
                + Math.abs((a & 0xff) - (b & 0xff));
    }

    private static int blend(int argb, int toward, float amount) {
        int r = Math.round((argb >> 16 & 0xff) * (1 - amount) + (toward >> 16 & 0xff) * amount);
        int g = Math.round((argb >> 8 & 0xff) * (1 - amount) + (toward >> 8 & 0xff) * amount);
        int b = Math.round((argb & 0xff) * (1 - amount) + (toward & 0xff) * amount);
        // The result is always fully opaque.
        return 0xff000000 | r << 16 | g << 8 | b;
    }
}
