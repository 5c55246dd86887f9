/*
 * Builds one square town patch whose minimum corner is at world (ox, oz) and whose floor height is
 * by. It lays a surface block for every column of the patch, clears and edges a ring up to four
 * blocks wide around it, and, for street patches, adds furniture placed on the road grid from
 * TownPlan. All placement happens in method_14931 and is limited to where the piece overlaps the
 * passed box, so the patch is drawn piece by piece across calls. Helpers place through put or
 * putAir, which take x and z relative to ox and oz and y relative to by. Every random choice comes
 * from the stored seed or from coordinate hashes, never from the random argument, so a piece
 * restored by the tag constructor rebuilds the same layout.
 */
package com.bratavo.world.town;

import com.bratavo.BrataVo;
import com.bratavo.block.TrafficLightBlock;
import com.bratavo.registry.ModBlocks;
import com.bratavo.util.Tr;
import com.bratavo.world.district.District;

import net.minecraft.class_1767;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2397;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2510;
import net.minecraft.class_2544;
import net.minecraft.class_2546;
import net.minecraft.class_2561;
import net.minecraft.class_2625;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2771;
import net.minecraft.class_2794;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3481;
import net.minecraft.class_4778;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_6625;
import net.minecraft.class_8169;
import net.minecraft.class_8242;

/**
 * Ground level of one town patch: the street or open-ground surface, the cleared ring
 * around the patch, and, for street patches, the street furniture.
 */
public class GroundPiece extends class_3443 {

	private static final class_2680 AIR = class_2246.field_10124.method_9564();
	/**
	 * surface returns this exact instance to mean "sidewalk", and method_14931 tests for it with
	 * ==, then swaps in the district's slab; an equal but separate state would not be recognised.
	 */
	private static final class_2680 SIDEWALK_DEFAULT = class_2246.field_10136.method_9564();

	/**
	 * World x of the patch's minimum corner; local x 0 maps here.
	 */
	private final int ox;
	/**
	 * Floor height: road surfaces sit at by - 1, sidewalk slabs and furniture start at by.
	 */
	private final int by;
	private final int oz;
	/**
	 * Side length of the square patch; local coordinates run from 0 to size - 1.
	 */
	private final int size;
	private final boolean streets;
	/**
	 * Base for every random stream and hash in generation; persisted so a reload reproduces the
	 * layout.
	 */
	private final long seed;
	private final District district;

	GroundPiece(int ox, int by, int oz, int size, boolean streets, long seed) {
		this(ox, by, oz, size, streets, seed, District.WARD_20);
	}

	/**
	 * The bounds reach 4 blocks past the patch on each horizontal side, matching the ring cleared
	 * in method_14931; for ox = 0 and size = 64 they span x from -4 to 67 inclusive, and they span
	 * by - 8 to by + 12 vertically.
	 */
	GroundPiece(int ox, int by, int oz, int size, boolean streets, long seed, District district) {
		super(TownStructures.GROUND_PIECE, 0,
				new class_3341(ox - 4, by - 8, oz - 4, ox + size + 3, by + 12, oz + size + 3));
		this.ox = ox;
		this.by = by;
		this.oz = oz;
		this.size = size;
		this.streets = streets;
		this.seed = seed;
		this.district = district != null ? district : District.WARD_20;
	}

	/**
	 * Reads back the keys method_14943 writes; a District tag that is missing or that names no
	 * enum constant leaves WARD_20, because valueOf throws IllegalArgumentException on an unknown
	 * name.
	 */
	public GroundPiece(class_2487 tag) {
		super(TownStructures.GROUND_PIECE, tag);
		this.ox = tag.method_10550("OX");
		this.by = tag.method_10550("BY");
		this.oz = tag.method_10550("OZ");
		this.size = tag.method_10550("Size");
		this.streets = tag.method_10577("Streets");
		this.seed = tag.method_10537("Seed");
		District d = District.WARD_20;
		if (tag.method_10545("District")) {
			try {
				d = District.valueOf(tag.method_10558("District"));
			} catch (IllegalArgumentException ignored) {
			}
		}
		this.district = d;
	}

	@Override
	protected void method_14943(class_6625 context, class_2487 tag) {
		tag.method_10569("OX", ox);
		tag.method_10569("BY", by);
		tag.method_10569("OZ", oz);
		tag.method_10569("Size", size);
		tag.method_10556("Streets", streets);
		tag.method_10544("Seed", seed);
		tag.method_10582("District", district.name());
	}

