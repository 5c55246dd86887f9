/*
 * Holds the shared block palettes, roof sets and loot-table keys for ward buildings, and the
 * helpers that write common features (yard walls, trees, lanterns, lamps, ladders, residents) into
 * a Blueprint at coordinates relative to it. The draw method seeds a random from the plot seed,
 * hands it to the builder for the plot kind, then restyles chairs and, for residential kinds only,
 * makes the result roomy. Every helper works only on the Blueprint passed in and, where variety is
 * wanted, on the caller's random, so the same seed yields the same building.
 */
package com.bratavo.world.town;

import com.bratavo.BrataVo;
import com.bratavo.block.LampPostBlock;
import com.bratavo.registry.ModBlocks;

import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_2399;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_5544;
import net.minecraft.class_5551;
import net.minecraft.class_5819;
import net.minecraft.class_7924;

/** Shared palette, loot tables and construction primitives for ward buildings. */
final class Buildings {

	/**
	 * One roof material set: the stairs, slab and full block a roof builder needs, so a builder
	 * can pick a whole roof style in one draw.
	 */
	record Roof(class_2248 stairs, class_2248 slab, class_2248 full) {}
	/**
	 * Loot table keys resolve under the mod's own namespace via BrataVo.id.
	 */
	static final class_5321<class_52> HOUSE_LOOT = loot("chests/ward_house");
	static final class_5321<class_52> KONBINI_LOOT = loot("chests/ward_konbini");
	static final class_5321<class_52> SCHOOL_LOOT = loot("chests/ward_university");
	static final class_5321<class_52> CLINIC_LOOT = loot("chests/ward_clinic");
	static final Roof KAWARA = new Roof(class_2246.field_28897, class_2246.field_28898, class_2246.field_28896);
	static final Roof CERAMIC = new Roof(class_2246.field_28897, class_2246.field_28898, ModBlocks.CERAMIC_ROOF_TILE);
	static final Roof BLACK = new Roof(class_2246.field_23878, class_2246.field_23877, class_2246.field_23874);
	static final Roof GREEN = new Roof(class_2246.field_33409, class_2246.field_33410, class_2246.field_33408);

	/**
	 * Repeated entries count as extra slots for pick's index draw, so with pick KAWARA and CERAMIC
	 * each fill two of the five slots and BLACK fills one.
	 */
	static final Roof[] HOUSE_ROOFS = {KAWARA, KAWARA, CERAMIC, CERAMIC, BLACK};
	/**
	 * CREAM_PLASTER fills three of the eight slots, and one other block appears twice, which
	 * weights them when drawn with pick.
	 */
	static final class_2248[] WALLS = {ModBlocks.CREAM_PLASTER, ModBlocks.CREAM_PLASTER, ModBlocks.CREAM_PLASTER,
			class_2246.field_10107, class_2246.field_9978, class_2246.field_10467, ModBlocks.CONCRETE_PANEL, class_2246.field_9978};
	static final class_2248[] TRIMS = {class_2246.field_10075, class_2246.field_10038, class_2246.field_10374, class_2246.field_23873, class_2246.field_10038};
	static final class_2248[] BEDS = {class_2246.field_10069, class_2246.field_10527, class_2246.field_10621, class_2246.field_10610,
			class_2246.field_10561, class_2246.field_10356, class_2246.field_10410, class_2246.field_10019, class_2246.field_10109};
	static final class_2248[] CARPETS = {class_2246.field_10536, class_2246.field_9977, class_2246.field_10473, class_2246.field_10290,
			class_2246.field_10393, class_2246.field_10338, class_2246.field_10512};
	static final class_2248[] POTS = {class_2246.field_10598, class_2246.field_10358, class_2246.field_33918, class_2246.field_33919,
			class_2246.field_10128, class_2246.field_10586, class_2246.field_42742, class_2246.field_10061};
	static final class_2248[] LAUNDRY = {class_2246.field_10154, class_2246.field_10452, class_2246.field_10612,
			class_2246.field_10547, class_2246.field_9985};
	/**
	 * Storey counts per tall building type; TOWER_FLOORS is passed to the office builder when
	 * drawing a TOWER.
	 */
	static final int MANSION_FLOORS = 6, OFFICE_FLOORS = 7, TOWER_FLOORS = 14;

