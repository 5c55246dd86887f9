package com.bratavo.ghoul;

import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.class_1657;

/**
 * Which variant of a move a key press does: the pose chooses it.
 *
 * In the air the variants are "down" and "air", ordered by pitch; on the ground
 * sprinting gives "run", looking down "low" and looking up "high".
 */
public final class KakujaSit {
    /**
     * Entries are move + "_" + variant, and not every move has every variant.
     */
    public static final Set<String> TECH = Set.of(
            "crush_run", "crush_high", "crush_low", "crush_down",
            "sweep_run", "sweep_air", "sweep_low",
            "dash_run", "dash_high", "dash_down",
            "impale_run", "impale_high", "impale_down",
            "rampage_run", "rampage_air", "rampage_low");

    /** Nishiki's moves. */
    public static final Set<String> NISHIKI_MOVES = Set.of(
            "attack_1", "attack_2", "attack_3", "heavy_one",
            "crush", "viper", "impale", "spin", "cross",
            "riposte", "tremor", "lacerate", "scorpion_charge", "heel_wave");
    /** Touka's moves. */
    public static final Set<String> TOUKA_MOVES = Set.of(
            "attack_1", "attack_2", "attack_3", "heavy_one",
            "crush", "crescent", "hare", "thorns", "mirror", "somersault", "whirl");

    /** Nishiki's move variants. */
    public static final Set<String> NISHIKI = Set.of(
            "attack_1_air", "attack_1_down", "attack_1_high", "attack_1_low", "attack_1_run",
            "attack_2_air", "attack_2_down", "attack_2_high", "attack_2_low", "attack_2_run",
            "attack_3_air", "attack_3_down", "attack_3_high", "attack_3_low", "attack_3_run",
            "cross_air", "cross_low", "cross_run",
            "crush_air", "crush_down", "crush_run",
            "heavy_one_air", "heavy_one_down", "heavy_one_high", "heavy_one_low", "heavy_one_run",
            "spin_air", "spin_run");

    /** When set, this variant is forced if the move has it; empty forces none. */
    public static volatile String debugForce;

    /** Moves whose variants are listed in {@link #TECH}. */
    public static final Set<String> MOVES = Set.of("crush", "sweep", "dash", "impale", "rampage");

    /** @param move crush | sweep | dash | impale | rampage */
    public static String pick(class_1657 player,
                              String move, Predicate<String> has) {
        return pick(player, move, has, false);
    }

    /**
     * Like {@link #pick(class_1657, String, Predicate)}, but uses {@link #grounded}
     * so standing just above a block still counts as ground.
     */
    public static String pickGrounded(class_1657 player,
                                      String move, Predicate<String> has) {
        return pick(player, move, has, true);
    }

    private static String pick(class_1657 player, String move,
                               Predicate<String> has, boolean committedGround) {
        // A non-null debugForce overrides the pose entirely. It returns null when the move lacks
        // that variant or the string is empty.
        if (debugForce != null) {
            return !debugForce.isEmpty() && has.test(move + "_" + debugForce) ? debugForce : null;
        }
        float p = player.method_36455();
        // Airborne (and not in water) comes first, then sprinting, then pitch.
        String[] order;
        // committedGround swaps onGround for grounded(), which tolerates a small gap. Being in
        // water always takes the ground branches.
        if ((committedGround ? !grounded(player) : !player.method_24828()) && !player.method_5799()) {
            // Positive pitch means looking down. Above 30 tries "down" before "air", and the other
            // one is the fallback.
            order = p > 30 ? new String[]{"down", "air"} : new String[]{"air", "down"};
        } else if (player.method_5624()) {
            order = new String[]{"run"};
        } else if (p > 25) {
            order = new String[]{"low"};
        } else if (p < -25) {
            order = new String[]{"high"};
        } else {
            return null;
        }
        // The first variant that `has` accepts wins.
        for (String sit : order) {
            if (has.test(move + "_" + sit)) {
                return sit;
            }
        }
        return null;
    }

    /**
     * On the ground, or with a block collision just below the slightly shrunk
     * hitbox.
     */
    public static boolean grounded(class_1657 player) {
        // Shrinking by 0.03 keeps walls at the side from counting. The 0.16 drop catches a block
        // up to about that far below.
        return player.method_24828()
                || player.method_37908().method_20812(player,
                player.method_5829().method_1011(0.03).method_989(0.0, -0.16, 0.0)).iterator().hasNext();
    }

    /** Picks from {@link #TECH}. */
    public static String pick(class_1657 player, String move) {
        // Sweep, for example, has no "_high" entry here, so looking up on the ground returns null.
        return pick(player, move, TECH::contains);
    }

    private KakujaSit() {}
}
