package com.bratavo.ghoul;

import net.minecraft.class_2561;

/**
 * Growth stages of a kagune.
 */
public enum KaguneStage {
    /**
     * The fixed levels match the progression defaults. forLevel() and progress() use these, while
     * grown() and reachedAt() use the config, and the two disagree once the config is changed.
     */
    I(1, "I"),

    II(13, "II"),

    III(31, "III"),

    IV(41, "IV");

    private final int minLevel;
    private final String numeral;

    KaguneStage(int minLevel, String numeral) {
        this.minLevel = minLevel;
        this.numeral = numeral;
    }

    /** The highest stage reached at this level, by the configured levels. */
    public static KaguneStage grown(int kaguneLevel) {
        KaguneStage best = I;
        for (KaguneStage s : values()) {
            // The last stage whose level is met wins. This assumes the configured levels rise from
            // II to IV.
            if (kaguneLevel >= s.reachedAt()) best = s;
        }
        return best;
    }

    /** The configured level at which this stage is reached. */
    public int reachedAt() {
        return switch (this) {
            case I -> 1;
            case II -> KaguneConfig.get().progression.stageTwoLevel;
            case III -> KaguneConfig.get().progression.stageThreeLevel;
            case IV -> KaguneConfig.get().progression.stageFourLevel;
        };
    }

    /**
     * The stage a kagune level corresponds to, by the fixed minimum levels.
     */
    public static KaguneStage forLevel(int kaguneLevel) {
        KaguneStage stage = I;
        for (KaguneStage s : values()) {
            if (kaguneLevel >= s.minLevel) stage = s;
        }
        return stage;
    }

    public int minLevel() { return minLevel; }
    public String numeral() { return numeral; }

    /** This stage, brought down to what the kagune is allowed to reach. */
    public KaguneStage cap(KaguneKind kind) {
        return ordinal() > kind.maxStage().ordinal() ? kind.maxStage() : this;
    }

    /** The stage above, stopping at the top. */
    public KaguneStage next() {
        // IV is its own next stage. Callers dividing by a level span must handle that span being
        // zero.
        return this == IV ? IV : values()[ordinal() + 1];
    }

    /** Thickness multiple of the kagune at this stage. */
    public float thickness() { return 1.0f + 0.10f * ordinal(); }

    /** Length multiple of the kagune at this stage. */
    public float length() { return 1.0f + 0.09f * ordinal(); }

    /** Power multiple of the kagune at this stage. */
    public float power() { return 1.0f + 0.08f * ordinal(); }

    /** The first two slots are open from stage I, the rest from stage II. */
    public boolean unlocks(int socketSlot) {
        // Negative slots count as open.
        return socketSlot < 2 || this != I;
    }

    /** The stage at which a slot opens. */
    public static KaguneStage unlockOf(int socketSlot) {
        return socketSlot < 2 ? I : II;
    }

    /** 0..1 — how far through this stage the host is. */
    public float progress(int kaguneLevel) {
        // IV returns early because its next stage is itself, and the span below would be zero.
        // Level 22 at II gives (22 - 13) / 18 = 0.5.
        if (this == IV) return 1f;
        int next = next().minLevel;
        return Math.min(1f, Math.max(0f, (kaguneLevel - minLevel) / (float) (next - minLevel)));
    }

    public class_2561 displayName() {
        return class_2561.method_43471("kagune_stage.bratavo." + (ordinal() + 1));
    }
}
