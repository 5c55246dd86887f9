package com.bratavo.ghoul;

import com.bratavo.entity.GhoulEntity;
import com.bratavo.entity.InvestigatorEntity;
import com.bratavo.network.GainPayload;
import com.bratavo.registry.ModTags;

import java.util.Locale;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1309;
import net.minecraft.class_3222;

/**
 * Every way a ghoul gains Rc, in one place, and the Rc factor of whatever bears a kagune.
 *
 * <p>Keeping the table here means a second copy cannot silently disagree with it.</p>
 */
public final class Growth {
    private Growth() {}

    /** +8 Rc per civilian kill. */
    public static final int CIVILIAN = 8;
    /** +20 / +30 / +60 / +110 / +200 / +350 per Investigator, by rank. */
    public static final int[] INVESTIGATOR = {20, 30, 60, 110, 200, 350};
    /**
     * Per generic ghoul, scaled by level — 12 / 16 / 20 / 24 / 28 at levels 0 / 1 / 2 / 3 / 4.
     */
    public static final int GHOUL = 12;
    public static final int GHOUL_PER_LEVEL = 4;
    /** Per boss ghoul. */
    public static final int BOSS = 600;
    /** +2 Rc per wound. */
    public static final int WOUND = 2;

    /**
     * Tells the player what they gained. Nothing is sent when every amount is zero or less.
     */
    public static void toast(class_3222 player, float rc, int reserve, int kakuhou) {
        int cells = Math.round(rc);
        // Rounding comes before the check, so an rc below 0.5 with no reserve or kakuhou sends
        // nothing. For example, 0.4 rounds to 0.
        if (cells <= 0 && reserve <= 0 && kakuhou <= 0) return;
        // Each amount is floored at zero, so a mixed gain never shows a negative figure.
        ServerPlayNetworking.send(player,
                new GainPayload(
                        Math.max(0, cells), Math.max(0, reserve), Math.max(0, kakuhou)));
    }

    /** The generic-ghoul award scaled by level: {@code GHOUL + GHOUL_PER_LEVEL·level}. */
    public static int ghoul(int level) {
        // The level is not clamped. A negative level pays less than GHOUL.
        int l = level;
        return GHOUL + GHOUL_PER_LEVEL * l;
    }

    /**
     * What a kill is worth, read from whatever fell.
     */
    public static int reward(class_1309 victim) {
        // Bosses are checked first, so a boss that also bears a kagune is paid BOSS and not by
        // level.
        if (victim instanceof GhoulEntity g && g.isBoss()) return BOSS;
        if (victim instanceof KaguneBearer) {
            int l = ((KaguneBearer) victim).kaguneLevel();
            return ghoul(l);
        }
        if (victim instanceof InvestigatorEntity c) {
            // The rank's ordinal indexes INVESTIGATOR, so there must never be more ranks than its
            // six entries.
            return INVESTIGATOR[c.getRank().ordinal()];
        }
        if (victim instanceof class_3222 killed) {
            GhoulData d = Kagune.data(killed);
            if (d.isGhoul()) {
                int l = d.getLevel();
                return ghoul(l);
            }
            // a CCG member is worth the rank their kills earn them
            return d.isCcgMember()
                    ? INVESTIGATOR[InvestigatorEntity.Rank.forKills(d.getCcgKills()).ordinal()]
                    : CIVILIAN;
        }
        if (victim.method_5864().method_20210(ModTags.HUMANS)) return CIVILIAN;
        // Fallback is one Rc per six points of max health, never below 1. 20 health gives
        // round(3.33) = 3, and 2 health gives 1.
        return Math.max(1, Math.round(victim.method_6063() / 6.0f));
    }

    /**
     * The Rc factor of a ghoul's data, or 300 when there is none.
     */
    public static int rcFactor(GhoulData data) {
        return data != null ? data.rcFactor() : 300;
    }

    /**
     * The Rc factor at a given level: 1,000 at a soft level of one, rising by 7,000 over the next 49,
     * rounded to whole cells only at the end.
     */
    public static int rcFactorForLevel(int level) {
        if (level <= 0) return 300; // level 0 and below pay the human factor
        // Soft level 1 and below gives 1,000, and soft level 50 gives 1,000 + 49·7,000/49 = 8,000.
        float l = Math.max(0f, GhoulData.soft(level) - 1f);
        // Soft level 2 gives 1,000 + 142.86, which rounds to 1,143.
        return Math.round(1_000f + l * 7_000f / 49f);
    }

    /** The same question for anything that bears a kagune. */
    public static int rcFactor(class_1309 entity) {
        if (entity instanceof class_3222 p) return rcFactor(Kagune.data(p));
        // Staff are checked before KaguneBearer, so they keep their fixed rcCells whatever their
        // level.
        if (entity instanceof GhoulEntity ge && ge.isAnteikuStaff())
            return ge.staff().rcCells;
        if (entity instanceof KaguneBearer b) {
            int base = rcFactorForLevel(b.kaguneLevel());
            if (b.kaguneKakuja()) base += 2_000; // a kakuja adds 2,000 on top of its level
            if (entity instanceof GhoulEntity g) {
                // talent raises the factor by 12% per point
                base = Math.round(base * (1f + 0.12f * g.traits().talent()));
            }
            return base;
        }
        return 300; // anything without a kagune
    }

    // ---- the next step ----------------------------------------------------------------------------

    /**
     * The lang key for a rating's opening line. A key, not a string, so the text reads in the
     * player's language.
     */
    public static String opens(GhoulRating rating) {
        // Locale.ROOT keeps the key the same under any default locale, such as Turkish dotted i.
        return "growth.bratavo.opens." + rating.name().toLowerCase(Locale.ROOT);
    }

    /** The rating above this one, or null when this is already the top. */
    public static GhoulRating above(GhoulRating rating) {
        // This relies on GhoulRating being declared from lowest to highest.
        return rating.ordinal() + 1 < GhoulRating.values().length
                ? GhoulRating.values()[rating.ordinal() + 1] : null;
    }
}
