// Stand-in for Minecraft's class_9290 (an item's lore lines), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.List;

public record class_9290(List<class_2561> comp_2400) {
}
