// Stand-in for Minecraft's class_1291 (a status effect kind), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1291 {
    private final String translationKey;
    private final boolean beneficial;

    public class_1291(String translationKey, boolean beneficial) {
        this.translationKey = translationKey;
        this.beneficial = beneficial;
    }

    @Override
    public String toString() { return translationKey; }
}
