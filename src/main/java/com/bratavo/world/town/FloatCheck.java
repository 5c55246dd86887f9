package com.bratavo.world.town;

import com.bratavo.block.AcUnitBlock;
import com.bratavo.block.AnteikuLanternBlock;
import com.bratavo.block.CafeDecorBlock;
import com.bratavo.block.CcgDecorBlock;
import com.bratavo.block.ComputerBlock;
import com.bratavo.block.GinkgoSaplingBlock;
import com.bratavo.block.HomeDecorBlock;
import com.bratavo.block.LampPostBlock;
import com.bratavo.block.MailboxBlock;
import com.bratavo.block.ShojiScreenBlock;
import com.bratavo.block.SignboardBlock;
import com.bratavo.block.StreetDecorBlock;
import com.bratavo.block.TrafficLightBlock;
import com.bratavo.block.UtilityBoxBlock;
import com.bratavo.block.WardDecorBlock;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2215;
import net.minecraft.class_2244;
import net.minecraft.class_2248;
import net.minecraft.class_2261;
import net.minecraft.class_2269;
import net.minecraft.class_2281;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2350;
import net.minecraft.class_2362;
import net.minecraft.class_2383;
import net.minecraft.class_2399;
import net.minecraft.class_2401;
import net.minecraft.class_2440;
import net.minecraft.class_2443;
import net.minecraft.class_2508;
import net.minecraft.class_2527;
import net.minecraft.class_2537;
import net.minecraft.class_2546;
import net.minecraft.class_2551;
import net.minecraft.class_2555;
import net.minecraft.class_2577;
import net.minecraft.class_2680;
import net.minecraft.class_2738;
import net.minecraft.class_2741;
import net.minecraft.class_2756;
import net.minecraft.class_3218;
import net.minecraft.class_3708;
import net.minecraft.class_3715;
import net.minecraft.class_3716;
import net.minecraft.class_3749;
import net.minecraft.class_3865;
import net.minecraft.class_5544;
import net.minecraft.class_7923;

/**
 * Finds floating decorative blocks by scanning a region and checking each
 * block's structural support:
 * <ul>
 *   <li><b>floor-mount</b> — non-air block <em>under</em> the block.</li>
 *   <li><b>ceiling-mount</b> — non-air block <em>above</em> the block.</li>
 *   <li><b>wall-mount</b> — non-air block on the side opposite the block's
 *       facing.</li>
 * </ul>
 * Two-tile pieces need their upper half to sit on their <em>own</em> lower half.
 */
public final class FloatCheck {
	private FloatCheck() {}

	/**
	 * Scan a box (inclusive corners) and return a list of short
	 * {@code "<block> @ <pos> <reason>"} strings for every block that has no
	 * valid support. Empty list = clean.
	 */
	public static List<String> scan(class_3218 level, class_2338 min, class_2338 max) {
		List<String> found = new ArrayList<>();
		// Both corners are included, so every cell of the box is checked.
		for (class_2338 pos : class_2338.method_10097(min, max)) {
			class_2680 state = level.method_8320(pos);
			// Air is never reported.
			if (state.method_26215()) continue;
			String issue = checkSupport(level, pos, state);
			if (issue != null) {
				found.add(class_7923.field_41175.method_10221(state.method_26204()).method_12832()
					+ " @ " + pos.method_23854() + " " + issue);
			}
		}
		return found;
	}

	private static boolean hasSolid(class_3218 level, class_2338 pos) {
		// Any non-air block counts as support, including other decor pieces and signboards.
		return !level.method_8320(pos).method_26215();
	}

	private static class_2350 facing(class_2680 state) {
		// A state without the facing property is treated as facing a fixed default, so its wall
		// check always looks at the same neighbour.
		return state.method_28498(class_2383.field_11177)
			? state.method_11654(class_2383.field_11177) : class_2350.field_11043;
	}

