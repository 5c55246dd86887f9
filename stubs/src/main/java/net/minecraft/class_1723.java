// Stand-in for Minecraft's class_1723 (a player's own inventory screen with its crafting grid), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1723 {
    private final class_2371<class_1799> craftingSlots = class_2371.method_10213(4, class_1799.field_8037);
    private final class_1263 craftingInput = new class_1263() {
        @Override
        public int method_5439() { return craftingSlots.size(); }

        @Override
        public class_1799 method_5438(int slot) { return craftingSlots.get(slot); }

        @Override
        public void method_5447(int slot, class_1799 stack) { craftingSlots.set(slot, stack); }
    };

    public class_1263 method_29281() { return craftingInput; }

    public void method_7623() {}
}
