/*
 * Defines a thin wall board whose block state holds a horizontal facing, an artwork design and a
 * tile index, so several placed blocks can together show one multi-tile design. On placement the
 * board turns to face the player. Its outline is a two-pixel slab picked by facing, and it has no
 * collision. Mirroring flips the tile's column so mirrored structures keep the artwork in order,
 * and a static helper turns the design's lit flag into a light level.
 */
package com.bratavo.block;

import com.mojang.serialization.MapCodec;

import java.util.Locale;

import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2415;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2754;
import net.minecraft.class_2758;
import net.minecraft.class_2769;
import net.minecraft.class_3542;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

/**
 * A wall-mounted signboard. DESIGN selects the artwork and PART selects which tile of a
 * multi-block design this block shows, counted row by row across the design's width.
 */
public class SignboardBlock extends class_2383 {
    /**
     * Codec built from the settings-only constructor and returned by the codec override below.
     */
    public static final MapCodec<SignboardBlock> CODEC = method_54094(SignboardBlock::new);

    public static final class_2754<Design> DESIGN = class_2754.method_11850("design", Design.class);
    /**
     * Tile index is capped at 7, so a design can hold at most eight tiles; BIG_GIRL at 4 by 2 uses
     * the whole range.
     */
    public static final class_2758 PART = class_2758.method_11867("part", 0, 7);

    /**
     * Each constant gives the design's tile grid and whether it glows; the value stored in the
     * state is the lower-case constant name.
     */
    public enum Design implements class_3542 {
        KAMII_GATE(1, 2, false), KAMII_BOARD(4, 1, true), CAMPUS_CAFE(2, 1, true),
        LIBRARY(2, 1, false), NOTICE(2, 1, false), LECTURE(2, 1, false), HOSPITAL(2, 1, true),
        SHRINE(1, 1, false), BUS_STOP(1, 1, false), ALLEY(1, 1, false), STOP(1, 1, false),
        PLAYGROUND(1, 1, false), CCG(4, 1, true),
        BIG_GIRL(4, 2, true),
        OPEN(1, 1, true), DANGER(1, 1, false), CONSTRUCTION(1, 1, false), STAFF_ONLY(1, 1, false),
        TSUKIYAMA(2, 1, true), AOGIRI(1, 1, true), HYSY(2, 1, true), DIRECTORY(1, 1, true),
        KARAOKE(1, 1, true), IZAKAYA(1, 1, true), DENTIST(1, 1, true), ENGLISH(1, 1, true),
        BAR(1, 1, true), MAHJONG(1, 1, true), REALTY(1, 1, true), JUKU(1, 1, true),
        DINER_MENU(4, 1, true), CAFE_MENU(2, 1, true), RAMEN(1, 1, true), BURGER(1, 1, true),
        BIG_GIRL_POLE(2, 2, true), CCG_PLAQUE(3, 1, false), CCG_DIRECTORY(2, 1, true),
        BOOKSTORE(2, 1, true), BAKERY(2, 1, true), LAUNDRY(2, 1, true), ANTEIKU_WALL(2, 1, true),
        WARD20_ADDR(1, 1, false), CAFE_OPEN(1, 1, true), APARTMENT_PLATE(2, 1, false);

        /**
         * Width counts tiles per row, so a part index equals row * width + column.
         */
        public final int width, height;
        /** Whether placed parts of this design give off light. */
        public final boolean lit;

        Design(int width, int height, boolean lit) { this.width = width; this.height = height; this.lit = lit; }

        /**
         * Locale.ROOT keeps the lower-casing independent of the system locale, so names like
         * bus_stop stay the same everywhere.
         */
        @Override public String method_15434() { return name().toLowerCase(Locale.ROOT); }
    }

    /** Thin wall shapes, indexed by the facing's horizontal id. */
    private static final class_265[] SHAPES = {
            class_2248.method_9541(0, 0, 0, 16, 16, 2),
            class_2248.method_9541(14, 0, 0, 16, 16, 16),
            class_2248.method_9541(0, 0, 14, 16, 16, 16),
            class_2248.method_9541(0, 0, 0, 2, 16, 16),
    };

    public SignboardBlock(class_4970.class_2251 settings) {
        super(settings);
        // The default state may only use properties registered in method_9515; setting DESIGN or
        // PART without registering them there would fail.
        method_9590(field_10647.method_11664().method_11657(field_11177, class_2350.field_11043)
                .method_11657(DESIGN, Design.OPEN).method_11657(PART, 0));
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177, DESIGN, PART);
    }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // Faces opposite the player's horizontal look direction, so the board's front turns toward
        // whoever places it.
        return method_9564().method_11657(field_11177, ctx.method_8042().method_10153());
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 ctx) {
        // method_10161 gives the horizontal index that selects one of the four slabs in SHAPES.
        return SHAPES[state.method_11654(field_11177).method_10161()];
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 ctx) {
        // No collision: the board only has an outline shape.
        return class_259.method_1073();
    }

    /** Mirrors the facing and flips the part's column within the design's width. */
    @Override
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
        // With no mirror, both facing and part are returned unchanged.
        if (mirror == class_2415.field_11302) return state;
        Design d = state.method_11654(DESIGN);
        int part = state.method_11654(PART);
        // Splits the index into column and row, then reverses the column within its row. For a
        // width 4 design, part 5 is column 1, row 1, giving 1*4 + (4-1-1) = 6; a width 1 design
        // maps every part to itself.
        int col = part % d.width;
        int row = part / d.width;
        int flipped = row * d.width + (d.width - 1 - col);
        // The new part is clamped to 7 so it stays inside PART's range.
        return state.method_11657(field_11177, mirror.method_10343(state.method_11654(field_11177)))
                .method_11657(PART, Math.min(7, flipped));
    }

    /** Light level for a placed part (lit designs glow). */
    public static int light(class_2680 state) {
        // Lit designs report light level 10 and all others 0.
        return state.method_11654(DESIGN).lit ? 10 : 0;
    }
}
