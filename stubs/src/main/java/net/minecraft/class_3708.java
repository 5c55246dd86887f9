// Stand-in for Minecraft's class_3708 (a barrel: a block facing any way, holding a 27-slot container), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_3708 extends class_2248 implements class_2343 {
    static final class_2754<class_2350> FACING = class_2741.field_12525;
    static final class_2746 OPEN = class_2741.field_12537;

    public class_3708(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(FACING, class_2350.field_11043).method_11657(OPEN, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING, OPEN);
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new class_2281.Container(class_2281.Container.BARREL, pos, state, "container.barrel");
    }
}
