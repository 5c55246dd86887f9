// Stand-in for Minecraft's class_2583 (a text style: colour, bold, italic, font, click and hover events), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public record class_2583(Integer color, boolean bold, boolean italic, class_2960 font, class_2558 clickEvent, class_2568 hoverEvent) {
    public static final class_2583 field_24360 = new class_2583(null, false, false, null, null, null);

    public class_2583 method_10977(class_124 f) {
        if (f.method_543()) return new class_2583(f.method_532(), bold, italic, font, clickEvent, hoverEvent);
        return new class_2583(color, bold || f == class_124.field_1067, italic || f == class_124.field_1056, font, clickEvent, hoverEvent);
    }
    class_2583 withParent(class_2583 p) {
        return new class_2583(color != null ? color : p.color, bold || p.bold, italic || p.italic, font != null ? font : p.font,
                clickEvent != null ? clickEvent : p.clickEvent, hoverEvent != null ? hoverEvent : p.hoverEvent);
    }
    public class_2583 method_27704(class_2960 font) { return new class_2583(color, bold, italic, font, clickEvent, hoverEvent); }
    public class_2583 method_10958(class_2558 e) { return new class_2583(color, bold, italic, font, e, hoverEvent); }
    public class_2583 method_10949(class_2568 e) { return new class_2583(color, bold, italic, font, clickEvent, e); }
}
