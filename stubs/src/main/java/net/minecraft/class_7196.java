// Stand-in for Minecraft's class_7196 (the integrated server loader: asks the host to create and start a world), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.function.Function;

public class class_7196 {
    public record Request(String levelName, class_1940 settings, class_5285 options,
                          Function<class_5455, class_7723> dimensions, class_437 parent) {}

    private Request pending;

    public void method_41895(String levelName, class_1940 settings, class_5285 options,
                             Function<class_5455, class_7723> dimensions, class_437 parent) {
        pending = new Request(levelName, settings, options, dimensions, parent);
    }

    public Request takePending() {
        Request r = pending;
        pending = null;
        return r;
    }
}
