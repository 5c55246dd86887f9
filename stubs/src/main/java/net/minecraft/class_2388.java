// Stand-in for Minecraft's class_2388 (block-state particle options), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public record class_2388(class_2396<class_2388> type, class_2680 state) implements class_2394 {
    @Override
    public class_2396<class_2388> method_10295() {
        return type;
    }
}
