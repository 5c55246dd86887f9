/*
 * Implements many street and shop decorations in one block class, where a Kind fixed at
 * construction picks the shape, the collision and the use behaviour. Each kind's pixel boxes are
 * turned into per-facing shapes once through DecorBlock, and the block state stores only the
 * horizontal facing. Using the block with an item first tries the water cooler and bin actions.
 * Anything not handled there goes on to the plain use handler, which dispatches on the kind for
 * seating, water, bus times, payphone calls, the RC scanner and the CCG wanted list. Side effects
 * run only on the server, while both sides return the same result so the client animates the hand.
 */
package com.bratavo.block;

import com.bratavo.entity.InvestigatorEntity;
import com.bratavo.entity.SeatEntity;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.Kagune;
import com.bratavo.util.Tr;
import com.bratavo.world.district.CcgHeadquarters;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2561;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3542;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5328;
import net.minecraft.class_9062;

public class StreetDecorBlock extends DecorBlock {
    /**
     * Stores the kind by name alongside the block settings, so each registered instance rebuilds
     * with its own kind.
     */
    public static final MapCodec<StreetDecorBlock> CODEC =
            RecordCodecBuilder.mapCodec(i -> i.group(Kind.CODEC.fieldOf("kind").forGetter(StreetDecorBlock::kind),
                    method_54096()).apply(i, StreetDecorBlock::new));
    /**
     * Boxes are in pixel units from 0 to 16, given as min x, y, z then max x, y, z; kinds with
     * several boxes combine them into one shape.
     */
    public enum Kind implements class_3542 {
        NEON_SIGN("neon_sign", new double[][]{{1, 2, 14, 15, 14, 16}}),
        HOLO_SIGN("holo_sign", new double[][]{{0.5, 1.5, 13.5, 15.5, 14.5, 16}}),
        BIN("bin", new double[][]{{3, 0, 4, 13, 12, 12}}),
        BICYCLE("bicycle", new double[][]{{7, 0, 0, 9, 11, 16}}),
        POLE_GUARD("pole_guard", new double[][]{{3, 0, 3, 13, 16, 13}}),
        STOP_MARK("stop_mark", new double[][]{{0, 0, 0, 16, 0.25, 16}}),
        // Curved corner mirror: the pole plus the mirror panel.
        CURVE_MIRROR("curve_mirror", new double[][]{{7, 0, 7, 9, 16, 9}, {3, 6, 5, 13, 16, 7}}),
        SLAT_WALL("slat_wall", new double[][]{{0, 0, 5, 16, 16, 11}}),
        LANTERN("lantern", new double[][]{{4.5, 2, 4.5, 11.5, 14, 11.5}}),
        BIKE_RACK("bike_rack", new double[][]{{0, 0, 7, 16, 6, 9}}),
        CCG_EMBLEM("ccg_emblem", new double[][]{{2, 2, 15, 14, 14, 16}}),
        WANTED_BOARD("wanted_board", new double[][]{{0, 1, 15, 16, 15, 16}}),
        FILE_CABINET("file_cabinet", new double[][]{{2, 0, 3, 14, 16, 16}}),
        OFFICE_DESK("office_desk", new double[][]{{0, 0, 1, 16, 16, 15}}),
        RC_SCANNER("rc_scanner", new double[][]{{5, 0, 5, 11, 16, 11}}),
        WATER_COOLER("water_cooler", new double[][]{{4, 0, 4, 12, 16, 12}}),
        NOREN("noren", new double[][]{{0, 0, 14, 16, 16, 16}}),
        SHOP_AWNING("shop_awning", new double[][]{{0, 10, 0, 16, 16, 16}}),
        // 看板 sandwich board — thin and tall.
        KANBAN("kanban", new double[][]{{7, 0, 2, 9, 16, 16}}),
        SHUTTER("shutter", new double[][]{{0, 0, 14, 16, 16, 16}}),
        SHOP_FASCIA("shop_fascia", new double[][]{{0, 0, 15, 16, 16, 16}}),
        KONBINI_SIGN("konbini_sign", new double[][]{{0, 0, 15, 16, 16, 16}}),
        RAMEN_SIGN("ramen_sign", new double[][]{{0, 0, 15, 16, 16, 16}}),
        UTILITY_POLE("utility_pole", new double[][]{{5, 0, 5, 11, 16, 11}}),
        // Boom arm and the lamp fixture at its tip.
        STREET_LAMP("street_lamp", new double[][]{{7, 12, 8, 9, 13.5, 16}, {4, 10, 1, 12, 12.5, 9}}),
        // Seat plus backrest.
        STREET_BENCH("street_bench", new double[][]{{0, 0, 3, 16, 7, 13}, {0, 7, 11, 16, 15, 13}}),
        ROAD_LINE("road_line", new double[][]{{0, 0, 0, 16, 0.25, 16}}),
        BUS_STOP("bus_stop", new double[][]{{5, 0, 5, 11, 16, 11}}),
        // A phone box.
        PAYPHONE("payphone", new double[][]{{3.5, 0, 4, 12.5, 16, 12}}),
        // A low concrete planting block.
        PLANTER("street_planter", new double[][]{{1, 0, 2, 15, 8, 14}}),
        // A short steel bollard.
        BOLLARD("bollard", new double[][]{{6, 0, 6, 10, 12, 10}}),
        // A waist-high guardrail.
        GUARDRAIL("guardrail", new double[][]{{0, 0, 7, 16, 12, 9}}),
        // Raised hedge bed.
        HEDGE_PLANTER("hedge_planter", new double[][]{{0, 0, 2, 16, 14, 14}}),
        // Storefront window panes, centred in the block.
        SHOP_WINDOW("shop_window", new double[][]{{0, 0, 7, 16, 16, 9}}),
        TOKYO_WINDOW("tokyo_window", new double[][]{{0, 0, 7, 16, 16, 9}}),
        FROSTED_WINDOW("frosted_window", new double[][]{{0, 0, 7, 16, 16, 9}}),
        SLAT_WINDOW("slat_window", new double[][]{{0, 0, 6.8, 16, 16, 9.2}}),
        // Awnings fill the upper half of the block.
        TERRACOTTA_AWNING("terracotta_awning", new double[][]{{0, 8, 0, 16, 16, 16}}),
        DINER_AWNING("diner_awning", new double[][]{{0, 8, 0, 16, 16, 16}}),
        // Reaches back to the wall it hangs from.
        HANGING_PLANTER("hanging_planter", new double[][]{{4, 4.5, 4, 12, 15.5, 16}}),
        ARCADE_SIGN("arcade_sign", new double[][]{{0, 0, 7, 16, 16, 9}});

