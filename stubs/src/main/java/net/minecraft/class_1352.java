// Stand-in for Minecraft's class_1352 (an AI goal a mob can run), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.EnumSet;

public abstract class class_1352 {
    private final EnumSet<class_4134> controls = EnumSet.noneOf(class_4134.class);

    public abstract boolean method_6264();

    public boolean method_6266() { return method_6264(); }

    public boolean method_6267() { return true; }

    public void method_6269() {}

    public void method_6270() {}

    public boolean method_38846() { return false; }

    protected int method_38848(int ticks) { return ticks; }

    public void method_6268() {}

    public void method_6265(EnumSet<class_4134> controls) {
        this.controls.clear();
        this.controls.addAll(controls);
    }

    public EnumSet<class_4134> method_6271() { return controls; }

    @Override
    public String toString() { return getClass().getSimpleName(); }

    public enum class_4134 {
        field_18405, field_18406, field_18407, field_18408
    }
}
