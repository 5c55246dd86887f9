// Stand-in for Minecraft's class_6625 (what a structure piece needs when it is saved or loaded), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public record class_6625(class_5455 registries) {
}
