/*
 * Defines one facing decor block type whose outline and collision come from a per-kind table of
 * boxes given for the north facing. Each Kind constant turns its boxes once, when the enum is
 * initialised, into four shapes through DecorBlock.rotateAll. The block then picks among those
 * shapes by its facing property. The codec rebuilds a block from its kind id plus the field
 * supplied by method_54096.
 */
package com.bratavo.block;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3542;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

/**
 * Facing decor pieces, one block per {@link Kind}, each with its own rotated shape.
 * The passable kinds have no collision and can be walked through.
 */
public class CcgDecorBlock extends DecorBlock {
	/**
	 * Serialises the kind under the key "kind" by its string id and hands it, with the value from
	 * method_54096, back to the constructor, so a decoded block keeps its kind.
	 */
	public static final MapCodec<CcgDecorBlock> CODEC = RecordCodecBuilder.mapCodec(
			instance -> instance.group(
					Kind.CODEC.fieldOf("kind").forGetter(b -> b.kind),
					CcgDecorBlock.method_54096()
			).apply(instance, CcgDecorBlock::new)
	);

	private final Kind kind;

	public CcgDecorBlock(Kind kind, class_4970.class_2251 properties) {
		super(properties);
		this.kind = kind;
		// The default state faces north, the facing whose boxes the Kind table lists directly, so
		// a block that has not been turned shows its boxes as written.
		this.method_9590(this.field_10647.method_11664().method_11657(field_11177, class_2350.field_11043));
	}

	public Kind kind() {
		return this.kind;
	}

	@Override
	protected MapCodec<? extends class_2383> method_53969() {
		return CODEC;
	}

	@Override
	protected class_265 kindShape(class_2350 facing) {
		return this.kind.shape(facing);
	}

	/** Passable kinds have no collision; the others collide with their outline. */
	@Override
	protected class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
		// An empty shape lets entities walk through passable kinds such as DESK_LAMP. Every other
		// kind collides with the same box union it uses as its outline at the current facing.
		return this.kind.passable()
				? class_259.method_1073()
				: this.kind.shape(state.method_11654(field_11177));
	}

	/** Each kind: serialized id, whether it hangs on a wall, whether it is passable, and its north-facing boxes. */
	public enum Kind implements class_3542 {
		OFFICE_CHAIR("office_chair", false, false,
				new double[][]{ {3, 0, 3, 13, 7.2, 12}, {3, 7.2, 10.4, 13, 16, 12.6} }),
		DOSSIER_STACK("dossier_stack", false, true,
				new double[][]{ {2, 0, 2, 15, 4.5, 13} }),
		DESK_LAMP("desk_lamp", false, true,
				new double[][]{ {4.5, 0, 3, 11.5, 10.5, 14.5} }),
		CASE_PINBOARD("case_pinboard", true, true,
				new double[][]{ {0, 1, 15, 16, 15, 16} }),
		QUINQUE_RACK("quinque_rack", false, false,
				new double[][]{ {0.5, 0, 2, 15.5, 16, 14} }),
		QUINQUE_WORKBENCH("quinque_workbench", false, false,
				new double[][]{ {0, 0, 1, 16, 15.5, 15} }),
		TACTICAL_MAP("tactical_map", false, false,
				new double[][]{ {0, 0, 0, 16, 14.6, 16} }),
		EVIDENCE_SHELF("evidence_shelf", false, false,
				new double[][]{ {0.5, 0, 2, 15.5, 16, 14} }),
		RC_BARRIER("rc_barrier", false, true,
				new double[][]{ {6, 0, 4.5, 10, 13.2, 11.5}, {0, 4.5, 7.4, 6.2, 11.5, 8.6} }),
		INTERCOM_CONSOLE("intercom_console", false, true,
				new double[][]{ {2, 0, 4, 14, 7.5, 12} }),
		TARGET_DUMMY("target_dummy", false, false,
				new double[][]{ {3, 0, 5, 13, 16, 11} }),
		KAKUHOU_JAR("kakuhou_jar", false, true,
				new double[][]{ {3.5, 0, 3.5, 12.5, 14.2, 12.5} }),
		SECURITY_MONITOR("security_monitor", false, true,
				new double[][]{ {1, 0, 6, 15, 10.5, 13} }),
		LUNCH_TRAY("lunch_tray", false, true,
				new double[][]{ {1.5, 0, 2.5, 14.5, 2.8, 12.5} }),
		CANTEEN_COUNTER("canteen_counter", false, false,
				new double[][]{ {0, 0, 1, 16, 15.5, 15} }),
		PUNCHING_BAG("punching_bag", false, false,
				new double[][]{ {3, 0, 3, 13, 16, 13} }),
		PISTOL_RACK("pistol_rack", false, false,
				new double[][]{ {0.5, 0, 2, 15.5, 16, 14} });

		/**
		 * Reads and writes each constant through the id returned by method_15434, such as
		 * "office_chair" for OFFICE_CHAIR.
		 */
		public static final Codec<Kind> CODEC = class_3542.method_28140(Kind::values);

		private final String id;
		private final boolean wallMounted;
		private final boolean passable;
		/**
		 * Holds four shapes indexed by horizontal facing id. For CASE_PINBOARD, the north box
		 * {0,1,15,16,15,16} becomes {0,1,0,1,15,16} after one quarter turn, a thin strip along the
		 * x=0 side.
		 */
		private final class_265[] shapes;

		Kind(String id, boolean wallMounted, boolean passable, double[][] northBoxes) {
			this.id = id;
			this.wallMounted = wallMounted;
			this.passable = passable;
			this.shapes = DecorBlock.rotateAll(northBoxes);
		}

		public class_265 shape(class_2350 facing) {
			return DecorBlock.pickShape(this.shapes, facing);
		}

		public boolean wallMounted() {
			return this.wallMounted;
		}

		public boolean passable() {
			return this.passable;
		}

		public String method_15434() {
			return this.id;
		}
	}
}
