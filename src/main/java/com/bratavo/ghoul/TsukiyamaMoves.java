/*
 * Runs the abilities of the TSUKIYAMA kagune kind on the server. execute sends an ability id
 * either to the lance-grip variant in sabre or to a default move. Each move is a chain of delayed
 * or per-tick tasks that move the player, draw effects and damage entities through Abilities,
 * Impact and Fx. The delayed callbacks re-check Abilities.usable, so a move stops partway once the
 * player can no longer act. A repeating task stops once its callback returns true, and per-move
 * sets of entity ids stop a multi-tick dash from hitting the same target twice. blade, tip and
 * power read the lance flag to scale reach and damage, and riposte is the public entry for a
 * counter against a given attacker.
 */
package com.bratavo.ghoul;

import com.bratavo.registry.ModSounds;
import com.bratavo.util.Tasks;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

public final class TsukiyamaMoves {
    private TsukiyamaMoves() {
    }

    /**
     * Passed as the kind to each Fx.cast call in this class.
     */
    private static final KaguneKind KIND = KaguneKind.TSUKIYAMA;

    /** Gül yapraklarının rengi. */
    private static final int ROSE = 11538492;

    /**
     * Full forward travel of the corps lunge. corps shrinks a per-use copy toward the nearest
     * struck target and divides by this value to scale the push, so an unshortened step gives the
     * full 0.55 per tick.
     */
    private static final double CORPS_STEP = 3.5;

