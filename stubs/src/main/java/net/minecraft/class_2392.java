// Stand-in for Minecraft's class_2392 (item-stack particle options), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public record class_2392(class_2396<class_2392> type, class_1799 stack) implements class_2394 {
    @Override
    public class_2396<class_2392> method_10295() {
        return type;
    }
}
