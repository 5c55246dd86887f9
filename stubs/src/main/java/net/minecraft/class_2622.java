// Stand-in for Minecraft's class_2622 (the packet that sends a block entity's data to clients), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public record class_2622(class_2586 blockEntity) implements class_2596<Object> {
    public static class_2622 method_38585(class_2586 blockEntity) {
        return new class_2622(blockEntity);
    }
}