    /**
     * Returns true when the id matched a move here. impact is the motion's impact tick count:
     * coupe, vrille and moulinet wait that long before their blow, balestra and gourmet receive
     * it, and fleche and remise (which runs corps) start at once.
     */
    static boolean execute(class_3222 player, Abilities.Def def) {
        class_3218 level = player.method_51469();
        int impact = def.motion().impact();
        // With the lance grip, sabre is tried first and its variant wins. Ids it does not handle,
        // such as moulinet or gourmet, fall through to the default switch below.
        if (Kagune.data(player).isLance() && sabre(player, def)) {
            return true;
        }
        switch (def.id()) {
            case "coupe" -> Tasks.later(level, impact, () -> coupe(player));
            case "fleche" -> fleche(player);
            case "remise" -> corps(player);
            case "vrille" -> Tasks.later(level, impact, () -> vrille(player));
            case "balestra" -> balestra(player, impact);
            case "moulinet" -> Tasks.later(level, impact, () -> moulinet(player, false));
            case "gourmet" -> gourmet(player, impact);
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Lance tutuşunun kılıç hareketleri; eşleşen yetenek yoksa false döner. */
    private static boolean sabre(class_3222 player, Abilities.Def def) {
        // The lance variants use fixed delays (6 ticks for the cleave, 4 for the rising cut)
        // instead of the ability's impact value, and balestra and fleche start at once. Returning
        // false lets execute fall back to the default move.
        class_3218 level = player.method_51469();
        switch (def.id()) {
            case "coupe" -> {
                Kagune.broadcastMotion(player, KaguneMotion.CLEAVE);
                Tasks.later(level, 6, () -> cleave(player));
            }
            case "fleche" -> pass(player);
            case "vrille" -> {
                Kagune.broadcastMotion(player, KaguneMotion.COUPE);
                Tasks.later(level, 4, () -> rising(player));
            }
            case "balestra" -> slam(player);
            case "remise" -> {
                // Üç hızlı savuruş (çapraz, ters çapraz, geniş bitiş).
                for (int i = 0; i < 3; i++) {
                    int n = i;
                    // Swings fall on ticks 1, 7 and 13. n is copied so each lambda keeps its own
                    // index, and usable is checked per swing so the combo stops once the player
                    // can no longer act.
                    Tasks.later(level, 1 + i * 6, () -> {
                        if (Abilities.usable(player)) {
                            cut(player, n);
                        }
                    });
                }
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * Lance heavy cut, a line hit from hip height out to 5.5 × blade blocks, which is 6.6 with the
     * lance's 1.2. Damage is (9 + coupe steps) × power, so 2 steps give 11 × 1.25 = 13.75.
     */
    private static void cleave(class_3222 player) {
        if (!Abilities.usable(player)) {
            return;
        }
        class_3218 level = player.method_51469();
        class_243 f = flat(player);
        class_243 from = player.method_19538().method_1031(0, 0.6, 0);
        class_243 to = from.method_1019(f.method_1021(5.5 * blade(player)));
        Fx.cast(level, KIND, 29, chest(player), player.method_36454(), 20, 0, (float) tip(player), 12);
        Abilities.sound(level, to, ModSounds.TSUKIYAMA_BALESTRA, 1.2f, 0.8f);
        // Ground cracks at 1 through 5 blocks along the flat facing, raised 0.06 above foot level.
        for (int i = 1; i <= 5; i++) {
            Abilities.crack(level, player.method_19538().method_1019(f.method_1021(i)).method_1031(0, 0.06, 0), 0.7, 30);
        }
        float damage = (9f + Abilities.steps(player, "coupe")) * power(player);
        for (class_1309 t : Abilities.along(player, from, to, 1.1)) {
            if (Abilities.hurt(player, player, t, damage, true)) {
                Abilities.breakGuard(level, t);
                struck(level, t, 0.8f);
                // Keeps a fifth of the target's horizontal speed and adds -0.4 downward, pinning
                // it rather than knocking it away. The flag after it marks the velocity as
                // modified so the change reaches the client.
                t.method_18799(t.method_18798().method_18805(0.2, 0, 0.2).method_1031(0, -0.4, 0));
                t.field_6037 = true;
                Abilities.hold(level, t, 10, true);
            }
        }
        Impact.shake(player, 0.45f);
    }

    /**
     * One swing of the lance three-cut combo, n being 0, 1 or 2. Swing 2 is the finisher, with
     * 1.1× reach, cone width 85 instead of 70 and base damage 7 instead of 4. With 2 remise steps
     * a light swing deals (4 + 1.2) × 1.25 = 6.5 and the finisher (7 + 1.2) × 1.25 = 10.25.
     */
    private static void cut(class_3222 player, int n) {
        class_3218 level = player.method_51469();
        boolean last = n == 2;
        Kagune.broadcastMotion(player, last ? KaguneMotion.MOULINET : KaguneMotion.CROSS_CUT);
        // Savuruşlar çapraz kalır; orta vuruş ters çapraz.
        float roll = last ? 0f : (n == 0 ? 15f : 165f);
        double reach = tip(player) * (last ? 1.1 : 1.0);
        Fx.cast(level, KIND, 29, chest(player), player.method_36454(), player.method_36455(),
                roll, (float) reach, 6);
        Abilities.sound(level, chest(player), ModSounds.TSUKIYAMA_COUPE, last ? 1.2f : 0.9f, 0.8f + 0.1f * n);
        class_243 f = flat(player);
        // Orta vuruş hedefi karşı yana iter.
        class_243 side = new class_243(f.field_1350, 0, -f.field_1352).method_1021(n == 1 ? -1 : 1);
        float damage = ((last ? 7f : 4f) + Abilities.steps(player, "remise") * 0.6f) * power(player);
        for (class_1309 t : Abilities.cone(player, reach, last ? 85 : 70)) {
            if (Abilities.hurt(player, player, t, damage, true)) {
                struck(level, t, 0.9f + 0.08f * n);
                // Light swings launch along the side vector plus 0.3 of the facing. The finisher
                // launches straight along the facing with the larger arguments 0.9 and 0.25.
                Impact.launch(player, t, last ? f : side.method_1019(f.method_1021(0.3)), last ? 0.9 : 0.4, last ? 0.25 : 0.08);
                if (last) {
                    petals(level, t.method_5829().method_1005(), 6, 0.3);
                }
            }
        }
        // The first two swings also move the player 0.25 forward, so the combo keeps closing
        // distance.
        if (!last) {
            Impact.shove(player, f.field_1352 * 0.25, 0, f.field_1350 * 0.25);
        }
        Impact.shake(player, last ? 0.3f : 0.12f);
    }

    /**
     * Lance dash. Until age passes 6 the player is driven at 1.25 along the flat facing, and
     * entities near a 1.8-block segment ahead are hit. done holds entity ids so each entity is
     * tried only once. The dash then brakes and a spin hits everything within tip for 0.8 of the
     * damage. With 2 fleche steps the dash hit is (7 + 2) × 1.25 = 11.25 and the spin 9.
     */
    private static void pass(class_3222 player) {
        class_3218 level = player.method_51469();
        class_243 f = flat(player);
        float damage = (7f + Abilities.steps(player, "fleche")) * power(player);
        Abilities.sound(level, player.method_19538(), ModSounds.TSUKIYAMA_FLECHE, 1.3f, 0.8f);
        Set<Integer> done = new HashSet<>();
        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player)) {
                return true;
            }
            if (age > 6) {
                // Atılış bitince etraftaki tüm hedeflere geniş savuruş.
                player.method_18799(player.method_18798().method_18805(0.3, 1, 0.3));
                player.field_6037 = true;
                Kagune.broadcastMotion(player, KaguneMotion.MOULINET);
                Fx.cast(l, KIND, 34, player.method_19538().method_1031(0, 0.85, 0),
                        player.method_36454(), 0, 0, (float) tip(player), 12);
                for (class_1309 t : Abilities.around(player, chest(player), tip(player))) {
                    if (Abilities.hurt(player, player, t, damage * 0.8f, true)) {
                        struck(l, t, 0.85f);
                        // Pushes each hit outward from the player horizontally. A target exactly
                        // level with the player (squared length under 0.0001) falls back to the
                        // facing, because a zero vector cannot be normalized.
                        class_243 out = t.method_19538().method_1020(player.method_19538()).method_18805(1, 0, 1);
                        Impact.launch(player, t, out.method_1027() < 0.0001 ? f : out.method_1029(), 0.6, 0.2);
                    }
                }
                petals(l, chest(player), 12, 0.6);
                Impact.shake(player, 0.3f);
                return true;
            }
            class_243 from = chest(player);
            // Vertical speed comes from Impact.rise clamped at zero, so the dash never pulls the
            // player down. Fall distance is reset each tick so the dash causes no fall damage.
            player.method_18800(f.field_1352 * 1.25, Math.max(0, Impact.rise(player)), f.field_1350 * 1.25);
            player.field_6037 = true;
            player.field_6017 = 0;
            for (class_1309 t : Abilities.along(player, from, from.method_1019(f.method_1021(1.8)), 1.7)) {
                // done.add returns false for an id already seen, so the short-circuit skips hurt
                // for targets met earlier in the dash.
                if (done.add(t.method_5628()) && Abilities.hurt(player, player, t, damage, true)) {
                    struck(l, t, 1);
                }
            }
            return false;
        });
    }

    /**
     * Lance upward cut. Targets hurt in a width-50 cone within tip keep 20% of their horizontal
     * speed and get vertical speed 1.0. The player is shoved up 0.75 only when at least one target
     * was hurt, so a miss does not lift them.
     */
    private static void rising(class_3222 player) {
        if (!Abilities.usable(player)) {
            return;
        }
        class_3218 level = player.method_51469();
        Fx.cast(level, KIND, 29, chest(player), player.method_36454(), -70, 90f, (float) tip(player), 10);
        Abilities.sound(level, chest(player), ModSounds.TSUKIYAMA_VRILLE, 1.2f, 1.3f);
        boolean any = false;
        float damage = (7f + Abilities.steps(player, "vrille")) * power(player);
        for (class_1309 t : Abilities.cone(player, tip(player), 50)) {
            if (Abilities.hurt(player, player, t, damage, true)) {
                any = true;
                struck(level, t, 1.1f);
                t.method_18800(t.method_18798().field_1352 * 0.2, 1.0, t.method_18798().field_1350 * 0.2);
                t.field_6037 = true;
                petals(level, t.method_5829().method_1005(), 5, 0.3);
            }
        }
        if (any) {
            Impact.shove(player, 0, 0.75, 0);
        }
        Impact.shake(player, 0.25f);
    }

    /**
     * Lance leap attack. It hops up at 0.8 with 0.4 forward, then after 7 ticks drives down at
     * -1.4 and polls every tick until the player is on the ground or age reaches 14. It then hits
     * within 3.2 blocks of the landing point. With 2 balestra steps the hit deals (9 + 2) × 1.25 =
     * 13.75.
     */
    private static void slam(class_3222 player) {
        class_3218 level = player.method_51469();
        // The facing is taken once here and reused after the delay, so turning in the air does not
        // move the impact point.
        class_243 f = flat(player);
        player.method_18800(f.field_1352 * 0.4, 0.8, f.field_1350 * 0.4);
        player.field_6037 = true;
        Abilities.sound(level, player.method_19538(), ModSounds.TSUKIYAMA_DRAW, 1f, 0.75f);
        Tasks.later(level, 7, () -> {
            if (!Abilities.usable(player)) {
                return;
            }
            Kagune.broadcastMotion(player, KaguneMotion.CLEAVE);
            player.method_18800(f.field_1352 * 0.2, -1.4, f.field_1350 * 0.2);
            player.field_6037 = true;
            Tasks.schedule(level, (l, age) -> {
                if (!Abilities.usable(player) || age > 16) {
                    return true;
                }
                player.field_6017 = 0;
                if (!player.method_24828() && age < 14) {
                    return false; // hâlâ düşüyor
                }
                // The impact point is one block ahead of the feet along that saved facing, raised
                // 0.06. Fall distance is zeroed on every poll above so the drop does no fall
                // damage.
                class_243 at = player.method_19538().method_1019(f).method_1031(0, 0.06, 0);
                Fx.cast(l, KIND, 34, at, player.method_36454(), -90f, 0, 3.2f, 17);
                Abilities.crack(l, at, 3.0, 50);
                Abilities.sound(l, at, ModSounds.TSUKIYAMA_BALESTRA, 1.5f, 0.75f);
                float damage = (9f + Abilities.steps(player, "balestra")) * power(player);
                for (class_1309 t : Abilities.around(player, at, 3.2)) {
                    if (Abilities.hurt(player, player, t, damage, true)) {
                        struck(l, t, 0.7f);
                        class_243 out = t.method_19538().method_1020(at).method_18805(1, 0, 1);
                        Impact.launch(player, t, out.method_1027() < 0.0001 ? f : out.method_1029(), 1.0, 0.45);
                    }
                }
                Impact.shake(player, 0.6f);
                return true;
            });
        });
    }

    /**
     * Horizontal unit vector of the look direction. Looking straight up or down leaves a near-zero
     * vector (squared length under 0.0001), so it falls back to (0, 0, 1) instead of normalizing
     * zero.
     */
    private static class_243 flat(class_3222 player) {
        class_243 look = player.method_5720();
        class_243 f = new class_243(look.field_1352, 0, look.field_1350);
        return f.method_1027() < 0.0001 ? new class_243(0, 0, 1) : f.method_1029();
    }

    /**
     * Point 1.15 above the player's position, used as the origin of most effects, sounds and area
     * checks here.
     */
    private static class_243 chest(class_3222 player) {
        return player.method_19538().method_1031(0, 1.15, 0);
    }

    /**
     * Dust particle in the ROSE colour, built by Kagune.dust at the given size.
     */
    private static class_2394 rose(float size) {
        return Kagune.dust(ROSE, size);
    }

    /**
     * Spawns two bursts at one point. First, count particles of the first type with half vertical
     * spread and speed 0.02. Then count / 2 + 1 rose dust with 0.4 vertical spread, so a count of
     * 6 gives 4 dust particles.
     */
    private static void petals(class_3218 level, class_243 at, int count, double spread) {
        level.method_14199(class_2398.field_43379, at.field_1352, at.field_1351, at.field_1350, count, spread, spread * 0.5, spread, 0.02);
        level.method_14199(rose(1.3f), at.field_1352, at.field_1351, at.field_1350, count / 2 + 1, spread, spread * 0.4, spread, 0);
    }

    /**
     * Shared hit feedback: Abilities.blood, six particles at the target's bounding-box centre, and
     * the hit sound at the target. The caller's pitch is what makes the hits of different moves
     * sound apart.
     */
    private static void struck(class_3218 level, class_1309 target, float pitch) {
        Abilities.blood(level, target);
        class_243 at = target.method_5829().method_1005();
        level.method_14199(class_2398.field_29644, at.field_1352, at.field_1351, at.field_1350, 6, 0.2, 0.25, 0.2, 0.25);
        Abilities.sound(level, target.method_19538(), ModSounds.TSUKIYAMA_HIT, 1f, pitch);
    }

    /**
     * Default two-swing cut, run at the ability's impact tick. The first swing hits a width-55
     * cone within tip for 5 + steps and breaks guard. Three ticks later a reversed swing with 1.08
     * reach and width 50 hits for 6 + steps and knocks targets along the facing. Neither swing
     * multiplies by power.
     */
    private static void coupe(class_3222 player) {
        if (!Abilities.usable(player)) {
            return;
        }
        class_3218 level = player.method_51469();
        float bonus = Abilities.steps(player, "coupe");
        // at lies 0.6 of tip along the full look vector, where the sound plays. Its pitch varies
        // from 0.95 up to just under 1.05 because nextFloat is in [0, 1).
        class_243 at = chest(player).method_1019(player.method_5720().method_1021(tip(player) * 0.6));
        Fx.cast(level, KIND, 29, chest(player), player.method_36454(), player.method_36455(),
                95, (float) tip(player), 9);
        Abilities.sound(level, at, ModSounds.TSUKIYAMA_COUPE, 1.2f, 0.95f + 0.1f * level.field_9229.method_43057());
        for (class_1309 t : Abilities.cone(player, tip(player), 55)) {
            if (Abilities.hurt(player, player, t, 5f + bonus, true)) {
                Abilities.breakGuard(level, t);
                struck(level, t, 1.15f);
            }
        }
        Impact.shake(player, 0.15f);
        Tasks.later(level, 3, () -> {
            if (!Abilities.usable(player)) {
                return;
            }
            // İkinci savuruş ters yönden gelir.
            Fx.cast(level, KIND, 29, chest(player), player.method_36454(), player.method_36455(),
                    -80, (float) (tip(player) * 1.08), 9);
            for (class_1309 t : Abilities.cone(player, tip(player) * 1.08, 50)) {
                if (Abilities.hurt(player, player, t, 6f + bonus, true)) {
                    struck(level, t, 0.9f);
                    Impact.launch(player, t, flat(player), 0.35, 0.05);
                }
            }
            Impact.shake(player, 0.25f);
        });
    }

    /**
     * Default dash. Until age passes 5 the player moves at 1.45 along the facing, keeping any
     * upward speed, and each entity within 1 of a 2.2-block segment ahead is tried once for 8 +
     * steps. The dash then brakes to 30% horizontal speed and ends with a petal burst slightly
     * ahead.
     */
    private static void fleche(class_3222 player) {
        class_3218 level = player.method_51469();
        class_243 f = flat(player);
        float damage = 8f + Abilities.steps(player, "fleche");
        Abilities.sound(level, player.method_19538(), ModSounds.TSUKIYAMA_FLECHE, 1.3f, 1.0f);
        Fx.cast(level, KIND, 30, chest(player), player.method_36454(), 0, 0, 7.5f, 13);
        Set<Integer> done = new HashSet<>();
        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player)) {
                return true;
            }
            if (age > 5) {
                player.method_18799(player.method_18798().method_18805(0.3, 1, 0.3));
                player.field_6037 = true;
                petals(l, chest(player).method_1019(f.method_1021(0.8)), 14, 0.5);
                return true;
            }
            class_243 from = chest(player);
            player.method_18800(f.field_1352 * 1.45, Math.max(0, player.method_18798().field_1351), f.field_1350 * 1.45);
            player.field_6037 = true;
            player.field_6017 = 0;
            // Vurulan hedef, bulunduğu tarafa doğru yana savrulur.
            class_243 side = new class_243(f.field_1350, 0, -f.field_1352);
            for (class_1309 t : Abilities.along(player, from, from.method_1019(f.method_1021(2.2)), 1)) {
                if (done.add(t.method_5628()) && Abilities.hurt(player, player, t, damage, true)) {
                    // Pitch rises 0.05 for each id recorded in done, the current one included, so
                    // the first victim sounds at 1.05 and the second at 1.1.
                    struck(l, t, 1f + 0.05f * done.size());
                    // The sign of the dot product with side tells which side of the dash line the
                    // target stands on. The target is thrown toward that side with 0.5 of the
                    // facing added, so targets part to both sides.
                    double which = t.method_19538().method_1020(player.method_19538()).method_1026(side) >= 0 ? 1 : -1;
                    Impact.launch(player, t, side.method_1021(which).method_1019(f.method_1021(0.5)), 0.8, 0.3);
                    Impact.shake(player, 0.25f);
                }
            }
            return false;
        });
    }

    /**
     * Timeline by age: at 4 a beat hits the cone; at 8 to 10 the player is pushed forward; at 10
     * and 11 a lunge along the eye line hits; past 12 the task ends. Both damages scale with
     * remise steps, so 2 steps give a beat of 3.8 and a lunge of 9.5.
     */
    private static void corps(class_3222 player) {
        class_3218 level = player.method_51469();
        Kagune.broadcastMotion(player, KaguneMotion.CORPS);
        Abilities.sound(level, chest(player), ModSounds.TSUKIYAMA_DRAW, 0.9f, 1.1f);
        float bonus = Abilities.steps(player, "remise");
        float beatDamage = 3f + bonus * 0.4f;
        float lungeDamage = 7.5f + bonus;
        Set<Integer> lungeHit = new HashSet<>();
        // One-element array so the lambda can rewrite the step length it captured. It starts at
        // CORPS_STEP on every use.
        double[] step = {CORPS_STEP};
        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player) || age > 12) {
                return true;
            }
            class_243 f = flat(player);
            if (age == 4) {
                // Önce vuruş: en yakın hedefe göre hamle mesafesi kısalır.
                double reach = tip(player);
                boolean met = false;
                double nearest = Double.MAX_VALUE;
                for (class_1309 t : Abilities.cone(player, reach, 35)) {
                    // Targets for which Abilities.seen fails from the eye position are skipped
                    // entirely, so they neither shorten the step nor take the beat.
                    if (!Abilities.seen(player, player.method_33571(), t)) {
                        continue;
                    }
                    // nearest takes every seen target's distance, hurt or not, but it is applied
                    // only when some beat landed.
                    nearest = Math.min(nearest, Math.sqrt(t.method_5858(player)));
                    if (Abilities.hurtAlive(player, player, t, beatDamage, true)) {
                        Abilities.breakGuard(l, t);
                        t.method_6092(new class_1293(class_1294.field_5909, 10, 1, false, false));
                        struck(l, t, 0.8f);
                        met = true;
                    }
                }
                Abilities.sound(l, chest(player),
                        met ? ModSounds.KOUKAKU_CLANG : ModSounds.KOUKAKU_SWING, met ? 1.1f : 0.6f, 1.2f);
                if (met) {
                    Impact.shake(player, 0.12f);
                    // Stops the lunge about 1.4 blocks short of the nearest target, clamped to 0.6
                    // through 3.5. A target 2.5 away gives step 1.1 and a push of 0.55 × 1.1 / 3.5
                    // ≈ 0.17 per tick, while a beat that hits nothing keeps the full 0.55.
                    step[0] = class_3532.method_15350(nearest - 1.4, 0.6, CORPS_STEP);
                }
            }
            if (age >= 8 && age <= 10) {
                double push = 0.55 * step[0] / CORPS_STEP;
                Impact.shove(player, f.field_1352 * push, 0, f.field_1350 * push);
                if (age == 9) {
                    Abilities.sound(l, chest(player), ModSounds.TSUKIYAMA_RIPOSTE, 1.1f, 1f);
                }
            }
            if (age == 10 || age == 11) {
                double reach = tip(player) * 1.15;
                class_243 eye = player.method_33571().method_1031(0, -0.3, 0);
                class_243 look = player.method_5720();
                for (class_1309 t : Abilities.along(player, eye, eye.method_1019(look.method_1021(reach)), 0.8)) {
                    // The id is added before the sight check, so each target is considered once
                    // across ages 10 and 11, even one that was hidden the first time.
                    if (lungeHit.add(t.method_5628()) && Abilities.seen(player, player.method_33571(), t)) {
                        t.field_6008 = 0; // i-frame sıfırlanır
                        if (Abilities.hurt(player, player, t, lungeDamage, true)) {
                            class_243 center = t.method_5829().method_1005();
                            // The thrust effect is drawn only on a hit, and its length is the
                            // eye-to-centre distance so it ends at the target.
                            float dist = (float) eye.method_1022(center);
                            Fx.cast(l, KIND, 30, eye, player.method_36454(), player.method_36455(), 0, dist, 8);
                            struck(l, t, 1.1f);
                            petals(l, center, 6, 0.3);
                            Impact.launch(player, t, f, 0.55, 0.12);
                            Impact.shake(player, 0.25f);
                        }
                    }
                }
            }
            return false;
        });
    }

    private static void remise(class_3222 player) {
        for (int i = 0; i < REMISE_THRUSTS; i++) {
            int n = i;
            Tasks.later(player.method_51469(), 2 + i * REMISE_GAP, () -> {
                if (Abilities.usable(player)) {
                    thrust(player, n == REMISE_THRUSTS - 1, n);
                }
            });
        }
    }

    /**
     * Non-final thrusts jitter yaw by up to ±5 and pitch by up to ±4 degrees. The final one flies
     * straight with 1.15 reach, a 0.8-wide line, a forward shove and heavier damage: with 2 steps
     * that is (6 + 2) × power against (2.5 + 1) × power.
     */
    private static void thrust(class_3222 player, boolean last, int n) {
        class_3218 level = player.method_51469();
        Kagune.broadcastMotion(player, KaguneMotion.CONTRE);
        class_243 f = flat(player);
        if (last) {
            Impact.shove(player, f.field_1352 * 0.5, 0, f.field_1350 * 0.5);
        }
        // Son dürtüş dışındakiler hafifçe rastgele sapar.
        class_243 eye = player.method_33571().method_1031(0, -0.3, 0);
        float yaw = player.method_36454() + (last ? 0 : (level.field_9229.method_43057() - 0.5f) * 10);
        float pitch = player.method_36455() + (last ? 0 : (level.field_9229.method_43057() - 0.5f) * 8);
        class_243 look = class_243.method_1030(pitch, yaw);
        double reach = tip(player) * (last ? 1.15 : 1);
        class_243 tip = eye.method_1019(look.method_1021(reach));
        Fx.cast(level, KIND, 30, eye, yaw, pitch, 0, (float) reach, last ? 10 : 6);
        Abilities.sound(level, tip, ModSounds.TSUKIYAMA_RIPOSTE, last ? 1.1f : 0.7f, 1f + n * 0.08f);
        float damage = ((last ? 6f : 2.5f) + Abilities.steps(player, "remise") * (last ? 1f : 0.5f)) * power(player);
        for (class_1309 t : Abilities.along(player, eye, tip, last ? 0.8 : 0.6)) {
            if (Abilities.hurt(player, player, t, damage, true)) {
                struck(level, t, 1 + n * 0.06f);
                if (last) {
                    Impact.launch(player, t, f, 0.55, 0.12);
                    petals(level, t.method_5829().method_1005(), 6, 0.25);
                }
            }
        }
        Impact.shake(player, last ? 0.25f : 0.08f);
    }

    /**
     * Five thrusts spaced three ticks apart from tick 2 land on ticks 2, 5, 8, 11 and 14, and
     * index 4 is the finisher.
     */
    private static final int REMISE_THRUSTS = 5;
    private static final int REMISE_GAP = 3;

    /** Lance tutuşunda menzil çarpanı. */
    static double blade(class_3222 player) {
        return Kagune.data(player).isLance() ? 1.2 : 1.0;
    }

    /**
     * Base reach of 3 blocks scaled by blade, giving 3.6 with the lance grip and 3.0 otherwise.
     */
    static double tip(class_3222 player) {
        return 3.0 * blade(player);
    }

    /** Lance tutuşunda hasar çarpanı. */
    static float power(class_3222 player) {
        // Multiplied into damage by the lance moves (cleave, cut, pass, rising, slam) and by
        // thrust. The default moves add steps without it.
        return Kagune.data(player).isLance() ? 1.25f : 1.0f;
    }

    /**
     * Default drill thrust, run at impact. Each tick until age 15 the player's horizontal speed
     * decays to 60%. On hit ticks, a line from 0.4 below the eyes to 1.15 × tip ahead damages
     * targets. Intermediate hits deal 2.5 + 0.4 × steps and drag targets toward the blade. Age 15
     * is the finisher: it deals 6 + steps, launches along the look and ends the task.
     */
    private static void vrille(class_3222 player) {
        if (!Abilities.usable(player)) {
            return;
        }
        class_3218 level = player.method_51469();
        float bonus = Abilities.steps(player, "vrille");
        Abilities.sound(level, player.method_19538(), ModSounds.TSUKIYAMA_VRILLE, 1.3f, 1f);
        Fx.cast(level, KIND, 32, player.method_33571().method_1031(0, -0.4, 0),
                player.method_36454(), player.method_36455(), 0, (float) (tip(player) * 1.15), 26);
        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player) || age > 15) {
                return true;
            }
            player.method_18799(player.method_18798().method_18805(0.6, 1, 0.6));
            player.field_6037 = true;
            // Lance'te vuruşlar daha seyrek.
            if (age != 15 && age % (Kagune.data(player).isLance() ? 3 : 2) != 0) {
                return false;
            }
            class_243 eye = player.method_33571().method_1031(0, -0.4, 0);
            class_243 look = player.method_5720();
            class_243 tip = eye.method_1019(look.method_1021(tip(player) * 1.15));
            boolean last = age >= 15;
            for (class_1309 t : Abilities.along(player, eye, tip, 0.95)) {
                if (!Abilities.hurt(player, player, t, last ? 6f + bonus : 2.5f + 0.4f * bonus, true)) {
                    continue;
                }
                class_243 c = t.method_5829().method_1005();
                l.method_14199(class_2398.field_29644, c.field_1352, c.field_1351, c.field_1350, 5, 0.15, 0.15, 0.15, 0.3);
                if (last) {
                    struck(l, t, 0.75f);
                    Impact.launch(player, t, look, 1.5, 0.3);
                    petals(l, c, 10, 0.35);
                } else {
                    // Dönüş boyunca hedef kılıcın ucuna çekilir.
                    Abilities.blood(l, t);
                    // Pull velocity is 35% of the offset from the target's centre to a point 2.6
                    // along the look. Its downward part is floored at -0.05. A target one block
                    // past that point is pulled back at 0.35.
                    class_243 pull = eye.method_1019(look.method_1021(2.6)).method_1020(c).method_1021(0.35);
                    t.method_18800(pull.field_1352, Math.max(-0.05, pull.field_1351), pull.field_1350);
                    t.field_6037 = true;
                }
            }
            Impact.shake(player, last ? 0.35f : 0.08f);
            return last;
        });
    }

    /**
     * Default leap. It hops at 0.62 with 0.75 forward, then after impact - 3 ticks (at least 1)
     * drives down at -1.25 and polls until the player lands or age reaches 14. The landing hits
     * within 2 blocks for 11 + steps, breaks guard and holds targets for 14 ticks.
     */
    private static void balestra(class_3222 player, int impact) {
        class_3218 level = player.method_51469();
        class_243 f = flat(player);
        player.method_18800(f.field_1352 * 0.75, 0.62, f.field_1350 * 0.75);
        player.field_6037 = true;
        Abilities.sound(level, player.method_19538(), ModSounds.TSUKIYAMA_DRAW, 1f, 0.85f);
        level.method_14199(rose(1), player.method_23317(), player.method_23318() + 0.1, player.method_23321(), 8, 0.3, 0.05, 0.3, 0);
        Tasks.later(level, Math.max(1, impact - 3), () -> {
            if (!Abilities.usable(player)) {
                return;
            }
            player.method_18800(f.field_1352 * 0.45, -1.25, f.field_1350 * 0.45);
            player.field_6037 = true;
            Tasks.schedule(level, (l, age) -> {
                if (!Abilities.usable(player) || age > 16) {
                    return true;
                }
                player.field_6017 = 0;
                if (!player.method_24828() && age < 14) {
                    return false;
                }
                // Unlike slam, the facing is re-read at landing, so the impact lands 1.3 ahead of
                // wherever the player now faces.
                class_243 at = player.method_19538().method_1019(flat(player).method_1021(1.3)).method_1031(0, 0.06, 0);
                Fx.cast(l, KIND, 33, at, player.method_36454(), 0, 0, 1.8f, 17);
                Abilities.crack(l, at, 1.6, 40);
                Abilities.sound(l, at, ModSounds.TSUKIYAMA_BALESTRA, 1.3f, 1f);
                for (class_1309 t : Abilities.around(player, at, 2)) {
                    if (Abilities.hurt(player, player, t, 11f + Abilities.steps(player, "balestra"), true)) {
                        Abilities.breakGuard(l, t);
                        struck(l, t, 0.7f);
                        Abilities.hold(l, t, 14, true);
                    }
                }
                Impact.shake(player, 0.5f);
                return true;
            });
        });
    }

    /**
     * Spin hit around a point 0.9 above the feet, drawn at a random yaw. The first call hits
     * within tip for 6 + steps, then schedules itself 6 ticks later with second set. That second
     * spin has 1.15× radius, deals 7 + steps and launches targets outward. Each call checks
     * usable, so the follow-up is dropped if the player can no longer act.
     */
    private static void moulinet(class_3222 player, boolean second) {
        if (!Abilities.usable(player)) {
            return;
        }
        class_3218 level = player.method_51469();
        class_243 mid = player.method_19538().method_1031(0, 0.9, 0);
        Fx.cast(level, KIND, 34, player.method_19538().method_1031(0, second ? 0.12 : 0.85, 0),
                level.field_9229.method_43057() * 360, 0, 0, (float) (tip(player) * (second ? 1.15 : 1)), 10);
        Abilities.sound(level, mid, ModSounds.TSUKIYAMA_MOULINET, 1.3f, second ? 0.9f : 1.05f);
        for (class_1309 t : Abilities.around(player, mid, tip(player) * (second ? 1.15 : 1))) {
            if (Abilities.hurt(player, player, t, (second ? 7f : 6f) + Abilities.steps(player, "moulinet"), true)) {
                struck(level, t, second ? 0.85f : 1.1f);
                if (second) {
                    Impact.launch(player, t, t.method_19538().method_1020(player.method_19538()), 0.95, 0.35);
                }
            }
        }
        petals(level, mid, second ? 30 : 14, second ? 1.6 : 1.0);
        Impact.shake(player, second ? 0.4f : 0.2f);
        if (!second) {
            // İkinci, daha geniş dönüş.
            Tasks.later(level, 6, () -> moulinet(player, true));
        }
    }

    /**
     * The target is the entity Abilities.aimed returns within 9, else the first entity of an
     * 8-long, width-40 cone. If none is found, only an empty thrust plays at impact. Otherwise the
     * player dashes in for three ticks and the target is held for impact + 20 ticks. Five cuts
     * land at impact, +3, …, +12, and a finisher at impact + 17.
     */
    private static void gourmet(class_3222 player, int impact) {
        class_3218 level = player.method_51469();
        class_1309 aim = Abilities.aimed(player, 9);
        if (aim == null) {
            List<class_1309> ahead = Abilities.cone(player, 8, 40);
            aim = ahead.isEmpty() ? null : ahead.get(0);
        }
        final class_1309 target = aim;
        Abilities.sound(level, player.method_19538(), ModSounds.TSUKIYAMA_DRAW, 1.1f, 1.1f);
        if (target == null) {
            // Hedef yoksa yalnızca boş bir dürtüş.
            Tasks.later(level, impact, () -> {
                if (Abilities.usable(player)) {
                    Fx.cast(level, KIND, 30, chest(player), player.method_36454(), player.method_36455(),
                            0, (float) (tip(player) * 1.15), 10);
                    Abilities.sound(level, chest(player), ModSounds.TSUKIYAMA_RIPOSTE, 1f, 1.2f);
                }
            });
            return;
        }
        // Üç tick boyunca hedefin önüne atıl.
        Tasks.schedule(level, (l, age) -> {
            if (Abilities.usable(player) && target.method_5805() && age <= 2) {
                class_243 way = target.method_19538().method_1020(player.method_19538());
                // Each tick covers gap / (3 - age) of the remaining horizontal distance to 1.6
                // blocks from the target: a third at age 0, half at age 1, all of it at age 2. A
                // 4.6-block distance leaves a gap of 3.0 and a speed of 1.0 at age 0.
                double gap = Math.max(0, way.method_37267() - 1.6);
                class_243 dir = new class_243(way.field_1352, 0, way.field_1350).method_1029();
                player.method_18800(dir.field_1352 * gap / (3 - age), 0.10, dir.field_1350 * gap / (3 - age));
                player.field_6037 = true;
                player.field_6017 = 0;
                return false;
            }
            return true;
        });
        Abilities.hold(level, target, impact + 20, false);
        float bonus = Abilities.steps(player, "gourmet");
        for (int k = 0; k < 5; k++) {
            int n = k;
            Tasks.later(level, impact + 3 * k, () -> {
                if (!Abilities.usable(player) || !target.method_5805()) {
                    return;
                }
                class_243 at = target.method_5829().method_1005();
                // Cuts alternate 35 degrees either side of the player's yaw and roll 72 degrees
                // apart, so the five of them (0 to 288) span the circle.
                Fx.cast(level, KIND, 29, at, player.method_36454() + (n % 2 == 0 ? 35 : -35),
                        player.method_36455(), n * 72f, 1f, 5);
                if (Abilities.hurt(player, player, target, 4f + 0.5f * bonus, true)) {
                    struck(level, target, 1f + 0.12f * n);
                }
                Impact.shake(player, 0.1f);
            });
        }
        Tasks.later(level, impact + 17, () -> {
            if (!Abilities.usable(player) || !target.method_5805()) {
                return;
            }
            class_243 from = chest(player);
            class_243 at = target.method_5829().method_1005();
            class_243 way = at.method_1020(from);
            // Yaw toward the target, where a direction along +z gives 0 because atan2(-0, z) is 0
            // for positive z.
            float yaw = (float) Math.toDegrees(Math.atan2(-way.field_1352, way.field_1350));
            Fx.cast(level, KIND, 32, from, yaw, 0, 0, (float) way.method_1033() + 2.2f, 17);
            Fx.cast(level, KIND, 34, at.method_1019(new class_243(way.field_1352, 0, way.field_1350).method_1029().method_1021(0.6)),
                    yaw, -90, 0, 2.6f, 20);
            Abilities.sound(level, at, ModSounds.TSUKIYAMA_GOURMET, 1.5f, 1f);
            if (Abilities.hurt(player, player, target, 14f + 2f * bonus, true)) {
                Abilities.breakGuard(level, target);
                struck(level, target, 0.7f);
                Abilities.blood(level, target);
                Impact.launch(player, target, new class_243(way.field_1352, 0, way.field_1350), 2.2, 0.5);
                // A landed finisher heals the player 4 + steps, which is 6 with 2 steps. The
                // launch just before it follows the horizontal approach line.
                player.method_6025(4f + bonus);
            }
            petals(level, at, 36, 0.8);
            Impact.shake(player, 0.6f);
        });
    }

    /**
     * Counter against attacker, timed to the RIPOSTE motion. Three ticks before its impact the
     * player steps in if the horizontal gap beyond 1.8 blocks is between 0.1 and 4. At impact, it
     * hits for 7 + remise steps if the attacker is alive and close enough.
     */
    public static void riposte(class_3222 player, class_1309 attacker) {
        class_3218 level = player.method_51469();
        Abilities.sound(level, chest(player), ModSounds.TSUKIYAMA_PARRY, 1.2f,
                0.95f + level.field_9229.method_43057() * 0.1f);
        Kagune.broadcastMotion(player, KaguneMotion.RIPOSTE);
        int impact = KaguneMotion.RIPOSTE.impact();
        // Vuruştan önce saldırgana doğru kısa bir adım.
        Tasks.later(level, impact - 3, () -> {
            if (!Abilities.usable(player) || !attacker.method_5805()) {
                return;
            }
            class_243 way = attacker.method_19538().method_1020(player.method_19538());
            class_243 flat = new class_243(way.field_1352, 0, way.field_1350);
            // The step is 45% of the gap, capped at 0.9, and vertical speed is kept. An attacker 3
            // blocks away gives a gap of 1.2 and a step of 0.54.
            double gap = flat.method_1033() - 1.8;
            if (gap > 0.1 && gap < 4) {
                class_243 step = flat.method_1029().method_1021(Math.min(0.9, gap * 0.45));
                player.method_18800(step.field_1352, player.method_18798().field_1351, step.field_1350);
                player.field_6037 = true;
            }
            Abilities.sound(level, chest(player), ModSounds.TSUKIYAMA_DRAW, 0.8f, 1.15f);
        });
        Tasks.later(level, impact, () -> {
            // 30.25 is 5.5 squared, compared against the squared distance so no square root is
            // needed.
            if (!Abilities.usable(player) || !attacker.method_5805()
                    // 5.5 bloktan uzaktaysa karşı vuruş yok.
                    || attacker.method_5858(player) > 30.25) {
                return;
            }
            class_243 from = chest(player);
            class_243 at = attacker.method_5829().method_1005();
            Abilities.sound(level, from, ModSounds.TSUKIYAMA_RIPOSTE, 1.1f, 1f);
            if (Abilities.hurt(player, player, attacker, 7f + Abilities.steps(player, "remise"), false)) {
                struck(level, attacker, 1.1f);
                // Knockback points from the player's chest to the attacker's bounding-box centre.
                Impact.launch(player, attacker, at.method_1020(from), 0.55, 0.12);
            }
            Impact.shake(player, 0.15f);
        });
    }
}
