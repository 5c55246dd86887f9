/*
 * A single-stack item that is worn: the class_5151 methods supply the slot and equip sound, use
 * equips through the interface helper, and the tooltip gives two lines.
 */
package com.bratavo.item;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_5151;
import net.minecraft.class_6880;

/** A mask that is worn in the head slot. */
public class MaskItem extends class_1792 implements class_5151 {
    public MaskItem(class_1792.class_1793 settings) {
        // method_7889(1) caps the stack at one.
        super(settings.method_7889(1));
    }

    @Override
    public class_1304 method_7685() {
        return class_1304.field_6169;
    }

    @Override
    public class_6880<class_3414> method_31570() {
        return class_3417.field_14581;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        // Delegating with this item makes equipping on use go to the slot returned by method_7685.
        return method_48576(this, level, player, hand);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // Unlike HintItem, the key comes from method_7876(), so every mask stack shows the same
        // hint; the second line uses a fixed key.
        tooltip.add(class_2561.method_43471(method_7876() + ".hint").method_27692(class_124.field_1080));
        tooltip.add(class_2561.method_43471("item.bratavo.mask.wear").method_27692(class_124.field_1063));
    }
}
