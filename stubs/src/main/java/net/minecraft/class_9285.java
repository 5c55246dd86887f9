// Stand-in for Minecraft's class_9285 (an item's attribute modifiers: attack damage and speed added by the item), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public record class_9285(double attackDamage, double attackSpeed) {
}
