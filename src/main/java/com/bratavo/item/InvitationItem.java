/*
 * A one-per-stack card whose use hands a server player to GourmetChurch.read, then reports the use
 * with the held stack.
 */
package com.bratavo.item;

import com.bratavo.world.town.GourmetChurch;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

/** An invitation card. Using it has the Gourmet Church handle the reader. */
public class InvitationItem extends HintItem {
    public InvitationItem(class_1792.class_1793 settings) {
        super(settings.method_7889(1));
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        // Only class_3222 players are passed on, so on the client this only returns.
        if (player instanceof class_3222 owner) {
            GourmetChurch.read(owner);
        }
        // The card is not decremented here; the second argument is the level's field_9236 flag.
        return class_1271.method_29237(player.method_5998(hand), level.field_9236);
    }
}
