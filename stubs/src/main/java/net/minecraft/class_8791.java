// Stand-in for Minecraft's class_8791 (the options a client reports when it joins), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public record class_8791(String language, int viewDistance) {
    public static class_8791 createDefault() {
        return new class_8791("en_us", 2);
    }
}
