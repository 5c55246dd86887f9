/*
 * Turns one block class into many pieces of furniture, with the Kind enum holding each variant's
 * name, boxes, seat height and toggle flags. Using the block runs method_55766, which stops at the
 * first behaviour that applies to the kind and state. OPEN and LIT drive the particles and sounds
 * in method_9496. A washing run started by use is ended by the tick handled in method_9588. Only
 * kinds accepted by HomeStorageBlockEntity.stores get a block entity, whose contents spill when
 * the block is replaced, and registerSleep ties the unrolled futon into the sleep events.
 */
package com.bratavo.block;

import com.bratavo.entity.SeatEntity;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.minecraft.class_10;
import net.minecraft.class_1264;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2398;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3542;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

/**
 * Everyday home furniture in one block class, one Kind per variant. Every
 * kind faces horizontally and shares the OPEN and LIT states.
 */
public class HomeDecorBlock extends DecorBlock implements class_2343 {
    /**
     * The first argument is the serialized name. The boxes are turned once, when the enum loads,
     * by rotateAll into the shapes array that shape(facing) picks from with pickShape.
     */
    public enum Kind implements class_3542 {
        // seatHeight > 0 makes the block a seat; togglesOpen and togglesLit
        // flip the shared OPEN and LIT states on use; litLevel is the light
        // level meant for the lit state.
        KOTATSU("kotatsu", 0, false, false, true, 8,
                new double[] {0.5, 0, 0.5, 15.5, 7.6, 15.5}),
        /**
         * Passable and a seat at once. method_9549 tests passable first, so the zabuton has no
         * collision even though its seatHeight is 3.
         */
        ZABUTON("zabuton", 3, true, false, false, 0,
                new double[] {2, 0, 2, 14, 2.7, 14}),
        FUTON("futon", 0, true, true, false, 0,
                new double[] {1.5, 0, 0.5, 14.5, 4.2, 15.5}),
        LOW_TV("low_tv", 0, false, false, true, 6,
                new double[] {0.5, 0, 3, 15.5, 6, 13}, new double[] {1, 6, 9.2, 15, 15.2, 11.4}),
        KITCHEN_COUNTER("kitchen_counter", 0, false, false, false, 0,
                new double[] {0, 0, 0.5, 16, 15.5, 16}),
        KITCHEN_STOVE("kitchen_stove", 0, false, false, true, 9,
                new double[] {0, 0, 0.5, 16, 16, 16}),
        FRIDGE("fridge", 0, false, true, false, 0,
                new double[] {1.5, 0, 2, 14.5, 16, 15.5}),
        WASHING_MACHINE("washing_machine", 0, false, true, false, 0,
                new double[] {1.5, 0, 2, 14.5, 15.6, 15}),
        OFURO_TUB("ofuro_tub", 6, false, true, false, 0,
                new double[] {0.5, 0, 0.5, 15.5, 11, 15.5}),
        TOILET("toilet", 7, false, true, false, 0,
                new double[] {3.8, 0, 2.2, 12.2, 8.5, 11.2}, new double[] {4.2, 0, 11, 11.8, 15, 15.2}),
        GETABAKO("getabako", 0, false, true, false, 0,
                new double[] {0.2, 0, 3.8, 15.8, 15.8, 16}),
        WARDROBE("wardrobe", 0, false, true, false, 0,
                new double[] {1, 0, 3, 15, 16, 15.8}),
        JP_BOOKSHELF("jp_bookshelf", 0, false, false, false, 0,
                new double[] {1, 0, 5.2, 15, 16, 16}),
        ANDON_LAMP("andon_lamp", 0, false, false, true, 10,
                new double[] {4.2, 0, 4.2, 11.8, 12.4, 11.8}),
        KAKEMONO("kakemono", 0, true, true, false, 0,
                new double[] {2.2, 1, 14.8, 13.8, 16, 16}),
        RICE_COOKER("rice_cooker", 0, false, false, true, 2,
                new double[] {4.4, 0, 4.4, 11.6, 6.8, 11.6}),
        DRYING_RACK("drying_rack", 0, false, false, false, 0,
                new double[] {1, 0, 5, 15, 14.5, 11}),
        LOW_SOFA("low_sofa", 7, false, false, false, 0,
                new double[] {0.5, 0, 2.2, 15.5, 7.2, 14.8}, new double[] {0.5, 7.2, 11.4, 15.5, 14, 14.8}),
        RAMEN_BOWL("ramen_bowl", 0, true, false, false, 0,
                new double[] {4.2, 0, 4.2, 11.8, 4, 11.8}),
        STOCK_POT("stock_pot", 0, false, false, true, 6,
                new double[] {2, 0, 2, 14, 11.8, 14}),
        DINER_PLATE("diner_plate", 0, true, false, false, 0,
                new double[] {2.4, 0, 2.4, 13.6, 2.4, 13.6});