	/** @return null when supported, otherwise the reason string. */
	private static String checkSupport(class_3218 level, class_2338 pos, class_2680 state) {
		// The checks run in order and the first matching type decides, so a block that matches
		// several branches uses the earliest one.
		class_2248 block = state.method_26204();

		// ── Cafe decor: per-kind mount ──────────────────────────────────────
		if (block instanceof CafeDecorBlock cd) {
			class_2350 f = facing(state);
			return switch (cd.kind()) {
				case LAMP, SPOT, FAN ->    // ceiling slot
					hasSolid(level, pos.method_10084()) ? null : "needs ceiling above";
				case HOOD ->               // ceiling above or wall behind
					(hasSolid(level, pos.method_10084()) || hasSolid(level, pos.method_10093(f.method_10153())))
						? null : "needs ceiling/wall";
				case PICTURE, BOARD, SHELF, CABINET, SCONCE, CLOCK ->   // wall-mount
					hasSolid(level, pos.method_10093(f.method_10153())) ? null : "needs wall " + f.method_10153().method_10151();
				default ->                 // floor-mount
					hasSolid(level, pos.method_10074()) ? null : "needs floor below";
			};
		}

		// ── Home decor ──────────────────────────────────────────────────────
		if (block instanceof HomeDecorBlock hd) {
			class_2350 f = facing(state);
			// Only the KAKEMONO kind is wall-mounted; every other home decor kind needs a block
			// below.
			return hd.kind() == HomeDecorBlock.Kind.KAKEMONO
				? (hasSolid(level, pos.method_10093(f.method_10153())) ? null : "needs wall " + f.method_10153().method_10151())
				: (hasSolid(level, pos.method_10074()) ? null : "needs support below");
		}

		// ── Ward decor ──────────────────────────────────────────────────────
		if (block instanceof WardDecorBlock wd) {
			class_2350 f = facing(state);
			return wd.kind().wallMounted()
				? (hasSolid(level, pos.method_10093(f.method_10153())) ? null : "needs wall " + f.method_10153().method_10151())
				: (hasSolid(level, pos.method_10074()) ? null : "needs support below");
		}

		// ── CCG decor ───────────────────────────────────────────────────────
		if (block instanceof CcgDecorBlock cg) {
			// For wall kinds the reason names the side opposite the facing; for all others it
			// names the side below.
			class_2350 need = cg.kind().wallMounted() ? facing(state).method_10153() : class_2350.field_11033;
			return hasSolid(level, pos.method_10093(need)) ? null : "needs " + need.method_10151();
		}

		// ── Street / shop decor: relation is fixed per kind ─────────────────
		if (block instanceof StreetDecorBlock sd) {
			return checkStreetDecor(level, pos, state, sd.kind());
		}

		// ── Utility Box: floor object ───────────────────────────────────────
		if (block instanceof UtilityBoxBlock) {
			return hasSolid(level, pos.method_10074()) ? null : "utility box needs solid ground below";
		}

		// ── Wall props: need ground below or the wall opposite their facing ─
		if (block instanceof AcUnitBlock || block instanceof MailboxBlock) {
			// These props pass with either ground below or a wall behind. Neither is required on
			// its own.
			class_2350 back = facing(state).method_10153();
			return (hasSolid(level, pos.method_10074()) || hasSolid(level, pos.method_10093(back)))
				? null : "needs ground or wall";
		}

		// ── Signboard: anchored if any cell of its run (same design and
		// facing) has a non-signboard block behind, below or above it.
		if (block instanceof SignboardBlock) {
			return signboardAnchored(level, pos, state) ? null : "signboard unanchored";
		}

		// ── Traffic signal — any adjacent solid block ───────────────────────
		if (block instanceof TrafficLightBlock) {
			// A block on any of the six sides is enough, including above.
			for (class_2350 d : class_2350.values())
				if (hasSolid(level, pos.method_10093(d))) return null;
			return "traffic signal floating";
		}

		// ── Floor-mounted props ─────────────────────────────────────────────
		if (block instanceof ComputerBlock || block instanceof GinkgoSaplingBlock
				|| block instanceof LampPostBlock) {
			return hasSolid(level, pos.method_10074()) ? null : "needs ground below";
		}

		// ── Anteiku lantern — two-tile (UPPER needs same-block LOWER) ───────
		if (block instanceof AnteikuLanternBlock) {
			// The half property is read without a presence check, unlike the shoji and door
			// branches.
			if (state.method_11654(AnteikuLanternBlock.HALF) == class_2756.field_12609) {
				// An upper half needs its own block directly below, not just anything non-air. The
				// lower half's ground is checked when that cell itself is scanned.
				return level.method_8320(pos.method_10074()).method_27852(block)
					? null : "anteiku lantern upper missing lower";
			}
			return hasSolid(level, pos.method_10074()) ? null : "needs ground below";
		}

		// ── Shoji screen panel — two-tile (UPPER needs same-block LOWER) ────
		if (block instanceof ShojiScreenBlock) {
			// If a state has no half property, it is handled as a lower half and needs a floor.
			if (state.method_28498(class_2741.field_12533)
					&& state.method_11654(class_2741.field_12533) == class_2756.field_12609) {
				return level.method_8320(pos.method_10074()).method_27852(block)
					? null : "shoji upper missing lower";
			}
			return hasSolid(level, pos.method_10074()) ? null : "needs floor below";
		}

		// ── Vanilla door: two-tile (UPPER needs same-block below) ───────────
		if (block instanceof class_2323) {
			boolean upper = state.method_28498(class_2323.field_10946)
				&& state.method_11654(class_2323.field_10946) == class_2756.field_12609;
			if (upper) {
				return level.method_8320(pos.method_10074()).method_27852(block)
					? null : "door upper missing lower";
			}
			return hasSolid(level, pos.method_10074()) ? null : "door floating";
		}

		// ── Hanging-capable block: ceiling or floor mount via HANGING ───────
		if (block instanceof class_3749) {
			// A block without the hanging property is treated as floor-mounted.
			boolean hanging = state.method_28498(class_2741.field_16561)
				&& state.method_11654(class_2741.field_16561);
			return hasSolid(level, hanging ? pos.method_10084() : pos.method_10074())
				? null : hanging ? "needs ceiling" : "needs floor";
		}

		// ── Face-mounted blocks: support via FACE + FACING ──────────────────
		if (block instanceof class_2401 || block instanceof class_2269) {
			// A block without the face property is treated as wall-mounted.
			class_2738 face = state.method_28498(class_2741.field_12555)
				? state.method_11654(class_2741.field_12555) : class_2738.field_12471;
			class_2350 need = switch (face) {
				// A wall face means support comes from behind, on the side opposite the facing.
				case field_12471 -> facing(state).method_10153();
				case field_12473 -> class_2350.field_11036;
				case field_12475 -> class_2350.field_11033;
			};
			return hasSolid(level, pos.method_10093(need)) ? null : "needs " + need.method_10151();
		}

		// ── Wall-mounted blocks: need the wall opposite their facing ────────
		if (block instanceof class_2551 || block instanceof class_2546 || block instanceof class_2555
			|| block instanceof class_2399 || block instanceof class_2537) {
			class_2350 back = facing(state).method_10153();
			return hasSolid(level, pos.method_10093(back)) ? null : "needs wall " + back.method_10151();
		}

		// ── Other floor-standing blocks: below must be solid ────────────────
		if (block instanceof class_2244 || block instanceof class_2215 || block instanceof class_2508
			|| block instanceof class_2577 || block instanceof class_2440 || block instanceof class_2362
			|| block instanceof class_5544 || block instanceof class_2527 || block instanceof class_2281
			|| block instanceof class_3708 || block instanceof class_3865 || block instanceof class_3716
			|| block instanceof class_3715 || block instanceof class_2349 || block instanceof class_2443
			|| block instanceof class_2261) {
			return hasSolid(level, pos.method_10074()) ? null : "needs support below";
		}

		// ── Pots, carpets, pressure plates and candles by ID ────────────────
		String path = class_7923.field_41175.method_10221(block).method_12832();
		if (path.startsWith("potted_") || path.equals("flower_pot")
				|| path.endsWith("_carpet")
				|| path.endsWith("_pressure_plate")
				|| path.equals("candle") || path.endsWith("_candle")) {
			return hasSolid(level, pos.method_10074()) ? null : "needs down";
		}

		// Blocks matching no branch are never reported.
		return null; // unknown block: don't flag
	}

