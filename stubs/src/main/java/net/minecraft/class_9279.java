// Stand-in for Minecraft's class_9279 (an NBT compound held as a data component), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public final class class_9279 {
    private final class_2487 nbt;

    private class_9279(class_2487 nbt) {
        this.nbt = nbt;
    }

    public static class_9279 method_57456(class_2487 nbt) {
        return new class_9279(nbt);
    }

    public class_2487 nbt() {
        return nbt;
    }
}