	@Override
	public void method_14931(class_5281 level, class_5138 structureManager, class_2794 generator,
							class_5819 random, class_3341 box, class_1923 chunkPos, class_2338 pivot) {
		// Any failure is logged and skips the rest of this call; blocks already placed stay, and
		// generation of other pieces goes on.
		try {
			class_2338.class_2339 pos = new class_2338.class_2339();

			// The surface of the patch itself, with the ground settled under each column.
			int x0 = Math.max(ox, box.method_35415());
			int x1 = Math.min(ox + size - 1, box.method_35418());
			int z0 = Math.max(oz, box.method_35417());
			int z1 = Math.min(oz + size - 1, box.method_35420());
			class_2680 sidewalkSlab = sidewalkSlab(district);
			for (int x = x0; x <= x1; x++) {
				for (int z = z0; z <= z1; z++) {
					int lx = x - ox;
					int lz = z - oz;
					// settle works with the shared mutable pos, so the next step resets pos before
					// the surface is written.
					Terrain.settle(level, pos, x, z, by);
					class_2680 surface = streets ? surface(lx, lz, district) : standaloneSurface(lx, lz, size);
					pos.method_10103(x, by - 1, z);
					// Cells with no surface choice get a two-block checkerboard by the parity of
					// lx + lz; for example, (2, 3) sums to 5, which is odd, so it gets the second
					// block.
					if (surface == null) {
						level.method_8652(pos, ((lx + lz) & 1) == 0 ? class_2246.field_10360.method_9564()
								: class_2246.field_10093.method_9564(), 2);
					} else if (surface == SIDEWALK_DEFAULT) {
						// Sidewalk: a foundation block with a bottom slab on top of it.
						level.method_8652(pos, class_2246.field_10340.method_9564(), 2);
						// Writing at by rather than by - 1 raises sidewalks above the road
						// surface; method_10103 moves pos in place and returns it.
						level.method_8652(pos.method_10103(x, by, z),
								sidewalkSlab.method_11657(class_2741.field_12485, class_2771.field_12681),
								2);
					} else {
						level.method_8652(pos, surface, 2);
					}
				}
			}

			// The ring of up to four blocks around the patch: natural blocks above the
			// floor are cleared; the innermost ring is cleared completely above the floor
			// and gets a top block with the ground filled under it.
			int bx0 = Math.max(ox - 4, box.method_35415());
			int bx1 = Math.min(ox + size + 3, box.method_35418());
			int bz0 = Math.max(oz - 4, box.method_35417());
			int bz1 = Math.min(oz + size + 3, box.method_35420());
			for (int x = bx0; x <= bx1; x++) {
				for (int z = bz0; z <= bz1; z++) {
					if (x >= ox && x < ox + size && z >= oz && z < oz + size) {
						continue;
					}
					// Chebyshev distance outside the patch: 1 for the adjacent ring, up to 4 at
					// the outer edge; with ox = oz = 0 and size = 64, x = -2 and z = 10 give
					// max(2, -10) = 2, and the corner x = z = 64 gives 1.
					int d = Math.max(Math.max(ox - x, x - (ox + size - 1)), Math.max(oz - z, z - (oz + size - 1)));
					// Scans 31 levels from by upward in every ring column; matching blocks are
					// cleared at any distance, while the d == 1 ring loses everything above by.
					for (int y = by; y <= by + 30; y++) {
						pos.method_10103(x, y, z);
						class_2680 bs = level.method_8320(pos);
						if (bs.method_26164(class_3481.field_15503) || bs.method_26164(class_3481.field_15475)
								|| bs.method_27852(class_2246.field_10597)
								|| (d == 1 && y > by)) {
							level.method_8652(pos, AIR, 2);
						}
					}
					if (d == 1) {
						pos.method_10103(x, by - 1, z);
						level.method_8652(pos, class_2246.field_10056.method_9564(), 2);
						Terrain.fill(level, pos, x, z, by - 2, by);
					}
				}
			}

			// Furniture comes after the surface pass because some of it writes at by - 1 and by,
			// where the surface loop would otherwise overwrite it.
			if (streets) {
				streetFurniture(level, box);
			}
		} catch (Throwable t) {
			BrataVo.LOGGER.error("Failed to postProcess GroundPiece at {}: {}", pivot, t.getMessage(), t);
		}
	}

	/** The slab laid on top of sidewalk cells in each district. */
	private static class_2680 sidewalkSlab(District district) {
		// This switch has no default, so adding a District constant stops it compiling until the
		// new constant gets a case; the same holds for the switches in wardSigns.
		return switch (district) {
			case WARD_1, WARD_20 -> class_2246.field_10136.method_9564();
			case WARD_11 -> class_2246.field_10016.method_9564();
			case WARD_13 -> class_2246.field_28894.method_9564();
		};
	}

	private static class_2680 standaloneSurface(int lx, int lz, int size) {
		// dist is the distance to the nearest patch edge; the band three cells in gets one block,
		// the outer three bands a hashed mix, and deeper cells return null, which leads to the
		// caller's checkerboard.
		int dist = Math.min(Math.min(lx, size - 1 - lx), Math.min(lz, size - 1 - lz));
		if (dist == 3) {
			return class_2246.field_10107.method_9564();
		}
		if (dist < 3) {
			// The mix picks the first block when the hash is a multiple of 8; for example, lx = 0
			// and lz = 8 give 136, whose low three bits are 0.
			return ((lx * 31 + lz * 17) & 7) == 0 ? class_2246.field_10093.method_9564()
					: class_2246.field_10038.method_9564();
		}
		return null;
	}

