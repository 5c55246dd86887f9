// Stand-in for Minecraft's class_3443 (a piece of a structure: a typed box that places its blocks), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public abstract class class_3443 {
    protected final class_3773 field_16712;
    protected class_3341 field_15315;
    protected int field_15316;

    protected class_3443(class_3773 type, int chainLength, class_3341 boundingBox) {
        this.field_16712 = type;
        this.field_15316 = chainLength;
        this.field_15315 = boundingBox;
    }

    protected class_3443(class_3773 type, class_2487 nbt) {
        this(type, nbt.method_10550("GD"), new class_3341(nbt.method_10550("x0"), nbt.method_10550("y0"), nbt.method_10550("z0"),
                nbt.method_10550("x1"), nbt.method_10550("y1"), nbt.method_10550("z1")));
    }

    protected abstract void method_14943(class_6625 context, class_2487 nbt);

    public abstract void method_14931(class_5281 world, class_5138 structureAccessor, class_2794 chunkGenerator,
            class_5819 random, class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot);

    public class_3341 method_14935() {
        return field_15315;
    }
}
