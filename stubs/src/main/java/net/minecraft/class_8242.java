// Stand-in for Minecraft's class_8242 (the text on one side of a sign: four lines, a colour, glowing or not), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Arrays;

public final class class_8242 {
    /**
     * An unknown colour name decodes to field_7963 here, whereas Minecraft's dye colour codec
     * fails on it.
     */
    private static final Codec<class_1767> COLOR = Codec.STRING.xmap(
            name -> Arrays.stream(class_1767.values()).filter(c -> c.method_15434().equals(name)).findFirst().orElse(class_1767.field_7963),
            class_1767::method_15434);
    /**
     * Here each line is a plain string under its own field, and the colour and the glow flag are
     * both required. Minecraft's codec keeps the lines as text components in a "messages" list
     * with optional filtered lines, and falls back to black and not glowing.
     */
    public static final Codec<class_8242> field_43298 = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("message1").forGetter(t -> t.messages[0].getString()),
            Codec.STRING.fieldOf("message2").forGetter(t -> t.messages[1].getString()),
            Codec.STRING.fieldOf("message3").forGetter(t -> t.messages[2].getString()),
            Codec.STRING.fieldOf("message4").forGetter(t -> t.messages[3].getString()),
            COLOR.fieldOf("color").forGetter(t -> t.color),
            Codec.BOOL.fieldOf("has_glowing_text").forGetter(t -> t.glowing)
    ).apply(i, (m1, m2, m3, m4, color, glowing) -> new class_8242(new class_2561[]{
            class_2561.method_43470(m1), class_2561.method_43470(m2), class_2561.method_43470(m3), class_2561.method_43470(m4)}, color, glowing)));

    private final class_2561[] messages;
    private final class_1767 color;
    private final boolean glowing;

    public class_8242() {
        this(new class_2561[]{class_2561.method_43473(), class_2561.method_43473(), class_2561.method_43473(), class_2561.method_43473()},
                class_1767.field_7963, false);
    }

    private class_8242(class_2561[] messages, class_1767 color, boolean glowing) {
        this.messages = Arrays.copyOf(messages, 4);
        for (int i = 0; i < 4; i++) if (this.messages[i] == null) this.messages[i] = class_2561.method_43473();
        this.color = color;
        this.glowing = glowing;
    }

    public class_8242 method_49857(int line, class_2561 message) {
        class_2561[] copy = messages.clone();
        copy[line] = message;
        return new class_8242(copy, color, glowing);
    }

    public class_8242 method_49862(class_1767 color) {
        return new class_8242(messages, color, glowing);
    }

    public class_8242 method_49867(boolean glowing) {
        return new class_8242(messages, color, glowing);
    }
}
