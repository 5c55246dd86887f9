// Stand-in for Minecraft's class_11 (a path of block positions to a target), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.List;

public class class_11 {
    private final List<class_2338> nodes;
    private final class_2338 target;
    private final boolean reachesTarget;
    private int index;

    public class_11(List<class_2338> nodes, class_2338 target, boolean reachesTarget) {
        this.nodes = nodes;
        this.target = target;
        this.reachesTarget = reachesTarget;
    }

    public class_2338 method_48() { return target; }

    public boolean method_21655() { return reachesTarget; }

    public boolean method_46() { return index >= nodes.size(); }

    public void method_44() { index++; }

    public class_2338 method_31031() { return nodes.get(index); }
}
