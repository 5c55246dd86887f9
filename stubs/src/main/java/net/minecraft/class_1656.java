// Stand-in for Minecraft's class_1656 (what a player may do: fly, build, take no damage), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1656 {
    public boolean field_7480;
    public boolean field_7479;
    public boolean field_7478;
    public boolean field_7477;
    public boolean field_7476 = true;
}