	/**
	 * Street/shop decor support: per-kind relation, plus the awning-chain rule.
	 */
	private static String checkStreetDecor(class_3218 level, class_2338 pos, class_2680 state,
			StreetDecorBlock.Kind kind) {
		class_2350 f = facing(state);
		class_2350 back = f.method_10153();
		return switch (kind) {
			// Windows pass if something is below or above, so a stack of panes holds itself up as
			// long as one end touches a block.
			case SHOP_WINDOW, TOKYO_WINDOW, FROSTED_WINDOW, SLAT_WINDOW -> {
				// window needs a sill below, a lintel above, or street decor below.
				yield hasSolid(level, pos.method_10074())
					|| hasSolid(level, pos.method_10084())
					|| level.method_8320(pos.method_10074()).method_26204() instanceof StreetDecorBlock
					? null : "pane needs sill or lintel";
			}
			// A noren is held either by something above or by blocks on both sides, across its
			// facing. One side alone is not enough.
			case NOREN -> hasSolid(level, pos.method_10084())
				|| (hasSolid(level, pos.method_10093(f.method_10170())) && hasSolid(level, pos.method_10093(f.method_10160())))
				? null : "noren needs lintel/jambs";
			case LANTERN -> hasSolid(level, pos.method_10084())
				|| hasSolid(level, pos.method_10074())
				|| hasSolid(level, pos.method_10093(back))
				? null : "lantern floating";
			// Sideways support only counts when the neighbour is street decor, while above or
			// below any non-air block counts.
			case SHUTTER -> hasSolid(level, pos.method_10084())
				|| hasSolid(level, pos.method_10074())
				|| level.method_8320(pos.method_10093(f.method_10170())).method_26204() instanceof StreetDecorBlock
				|| level.method_8320(pos.method_10093(f.method_10160())).method_26204() instanceof StreetDecorBlock
				? null : "shutter floating";
			// Awnings are judged as a connected horizontal run, so cells out over the street pass
			// if some cell in the run reaches a wall.
			case SHOP_AWNING, TERRACOTTA_AWNING, DINER_AWNING ->
				awningAnchored(level, pos, f) ? null : "awning unanchored";
			// Wall/post kinds need a block on the side opposite their facing.
			case NEON_SIGN, HOLO_SIGN, CCG_EMBLEM, WANTED_BOARD,
					SHOP_FASCIA, KONBINI_SIGN, RAMEN_SIGN, ARCADE_SIGN,
					STREET_LAMP, HANGING_PLANTER ->
				hasSolid(level, pos.method_10093(back)) ? null : "needs wall/post " + back.method_10151();
			default -> hasSolid(level, pos.method_10074()) ? null : "needs ground below";
		};
	}

