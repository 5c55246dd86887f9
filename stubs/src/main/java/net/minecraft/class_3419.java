// Stand-in for Minecraft's class_3419 (sound categories), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_3419 {
    MASTER("master"),
    MUSIC("music"),
    RECORDS("record"),
    WEATHER("weather"),
    field_15245("block"),
    field_15251("hostile"),
    field_15254("neutral"),
    field_15248("player"),
    field_15256("ambient"),
    VOICE("voice");

    private final String name;

    class_3419(String name) {
        this.name = name;
    }

    public String categoryName() {
        return name;
    }
}
