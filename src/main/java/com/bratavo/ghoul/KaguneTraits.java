package com.bratavo.ghoul;

import com.bratavo.entity.GhoulEntity;
import com.bratavo.entity.InvestigatorEntity;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_3222;
import net.minecraft.class_8103;
import net.minecraft.class_8111;

/**
 * The traits and costs of each kagune family, and the damage a body takes with them applied.
 */
public final class KaguneTraits {
    private KaguneTraits() {}

    /** Damage multiple taken by a body with a Rinkaku out. */
    public static final float BRITTLE = 1.15f;

    /** Damage multiple dealt by a spent Ukaku. */
    public static final float SPENT = 0.75f;
    /** Fraction of max RC below which an Ukaku counts as spent. */
    public static final float SPENT_BELOW = 0.25f;
    /** RC cost multiple for Ukaku. */
    public static final float UKAKU_COST = 1.4f;

    /** Ticks a kagune wound lasts. */
    public static final int KAGUNE_WOUND_TICKS = 200;
    public static final float KAGUNE_WOUND_MEND = 0.4f;

    /** Extra damage per tier a ghoul stands above the investigator it hits. */
    public static final float OUTCLASS_DEALT = 0.3f;
    /** Damage reduction per tier a ghoul stands above the investigator hitting it. */
    public static final float OUTCLASS_TAKEN = 0.25f;

    /** The investigator rank each ghoul rating is matched against. */
    private static final int[] RATING_STEP = {0, 2, 3, 4, 5, 6};

    /** RC cost growth per level. */
    public static final float LEVEL_COST = 0.03f;

    /** The investigator rank a ghoul rating is matched against. */
    public static int par(GhoulRating rating) { return RATING_STEP[rating.ordinal()];}

    /** How many tiers {@code ghoul} stands above {@code investigator} — 0 when it does not. */
    public static int classGap(class_1297 ghoul, class_1297 investigator) {
        if (!(investigator instanceof InvestigatorEntity dove)) return 0;
        int par;
        if (ghoul instanceof class_1657 player) {
            GhoulData d = Kagune.data(player);
            if (!d.isGhoul()) return 0;
            par = par(GhoulRating.forLevel(d.getLevel()));
        } else if (ghoul instanceof GhoulEntity mob) {
            par = par(GhoulRating.forLevel(mob.kaguneLevel()));
        } else return 0;
        // A rank above the ghoul's par gives 0, not a negative gap.
        return Math.max(0, par - dove.getRank().ordinal());
    }

    /** The type of the kagune a body has out, or null when it has none out. */
    public static KaguneType out(class_1297 body) {
        if (body instanceof class_1657 player) {
            GhoulData d = Kagune.data(player);
            return d.isGhoul() && d.isKaguneActive() ? d.getType() : null;
        }
        if (body instanceof KaguneBearer bearer)
            return bearer.kaguneOut() ? bearer.kaguneKind().type() : null;
        return null;
    }

    /**
     * The RC an ability costs this ghoul: scaled by level, more for Ukaku, at least 1.
     */
    public static float cost(GhoulData data, float full) {
        float rc = full * levelScale(data);
        if (data.getType() == KaguneType.UKAKU) rc *= UKAKU_COST;
        // Rounded to whole RC, then held at 1 or more. With a full cost of 10 at soft level 11,
        // the level scale makes it 13, and an Ukaku pays 18.2, rounded to 18.
        return Math.max(1f, Math.round(rc));
    }

    /** Level scaling of RC costs. */
    public static float levelScale(GhoulData data) {
        float lv = data.softLevel();
        // Soft level 1 leaves the cost unchanged, and each level above adds 3%.
        return 1.0f + (lv - 1.0f) * LEVEL_COST;
    }

    /** Whether an Ukaku with its kagune out has run low on RC. */
    public static boolean spent(class_1657 player) {
        GhoulData d = Kagune.data(player);
        return d.getType() == KaguneType.UKAKU && d.isKaguneActive()
                && !Kagune.freeRc(player) && d.getRc() < d.getMaxRc() * SPENT_BELOW;
    }

    /**
     * The damage a body takes, with every kagune trait of it and of its attacker applied.
     */
    public static float taken(class_1309 target, class_1282 source, float amount) {
        // Zero or negative damage returns unchanged, before any wound is set or any multiple is
        // applied.
        if (amount <= 0f || target.method_37908().field_9236) return amount;
        KaguneType hurt = out(target);
        class_1297 from = source.method_5529();

        // A ghoul player hit by a kagune or an investigator carries a kagune wound.
        if (target instanceof class_1657 victim && from != null && from != target
                && (out(from) != null || from instanceof InvestigatorEntity)) {
            GhoulData state = Kagune.data(victim);
            if (state.isGhoul()) state.setKaguneWound(target.method_37908().method_8510() + KAGUNE_WOUND_TICKS);
        }

        float mul = 1f;

        if (from instanceof class_3222 striker && striker != target) {
            KaguneType mine = out(striker);
            if (mine != null) {
                // Type advantage on direct melee blows, halved against a Bikaku.
                if (hurt != null && source.method_49708(class_8111.field_42320)
                        && source.method_5526() == striker) {
                    float r = mine.advantageOver(hurt);
                    // Only an advantage is halved against a Bikaku, and a disadvantage is kept in
                    // full. An advantage of 1.5 becomes 1.25.
                    if (r > 1f && hurt == KaguneType.BIKAKU) r = 1f + (r - 1f) * 0.5f;
                    mul *= r;
                }
                if (spent(striker)) mul *= SPENT;
                GhoulData theirs = Kagune.data(striker);
                long tick = striker.method_37908().method_8510();
                // Clearing the window means only the first blow landed in it gets the riposte
                // multiple.
                if (theirs.riposte(tick)) { theirs.setRiposteUntil(0L); mul *= Manoeuvres.riposte(); }
                // Melee blows from behind.
                if (mine != null && source.method_49708(class_8111.field_42320)
                        && Abilities.behind(striker, target)) mul *= 1.35f;

            }
        }

        // This applies to the Rinkaku bearer whoever hits it, players or not.
        if (hurt == KaguneType.RINKAKU) mul *= 1.15f;

        // A null attacker gives a gap of 0 both ways. A gap of 2 multiplies the damage by 1.6, and
        // a gap of 2 against the ghoul divides it by 1.5.
        int over = classGap(from, target);
        if (over > 0) mul *= 1f + KaguneTraits.OUTCLASS_DEALT * over;
        int down = classGap(target, from);
        if (down > 0) mul /= 1f + KaguneTraits.OUTCLASS_TAKEN * down;

        if (target instanceof class_1657 us
                && !source.method_48789(class_8103.field_42242)
                && !source.method_49708(class_8111.field_42343))
            mul *= Body.resilience(Kagune.data(us));
        float dealt = amount * mul;
        // Order matters: the guard sees the damage with every multiple applied, and the scorpion
        // reflex sees the guarded amount. The reflex result is what the body takes.
        if (target instanceof class_3222 hurt2) dealt = Manoeuvres.guarded(hurt2, source, dealt);
        float reflected = ScorpionReflex.taken(target, source, dealt);
        ScorpionMoult.blow(target, source);
        return reflected;
    }
}
