/*
 * Defines a wearable item that forces a stack size of one, reports a fixed equipment slot and
 * equip sound, equips itself on right-click through the interface's shared helper, and appends
 * three tooltip lines.
 */
package com.bratavo.item;

import com.bratavo.util.Tr;

import java.util.List;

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

/**
 * Barista apron: a single-stack piece of chest equipment with a three-line tooltip.
 */
public class BaristaApronItem extends class_1792 implements class_5151 {

    public BaristaApronItem(class_1792.class_1793 properties) {
        // Overrides whatever max stack size the caller put on the properties, so the item never
        // stacks.
        super(properties.method_7889(1));
    }

    @Override
    public class_1304 method_7685() {
        return class_1304.field_6174;
    }

    @Override
    public class_6880<class_3414> method_31570() {
        return class_3417.field_14581;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        // Hands right-click, with this item, level, player and hand, to the interface's inherited
        // helper rather than running any item-specific logic.
        return method_48576(this, level, player, hand);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip,
                            class_1836 flag) {
        // Keys ending .1, .2 and .3 are added in that order, after any lines already in the list.
        tooltip.add(class_2561.method_43470(Tr.t("text.bratavo.barista_apron_item.1")));
        tooltip.add(class_2561.method_43470(Tr.t("text.bratavo.barista_apron_item.2")));
        tooltip.add(class_2561.method_43470(Tr.t("text.bratavo.barista_apron_item.3")));
    }
}
