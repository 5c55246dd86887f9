// Stand-in for Minecraft's class_5250 (a text that can be styled and appended to), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    enum Kind { LITERAL, TRANSLATABLE, KEYBIND }

    private final Kind kind;
    private final String text;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(Kind kind, String text, Object[] args) {
        this.kind = kind;
        this.text = text;
        this.args = args;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }
    public class_5250 method_27693(String literal) { return method_10852(class_2561.method_43470(literal)); }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }
    // the given style's settings win, this text's own fill the rest
    public class_5250 method_27696(class_2583 over) { return method_10862(over.withParent(style)); }
    public class_5250 method_27694(UnaryOperator<class_2583> f) { return method_10862(f.apply(style)); }
    public class_5250 method_27692(class_124 f) { return method_10862(style.method_10977(f)); }
    public class_5250 method_27695(class_124... fs) {
        class_2583 s = style;
        for (class_124 f : fs) s = s.method_10977(f);
        return method_10862(s);
    }

    @Override public class_2583 method_10866() { return style; }
    @Override public List<class_2561> method_10855() { return siblings; }
    @Override public class_5250 method_27661() {
        class_5250 c = new class_5250(kind, text, args.clone());
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    // this text's own part, without siblings: a translation (with %s / %n$s filled), or the key followed by the arguments
    private String ownString() {
        if (kind != Kind.TRANSLATABLE) return text;
        String[] a = Arrays.stream(args).map(o -> o instanceof class_2561 t ? t.getString() : String.valueOf(o)).toArray(String[]::new);
        class_2477 lang = class_2477.method_10517();
        // A key with no translation gives the key followed by its arguments here, unlike
        // Minecraft, which shows the key alone.
        if (!lang.method_4678(text)) return a.length == 0 ? text : text + " " + Arrays.toString(a);
        String f = lang.method_48307(text);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < f.length(); i++) {
            char c = f.charAt(i);
            if (c != '%' || i + 1 >= f.length()) { out.append(c); continue; }
            int j = i + 1, n = -1;
            while (j < f.length() && Character.isDigit(f.charAt(j))) j++;
            if (j > i + 1 && j + 1 < f.length() && f.charAt(j) == '$' && f.charAt(j + 1) == 's') {
                n = Integer.parseInt(f.substring(i + 1, j)) - 1;
                i = j + 1;
            } else if (f.charAt(i + 1) == 's') {
                n = next++;
                i = i + 1;
            } else if (f.charAt(i + 1) == '%') {
                out.append('%');
                i = i + 1;
                continue;
            } else { out.append(c); continue; }
            // An index with no matching argument gives an empty string here, unlike Minecraft,
            // which then shows the whole format string untranslated.
            out.append(n >= 0 && n < a.length ? a[n] : "");
        }
        return out.toString();
    }

    @Override public String getString() {
        StringBuilder b = new StringBuilder(ownString());
        for (class_2561 s : siblings) b.append(s.getString());
        return b.toString();
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_5250 t && t.kind == kind && t.text.equals(text) && Arrays.equals(t.args, args)
                && t.style.equals(style) && t.siblings.equals(siblings);
    }
    @Override public int hashCode() { return text.hashCode() * 31 + siblings.hashCode(); }
    @Override public String toString() { return getString(); }
}
