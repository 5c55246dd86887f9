/*
 * Game tests that put a player into Rize's half kakuja and check its kit, its rank gates,
 * swallow-and-spit, combo timing, RC spending and guard. Almost every test starts from rize(),
 * toggles the kakuja and places a target a set distance past the same base point. It then waits
 * GROWN ticks, because the kakuja must finish growing before it acts, and schedules later steps
 * that read back health, visibility, RC or lock state. Most tests undo the kagune or pending
 * attacks in a finally block, so a failed check still leaves the player reset for the next test.
 */
package com.bratavo.gametest;

import com.bratavo.entity.CitizenEntity;
import com.bratavo.ghoul.Abilities;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.GhoulRating;
import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.KaguneAttacks;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneMotion;
import com.bratavo.ghoul.Manoeuvres;
import com.bratavo.ghoul.RizeKakuja;
import com.bratavo.ghoul.Species;
import com.bratavo.ghoul.Strikes;
import com.bratavo.registry.ModEntities;

import java.util.List;

import net.fabricmc.fabric.api.gametest.v1.FabricGameTest;
import net.minecraft.class_1299;
import net.minecraft.class_1439;
import net.minecraft.class_1576;
import net.minecraft.class_1667;
import net.minecraft.class_1934;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_4516;
import net.minecraft.class_5134;
import net.minecraft.class_6302;

/**
 * Game tests for Rize at half kakuja: her kit, rank gates, swallowing, combo and guard.
 */
public class RizeKakujaGameTests implements FabricGameTest {

    /** Ticks until the half kakuja has finished growing, with a small margin. */
    private static final int GROWN = KaguneMotion.EVOLVE.duration() + 4;