        /**
         * Maps each constant to and from the string method_15434 returns. The block CODEC stores
         * the kind under "kind" through it.
         */
        public static final class_3542.class_7292<Kind> CODEC = class_3542.method_28140(Kind::values);
        private final String name;
        private final int seatHeight;
        private final boolean passable;
        private final boolean togglesOpen;
        private final boolean togglesLit;
        private final int litLevel;
        private final class_265[] shapes;

        /**
         * boxes takes six numbers per box. LOW_TV, TOILET and LOW_SOFA pass two boxes, the others
         * one.
         */
        Kind(String name, int seatHeight, boolean passable, boolean togglesOpen, boolean togglesLit, int litLevel, double[]... boxes) {
            this.name = name;
            this.seatHeight = seatHeight;
            this.passable = passable;
            this.togglesOpen = togglesOpen;
            this.togglesLit = togglesLit;
            this.litLevel = litLevel;
            this.shapes = rotateAll(boxes);
        }

        public int seatHeight() { return this.seatHeight; }
        public boolean passable() { return this.passable; }
        public boolean togglesOpen() { return this.togglesOpen; }
        public boolean togglesLit() { return this.togglesLit; }
        public int litLevel() { return this.litLevel; }

        public class_265 shape(class_2350 facing) {
            return pickShape(this.shapes, facing);
        }

        public String method_15434() {
            return this.name.toLowerCase(Locale.ROOT);
        }
    }

    public static final class_2746 OPEN = class_2741.field_12537;
    public static final class_2746 LIT = class_2741.field_12548;

