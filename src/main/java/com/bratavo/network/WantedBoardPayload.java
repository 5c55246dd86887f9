/*
 * Describes a ward's wanted board for the client: a ward number, a status string and a list of
 * cards, each with a face byte plus strings, ints and a boolean. The nested Card codec handles one
 * card. The board codec writes ward, status, the card count and then each card through Card.CODEC,
 * and it reads them back in that order. Decoding keeps at most 32 cards.
 */
package com.bratavo.network;

import com.bratavo.BrataVo;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Server to client: a ward's wanted board, with its status and cards. */
public record WantedBoardPayload(int ward, String status, List<Card> cards) implements class_8710 {

    public static final class_8710.class_9154<WantedBoardPayload> TYPE =
            new class_8710.class_9154<>(BrataVo.id("wanted_board"));

    /** card face values */
    public static final byte PHOTO = 0, MASK = 1, SKETCH = 2, NPC = 3;

    /** One card on the board. */
    public record Card(byte face, String key, int sketch, String name, String code, String rating,
                       int stars, int height, boolean exact, String kagune, int ward, String how) {
        /**
         * face is written as one raw byte with buf.writeByte and read with readByte, not through a
         * codec. The other eleven fields use the string, int and boolean codecs in declaration
         * order, and the decoder reads them in the same order.
         */
        static final class_9139<ByteBuf, Card> CODEC = class_9139.method_56437(
                (buf, c) -> {
                    // writeByte keeps only the low 8 bits of its int argument; face is already a
                    // byte, so PHOTO through NPC come back unchanged.
                    buf.writeByte(c.face());
                    class_9135.field_48554.encode(buf, c.key());
                    class_9135.field_48550.encode(buf, c.sketch());
                    class_9135.field_48554.encode(buf, c.name());
                    class_9135.field_48554.encode(buf, c.code());
                    class_9135.field_48554.encode(buf, c.rating());
                    class_9135.field_48550.encode(buf, c.stars());
                    class_9135.field_48550.encode(buf, c.height());
                    class_9135.field_48547.encode(buf, c.exact());
                    class_9135.field_48554.encode(buf, c.kagune());
                    class_9135.field_48550.encode(buf, c.ward());
                    class_9135.field_48554.encode(buf, c.how());
                },
                buf -> new Card(buf.readByte(),
                        class_9135.field_48554.decode(buf), class_9135.field_48550.decode(buf),
                        class_9135.field_48554.decode(buf), class_9135.field_48554.decode(buf),
                        class_9135.field_48554.decode(buf), class_9135.field_48550.decode(buf),
                        class_9135.field_48550.decode(buf), class_9135.field_48547.decode(buf),
                        class_9135.field_48554.decode(buf), class_9135.field_48550.decode(buf),
                        class_9135.field_48554.decode(buf)));
    }

    public static final class_9139<ByteBuf, WantedBoardPayload> STREAM_CODEC =
            class_9139.method_56437(
                    (buf, p) -> {
                        class_9135.field_48550.encode(buf, p.ward());
                        class_9135.field_48554.encode(buf, p.status());
                        // The full size is written even above 32; the cap applies only when
                        // decoding.
                        class_9135.field_48550.encode(buf, p.cards().size());
                        for (Card c : p.cards()) Card.CODEC.encode(buf, c);
                    },
                    buf -> {
                        int ward = class_9135.field_48550.decode(buf);
                        String status = class_9135.field_48554.decode(buf);
                        // Decoding caps the count at 32. A board sent with 40 cards keeps only
                        // the first 32, and the list keeps the order the cards were sent.
                        int count = class_9135.field_48550.decode(buf);
                        int n = Math.min(count, 32);
                        // Presized to the capped count, which is the exact number of cards kept
                        // below.
                        List<Card> cards = new ArrayList<>(n);
                        // Every one of the count cards is decoded, even past the cap, so the whole
                        // sent list is consumed; stopping at n would leave the extra cards' bytes
                        // unread. A count of 0 yields an empty list. A negative count makes n
                        // negative, and the ArrayList constructor above then throws
                        // IllegalArgumentException.
                        for (int i = 0; i < count; i++) {
                            Card c = Card.CODEC.decode(buf);
                            if (i < n) cards.add(c);
                        }
                        // The record gets the capped list, so cards().size() on the client is at
                        // most 32 even when the sender wrote more.
                        return new WantedBoardPayload(ward, status, cards);
                    });

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
