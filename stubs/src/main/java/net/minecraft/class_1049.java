// Stand-in for Minecraft's class_1049 (a texture read from a resource), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

public class class_1049 extends class_1044 {
    protected final class_2960 field_5224;

    public class_1049(class_2960 location) {
        this.field_5224 = location;
    }

    protected class_4006 method_18153(class_3300 manager) {
        try (InputStream in = manager.open(field_5224)) {
            return new class_4006(null, class_1011.method_4309(in));
        } catch (IOException e) {
            return new class_4006(e);
        }
    }

    // Reads the image and applies its filtering; there is no GPU to upload the pixels to.
    @Override
    public void method_4625(class_3300 manager) throws IOException {
        class_4006 data = method_18153(manager);
        try (class_1011 image = data.image()) {
            class_1084 metadata = data.metadata;
            method_4527(metadata != null && metadata.blur(), false);
        }
    }

    public static class class_4006 {
        private final class_1084 metadata;
        private final class_1011 image;
        private final IOException error;

        public class_4006(class_1084 metadata, class_1011 image) {
            this.metadata = metadata;
            this.image = image;
            this.error = null;
        }

        public class_4006(IOException error) {
            this.metadata = null;
            this.image = null;
            this.error = error;
        }

        class_1011 image() throws IOException {
            if (error != null) throw error;
            return image;
        }
    }
}
