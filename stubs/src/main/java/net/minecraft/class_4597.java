// Stand-in for Minecraft's class_4597 (a source of vertex consumers per render layer), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    // Records each layer's vertices into its own buffer builder until the layer is drawn.
    class class_4598 implements class_4597 {
        private final class_9799 allocator;
        private final Map<class_1921, class_287> pending = new LinkedHashMap<>();

        public class_4598(class_9799 allocator) {
            this.allocator = allocator;
        }

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            return pending.computeIfAbsent(layer, l -> new class_287(allocator, l.method_23033(), l.method_23031()));
        }

        public void method_22994(class_1921 layer) {
            class_287 builder = pending.remove(layer);
            if (builder == null || builder.vertices().isEmpty()) return;
            layer.method_23516();
            class_286.method_43433(builder.method_60800());
            layer.method_23518();
        }

        public void method_22993() {
            for (class_1921 layer : pending.keySet().toArray(new class_1921[0])) method_22994(layer);
        }
    }
}
