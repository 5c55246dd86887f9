// Stand-in for Minecraft's class_5617 (a factory of entity renderers), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 context);

    // What a renderer may use while it is built: the render dispatcher, the resources and the
    // held-item renderer.
    class class_5618 {
        private final class_898 dispatcher;
        private final class_3300 resources;
        private final class_759 heldItems;

        public class_5618(class_898 dispatcher, class_3300 resources, class_759 heldItems) {
            this.dispatcher = dispatcher;
            this.resources = resources;
            this.heldItems = heldItems;
        }

        public class_898 method_32166() {
            return dispatcher;
        }

        public class_3300 method_32169() {
            return resources;
        }

        public class_759 method_43338() {
            return heldItems;
        }
    }
}