	private static boolean isAwningKind(StreetDecorBlock.Kind k) {
		return k == StreetDecorBlock.Kind.SHOP_AWNING
			|| k == StreetDecorBlock.Kind.TERRACOTTA_AWNING
			|| k == StreetDecorBlock.Kind.DINER_AWNING;
	}

	/**
	 * Flood-fill from the signboard at {@code start} across horizontally and
	 * vertically adjacent signboards with the same design and facing. Returns
	 * true iff any cell in the run has a non-signboard block behind, below or
	 * above it.
	 */
	private static boolean signboardAnchored(class_3218 level, class_2338 start, class_2680 root) {
		SignboardBlock.Design design = root.method_11654(SignboardBlock.DESIGN);
		class_2350 f = facing(root);
		class_2350 back = f.method_10153();
		Set<class_2338> seen = new HashSet<>();
		ArrayDeque<class_2338> q = new ArrayDeque<>();
		seen.add(start);
		q.add(start);
		// The cap counts queued cells, not visited ones. Once more than 16 signboards are queued
		// the loop stops and returns false, so a long run whose only anchor lies beyond those
		// cells is reported as unanchored.
		while (!q.isEmpty() && seen.size() <= 16) {
			class_2338 p = q.poll();
			// a non-signboard block behind/under/above it is a valid host.
			class_2680 backState = level.method_8320(p.method_10093(back));
			// Any signboard behind is excluded, even one of another design, so a run resting only
			// on other signboards never anchors itself.
			if (!backState.method_26215() && !(backState.method_26204() instanceof SignboardBlock)) return true;
			class_2680 belowState = level.method_8320(p.method_10074());
			if (!belowState.method_26215() && !(belowState.method_26204() instanceof SignboardBlock)) return true;
			class_2680 aboveState = level.method_8320(p.method_10084());
			if (!aboveState.method_26215() && !(aboveState.method_26204() instanceof SignboardBlock)) return true;
			for (class_2350 d : class_2350.values()) {
				class_2338 n = p.method_10093(d);
				if (seen.contains(n)) continue;
				class_2680 ns = level.method_8320(n);
				// Only same-design, same-facing neighbours join the run, so two abutting signs
				// with different designs are judged separately.
				if (ns.method_26204() instanceof SignboardBlock &&
						ns.method_11654(SignboardBlock.DESIGN) == design &&
						facing(ns) == f) {
					seen.add(n);
					q.add(n);
				}
			}
		}
		return false;
	}

	/**
	 * Horizontal flood-fill from the awning at {@code start} across the awning
	 * kinds. Returns true iff any cell in the connected run has a non-awning
	 * block behind it on the given facing axis.
	 */
	private static boolean awningAnchored(class_3218 level, class_2338 start, class_2350 f) {
		Set<class_2338> seen = new HashSet<>();
		ArrayDeque<class_2338> q = new ArrayDeque<>();
		seen.add(start);
		q.add(start);
		// Same 16-cell cap as the signboard fill, so a very wide awning row anchored only at a far
		// end can be flagged.
		while (!q.isEmpty() && seen.size() <= 16) {
			class_2338 p = q.poll();
			// Wall-anchor: a non-awning block behind the cell.
			if (hasSolid(level, p.method_10093(f.method_10153()))
				&& !(level.method_8320(p.method_10093(f.method_10153())).method_26204() instanceof StreetDecorBlock sdb && isAwningKind(sdb.kind()))) {
				return true;
			}
			for (class_2350 d : class_2350.class_2353.field_11062) {
				class_2338 n = p.method_10093(d);
				if (seen.contains(n)) continue;
				if (level.method_8320(n).method_26204() instanceof StreetDecorBlock sd && isAwningKind(sd.kind())) {
					seen.add(n);
					q.add(n);
				}
			}
		}
		return false;
	}
}
