package com.bratavo.ghoul;

import com.bratavo.BrataVo;
import com.bratavo.ccg.CcgCareer;
import com.bratavo.entity.InvestigatorEntity;

import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5134;
import net.minecraft.class_6880;

/**
 * A ghoul's body: the numbers behind health, pace, jump and armour, and the
 * attribute modifiers that apply them.
 */
public final class Body {

    /**
     * Each id keys exactly one modifier: set() removes by id before adding, so no two attributes
     * may share an id.
     */
    private static final class_2960 HEALTH = BrataVo.id("body_health");
    private static final class_2960 SPEED  = BrataVo.id("body_speed");
    private static final class_2960 JUMP   = BrataVo.id("body_jump");
    private static final class_2960 SAFE_FALL = BrataVo.id("body_safe_fall");
    private static final class_2960 FALL_HURT = BrataVo.id("body_fall_hurt");
    private static final class_2960 ARMOR = BrataVo.id("body_armor");
    private static final class_2960 TOUGHNESS = BrataVo.id("body_toughness");
    private static final class_2960 STEADY = BrataVo.id("body_steady");
    private static final class_2960 WOUNDED = BrataVo.id("body_wounded");
    private static final class_2960 STEP = BrataVo.id("body_step");
    private static final class_2960 FIST = BrataVo.id("body_fist");

    private Body() {}

    // What a ghoul starts with, before level and flesh write their amendments.
    public static final double BASE_SPEED = 0.20D;
    public static final double BASE_JUMP = 0.10D;
    /** Extra health every ghoul starts with. */
    public static final double BASE_HEALTH = 4.0D;
    /** Extra step height for ghouls. */
    public static final double STEP_UP = 0.45D;
    /** Leap height in blocks, before level and kakuja do anything. */
    public static final float BASE_LEAP = 2.5F;
    /** Blocks a leap gains per tick of airtime. */
    private static final float BLOCKS_A_TICK = 0.4F;

    /** Leap velocities, in blocks per tick. */
    public static final double LEAP_PUSH = 0.078D;
    public static final double LEAP_REACH = 0.020D;

    /** Armor of a full kakuja. */
    public static final double KAKUJA_ARMOR = 6.0D;
    /** Armor of a half-grown kakuja. */
    public static final double HALF_KAKUJA_ARMOR = 3.0D;
    /** Extra armor a dense ghoul carries. */
    public static final double DENSE_ARMOR = 4.0D;

    /** Share of total health that density adds, before mending. */
    public static final double DENSE_HEALTH = 0.20D;
    /**
     * Halves the density share of health, as applied in health().
     */
    public static final float DENSE_MENDING = 0.5F;
    /** Damage resistance gained per soft level. */
    public static final float RESILIENCE_PER_LEVEL = 0.025F;

    /**
     * Extra max health: for ghouls from level and density, for CCG members
     * from their rank.
     */
    public static double health(GhoulData g) {
        if (g.isGhoul()) {
            // The density bonus is taken from 20 plus this level bonus, then rounded and doubled,
            // so it stays an even number of points.
            double max = BASE_HEALTH + healthAt(g.getLevel());
            // Example: with max 6 and density 1, (20 + 6) * 0.2 * 0.5 = 2.6 rounds to 3 and
            // doubles to 6, giving 12 in all.
            return max + 2.0D * Math.round((20.0D + max) * DENSE_HEALTH * DENSE_MENDING * g.density());
        }
        return g.isCcgMember() ? CcgCareer.health(CcgCareer.rank(g)) : 0.0D;
    }

    /** Armor: level, kakuja phase and density for ghouls; rank for CCG members. */
    public static double armor(GhoulData g) {
        if (!g.isGhoul()) {
            return g.isCcgMember() ? CcgCareer.armor(CcgCareer.rank(g)) : 0.0D;
        }
        double armor = switch (g.kakujaPhase()) {
            case 0 -> 0.0D;
            // Phase 1 gives 1.5, phase 2 gives 3.0, and every higher phase gives the full 6.0.
            case 1 -> HALF_KAKUJA_ARMOR / 2.0D;
            case 2 -> HALF_KAKUJA_ARMOR;
            default -> KAKUJA_ARMOR;
        };
        return armor + armorAt(g.getLevel()) + DENSE_ARMOR * g.density();
    }

    public static float resilience(GhoulData g) {
        // Soft level 1 gives 1.0, the same as a non-ghoul, and soft level 21 gives 1 / 1.5, about
        // 0.67.
        return !g.isGhoul() ? 1.0F : 1.0F / (1.0F + RESILIENCE_PER_LEVEL * (g.softLevel() - 1.0F));
    }

