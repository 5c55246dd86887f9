package com.bratavo.block;

import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2769;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

/**
 * A facing decor block with its own shape per kind and facing, instead of the full cube.
 * Subclasses only declare per-kind, per-facing shapes; this class takes care of the facing property,
 * placement, rotation and mirroring.
 */
public abstract class DecorBlock extends class_2383 {
	/**
	 * Clockwise order matters: rotateAll turns the previous facing's boxes at each step.
	 */
	private static final class_2350[] HORIZONTAL = {
			class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039
	};

	protected DecorBlock(class_4970.class_2251 properties) {
		super(properties);
	}

	/**
	 * Builds the four per-facing shapes for a kind in one call: give each piece's box in north-facing terms
	 * (x1,y1,z1, x2,y2,z2 on a 0-16 grid) and the shape is turned a quarter turn per step through
	 * north, east, south and west, indexed by the facing's horizontal id.
	 */
	public static class_265[] rotateAll(double[][] northBoxes) {
		class_265[] out = new class_265[4];
		double[][] current = northBoxes;
		for (class_2350 dir : HORIZONTAL) {
			class_265 shape = class_259.method_1073();
			for (double[] b : current) {
				shape = class_259.method_1084(shape, class_2248.method_9541(b[0], b[1], b[2], b[3], b[4], b[5]));
			}
			// Stored by horizontal id, so pickShape finds it with the same id regardless of loop
			// order.
			out[dir.method_10161()] = shape;
			// After west, the result of the fourth turn is never used.
			current = quarterTurn(current);
		}
		return out;
	}

	/** Single north-facing box as the shape array. */
	public static class_265[] rotateBox(double x1, double y1, double z1, double x2, double y2, double z2) {
		return rotateAll(new double[][]{{x1, y1, z1, x2, y2, z2}});
	}

	public static class_265 pickShape(class_265[] shapes, class_2350 facing) {
		// The facing must be horizontal; FACING here never holds up or down.
		return shapes[facing.method_10161()];
	}

	/** One clockwise quarter turn of a list of north-facing boxes, keeping the (x1<x2, z1<z2) ordering. */
	private static double[][] quarterTurn(double[][] boxes) {
		double[][] result = new double[boxes.length][];
		for (int i = 0; i < boxes.length; i++) {
			double[] b = boxes[i];
			// (x1,z1,x2,z2) → (16-z2, x1, 16-z1, x2). Since 16-z2 < 16-z1, each min stays below
			// its max. For example, {0,1,15,16,15,16} becomes {0,1,0,1,15,16}.
			result[i] = new double[]{16 - b[5], b[1], b[0], 16 - b[2], b[4], b[3]};
		}
		return result;
	}

	/** The outline for this kind, given the block's facing. */
	protected abstract class_265 kindShape(class_2350 facing);

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
		builder.method_11667(field_11177);
	}

	@Nullable
	@Override
	public class_2680 method_9605(class_1750 context) {
		// Faces opposite to the placer's look direction, toward the placer.
		return this.method_9564().method_11657(field_11177, context.method_8042().method_10153());
	}

	@Override
	protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
		// Only FACING changes; the outline follows because it is derived from FACING.
		return state.method_11657(field_11177, rotation.method_10503(state.method_11654(field_11177)));
	}

	@Override
	protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
		// Mirroring is applied as the rotation the mirror implies for the current facing.
		return state.method_26186(mirror.method_10345(state.method_11654(field_11177)));
	}

	@Override
	protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
		return this.kindShape(state.method_11654(field_11177));
	}
}
