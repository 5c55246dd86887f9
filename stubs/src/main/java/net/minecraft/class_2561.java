// Stand-in for Minecraft's class_2561 (a chat text: literal, translatable key with arguments, or key binding name), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.List;

public interface class_2561 extends class_5348 {
    static class_5250 method_43470(String literal) { return new class_5250(class_5250.Kind.LITERAL, literal, new Object[0]); }
    static class_5250 method_43471(String key) { return new class_5250(class_5250.Kind.TRANSLATABLE, key, new Object[0]); }
    static class_5250 method_43469(String key, Object... args) { return new class_5250(class_5250.Kind.TRANSLATABLE, key, args.clone()); }
    static class_5250 method_43472(String key) { return new class_5250(class_5250.Kind.KEYBIND, key, new Object[0]); }
    static class_5250 method_43473() { return method_43470(""); }

    class_2583 method_10866();
    List<class_2561> method_10855();
    class_5250 method_27661();
}
