package com.bratavo.ghoul;

import com.bratavo.entity.GhoulEntity;
import com.bratavo.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_2390;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_8103;

import org.joml.Vector3f;

/**
 * The Nishiki kakuja shell: blows from living attackers are counted, and a lull longer than
 * {@link #FORGET_TICKS} resets the count. On the fifth blow the shell bursts - damaging everyone
 * nearby and healing a little - and leaves the wearer soft for {@link #SOFT_TICKS}, taking
 * {@link #SOFT_TAKEN} times damage.
 *
 * <p>Every counted blow plays a chitin sound that climbs with the count and chips flakes from
 * the shoulders.
 */
public final class ScorpionMoult {

    private ScorpionMoult() {}

    public static final int BLOWS = 5;
    public static final int FORGET_TICKS = 200;   // a lull this long (10s) forgets the blows
    public static final int SOFT_TICKS = 160;     // 8 seconds of softness after the burst
    public static final float SOFT_TAKEN = 1.25F; // damage multiplier while soft

    private static final double RADIUS = 3.5;
    private static final float DAMAGE = 6.0F;     // the burst's damage before the player's multiplier
    private static final float HEALS = 0.10F;     // share of max health the burst heals
    private static final int COLOUR = 0x8A3FC0;
    private static final class_2390 CHITIN_FLAKE =
        new class_2390(new Vector3f(0.42F, 0.48F, 0.56F), 0.95F);

    private static final class Shell {
        int blows;
        long lastBlow;
        long softUntil;
    }

    /**
     * Keyed by entity UUID; entries are dropped only by clear().
     */
    private static final Map<UUID, Shell> SHELLS = new HashMap<>();

    public static void clear() {
        SHELLS.clear();
    }

    /** Whether the shell is inside its soft window after a burst. */
    public static boolean soft(class_1309 self) {
        Shell shell = SHELLS.get(self.method_5667());
        if (shell == null) return false;
        // The window was set to now + 160. A remaining time above 160 can only come from the world
        // clock going backwards, and is not counted as soft.
        long left = shell.softUntil - self.method_37908().method_8510();
        return left > 0 && left <= SOFT_TICKS;
    }

    /** Counts one blow on a Nishiki in kakuja form. */
    public static void blow(class_1309 self, class_1282 source) {
        // Client-side calls are ignored. While field_6008 is above 10, only sources carrying the
        // field_42969 tag count. The striker must be a living entity other than self.
        if (self.method_37908().field_9236 || self.field_6008 > 10
            && !source.method_48789(class_8103.field_42969)
            || !inForm(self) || !(source.method_5529() instanceof class_1309 striker)
            || striker == self || soft(self)) return;  // while soft, blows are not counted
        Shell shell = SHELLS.computeIfAbsent(self.method_5667(), id -> new Shell());
        long now = self.method_37908().method_8510();
        // A lull longer than 200 ticks, or a clock that went backwards, starts the count again.
        if (now - shell.lastBlow > FORGET_TICKS || now < shell.lastBlow) shell.blows = 0;
        shell.lastBlow = now;
        // The fifth counted blow bursts and resets the count to 0.
        if (++shell.blows >= BLOWS) {
            shell.blows = 0;
            shell.softUntil = now + SOFT_TICKS;
            burst(self);
        } else {
            // the counting tell: a sound that climbs with each blow, and chitin flakes chipping free
            float wear = shell.blows / (float) BLOWS;
            self.method_37908().method_8396(null, self.method_24515(), ModSounds.NISHIKI_CHITIN,
                class_3419.field_15248, 0.55F + 0.55F * wear, 1.30F - 0.45F * wear);
            if (self.method_37908() instanceof class_3218 level) {
                class_243 at = self.method_19538().method_1031(0, 0.9, 0); // the shoulder line
                // Flakes grow with the count: 7 on blow 1, 16 on blow 4.
                level.method_14199(CHITIN_FLAKE, at.field_1352, at.field_1351, at.field_1350,
                    4 + shell.blows * 3, 0.35, 0.45, 0.35, 0.06);
            }
        }
    }

    private static boolean inForm(class_1309 self) {
        if (self instanceof class_3222 player) {
            GhoulData data = Kagune.data(player);
            return data.isKakujaActive() && data.getKind() == KaguneKind.NISHIKI;
        }
        return self instanceof GhoulEntity ghoul && ghoul.isNishiki() && ghoul.kaguneKakuja();
    }

    private static void burst(class_1309 self) {
        class_243 chest = self.method_19538().method_1031(0, 1.1, 0);
        if (self instanceof class_3222 player) {
            Kagune.broadcastMotion(player, KaguneMotion.MOULT);
            // damage scales with the player's kagune multiplier; whoever takes it is knocked away
            float damage = DAMAGE * Kagune.data(player).damageMultiplier();
            for (class_1309 near : Abilities.around(player, chest, RADIUS)) {
                // Only targets that actually take the damage are launched.
                if (near.method_5643(player.method_48923().method_48802(player), damage))
                    Impact.launch(player, near, near.method_19538().method_1020(player.method_19538()), 0.9, 0.3);
            }
        } else {
            // mobs sweep the same radius at a share of their attack damage
            MobMotions.play(self, KaguneMotion.MOULT);
            ((GhoulEntity) self).sweep((float) self.method_45325(class_5134.field_23721) * 0.6F, 1.3, RADIUS);
        }
        // 10% of max health: 2 for a maximum of 20.
        self.method_6025(self.method_6063() * HEALS);
        self.method_6016(class_1294.field_5907);
        // This effect lasts exactly as long as the soft window.
        self.method_6092(new class_1293(class_1294.field_5904, SOFT_TICKS, 1, false, false));
        self.method_37908().method_8396(null, self.method_24515(), ModSounds.NISHIKI_CHITIN,
            class_3419.field_15248, 1.6F, 0.7F);
        self.method_37908().method_8396(null, self.method_24515(), ModSounds.NISHIKI_CRUSH,
            class_3419.field_15248, 1.2F, 1.2F);
        if (self.method_37908() instanceof class_3218 level) {
            Fx.ring(level, COLOUR, chest, RADIUS * 0.7);
            Fx.burst(level, COLOUR, chest, 1.2F);
        }
    }
}
