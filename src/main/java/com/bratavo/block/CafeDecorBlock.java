/*
 * Turns a family of café decorations into one block class, where a Kind constant decides each
 * block's shapes, seating, pathing and interactions. Block state is a facing plus one boolean,
 * OPEN, whose meaning depends on the kind: an empty cup, a running hood, an open cabinet, a busy
 * grinder or a bubbling siphon. Item use is handled on the server and dispatched by kind and held
 * item; anything unmatched falls through to the empty-hand handler, which seats players, picks up
 * cups or toggles equipment. The grinder spans grind, a scheduled tick 40 ticks later, and random
 * display ticks that show it working.
 */
package com.bratavo.block;

import com.bratavo.entity.SeatEntity;
import com.bratavo.registry.ModItems;
import com.bratavo.util.Tr;
import com.bratavo.world.town.Anteiku;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_10;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2392;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2769;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3542;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5328;
import net.minecraft.class_5819;
import net.minecraft.class_9062;

import org.jetbrains.annotations.Nullable;

public class CafeDecorBlock extends DecorBlock {

    /**
     * Each box is six numbers, min x, y, z then max x, y, z, on the 0–16 pixel scale; TABLE, for
     * example, is a 2-pixel top slab at y 14–16, a thin central post and a foot plate.
     */
    public enum Kind implements class_3542 {
        TABLE("table", new double[][]{{0, 14, 0, 16, 16, 16}, {7, 2, 7, 9, 14, 9}, {4, 0, 4, 12, 2, 12}}),
        SQUARE_TABLE("square_table", new double[][]{{0, 14, 0, 16, 16, 16}, {1.5, 0, 1.5, 3, 14, 3}, {13, 0, 1.5, 14.5, 14, 3}, {1.5, 0, 13, 3, 14, 14.5}, {13, 0, 13, 14.5, 14, 14.5}}),
        STOOL("stool", new double[][]{{3, 11, 3, 13, 13, 13}, {7, 1, 7, 9, 11, 9}, {4.5, 0, 4.5, 11.5, 1, 11.5}}),
        CHAIR("chair", new double[][]{{3, 0, 3, 13, 10, 13}, {3, 10, 11.5, 13, 16, 13}}),
        CUP("cup", new double[][]{{5, 0, 5, 11, 4, 11}}),
        SIPHON("siphon", new double[][]{{5, 0, 5, 11.5, 13.5, 11}}),
        GRINDER("grinder", new double[][]{{4, 0, 4, 12, 11, 12}, {7, 11, 7, 13, 15, 9}}),
        JARS("jars", new double[][]{{1.5, 0, 6, 14.5, 7, 10}}),
        LAMP("lamp", new double[][]{{3.5, 0.5, 3.5, 12.5, 12, 12.5}, {7.5, 12, 7.5, 8.5, 16, 8.5}}),
        SPOT("spot", new double[][]{{5.5, 15, 5.5, 10.5, 16, 10.5}}),
        FAN("fan", new double[][]{{5.5, 7, 5.5, 10.5, 16, 10.5}}),
        SHELF("shelf", new double[][]{{0, 3, 10, 16, 13, 16}}),
        CABINET("cabinet", new double[][]{{0, 0, 4, 16, 16, 16}}),
        HOOD("hood", new double[][]{{1, 0, 3, 15, 5, 16}, {5, 5, 8, 11, 16, 16}}),
        SCREEN("screen", new double[][]{{0, 0, 7, 16, 16, 9}}),
        MAT("mat", new double[][]{{1, 0, 2, 15, 0.5, 14}}),
        PICTURE("picture", new double[][]{{1, 2, 15, 15, 14, 16}}),
        BOARD("board", new double[][]{{0, 1, 15, 16, 15, 16}}),
        PLANT("plant", new double[][]{{5, 0, 5, 11, 16, 11}}),
        REGISTER("register", new double[][]{{4, 0, 5, 12, 9, 12}}),
        SINK("sink", new double[][]{{1.5, 0, 2, 14.5, 5, 14}, {7, 5, 11, 9, 11, 14}}),
        SCONCE("sconce", new double[][]{{5.5, 6, 6.5, 10.5, 14.6, 16}}),
        SACK("sack", new double[][]{{2, 0, 2.5, 14, 12.2, 13.5}}),
        COAT_STAND("coat_stand", new double[][]{{3.5, 0, 3.5, 12.5, 16, 12.5}}),
        CLOCK("clock", new double[][]{{2, 0, 15, 14, 14, 16}});

