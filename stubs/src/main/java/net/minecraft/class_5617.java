// Stand-in for Minecraft's class_5617 (a factory of entity renderers), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 context);

    // What a renderer may use while it is built: the resources, the held-item and item renderers.
    class class_5618 {
        private final class_3300 resources;
        private final class_759 heldItems;
        private final class_918 items;

        public class_5618(class_3300 resources, class_759 heldItems, class_918 items) {
            this.resources = resources;
            this.heldItems = heldItems;
            this.items = items;
        }

        public class_3300 method_32169() {
            return resources;
        }

        public class_759 method_43338() {
            return heldItems;
        }

        public class_918 method_32168() {
            return items;
        }
    }
}