	/**
	 * The street surface of a local cell: road material per district, lane and crosswalk
	 * markings, or sidewalk; null for cells off the roads.
	 */
	private static class_2680 surface(int lx, int lz, District district) {
		boolean rx = TownPlan.onRoad(lx);
		boolean rz = TownPlan.onRoad(lz);
		if (!rx && !rz) {
			return null;
		}
		// A coordinate hash from 0 to 15; lx = lz = 1 gives 48 & 15 = 0.
		int h = (lx * 31 + lz * 17) & 0xF;
		class_2680 asphalt;
		switch (district) {
			// In WARD_11, h values 0, 1 and 2 each pick one block, 3 to 5 a fourth, and 6 to 15
			// the base block.
			case WARD_11 -> asphalt =
					(h == 0 ? class_2246.field_10445.method_9564()
							: h == 1 ? class_2246.field_27165.method_9564()
								: h == 2 ? class_2246.field_10115.method_9564()
									: h <= 5 ? class_2246.field_10458.method_9564()
										: class_2246.field_10038.method_9564());
			case WARD_13 -> asphalt = (h <= 2
					? class_2246.field_29031.method_9564()
					: h <= 5 ? class_2246.field_28896.method_9564()
						: h <= 8 ? class_2246.field_10458.method_9564()
							: class_2246.field_10038.method_9564());
			// WARD_1 picks the patch block for h in 0, 3, 6, 9, 12 and 15, six of sixteen; the
			// default case does so for 0, 5, 10 and 15.
			case WARD_1 -> asphalt =
					h % 3 == 0 ? class_2246.field_10458.method_9564() : class_2246.field_10038.method_9564();
			default -> asphalt =
					h % 5 == 0 ? class_2246.field_10458.method_9564() : class_2246.field_10038.method_9564();
		}
		// Junction cell: roadOffset gives the position within a road seven cells wide, so 0 and 6
		// are its edges; both edges at once form the sidewalk corner, one edge stays road so
		// traffic can turn, and the centre (3, 3) gets a marker.
		if (rx && rz) {
			int ax = TownPlan.roadOffset(lx);
			int az = TownPlan.roadOffset(lz);
			boolean edgeX = ax == 0 || ax == 6;
			boolean edgeZ = az == 0 || az == 6;
			if (edgeX && edgeZ) {
				return SIDEWALK_DEFAULT;
			}
			if (edgeX || edgeZ) {
				return asphalt;
			}
			if (ax == 3 && az == 3) {
				return class_2246.field_28892.method_9564();
			}
			return asphalt;
		}
		// On a plain road, across is the position within the road's width and along is the
		// coordinate along its length.
		int across = rx ? TownPlan.roadOffset(lx) : TownPlan.roadOffset(lz);
		int along = rx ? lz : lx;
		if (across == 0 || across == 6) {
			return SIDEWALK_DEFAULT;
		}
		int a = TownPlan.roadOffset(along);
		// Because && binds tighter than ||, this reads as (7..9) or (28 and above); within those
		// bands the odd inner lane 3 is striped, lanes 2 and 4 stay road, and WARD_11 drops a
		// stripe when h is a multiple of 4.
		boolean crosswalk = a >= 7 && a <= 9 || a >= 28;
		if (crosswalk) {
			if (across == 1 || across == 5) {
				return asphalt;
			}
			if (district == District.WARD_11 && h % 4 == 0) {
				return asphalt;
			}
			return across % 2 == 1 ? class_2246.field_10107.method_9564() : asphalt;
		}
		// Outside crosswalks, lanes 1 and 5 carry edge lines, which WARD_11 breaks wherever h is a
		// multiple of 5.
		if (across == 1 || across == 5) {
			if (district == District.WARD_11 && h % 5 == 0) {
				return asphalt;
			}
			return class_2246.field_10107.method_9564();
		}
		// A centre mark every 16 cells along the road.
		if (along % 16 == 0 && across == 3) {
			return class_2246.field_28892.method_9564();
		}
		return asphalt;
	}

