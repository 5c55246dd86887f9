// Stand-in for Minecraft's class_318 (the screenshot recorder: the frame buffer's pixels to a PNG under screenshots/; nothing is rendered here, so the picture is blank), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;
import javax.imageio.ImageIO;

public class class_318 {
    public static void method_22690(File gameDirectory, String fileName, class_276 framebuffer, Consumer<class_2561> messageReceiver) {
        File file = new File(new File(gameDirectory, "screenshots"), fileName);
        try {
            file.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(framebuffer.field_1482, framebuffer.field_1481, BufferedImage.TYPE_INT_RGB), "png", file);
            messageReceiver.accept(class_2561.method_43469("screenshot.success", file.getName()));
        } catch (IOException e) {
            messageReceiver.accept(class_2561.method_43469("screenshot.failure", e.getMessage()));
        }
    }
}
