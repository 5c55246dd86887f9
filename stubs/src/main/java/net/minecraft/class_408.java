// Stand-in for Minecraft's class_408 (the chat screen), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_408 extends class_437 {
    public class_408() { super(class_2561.method_43471("chat_screen.title")); }
}