	/** Lamps, drains, junction features, stop marks, trees and signs along the road grid. */
	private void streetFurniture(class_5281 level, class_3341 box) {
		// A lamp or utility pole spot on the far edge of every road.
		for (int i = 0; i <= 4; i++) {
			// The far edge, offset 6, of road i; each along position is tried both as a
			// north-south line (x fixed) and as an east-west line (z fixed), and
			// japaneseStreetLamp keeps only pole spots.
			int line = TownPlan.roadStart(i) + 7 - 1;
			for (int along = 0; along < size; along++) {
				japaneseStreetLamp(level, box, line, along, true);
				japaneseStreetLamp(level, box, along, line, false);
			}
		}
		// Storm drains, alternating between the two edges of each road.
		for (int i = 0; i <= 4; i++) {
			int near = TownPlan.roadStart(i);
			int far = near + 7 - 1;
			// Drains sit every 19 cells starting at 6 (6, 25, 44, ...), switching edge by the
			// parity of along + i; for i = 0, along 6 uses the near edge and 25 the far edge.
			// Spots that fall on a crossing road are skipped.
			for (int along = 6; along < size; along += 19) {
				int line = (along + i & 1) == 0 ? near : far;
				if (!TownPlan.onRoad(along)) {
					put(level, box, line, 0, along, ModBlocks.STORM_DRAIN.method_9564());
					put(level, box, along, 0, line, ModBlocks.STORM_DRAIN.method_9564());
				}
			}
		}
		// One feature at a random corner of each junction.
		class_5819 r = class_5819.method_43049(seed ^ 0x5DEECE66DL);
		for (int i = 0; i <= 4; i++) {
			for (int j = 0; j <= 4; j++) {
				int cx = TownPlan.roadStart(i) + (r.method_43056() ? 0 : 6);
				int cz = TownPlan.roadStart(j) + (r.method_43056() ? 0 : 6);
				int choice = r.method_43048(16);
				// Inner junctions with an even index sum get traffic lights.
				if (i > 0 && j > 0 && i < 4 && j < 4 && (i + j & 1) == 0) {
					signalledCrossing(level, box, TownPlan.roadStart(i), TownPlan.roadStart(j));
				} else if (choice < 3) {
					curveMirror(level, box, cx, cz, r.method_43056());
				} else if (choice < 6) {
					stoneToro(level, box, cx, cz);
				} else if (choice < 8) {
					roadsideHokora(level, box, cx, cz);
				} else if (choice < 10) {
					roadsidePlanter(level, box, cx, cz, r);
				} else if (choice < 12) {
					roadsidePostBox(level, box, cx, cz, r);
				} else {
					class_2350 road = cx == TownPlan.roadStart(i) ? class_2350.field_11034 : class_2350.field_11039;
					// dz steps along z away from the junction: -1 from its near z edge, +1 from
					// its far edge.
					int dz = cz == TownPlan.roadStart(j) ? -1 : 1;
					if (choice < 14) {
						corner(level, box, cx, cz, ModBlocks.STREET_BENCH, road);
						corner(level, box, cx, cz + dz, ModBlocks.STREET_BIN, road);
					} else if (choice == 14) {
						// Two bicycles side by side.
						corner(level, box, cx, cz + dz, ModBlocks.BICYCLE, class_2350.field_11043);
						corner(level, box, cx, cz + 2 * dz, ModBlocks.BICYCLE, class_2350.field_11035);
					} else {
						corner(level, box, cx, cz, ModBlocks.STREET_BIN, road);
					}
				}
			}
		}
		stopMarks(level, box);
		// Trees along a random subset of roads, outside the 11th ward.
		if (district != District.WARD_11) {
			class_5819 t = class_5819.method_43049(seed ^ 0x2545F4914F6CDD1DL);
			for (int i = 0; i <= 4; i++) {
				// Each road gets trees along each axis with chance 1 in 3, drawn per road index.
				boolean treesNS = t.method_43048(3) == 0;
				boolean treesEW = t.method_43048(3) == 0;
				int near = TownPlan.roadStart(i);
				int far = near + 7 - 1;
				for (int along = 0; along < size; along++) {
					if (TownPlan.roadOffset(along) == 19) {
						for (int line : new int[]{near, far}) {
							// road is +1 on the near edge and -1 on the far edge; sakura uses its
							// sign to trim the crown on one side.
							int road = line == near ? 1 : -1;
							boolean big = t.method_43048(4) == 0;
							// In WARD_13 an extra boolean halves the trees; it is drawn only when
							// the flag is set, so changing these conditions shifts every later
							// draw.
							if (treesNS && (district != District.WARD_13 || t.method_43056())) {
								sakura(level, box, line, along, true, road, big);
							}
							big = t.method_43048(4) == 0;
							if (treesEW && (district != District.WARD_13 || t.method_43056())) {
								sakura(level, box, along, line, false, road, big);
							}
						}
					}
				}
			}
		}
		wardSigns(level, box);
		if (district == District.WARD_11) {
			aogiriCheckpoints(level, box);
		}
	}

