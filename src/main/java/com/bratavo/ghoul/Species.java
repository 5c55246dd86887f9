package com.bratavo.ghoul;

import net.minecraft.class_2561;

/**
 * The species a character belongs to.
 */
public enum Species {
    HUMAN("human"),
    GHOUL("ghoul"),
    ONE_EYED("one_eyed");

    private final String id;

    Species(String id) {
        this.id = id;
    }

    public String id() { return id; }

    /**
     * ONE_EYED counts as a ghoul too.
     */
    public boolean isGhoul() { return this != HUMAN; }

    public class_2561 displayName() {
        return class_2561.method_43471("species.bratavo." + id);
    }

    /** Unknown or missing names read as human, so a bad token cannot invent a ghoul. */
    public static Species byId(String id) {
        // A null id matches nothing and so falls through to HUMAN.
        for (Species s : values()) if (s.id.equals(id)) return s;
        return HUMAN;
    }

    public static Species byOrdinal(int i) {
        Species[] all = values();
        // Any int maps to a species: -1 gives ONE_EYED, 3 gives HUMAN.
        return all[Math.floorMod(i, all.length)];
    }
}