	private Buildings() {}

	static class_5321<class_52> loot(String path) {
		return class_5321.method_29179(class_7924.field_50079, BrataVo.id(path));
	}

	@SafeVarargs
	static <T> T pick(class_5819 random, T... options) {
		// Draws an index below options.length, so callers must pass at least one option; duplicate
		// options raise that value's share.
		return options[random.method_43048(options.length)];
	}

	/** Draws the blueprint for a plot kind, deterministically from its seed, and restyles its chairs. */
	static Blueprint draw(TownPlan.Kind kind, long seed) {
		// All of the building's choices come from this one stream, so a given seed always rebuilds
		// the same blueprint.
		class_5819 random = class_5819.method_43049(seed);
		Blueprint blueprint = switch (kind) {
			case HOUSE -> ResidentialBuildings.modernHouse(random);
			case OLD_HOUSE -> ResidentialBuildings.oldHouse(random);
			case APARTMENT -> ResidentialBuildings.apartment(random);
			case KONBINI -> WardBuildings.konbini(random);
			// specific seeds pin the bespoke shop variants
			case SHOP -> seed == 2051699969L ? WardBuildings.shop(random, 1)
					: seed == 3125682178L ? WardBuildings.shop(random, 2) : WardBuildings.shop(random);
			case MASK_SHOP -> MaskShop.block(random);
			case RAMEN -> WardBuildings.ramen(random);
			case CLINIC -> WardBuildings.clinic(random);
			case SHRINE -> WardBuildings.shrine(random);
			case VENDING_LOT -> WardBuildings.vendingLot(random);
			case UNIVERSITY -> WardBuildings.university(random);
			case PARK -> WardBuildings.park(random);
			case ANTEIKU -> Anteiku.block(random);
			case LAIR -> JasonLair.block(random);
			case CHURCH -> GourmetChurch.block(random);
			case CCG_OFFICE -> DistrictBuildings.ccgOffice(random);
			case AOGIRI_WAREHOUSE -> DistrictBuildings.aogiriWarehouse(random);
			case GHOUL_ALLEY -> DistrictBuildings.ghoulAlley(random);
			case BIG_GIRL -> DistrictBuildings.bigGirl(random);
			case CONSTRUCTION_SITE -> DistrictBuildings.constructionSite(random);
			case KANEKI_APARTMENT -> DistrictBuildings.kanekiApartment(random);
			case MANSION -> ResidentialBuildings.mansion(random);
			case OFFICE -> WardBuildings.office(random);
			case PLAYGROUND -> WardBuildings.playground(random);
			case TOWNHOUSE -> ResidentialBuildings.townhouse(random);
			case ALLEY -> WardBuildings.alley(random);
			case TOWER -> WardBuildings.office(random, 8, TOWER_FLOORS, TownPlan.Kind.TOWER);
			case ANTEIKU_NEIGHBOR -> WardBuildings.anteikuNeighbor(random);
			case BRICK_TERRACE -> WardBuildings.brickTerrace(random);
		};
		// one chair style per building, drawn from its own random stream
		class_5819 chairs = class_5819.method_43049(seed ^ 0x5EA7L);
		// The chair stream above is separate from the building's random, so picking a chair never
		// shifts the draws that shaped the building; WOOD_CHAIR is listed twice, taking two of the
		// five slots.
		class_2248 chair = switch (kind) {
			case HOUSE, OLD_HOUSE, APARTMENT, CLINIC, KANEKI_APARTMENT, MANSION, OFFICE, TOWNHOUSE, TOWER ->
					Buildings.pick(chairs, com.bratavo.registry.ModBlocks.WOOD_CHAIR, com.bratavo.registry.ModBlocks.WHITE_CHAIR,
							com.bratavo.registry.ModBlocks.BLACK_CHAIR, com.bratavo.registry.ModBlocks.GREEN_CHAIR,
							com.bratavo.registry.ModBlocks.WOOD_CHAIR);
			case SHOP, RAMEN -> com.bratavo.registry.ModBlocks.WOOD_CHAIR;
			case BIG_GIRL -> com.bratavo.registry.ModBlocks.RED_CHAIR;
			default -> com.bratavo.registry.ModBlocks.GREEN_CHAIR;
		};
		// Runs after the builder has placed its chairs, so every chair in the finished building
		// takes the chosen style.
		blueprint.restyleChairs(chair);
		// only residential kinds are made roomy
		if (kind == TownPlan.Kind.HOUSE || kind == TownPlan.Kind.OLD_HOUSE || kind == TownPlan.Kind.TOWNHOUSE
				|| kind == TownPlan.Kind.APARTMENT || kind == TownPlan.Kind.KANEKI_APARTMENT
				|| kind == TownPlan.Kind.MANSION)
			blueprint.roomy();
		// The switch covers every kind without a default, so adding a Kind value needs a new case
		// here.
		return blueprint;
	}

