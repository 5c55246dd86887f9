// Stand-in for Minecraft's class_5225 (the font's text handler: word wrapping by width), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5225 {
    private final class_327 font;

    class_5225(class_327 font) { this.font = font; }

    record Line(String text) implements class_5481 {}

    static String plain(class_5481 text) { return text instanceof Line l ? l.text() : String.valueOf(text); }

    List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split("(?<= )")) {
                if (line.length() > 0 && font.method_1727(line + word.stripTrailing()) > maxWidth) {
                    lines.add(line.toString().stripTrailing());
                    line.setLength(0);
                }
                while (line.length() == 0 && word.length() > 1 && font.method_1727(word.stripTrailing()) > maxWidth) {
                    int cut = word.length() - 1;
                    while (cut > 1 && font.method_1727(word.substring(0, cut)) > maxWidth) cut--;
                    lines.add(word.substring(0, cut));
                    word = word.substring(cut);
                }
                line.append(word);
            }
            lines.add(line.toString().stripTrailing());
        }
        return lines;
    }

    public List<class_5348> method_27498(String text, int maxWidth, class_2583 style) {
        List<class_5348> out = new ArrayList<>();
        // Widths are measured on plain strings here, ignoring the style, unlike Minecraft, whose
        // wrapping counts a style's effect, such as bold, on width.
        for (String line : wrap(text, maxWidth)) out.add(class_2561.method_43470(line).method_27696(style));
        return out;
    }
}
