// Stand-in for Minecraft's class_124 (chat formatting codes: colours and styles), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_124 {
    field_1079("dark_red", '4', 0xAA0000),
    field_1065("gold", '6', 0xFFAA00),
    field_1080("gray", '7', 0xAAAAAA),
    field_1063("dark_gray", '8', 0x555555),
    field_1078("blue", '9', 0x5555FF),
    field_1060("green", 'a', 0x55FF55),
    field_1075("aqua", 'b', 0x55FFFF),
    field_1061("red", 'c', 0xFF5555),
    field_1076("light_purple", 'd', 0xFF55FF),
    field_1054("yellow", 'e', 0xFFFF55),
    field_1068("white", 'f', 0xFFFFFF),
    field_1067("bold", 'l', null),
    field_1056("italic", 'o', null);

    private final String name;
    private final char code;
    private final Integer color;

    class_124(String name, char code, Integer color) {
        this.name = name;
        this.code = code;
        this.color = color;
    }

    public boolean method_543() { return color != null; }
    public Integer method_532() { return color; }
    @Override public String toString() { return "\u00a7" + code; }
}
