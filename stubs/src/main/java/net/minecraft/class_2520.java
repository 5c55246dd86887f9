// Stand-in for Minecraft's class_2520 (an NBT tag), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public interface class_2520 {
    // tag type ids: 1 byte, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list, 10 compound, 11 int array
    byte method_10711();

    class_2520 method_10707();
}
