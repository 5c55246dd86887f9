// Stand-in for Minecraft's class_1043 (a texture backed by an image in memory), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1043 extends class_1044 {
    private class_1011 image;

    public class_1043(class_1011 image) {
        this.image = image;
    }

    public class_1043(int width, int height, boolean zeroed) {
        this(new class_1011(width, height, zeroed));
    }

    @Override
    public void method_4625(class_3300 manager) {}

    public class_1011 method_4525() {
        return image;
    }

    // Uploading binds the texture; the pixels stay in the image.
    public void method_4524() {
        if (image == null) throw new IllegalStateException("no image to upload");
        method_23207();
    }

    @Override
    public void close() {
        if (image != null) image.close();
        image = null;
        super.close();
    }
}
