// Stand-in for Minecraft's class_3773 (a structure piece type: how a saved piece is loaded back), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public interface class_3773 {
    class_3443 load(class_6625 context, class_2487 nbt);

    interface class_6615 extends class_3773 {
        class_3443 load(class_2487 nbt);

        @Override
        default class_3443 load(class_6625 context, class_2487 nbt) {
            return load(nbt);
        }
    }
}
