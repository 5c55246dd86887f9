// Stand-in for Minecraft's class_1826 (a spawn egg), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1826 extends class_1792 {
    private final class_1299<?> type;

    /**
     * Both colors are ignored here.
     */
    public class_1826(class_1299<?> type, int primaryColor, int secondaryColor, class_1792.class_1793 settings) {
        super(settings);
        this.type = type;
    }

    private class_1299<?> entityType(class_1799 stack) {
        class_9279 data = stack.method_57824(class_9334.field_49609);
        if (data != null && data.nbt().method_10545("id")) {
            class_1299<?> named = class_7923.field_41177.method_10223(class_2960.method_12829(data.nbt().method_10558("id")));
            if (named != null) return named;
        }
        return type;
    }

    /**
     * Using the egg on a spawner just spawns a mob here; in Minecraft it sets the spawner's mob.
     */
    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 level = context.method_8045();
        if (level.field_9236) return class_1269.method_29236(true);
        class_1799 stack = context.method_8041();
        class_2338 clicked = context.method_8037();
        class_2338 pos = level.method_8320(clicked).method_45474() ? clicked : clicked.method_10093(context.method_8038());
        class_1297 entity = (class_1297) entityType(stack).method_5883(level);
        if (entity == null) return class_1269.field_5811;
        entity.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        // the entity's own spawn setup first, then the egg's data over it
        if (entity instanceof class_1308 mob && level instanceof class_5425 world) mob.method_5943(world, world.method_8404(pos), class_3730.field_16465, null);
        class_9279 data = stack.method_57824(class_9334.field_49609);
        if (data != null) entity.method_5749(data.nbt());
        level.method_8649(entity);
        stack.method_57008(1, context.method_8036());
        return class_1269.method_29236(false);
    }
}
