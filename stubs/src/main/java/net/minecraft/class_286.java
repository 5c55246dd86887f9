// Stand-in for Minecraft's class_286 (the buffer uploader), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

// There is no GPU to draw on: a finished buffer is handed back and released.
public class class_286 {
    public static void method_43433(class_9801 built) {
        built.close();
    }
}
