// Stand-in for Minecraft's class_9291 (an item's lodestone target), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.Optional;

public record class_9291(Optional<class_4208> comp_2402, boolean comp_2403) {
}
