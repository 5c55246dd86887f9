// Stand-in for Mojang's brigadier Message (text of a command error), written from this mod's calls so the mod builds and runs here; not Mojang's code.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
