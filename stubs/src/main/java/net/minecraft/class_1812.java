// Stand-in for Minecraft's class_1812 (a drinkable potion), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1812 extends class_1792 {
    public class_1812(class_1792.class_1793 settings) {
        super(settings);
    }

    /**
     * Drinking applies no effects here; Minecraft's potion gives the drinker the effects of its
     * contents.
     */
    @Override
    public class_1799 method_7861(class_1799 stack, class_1937 level, class_1309 entity) {
        if (!(entity instanceof class_1657 player)) {
            stack.method_7934(1);
            return stack;
        }
        if (player.method_31549().field_7477) return stack;
        stack.method_7934(1);
        class_1799 bottle = new class_1799(class_1802.field_8469);
        if (stack.method_7960()) return bottle;
        if (!player.method_31548().method_7394(bottle)) player.method_7328(bottle, false);
        return stack;
    }

    @Override
    public int method_7881(class_1799 stack, class_1309 entity) {
        return 32;
    }

    @Override
    public class_1839 method_7853(class_1799 stack) {
        return class_1839.field_8946;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        return class_5328.method_29282(level, player, hand);
    }
}