    // Per-level parts of the attribute values.
    public static double healthAt(int level) { return 2.0D * Math.round((GhoulData.soft(level) - 1.0F) * 0.8D); }
    public static double armorAt(int level) { return GhoulData.soft(level) * 0.4D; }
    /**
     * Capped at 0.15 from level 50 on. speed() repeats this formula inline, so both must change
     * together.
     */
    public static double speedAt(int level) { return Math.min(0.15D, level * 0.003D); }

    public static double toughness(GhoulData g) {
        // Example: soft level 10 gives 1.2 toughness.
        return !g.isGhoul() ? (g.isCcgMember() ? CcgCareer.toughness(CcgCareer.rank(g)) : 0.0D)
                : g.softLevel() * 0.12D;
    }

    public static double steady(GhoulData g) {
        // Capped at 0.7, which level 47 already reaches (47 * 0.015 = 0.705).
        return g.isGhoul() ? Math.min(0.7D, g.getLevel() * 0.015D) : 0.0D;
    }

    /** Movement speed bonus, scaled by the chosen pace. */
    public static double speed(GhoulData g) {
        if (!g.isGhoul()) return g.isCcgMember() ? CcgCareer.speed(CcgCareer.rank(g)) : 0.0D;
        // Base 0.20 plus the level bonus, all scaled by pace. At pace 50 and level 10 this is
        // (0.20 + 0.03) * 0.5 = 0.115.
        return (BASE_SPEED + Math.min(0.15D, g.getLevel() * 0.003D)) * pace(g);
    }

    /**
     * The chosen pace, as a fraction; it only applies while neither kagune nor
     * kakuja is out.
     */
    private static double pace(GhoulData g) {
        // Pace is a percentage, so 100 leaves the value unchanged and 50 halves it.
        return !g.isKaguneActive() && !g.isKakujaActive() ? g.getPace() / 100.0D : 1.0D;
    }

    public static double jump(GhoulData g) {
        return g.isGhoul() ? (BASE_JUMP + g.softLevel() * 0.0016D) * pace(g) : 0.0D;
    }

    /**
     * What the bare fist hits with while the kagune is hidden. Yamori hit
     * harder.
     */
    public static double fist(GhoulData g) {
        // Returning 0 makes set() strip the fist modifier while the kagune is out.
        if (!g.isGhoul() || g.isKaguneActive()) return 0.0D;
        // The level part tops out at 3 from level 50, so the most a fist gives is 3 + 3 + 2 = 8.
        return 3.0D + Math.min(3.0D, g.getLevel() * 0.06D)
                + (g.getKind() == KaguneKind.YAMORI ? 2.0D : 0.0D);
    }

    public static double safeFall(GhoulData g) {
        if (g.isGhoul()) {
            // Always counts the kakuja leap bonus, so the safe fall covers the highest leap
            // possible at this level.
            return 3.0D
                    + Body.leapHeight(g.getLevel(), true, true)
                    + (g.isKaguneActive() ? Body.landingLegs(g.getKind()) : 0.0D);
        }
        // CCG: grows with rank.
        return g.isCcgMember() ? 1.0D + InvestigatorEntity.Rank.forKills(g.getCcgKills()).ordinal() : 0.0D;
    }

    /**
     * How far a ghoul's legs cheat gravity under the given kagune on the way
     * down: a rinkaku softens the landing.
     */
    public static double landingLegs(KaguneKind kind) {
        // A rinkaku adds 4 blocks, and only while the kagune is active (see safeFall).
        return kind.type() == KaguneType.RINKAKU ? 4.0D : 0.0D;
    }

    /**
     * How high one leap lifts, in blocks. Kakuja adds up to two more blocks,
     * growing with level.
     */
    public static float leapHeight(int level, boolean lashes, boolean kakuja) {
        // The raw value is 0.2 at level 1 and 1.0 at level 21.
        float power = class_3532.method_15363(0.2F + 0.8F * (level - 1) / 20.0F, 0.2F, 1.0F);
        // Level 1 gives 2.5 + 0.2 = 2.7, or 3.1 with kakuja. Level 21 with kakuja gives 2.5 + 4.2
        // + 2.0 = 8.7.
        return BASE_LEAP + level * 0.2F + (kakuja ? 2.0F * power : 0.0F);
    }

    /** Ticks one leap keeps its height for. */
    public static int leapTicks(int level, boolean lashes, boolean kakuja) {
        // Example: 2.7 blocks / 0.4 = 6.75, which rounds to 7 ticks.
        return Math.round(leapHeight(level, lashes, kakuja) / BLOCKS_A_TICK);
    }

