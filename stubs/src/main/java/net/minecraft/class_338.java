// Stand-in for Minecraft's class_338 (the chat HUD: the list of chat messages), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_338 {
    private final List<class_2561> messages = new ArrayList<>();

    public void method_1812(class_2561 message) { messages.add(0, message); }

    public void method_1808(boolean clearHistory) { messages.clear(); }

    public List<class_2561> messages() { return messages; }
}
