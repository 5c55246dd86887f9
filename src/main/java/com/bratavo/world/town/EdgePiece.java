package com.bratavo.world.town;

import com.bratavo.BrataVo;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2794;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_6625;

/**
 * Embanks the ground in a band of up to 56 blocks around a ward's plot, on the sides
 * that are not joined to a neighbouring ward, sloping from the plot's level towards
 * the surrounding terrain. Joined edges are left alone.
 */
public class EdgePiece extends class_3443 {

	/** Blocks right next to the plot that are left untouched. */
	private static final int RING = 1;
	private final int ox, oz, by;
	private final int joined;
	private final int size;

	EdgePiece(int ox, int by, int oz, int joined) {
		// Plots default to 131 blocks square.
		this(ox, by, oz, joined, 131);
	}

	EdgePiece(int ox, int by, int oz, int joined, int size) {
		// The box reaches 56 blocks past the plot on each side, two blocks above and below by.
		super(TownStructures.EDGE_PIECE, 0, new class_3341(
				ox - RING * 56, by - 2, oz - RING * 56,
				ox + size - 1 + RING * 56, by + 2, oz + size - 1 + RING * 56));
		this.ox = ox;
		this.oz = oz;
		this.by = by;
		this.joined = joined;
		this.size = size;
	}

	public EdgePiece(class_2487 tag) {
		super(TownStructures.EDGE_PIECE, tag);
		ox = tag.method_10550("OX");
		oz = tag.method_10550("OZ");
		by = tag.method_10550("BY");
		joined = tag.method_10550("Joined");
		// Tags without Size fall back to the same 131 as the short constructor.
		size = tag.method_10545("Size") ? tag.method_10550("Size") : 131;
	}

	protected void method_14943(class_6625 context, class_2487 tag) {
		tag.method_10569("OX", ox);
		tag.method_10569("OZ", oz);
		tag.method_10569("BY", by);
		tag.method_10569("Joined", joined);
		tag.method_10569("Size", size);
	}

	public boolean method_16654(class_1923 pos, int distance) {
		return false;
	}

	/** Joined sides: bit 0 x&lt;min, 1 x&gt;max, 2 z&lt;min, 3 z&gt;max. */
	private boolean has(int bit) {
		return (joined & (1 << bit)) != 0;
	}

	@Override
	public void method_14931(class_5281 level, class_5138 structureManager, class_2794 generator, class_5819 random,
							 class_3341 box, class_1923 chunkPos, class_2338 pivot) {
		// Any failure is logged and swallowed, so generation carries on with this area unembanked.
		try {
			class_2338.class_2339 pos = new class_2338.class_2339();
			// clip the band around the plot to the box being generated
			int xa = Math.max(ox - 56, box.method_35415());
			int xb = Math.min(ox + size - 1 + 56, box.method_35418());
			int za = Math.max(oz - 56, box.method_35417());
			int zb = Math.min(oz + size - 1 + 56, box.method_35420());

			for (int x = xa; x <= xb; x++) {
				int sx = x < ox ? -1 : x >= ox + size ? 1 : 0;
				// Distance past the plot edge: 1 at the first block outside; ox=100, x=98 gives 2.
				int dx = sx < 0 ? ox - x : sx > 0 ? x - (ox + size - 1) : 0;
				for (int z = za; z <= zb; z++) {
					int sz = z < oz ? -1 : z >= oz + size ? 1 : 0;
					if (sx == 0 && sz == 0) continue;
					int dz = sz < 0 ? oz - z : sz > 0 ? z - (oz + size - 1) : 0;

					boolean nx = sx < 0 ? has(0) : sx > 0 && has(1);
					boolean nz = sz < 0 ? has(2) : sz > 0 && has(3);
					// distance from the plot, ignoring axes whose side is joined
					int d = Math.max(nx ? 0 : dx, nz ? 0 : dz);
					// Skips cells alongside a joined side and corners where both sides are joined.
					if (d == 0 || (nx && nz)) continue;
					// a corner with no joined side uses the straight-line distance
					if (sx != 0 && sz != 0 && !nx && !nz)
						d = (int) Math.round(Math.sqrt((double) dx * dx + (double) dz * dz));
					// The ring next to the plot and anything past the 56-block band are left
					// untouched.
					if (d <= RING || d > 56) continue;
					int width = Terrain.width(level, x, z, by);
					if (d > width) continue;

					// d is at least 2 here and at most width, so width is at least 2 and t runs up
					// to 1; width 11 at d 6 gives 0.5.
					float t = (float) (d - RING) / (width - 1);
					Terrain.embank(level, pos, x, z, by, t);
				}
			}
		} catch (Throwable t) {
			BrataVo.LOGGER.error("Failed to postProcess EdgePiece at {}: {}", pivot, t.getMessage(), t);
		}
	}
}
