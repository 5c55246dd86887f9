// Stand-in for Minecraft's class_8791 (the client options a joining player reports), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public record class_8791(String comp_1951, int comp_1952) {
    public static class_8791 createDefault() { return new class_8791("en_us", 2); }
}
