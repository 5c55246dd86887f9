/*
 * Game tests for Ayato's half kakuja on a level 45 ghoul player. A move test builds the player
 * with the ayato helper, toggles the kakuja, places husks relative to the fixed FEET point, waits
 * GROWN ticks for growth to end, casts through cast or KaguneAttacks.strike, and later judges a
 * hit by a husk's method_6032 falling below its method_6063. The upward and drags helpers also
 * clear blocks or change husk attributes, to test reach straight up and pulling toward the player.
 * Every delayed check retracts the kagune in a finally block, so a failed assertion does not leave
 * it out for later tests.
 */
package com.bratavo.gametest;

import com.bratavo.ghoul.Abilities;
import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.KaguneAttacks;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneMotion;
import com.bratavo.ghoul.Species;

import net.fabricmc.fabric.api.gametest.v1.FabricGameTest;
import net.minecraft.class_1299;
import net.minecraft.class_1576;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_4516;
import net.minecraft.class_5134;
import net.minecraft.class_6302;

public class AyatoKakujaGameTests implements FabricGameTest {
    // Ticks until the kakuja has finished growing.
    private static final int GROWN = KaguneMotion.EVOLVE.duration() + 4;
    /**
     * Both the player and every husk are placed from this point, so `ahead` is measured along z
     * from the player's own feet.
     */
    private static final class_243 FEET = new class_243(2.5D, 2.0D, 1.5D);

    /**
     * Resets the ghoul data to a fixed start: born ghoul, AYATO at level 45, shadow and exhaustion
     * times at 0 and cooldowns cleared. The player is moved to FEET before Kagune.release. Heat is
     * cleared only after release, so the test starts from zero heat whatever release did. Kakuja
     * 50, stability 100 and 1000 RC are set last.
     */
    private static class_3222 ayato(class_4516 t) {
        var ayato = t.method_51891();
        ayato.method_7336(class_1934.field_9215);

        var data = Kagune.data(ayato);
        data.setBorn(true);
        data.setSpecies(Species.GHOUL);
        data.setKind(KaguneKind.AYATO);
        data.setLevel(45);
        data.setShadowUntil(0L);
        data.setExhaustedUntil(0L);
        data.clearCooldowns();
        var feet = t.method_35978(FEET);
        ayato.method_5808(feet.field_1352, feet.field_1351, feet.field_1350, 0.0F, 0.0F);
        Kagune.release(ayato);
        data.clearHeat();
        data.setKakuja(50);
        data.setStability(100.0F);
        data.addRc(1000f);
        return ayato;
    }

    // A husk `ahead` blocks in front of the feet and `up` blocks above them, facing the player.
    private static class_1576 husk(class_4516 t, double ahead, double up) {
        var husk = t.method_35962(class_1299.field_6071, 2, 2, 3);
        var feet = t.method_35978(FEET);
        // The spawn position at (2, 2, 3) is overwritten here; only the offset from FEET counts,
        // and yaw 180 turns the husk back toward the player.
        husk.method_5808(feet.field_1352, feet.field_1351 + up, feet.field_1350 + ahead, 180.0F, 0.0F);
        husk.method_5977(true);
        husk.method_5875(true);
        return husk;
    }

    /**
     * Fails unless the half kakuja is active and no longer growing, then clears cooldowns and adds
     * RC so neither growth nor an earlier cast can block this one. The id is "kakuja_ayato_" +
     * move, e.g. "hook" looks up kakuja_ayato_hook, and a negative slot means the kit lacks it.
     */
    private static void cast(class_4516 t, class_3222 ayato, String move) {
        var data = Kagune.data(ayato);
        t.method_46226(data.isKakujaActive() && data.isHalfKakuja(), "the half kakuja did not wake");
        t.method_49994(Kagune.kakujaGrowing(ayato), "still growing");
        data.clearCooldowns();
        data.addRc(1000f);
        int slot = Abilities.slotOf(data, "kakuja_ayato_" + move);
        t.method_46226(slot >= 0, "no " + move + " in his kit");
        t.method_46226(Abilities.cast(ayato, slot), move + " did not cast");
    }

