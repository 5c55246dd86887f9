package com.bratavo.ghoul;

import com.google.gson.annotations.SerializedName;

import net.minecraft.class_2561;
import net.minecraft.class_5819;

/**
 * An individual kagune: its family, colours, bonuses and RC figures.
 */
public enum KaguneKind {
    // Saved data may still name this kind KANEKI.
    @SerializedName(value = "RIZE", alternate = "KANEKI")
    RIZE("kaneki",   KaguneType.RINKAKU, -5238758, -56288, 0.5f, 0.04f, 0.20f, 0.04f, 120, 24f, 0.95f),
    YAMORI("yamori", KaguneType.RINKAKU, -14546904, -2090960, 3f, -0.08f, -0.4f, 0.0f, 140, 22f, 1.0f),
    TOUKA("touka", KaguneType.UKAKU, -6419692, -56778, 0.0f, 0.08f, 0.40f, 0.12f, 95, 16f, 1.35f),
    AYATO("ayato",       KaguneType.UKAKU, -15333340, -54726, 0.5f, 0.02f, 0.10f, 0.10f, 105, 18f, 1.15f),
    TSUKIYAMA("tsukiyama", KaguneType.KOUKAKU, -14403376, -6506241, 0.0f, 0.10f, 0.40f, 0.04f, 115, 20f, 0.85f),
    NISHIKI("nishiki", KaguneType.BIKAKU, -15432976, -11996929, 0.5f, 0.06f, 0.20f, 0.14f, 105, 19f, 0.85f);

    private final String id;
    private final KaguneType type;
    private final int color;
    /** The glow colour; the body's is {@link #color}. */
    private final int glowColor;
    private final float meleeBonus;
    private final float speedBonus;
    private final float attackSpeedBonus;
    private final float jumpBonus;

    private final int baseRc;
    private final float rcPerLevel;
    private final float drainScale;

    KaguneKind(String id, KaguneType type, int color, int glowColor,
               float meleeBonus, float speedBonus, float attackSpeedBonus, float jumpBonus,
               int baseRc, float rcPerLevel, float drainScale) {
        this.id = id;
        this.type = type;
        this.color = color;
        this.glowColor = glowColor;
        this.meleeBonus = meleeBonus;
        this.speedBonus = speedBonus;
        this.attackSpeedBonus = attackSpeedBonus;
        this.jumpBonus = jumpBonus;
        this.baseRc = baseRc;
        this.rcPerLevel = rcPerLevel;
        this.drainScale = drainScale;
    }

    public int baseRc() { return this.baseRc; }

    public float rcPerLevel() { return this.rcPerLevel; }

    public float drainScale() { return this.drainScale; }

    /** Stable id, also used in translation keys. */
    public String id() { return this.id; }

    /** Every kind but Tsukiyama can become a kakuja. */
    public boolean canKakuja() {
        // This is the complement of kakujaNever() over the current kinds. A new kind has to be
        // decided in both places.
        return this == YAMORI || this == NISHIKI || this == TOUKA || this == RIZE || this == AYATO;
    }

    public boolean kakujaNever() { return this == TSUKIYAMA; }

    /** How readily this kind turns kakuja. */
    public float kakujaAffinity() {
        return switch (this) {
            case RIZE -> 1.0f;
            case YAMORI -> 1.25f;
            case TOUKA, NISHIKI -> 0.6f;
            case AYATO -> 0.7f;
            case TSUKIYAMA -> 0.25f;
            // None of the current kinds reach this branch. A kind added later gets 1.0.
            default -> 1.0f;
        };
    }


    /** Regeneration multiple of this kind. */
    public float regenScale() {
        return switch (this) {
            case RIZE -> 1.5f;
            case YAMORI -> 0.9f;
            default -> 1.0f;
        };
    }

    /** Regeneration multiple in kakuja form. */
    public float kakujaRegen() { return this == YAMORI ? 1.8f : 1.4f; }

    public KaguneType type() { return this.type; }

    public int color() { return this.color; }

    /** Per-kagune glow colour, distinct from {@link #color}. */
    public int glowColor() { return this.glowColor; }

