// Stand-in for Minecraft's class_293 (a vertex format), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.List;

// A format is its ordered element names; each element has its size in bytes.
public class class_293 {
    private final List<String> elements;
    private final int size;

    class_293(String... elements) {
        this.elements = List.of(elements);
        int bytes = 0;
        for (String element : elements) {
            bytes += switch (element) {
                case "Position" -> 12;
                case "UV0" -> 8;
                case "Normal" -> 3;
                case "Padding" -> 1;
                default -> 4; // Color, UV1 (overlay), UV2 (light)
            };
        }
        this.size = bytes;
    }

    public int method_1362() {
        return size;
    }

    @Override
    public String toString() {
        return "VertexFormat" + elements;
    }

    public enum class_5596 { field_27377, field_27379, field_27380, field_27381, field_27382 }
}