    // Casts from a grown body and checks, 34 ticks later, whether the move hit a husk laid at `ahead`
    // blocks and `up` blocks above the feet.
    private static void move(class_4516 t, String move, double ahead, double up, boolean lands) {
        var ayato = ayato(t);
        Kagune.toggleKakuja(ayato);
        var husk = husk(t, ahead, up);

        // Casting waits GROWN ticks, EVOLVE's duration plus 4, because cast fails the test while
        // the kakuja is still growing.
        t.method_36003(GROWN, () -> cast(t, ayato, move));
        t.method_36003(GROWN + 34, () -> {
            try {
                // With lands false the same comparison becomes a miss check, so ayatoPlantStaysPut
                // passes only if the husk 4.6 ahead is left untouched.
                boolean hit = husk.method_6032() < husk.method_6063();
                t.method_46226(hit == lands, move + (lands ? " never reached " : " reached ")
                    + ahead + " ahead, " + up + " up");
                t.method_36036();
            } finally {
                // Both cleanup calls sit in finally so they run even when an assertion throws.
                KaguneAttacks.forget(ayato);
                Kagune.retract(ayato, false);
            }
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "ayato_kakuja")
    public void ayatoHalfKakujaHasItsMovesAndClips(class_4516 t) {
        // All five move ids must be in the level 2 kit; the failure message prints the ids that
        // are there, to show what is missing.
        var kit = Abilities.kakujaKit(KaguneKind.AYATO, 2);
        var ids = kit.stream().map(Abilities.Def::id).toList();
        for (String move : new String[] { "volley", "hook", "plant", "tear", "hundred" }) {
            t.method_46226(ids.contains("kakuja_ayato_" + move), "no " + move + ": " + ids);
        }

        // Every move needs its third- and first-person clips, and the kakuja its own clip, reach and
        // effect files.
        for (var def : kit) for (String clip : new String[] {
                def.motion().animation(), def.motion().animation() + "_fp"
        }) t.method_46226(KaguneMotion.class.getResource("/assets/bratavo/body_clips/" + clip + ".json") != null,
                "no clip " + clip);
        // Resources are looked up on the classpath under /assets/bratavo, so a file left out of
        // the build fails here even if the code compiles.
        for (String f : new String[] { "kakuja_clips/ayato.json", "reach/ayato_kakuja.txt",
                "fxmesh/ak_cut.fxm", "fxmesh/ak_crack.fxm" }) {
            t.method_46226(KaguneMotion.class.getResource("/assets/bratavo/" + f) != null, "no " + f);
        }
        t.method_36036();
    }

    // Melee hits through the weapon's reach — and only that far.
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "ayato_kakuja", method_35932 = 120)
    public void ayatoBlowHitsByTheScythe(class_4516 t) {
        // Husks at 2.0 and 5.0 ahead bracket the melee reach: the strike at GROWN must hurt the
        // near one, and 14 ticks later the far one must still be at its method_6063.
        var ayato = ayato(t);
        Kagune.toggleKakuja(ayato);
        var near = husk(t, 2.0D, 0D);
        var far = husk(t, 5.0D, 0D);

        t.method_36003(GROWN, () -> t.method_46226(KaguneAttacks.strike(ayato, 0), "no strike"));
        t.method_36003(GROWN + 14, () -> {
            try {
                t.method_46226(near.method_6032() < near.method_6063(), "the blow missed 2.0 ahead");
                t.method_46226(far.method_6032() == far.method_6063(), "the blow reached 5.0 ahead");
                t.method_36036();
            } finally {
                Kagune.retract(ayato, false);
            }
        });
    }

    // The hook catches a husk in front of the player and drags it in.
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "ayato_kakuja", method_35932 = 140)
    public void ayatoHookDragsIn(class_4516 t) { drags(t, "hook", 2.6D, 2.3D, 36, 0D); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "ayato_kakuja", method_35932 = 140)
    public void ayatoHookCatchesClose(class_4516 t) { drags(t, "hook", 1.0D, 2.3D, 30, 0D); }

