// Stand-in for Minecraft's class_9779 (render tick counter: partial tick), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_9779 {
    private float partial;

    public float method_60637(boolean ignoreFreeze) { return partial; }

    public void setPartial(float partial) { this.partial = partial; }
}
