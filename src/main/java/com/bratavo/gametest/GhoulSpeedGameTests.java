/*
 * Game tests that compare ghoul ground speed with a fleeing citizen and check how kagune kind,
 * level, traits, faction changes and save/load round trips affect it. Each comparison multiplies
 * the speed attribute by a pace factor for each side. Round-trip tests check that a saved ordinary
 * ghoul is given the new base while its trait modifier and health survive. Named characters,
 * meaning Yamori and every Anteiku staff entry, must keep their own bases through the same round
 * trip.
 */
package com.bratavo.gametest;

import com.bratavo.entity.AnteikuStaff;
import com.bratavo.entity.CitizenEntity;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.entity.Traits;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.registry.ModEntities;

import net.fabricmc.fabric.api.gametest.v1.FabricGameTest;
import net.minecraft.class_2487;
import net.minecraft.class_4516;
import net.minecraft.class_5134;
import net.minecraft.class_6302;

/**
 * Isolates the difference between ground pursuit and jumping.
 */
public class GhoulSpeedGameTests implements FabricGameTest {
    /**
     * These multipliers are applied to the speed attribute in comparisons: a ghoul passes only if
     * its speed × 1.45 is below the citizen's speed × 1.06. For example, a citizen speed of 0.25
     * gives a human pace of 0.265, so the ghoul's speed must stay under about 0.1828.
     */
    private static final double FASTEST_FIGHT_PACE = 1.45;
    private static final double CITIZEN_FLEE_PACE = 1.06;

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void runningHumanOutpacesOrdinaryGroundPursuit(class_4516 helper) {
        CitizenEntity human = helper.method_35962(ModEntities.CITIZEN, 1, 2, 1);
        human.method_5977(true);
        GhoulEntity ghoul = helper.method_35962(ModEntities.GHOUL, 3, 2, 1);
        ghoul.method_5977(true);

        double humanPace = human.method_45325(class_5134.field_23719) * CITIZEN_FLEE_PACE;
        helper.method_46226(ghoul.method_45325(class_5134.field_23719) * FASTEST_FIGHT_PACE < humanPace,
                "an unconfigured ordinary ghoul still outruns a fleeing human");

        // Every kind is tried at levels 1, 18 and 40. Neutral traits are applied after each
        // setKagune, so each reading is taken with the traits applied after the kagune change.
        for (KaguneKind kind : KaguneKind.values()) {
            for (int level : new int[]{1, 18, 40}) {
                ghoul.setKagune(kind, level);
                new Traits(0.0f, 0.0f, 0.0f).apply(ghoul);
                helper.method_46226(ghoul.method_45325(class_5134.field_23719) * FASTEST_FIGHT_PACE < humanPace,
                        kind + " RC " + level + " still outruns a fleeing human without a leap");
            }
        }

        // After becomeAogiri, the ghoul must stay under the same limit.
        ghoul.becomeAogiri(true);
        new Traits(0.0f, 0.0f, 0.0f).apply(ghoul);
        helper.method_46226(ghoul.method_45325(class_5134.field_23719) * FASTEST_FIGHT_PACE < humanPace,
                "Aogiri officer bypasses the ordinary ground-speed balance");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void quickTraitsAndKaguneDifferencesRemainButCannotRestoreOldPace(class_4516 helper) {
        GhoulEntity ghoul = helper.method_35962(ModEntities.GHOUL, 2, 2, 2);
        ghoul.method_5977(true);
        ghoul.setKagune(KaguneKind.TOUKA, 26);
        // Only the second Traits value changes, from -1 to 1, on the same TOUKA level 26 ghoul,
        // and the speed must rise.
        new Traits(0.0f, -1.0f, 0.0f).apply(ghoul);
        double slow = ghoul.method_45325(class_5134.field_23719);
        new Traits(0.0f, 1.0f, 0.0f).apply(ghoul);
        double fast = ghoul.method_45325(class_5134.field_23719);
        helper.method_46226(fast > slow, "quick traits no longer change ground speed");

        // The +1 trait from above is still applied in this loop, so each kind at level 40 is
        // checked with it. Speed × 1.45 must stay under 0.35, which caps the attribute near
        // 0.2414.
        for (KaguneKind kind : KaguneKind.values()) {
            ghoul.setKagune(kind, 40);
            helper.method_46226(ghoul.method_45325(class_5134.field_23719) * FASTEST_FIGHT_PACE
                            < 0.35,
                    kind + " plus maximum quick trait restores an excessive sustained pace");
        }
        // Neutral traits are restored before TOUKA and TSUKIYAMA are compared at level 18, and
        // TOUKA must be strictly faster.
        new Traits(0.0f, 0.0f, 0.0f).apply(ghoul);
        ghoul.setKagune(KaguneKind.TOUKA, 18);
        double ukaku = ghoul.method_45325(class_5134.field_23719);
        ghoul.setKagune(KaguneKind.TSUKIYAMA, 18);
        helper.method_46226(ukaku > ghoul.method_45325(class_5134.field_23719),
                "light Ukaku and armoured Koukaku lost their different speeds");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void legacySavedGhoulGetsNewBaseWithoutLosingModifiersOrHealth(class_4516 helper) {
        GhoulEntity ghoul = helper.method_35962(ModEntities.GHOUL, 2, 2, 2);
        ghoul.method_5977(true);
        ghoul.setKagune(KaguneKind.TOUKA, 26);
        Traits quick = new Traits(0.0f, 1.0f, 0.0f);
        quick.apply(ghoul);
        // The base is set to 0.32 times the kind bonus factor and health is set to 17. The saved
        // data then gets the packed quick traits under "Traits" before it is loaded back.
        ghoul.method_5996(class_5134.field_23719).method_6192(0.32
                * (1.0 + KaguneKind.TOUKA.type().speedBonus() * 0.35
                        + KaguneKind.TOUKA.speedBonus() * 0.5));
        ghoul.method_6033(17.0f);

        class_2487 legacy = ghoul.method_5647(new class_2487());
        legacy.method_10569("Traits", quick.pack());
        ghoul.method_5651(legacy);

        // After loading, the speed must equal 0.18 × the same bonus factor × 1.14, within 1e-6.
        // With both bonuses at 0 that is 0.2052, compared with the 0.32 base set before saving.
        // Health must still be 17.
        double expected = 0.18 * (1.0 + KaguneKind.TOUKA.type().speedBonus() * 0.35
                + KaguneKind.TOUKA.speedBonus() * 0.5) * 1.14;
        helper.method_46226(Math.abs(ghoul.method_45325(class_5134.field_23719) - expected) < 1.0E-6,
                "loading an old ghoul retained the fast base or lost its permanent quick modifier");
        helper.method_46226(Math.abs(ghoul.method_6032() - 17.0f) < 1.0E-6,
                "speed migration healed an existing ghoul");

        // A second round trip must give the same value, so the conversion is applied once rather
        // than compounding.
        ghoul.method_5651(ghoul.method_5647(new class_2487()));
        helper.method_46226(Math.abs(ghoul.method_45325(class_5134.field_23719) - expected) < 1.0E-6,
                "reloading repeatedly stacks speed changes");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void namedCharactersKeepTheirOriginalGroundSpeeds(class_4516 helper) {
        GhoulEntity named = helper.method_35962(ModEntities.GHOUL, 2, 2, 2);
        named.method_5977(true);
        // Yamori must start with a base of 0.32. After the base is set to 0.32 × 1.12 = 0.3584 and
        // the entity is saved and reloaded, that value must be kept.
        named.becomeYamori(true);
        assertBase(helper, named, 0.32, "fresh Yamori was slowed with ordinary ghouls");
        named.method_5996(class_5134.field_23719).method_6192(0.32 * 1.12);
        named.method_5651(named.method_5647(new class_2487()));
        assertBase(helper, named, 0.32 * 1.12, "loading Yamori removed his phase-two speed");

        // A separate ghoul is spawned at (4, 2, 2) for each staff entry. Its base must equal
        // staff.speed both right after becomeStaff and after a round trip.
        for (AnteikuStaff staff : AnteikuStaff.values()) {
            GhoulEntity worker = helper.method_35962(ModEntities.GHOUL, 4, 2, 2);
            worker.method_5977(true);
            worker.becomeStaff(staff, true);
            assertBase(helper, worker, staff.speed, "Anteiku staff member's unique pace changed");
            worker.method_5651(worker.method_5647(new class_2487()));
            assertBase(helper, worker, staff.speed, "loading staff applied ordinary NPC migration");
        }
        helper.method_36036();
    }

    /**
     * Compares method_45326 of the speed attribute with the expected value using a 1e-6 tolerance,
     * so results such as 0.32 × 1.12 do not fail on floating-point rounding.
     */
    private static void assertBase(class_4516 helper, GhoulEntity ghoul, double expected, String message) {
        helper.method_46226(Math.abs(ghoul.method_45326(class_5134.field_23719) - expected) < 1.0E-6, message);
    }
}
