package com.bratavo.item;

import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.GhoulEvents;
import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.KaguneConfig;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.Species;

import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

/** The Kakuhou: eating it feeds a ghoul or turns a human into one. */
public class KakuhouItem extends HintItem {

    /** RC restored to a ghoul when eaten. */
    public static final float CANNIBAL_RC = 80f;
    /** XP a ghoul gains from eating it. */
    public static final int CANNIBAL_XP = 40;

    public KakuhouItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public class_1799 method_7861(class_1799 stack, class_1937 level, class_1309 entity) {
        // Inherited eating runs first and its result is returned unchanged. The ghoul effects
        // apply only to server players.
        class_1799 result = super.method_7861(stack, level, entity);
        if (entity instanceof class_3222 player) {
            GhoulData data = Kagune.data(player);
            // Ghoul status is read before branching, so a human turned by this bite gets no
            // cannibal reward from it.
            if (data.isGhoul()) {
                // Cannibalism: RC, XP and a stability cost.
                data.addRc(CANNIBAL_RC);
                GhoulEvents.gainXp(player, data, CANNIBAL_XP);
                // Besides the RC and XP, the stability cost is taken from the config per Kakuhou
                // eaten.
                GhoulEvents.cannibalism(player, data, 5, KaguneConfig.get().stability.perKakuhouEaten);
            } else {
                // A human who eats it turns into a One-Eyed ghoul with a Rize kagune.
                GhoulEvents.turnIntoGhoul(player, data, Species.ONE_EYED, KaguneKind.RIZE);
            }
        }
        return result;
    }
}
