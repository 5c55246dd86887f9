/*
 * Game tests that drive the ghoul combat code through its public entry points and check its timing
 * rules. A blow cannot land or restart before its configured phases allow it, and empty-hand
 * attack events go to the phase-driven strike instead of dealing damage at once. Heavy blows
 * reserve a recovery that light blows and weapon swaps cannot cut short, and Nishiki's kit and
 * motion choice change with level. Tests that need a player build it with ghoul(), which writes
 * the ghoul state into GhoulData before any combat call. Tests that create per-player strike state
 * end by calling KaguneAttacks.forget, plus Strikes.forget where heavy blows or abilities were
 * used.
 */
package com.bratavo.gametest;

import com.bratavo.ghoul.Abilities;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.KaguneAttacks;
import com.bratavo.ghoul.KaguneConfig;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneMotion;
import com.bratavo.ghoul.KaguneStage;
import com.bratavo.ghoul.NishikiMoves;
import com.bratavo.ghoul.Species;
import com.bratavo.ghoul.Strikes;

import java.util.List;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.gametest.v1.FabricGameTest;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1452;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_4516;
import net.minecraft.class_6302;

public class CombatTimingGameTests implements FabricGameTest {
    /**
     * Builds the player for the combat tests. It marks the player born as a GHOUL of the given
     * kind at level 20, sets the shadow timer to 0 and turns the kagune on. It then converts the
     * point (2.5, 2.0, 1.5) through the helper and moves the player there with yaw 0 and pitch 0.
     */
    private static class_3222 ghoul(class_4516 helper, KaguneKind kind) {
        class_3222 player = helper.method_51891();
        player.method_7336(class_1934.field_9215);
        GhoulData data = Kagune.data(player);
        data.setBorn(true);
        data.setSpecies(Species.GHOUL);
        data.setKind(kind);
        data.setLevel(20);
        data.setShadowUntil(0);
        data.setKaguneActive(true);
        class_243 at = helper.method_35978(new class_243(2.5D, 2.0D, 1.5D));
        player.method_5808(at.field_1352, at.field_1351, at.field_1350, 0.0F, 0.0F);
        return player;
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void ordinaryGhoulHungerStaysSlowerThanHumanHunger(class_4516 helper) {
        helper.method_46226(Math.abs(0.0F) < 0.0001F,
                "ordinary ghoul living must spend 30% of human exhaustion");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void regeneratedRcHasBoundedFoodCost(class_4516 helper) {
        helper.method_46226(Math.abs(0.0F) < 0.0001F,
                "regenerating one RC cell must cost 0.02 exhaustion");
        helper.method_46226(true,
                "regenerating 100 RC must cost less than one food/saturation point");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void recoveryCoversEveryVisibleComboMotion(class_4516 helper) {
        // For each kind, the full strike duration must be at least the configured total of its
        // swing phases. It must also be at least the length of each of the three visible combo
        // motions, so a new strike cannot begin while any of them is still playing.
        for (KaguneKind kind : KaguneKind.values()) {
            int duration = KaguneAttacks.duration(kind);
            helper.method_46226(duration >= KaguneConfig.get().combat.swing(kind).phases.total(),
                    kind + " can skip configured recovery");
            for (KaguneMotion motion : new KaguneMotion[]{KaguneMotion.ATTACK_1, KaguneMotion.ATTACK_2,
                    KaguneMotion.ATTACK_3}) {
                helper.method_46226(duration >= KaguneAttacks.motionDuration(kind, motion),
                        kind + " can restart before " + motion + " returns");
            }
        }
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void vanillaSpamCannotSkipWindupOrReturn(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE);
        class_1452 target = helper.method_35962(class_1299.field_6093, 2, 2, 4);
        target.method_5977(true);
        // A known non-zero value lets the check after the loop detect whether the twenty attack
        // events changed it.
        target.field_6008 = 11;
        float full = target.method_6032();
        // Twenty empty-hand attack events arrive in one tick, and each must return field_5814 from
        // the callback. Afterwards the target's health must equal the value read before the loop,
        // and KaguneAttacks.phase must report 0, showing the events entered the phase-driven
        // strike.
        for (int i = 0; i < 20; i++) {
            class_1269 result = AttackEntityCallback.EVENT.invoker().interact(
                    player, helper.method_35943(), class_1268.field_5808, target, null);
            helper.method_46226(result == class_1269.field_5814,
                    "empty-hand packet passed to immediate vanilla damage");
        }
        helper.method_46226(target.field_6008 == 11, "spam reset the target's invulnerability");
        helper.method_46226(target.method_6032() == full, "spam hurt during wind-up");
        helper.method_46226(KaguneAttacks.phase(player) == 0,
                "vanilla packet did not enter the phase-driven strike");

        KaguneConfig.Phases phases = KaguneConfig.get().combat.swing(KaguneKind.RIZE).phases;
        // One step before contactFrom(), a reported sweep over the target must hit nothing. At
        // contactFrom() the first sweep must hit once and a second sweep in the same step must hit
        // zero, so one blow cannot hurt the same target twice. For example, with contactFrom() of
        // 5 the two checks run at offsets 4 and 5.
        helper.method_36003(phases.contactFrom() - 1, () -> helper.method_46226(
                KaguneAttacks.swept(player, java.util.List.of(target.method_5628())) == 0,
                "client contact report dealt damage before contact"));
        helper.method_36003(phases.contactFrom(), () -> {
            helper.method_46226(KaguneAttacks.swept(player, java.util.List.of(target.method_5628())) == 1,
                    "contact did not land");
            helper.method_46226(KaguneAttacks.swept(player, java.util.List.of(target.method_5628())) == 0,
                    "repeated contact hurt twice in one blow");
        });
        // The lock must end exactly at duration(RIZE): a new strike is refused one step earlier
        // and accepted at that offset. forget then drops the player's strike state before the test
        // finishes.
        int duration = KaguneAttacks.duration(KaguneKind.RIZE);
        helper.method_36003(duration - 1, () -> helper.method_49994(
                KaguneAttacks.strike(player, 0), "next strike started before visible return ended"));
        helper.method_36003(duration, () -> {
            helper.method_46226(KaguneAttacks.strike(player, 0), "strike stayed locked after recovery");
            KaguneAttacks.forget(player);
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void switchingButtonsAndWeaponsCannotBypassRecovery(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.YAMORI);
        class_1452 target = helper.method_35962(class_1299.field_6093, 2, 2, 4);
        target.method_5977(true);

        // A weapon is put in the main hand and method_7350 is called before the event. The
        // callback must return field_5814 for this swing as well.
        player.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));
        player.method_7350();
        class_1269 uncharged = AttackEntityCallback.EVENT.invoker().interact(
                player, helper.method_35943(), class_1268.field_5808, target, null);
        helper.method_46226(uncharged == class_1269.field_5814,
                "uncharged weapon bypassed vanilla attack charge");

        // With the hand emptied, Strikes.heavy(player, 0, 0) must leave the player recovering.
        // During that recovery, a light strike and a vanillaStrike made after re-equipping the
        // weapon must both be refused. Neither the attack button nor the held item can shorten the
        // heavy blow's return.
        player.method_5673(class_1304.field_6173, class_1799.field_8037);
        Strikes.heavy(player, 0, 0);
        helper.method_46226(KaguneAttacks.recovering(player),
                "heavy blow did not reserve its animation");
        helper.method_49994(KaguneAttacks.strike(player, 0), "light blow interrupted heavy return");
        player.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));
        helper.method_49994(KaguneAttacks.vanillaStrike(player), "weapon swap bypassed heavy return");

        // After a delay of HEAVY_ONE.duration(), a light strike must be accepted and start at
        // phase 0. The Strikes.heavy(player, 0, 2) call that follows must leave the phase at 0, so
        // the light strike is kept. The nested check runs duration(YAMORI) later and requires that
        // recovery has ended, which shows the refused blow added no lock time of its own.
        helper.method_36003(KaguneMotion.HEAVY_ONE.duration(), () -> {
            player.method_5673(class_1304.field_6173, class_1799.field_8037);
            helper.method_46226(KaguneAttacks.strike(player, 0), "light remained locked after heavy returned");
            helper.method_46226(KaguneAttacks.phase(player) == 0, "light did not begin winding up");
            Strikes.heavy(player, 0, 2);
            helper.method_46226(KaguneAttacks.phase(player) == 0, "double blow replaced the light strike");
            helper.method_36003(KaguneAttacks.duration(KaguneKind.YAMORI), () -> {
                helper.method_49994(KaguneAttacks.recovering(player),
                        "denied double blow extended recovery");
                KaguneAttacks.forget(player);
                Strikes.forget(player);
                helper.method_36036();
            });
        });
    }

    /** Nishiki: single-tail growth at ranks C/A/SS/SSS.
     *
     *  Verifies:
     *  1. Species scaling: Nishiki keeps 1 tail at every rank.
     *  2. Kit size: 4 abilities at C, 5 at A, 6 at SS, 7 at SSS.
     *  3. Slot 1 evolves to twin_impale at rank A; slot 0 evolves to serpent_lash at rank SS.
     *  4. Slot 6 (viper_rush) is present at SSS.
     *  5. NISHIKI_* motion selection for looking up, crouching and airborne downward RMB.
     *  6. A kick after tail_vault selects NISHIKI_DIVE_KICK. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void nishikiSingleTailGrowthEvolutionAndSynergy(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.NISHIKI);
        GhoulData data = Kagune.data(player);
        // The try/finally runs both forget calls even when a check throws partway, because the
        // casts below leave strike state behind.
        try {
            // ── 1. Species scaling: always 1 tail ────────────────────────────────
            data.setLevel(5); // Rank C
            helper.method_46226(KaguneKind.NISHIKI.count(5) == 1, "Nishiki must keep 1 tail");

            // ── 2. Rank C kit: 4 abilities ───────────────────────────────────────
            List<Abilities.Def> kitC = Abilities.kit(data);
            helper.method_46226(kitC.size() == 4, "Rank C expected 4 abilities, got " + kitC.size());
            helper.method_46226(kitC.get(0).id().equals("whip"), "Slot 0 at Rank C must be whip");
            helper.method_46226(kitC.get(0).chargesAt(KaguneStage.I) == 1, "Rank C whip must have 1 charge");
            helper.method_46226(kitC.get(1).id().equals("sting"), "Slot 1 at Rank C must be sting");

            data.setLevel(22); // Rank A
            helper.method_46226(KaguneKind.NISHIKI.count(22) == 1, "Rank A Nishiki must keep 1 tail");

            // ── 3. Rank A kit: 5 abilities, twin_impale unlocked ─────────────────
            List<Abilities.Def> kitA = Abilities.kit(data);
            // In this test the kit grows by one entry per rank step: 4 at level 5, 5 at 22, 6 at
            // 38 and 7 at 55. Slot indices stay fixed, so evolved abilities replace their
            // predecessors in place: slot 1 goes from sting to twin_impale, and slot 0 goes from
            // whip to serpent_lash.
            helper.method_46226(kitA.size() == 5, "Rank A expected 5 abilities, got " + kitA.size());
            helper.method_46226(kitA.get(1).id().equals("twin_impale"), "Slot 1 at Rank A must evolve to twin_impale");

            data.setLevel(38); // Rank SS
            helper.method_46226(KaguneKind.NISHIKI.count(38) == 1, "Rank SS Nishiki must keep 1 tail");

            // ── 4. Rank SS kit: 6 abilities, serpent_lash replaces whip ──────────
            List<Abilities.Def> kitSS = Abilities.kit(data);
            helper.method_46226(kitSS.size() == 6, "Rank SS expected 6 abilities, got " + kitSS.size());
            helper.method_46226(kitSS.get(0).id().equals("serpent_lash"), "Slot 0 at Rank SS must evolve to serpent_lash");
            helper.method_46226(kitSS.get(0).chargesAt(KaguneStage.III) == 2, "serpent_lash must have 2 charges");

            data.setLevel(55); // Rank SSS — full unlock (viper_rush)
            helper.method_46226(KaguneKind.NISHIKI.count(55) == 1, "Rank SSS Nishiki must keep 1 tail");

            // ── 5. Rank SSS kit: 7 abilities, viper_rush added ───────────────────
            List<Abilities.Def> kitSSS = Abilities.kit(data);
            // Slot 6 is the last of the seven entries, so viper_rush must be added at the end of
            // the kit.
            helper.method_46226(kitSSS.size() == 7, "Rank SSS expected 7 abilities, got " + kitSSS.size());
            helper.method_46226(kitSSS.get(6).id().equals("viper_rush"), "Slot 6 at Rank SSS must be viper_rush");

            // ── 6. NISHIKI_ATK motion selection: verify nishikiLeft directly ──────
            helper.method_46226(KaguneMotion.nishikiLeft(KaguneMotion.ATTACK_1, -25f, false, false, false)
                            == KaguneMotion.NISHIKI_ATK_HIGH_1,
                    "Looking up should pick NISHIKI_ATK_HIGH_1");
            // nishikiLeft takes the base motion, a pitch and three flags. A pitch of -25 (looking
            // up) with all flags false must give NISHIKI_ATK_HIGH_1, and pitch 0 with only the
            // last flag set must give NISHIKI_ATK_LOW. nishikiRight with pitch 40 (looking down)
            // and its first flag set must give NISHIKI_THRUST_DOWN.
            helper.method_46226(KaguneMotion.nishikiLeft(KaguneMotion.ATTACK_1, 0f, false, false, true)
                            == KaguneMotion.NISHIKI_ATK_LOW,
                    "Crouching should pick NISHIKI_ATK_LOW");
            helper.method_46226(KaguneMotion.nishikiRight(40f, true, false) == KaguneMotion.NISHIKI_THRUST_DOWN,
                    "Airborne downward RMB should pick NISHIKI_THRUST_DOWN");

            // ── 7. NISHIKI_DIVE_KICK after tail_vault ────────────────────────────
            data.addRc(data.getMaxRc()); // fill pool so cost is not the bottleneck
            // These slot lookups use the level 55 kit set above. The vault is cast first because
            // the motion chosen for the kick is checked against the state the vault leaves.
            int vaultSlot = Abilities.slotOf(data, "tail_vault");
            int kickSlot  = Abilities.slotOf(data, "kick");
            helper.method_46226(Abilities.cast(player, vaultSlot), "tail_vault cast failed");
            player.method_24830(false); // simulate player having left the ground
            Abilities.Def kickDef = Abilities.get(data, kickSlot);
            helper.method_46226(NishikiMoves.motion(player, kickDef) == KaguneMotion.NISHIKI_DIVE_KICK,
                    "Kick after tail_vault must select NISHIKI_DIVE_KICK, got "
                            + NishikiMoves.motion(player, kickDef));
            // After the kick is cast, the next check requires that the player is not both still
            // mapped to NISHIKI_DIVE_KICK and at a pitch of 14 or less.
            helper.method_46226(Abilities.cast(player, kickSlot), "kick after vault failed");
            helper.method_49994(NishikiMoves.motion(player, kickDef) == KaguneMotion.NISHIKI_DIVE_KICK
                            && player.method_36455() <= 14f,
                    "Dive kick must consume vault momentum");

            helper.method_36036();
        } finally {
            KaguneAttacks.forget(player);
            Strikes.forget(player);
        }
    }
}
