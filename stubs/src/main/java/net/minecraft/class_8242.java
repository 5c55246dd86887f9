// Stand-in for Minecraft's class_8242 (the text on one side of a sign: four lines, a colour, glowing or not), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Arrays;

public final class class_8242 {
    private static final Codec<class_1767> COLOR = Codec.STRING.xmap(
            name -> Arrays.stream(class_1767.values()).filter(c -> c.method_15434().equals(name)).findFirst().orElse(class_1767.field_7963),
            class_1767::method_15434);
    public static final Codec<class_8242> field_43298 = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.listOf().fieldOf("messages").forGetter(t -> Arrays.stream(t.messages).map(class_2561::getString).toList()),
            COLOR.fieldOf("color").forGetter(t -> t.color),
            Codec.BOOL.fieldOf("has_glowing_text").forGetter(t -> t.glowing)
    ).apply(i, (lines, color, glowing) -> new class_8242(lines.stream().limit(4).map(s -> (class_2561) class_2561.method_43470(s)).toArray(class_2561[]::new), color, glowing)));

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