	/** Ward name signs at the crossings of the first two roads. */
	private void wardSigns(class_5281 level, class_3341 box) {
		// Four signs, one at each pairing of road 1 or 2's near x edge with road 1 or 2's far z
		// edge.
		int[] signsX = {TownPlan.roadStart(1), TownPlan.roadStart(2)};
		int[] signsZ = {TownPlan.roadStart(1) + 7 - 1,
				TownPlan.roadStart(2) + 7 - 1};
		String line1 = switch (district) {
			case WARD_1 -> Tr.t("text.bratavo.ground_piece.1");
			case WARD_20 -> Tr.t("text.bratavo.ground_piece.4");
			case WARD_11 -> Tr.t("text.bratavo.ground_piece.2");
			case WARD_13 -> Tr.t("text.bratavo.ground_piece.3");
		};
		String line2 = switch (district) {
			case WARD_1 -> Tr.t("text.bratavo.ground_piece.5");
			case WARD_20 -> Tr.t("text.bratavo.ground_piece.8");
			case WARD_11 -> Tr.t("text.bratavo.ground_piece.6");
			case WARD_13 -> Tr.t("text.bratavo.ground_piece.7");
		};
		class_1767 textColor = switch (district) {
			case WARD_1 -> class_1767.field_7966;
			case WARD_20 -> class_1767.field_7947;
			case WARD_11 -> class_1767.field_7964;
			case WARD_13 -> class_1767.field_7945;
		};
		for (int sx : signsX) {
			for (int sz : signsZ) {
				// A base block at by, a post at by + 1 and the sign at by + 2; the text is written
				// last because setSignText needs the sign's block entity to exist already.
				put(level, box, sx, 0, sz, class_2246.field_10093.method_9564());
				put(level, box, sx, 1, sz, class_2246.field_27171
						.method_9564().method_11657(class_2741.field_12525, class_2350.field_11036));
				put(level, box, sx, 2, sz, class_2246.field_10265
						.method_9564().method_11657(class_2546.field_11722, class_2350.field_11043));
				setSignText(level, box, sx, 2, sz, textColor, true,
						"", line1, line2, "");
			}
		}
	}

	/** Two checkpoints in the 11th ward, each with a seated resident next to it. */
	private void aogiriCheckpoints(class_5281 level, class_3341 box) {
		// x, z and the resident's yaw.
		int[][] checkpoints = {
				{TownPlan.roadStart(1) + 2, TownPlan.roadStart(1) + 2, 0},
				{TownPlan.roadStart(2) + 4, TownPlan.roadStart(2) + 4, 180}};
		for (int[] cp : checkpoints) {
			int cx = cp[0];
			int cz = cp[1];
			float yaw = cp[2];
			put(level, box, cx, 0, cz, class_2246.field_28903.method_9564()
					.method_11657(class_2544.field_11717, true));
			put(level, box, cx + 1, 0, cz, class_2246.field_10576.method_9564());
			put(level, box, cx, 1, cz, class_2246.field_10406.method_9564());
			put(level, box, cx - 1, 0, cz, class_2246.field_16333.method_9564());
			put(level, box, cx - 1, 1, cz, class_2246.field_17350.method_9564()
					.method_11657(class_2741.field_12548, true));
			put(level, box, cx, 0, cz + 1, class_2246.field_16328.method_9564());
			int chairX = cx + 1;
			int chairZ = cz + 1;
			put(level, box, chairX, 0, chairZ, ModBlocks.GREEN_CHAIR.method_9564()
					.method_11657(class_2383.field_11177, class_2350.field_11043));
			// The resident is spawned only in the call whose box contains the seat, so other calls
			// that draw part of the checkpoint do not spawn it, and it is centred on the seat
			// block.
			class_2338 seatPos = new class_2338(ox + chairX, by, oz + chairZ);
			if (box.method_14662(seatPos)) {
				Residents.aogiriSeated(false).spawn(level, seatPos.method_10263() + 0.5, seatPos.method_10264(),
						seatPos.method_10260() + 0.5, yaw);
			}
		}
	}

	/** Writes the front text of a sign already placed at the local position. */
	private void setSignText(class_5281 level, class_3341 box, int lx, int ly, int lz,
							 class_1767 color, boolean glow, String... lines) {
		class_2338 at = new class_2338(ox + lx, by + ly, oz + lz);
		if (!box.method_14662(at)) {
			return;
		}
		// Only a sign block entity is filled; any other block leaves the call without effect.
		if (level.method_8321(at) instanceof class_2625 be) {
			class_8242 text = new class_8242();
			// At most four lines are used, and any further strings are ignored.
			for (int i = 0; i < Math.min(4, lines.length); i++) {
				text = text.method_49857(i, class_2561.method_43470(lines[i]));
			}
			text = text.method_49862(color).method_49867(glow);
			// The text is encoded to NBT with registry-aware ops and loaded under front_text; if
			// encoding fails, the sign keeps its current text.
			class_8242.field_43298
					.encodeStart(level.method_30349().method_57093(class_2509.field_11560), text)
					.result().ifPresent(front -> {
						class_2487 tag = new class_2487();
						tag.method_10566("front_text", front);
						be.method_58691(tag, level.method_30349());
					});
		}
	}

	private void stoneToro(class_5281 level, class_3341 box, int lx, int lz) {
		put(level, box, lx, 0, lz, class_2246.field_10552.method_9564());
		put(level, box, lx, 1, lz, class_2246.field_10252.method_9564().method_11657(class_2544.field_11717, true));
		put(level, box, lx, 2, lz, class_2246.field_37572.method_9564());
		put(level, box, lx, 3, lz, class_2246.field_28894.method_9564());
	}