    /**
     * Builds the shared starting state: a born ghoul of kind RIZE at level 45, with shadow and
     * exhaustion timers at 0 and no cooldowns, standing on the base point. Kind and level are set
     * before release() so the released kagune is Rize's. Heat is cleared only after release(), so
     * any heat the release adds is gone before the test acts. Kakuja 50, stability 100 and 1000
     * extra RC are set last, once the kagune is out.
     */
    private static class_3222 rize(class_4516 helper) {
        class_3222 player = helper.method_51891();
        player.method_7336(class_1934.field_9215);
        GhoulData data = Kagune.data(player);
        data.setBorn(true);
        data.setSpecies(Species.GHOUL);
        data.setKind(KaguneKind.RIZE);
        data.setLevel(45);
        data.setShadowUntil(0L);
        data.setExhaustedUntil(0L);
        data.clearCooldowns();

        // The base point (2.5, 2.0, 1.5) is the same one every test uses, so a target offset by d
        // along the third coordinate stands d blocks ahead of her.
        class_243 at = helper.method_35978(new class_243(2.5, 2.0, 1.5));
        player.method_5808(at.field_1352, at.field_1351, at.field_1350, 0.0f, 0.0f);
        Kagune.release(player);
        data.clearHeat();
        // The first test asserts that this value, once toggled, puts her at the half-kakuja tier
        // and not a fuller one.
        data.setKakuja(50);
        data.setStability(100.0f);
        // A large RC reserve lets the toggle and later casts succeed; tests that cast still add
        // 1000 more at GROWN, after the growth has run.
        data.addRc(1000.0f);
        return player;
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "rize_kakuja", method_35932 = 120)
    public void rizeHalfKakujaActivatesAndBiteReachMatchesModel(class_4516 helper) {
        // Checked before any setup, so a kind that cannot take a kakuja fails at once instead of
        // timing out in the scheduled steps.
        helper.method_46226(KaguneKind.RIZE.canKakuja(), "RIZE.canKakuja() must be true");
        class_3222 player = rize(helper);
        Kagune.toggleKakuja(player);

        // One target inside the drawn bite reach, one just past it.
        class_243 base = helper.method_35978(new class_243(2.5, 2.0, 1.5));
        // The near target stands 2.1 blocks ahead and the far one 3.2, which puts them on either
        // side of the 2.4-block reach named in the failure messages.
        class_1576 near = helper.method_35962(class_1299.field_6071, 2, 2, 3);
        near.method_5808(base.field_1352, base.field_1351, base.field_1350 + 2.1, 180.0f, 0.0f);
        near.method_5977(true);
        class_1576 far = helper.method_35962(class_1299.field_6071, 2, 2, 4);
        far.method_5808(base.field_1352, base.field_1351, base.field_1350 + 3.2, 180.0f, 0.0f);
        far.method_5977(true);

        // The lambdas cannot assign captured locals, so the health read at GROWN is passed to the
        // later step through this array: slot 0 for the near target, slot 1 for the far one.
        float[] hpBefore = new float[2];
        helper.method_36003(GROWN, () -> {
            GhoulData data = Kagune.data(player);
            helper.method_46226(data.isKakujaActive(), "Rize half-kakuja did not activate");
            helper.method_46226(data.isHalfKakuja(),
                    "Rize kakuja is not at half-kakuja tier");
            helper.method_49994(Kagune.kakujaGrowing(player),
                    "Rize half-kakuja still growing after " + GROWN + " ticks");
            hpBefore[0] = near.method_6032();
            hpBefore[1] = far.method_6032();
            // Both health values are stored before strike() starts, so any loss measured later
            // comes from this bite alone.
            helper.method_46226(KaguneAttacks.strike(player, 0),
                    "Rize half-kakuja bite strike failed to start");
        });

        // 14 ticks after the strike is when landing is judged. The far target must be exactly
        // unchanged, so even a fraction of damage past the reach fails the test.
        helper.method_36003(GROWN + 14, () -> {
            try {
                helper.method_46226(near.method_6032() < hpBefore[0],
                        "Rize bite missed target within drawn 2.4-block reach");
                helper.method_46226(far.method_6032() == hpBefore[1],
                        "Rize bite hit target past drawn 2.4-block reach (2.4)");
                helper.method_36036();
            } finally {
                Kagune.retract(player, false);
            }
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "rize_kakuja")
    public void rizeHalfKakujaHasItsFourMoves(class_4516 helper) {
        // Tier argument 2 is the value these tests use for the half kakuja; the kit must hold
        // exactly four ids.
        List<String> ids = Abilities.kakujaKit(KaguneKind.RIZE, 2).stream().map(a -> a.id()).toList();
        helper.method_46226(ids.size() == 4, "Rize's half kakuja must have 4 moves (Z, X, C, B), got: " + ids);
        // Each id is "kakuja_rize_" plus the move name. For each move its motion's animation name
        // is looked up, and that name and its "_fp" variant must both be found under
        // /assets/bratavo/body_clips/.
        for (String move : new String[] {"ram", "snatch", "reap", "feast"}) {
            helper.method_46226(ids.contains("kakuja_rize_" + move), "Rize's half kakuja has no " + move + ": " + ids);
            // Every move's clip, first- and third-person, must exist.
            String animation = Abilities.kakujaKit(KaguneKind.RIZE, 2).stream()
                    .filter(a -> a.id().equals("kakuja_rize_" + move)).findFirst().orElseThrow().motion().animation();
            for (String clip : new String[] {animation, animation + "_fp"}) {
                helper.method_46226(
                        KaguneMotion.class.getResource("/assets/bratavo/body_clips/" + clip + ".json") != null,
                        "no clip " + clip);
            }
        }
        // The crash and frenzy ids must not be in the kit, whatever the other four are.
        helper.method_49994(ids.contains("kakuja_rize_crash"), "N (Кокон) must be removed: " + ids);
        helper.method_49994(ids.contains("kakuja_rize_frenzy"), "M (Подвес) must be removed: " + ids);
        class_3222 player = rize(helper);
        // The kakuja flag is set directly instead of toggled, so the slot lookups below see an
        // active kakuja without waiting for it to grow.
        Kagune.data(player).setKakujaActive(true);
        Kagune.data(player).setKakuja(50);
        // Slots 4 and 5 must return null, so a four-move kit leaves both of these slots empty.
        helper.method_46226(Abilities.get(Kagune.data(player), 4) == null, "Slot N (4) must be empty");
        helper.method_46226(Abilities.get(Kagune.data(player), 5) == null, "Slot M (5) must be empty");
        Kagune.retract(player, false);
        helper.method_36036();
    }

    /** The ids of the kit she has at the given level. */
    private static List<String> kitAt(class_3222 player, int level) {
        // Changes the player's stored level as a side effect, so every later lookup on this player
        // sees the new level until something sets it again.
        Kagune.data(player).setLevel(level);
        return Abilities.kit(Kagune.data(player)).stream().map(a -> a.id()).toList();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "rize_kakuja", method_35932 = 160)
    public void rizeHalfKakujaOpensByRank(class_4516 helper) {
        class_3222 player = rize(helper);
        Kagune.toggleKakuja(player);
        helper.method_36003(GROWN, () -> {
            try {
                // opens[i] holds the moves whose rank gate opens at levels[i].
                String[][] opens = {{"ram", "reap"}, {"snatch"}, {"feast"}};
                int[] levels = {1, 13, 21};
                for (int at = 0; at < levels.length; at++) {
                    List<String> ids = kitAt(player, levels[at]);
                    for (int i = 0; i < opens.length; i++) {
                        for (String move : opens[i]) {
                            // The rank passed to kakujaOpens is the ordinal of
                            // GhoulRating.forLevel for the level under test, not the level itself.
                            int rank = GhoulRating.forLevel(levels[at]).ordinal();
                            helper.method_46226(Abilities.kakujaOpens("kakuja_rize_" + move, rank) == (i <= at),
                                    move + " rank gate at level " + levels[at]);
                            // Every move must be listed in the kit at every level, even one whose
                            // gate is still shut, so the gate alone decides whether a move opens.
                            helper.method_46226(ids.contains("kakuja_rize_" + move),
                                    move + " at level " + levels[at] + ": " + ids);
                        }
                    }
                }
                // The two maw refuse clips, first- and third-person, are required as well,
                // alongside the gated moves.
                for (String clip : new String[] {"kakuja_kaneki_maw_refuse", "kakuja_kaneki_maw_refuse_fp"}) {
                    helper.method_46226(
                            KaguneMotion.class.getResource("/assets/bratavo/body_clips/" + clip + ".json") != null,
                            "no clip " + clip);
                }
                helper.method_36036();
            } finally {
                Kagune.retract(player, false);
            }
        });
    }

    /** Aim at a mark in front of her and cast, then find out if it arrived. */
    private static void landsInFront(class_4516 helper, String move, double ahead) {
        class_3222 player = rize(helper);
        Kagune.toggleKakuja(player);
        class_243 base = helper.method_35978(new class_243(2.5, 2.0, 1.5));
        class_1576 target = helper.method_35962(class_1299.field_6071, 2, 2, 3);
        target.method_5808(base.field_1352, base.field_1351, base.field_1350 + ahead, 180.0f, 0.0f);
        target.method_5977(true);

        helper.method_36003(GROWN, () -> {
            GhoulData data = Kagune.data(player);
            helper.method_46226(data.isKakujaActive(), "the half kakuja did not wake");
            data.clearCooldowns();
            data.addRc(1000.0f);
            // slotOf gives a negative slot when the move is not in her kit, and the check after it
            // stops that slot from reaching cast().
            int slot = Abilities.slotOf(data, move);
            helper.method_46226(slot >= 0, "no " + move + " in her kit");
            helper.method_46226(Abilities.cast(player, slot), move + " did not cast");
        });

        helper.method_36003(GROWN + 46, () -> {
            try {
                // The check compares against the target's full value instead of a snapshot,
                // because nothing else touches it between spawning and the cast.
                helper.method_46226(target.method_6032() < target.method_6063(),
                        move + " never reached a target " + ahead + " blocks ahead");
                helper.method_36036();
            } finally {
                // Only pending attacks are forgotten here; the kagune is not retracted.
                KaguneAttacks.forget(player);
            }
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "rize_kakuja", method_35932 = 160)
    public void rizeKakujaSwallowsTheWeakAndSpits(class_4516 helper) {
        class_3222 player = rize(helper);
        Kagune.toggleKakuja(player);
        class_243 base = helper.method_35978(new class_243(2.5, 2.0, 1.5));
        class_1576 target = helper.method_35962(class_1299.field_6071, 2, 2, 3);
        target.method_5808(base.field_1352, base.field_1351, base.field_1350 + 2.0, 180.0f, 0.0f);
        target.method_5977(true);

        helper.method_36003(GROWN, () -> {
            GhoulData data = Kagune.data(player);
            data.clearCooldowns();
            data.addRc(1000.0f);
            // The ram slot is the swallow: at GROWN + 24 RizeKakuja.swallowed must return this
            // exact husk, and the husk must be unseen.
            helper.method_46226(Abilities.cast(player, Abilities.slotOf(data, "kakuja_rize_ram")),
                    "Swallow did not cast");
        });

        // The same slot spits out what was swallowed.
        helper.method_36003(GROWN + 24, () -> {
            helper.method_46226(RizeKakuja.swallowed(player) == target, "the husk was not swallowed");
            helper.method_46226(target.method_5767(), "the swallowed husk is still seen");
            GhoulData data = Kagune.data(player);
            // The same ram slot is cast again while something is swallowed, and this second cast
            // is the spit.
            helper.method_46226(Abilities.cast(player, Abilities.slotOf(data, "kakuja_rize_ram")), "Spit did not cast");
        });

        helper.method_36003(GROWN + 46, () -> {
            try {
                // By GROWN + 46 the spit has run: swallowed returns null and the husk can be seen
                // again.
                helper.method_46226(RizeKakuja.swallowed(player) == null, "the husk was not spat out");
                helper.method_46226(!target.method_5767(), "the spat husk stayed unseen");
                helper.method_36036();
            } finally {
                Kagune.retract(player, false);
            }
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "rize_kakuja", method_35932 = 200)
    public void rizeKakujaSpitsACitizenBack(class_4516 helper) {
        class_3222 player = rize(helper);
        Kagune.toggleKakuja(player);
        class_243 base = helper.method_35978(new class_243(2.5, 2.0, 1.5));
        CitizenEntity target = helper.method_35962(ModEntities.CITIZEN, 2, 2, 3);
        // The citizen is marked as not a secret ghoul before the swallow, so the test covers an
        // ordinary citizen.
        target.setSecretGhoul(false);
        target.method_5977(true);
        target.method_5808(base.field_1352, base.field_1351, base.field_1350 + 2.0, 180.0f, 0.0f);

        helper.method_36003(GROWN, () -> {
            GhoulData data = Kagune.data(player);
            data.clearCooldowns();
            data.addRc(1000.0f);
            // Put the citizen back in front of her before the swallow.
            target.method_5808(base.field_1352, base.field_1351, base.field_1350 + 2.0, 180.0f, 0.0f);
            helper.method_46226(Abilities.cast(player, Abilities.slotOf(data, "kakuja_rize_ram")),
                    "Swallow did not cast");
        });

        helper.method_36003(GROWN + 24, () -> {
            // If the swallow fails, the message reports whether the citizen was removed, its
            // health and its offset from the base point.
            helper.method_46226(RizeKakuja.swallowed(player) == target,
                    "the citizen was not swallowed (removed " + target.method_31481() + ", hp " + target.method_6032()
                    + ", at " + String.valueOf(target.method_19538().method_1020(base)) + ")");
            GhoulData data = Kagune.data(player);
            helper.method_46226(Abilities.cast(player, Abilities.slotOf(data, "kakuja_rize_ram")), "Spit did not cast");
        });

        // The spit is checked at GROWN + 90, a wider window than the husk test gets. The citizen
        // must still exist and be seen again.
        helper.method_36003(GROWN + 90, () -> {
            try {
                helper.method_46226(!target.method_31481(),
                        "the spat citizen is gone: " + String.valueOf(target.method_35049()));
                helper.method_46226(!target.method_5767(), "the spat citizen stayed unseen");
                helper.method_36036();
            } finally {
                Kagune.retract(player, false);
            }
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "rize_kakuja", method_35932 = 120)
    public void rizeKakujaWillNotSwallowTheStrong(class_4516 helper) {
        class_3222 player = rize(helper);
        Kagune.toggleKakuja(player);
        class_243 base = helper.method_35978(new class_243(2.5, 2.0, 1.5));
        class_1439 golem = helper.method_35962(class_1299.field_6147, 2, 2, 3);
        golem.method_5808(base.field_1352, base.field_1351, base.field_1350 + 2.0, 180.0f, 0.0f);
        golem.method_5977(true);

        helper.method_36003(GROWN, () -> {
            GhoulData data = Kagune.data(player);
            data.clearCooldowns();
            data.addRc(1000.0f);
            helper.method_46226(Abilities.cast(player, Abilities.slotOf(data, "kakuja_rize_ram")),
                    "Swallow did not cast");
        });

        helper.method_36003(GROWN + 24, () -> {
            try {
                // A golem must not be swallowed, yet the same cast must still cost it health, so
                // the ram falls back to a plain bite when the swallow is refused.
                helper.method_46226(RizeKakuja.swallowed(player) == null, "a golem went down whole");
                helper.method_46226(golem.method_6032() < golem.method_6063(), "the golem was not even bitten");
                helper.method_36036();
            } finally {
                Kagune.retract(player, false);
            }
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "rize_kakuja", method_35932 = 120)
    public void rizeKakujaGougeBites(class_4516 helper) {
        // Reap must land on a target 2.0 blocks ahead.
        landsInFront(helper, "kakuja_rize_reap", 2.0);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "rize_kakuja", method_35932 = 120)
    public void rizeKakujaSnatchBites(class_4516 helper) {
        // Snatch must land 2.2 blocks ahead.
        landsInFront(helper, "kakuja_rize_snatch", 2.2);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "rize_kakuja", method_35932 = 120)
    public void rizeKakujaAmbushBites(class_4516 helper) {
        // Feast must land 3.0 blocks ahead, the farthest of the three.
        landsInFront(helper, "kakuja_rize_feast", 3.0);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "rize_kakuja", method_35932 = 160)
    public void rizeHalfKakujaComboSpeedAndFinisher(class_4516 helper) {
        class_3222 player = rize(helper);
        Kagune.toggleKakuja(player);
        class_243 base = helper.method_35978(new class_243(2.5, 2.0, 1.5));
        class_1439 target = helper.method_35962(class_1299.field_6147, 2, 2, 3);
        target.method_5808(base.field_1352, base.field_1351, base.field_1350 + 2.1, 180.0f, 0.0f);
        target.method_5977(true);
        // The target's value is raised to 1000 and filled, so three hits cannot finish it and each
        // hit's damage stays measurable.
        target.method_5996(class_5134.field_23716).method_6192(1000.0);
        target.method_6033(1000.0f);

        float[] hp = new float[3];
        float[] dmg = new float[2];
        // Timeline: hit 1 at GROWN, still locked at +8 and free at +9, when hit 2 starts. Hit 2 is
        // free at +18, when hit 3 starts. Hit 3 is still locked at +29 and free at +30, which
        // proves the 9- and 12-tick locks.
        helper.method_36003(GROWN, () -> {
            hp[0] = target.method_6032();
            helper.method_46226(KaguneAttacks.strike(player, 0),
                    "hit 1 failed to start");
        });
        // Hits 1 and 2 lock for 9 ticks, the finisher for 12.
        helper.method_36003(GROWN + 8, () -> helper.method_46226(KaguneAttacks.recovering(player),
                "hit 1 ended before 9 ticks"));
        helper.method_36003(GROWN + 9, () -> {
            // Hit 1's damage is the health lost between GROWN and +9, read in the same step just
            // before hit 2 starts.
            dmg[0] = hp[0] - target.method_6032();
            helper.method_46226(dmg[0] > 0.0f, "hit 1 did not land");
            helper.method_49994(KaguneAttacks.recovering(player),
                    "hit 1 stayed locked past 9 ticks");
            helper.method_46226(KaguneAttacks.strike(player, 0),
                    "hit 2 failed to start at +9");
        });
        helper.method_36003(GROWN + 18, () -> {
            // The health snapshot is taken before hit 3 starts, so dmg[1] counts the finisher
            // alone.
            hp[2] = target.method_6032();
            helper.method_49994(KaguneAttacks.recovering(player),
                    "hit 2 stayed locked past 9 ticks");
            helper.method_46226(KaguneAttacks.strike(player, 0),
                    "hit 3 failed to start at +18");
        });
        helper.method_36003(GROWN + 29, () -> helper.method_46226(KaguneAttacks.recovering(player),
                "hit 3 finisher ended before 12 ticks"));
        helper.method_36003(GROWN + 30, () -> {
            try {
                helper.method_49994(KaguneAttacks.recovering(player),
                        "hit 3 finisher stayed locked past 12 ticks");
                dmg[1] = hp[2] - target.method_6032();
                // The finisher must beat hit 1 by more than 40%: if hit 1 dealt 5, the finisher
                // must deal more than 7.
                helper.method_46226(dmg[1] > dmg[0] * 1.4f,
                        "hit 3 finisher (" + dmg[1] + ") must out-damage hit 1 (" + dmg[0] + ") by >40%");
                helper.method_36036();
            } finally {
                KaguneAttacks.forget(player);
                Kagune.retract(player, false);
            }
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "rize_kakuja", method_35932 = 120)
    public void rizeKakujaFlurryDoesNotWasteRcWhenBusy(class_4516 helper) {
        class_3222 player = rize(helper);
        Kagune.toggleKakuja(player);
        helper.method_36003(GROWN, () -> {
            try {
                GhoulData data = Kagune.data(player);
                data.clearCooldowns();
                data.addRc(1000.0f);

                int slot = Abilities.slotOf(data, "kakuja_rize_snatch");
                // Casting snatch first keeps the maw busy, so the flurry below is attempted while
                // another move is running.
                helper.method_46226(Abilities.cast(player, slot), "X failed to cast");
                // RC is read after the snatch cast, so only a cost from the flurry could change
                // it.
                float rcBefore = data.getRc();
                // The time is read before the flurry, so any cooldown the flurry set would land
                // after now and fail the last check.
                long now = player.method_37908().method_8510();

                helper.method_49994(Abilities.flurry(player), "H cast succeeded while maw was busy");
                // A tolerance of 0.01 absorbs float rounding while still catching any real RC
                // charge.
                helper.method_46226(Math.abs(data.getRc() - rcBefore) < 0.01f, "busy H wasted RC");
                helper.method_46226(data.flurryReadyAt() <= now, "busy H triggered cooldown");
                helper.method_36036();
            } finally {
                KaguneAttacks.forget(player);
                Kagune.retract(player, false);
            }
        });
    }

    /** LMB+RMB in the half kakuja slams with the maw. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "rize_kakuja", method_35932 = 120)
    public void rizeKakujaDoubleSlamsWithMaw(class_4516 helper) {
        class_3222 player = rize(helper);
        Kagune.toggleKakuja(player);
        class_243 base = helper.method_35978(new class_243(2.5, 2.0, 1.5));
        class_1576 target = helper.method_35962(class_1299.field_6071, 2, 2, 3);
        target.method_5808(base.field_1352, base.field_1351, base.field_1350 + 2.0, 180.0f, 0.0f);
        target.method_5977(true);

        helper.method_36003(GROWN, () -> {
            GhoulData data = Kagune.data(player);
            data.clearCooldowns();
            data.addRc(1000.0f);
            // The heavy strike is started directly, with no slot or cooldown lookup, and at GROWN
            // + 14 the target in front must have lost health.
            Strikes.heavy(player, 0, 2);
        });

        helper.method_36003(GROWN + 14, () -> {
            try {
                helper.method_46226(target.method_6032() < target.method_6063(),
                        "LMB+RMB maw slam did not hit target in front");
                helper.method_36036();
            } finally {
                KaguneAttacks.forget(player);
                // Both the kagune attacks and the heavy strikes keep per-player pending state, so
                // both are forgotten before the kagune is retracted.
                Strikes.forget(player);
                Kagune.retract(player, false);
            }
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "rize_kakuja", method_35932 = 120)
    public void rizeKakujaGuardEatCostsRc(class_4516 helper) {
        class_3222 player = rize(helper);
        Kagune.toggleKakuja(player);
        class_243 base = helper.method_35978(new class_243(2.5, 2.0, 1.5));
        helper.method_36003(GROWN, () -> {
            try {
                GhoulData data = Kagune.data(player);
                data.addRc(1000.0f);
                // Hold the guard up for the next 40 ticks.
                data.setBlockUntil(player.method_37908().method_8510() + 40L);
                float rcBefore = data.getRc();
                class_1667 arrow = class_1299.field_6122.method_5883(helper.method_35943());
                helper.method_46226(arrow != null, "failed to create arrow");
                // The arrow is placed one block up and two blocks ahead, then spawned in the
                // world, so its later discard can be read back.
                arrow.method_5808(base.field_1352, base.field_1351 + 1.0, base.field_1350 + 2.0, 180.0f, 0.0f);
                helper.method_35943().method_8649(arrow);

                // guarded() gets an incoming amount of 6. With the guard up it must return 0 left
                // over, discard the arrow and spend some RC.
                float left = Manoeuvres.guarded(player,
                        helper.method_35943().method_48963().method_48803(arrow, null), 6.0f);
                helper.method_46226(left == 0.0f, "guard did not swallow incoming arrow");
                helper.method_46226(arrow.method_31481(), "swallowed arrow was not discarded");
                helper.method_46226(data.getRc() < rcBefore, "swallowing projectile on F must consume RC");
                helper.method_36036();
            } finally {
                Kagune.retract(player, false);
            }
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "rize_kakuja")
    public void kakujaKeyNeedsTheKaguneOut(class_4516 helper) {
        // The kakuja key does nothing until the kagune is out.
        class_3222 player = rize(helper);
        GhoulData data = Kagune.data(player);
        // The kagune is drawn in first, and the assertion that follows confirms it really went in
        // before the key is tested.
        Kagune.retract(player, false);
        helper.method_49994(data.isKaguneActive(), "the kagune did not go in");

        // With no kagune out, the key must neither wake the kakuja nor bring the kagune out
        // itself.
        Kagune.kakujaKey(player);
        helper.method_49994(data.isKakujaActive(), "the half kakuja came with no kagune out");
        helper.method_49994(data.isKaguneActive(), "the kakuja key put the kagune out");

        // Once the kagune is out again and RC is topped up, the same key must wake the kakuja. No
        // tick is scheduled, because only the flag is checked, not the growth.
        Kagune.release(player);
        data.addRc(1000.0f);
        Kagune.kakujaKey(player);
        helper.method_46226(data.isKakujaActive(), "the half kakuja did not come over the kagune");
        helper.method_36036();
    }
}
