// Stand-in for Minecraft's class_327 (the font: plain per-character widths, line wrapping), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    public final int field_2000 = 9;
    private final class_5225 handler = new class_5225(this);

    /**
     * Widths come from this fixed table here, unlike Minecraft, whose widths come from each glyph
     * in the loaded font.
     */
    int width(int codePoint) {
        if (codePoint == ' ') return 4;
        if ("!,.:;i|'`l".indexOf(codePoint) >= 0) return 2;
        if (codePoint >= 0x2E80 && codePoint < 0xFFEF) return 9;
        return 6;
    }

    public int method_1727(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); ) {
            int c = text.codePointAt(i);
            i += Character.charCount(c);
            if (c == '\u00a7' && i < text.length()) i++;
            else w += width(c);
        }
        return w;
    }

    public int method_27525(class_5348 text) { return method_1727(text.getString()); }

    public int method_30880(class_5481 text) { return method_1727(class_5225.plain(text)); }

    public List<class_5481> method_1728(class_5348 text, int maxWidth) {
        List<class_5481> out = new ArrayList<>();
        for (String line : handler.wrap(text.getString(), maxWidth)) out.add(new class_5225.Line(line));
        return out;
    }

    public int method_1713(String text, int maxWidth) { return field_2000 * handler.wrap(text, maxWidth).size(); }

    public class_5225 method_27527() { return handler; }
}
