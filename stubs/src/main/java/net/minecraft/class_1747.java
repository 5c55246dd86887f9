// Stand-in for Minecraft's class_1747 (an item that places its block), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
    }

    public class_2248 block() {
        return block;
    }

    @Override
    public String method_7876() {
        class_2960 id = class_7923.field_41175.method_10221(block);
        return "block." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1750 placement = new class_1750(context);
        class_1937 level = placement.method_8045();
        class_2338 pos = placement.method_8037();
        if (!level.method_8320(pos).method_45474()) return class_1269.field_5811;
        class_2680 state = block.method_9605(placement);
        // There is no check for entities in the way, no place sound and no game event here, unlike
        // Minecraft's block item.
        if (state == null || !state.method_26184(level, pos)) return class_1269.field_5811;
        if (!level.field_9236) {
            level.method_8652(pos, state, 11);
            block.method_9567(level, pos, state, placement.method_8036(), placement.method_8041());
            placement.method_8041().method_57008(1, placement.method_8036());
        }
        return class_1269.method_29236(level.field_9236);
    }
}
