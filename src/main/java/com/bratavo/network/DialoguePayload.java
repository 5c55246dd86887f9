/*
 * Carries a dialogue for one staff member: five strings, three string lists of options, an
 * affinity number and its tier text. The codec is written by hand, and writeList and readList give
 * each list a count followed by its strings. A shorter constructor fills affinity with 0 and the
 * tier with translated text.
 */
package com.bratavo.network;

import com.bratavo.BrataVo;
import com.bratavo.util.Tr;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** A dialogue with its options, as shown to the client. */
public record DialoguePayload(String staffId, String staffName, String role,
        String line, String mode, List<String> optionActions,
        List<String> optionLabels, List<String> optionHints, int affinity,
        String affinityTier) implements class_8710 {
    public static final class_8710.class_9154<DialoguePayload> TYPE =
            new class_8710.class_9154<>(BrataVo.id("dialogue"));
    /**
     * These are the values the mode string is compared against; mode travels as plain text, so the
     * receiver must use the same spelling.
     */
    public static final String MODE_MENU = "menu";
    public static final String MODE_GUIDE = "guide";
    public static final String MODE_MASKSHOP = "maskshop";

    /**
     * Encoder and decoder must keep the same order: five strings, three lists, the affinity int,
     * then the tier string. Adding a field means changing both lambdas in step.
     */
    public static final class_9139<ByteBuf, DialoguePayload> STREAM_CODEC =
            class_9139.method_56437((buf, payload) -> {
                class_9135.field_48554.encode(buf, payload.staffId());
                class_9135.field_48554.encode(buf, payload.staffName());
                class_9135.field_48554.encode(buf, payload.role());
                class_9135.field_48554.encode(buf, payload.line());
                class_9135.field_48554.encode(buf, payload.mode());
                writeList(buf, payload.optionActions());
                writeList(buf, payload.optionLabels());
                writeList(buf, payload.optionHints());
                // affinity uses the field_48550 int codec, and the tier string comes after it on
                // both sides.
                class_9135.field_48550.encode(buf, payload.affinity());
                class_9135.field_48554.encode(buf, payload.affinityTier());
            }, buf -> new DialoguePayload(
                    class_9135.field_48554.decode(buf),
                    class_9135.field_48554.decode(buf),
                    class_9135.field_48554.decode(buf),
                    class_9135.field_48554.decode(buf),
                    class_9135.field_48554.decode(buf),
                    readList(buf), readList(buf), readList(buf),
                    class_9135.field_48550.decode(buf),
                    class_9135.field_48554.decode(buf)));

    /** Constructor without affinity: affinity 0 and the default tier text. */
    public DialoguePayload(String staffId, String staffName, String role,
            String line, String mode, List<String> optionActions,
            List<String> optionLabels, List<String> optionHints) {
        // The default tier text is resolved by Tr.t when the payload is built, so the translated
        // string is what gets encoded.
        this(staffId, staffName, role, line, mode, optionActions, optionLabels,
                optionHints, 0, Tr.t("text.bratavo.ghoul_data.4"));
    }

    /**
     * A null list throws NullPointerException at values.size(); a null element is passed straight
     * to the string codec.
     */
    private static void writeList(ByteBuf buf, List<String> values) {
        class_9135.field_48550.encode(buf, values.size());
        for (String value : values) class_9135.field_48554.encode(buf, value);
    }

    private static List<String> readList(ByteBuf buf) {
        int size = class_9135.field_48550.decode(buf);
        // The starting capacity is clamped to 0..16 so a large or negative count does not
        // preallocate. For example, 1000 gives capacity 16 and the list grows as strings are read.
        // A count of -3 gives capacity 0 and the loop adds nothing.
        List<String> values = new ArrayList<>(Math.max(0, Math.min(size, 16)));
        for (int i = 0; i < size; i++) values.add(class_9135.field_48554.decode(buf));
        return values;
    }

    /**
     * Returns TYPE, registered under the id "dialogue".
     */
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
