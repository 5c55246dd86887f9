// Stand-in for Minecraft's class_4608 (the overlay texture coordinates), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_4608 {
    // Packed as u | v << 16: u 0 (no white flash), v 10 (no red hurt tint).
    public static final int field_21444 = 10 << 16;
}