    /**
     * The kagune's colour for the HUD; Yamori and Ayato use their own, the rest their opaque glow colour.
     */
    public int hudColor() {
        // Forcing the top byte to 0xFF makes the glow colour fully opaque whatever alpha it was
        // given.
        int argb = (this.glowColor | 0xFF000000);
        return switch (this) {
            case YAMORI -> -5234578;
            case AYATO -> -5213984;
            default -> argb;
        };
    }

    public float meleeBonus() { return this.meleeBonus; }
    public float speedBonus() { return this.speedBonus; }
    public float attackSpeedBonus() { return this.attackSpeedBonus; }
    public float jumpBonus() { return this.jumpBonus; }

    public class_2561 displayName() {
        return class_2561.method_43471("kagune_kind.bratavo." + this.id);
    }

    /** For the HUD and tooltips. */
    public class_2561 shortName() {
        return class_2561.method_43471("kagune_kind.bratavo." + this.id + ".short");
    }

    /**
     * How many kagune this kind grows at a stage.
     */
    public int count(int kaguneLevel) {
        // Goes by the fixed minimum levels, not the configured ones. Changing progression in the
        // config does not move the level at which the count changes.
        return count(KaguneStage.forLevel(kaguneLevel));
    }

    public int count(KaguneStage stage) {
        int s = stage.ordinal();
        return switch (this) {
            case RIZE -> s == 0 ? 2 : 4;
            case YAMORI -> 2;
            case TOUKA -> s == 0 ? 1 : 2;
            case AYATO -> 2;
            case TSUKIYAMA -> 1;
            case NISHIKI -> 1;
        };
    }

    /** The kind with this id, or Rize when none matches. */
    public static KaguneKind byId(String id) {
        // Matches on the lower-case id, not the constant name. An unknown id, or null, gives RIZE.
        for (KaguneKind kind : values()) if (kind.id.equals(id)) return kind;
        return RIZE;
    }

    public static KaguneKind byOrdinal(int ordinal) {
        KaguneKind[] all = values();
        // Wraps in both directions: -1 gives NISHIKI and 6 gives RIZE.
        return all[Math.floorMod(ordinal, all.length)];
    }

    /** A uniformly random kind. */
    public static KaguneKind random(class_5819 r) {
        KaguneKind[] all = values();
        return all[r.method_43048(all.length)];
    }

    /** The highest stage this kagune can grow to. Touka stops at II. */
    public KaguneStage maxStage() {
        return this == TOUKA ? KaguneStage.II : KaguneStage.IV;
    }

    /** The stage the form is drawn at: at most II for Rize, Touka and Ayato, at most I for the rest. */
    public KaguneStage form(KaguneStage stage) {
        KaguneStage atRank = this == RIZE || this == TOUKA || this == AYATO
                ? KaguneStage.II : KaguneStage.I;
        // For example, Rize at III is drawn at II, and Yamori at IV is drawn at I.
        return stage.ordinal() > atRank.ordinal() ? atRank : stage;
    }

    /** The level at which this kagune reaches a stage. */
    public int reachedAt(KaguneStage stage) {
        return stage.reachedAt();
    }

    /**
     * The highest stage reached at this level, no higher than {@link #maxStage()}.
     */
    public KaguneStage grown(int kaguneLevel) {
        KaguneStage cap = maxStage();
        KaguneStage best = KaguneStage.I;
        // Uses the configured levels and stops at the cap. Touka at level 50 is at II.
        for (KaguneStage s : KaguneStage.values()) {
            if (s.ordinal() <= cap.ordinal() && kaguneLevel >= reachedAt(s)) best = s;
        }
        return best;
    }

    /**
     * How far through a stage the host is, 0..1 — read off the next stage's level, or the stage-four
     * level at the top stage.
     */
    public float growth(int kaguneLevel, KaguneStage stage) {
        int lo = reachedAt(stage);
        // At the top stage the span runs to the stage-four level. Touka at II spans 13 to 41, so
        // level 27 gives 0.5. At IV both ends are 41, and the check below returns 1.
        int hi = stage == maxStage() ? KaguneConfig.get().progression.stageFourLevel : reachedAt(stage.next());
        if (hi <= lo) return 1f;
        return Math.min(1f, Math.max(0f, (kaguneLevel - lo) / (float) (hi - lo)));
    }
}
