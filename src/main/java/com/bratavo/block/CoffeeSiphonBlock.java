/*
 * Runs a coffee siphon through a stage property. Water from a bottle or bucket fills it, and
 * ground coffee, or a call to brewBy on an empty siphon, starts a brew. Scheduled ticks then
 * advance the BREW sub-progress until the siphon is stocked with three cups. method_55765 handles
 * the item in hand; when it passes, method_55766 handles a bare use and searches the inventory for
 * a cup. Both pouring paths go through pour, which lowers the stage one cup at a time, and only
 * the server changes state while method_9496 adds client particles and sounds by stage and brew
 * progress.
 */
package com.bratavo.block;

import com.bratavo.registry.ModItems;
import com.mojang.serialization.MapCodec;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2383;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2758;
import net.minecraft.class_2769;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5819;
import net.minecraft.class_9062;
import net.minecraft.class_9334;

/**
 * The brew pipeline of the coffee station: water first, then ground coffee, then a timed brew that advances
 * in scheduled steps, after which the siphon holds cups to pour. Pour with a coffee cup in hand, or right-click
 * with a cup somewhere in the inventory.
 */
public class CoffeeSiphonBlock extends CafeDecorBlock {
	public static final MapCodec<CoffeeSiphonBlock> CODEC = method_54094(CoffeeSiphonBlock::new);

	/** 0 empty · 1 water · 2 brewing (timed) · 3-5 stock (pours portioned by {@link #cups}). */
	public static final class_2758 STAGE = class_2758.method_11867("stage", 0, 5);
	public static final int EMPTY = 0;
	public static final int WATER = 1;
	public static final int BREWING = 2;
	public static final int FULL = 5;

	public static final int BREW_TICKS = 200;
	/** Brew sub-progress 0-5 while brewing. */
	public static final class_2758 BREW = class_2758.method_11867("brew", 0, 5);
	/**
	 * Brewing schedules six ticks of this length: BREW rises from 0 to 5 at ticks 33, 66, 99, 132
	 * and 165, and the sixth tick, at 198, moves the stage to FULL.
	 */
	private static final int BREW_STEP = 33; // ticks between brew progress steps

	public CoffeeSiphonBlock(class_4970.class_2251 properties) {
		super(CafeDecorBlock.Kind.SIPHON, properties);
		this.method_9590(this.method_9564().method_11657(STAGE, EMPTY).method_11657(BREW, 0));
	}

