// Stand-in for Minecraft's class_4668 (a named render state phase), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public abstract class class_4668 {
    private final String name;
    private final Runnable begin;
    private final Runnable end;

    public class_4668(String name, Runnable begin, Runnable end) {
        this.name = name;
        this.begin = begin;
        this.end = end;
    }

    public void method_23516() {
        begin.run();
    }

    public void method_23518() {
        end.run();
    }

    @Override
    public String toString() {
        return name;
    }
}
