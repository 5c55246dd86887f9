/*
 * Turns a player's stored CCG kill count into an investigator rank and reads that rank's perks
 * from parallel tables indexed by the rank's ordinal. Merit for a kill comes from the victim's
 * kagune level through its rating. credit adds that merit and reads the rank again. It calls issue
 * to refit carried pistols on every call, and only when the rank has changed does it refit the
 * body and announce the promotion. issue raises pistol grades but never lowers them.
 */
package com.bratavo.ccg;

import com.bratavo.entity.InvestigatorEntity;
import com.bratavo.ghoul.Body;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.GhoulRating;
import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.KaguneBearer;
import com.bratavo.item.QPistolItem;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;

/** Derives CCG ranks and their perks from merit earned through ghoul kills. */
public final class CcgCareer {
    /** Kill-credit points needed to reach each rank, highest last. */
    public static final int[] MERIT = {0, 4, 12, 28, 55, 100};

    /**
     * These tables hold the values behind health, armor and toughness. Like every table here they
     * are read by rank ordinal, so each needs one entry per rank (six as written).
     */
    private static final double[] HEALTH = {0, 4, 8, 12, 18, 26};
    private static final double[] ARMOR = {2, 4, 6, 8, 11, 14};
    private static final double[] TOUGHNESS = {0, 0, 1, 2, 3, 4};
    /** Flat movement-speed bonus per rank. */
    private static final double[] SPEED = {0, 0.01, 0.02, 0.03, 0.04, 0.05};
    /** Pistol grade issued per rank. */
    private static final int[] GRADE = {0, 0, 1, 1, 2, 2};
    /** Rounds issued per rank. */
    private static final int[] SUPPLY = {24, 32, 40, 48, 64, 80};

    private CcgCareer() {}

    /**
     * The rank is derived fresh from the stored kill count on each call; nothing caches it.
     */
    public static InvestigatorEntity.Rank rank(GhoulData data) {
        return InvestigatorEntity.Rank.forKills(data.getCcgKills());
    }

    public static double health(InvestigatorEntity.Rank rank) {
        return HEALTH[rank.ordinal()];
    }

    public static double armor(InvestigatorEntity.Rank rank) {
        return ARMOR[rank.ordinal()];
    }

    public static double toughness(InvestigatorEntity.Rank rank) {
        return TOUGHNESS[rank.ordinal()];
    }

    public static double speed(InvestigatorEntity.Rank rank) {
        return SPEED[rank.ordinal()];
    }

    public static int grade(InvestigatorEntity.Rank rank) {
        return GRADE[rank.ordinal()];
    }

    public static int supply(InvestigatorEntity.Rank rank) {
        return SUPPLY[rank.ordinal()];
    }

    /** Merit needed for the next rank above this one, or -1 at the top. */
    public static int next(InvestigatorEntity.Rank rank) {
        // With six thresholds, ordinal 2 gives MERIT[3] = 28, while ordinal 5 has no entry above
        // it and gets -1.
        return rank.ordinal() + 1 < MERIT.length ? MERIT[rank.ordinal() + 1] : -1;
    }

    /** Base investigator merit for killing this ghoul, scaled by its rating. */
    public static int merit(class_1297 ghoul) {
        // A bearer reports its own level, a player is read from its ghoul data, and any other
        // entity counts as level 1. For example, a victim rated S yields 5.
        int level = ghoul instanceof KaguneBearer bearer ? bearer.kaguneLevel()
                : ghoul instanceof class_1657 player ? Kagune.data(player).getLevel() : 1;
        return switch (GhoulRating.forLevel(level)) {
            case C -> 1;
            case B -> 2;
            case A -> 3;
            case S -> 5;
            case SS -> 8;
            case SSS -> 12;
        };
    }

    /** Credits {@code merit} toward CCG standing; promotions are announced. */
    public static void credit(class_3222 player, int merit) {
        GhoulData data = Kagune.data(player);
        InvestigatorEntity.Rank before = rank(data);
        data.addCcgMerit(merit);
        InvestigatorEntity.Rank now = rank(data);
        // This runs before the rank comparison, so pistols are brought up to grade even when the
        // merit doesn't change the rank.
        issue(player, now);
        if (now == before) {
            return;
        }
        // This is reached whenever the rank differs from before. Body.fit gets the updated data,
        // then the promotion is shown as a chat line, a title with the rank name and a subtitle,
        // followed by a sound at the player's position.
        Body.fit(player, data);
        player.method_7353(class_2561.method_43469("message.bratavo.ccg_rank", now.displayName())
                .method_27695(class_124.field_1065, class_124.field_1067), false);
        player.field_13987.method_14364(new class_5905(10, 50, 15));
        player.field_13987.method_14364(new class_5904(now.displayName().method_27661()
                .method_27695(class_124.field_1075, class_124.field_1067)));
        player.field_13987.method_14364(new class_5903(class_2561.method_43471("ccg.bratavo.promoted_sub")
                .method_27692(class_124.field_1080)));
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_15195,
                class_3419.field_15248, 0.9F, 1.1F);
    }

    /** Keeps carried pistols at {@code rank}'s grade; they are only ever upgraded. */
    public static void issue(class_3222 player, InvestigatorEntity.Rank rank) {
        // Every inventory slot is walked and any pistol below the rank's grade is raised. A higher
        // grade is left alone, so a lower rank never downgrades a weapon. One refit message names
        // the new grade's spec, however many pistols changed.
        int grade = grade(rank);
        boolean reworked = false;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_7909() instanceof QPistolItem && QPistolItem.grade(stack) < grade) {
                QPistolItem.setGrade(stack, grade);
                reworked = true;
            }
        }
        if (reworked) {
            QPistolItem.Spec spec = QPistolItem.Spec.of(grade);
            player.method_7353(class_2561.method_43469("message.bratavo.pistol_refit", spec.mark(),
                    spec.magazine()).method_27692(class_124.field_1075), false);
        }
    }
}