	@Override
	protected MapCodec<? extends class_2383> method_53969() {
		return CODEC;
	}

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
		super.method_9515(builder);
		// Without these two properties on the block, the constructor's default-state calls and
		// every later STAGE or BREW update could not be applied.
		builder.method_11667(STAGE, BREW);
	}

	// ---- the water ----

	/** Starts brewing straight away; does nothing unless this is a siphon at stage EMPTY. */
	public static void brewBy(class_1937 level, class_2338 pos, class_2680 state) {
		if (!(state.method_26204() instanceof CoffeeSiphonBlock siphon) || state.method_11654(STAGE) != EMPTY) return;
		// Enters the same state the grounds step produces, with BREW reset and OPEN set, then
		// schedules the first brew step. Without that scheduled tick the brew would never advance.
		level.method_8652(pos, state.method_11657(STAGE, BREWING).method_11657(BREW, 0).method_11657(OPEN, true), 3);
		level.method_39279(pos, siphon, BREW_STEP);
		level.method_8396(null, pos, class_3417.field_15145, class_3419.field_15245, 0.5F, 1.3F);
	}

	public static boolean isWaterBottle(class_1799 stack) {
		if (!stack.method_31574(class_1802.field_8574)) return false;
		// A stack without the contents component is checked against the default contents instead.
		class_1844 contents = stack.method_57825(class_9334.field_49651, class_1844.field_49274);
		return contents.method_57401(class_1847.field_8991); // the plain Water potion
	}

	/** Stocked cups outstanding from the current fill (stage 3-5 → 1-3). */
	public static int cups(class_2680 state) {
		// Used as the message argument in method_55766, so the empty, water and brewing stages
		// report 0.
		int s = state.method_11654(STAGE);
		return s > BREWING ? s - BREWING : 0;
	}

	@Override
	protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
		int stage = state.method_11654(STAGE);
		// With instabuild set, the water and grounds steps keep the held item. The pour step
		// always takes one cup through hand.
		boolean instabuild = player.method_31549().field_7477;

		// Only an empty siphon accepts water. A bottle or bucket at any other stage skips to the
		// later checks and can pass through to method_55766.
		if (stage == EMPTY && (isWaterBottle(stack) || stack.method_31574(class_1802.field_8705))) {
			if (!level.field_9236) {
				// the water bottle comes back as an empty bottle, the water bucket as an empty bucket
				if (!instabuild) hand(player, hand, stack, new class_1799(stack.method_31574(class_1802.field_8705) ? class_1802.field_8550 : class_1802.field_8469));
				level.method_8652(pos, state.method_11657(STAGE, WATER), 3);
				level.method_8396(null, pos, class_3417.field_14826, class_3419.field_15245, 0.8F, 1.1F);
				say(player, "anteiku.bratavo.siphon.water", class_124.field_1075);
			}
			// Client and server return the same sided result for a branch, while only the server
			// has changed the block and the items.
			return class_9062.method_55644(level.field_9236);
		}
		else if (stage == WATER && stack.method_31574(ModItems.GROUND_COFFEE)) {
			if (!level.field_9236) {
				if (!instabuild) stack.method_7934(1);
				level.method_8652(pos, state.method_11657(STAGE, BREWING).method_11657(BREW, 0).method_11657(OPEN, true), 3);
				level.method_39279(pos, this, BREW_STEP);
				level.method_8396(null, pos, class_3417.field_15145, class_3419.field_15245, 0.6F, 1.3F);
				level.method_8396(null, pos, class_3417.field_14978, class_3419.field_15245, 0.6F, 0.9F);
				say(player, "anteiku.bratavo.siphon.brewing", class_124.field_1065);
			}
			return class_9062.method_55644(level.field_9236);
		}
		else if (stage > BREWING && stack.method_31574(ModItems.COFFEE_CUP)) {
			if (!level.field_9236) {
				// pour reads the stage from this state before the cup is swapped for coffee; at
				// stage 3 the siphon drops back to 0.
				pour(state, level, pos);
				hand(player, hand, stack, new class_1799(ModItems.COFFEE));
				say(player, "anteiku.bratavo.siphon.poured", class_124.field_1065);
			}
			return class_9062.method_55644(level.field_9236);
		}
		return class_9062.field_47731; // empty hand still falls through to pour-your-own-cup
	}

	@Override
	protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
		if (!level.field_9236) {
			int stage = state.method_11654(STAGE);
			if (stage > BREWING) {
				// Finds a slot holding a coffee cup anywhere in the inventory, or -1 if there is
				// none. With no cup, the code falls to the status message, which for a stocked
				// siphon asks for a cup.
				int cup = player.method_31548().method_7395(new class_1799(ModItems.COFFEE_CUP));
				if (cup != -1) {
					player.method_31548().method_5438(cup).method_7934(1);
					pour(state, level, pos);
					class_1799 brew = new class_1799(ModItems.COFFEE);
					// The coffee goes into the inventory if there is room; otherwise it is dropped
					// by the player.
					if (!player.method_31548().method_7394(brew)) player.method_7328(brew, false);
					say(player, "anteiku.bratavo.siphon.poured", class_124.field_1065);
					return class_1269.method_29236(level.field_9236);
				}
			}
			String key = switch (stage) {
				case EMPTY -> "anteiku.bratavo.siphon.needs_water";
				case WATER -> "anteiku.bratavo.siphon.needs_grounds";
				case BREWING -> "anteiku.bratavo.siphon.wait";
				default -> "anteiku.bratavo.siphon.needs_cup";
			};
			// The key gets cups(state) as its argument, so at stage 4 the needs_cup message is
			// built with 2. The true flag sends it the same way as say does.
			player.method_7353(class_2561.method_43469(key, cups(state)).method_27692(class_124.field_1054), true);
		}
		return class_1269.method_29236(level.field_9236);
	}

	public static void pour(class_2680 state, class_1937 level, class_2338 pos) {
		int stage = state.method_11654(STAGE);
		// Drops one stage per pour and skips BREWING on the way down, 5→4→3→0, giving three pours
		// per fill.
		level.method_8652(pos, state.method_11657(STAGE, stage - 1 == BREWING ? EMPTY : stage - 1), 3);
		level.method_8396(null, pos, class_3417.field_14779, class_3419.field_15245, 0.7F, 0.8F);
		// The splash particles are sent through the server level, so they appear only when pour
		// runs on the server.
		if (level instanceof class_3218 server)
			server.method_14199(class_2398.field_20535, pos.method_10263() + 0.5, pos.method_10264() + 0.35, pos.method_10260() + 0.3, 4, 0.03, 0.02, 0.03, 0);
	}

	private static void hand(class_1657 player, class_1268 hand, class_1799 used, class_1799 result) {
		// Taking one first lets a stack of one become empty, so the result replaces it in the same
		// hand instead of going into the inventory.
		used.method_7934(1);
		if (used.method_7960()) player.method_6122(hand, result);
		else if (!player.method_31548().method_7394(result)) player.method_7328(result, false);
	}

	private static void say(class_1657 player, String key, class_124 colour) {
		player.method_7353(class_2561.method_43471(key).method_27692(colour), true);
	}

	// ---- the brew: a timed drip ----

	@Override
	protected void method_9588(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
		// Each scheduled tick raises BREW by one and schedules the next step, with sounds marking
		// steps 1, 3 and 4. The tick that finds BREW at 5 falls to the branch below.
		if (state.method_11654(STAGE) == BREWING && state.method_11654(BREW) < 5) {
			int progress = state.method_11654(BREW) + 1;
			level.method_8652(pos, state.method_11657(BREW, progress), 3);
			level.method_39279(pos, this, BREW_STEP);
			if (progress == 1) level.method_8396(null, pos, class_3417.field_19195, class_3419.field_15245, 0.5F, 1.5F);
			else if (progress == 3) level.method_8396(null, pos, class_3417.field_40059, class_3419.field_15245, 0.5F, 1.6F);
			else if (progress == 4) level.method_8396(null, pos, class_3417.field_15102, class_3419.field_15245, 0.25F, 1.8F);
		} else if (state.method_11654(STAGE) == BREWING) {
			// brew finished: the siphon is full
			level.method_8652(pos, state.method_11657(STAGE, FULL).method_11657(BREW, 0).method_11657(OPEN, false), 3);
			level.method_8396(null, pos, class_3417.field_19196, class_3419.field_15245, 0.5F, 1.4F);
			level.method_8396(null, pos, class_3417.field_14793.comp_349(), class_3419.field_15245, 0.35F, 1.8F);
		} else if (state.method_11654(OPEN)) {
			level.method_8652(pos, state.method_11657(OPEN, false), 3);
		}
	}

	@Override
	public void method_9496(class_2680 state, class_1937 level, class_2338 pos, class_5819 random) {
		int stage = state.method_11654(STAGE);
		// Particles follow the brew. BREW 4-5 shows two kinds near the top, each at half chance.
		// Step 0 shows an occasional low particle, step 1 one at a random height, and steps 2-3 a
		// higher one plus extras. A stocked siphon emits one particle in three calls.
		if (stage == BREWING && state.method_11654(BREW) >= 4) {
			if (random.method_43048(2) == 0)
				level.method_8406(class_2398.field_20534, pos.method_10263() + 0.5 + (random.method_43058() - 0.5) * 0.05, pos.method_10264() + 0.52, pos.method_10260() + 0.5 + (random.method_43058() - 0.5) * 0.05, 0, 0, 0);
			if (random.method_43048(2) == 0)
				level.method_8406(class_2398.field_46911, pos.method_10263() + 0.5, pos.method_10264() + 0.85, pos.method_10260() + 0.5, 0, 0.015, 0);
		} else if (stage == BREWING) {
			int brew = state.method_11654(BREW);
			double hx = pos.method_10263() + 0.5;
			double hz = pos.method_10260() + 0.5;
			level.method_8406(class_2398.field_27783, hx, pos.method_10264() + 0.13, hz, 0, 0.004, 0);
			if (brew == 0) {
				if (random.method_43048(3) == 0)
					level.method_8406(class_2398.field_11241, hx + (random.method_43058() - 0.5) * 0.14, pos.method_10264() + 0.30, hz + (random.method_43058() - 0.5) * 0.14, 0, 0.01, 0);
			} else if (brew == 1) {
				level.method_8406(class_2398.field_11241, hx, pos.method_10264() + 0.35 + random.method_43058() * 0.30, hz, 0, 0.03, 0);
			} else {
				level.method_8406(class_2398.field_11241, hx + (random.method_43058() - 0.5) * 0.18, pos.method_10264() + 0.62, hz + (random.method_43058() - 0.5) * 0.18, 0, 0.02, 0);
				if (brew == 3 && random.method_43048(2) == 0)
					level.method_8406(class_2398.field_11228, hx, pos.method_10264() + 0.70, hz, (random.method_43058() - 0.5) * 0.01, 0.005, (random.method_43058() - 0.5) * 0.01);
				if (random.method_43048(2) == 0)
					level.method_8406(class_2398.field_46911, hx, pos.method_10264() + 0.9, hz, 0, 0.03, 0);
			}
			// Any brew step below 4 also plays a quiet sound on about one call in six.
			if (random.method_43048(6) == 0)
				level.method_45446(pos, class_3417.field_15161, class_3419.field_15245, 0.3F, 1.6F, false);
		} else if (stage > BREWING && random.method_43048(3) == 0) {
			level.method_8406(class_2398.field_46911, pos.method_10263() + 0.5, pos.method_10264() + 0.42, pos.method_10260() + 0.5, 0, 0.012, 0);
		}
	}
}
