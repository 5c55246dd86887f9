// Stand-in for Minecraft's class_5944 (a shader program), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

// A named program with its vertex format and a uniform per name asked for; the uniforms hold
// their values. Program ids count up from 1.
public class class_5944 implements AutoCloseable {
    private static int nextId = 1;
    private final String name;
    private final class_293 format;
    private final int id = nextId++;
    private final Map<String, class_278> uniforms = new HashMap<>();

    public class_5944(String name, class_293 format) {
        this.name = name;
        this.format = format;
    }

    public int method_1270() {
        return id;
    }

    public class_278 method_35785(String uniform) {
        return uniforms.computeIfAbsent(uniform, n -> new class_278());
    }

    @Override
    public String toString() {
        return "ShaderProgram[" + name + ", " + format + "]";
    }

    @Override
    public void close() {
        uniforms.clear();
    }
}
