// Stand-in for Minecraft's class_1540 (a falling block), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

/**
 * Falls, then on landing or after 600 ticks it simply vanishes, unlike Minecraft's falling block,
 * which places its block or drops it; loading keeps only the named block's default state.
 */
public class class_1540 extends class_1297 {
    private class_2680 state = class_2246.field_10102.method_9564();
    private boolean dropItem = true;
    private int time;

    public class_1540(class_1299<? extends class_1540> type, class_1937 level) {
        super(type, level);
    }

    public class_2680 method_6962() { return state; }

    @Override
    protected void method_5652(class_2487 tag) {
        tag.method_10566("BlockState", class_2512.method_10686(state));
        tag.method_10569("Time", time);
        tag.method_10556("DropItem", dropItem);
    }

    @Override
    protected void method_5749(class_2487 tag) {
        if (tag.method_10580("BlockState") instanceof class_2487 saved) {
            class_2248 block = class_7923.field_41175.method_10223(class_2960.method_12829(saved.method_10558("Name")));
            if (block != null) state = block.method_9564();
        }
        time = tag.method_10550("Time");
        if (tag.method_10545("DropItem")) dropItem = tag.method_10577("DropItem");
    }

    @Override
    public void method_5773() {
        super.method_5773();
        time++;
        if (!method_5740()) method_18799(method_18798().method_1031(0.0, -0.04, 0.0));
        method_5784(class_1313.field_6308, method_18798());
        method_18799(method_18798().method_1021(0.98));
        if (method_24828() || time > 600) method_31472();
    }
}
