/*
 * Defines a four-way facing computer whose outline is built once, in a static block, by turning
 * two north-facing boxes a quarter turn per facing. Placement sets the facing opposite the
 * placer's horizontal facing. A bare use on the server flips LIT and plays a different sound and
 * pitch for on and off.
 */
package com.bratavo.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2769;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

/** A facing desktop computer that is switched on and off by using it. */
public class ComputerBlock extends class_2383 {
	public static final MapCodec<ComputerBlock> CODEC = method_54094(ComputerBlock::new);
	public static final class_2746 LIT = class_2741.field_12548;

	/**
	 * Indexed by horizontal facing id and filled by the static block before any instance reads it.
	 */
	private static final class_265[] SHAPES = new class_265[4];

	static {
		// north-facing boxes, turned a quarter for each following facing
		double[][] north = {
				{4, 0, 3, 12, 1, 6},
				{4, 0, 8.5, 12, 9, 11}
		};
		for (class_2350 d : new class_2350[]{class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039}) {
			class_265 shape = class_259.method_1073();
			for (double[] b : north)
				shape = class_259.method_1084(shape, class_2248.method_9541(b[0], b[1], b[2], b[3], b[4], b[5]));
			SHAPES[d.method_10161()] = shape;
			// A fresh array each turn leaves the boxes being read unchanged while the turned ones
			// are built.
			double[][] next = new double[north.length][];
			for (int i = 0; i < north.length; i++) {
				double[] b = north[i];
				// Turns about the vertical axis and keeps min before max: the base {4,0,3,12,1,6}
				// becomes {10,0,4,13,1,12} for the next facing.
				next[i] = new double[]{16 - b[5], b[1], b[0], 16 - b[2], b[4], b[3]};
			}
			north = next;
		}
	}

	public ComputerBlock(class_4970.class_2251 properties) {
		super(properties);
		this.method_9590(this.field_10647.method_11664().method_11657(field_11177, class_2350.field_11043).method_11657(LIT, false));
	}

	@Override
	protected MapCodec<? extends class_2383> method_53969() {
		return CODEC;
	}

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
		builder.method_11667(field_11177, LIT);
	}

	@Nullable
	@Override
	public class_2680 method_9605(class_1750 context) {
		return this.method_9564().method_11657(field_11177, context.method_8042().method_10153());
	}

	@Override
	protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
		return SHAPES[state.method_11654(field_11177).method_10161()];
	}

	@Override
	protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
		if (!level.field_9236) {
			// The new value is read from the current state, so repeated uses alternate on and off.
			// The client only returns the sided result.
			boolean on = !state.method_11654(LIT);
			level.method_8652(pos, state.method_11657(LIT, on), 3);
			level.method_8396(null, pos, on ? class_3417.field_18311.comp_349() : class_3417.field_14954, class_3419.field_15245, 0.5F, on ? 1.6F : 1.0F);
		}
		return class_1269.method_29236(level.field_9236);
	}
}