        /**
         * Maps between constants and the names returned by method_15434; the block codec's kind
         * field uses it.
         */
        public static final class_3542.class_7292<Kind> CODEC = class_3542.method_28140(Kind::values);
        private final String name;
        private final class_265[] shapes;

        /**
         * rotateAll prepares the shapes once per constant from the raw boxes, so later shape
         * lookups only select from the stored array.
         */
        Kind(String name, double[][] boxes) {
            this.name = name;
            this.shapes = rotateAll(boxes);
        }

        /**
         * A nonzero value marks a kind you can sit on. The values equal the tops of the seat
         * boxes, 13 for the stool cushion and 10 for the chair seat; 0 makes the use handler skip
         * seating.
         */
        public int seatHeight() {
            return this == STOOL ? 13 : this == CHAIR ? 10 : 0;
        }

        /**
         * These nine kinds may be crossed by pathfinding, and method_9549 gives them no collision
         * at all.
         */
        public boolean passable() {
            return this == CUP || this == SPOT || this == FAN || this == SHELF
                    || this == MAT || this == PICTURE || this == BOARD || this == SCONCE || this == CLOCK;
        }

        /**
         * pickShape selects the stored shape for the given facing.
         */
        public class_265 shape(class_2350 facing) {
            return pickShape(shapes, facing);
        }

        @Override
        public String method_15434() {
            return name;
        }
    }