    // A husk straight overhead is hooked and reeled in.
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "ayato_kakuja", method_35932 = 160)
    public void ayatoHookReelsFromFar(class_4516 t) {
        upward(t, 9D, true, 40);
    }

    // Beyond the chain's reach the hook misses.
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "ayato_kakuja", method_35932 = 120)
    public void ayatoHookMissesBeyondTheChain(class_4516 t) {
        // With ayatoHookReelsFromFar this bounds the hook's upward reach: it must hit a husk 9
        // blocks above the eye and miss one at 14.
        upward(t, 14D, false, 34);
    }

    // Straight overhead, with the blocks above the eye cleared. The husk is placed `above` blocks over
    // the eye and the hook is aimed exactly up.
    private static void upward(class_4516 t, double above, boolean lands, int after) {
        // The eye position is read once and every placement uses it. The loop clears a 5 by 5
        // column from eye level up to (int) above + 4; for above = 9 that is dy 0 to 13, so no
        // block lies between the hook and the husk.
        var ayato = ayato(t);
        var eye = ayato.method_33571();
        ayato.method_5808(ayato.method_23317(), ayato.method_23318(), ayato.method_23321(), 0.0F, -90.0F);
        var level = t.method_35943();
        for (int dy = 0; dy <= (int) above + 4; dy++) {
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
                var clear = class_2338.method_49637(eye.field_1352 + dx, eye.field_1351 + dy, eye.field_1350 + dz);
                if (!level.method_8320(clear).method_26215()) level.method_8501(clear, class_2246.field_10124.method_9564());
            }
        }
        Kagune.toggleKakuja(ayato);
        var husk = t.method_35962(class_1299.field_6071, 2, 2, 3);
        // Subtracting half the husk's height centres it `above` blocks over the eye rather than
        // putting its feet there.
        husk.method_5808(eye.field_1352, eye.field_1351 + above - husk.method_17682() / 2.0D, eye.field_1350, 0.0F, 0.0F);
        // method_5977 gets !lands, so only a husk that the hook should reach is left free to be
        // reeled in.
        husk.method_5977(!lands);
        husk.method_5875(true);
        husk.method_5996(class_5134.field_23716).method_6192(200D);
        husk.method_6033(200.0F);

        t.method_36003(GROWN, () -> {
            // Pitch is set to -90 again just before casting, so the hook leaves aimed straight up
            // whatever happened during the growth ticks.
            ayato.method_36457(-90.0F);
            cast(t, ayato, "hook");
        });
        t.method_36003(GROWN + after, () -> {
            try {
                boolean hit = husk.method_6032() < husk.method_6063();
                t.method_46226(hit == lands, "hook " + (lands ? "never reached " : "reached ") + above + " above");
                if (lands) {
                    // A landed hook must also bring the husk's centre within above minus 4 of the
                    // eye: for 9, closer than 5.
                    double d = husk.method_5829().method_1005().method_1022(ayato.method_33571());
                    t.method_46226(d < above - 4.0, "hook did not reel in from " + above + ": " + d);
                }
                t.method_36036();
            } finally {
                Kagune.retract(ayato, false);
            }
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "ayato_kakuja", method_35932 = 140)
    public void ayatoHookDragsTheHeavy(class_4516 t) { drags(t, "hook", 2.6D, 2.4D, 36, 1D); }

    /**
     * Places the husk `ahead` from FEET, and at GROWN frees it, sets its attributes and casts;
     * `after` ticks later it must be hurt and closer than `near`. ayatoHookDragsIn starts at 2.6
     * and must end under 2.3, a pull of at least 0.3. ayatoHookCatchesClose starts at 1.0, already
     * inside 2.3, so it mostly checks the hit. ayatoHookDragsTheHeavy uses resist 1 and needs only
     * 0.2 of pull, ending under 2.4.
     */
    private static void drags(class_4516 t, String move, double ahead, double near, int after, double resist) {
        var ayato = ayato(t);
        Kagune.toggleKakuja(ayato);
        var husk = t.method_35962(class_1299.field_6071, 2, 2, 3);
        var feet = t.method_35978(FEET);
        husk.method_5808(feet.field_1352, feet.field_1351, feet.field_1350 + ahead, 180.0F, 0.0F);
        husk.method_5977(true);
        husk.method_5875(true);

        t.method_36003(GROWN, () -> {
            // Free the husk to be moved, without speed of its own and with the given knockback resistance.
            husk.method_5977(false);
            husk.method_5996(class_5134.field_23719).method_6192(0.0D);
            husk.method_5996(class_5134.field_23718).method_6192(resist);
            husk.method_5996(class_5134.field_23716).method_6192(200D);
            husk.method_6033(200.0F);
            cast(t, ayato, move);
        });
        t.method_36003(GROWN + after, () -> {
            try {
                t.method_46226(husk.method_6032() < husk.method_6063(), move + " missed " + ahead + " ahead");
                // The square root of method_37268 of the position difference is the straight
                // distance between the two bodies' positions.
                double at = Math.sqrt(husk.method_19538().method_1020(ayato.method_19538()).method_37268());
                t.method_46226(at < near, move + " did not drag: " + at);
                t.method_36036();
            } finally {
                Kagune.retract(ayato, false);
            }
        });
    }

    /**
     * Plant must hit at 1.9 and miss at 4.6 ahead, so its reach lies between the two.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "ayato_kakuja", method_35932 = 120)
    public void ayatoPlantKicks(class_4516 t) { move(t, "plant", 1.9D, 0D, true); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "ayato_kakuja", method_35932 = 120)
    public void ayatoPlantStaysPut(class_4516 t) { move(t, "plant", 4.6D, 0D, false); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "ayato_kakuja", method_35932 = 120)
    public void ayatoShardHailLands(class_4516 t) { move(t, "tear", 6.0D, 0D, true); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "ayato_kakuja", method_35932 = 120)
    public void ayatoVolleyLands(class_4516 t) {
        var ayato = ayato(t);
        Kagune.toggleKakuja(ayato);
        // The husk is 5 ahead, beyond where the player stands, so only a dash that carries the
        // player forward can reach it.
        var husk = husk(t, 5D, 0D);

        t.method_36003(GROWN, () -> cast(t, ayato, "volley"));
        // Each tick, a fast dash's horizontal velocity is applied to the position directly.
        t.method_36040(() -> {
            var ride = ayato.method_18798();
            // method_37268 is the squared length, so 0.25 selects velocities longer than 0.5; only
            // x and z are moved by hand and zeroed, while y is kept.
            if (ride.method_37268() > 0.25D) {
                ayato.method_5814(ayato.method_23317() + ride.field_1352, ayato.method_23318(),
                    ayato.method_23321() + ride.field_1350);
                ayato.method_18800(0D, ride.field_1351, 0D);
            }
        });
        t.method_36003(GROWN + 34, () -> {
            try {
                t.method_46226(husk.method_6032() < husk.method_6063(), "the dash never cut the one 5 ahead");
                t.method_36036();
            } finally {
                KaguneAttacks.forget(ayato);
                Kagune.retract(ayato, false);
            }
        });
    }

    /**
     * Hundred must hit at 2.2 and miss at 4.5 ahead, bracketing its reach the same way the plant
     * pair does.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "ayato_kakuja", method_35932 = 120)
    public void ayatoHundredLands(class_4516 t) { move(t, "hundred", 2.2D, 0D, true); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "ayato_kakuja", method_35932 = 120)
    public void ayatoHundredLeavesFar(class_4516 t) { move(t, "hundred", 4.5D, 0D, false); }
}
