// Stand-in for Minecraft's class_318 (the screenshot recorder; there are no frame pixels here), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.io.File;
import java.util.function.Consumer;

public class class_318 {
    public static void method_22690(File gameDirectory, String fileName, class_276 framebuffer, Consumer<class_2561> messageReceiver) {
        messageReceiver.accept(class_2561.method_43469("screenshot.failure", "no frame pixels in the stand-in (" + framebuffer.field_1482 + "x" + framebuffer.field_1481 + ")"));
    }
}