    /**
     * A single vanilla boolean read in a different sense by each kind, so placement and every
     * handler must agree on what it means for a given kind.
     */
    public static final class_2746 OPEN = class_2741.field_12537;
    /**
     * Serializes the block as its kind name plus the standard settings and rebuilds it through the
     * public constructor.
     */
    public static final MapCodec<CafeDecorBlock> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(Kind.CODEC.fieldOf("kind").forGetter(b -> b.kind), method_54096()).apply(instance, CafeDecorBlock::new));
    private final Kind kind;

    public CafeDecorBlock(Kind kind, class_4970.class_2251 props) {
        super(props);
        this.kind = kind;
        // Every block of this class starts out facing north with OPEN false; method_9605 sets both
        // again when a player places it.
        this.method_9590(this.field_10647.method_11664()
                .method_11657(field_11177, class_2350.field_11043)
                .method_11657(OPEN, false));
    }

    public Kind kind() {
        return kind;
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    @Override
    protected class_9062 method_55765(class_1799 held, class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // Register, board and cabinet each take one of this held item and give back a stack built
        // by Anteiku.createAnteikuCompass for this position, plus a translated action-bar message.
        if (held.method_31574(class_1802.field_8251) && (kind == Kind.REGISTER || kind == Kind.BOARD || kind == Kind.CABINET)) {
            if (!level.field_9236 && level instanceof class_3218 sl) {
                class_1799 compass = Anteiku.createAnteikuCompass(sl, pos);
                // The held stack shrinks before the new stack is handed over, so when it held a
                // single item, its emptied slot can receive the new stack.
                held.method_7934(1);
                giveItem(player, compass);
                level.method_8396(null, pos, class_3417.field_23199, class_3419.field_15245, 1f, 1f);
                player.method_7353(class_2561.method_43470(Tr.t("text.bratavo.cafe_decor_block.1")), true);
            }
            return class_9062.method_55644(level.field_9236);
        }
        // Filling needs an empty cup (OPEN true). One coffee is taken, the player also receives a
        // COFFEE_CUP item, and the placed cup flips to OPEN false, the state that steams.
        if (kind == Kind.CUP && state.method_11654(OPEN) && held.method_31574(ModItems.COFFEE)) {
            if (!level.field_9236) {
                held.method_7934(1);
                giveItem(player, new class_1799(ModItems.COFFEE_CUP));
                level.method_8652(pos, state.method_11657(OPEN, false), 3);
                level.method_8396(null, pos, class_3417.field_14826, class_3419.field_15245, 0.7f, 0.9f);
            }
            return class_9062.method_55644(level.field_9236);
        }
        // The sink exchanges the held item through class_5328.method_30012. One accepted item
        // yields a new item stack, the other a potion stack of class_1847.field_8991, and a few
        // particles appear just above the basin.
        if (kind == Kind.SINK && (held.method_31574(class_1802.field_8469) || held.method_31574(class_1802.field_8550))) {
            if (!level.field_9236) {
                class_1799 result = held.method_31574(class_1802.field_8550)
                        ? new class_1799(class_1802.field_8705)
                        : class_1844.method_57400(class_1802.field_8574, class_1847.field_8991);
                player.method_6122(hand, class_5328.method_30012(held, player, result));
                level.method_8396(null, pos, class_3417.field_14779, class_3419.field_15245, 0.8f, 1.0f);
                if (level instanceof class_3218 server) {
                    server.method_14199(class_2398.field_18306, pos.method_10263() + 0.5, pos.method_10264() + 0.6, pos.method_10260() + 0.55, 5, 0.04, 0.02, 0.04, 0.0);
                }
            }
            return class_9062.method_55644(level.field_9236);
        }
        // Either accepted item starts grinding; grind does the work and may refuse when the
        // grinder is already busy.
        if (kind == Kind.GRINDER && (held.method_31574(ModItems.COFFEE_BEANS) || held.method_31574(class_1802.field_8116))) {
            if (!level.field_9236) {
                grind(state, level, pos, player, held);
            }
            return class_9062.method_55644(level.field_9236);
        }
        // No branch matched, so the interaction continues with the empty-hand handler
        // method_55766.
        return class_9062.field_47731;
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        if (kind.seatHeight() > 0) {
            // Sneaking players are not seated; the use passes instead.
            if (player.method_5715()) return class_1269.field_5811;
            if (!level.field_9236) SeatEntity.sit(level, pos, player);
            return class_1269.method_29236(level.field_9236);
        }
        if (kind == Kind.CUP) {
            if (!level.field_9236) {
                // OPEN true means the cup is empty, so an empty cup comes back as COFFEE_CUP and a
                // filled one as COFFEE. The block is removed, and the pitch, 1.4 against 1.15,
                // tells the two apart by sound.
                boolean emptyCup = state.method_11654(OPEN);
                level.method_8650(pos, false);
                class_1799 picked = new class_1799(emptyCup ? ModItems.COFFEE_CUP : ModItems.COFFEE);
                // An empty main hand receives the cup directly; otherwise giveItem puts it in the
                // inventory or drops it.
                if (player.method_6047().method_7960()) {
                    player.method_6122(class_1268.field_5808, picked);
                } else {
                    giveItem(player, picked);
                }
                level.method_8396(null, pos, class_3417.field_42579, class_3419.field_15245, 0.7f, emptyCup ? 1.4f : 1.15f);
            }
            return class_1269.method_29236(level.field_9236);
        }
        if (kind == Kind.SINK) {
            if (!level.field_9236) {
                level.method_8396(null, pos, class_3417.field_15237, class_3419.field_15245, 0.4f, 1.6f);
                player.method_7353(class_2561.method_43471("anteiku.bratavo.sink").method_27692(class_124.field_1075), true);
            }
            return class_1269.method_29236(level.field_9236);
        }
        // The cabinet toggles its open state, and the grinder only reports whether it is busy,
        // because grinding starts from item use.
        if (kind == Kind.CABINET || kind == Kind.GRINDER) {
            if (!level.field_9236) {
                interactCafeEquipment(state, kind, level, pos, player);
            }
            return class_1269.method_29236(level.field_9236);
        }
        if (kind == Kind.HOOD) {
            if (!level.field_9236) {
                // Toggles the hood on or off. OPEN true drives the hoodTick particles, and the
                // higher pitch of 1.45 marks switching on.
                boolean on = !state.method_11654(OPEN);
                level.method_8652(pos, state.method_11657(OPEN, on), 3);
                level.method_8396(null, pos, class_3417.field_14791, class_3419.field_15245, 0.45f, on ? 1.45f : 1.2f);
            }
            return class_1269.method_29236(level.field_9236);
        }
        return class_1269.field_5811;
    }

    // Client-side smoke drawn into a running hood, with an occasional hum.
    private static void hoodTick(class_2680 state, class_1937 level, class_2338 pos, class_5819 rnd) {
        // Nothing happens while the hood is off. Otherwise each display tick spawns two particles
        // in a 0.8-wide square around a centre pushed 0.1 against the facing; a facing with x
        // offset 1 puts the centre at x + 0.4.
        if (!state.method_11654(OPEN)) return;
        class_2350 f = state.method_11654(field_11177);
        double cx = pos.method_10263() + 0.5 - f.method_10148() * 0.1;
        double cz = pos.method_10260() + 0.5 - f.method_10165() * 0.1;
        for (int i = 0; i < 2; i++) {
            double x = cx + (rnd.method_43058() - 0.5) * 0.8;
            double z = cz + (rnd.method_43058() - 0.5) * 0.8;
            // Particles start 0.2 to 0.9 blocks below the hood block, drift toward the centre at
            // 4% of their offset, and rise at 0.045 to 0.075.
            double y = pos.method_10264() - 0.9 + rnd.method_43058() * 0.7;
            level.method_8406(class_2398.field_46911, x, y, z,
                    (cx - x) * 0.04, 0.045 + rnd.method_43058() * 0.03, (cz - z) * 0.04);
        }
        // One chance in 60 per display tick for a quiet hum.
        if (rnd.method_43048(60) == 0) {
            level.method_8486(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5,
                    class_3417.field_15045, class_3419.field_15245, 0.18f, 1.7f, false);
        }
    }

    /**
     * Sends a header and four step lines as chat messages; the last step uses a different colour
     * from the three before it.
     */
    public static void sendBaristaGuide(class_1657 player) {
        player.method_43496(class_2561.method_43471("anteiku.bratavo.guide.header").method_27695(class_124.field_1065, class_124.field_1067));
        player.method_43496(class_2561.method_43471("anteiku.bratavo.guide.step1").method_27692(class_124.field_1054));
        player.method_43496(class_2561.method_43471("anteiku.bratavo.guide.step2").method_27692(class_124.field_1054));
        player.method_43496(class_2561.method_43471("anteiku.bratavo.guide.step3").method_27692(class_124.field_1054));
        player.method_43496(class_2561.method_43471("anteiku.bratavo.guide.step4").method_27692(class_124.field_1060));
    }

    /**
     * Runs only on the server and is called from method_55766 for the cabinet and grinder; the
     * default arm does nothing for any other kind.
     */
    private static void interactCafeEquipment(class_2680 state, Kind kind, class_1937 level, class_2338 pos, class_1657 player) {
        switch (kind) {
            case CABINET -> {
                boolean nowOpen = !state.method_11654(OPEN);
                level.method_8652(pos, state.method_11657(OPEN, nowOpen), 3);
                level.method_8396(null, pos, nowOpen ? class_3417.field_17604 : class_3417.field_17603, class_3419.field_15245, 0.75f, 1.15f);
            }
            case GRINDER -> player.method_7353(class_2561.method_43471(state.method_11654(OPEN)
                    ? "anteiku.bratavo.grinder.busy"
                    : "anteiku.bratavo.grinder.needs_beans").method_27692(class_124.field_1054), true);
            default -> { }
        }
    }

    private void grind(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1799 beans) {
        // Refuses with the busy message while OPEN is already set, so a second use cannot start
        // another grind or consume another item; creative players keep their stack.
        if (state.method_11654(OPEN)) {
            player.method_7353(class_2561.method_43471("anteiku.bratavo.grinder.busy").method_27692(class_124.field_1054), true);
            return;
        }
        if (!player.method_31549().field_7477) {
            beans.method_7934(1);
        }
        // Marks the grinder busy and schedules a block tick 40 ticks ahead; method_9588 then
        // clears OPEN and ejects the ground coffee.
        level.method_8652(pos, state.method_11657(OPEN, true), 3);
        level.method_39279(pos, this, 40);
        level.method_8396(null, pos, class_3417.field_16865, class_3419.field_15245, 0.6f, 1.5f);
    }

    /**
     * The same 40-tick length that grind passes to the scheduler: two seconds at the normal 20
     * ticks per second.
     */
    public static final int GRIND_TICKS = 40;

    @Override
    protected void method_9588(class_2680 state, class_3218 level, class_2338 pos, class_5819 rnd) {
        // Handles the tick scheduled in grind. The OPEN check stops a tick on an idle grinder, or
        // on any other kind, from producing coffee; the output is ejected through the top face.
        if (kind == Kind.GRINDER && state.method_11654(OPEN)) {
            level.method_8652(pos, state.method_11657(OPEN, false), 3);
            class_2248.method_36992(level, pos, class_2350.field_11036, new class_1799(ModItems.GROUND_COFFEE));
            level.method_8396(null, pos, class_3417.field_15197, class_3419.field_15245, 0.6f, 1.3f);
        }
    }

    private static void giveItem(class_1657 player, class_1799 stack) {
        // Adds the stack to the inventory; if that reports failure, the stack is dropped by the
        // player instead.
        if (!player.method_31548().method_7394(stack)) {
            player.method_7328(stack, false);
        }
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Keeps the parent's properties, including the facing this class sets, and adds OPEN.
        super.method_9515(builder);
        builder.method_11667(OPEN);
    }

    @Override
    public @Nullable class_2680 method_9605(class_1750 ctx) {
        // Turns the block toward the placing player, opposite their horizontal facing. Cups start
        // with OPEN true, meaning empty; every other kind starts with it false.
        return this.method_9564()
                .method_11657(field_11177, ctx.method_8042().method_10153())
                .method_11657(OPEN, kind == Kind.CUP);
    }

    @Override
    protected boolean method_9516(class_2680 state, class_10 type) {
        // A block can be pathed through only if its kind is passable and the parent also allows
        // that path type.
        return kind.passable() && super.method_9516(state, type);
    }

    @Override
    protected class_265 kindShape(class_2350 facing) {
        return kind.shape(facing);
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 ctx) {
        // Furniture collision ignores the visible shape. Tables and the cabinet become solid cubes
        // 1.5 blocks tall, and seats become a 12-pixel-wide box as tall as the seat but at least
        // 8: 13 for the stool, 10 for the chair.
        if (kind == Kind.TABLE || kind == Kind.SQUARE_TABLE || kind == Kind.CABINET) {
            return class_2248.method_9541(0, 0, 0, 16, 24, 16);
        }
        if (kind == Kind.STOOL || kind == Kind.CHAIR) {
            return class_2248.method_9541(2, 0, 2, 14, Math.max(kind.seatHeight(), 8), 14);
        }
        // Passable kinds have no collision; every other kind collides with its outline shape from
        // method_9530.
        if (kind.passable()) return class_259.method_1073();
        return method_9530(state, world, pos, ctx);
    }

    // Client-side ambience: cup steam, grinder dust, jar clinks and siphon bubbles.
    @Override
    public void method_9496(class_2680 state, class_1937 level, class_2338 pos, class_5819 rnd) {
        // Hood ambience lives in hoodTick and returns early, so it never mixes with the other
        // effects.
        if (kind == Kind.HOOD) {
            hoodTick(state, level, pos, rnd);
            return;
        }
        if (kind == Kind.CUP) {
            // A filled cup (OPEN false) steams on one display tick in three, from a 0.12-wide spot
            // just above the 4-pixel-high cup.
            if (!state.method_11654(OPEN) && rnd.method_43048(3) == 0) {
                double x = pos.method_10263() + 0.5 + (rnd.method_43058() - 0.5) * 0.12;
                double y = pos.method_10264() + 0.28;
                double z = pos.method_10260() + 0.5 + (rnd.method_43058() - 0.5) * 0.12;
                level.method_8406(class_2398.field_46911, x, y, z, 0.0, 0.012, 0.0);
            }
        } else if (kind == Kind.GRINDER && state.method_11654(OPEN)) {
            // While busy, the grinder shows a grounds particle on every display tick and plays the
            // grind sound on one tick in four.
            if (rnd.method_43048(4) == 0) {
                level.method_45446(pos, class_3417.field_16865, class_3419.field_15245, 0.35f, 1.7f, false);
            }
            level.method_8406(new class_2392(class_2398.field_11218, new class_1799(ModItems.GROUND_COFFEE)),
                    pos.method_10263() + 0.5, pos.method_10264() + 0.72, pos.method_10260() + 0.5, 0, 0.03, 0);
        } else if (kind == Kind.JARS && rnd.method_43048(260) == 0) {
            int which = rnd.method_43048(3);
            level.method_45446(pos, which == 0 ? class_3417.field_42579
                    : (which == 1 ? class_3417.field_24062 : class_3417.field_14826), class_3419.field_15256,
                    0.18f, 1.5f + rnd.method_43057() * 0.3f, false);
        } else if (kind == Kind.SIPHON && state.method_28498(OPEN) && state.method_11654(OPEN)) {
            double x = pos.method_10263() + 0.5 + (rnd.method_43058() - 0.5) * 0.1;
            double y = pos.method_10264() + 0.85;
            double z = pos.method_10260() + 0.5 + (rnd.method_43058() - 0.5) * 0.1;
            level.method_8406(class_2398.field_17430, x, y, z, 0.0, 0.02, 0.0);
            if (rnd.method_43048(2) == 0) {
                level.method_8406(class_2398.field_11240, pos.method_10263() + 0.5, pos.method_10264() + 0.15, pos.method_10260() + 0.5,
                        (rnd.method_43058() - 0.5) * 0.01, 0.005, (rnd.method_43058() - 0.5) * 0.01);
            }
        }
    }
}
