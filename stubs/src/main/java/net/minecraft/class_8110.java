// Stand-in for Minecraft's class_8110 (a damage type), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public record class_8110(String comp_1242, float comp_1244) {
    public class_8110(String msgId) { this(msgId, 0.1F); }
}
