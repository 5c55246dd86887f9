/*
 * Maps a numeric level to one of six rating tiers, each with a label, minimum level and color for
 * display.
 */
package com.bratavo.ghoul;

/**
 * Ghoul rating tier, reached by level; each tier has a display label and color.
 */
public enum GhoulRating {
    C("C", 1, 0xFF9AA5B1),
    B("B", 6, 0xFF6FCF97),
    A("A", 13, 0xFF56A8F5),
    S("S", 21, 0xFFF2C94C),
    SS("SS", 31, 0xFFF2994A),
    SSS("SSS", 41, 0xFFFF3B3B);

    private final String label;
    private final int minLevel;
    private final int color;

    GhoulRating(String label, int minLevel, int color) {
        this.label = label;
        this.minLevel = minLevel;
        this.color = color;
    }

    public String label() {
        return label;
    }

    public int minLevel() {
        return minLevel;
    }

    public int color() {
        return color;
    }

    public static GhoulRating forLevel(int level) {
        GhoulRating best = C;
        // Relies on the constants being declared in ascending minLevel order, so the last match
        // wins: level 20 ends at A (13 ≤ 20 < 21), and levels below 1 keep C.
        for (GhoulRating r : values()) {
            if (level >= r.minLevel) best = r;
        }
        return best;
    }
}
