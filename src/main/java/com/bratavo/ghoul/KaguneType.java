package com.bratavo.ghoul;

import net.minecraft.class_2561;

/**
 * The kagune forms. Each counters one other type:
 * <ul>
 *   <li>{@code ukaku} beats {@code bikaku}</li>
 *   <li>{@code koukaku} beats {@code ukaku}</li>
 *   <li>{@code rinkaku} beats {@code koukaku}</li>
 *   <li>{@code bikaku} beats {@code rinkaku}</li>
 * </ul>
 *
 * Each type also carries the stats its form grants and the drain it costs while out.
 */
public enum KaguneType {
    //                          id         name            drain  melee speed  aspd   armor  kb    reach heal
    UKAKU(    "ukaku",     "羽赫", 5f,  5.5f,  0.30f, -1.4f,  0f,    0f,   1.6f, 0f),
    /**
     * Column order must match the constructor; every stat is a float, so two swapped values still
     * compile.
     */
    KOUKAKU(  "koukaku",   "甲赫", 2f,  8.5f, -0.10f, -2.4f,  10f,   0.6f, 1.8f, 0f),
    RINKAKU(  "rinkaku",   "鱗赫", 3f,  7.0f,  0.06f, -2.0f,  0f,    0f,   2.5f, 1.2f),
    BIKAKU(   "bikaku",    "尾赫", 2.5f,6.5f,  0.12f, -1.8f,  4f,    0.3f, 2.2f, 0.35f);

    /** Id used in translation keys. */
    private final String id;
    private final String kanji;
    private final float drainPerSecond;
    private final float meleeBonus;
    private final float speedBonus;
    private final float attackSpeedBonus;
    private final float armorBonus;
    private final float knockbackResistance;
    private final float reachBonus;
    private final float regenPerSecond;

    KaguneType(String id, String kanji, float drainPerSecond, float meleeBonus,
                float speedBonus, float attackSpeedBonus,
                float armorBonus, float knockbackResistance,
                float reachBonus, float regenPerSecond) {
        this.id = id;
        this.kanji = kanji;
        this.drainPerSecond = drainPerSecond;
        this.meleeBonus = meleeBonus;
        this.speedBonus = speedBonus;
        this.attackSpeedBonus = attackSpeedBonus;
        this.armorBonus = armorBonus;
        this.knockbackResistance = knockbackResistance;
        this.reachBonus = reachBonus;
        this.regenPerSecond = regenPerSecond;
    }

    public String id() { return id; }
    public String kanji() { return kanji; }
    /** Drain this form costs every second it is out. */
    public float drainPerSecond() { return drainPerSecond; }
    /** Bonus melee damage. */
    public float meleeBonus() { return meleeBonus; }
    /** Bonus movement speed. */
    public float speedBonus() { return speedBonus; }
    /** Bonus attack speed. */
    public float attackSpeedBonus() { return attackSpeedBonus; }
    /** Armour points the form adds. */
    public float armorBonus() { return armorBonus; }
    /** Knockback resistance the form adds. */
    public float knockbackResistance() { return knockbackResistance; }
    /** Bonus reach. */
    public float reachBonus() { return reachBonus; }
    /** Health the form mends each second. */
    public float regenPerSecond() { return regenPerSecond; }

    public class_2561 displayName() {
        // The key is "kagune.bratavo." plus the id, so each id needs a matching translation
        // entry.
        return class_2561.method_43471("kagune.bratavo." + id);
    }

    /** Returns the type this kagune has an advantage over in the cycle. */
    public KaguneType strongAgainst() {
        // This switch has no default, so a new constant will not compile until it gets a case
        // here.
        return switch (this) {
            case UKAKU -> BIKAKU;
            case KOUKAKU -> UKAKU;
            case RINKAKU -> KOUKAKU;
            case BIKAKU -> RINKAKU;
        };
    }

    /** Damage multiplier when this kagune hits the given defender. */
    public float advantageOver(KaguneType defender) {
        // 1.25 when this type beats the defender, 0.8 when the defender beats this type, otherwise
        // 1.0. Same-type hits and types two steps apart in the cycle (UKAKU and RINKAKU) are
        // neutral.
        if (strongAgainst() == defender) return 1.25f;
        if (defender.strongAgainst() == this) return 0.8f;
        return 1.0f;
    }

    /**
     * The edge that actually arrives: {@link #advantageOver}, with an advantage over
     * BIKAKU halved.
     *
     * Losing is left whole.
     */
    public float edgeOver(KaguneType defender) {
        float raw = advantageOver(defender);
        // Only a winning edge against BIKAKU is halved. UKAKU hitting BIKAKU gives 1.25, so 1 +
        // 0.25 * 0.5 = 1.125. A losing 0.8 against BIKAKU stays 0.8.
        return raw > 1 && defender == KaguneType.BIKAKU
                ? 1 + (raw - 1) * 0.5f
                : raw;
    }
}