	/** Stringer block to pair with the given stairs. */
	static class_2248 stringerFor(class_2248 steps) {
		// Any stairs other than the one matched get the same fallback stringer.
		return steps == class_2246.field_10616 ? class_2246.field_10558 : class_2246.field_10374;
	}

	/** Stairs matching the given planks, with a default for any other planks. */
	static class_2248 stairsFor(class_2248 planks) {
		if (planks == class_2246.field_10148) return class_2246.field_10408;
		if (planks == class_2246.field_9975) return class_2246.field_10569;
		if (planks == class_2246.field_10075) return class_2246.field_10616;
		return class_2246.field_10563;
	}

	/** A low wall around a square yard of the given size, leaving a gate from gateFrom to gateTo
	 *  in the front row. Usually topped with slats, and sometimes with a bike rack and bicycle inside. */
	static void yardWall(Blueprint blueprint, class_5819 random, int size, int gateFrom, int gateTo) {
		// A coin flip picks one of two masonry blocks for the whole wall.
		class_2248 masonry = random.method_43056() ? class_2246.field_10172 : class_2246.field_10360;
		class_2248 pillar = class_2246.field_10038;
		// Slats are skipped only when the draw from four comes up zero; pillars then rise one
		// block higher to stand above the slat row.
		boolean slats = random.method_43048(4) != 0;
		int pillarTop = slats ? 2 : 1;
		// front row minus the gate, both sides and the back row
		for (int i = 0; i < size; i++) {
			// Leaves gateFrom through gateTo open in the front row (z 0); for example size 7 with
			// a gate from 2 to 4 puts masonry only at x 0, 1, 5 and 6.
			if (i < gateFrom || i > gateTo) {
				blueprint.fill(i, 0, 0, i, 1, 0, masonry);
				if (slats) blueprint.facing(i, 2, 0, ModBlocks.SLAT_WALL, class_2350.field_11043);
			}
			// Each pass also lays one block of both side walls (x 0 and x size-1) at z i, so the
			// whole loop closes all four sides; corners are written more than once and the pillars
			// below overwrite them.
			for (int[] run : new int[][]{{0, i}, {size - 1, i}}) {
				blueprint.fill(run[0], 0, run[1], run[0], 1, run[1], masonry);
				if (slats) blueprint.facing(run[0], 2, run[1], ModBlocks.SLAT_WALL, class_2350.field_11034);
			}
			// Back row at z size-1, with slats facing the same way as the front row.
			blueprint.fill(i, 0, size - 1, i, 1, size - 1, masonry);
			if (slats) blueprint.facing(i, 2, size - 1, ModBlocks.SLAT_WALL, class_2350.field_11043);
		}
		for (int[] c : new int[][]{{0, 0}, {size - 1, 0}, {0, size - 1}, {size - 1, size - 1}})
			blueprint.fill(c[0], 0, c[1], c[0], pillarTop, c[1], pillar);
		// Pillars flank the gate; the guards skip a pillar that would fall at x -1 or at or beyond
		// the far corner, which already has one. In the size-7 example they land at x 1 and x 5.
		if (gateFrom > 0) blueprint.fill(gateFrom - 1, 0, 0, gateFrom - 1, pillarTop, 0, pillar);
		if (gateTo < size - 1) blueprint.fill(gateTo + 1, 0, 0, gateTo + 1, pillarTop, 0, pillar);
		// The rack and bicycle go just inside the left wall, and only when both cells are still
		// empty, so an earlier placement is never overwritten.
		if (random.method_43048(3) != 0 && blueprint.isEmpty(1, 0, 1) && blueprint.isEmpty(1, 0, 2)) {
			blueprint.facing(1, 0, 1, ModBlocks.BIKE_RACK, class_2350.field_11034);
			blueprint.facing(1, 0, 2, ModBlocks.BICYCLE, class_2350.field_11034);
		}
	}

