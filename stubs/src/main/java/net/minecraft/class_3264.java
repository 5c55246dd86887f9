// Stand-in for Minecraft's class_3264 (resource pack type: client assets or server data), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_3264 {
    field_14188("assets"),
    field_14190("data");

    private final String directory;

    class_3264(String directory) { this.directory = directory; }

    public String method_14413() { return directory; }
}
