// Stand-in for Minecraft's class_3481 (block tag keys), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public final class class_3481 {
    private class_3481() {}

    public static final class_6862<class_2248> field_15503 = of("leaves");
    public static final class_6862<class_2248> field_15475 = of("logs");
    public static final class_6862<class_2248> field_15490 = of("ice");
    public static final class_6862<class_2248> field_15470 = of("flower_pots");
    public static final class_6862<class_2248> field_15504 = of("walls");
    public static final class_6862<class_2248> field_16584 = of("fences");
    public static final class_6862<class_2248> field_25147 = of("fence_gates");
    public static final class_6862<class_2248> field_25806 = of("base_stone_overworld");
    public static final class_6862<class_2248> field_26983 = of("candles");
    public static final class_6862<class_2248> field_15459 = of("stairs");

    private static class_6862<class_2248> of(String path) {
        return class_6862.method_40092(class_7924.field_41254, class_2960.method_60655("minecraft", path));
    }
}