    /**
     * Decodes through the two-argument constructor, so a decoded block gets the same default state
     * as one built directly.
     */
    public static final MapCodec<HomeDecorBlock> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Kind.CODEC.fieldOf("kind").forGetter(block -> block.kind),
            method_54096()
    ).apply(instance, HomeDecorBlock::new));

    private final Kind kind;

    /**
     * Every default state has OPEN false and the same facing value; only LIT depends on the kind.
     */
    public HomeDecorBlock(Kind kind, class_4970.class_2251 properties) {
        super(properties);
        this.kind = kind;
        // the kotatsu and the andon lamp start lit; everything else starts cold
        boolean defaultLit = kind == Kind.KOTATSU || kind == Kind.ANDON_LAMP;
        this.method_9590(this.field_10647.method_11664()
                .method_11657(class_2383.field_11177, class_2350.field_11043)
                .method_11657(OPEN, false)
                .method_11657(LIT, defaultLit));
    }

    public Kind kind() {
        return this.kind;
    }

    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // The super call must supply class_2383.field_11177, because the constructor sets it on
        // the default state. OPEN and LIT are added for every kind, even kinds that never toggle
        // them.
        super.method_9515(builder);
        builder.method_11667(OPEN, LIT);
    }

    @Override
    protected class_265 kindShape(class_2350 facing) {
        return this.kind.shape(facing);
    }

    // only passable kinds let mobs path through them
    @Override
    protected boolean method_9516(class_2680 state, class_10 type) {
        return this.kind.passable() && super.method_9516(state, type);
    }

    // collision: passable kinds have none, seats and the kotatsu get a fixed
    // box, everything else collides like its outline
    protected class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        if (this.kind.passable()) {
            return class_259.method_1073();
        }
        // seats collide as a box at least 10px high
        if (this.kind.seatHeight() > 0) {
            // Worked case: TOILET has seatHeight 7, so its box is 10 high, not 7. OFURO_TUB, with
            // 6, also gets 10.
            return class_2248.method_9541(2.0, 0.0, 2.0, 14.0, Math.max(this.kind.seatHeight(), 10), 14.0);
        }
        // the kotatsu collides as a 10px-high table
        if (this.kind == Kind.KOTATSU) {
            return class_2248.method_9541(0.5, 0.0, 0.5, 15.5, 10.0, 15.5);
        }
        // Every remaining kind collides with whatever method_9530 returns for this state.
        return this.method_9530(state, level, pos, context);
    }

    /**
     * Each handled branch returns method_29236(field_9236). State changes, sounds and particles
     * happen only when field_9236 is false. A kind that matches no branch returns field_5811.
     */
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        // A storing kind stops here whatever its other flags. The menu opens only if the block
        // entity at pos really is a HomeStorageBlockEntity.
        if (HomeStorageBlockEntity.stores(this.kind)) {
            if (!level.field_9236 && level.method_8321(pos) instanceof HomeStorageBlockEntity storage) {
                player.method_17355(storage);
            }
            return class_1269.method_29236(level.field_9236);
        }
        // For a futon that gets past the storage check, sneaking or a rolled-up futon falls
        // through to the togglesOpen branch. So a sneaking use rolls it up, and a plain use on a
        // rolled futon unrolls it.
        if (this.kind == Kind.FUTON && state.method_11654(OPEN) && !player.method_5715()) {
            if (player instanceof class_3222 serverPlayer) {
                // When the attempt yields a problem carrying a message, that message goes to the
                // player with the true flag. Problems without a message are dropped silently.
                serverPlayer.method_7269(pos).ifLeft(problem -> {
                    if (problem.method_19206() != null) {
                        serverPlayer.method_7353(problem.method_19206(), true);
                    }
                });
            }
            return class_1269.method_29236(level.field_9236);
        }
        // the washing machine toggles a run; a scheduled tick ends it after 600 ticks
        if (this.kind == Kind.WASHING_MACHINE && !player.method_5715()) {
            if (!level.field_9236) {
                // Worked case: from LIT false the run starts, so LIT becomes true, the door is
                // forced shut, the sound plays at pitch 1.3 and a tick is booked 600 ticks ahead.
                // A second use sets LIT false at pitch 0.9 and books nothing.
                boolean run = !state.method_11654(LIT);
                level.method_8652(pos, state.method_11657(LIT, run).method_11657(OPEN, false), 3);
                level.method_8396(null, pos, class_3417.field_14791,
                        class_3419.field_15245, 0.5f, run ? 1.3f : 0.9f);
                if (run) {
                    level.method_39279(pos, this, 600);
                }
            }
            return class_1269.method_29236(level.field_9236);
        }
        // TOILET and OFURO_TUB have both a seat and togglesOpen, and are caught here first. Only a
        // sneaking use gets on to the lid or cover toggle below.
        if (this.kind.seatHeight() > 0 && !player.method_5715()) {
            if (!level.field_9236) {
                SeatEntity.sit(level, pos, player);
            }
            return class_1269.method_29236(level.field_9236);
        }
        // Sneaking does not matter here. The pitch is 1.15 when switching on and 0.85 when
        // switching off.
        if (this.kind.togglesLit()) {
            if (!level.field_9236) {
                boolean nextLit = !state.method_11654(LIT);
                level.method_8652(pos, state.method_11657(LIT, nextLit), 3);
                level.method_8396(null, pos, class_3417.field_14962, class_3419.field_15245,
                        0.5f, nextLit ? 1.15f : 0.85f);
            }
            return class_1269.method_29236(level.field_9236);
        }
        if (this.kind.togglesOpen()) {
            if (!level.field_9236) {
                boolean nextOpen = !state.method_11654(OPEN);
                level.method_8652(pos, state.method_11657(OPEN, nextOpen), 3);
                // TOILET, GETABAKO and WARDROBE have no case of their own and take the default
                // sound.
                class_3414 sound = switch (this.kind) {
                    case FUTON, KAKEMONO -> class_3417.field_15226;
                    case FRIDGE, WASHING_MACHINE -> class_3417.field_14567;
                    case OFURO_TUB -> class_3417.field_14834;
                    default -> class_3417.field_14664;
                };
                level.method_8396(null, pos, sound, class_3419.field_15245,
                        0.6f, nextOpen ? 1.1f : 0.9f);
                // closing the toilet lid also plays the flush
                if (this.kind == Kind.TOILET && !nextOpen) {
                    level.method_8396(null, pos, class_3417.field_14834, class_3419.field_15245, 0.7f, 0.8f);
                    level.method_8396(null, pos, class_3417.field_19196, class_3419.field_15245, 0.6f, 1.2f);
                }
                // The instanceof yields the class_3218 handle that method_14199 needs. The burst
                // is 6 particles around the tub's centre at 0.85 height, only when the cover
                // opens.
                if (this.kind == Kind.OFURO_TUB && nextOpen && level instanceof class_3218 server) {
                    server.method_14199(class_2398.field_11204, pos.method_10263() + 0.5, pos.method_10264() + 0.85,
                            pos.method_10260() + 0.5, 6, 0.25, 0.08, 0.25, 0.01);
                }
            }
            return class_1269.method_29236(level.field_9236);
        }
        // Kinds with no seat and neither toggle, such as KITCHEN_COUNTER or JP_BOOKSHELF, end here
        // unless stores accepts them.
        return class_1269.field_5811;
    }

    @Override
    public void method_9496(class_2680 state, class_1937 level, class_2338 pos, class_5819 random) {
        if (this.kind == Kind.WASHING_MACHINE && state.method_11654(LIT)) {
            // bubbles at the door and the occasional drum sound
            if (random.method_43048(3) == 0) {
                level.method_8406(class_2398.field_11241, pos.method_10263() + 0.3 + random.method_43058() * 0.4,
                        pos.method_10264() + 0.55, pos.method_10260() + 0.5, 0.0, 0.01, 0.0);
            }
            if (random.method_43048(30) == 0) {
                level.method_8486(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5,
                        class_3417.field_14650, class_3419.field_15245, 0.35f, 0.7f, false);
            }
        } else if (this.kind == Kind.OFURO_TUB && state.method_11654(OPEN) && random.method_43048(5) == 0) {
            level.method_8406(class_2398.field_46911, pos.method_10263() + 0.3 + random.method_43058() * 0.4,
                    pos.method_10264() + 0.72, pos.method_10260() + 0.3 + random.method_43058() * 0.4, 0.0, 0.015, 0.0);
        } else if (this.kind == Kind.RICE_COOKER && state.method_11654(LIT)
                && random.method_43048(4) == 0) {
            level.method_8406(class_2398.field_46911, pos.method_10263() + 0.5 + (random.method_43058() - 0.5) * 0.08,
                    pos.method_10264() + 0.45, pos.method_10260() + 0.5 + (random.method_43058() - 0.5) * 0.08,
                    0.0, 0.018, 0.0);
        } else if ((this.kind == Kind.RAMEN_BOWL || this.kind == Kind.DINER_PLATE) && state.method_11654(LIT)
                && random.method_43048(this.kind == Kind.RAMEN_BOWL ? 3 : 6) == 0) {
            level.method_8406(class_2398.field_46911, pos.method_10263() + 0.5 + (random.method_43058() - 0.5) * 0.3,
                    pos.method_10264() + (this.kind == Kind.RAMEN_BOWL ? 0.26 : 0.16),
                    pos.method_10260() + 0.5 + (random.method_43058() - 0.5) * 0.3, 0.0, 0.012, 0.0);
        } else if (this.kind == Kind.STOCK_POT && state.method_11654(LIT)) {
            if (random.method_43048(2) == 0) {
                level.method_8406(class_2398.field_46911, pos.method_10263() + 0.25 + random.method_43058() * 0.5,
                        pos.method_10264() + 0.76, pos.method_10260() + 0.25 + random.method_43058() * 0.5,
                        0.0, 0.03, 0.0);
            }
            if (random.method_43048(40) == 0) {
                level.method_45446(pos, class_3417.field_15161, class_3419.field_15245, 0.25f, 0.8f, false);
            }
        } else if (this.kind == Kind.KITCHEN_STOVE && state.method_11654(LIT)
                && random.method_43048(6) == 0) {
            // The stove's particle starts at y + 1.02, just above the top of its full-height box.
            level.method_8406(class_2398.field_11251, pos.method_10263() + 0.35 + random.method_43058() * 0.3,
                    pos.method_10264() + 1.02, pos.method_10260() + 0.35 + random.method_43058() * 0.3,
                    0.0, 0.012, 0.0);
        }
    }

    // the tick scheduled when a wash starts ends it
    protected void method_9588(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        // Acts only while LIT is still true, so a booked tick that arrives after a manual stop
        // does nothing. Other kinds ignore ticks.
        if (this.kind == Kind.WASHING_MACHINE && state.method_11654(LIT)) {
            level.method_8652(pos, state.method_11657(LIT, false), 3);
            level.method_8396(null, pos, class_3417.field_14725.comp_349(),
                    class_3419.field_15245, 0.4f, 1.6f);
        }
    }

    @Nullable
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Non-storing kinds get no block entity. That is why the use, placement and removal code
        // each check the entity's type before using it.
        return HomeStorageBlockEntity.stores(this.kind) ? new HomeStorageBlockEntity(pos, state) : null;
    }

    @Override
    public void method_9567(class_1937 level, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) {
        super.method_9567(level, pos, state, placer, stack);
        // Only a placer that is a class_1657 marks the storage; any other placer, or none, leaves
        // it unmarked.
        if (placer instanceof class_1657 && level.method_8321(pos) instanceof HomeStorageBlockEntity storage) {
            storage.markPlacedByPlayer();
        }
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean moved) {
        // Contents spill only when the block itself is replaced. A toggle of OPEN, LIT or facing
        // keeps the same block, so stored items survive opening and closing.
        if (!state.method_27852(newState.method_26204()) && level.method_8321(pos) instanceof HomeStorageBlockEntity storage) {
            class_1264.method_5451(level, pos, storage);
            level.method_8455(pos, this);
        }
        super.method_9536(state, level, pos, newState, moved);
    }

    /**
     * Lets players sleep in an unrolled futon, facing the futon's direction,
     * without the futon setting their spawn point.
     */
    public static void registerSleep() {
        // Each listener decides through futon. A rolled-up futon or any other block gets
        // field_5811, the incoming dir, or true, which leaves the outcome unchanged. Every call to
        // registerSleep registers a further set of listeners.
        EntitySleepEvents.ALLOW_BED.register((entity, at, state, vanilla) ->
                futon(state) ? class_1269.field_5812 : class_1269.field_5811);
        EntitySleepEvents.MODIFY_SLEEPING_DIRECTION.register((entity, at, dir) -> {
            class_2680 state = entity.method_37908().method_8320(at);
            return futon(state) ? state.method_11654(class_2383.field_11177) : dir;
        });
        EntitySleepEvents.ALLOW_SETTING_SPAWN.register((player, at) ->
                !futon(player.method_37908().method_8320(at)));
    }

    private static boolean futon(class_2680 state) {
        // The instanceof test runs first, so OPEN is read only from HomeDecorBlock states, which
        // always carry it; other blocks' states may lack it.
        return state.method_26204() instanceof HomeDecorBlock home
                && home.kind == Kind.FUTON && state.method_11654(OPEN);
    }
}
