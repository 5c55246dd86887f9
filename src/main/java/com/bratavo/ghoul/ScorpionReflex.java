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
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_8103;

/**
 * The Nishiki kakuja reflex: a direct hit from a living attacker in front of him and within
 * {@link #REACH} is caught - only {@link #LET_THROUGH} of it lands, and the attacker is knocked
 * back and slowed. One catch per {@link #REST_TICKS}; players pay {@link #MIND_PRICE} stability
 * for each catch.
 *
 * <p>The catch is shown to every client through a motion dispatch.
 */
public final class ScorpionReflex {

    private ScorpionReflex() {}

    public static final int REST_TICKS = 140;     // 7.0s between catches
    public static final float LET_THROUGH = 0.30F; // share of a caught hit that still lands
    public static final float MIND_PRICE = 3.0F;

    private static final double REACH = 5.0;
    private static final int COLOUR = 0x8A3FC0;

    /**
     * The tick at which the next catch becomes possible, per entity UUID.
     */
    private static final Map<UUID, Long> READY = new HashMap<>();

    public static void clear() {
        READY.clear();
    }

    /**
     * Returns the damage to apply. The soft check comes before the attacker checks, so while soft
     * every hit is amplified, including those that could never be caught.
     */
    public static float taken(class_1309 self, class_1282 source, float amount) {
        if (self.method_37908().field_9236 || amount <= 0.0F || self.field_6008 > 10
            && !source.method_48789(class_8103.field_42969)
            || !inForm(self))
            return amount;
        // while the shell is soft nothing is caught, and the hit is amplified
        if (ScorpionMoult.soft(self)) return amount * ScorpionMoult.SOFT_TAKEN;
        // Both entities the source reports must be the same living attacker, and that attacker
        // must not be self.
        if (!(source.method_5526() instanceof class_1309 attacker)
            || attacker == self || source.method_5529() != attacker)
            return amount;
        // Compares squared distances: a reach of 5 gives 25.
        if (self.method_5858(attacker) > REACH * REACH
            || Abilities.behind(attacker, self))          // an attacker behind him is never caught
            return amount;
        // An interception takes 80% off without using the rest window or costing stability.
        if (self instanceof class_3222 player && NishikiKakuja.intercept(player, attacker))
            return amount * 0.2F;
        // one catch per rest window; hits inside it land whole
        long now = self.method_37908().method_8510();
        Long ready = READY.get(self.method_5667());
        // A ready time more than 140 ticks ahead can only come from the clock going backwards, and
        // is ignored.
        if (ready != null && now < ready && ready - now <= REST_TICKS) return amount;
        // The rest window starts only when a catch happens.
        READY.put(self.method_5667(), now + REST_TICKS);
        caught(self, attacker);
        return amount * LET_THROUGH;
    }

    private static boolean inForm(class_1309 self) {
        if (self instanceof class_3222 player) {
            GhoulData data = Kagune.data(player);
            // A player whose mind is lost catches nothing.
            return data.isKakujaActive() && data.getKind() == KaguneKind.NISHIKI && !data.mindLost();
        }
        return self instanceof GhoulEntity ghoul && ghoul.isNishiki() && ghoul.kaguneKakuja();
    }

    private static void caught(class_1309 self, class_1309 attacker) {
        if (self instanceof class_3222 player) {
            GhoulData data = Kagune.data(player);
            // The stability price is paid before the kick check, so it is paid even for a mid-kick
            // catch.
            data.setStability(data.getStability() - MIND_PRICE);
            if (NishikiKakuja.kicking(player)) {
                // mid-kick: only the chitin sound, no catch pose or counter
                self.method_37908().method_8396(null, self.method_24515(), ModSounds.NISHIKI_CHITIN,
                    class_3419.field_15248, 0.7F, 1.1F);
                return;
            }
            Kagune.broadcastMotion(player, KaguneMotion.CATCH);
        } else {
            MobMotions.play(self, KaguneMotion.CATCH);
        }
        self.method_37908().method_8396(null, self.method_24515(), ModSounds.NISHIKI_CHITIN,
            class_3419.field_15248, 1.0F, 1.15F);
        self.method_37908().method_8396(null, self.method_24515(), ModSounds.NISHIKI_KICK_BREAK,
            class_3419.field_15248, 0.85F, 1.15F);
        // the counter: knock the attacker back and slow them briefly
        Impact.launch(self, attacker, attacker.method_19538().method_1020(self.method_19538()), 0.75, 0.2);
        // The effect lasts 24 ticks (1.2s) at amplifier 2.
        attacker.method_6092(new class_1293(class_1294.field_5909, 24, 2, false, false));
        if (self.method_37908() instanceof class_3218 level) {
            // midway between the two bodies, waist-high
            class_243 hitAt = self.method_19538().method_1019(attacker.method_19538())
                .method_1021(0.5).method_1031(0, 0.95, 0);
            Fx.mesh(level, 61, hitAt, self.method_36454(), 0.0F, 0.0F, 0.75F, 6);
        }
    }
}