	private void roadsideHokora(class_5281 level, class_3341 box, int lx, int lz) {
		put(level, box, lx, 0, lz, class_2246.field_10093.method_9564());
		put(level, box, lx, 1, lz, class_2246.field_10552.method_9564());
		put(level, box, lx, 2, lz, class_2246.field_22110.method_9564().method_11657(class_2741.field_16561, false));
		put(level, box, lx, 3, lz, class_2246.field_10130.method_9564()
				.method_11657(class_2510.field_11571, class_2350.field_11043));
	}

	private void roadsidePlanter(class_5281 level, class_3341 box, int lx, int lz, class_5819 r) {
		put(level, box, lx, 0, lz, class_2246.field_10552.method_9564());
		// This draws from the junction stream passed in, so choosing a planter consumes one extra
		// value before the next junction.
		class_2680 flower = switch (r.method_43048(5)) {
			case 0 -> class_2246.field_33919.method_9564();
			case 1 -> class_2246.field_33918.method_9564();
			case 2 -> class_2246.field_42742.method_9564();
			case 3 -> class_2246.field_10586.method_9564();
			default -> class_2246.field_10128.method_9564();
		};
		put(level, box, lx, 1, lz, flower);
	}

	/** A facing block on the surface, with a base block under it. */
	private void corner(class_5281 level, class_3341 box, int lx, int lz, class_2248 block,
						class_2350 facing) {
		// The base goes at by - 1 below the block at by.
		put(level, box, lx, -1, lz, class_2246.field_10340.method_9564());
		put(level, box, lx, 0, lz, block.method_9564()
				.method_11657(class_2383.field_11177, facing));
	}

	/** Stop marks on the approaches of every junction without traffic lights. */
	private void stopMarks(class_5281 level, class_3341 box) {
		if (district == District.WARD_11) {
			return;
		}
		for (int i = 0; i <= 4; i++) {
			int x = TownPlan.roadStart(i);
			for (int j = 0; j <= 4; j++) {
				int z = TownPlan.roadStart(j);
				// Junctions with traffic lights get no stop marks.
				if (i > 0 && j > 0 && i < 4 && j < 4 && (i + j & 1) == 0) {
					continue;
				}
				stopMark(level, box, x + 2, z + 7 + 3,
						class_2350.field_11043);
				stopMark(level, box, x + 7 - 3, z - 4,
						class_2350.field_11035);
			}
		}
	}

	private void stopMark(class_5281 level, class_3341 box, int lx, int lz,
						  class_2350 facing) {
		// Marks go only inside the patch, on a cell whose x lies on a road and whose z lies off
		// every road, so a mark computed for a spot without that layout is dropped.
		if (lx < 0 || lz < 0 || lx >= size || lz >= size || !TownPlan.onRoad(lx) || TownPlan.onRoad(lz)) {
			return;
		}
		put(level, box, lx, 0, lz, ModBlocks.STOP_MARK.method_9564()
				.method_11657(class_2383.field_11177, facing));
	}

	private void roadsidePostBox(class_5281 level, class_3341 box, int lx, int lz, class_5819 r) {
		// Only draws a random horizontal direction; nothing is placed.
		class_2350.class_2353.field_11062.method_10183(r);
	}

	/** Whether a position along a road holds a lamp or utility pole. */
	private static boolean isPoleSpot(int along) {
		// Lamps stand at offsets 8 and 29 along each road.
		int a = TownPlan.roadOffset(along);
		return a == 8 || a == 29;
	}

	/** A wall state with its post set to {@code up} and one side connected. */
	private static class_2680 wallWithConnection(class_2680 baseWall, class_2350 dir, class_4778 side, boolean up) {
		// Sets the post flag, then the single side property for a horizontal direction; any other
		// direction changes only the post.
		class_2680 s = baseWall.method_11657(class_2544.field_11717, up);
		return switch (dir) {
			case field_11043 -> s.method_11657(class_2544.field_22157, side);
			case field_11035 -> s.method_11657(class_2544.field_22158, side);
			case field_11039 -> s.method_11657(class_2544.field_22159, side);
			case field_11034 -> s.method_11657(class_2544.field_22156, side);
			default -> s;
		};
	}