	/** Toro: stone column with a lantern on top. */
	static void stoneLantern(Blueprint blueprint, int x, int z) {
		blueprint.set(x, 0, z, class_2246.field_10552);
		blueprint.ward(x, 1, z, ModBlocks.TORO_LANTERN, class_2350.field_11035, false, true);
	}

	/** A street tree whose species, height and canopy shape follow from its position. */
	static void streetTree(Blueprint blueprint, int x, int z, int height) {
		// species from position
		int kind = Math.floorMod(x * 7 + z * 3, 3);
		// Species follow from position alone: for example x 2, z 1 gives (14 + 3) mod 3 = 2, the
		// third species.
		class_2248 leaves = kind == 0 ? ModBlocks.GINKGO_LEAVES : kind == 1 ? class_2246.field_42731 : class_2246.field_10503;
		class_2248 log = kind == 0 ? ModBlocks.GINKGO_LOG : kind == 1 ? class_2246.field_42729 : class_2246.field_10037;
		// hash also comes from position: for x 2, z 1 it is (62 + 17) mod 7 = 2, so hash % 3 - 1 =
		// +1 and a height of 4 becomes 5.
		int hash = Math.floorMod(x * 31 + z * 17, 7);
		// vary the trunk height by up to one block, never below two
		height = Math.max(2, height + (hash % 3) - 1);
		// The trunk fills y 0 to height-1; canopy layers with negative offsets wrap around its
		// top.
		for (int y = 0; y < height; y++) blueprint.set(x, y, z, log);
		// canopy layers per species: {offset above the trunk top, radius}
		int[][] layers = kind == 0
				? new int[][]{{-2, 1}, {-1, 2}, {0, 2}, {1, 1}, {2, 1}, {3, 0}}
				: kind == 1 ? new int[][]{{-1, 2}, {0, 3}, {1, 2}}
						: new int[][]{{-1, 2}, {0, 2}, {1, 1}, {2, 0}};
		// Offsets are relative to the adjusted height, so the canopy moves up and down with the
		// trunk.
		for (int[] layer : layers) {
			int dy = layer[0], radius = layer[1];
			// The loop spans the square of side 2*radius+1, so cells with |dx|+|dz| of radius+1
			// exist only for radius of at least 1; radius 0 gives a single cell.
			for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) {
				int edge = Math.abs(dx) + Math.abs(dz);
				// Cells inside the diamond are always leafed, while the ring just outside it is
				// thinned by a position hash that drops about one in three cells; the isEmpty
				// check keeps trunk logs and earlier blocks in place.
				if (edge <= radius + 1 && (edge != radius + 1 || Math.floorMod(dx * 5 + dz * 3 + dy + hash, 3) != 0)
						&& blueprint.isEmpty(x + dx, height + dy, z + dz))
					blueprint.set(x + dx, height + dy, z + dz, leaves);
			}
		}
		// The second species gets four extra leaves three blocks out, two below the top, widening
		// its lower canopy.
		if (kind == 1) for (int[] d : new int[][]{{3, 0}, {-3, 0}, {0, 3}, {0, -3}})
			if (blueprint.isEmpty(x + d[0], height - 2, z + d[1])) blueprint.set(x + d[0], height - 2, z + d[1], leaves);
	}

	/** A large cherry tree: a trunk branching out into a wide, flat canopy. */
	static void bigCherry(Blueprint blueprint, int x, int z) {
		// Trunk runs y 0 to 4; the branch blocks at y 5 and 6 are set before the canopy, so the
		// empty-cell check keeps them visible inside it.
		for (int y = 0; y < 5; y++) blueprint.set(x, y, z, class_2246.field_42733);
		for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
			blueprint.set(x + d[0], 5, z + d[1], class_2246.field_42729);
			blueprint.set(x + 2 * d[0], 6, z + 2 * d[1], class_2246.field_42729);
		}
		for (int dy = 5; dy <= 9; dy++) {
			// Radius is 3 at y 5, 4 from y 6 to 8 and 2 at y 9, giving a flat crown wider in the
			// middle.
			int radius = dy == 9 ? 2 : dy == 5 ? 3 : 4;
			// The +1 slack rounds the disc: at radius 4, (4, 1) gives 17 and is kept, while (4, 2)
			// gives 20 and is dropped.
			for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++)
				if (dx * dx + dz * dz <= radius * radius + 1 && blueprint.isEmpty(x + dx, dy, z + dz))
					blueprint.set(x + dx, dy, z + dz, class_2246.field_42731);
		}
	}

	/** Japanese garden pine with flat, layered foliage. */
	static void gardenPine(Blueprint blueprint, int x, int z) {
		// Trunk y 0 to 3; foliage pads at y 2 and 4 all lean towards negative x, and one block
		// caps y 5.
		for (int y = 0; y <= 3; y++) blueprint.set(x, y, z, class_2246.field_10037);
		blueprint.set(x - 1, 2, z, class_2246.field_9988);
		blueprint.set(x - 1, 2, z + 1, class_2246.field_9988);
		blueprint.set(x, 2, z + 1, class_2246.field_9988);
		for (int dx = -1; dx <= 0; dx++) for (int dz = -1; dz <= 1; dz++)
			blueprint.set(x + dx, 4, z + dz, class_2246.field_9988);
		blueprint.set(x, 5, z, class_2246.field_9988);
	}

	/** A five-block street lamp: base, pole and top. */
	static void lampPost(Blueprint blueprint, int x, int z) {
		// The facing is set once on the base state, and each level then only swaps the part value,
		// so all five blocks share one orientation.
		class_2680 base = ModBlocks.TOKYO_LAMP.method_9564()
				.method_11657(LampPostBlock.field_11177, class_2350.field_11035);
		for (int y = 0; y < 5; y++) {
			// y 0 is the base, y 4 the top and y 1 to 3 the pole.
			LampPostBlock.Part part = y == 0 ? LampPostBlock.Part.BASE
					: y == 4 ? LampPostBlock.Part.TOP : LampPostBlock.Part.POLE;
			blueprint.set(x, y, z, base.method_11657(LampPostBlock.PART, part));
		}
	}

	/**
	 * Builds a state without placing it; callers set it wherever rods are needed.
	 */
	static class_2680 endRod(class_2350 along) {
		return class_2246.field_10455.method_9564()
				.method_11657(class_5551.field_10927, along);
	}

	static class_2680 candle() {
		return class_2246.field_27099.method_9564()
				.method_11657(class_5544.field_27175, true);
	}

	/** A random block from LAUNDRY with its rotation set to 0. */
	static class_2680 laundry(class_5819 random) {
		return pick(random, LAUNDRY).method_9564()
				.method_11657(class_2741.field_12532, 0);
	}

	/** Spawns each resident at its spot with a random yaw, as far as the spots go. */
	static void spawnAll(Blueprint blueprint, List<Residents.Spec> people, int[][] spots, class_5819 random) {
		spawnAll(blueprint, people, "", spots, random);
	}

	/** Same, giving each citizen the given address. */
	static void spawnAll(Blueprint blueprint, List<Residents.Spec> people, String address, int[][] spots, class_5819 random) {
		// Stops at the shorter of people and spots, so extra residents or extra spots are ignored;
		// each spot is read as x, y, z.
		for (int i = 0; i < people.size() && i < spots.length; i++) {
			int[] s = spots[i];
			blueprint.spawn(s[0], s[1], s[2], random.method_43057() * 360F, Residents.citizen(people.get(i), address));
		}
	}

	/** A column of north-facing ladders from fromY to toY. */
	static void ladderShaft(Blueprint blueprint, int x, int z, int fromY, int toY) {
		// Both ends are inclusive; if fromY exceeds toY nothing is placed.
		for (int y = fromY; y <= toY; y++)
			blueprint.set(x, y, z, class_2246.field_9983.method_9564().method_11657(
					class_2399.field_11253, class_2350.field_11043));
	}
}
