// Stand-in for Fabric API's KeyBindingHelper (adds a mod's key bindings; reads a binding's bound key), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.class_304;
import net.minecraft.class_3675;

public final class KeyBindingHelper {
    private static final List<class_304> REGISTERED = new ArrayList<>();

    private KeyBindingHelper() {}

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        if (REGISTERED.contains(keyBinding)) throw new IllegalArgumentException("Key binding " + keyBinding + " is already registered");
        REGISTERED.add(keyBinding);
        return keyBinding;
    }

    public static class_3675.class_306 getBoundKeyOf(class_304 keyBinding) {
        return keyBinding.field_1655;
    }

    // Host side: the bindings the mod added, in order.
    public static List<class_304> registered() {
        return Collections.unmodifiableList(REGISTERED);
    }
}