        /**
         * The codec looks kinds up by the name returned from method_15434, not the constant name,
         * so PLANTER is stored as street_planter.
         */
        public static final class_3542.class_7292<Kind> CODEC = class_3542.method_28140(Kind::values);
        private final String name;
        /**
         * Shapes for every facing are built once when the enum loads, so lookups during play do no
         * geometry work.
         */
        private Kind(String name, double[][] boxes) { this.name = name; shapes = DecorBlock.rotateAll(boxes); }
        private final class_265[] shapes;
        /** Sit height for kinds players can sit on; 0 = not sittable. */
        public int seatHeight() {
            // Non-zero only for STREET_BENCH (7) and BICYCLE (9); any positive value makes the use
            // handler seat the player.
            return this == STREET_BENCH ? 7 : this == BICYCLE ? 9 : 0;
        }
        public class_265 shape(class_2350 f) { return DecorBlock.pickShape(shapes, f); }
        @Override public String method_15434() { return name; }
    }

    private final Kind kind;

    public StreetDecorBlock(Kind kind, class_4970.class_2251 settings) {
        super(settings);
        this.kind = kind;
        this.method_9590(this.field_10647.method_11664().method_11657(field_11177, class_2350.field_11043));
    }

    public Kind kind() { return kind; }

    @Override protected MapCodec<? extends class_2383> method_53969() { return CODEC; }
    /**
     * Gives DecorBlock this kind's shape for the current facing.
     */
    @Override protected class_265 kindShape(class_2350 f) { return kind.shape(f); }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 ctx) {
        // Flat and overhead decor has no collision.
        if (kind == Kind.STOP_MARK || kind == Kind.ROAD_LINE || kind == Kind.NOREN
                || kind == Kind.KANBAN || kind == Kind.STREET_LAMP || kind == Kind.HANGING_PLANTER) return class_259.method_1073();
        // Every other kind collides with the same rotated shape it uses for its outline.
        return kind.shape(state.method_11654(field_11177));
    }

    @Override
    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos,
            class_1657 player, class_1268 hand, class_3965 hit) {
        // Filling a glass bottle or bucket with water at the cooler.
        if (kind == Kind.WATER_COOLER && (stack.method_31574(class_1802.field_8469) || stack.method_31574(class_1802.field_8550))) {
            if (!world.field_9236) {
                // A bucket becomes a water bucket, and a glass bottle becomes a water potion
                // stack.
                boolean bucket = stack.method_31574(class_1802.field_8550);
                var filled = bucket
                        ? new class_1799(class_1802.field_8705)
                        : class_1844.method_57400(class_1802.field_8574, class_1847.field_8991);
                // method_30012 swaps one held empty container for the filled item.
                player.method_6122(hand, class_5328.method_30012(stack, player, filled));
                world.method_8396(null, pos,
                        bucket ? class_3417.field_15126 : class_3417.field_14779,
                        class_3419.field_15245, 1f, 1f);
            }
            // Returned on both sides, so the client swings the hand and the use does not go on to
            // method_55766.
            return class_9062.method_55644(world.field_9236);
        }
        // Throwing a non-block item into the bin destroys one of it.
        if (kind == Kind.BIN && !stack.method_7960() && !(stack.method_7909() instanceof class_1747)) {
            if (!world.field_9236) {
                // Removes one item unless the player is in creative mode; block items skip this
                // branch and go down the default path, where they can be placed as usual.
                stack.method_57008(1, player);
                world.method_8396(null, pos, class_3417.field_14770, class_3419.field_15245, 0.8f, 0.8f);
            }
            return class_9062.method_55644(world.field_9236);
        }
        // Any other item goes on to method_55766, so empty-hand use and item use share the kind
        // logic there.
        return class_9062.field_47731;
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        if (kind.seatHeight() > 0) {
            // Sneaking players are not seated, and the use passes on.
            if (player.method_5715()) return class_1269.field_5811;
            // SeatEntity.sit runs only on the server; the client just reports success.
            if (!world.field_9236) SeatEntity.sit(world, pos, player);
            return class_1269.method_29236(world.field_9236);
        }
        if (kind == Kind.WATER_COOLER) {
            // A splash of water puts out a burning player.
            if (!world.field_9236) {
                player.method_5646();
                world.method_8396(null, pos, class_3417.field_20613, class_3419.field_15248, 0.8f, 1f);
            }
            return class_1269.method_29236(world.field_9236);
        }
        if (kind == Kind.BUS_STOP) {
            if (!world.field_9236) {
                // World time: 0 = 6:00 (in-game clock), buses run every 15 minutes.
                long time = (world.method_8532() + 6000) % 24000;
                int hour = (int) (time / 1000);
                int minute = (int) (((time % 1000) * 60) / 1000);
                // On an exact quarter hour this gives 15, not 0.
                int nextIn = 15 - (minute % 15);
                // From 23:00 to 5:59 only the current time is shown, with no next-bus countdown.
                boolean night = hour < 6 || hour >= 23;
                // The true flag sends either message to the action bar instead of chat.
                player.method_7353(night ? class_2561.method_43469("block.bratavo.bus_stop.night",
                                String.format("%02d:%02d", hour, minute))
                        : class_2561.method_43469("block.bratavo.bus_stop.next",
                                String.format("%02d:%02d", hour, minute), nextIn), true);
            }
            return class_1269.method_29236(world.field_9236);
        }
        if (kind == Kind.PAYPHONE) {
            if (!world.field_9236) {
                world.method_8396(null, pos, class_3417.field_18311.comp_349(), class_3419.field_15245, 0.5f, 1.2f);
                player.method_7353(class_2561.method_43471("block.bratavo.payphone.call"), true);
            }
            return class_1269.method_29236(world.field_9236);
        }
        if (kind == Kind.RC_SCANNER) {
            if (!world.field_9236) {
                // A human just passes through; a ghoul tripping it alerts the CCG.
                GhoulData d = Kagune.data(player);
                // A player with no ghoul data counts as human.
                boolean isGhoul = d != null && d.isGhoul();
                // An active kagune or kakuja trips the scanner like a flagged ghoul.
                boolean kaguneOut = d != null && (d.isKaguneActive() || d.isKakujaActive());
                // Only a player who is neither a ghoul nor has a kagune or kakuja out passes
                // quietly. Otherwise two loud sounds play, the RC reading from the ghoul data is
                // shown, and InvestigatorEntity.alertCcg is called with the position and the
                // player.
                if (!isGhoul && !kaguneOut) {
                    world.method_8396(null, pos, class_3417.field_14627, class_3419.field_15245, 1f, 1.5f);
                    player.method_7353(class_2561.method_43470(Tr.t("text.bratavo.street_decor_block.4")), true);
                } else {
                    world.method_8396(null, pos, class_3417.field_17265, class_3419.field_15245, 2f, 0.6f);
                    world.method_8396(null, pos, class_3417.field_15047.comp_349(), class_3419.field_15245, 2f, 0.5f);
                    player.method_7353(class_2561.method_43470(Tr.t("text.bratavo.street_decor_block.1") + (d != null ? d.rcFactor() : 3000)
                            + Tr.t("text.bratavo.street_decor_block.2")),
                            true);
                    InvestigatorEntity.alertCcg(world, pos, player, Tr.t("text.bratavo.street_decor_block.3"));
                }
            }
            return class_1269.method_29236(world.field_9236);
        }
        if (kind == Kind.HOLO_SIGN || kind == Kind.CCG_EMBLEM || kind == Kind.WANTED_BOARD) {
            // Only server players get the panel, since CcgHeadquarters.showWantedAndDirective
            // takes a server player; the ghoul data passed to it may be null.
            if (!world.field_9236 && player instanceof class_3222 sp) {
                // Show the wanted list and the current directive.
                GhoulData d = Kagune.data(sp);
                CcgHeadquarters.showWantedAndDirective(sp, d, false);
                world.method_8396(null, pos, class_3417.field_15015.comp_349(), class_3419.field_15245, 0.6f, 1.3f);
            }
            return class_1269.method_29236(world.field_9236);
        }
        // Kinds with no use action pass, which leaves the interaction to other handlers.
        return class_1269.field_5811;
    }
}