	private void japaneseStreetLamp(class_5281 level, class_3341 box, int lx, int lz, boolean northSouth) {
		int along = northSouth ? lz : lx;
		if (!isPoleSpot(along)) {
			return;
		}
		// The 20th ward, and one spot in eight elsewhere, gets a utility pole instead.
		if (district == District.WARD_20
				|| (((seed >>> 7) + lx * 13L + lz * 7L) & 7) == 0) {
			utilityPole(level, box, lx, lz, northSouth);
			return;
		}
		boolean aogiriBanners = district == District.WARD_11;
		class_2680 poleWall = switch (district) {
			case WARD_11 -> class_2246.field_28903.method_9564();
			case WARD_13 -> class_2246.field_28891.method_9564();
			case WARD_1 -> class_2246.field_10252.method_9564();
			default -> class_2246.field_28895.method_9564();
		};
		class_2680 lantern = (district == District.WARD_11 || district == District.WARD_13
				? class_2246.field_22110 : class_2246.field_16541).method_9564();
		// A three-block pole from by to by + 2, with the arm layer at by + 3.
		class_2680 straightPole = poleWall.method_11657(class_2544.field_11717, true);
		put(level, box, lx, 0, lz, straightPole);
		put(level, box, lx, 1, lz, straightPole);
		put(level, box, lx, 2, lz, straightPole);
		// The arm always extends one block to the negative side across the road; the pole top
		// connects toward it, the arm end connects back, and the lantern hangs beneath the arm
		// end.
		int offset = -1;
		class_2350 armDir = northSouth
				? offset < 0 ? class_2350.field_11039 : class_2350.field_11034
				: offset < 0 ? class_2350.field_11043 : class_2350.field_11035;
		class_2350 oppositeDir = armDir.method_10153();
		// An arm at the top of the pole with the lantern hanging from its end.
		put(level, box, lx, 3, lz,
				wallWithConnection(poleWall, armDir, class_4778.field_22179,
						true));
		putAcross(level, box, lx, 3, lz, northSouth, offset,
				wallWithConnection(poleWall, oppositeDir,
						class_4778.field_22179, false));
		putAcross(level, box, lx, 2, lz, northSouth, offset,
				lantern.method_11657(class_2741.field_16561, true));
		if (aogiriBanners) {
			// The WARD_11 banner hangs on the opposite side of the pole from the arm, facing back
			// toward the pole.
			putAcross(level, box, lx, 2, lz, northSouth, 1,
					class_2246.field_10279.method_9564().method_11657(class_2546.field_11722, oppositeDir));
		}
	}

	/** A utility pole with a guard at its foot and a street lamp on its side. */
	private void utilityPole(class_5281 level, class_3341 box, int lx, int lz, boolean northSouth) {
		int along = northSouth ? lz : lx;
		boolean first = TownPlan.roadOffset(along) == 8;
		int span = first ? 21 : 10;
		boolean transformer = (along / 31 + (first ? 0 : 1) + (seed >>> 3) & 1L) == 0L;
		// A guard at by, the pole from by + 1 to by + 7, and the lamp at by + 4 one block to the
		// negative side across the road.
		put(level, box, lx, 0, lz, ModBlocks.POLE_GUARD.method_9564());
		for (int y = 1; y <= 7; y++) {
			put(level, box, lx, y, lz, ModBlocks.UTILITY_POLE.method_9564());
		}
		int ax = northSouth ? 1 : 0;
		int az = northSouth ? 0 : 1;
		class_2350 roadDir = northSouth
				? class_2350.field_11039 : class_2350.field_11043;
		put(level, box, lx - ax, 4, lz - az,
				ModBlocks.STREET_LAMP.method_9564()
						.method_11657(class_2383.field_11177, roadDir));
	}

	/**
	 * A tree beside the road: trunk, a base row with petals on either side, and a crown
	 * that leans away from the road side.
	 */
	private void sakura(class_5281 level, class_3341 box, int lx, int lz, boolean northSouth, int road, boolean big) {
		// The trunk is 6 blocks tall for big trees and 4 otherwise.
		int trunk = big ? 6 : 4;
		for (int y = 0; y < trunk; y++) {
			put(level, box, lx, y, lz, class_2246.field_42729.method_9564());
		}
		// ^ binds looser than +, so this is seed ^ (lx * 31 + lz * 17), a stream private to this
		// trunk position.
		class_5819 pr = class_5819.method_43049(seed ^ lx * 31L + lz * 17L);
		for (int a = -1; a <= 1; a++) {
			int x = northSouth ? lx : lx + a;
			int z = northSouth ? lz + a : lz;
			// A three-block row under the surface, running along the road through the trunk; the
			// side cells also get petals, but only into air.
			put(level, box, x, -1, z, class_2246.field_10253.method_9564());
			if (a != 0) {
				putAir(level, box, x, 0, z, class_2246.field_42750.method_9564()
						.method_11657(class_8169.field_42765, 2 + pr.method_43048(3))
						.method_11657(class_8169.field_42764,
								class_2350.class_2353.field_11062.method_10183(pr)));
			}
		}
		class_2680 leaves = class_2246.field_42731.method_9564().method_11657(class_2397.field_11200, true);
		int crown = trunk + (big ? 4 : 2);
		for (int y = trunk - 1; y <= crown; y++) {
			// The radius for each layer: small trees (trunk 4, crown 6) get radii 2, 3, 3 and 1
			// from y 3 to 6; big trees (trunk 6, crown 10) get 2, 3, 5, 5, 3 and 2 from y 5 to 10.
			int r = y == crown ? (big ? 2 : 1) : (y == trunk - 1 ? 2 : (big && y > trunk && y < crown - 1 ? 5 : 3));
			for (int across = -r; across <= r; across++) {
				// With road = 1, offsets below -1 are skipped; with road = -1, offsets above 1 are
				// skipped.
				if (across * road < -1) {
					continue;
				}
				for (int a = -r; a <= r; a++) {
					// Rounded disc: for r = 3, (3, 1) gives 10, which is not above 10, so it is
					// kept; (3, 2) gives 13, so it is skipped.
					if (across * across + a * a > r * r + 1) {
						continue;
					}
					// Leave the trunk's own column free below the top of the trunk.
					if (y < trunk && across == 0 && a == 0) {
						continue;
					}
					int x = northSouth ? lx + across : lx + a;
					int z = northSouth ? lz + a : lz + across;
					if (x >= 0 && z >= 0 && x < size && z < size) {
						class_2338 p = new class_2338(ox + x, by + y, oz + z);
						// Leaves fill only air inside the patch and box, so existing blocks stay.
						if (box.method_14662(p) && level.method_8320(p).method_26215()) {
							level.method_8652(p, leaves, 2);
						}
					}
				}
			}
		}
	}