    /** Wall-kicks allowed per leap; one more every 12 levels. */
    public static int wallKicks(int level) {
        // Integer division: levels 0 to 11 give 1 kick, and 12 to 23 give 2.
        return 1 + level / 12;
    }

    /** How lame a ghoul is, by how much of their health is left. 0 = whole,
     *  1 = fully lame. Limping starts below 40% health. */
    public static float lameness(float health, float max) {
        // A zero or negative max gives no lameness instead of dividing by zero.
        if (max <= 0.0F) return 0.0F;
        // At 40% health this is 0, at 8% it reaches 1, and in between it is linear. 24% health
        // gives 0.16 / 0.32 = 0.5.
        return class_3532.method_15363((0.4F - health / max) / 0.32F, 0.0F, 1.0F);
    }

    /** Slows a badly hurt player in proportion to how lame they are. */
    public static void wound(class_3222 player) {
        // creative and spectator players don't limp
        float limp = player.method_7337() || player.method_7325() ? 0.0F
                : lameness(player.method_6032(), player.method_6063());
        // Quantised into 0.05 steps. A lameness of 0.5 rounds 3.5 to 4, giving -0.2, and full
        // lameness gives -0.35.
        double drag = -Math.round(limp * 7.0F) * 0.05D;
        set(player, class_5134.field_23719, WOUNDED, drag, class_1322.class_1323.field_6331);
    }

    /** Puts the body back in the shape the form says it's in. */
    public static void fit(class_3222 player, GhoulData g) {
        set(player, class_5134.field_23716, HEALTH, health(g), class_1322.class_1323.field_6328);
        set(player, class_5134.field_23719, SPEED, speed(g), class_1322.class_1323.field_6330);
        set(player, class_5134.field_23728, JUMP, jump(g), class_1322.class_1323.field_6328);
        set(player, class_5134.field_49079, SAFE_FALL, safeFall(g), class_1322.class_1323.field_6328);
        // Ghouls take half fall damage; a Yamori in kakuja only a quarter.
        boolean yamori = g.isGhoul() && g.isKakujaActive() && g.getKind() == KaguneKind.YAMORI;
        set(player, class_5134.field_49077, FALL_HURT,
                yamori ? -0.75D : g.isGhoul() ? -0.5D : 0.0D, class_1322.class_1323.field_6331);
        set(player, class_5134.field_23724, ARMOR, armor(g), class_1322.class_1323.field_6328);
        set(player, class_5134.field_23725, TOUGHNESS, toughness(g), class_1322.class_1323.field_6328);
        set(player, class_5134.field_23718, STEADY, steady(g), class_1322.class_1323.field_6328);
        set(player, class_5134.field_47761, STEP, g.isGhoul() ? STEP_UP : 0.0D, class_1322.class_1323.field_6328);
        set(player, class_5134.field_23721, FIST, fist(g), class_1322.class_1323.field_6328);
        // Once the health modifier lowers max health, current health is pulled down to the new
        // max.
        if (player.method_6032() > player.method_6063()) player.method_6033(player.method_6063());
    }

    private static void set(class_3222 player, class_6880<class_1320> attr, class_2960 id, double value,
                            class_1322.class_1323 op) {
        // A player without this attribute is left alone.
        class_1324 instance = player.method_5996(attr);
        if (instance == null) return;
        class_1322 existing = instance.method_6199(id);
        // Exact comparison: an unchanged recomputed value leaves the modifier in place instead of
        // re-adding it.
        if (existing != null && existing.comp_2449() == value) return;
        // The old modifier must go first, because one id holds only one modifier.
        instance.method_6200(id);
        // A zero value leaves no modifier at all.
        if (value == 0.0D) return;
        class_1322 modifier = new class_1322(id, value, op);
        if (id.equals(HEALTH)) {
            // health is kept as a persistent modifier
            instance.method_26837(modifier);
        } else {
            instance.method_26835(modifier);
        }
    }

    /** Reapplies the body after respawn; a player who was still alive keeps their health. */
    public static void respawned(class_3222 oldPlayer, class_3222 newPlayer, GhoulData g, boolean alive) {
        // The body is fitted first so max health is final before health is set from it.
        fit(newPlayer, g);
        // A living player keeps their old health, capped at the new max. A dead one comes back at
        // full health.
        newPlayer.method_6033(alive ? Math.min(oldPlayer.method_6032(), newPlayer.method_6063()) : newPlayer.method_6063());
    }
}
