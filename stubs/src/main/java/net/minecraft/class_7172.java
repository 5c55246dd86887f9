// Stand-in for Minecraft's class_7172 (a game option value), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_7172<T> {
    private T value;

    public class_7172(T value) { this.value = value; }

    public T method_41753() { return value; }

    public void method_41748(T value) { this.value = value; }
}
