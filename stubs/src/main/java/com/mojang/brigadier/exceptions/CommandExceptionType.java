// Stand-in for Mojang's brigadier CommandExceptionType (a kind of command error), written from this mod's calls so the mod builds and runs here; not Mojang's code.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {}
