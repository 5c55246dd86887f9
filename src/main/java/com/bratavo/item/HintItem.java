/*
 * Adds one translated hint line to an item's tooltip; its key is the stack's translation key plus
 * ".hint".
 */
package com.bratavo.item;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;

/** Items with a one-line hint in their tooltip. */
public class HintItem extends class_1792 {
    public HintItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // The key comes from method_7866(stack), so it can differ per stack; InvitationItem
        // inherits this tooltip unchanged.
        tooltip.add(class_2561.method_43471(method_7866(stack) + ".hint").method_27692(class_124.field_1080));
    }
}