	/** Places a block offset across the road direction from (lx, lz). */
	private void putAcross(class_5281 level, class_3341 box, int lx, int y, int lz, boolean northSouth, int offset, class_2680 s) {
		// The offset moves along x on north-south lines and along z otherwise.
		put(level, box, northSouth ? lx + offset : lx, y, northSouth ? lz : lz + offset, s);
	}

	/** Four traffic lights, one at each corner of the junction. */
	private void signalledCrossing(class_5281 level, class_3341 box, int x, int z) {
		// Corners at road offsets 0 and 6; each signal's arm reaches three cells into the
		// junction, along x or along z.
		int f = 6;
		signal(level, box, x, z, 1, 0, class_2350.field_11043);
		signal(level, box, x + f, z + f, -1, 0, class_2350.field_11035);
		signal(level, box, x + f, z, 0, 1, class_2350.field_11034);
		signal(level, box, x, z + f, 0, -1, class_2350.field_11039);
	}

	private void signal(class_5281 level, class_3341 box, int lx, int lz, int dx, int dz, class_2350 facing) {
		for (int y = 0; y <= 3; y++) {
			put(level, box, lx, y, lz, ModBlocks.UTILITY_POLE.method_9564());
		}
		// A four-block arm at by + 4; the head hangs at by + 3 under the arm's far end.
		for (int i = 0; i <= 3; i++) {
			put(level, box, lx + dx * i, 4, lz + dz * i, class_2246.field_10136.method_9564());
		}
		int hx = lx + dx * 3;
		int hz = lz + dz * 3;
		class_2680 head = ModBlocks.TRAFFIC_LIGHT.method_9564()
				.method_11657(TrafficLightBlock.field_11177, facing);
		put(level, box, hx, 3, hz, head);
		// The light cycle has to be started explicitly for blocks placed during generation.
		class_2338 p = new class_2338(ox + hx, by + 3, oz + hz);
		// The cycle is started only when the head lies inside the box, the same condition put used
		// to place it.
		if (box.method_14662(p)) {
			TrafficLightBlock.start(level, p, head);
		}
	}

	private void curveMirror(class_5281 level, class_3341 box, int lx, int lz, boolean alongX) {
		// Two post blocks, with the mirror at by + 2 facing the way selected by alongX.
		for (int y = 0; y <= 1; y++) {
			put(level, box, lx, y, lz, class_2246.field_27171.method_9564()
					.method_11657(class_2741.field_12525, class_2350.field_11036));
		}
		put(level, box, lx, 2, lz, ModBlocks.CURVE_MIRROR.method_9564()
				.method_11657(class_2383.field_11177,
						alongX ? class_2350.field_11043 : class_2350.field_11034));
	}

	/** Like {@link #put}, but only into air. */
	private void putAir(class_5281 level, class_3341 box, int lx, int y, int lz, class_2680 s) {
		// The footprint check makes the surrounding ring, though inside the bounds, never receive
		// furniture; y is not checked.
		if (lx < 0 || lz < 0 || lx >= size || lz >= size) {
			return;
		}
		class_2338 p = new class_2338(ox + lx, by + y, oz + lz);
		if (box.method_14662(p) && level.method_8320(p).method_26215()) {
			level.method_8652(p, s, 2);
		}
	}

	/** Places a block at piece-local coordinates, only inside the piece and the box. */
	private void put(class_5281 level, class_3341 box, int lx, int y, int lz, class_2680 s) {
		// Rejects positions outside the patch footprint, then positions outside the box; y is not
		// range-checked.
		if (lx < 0 || lz < 0 || lx >= size || lz >= size) {
			return;
		}
		class_2338 p = new class_2338(ox + lx, by + y, oz + lz);
		if (box.method_14662(p)) {
			level.method_8652(p, s, 2);
		}
	}

}
