package com.bratavo.item;

import com.bratavo.entity.InvestigatorEntity;
import com.bratavo.entity.QBulletEntity;
import com.bratavo.ghoul.Kagune;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1829;
import net.minecraft.class_1834;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * A CCG quinque blade: an iron-tier sword that deals extra damage to living ghouls and drains RC
 * from ghoul players it hits. A non-ghoul wielder hits harder as their investigator rank rises.
 */
public class QuinqueItem extends class_1829 {
    /** Extra damage dealt to ghouls. */
    public static final float GHOUL_BONUS = 4.0f;
    /** RC a ghoul player loses per hit. */
    public static final float RC_DRAIN = 8.0f;

    public QuinqueItem(class_1792.class_1793 settings) {
        // Iron tier, with attack damage bonus 4 and attack speed -2.6.
        super(class_1834.field_8930, settings.method_57348(
                class_1829.method_57394(class_1834.field_8930, 4, -2.6f)));
    }

    @Override
    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        // This runs only on the server, and only against ghouls that are still alive.
        if (!attacker.method_37908().field_9236 && QBulletEntity.isGhoul(target) && target.method_5805()) {
            // Reset the hurt cooldown so the bonus hit lands on top of the normal one.
            target.field_6008 = 0;
            // Each investigator rank adds 0.75, so ordinal 2 gives 4 + 1.5 = 5.5. Ghoul wielders
            // and non-players get no rank bonus.
            float extraRank = attacker instanceof class_1657 player && !Kagune.data(player).isGhoul()
                    ? InvestigatorEntity.Rank.forKills(Kagune.data(player).getCcgKills()).ordinal() * 0.75f : 0.0f;
            target.method_5643(attacker.method_48923().method_48812(attacker), GHOUL_BONUS + extraRank);
            if (target instanceof class_3222 player) {
                // Only ghoul players lose RC. The drain is applied as a negative add.
                Kagune.data(player).addRc(-RC_DRAIN);
            }
        }
        // The parent's hit handling still runs for every target, ghoul or not.
        return super.method_7873(stack, target, attacker);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // This class extends the sword class rather than HintItem, so it carries its own fixed
        // hint key.
        tooltip.add(class_2561.method_43471("item.bratavo.quinque.hint").method_27692(class_124.field_1080));
    }
}
