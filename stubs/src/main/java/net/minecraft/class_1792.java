// Stand-in for Minecraft's class_1792 (an item), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_1792 {
    private final Map<class_9331<?>, Object> components;
    private String translationKey;

    public class_1792(class_1793 settings) {
        this.components = new LinkedHashMap<>(settings.components);
    }

    public Map<class_9331<?>, Object> components() {
        return components;
    }

    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        class_4174 food = stack.method_57824(class_9334.field_50075);
        if (food == null) return class_1271.method_22430(stack);
        if (food.comp_2493() || player.method_7344().method_7587()) {
            player.method_6019(hand);
            return class_1271.method_22428(stack);
        }
        return class_1271.method_22431(stack);
    }

    public class_1269 method_7884(class_1838 context) {
        return class_1269.field_5811;
    }

    public class_1799 method_7861(class_1799 stack, class_1937 level, class_1309 entity) {
        class_4174 food = stack.method_57824(class_9334.field_50075);
        if (food == null) return stack;
        if (entity instanceof class_1657 player) return player.method_18866(level, stack, food);
        stack.method_7934(1);
        return stack;
    }

    public void method_7852(class_1937 level, class_1309 entity, class_1799 stack, int remainingUseDuration) {
    }

    public int method_7881(class_1799 stack, class_1309 entity) {
        class_4174 food = stack.method_57824(class_9334.field_50075);
        return food != null ? food.eatTicks() : 0;
    }

    public class_1839 method_7853(class_1799 stack) {
        return stack.method_57826(class_9334.field_50075) ? class_1839.EAT : class_1839.field_8952;
    }

    public class_3414 method_21831() {
        return class_3417.field_20613;
    }

    public class_3414 method_21830() {
        return class_3417.field_20614;
    }

    public void method_7888(class_1799 stack, class_1937 level, class_1297 entity, int slot, boolean selected) {
    }

    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        return false;
    }

    public boolean method_31567(class_1799 stack) {
        return stack.isDamaged();
    }

    public int method_31569(class_1799 stack) {
        int max = stack.maxDamage();
        // Not clamped to 0 through 13 here, unlike Minecraft, so damage above the maximum gives a
        // negative step.
        return max <= 0 ? 13 : Math.round(13.0f - stack.damage() * 13.0f / max);
    }

    public int method_31571(class_1799 stack) {
        int max = stack.maxDamage();
        float f = max <= 0 ? 1.0f : Math.max(0.0f, (max - (float) stack.damage()) / max);
        return java.awt.Color.HSBtoRGB(f / 3.0f, 1.0f, 1.0f) & 0xFFFFFF;
    }

    public boolean allowComponentsUpdateAnimation(class_1657 player, class_1268 hand, class_1799 oldStack, class_1799 newStack) {
        return true;
    }

    public void method_7851(class_1799 stack, class_9635 context, List<class_2561> tooltip, class_1836 type) {
    }

    public String method_7876() {
        if (translationKey == null) {
            class_2960 id = class_7923.field_41178.method_10221(this);
            translationKey = "item." + id.method_12836() + "." + id.method_12832().replace('/', '.');
        }
        return translationKey;
    }

    public String method_7866(class_1799 stack) {
        return method_7876();
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41178.method_10221(this));
    }

    public static class class_1793 {
        private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

        public class_1793() {
            // Only stack size and rarity are set by default here, unlike Minecraft, whose defaults
            // also hold lore, enchantments, repair cost and attribute modifiers.
            components.put(class_9334.MAX_STACK_SIZE, 64);
            components.put(class_9334.RARITY, class_1814.field_8906);
        }

        public <T> class_1793 method_57349(class_9331<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public class_1793 method_7889(int maxCount) {
            return method_57349(class_9334.MAX_STACK_SIZE, maxCount);
        }

        public class_1793 maxDamage(int maxDamage) {
            method_57349(class_9334.MAX_DAMAGE, maxDamage);
            method_57349(class_9334.MAX_STACK_SIZE, 1);
            return method_57349(class_9334.DAMAGE, 0);
        }

        public class_1793 method_7894(class_1814 rarity) {
            return method_57349(class_9334.RARITY, rarity);
        }

        public class_1793 method_19265(class_4174 food) {
            return method_57349(class_9334.field_50075, food);
        }

        public class_1793 method_57348(class_9285 modifiers) {
            return method_57349(class_9334.ATTRIBUTE_MODIFIERS, modifiers);
        }
    }

    public static class class_9635 {
    }
}
