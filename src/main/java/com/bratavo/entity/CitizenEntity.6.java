package com.bratavo.entity;
import com.bratavo.block.CafeDecorBlock;
import com.bratavo.block.HomeDecorBlock;
import com.bratavo.block.WardDecorBlock;
import com.bratavo.entity.ai.NpcBrainMode;
import com.bratavo.entity.ai.NpcDebugInfo;
import com.bratavo.entity.ai.NpcMemory;
import com.bratavo.entity.ai.NpcPerception;
import com.bratavo.registry.ModBlocks;

import java.util.List;
import net.minecraft.class_1268;
import net.minecraft.class_1314;
import net.minecraft.class_1352;
import net.minecraft.class_1655;
import net.minecraft.class_2338;
import net.minecraft.class_3417;

import org.jetbrains.annotations.Nullable;

public class CitizenEntity extends class_1314 implements Animated, class_1655, NpcDebugInfo {

	/** Picked at random when the citizen is created. */
	public enum Temperament { ALOOF, OBSERVANT, SOCIABLE, CAUTIOUS }

	/** A ghoul disguised as an ordinary citizen. */
	private boolean secretGhoul;

	/** Per-entity memory of role, current intent and failed targets. */
	private final NpcMemory memory = new NpcMemory();

	private NpcBrainMode brainMode = NpcBrainMode.DAILY_LIFE;
	/**
	 * Each citizen rolls its temperament when the entity is constructed.
	 */
	private Temperament temperament = pickTemperament(field_5974);
	private int nervousTicks;
	private int fright;

	@Nullable private class_2338 home;

	private String activeGoalName = "idle";

	private enum Errand { SHELTER, POST, SHOP, PAYPHONE, READ, REST, EXERCISE, BUS, PRAY, HOME }

	/** Per-NPC POI candidates for each errand, refreshed lazily. */
	private final java.util.EnumMap<Errand, List<net.minecraft.class_2338>> cachedPois = new java.util.EnumMap<>(Errand.class);
	/** Starts far in the past so the cache counts as stale at first. */
	private long poiCacheTick = -10000L;
	@Nullable private net.minecraft.class_2338 poiCacheOrigin;

	private class DailyErrandGoal extends class_1352 {
		/** Rebuilds this NPC's cache of nearby destination blocks once it is old
		 *  or the NPC has moved away from where it was built. */
		private void refreshPoiCacheIfStale(long now) {
			net.minecraft.class_2338 center = method_24515();
			// The cache is reused only while the NPC stays within 16 blocks of where it was built
			// (256 is 16 squared) and the cache is under 600 ticks old. Moving farther or waiting
			// longer forces a rescan.
			boolean sameOrigin = poiCacheOrigin != null && center.method_10262(poiCacheOrigin) <= 256.0;
			if (sameOrigin && now - poiCacheTick < 600L) return;
			poiCacheOrigin = center.method_10062();
			poiCacheTick = now;
			cachedPois.clear();
			for (Errand e : Errand.values()) {
				// SHELTER and HOME get no bucket, so addCached drops them and spotFor never finds
				// them in the cache.
				if (e != Errand.SHELTER && e != Errand.HOME) cachedPois.put(e, new java.util.ArrayList<>(6));
			}
			// The scan covers 49 x 5 x 49 = 12005 positions, so it runs at most once per 600 ticks
			// unless the NPC moves.
			int r = 24;
			for (net.minecraft.class_2338 pos : net.minecraft.class_2338.method_10097(
					center.method_10069(-r, -2, -r), center.method_10069(r, 2, r))) {
				if (!NpcPerception.isLoaded(method_37908(), pos)) continue; // never force chunk loads
				net.minecraft.class_2680 state = method_37908().method_8320(pos);
				if (state.method_26215()) continue;
				classifyPoi(pos, state);
			}
		}

		/**
		 * The first matching test wins, so a block is filed under one errand only. This order must
		 * agree with fits, which rechecks each spot when it is picked.
		 */
		private void classifyPoi(net.minecraft.class_2338 pos, net.minecraft.class_2680 state) {
			net.minecraft.class_2248 block = state.method_26204();
			if (block == ModBlocks.MAILBOX
					|| (block instanceof WardDecorBlock wd && wd.kind() == WardDecorBlock.Kind.POST_BOX)) {
				addCached(Errand.POST, pos);
				return;
			}
			if (block == ModBlocks.PAYPHONE) { addCached(Errand.PAYPHONE, pos); return; }
			if (block == ModBlocks.BUS_STOP) { addCached(Errand.BUS, pos); return; }
			if (block == net.minecraft.class_2246.field_16332
					|| (block instanceof WardDecorBlock wd && (wd.kind() == WardDecorBlock.Kind.KAMIDANA || wd.kind() == WardDecorBlock.Kind.TORO_LANTERN))
					|| (block == ModBlocks.PAPER_LANTERN && method_37908().method_8311(pos.method_10084()))) {
				addCached(Errand.PRAY, pos);
				return;
			}
			if (CitizenEntity.isShopDestination(state)) { addCached(Errand.SHOP, pos); return; }
			if (block == net.minecraft.class_2246.field_10504 || block == net.minecraft.class_2246.field_40276
					|| block == net.minecraft.class_2246.field_16330
					|| block == ModBlocks.JP_BOOKSHELF
					|| (block instanceof WardDecorBlock wd && wd.kind() == WardDecorBlock.Kind.BOOK_STACK)) {
				addCached(Errand.READ, pos);
				return;
			}
			if (((block instanceof CafeDecorBlock decor && decor.kind().seatHeight() > 0)
					|| (block instanceof HomeDecorBlock homeDecor
						&& (homeDecor.kind() == HomeDecorBlock.Kind.ZABUTON || homeDecor.kind() == HomeDecorBlock.Kind.LOW_SOFA))
					|| (block == ModBlocks.STREET_BENCH || (state.method_26164(net.minecraft.class_3481.field_15459)
					&& method_37908().method_8311(pos.method_10084()))))
					&& com.bratavo.entity.SeatEntity.isSeat(method_37908(), pos)) {
				addCached(Errand.REST, pos);
				return;
			}
			if (state.method_27852(net.minecraft.class_2246.field_10219)
					&& method_37908().method_8320(pos.method_10084()).method_26215()
					&& method_37908().method_8320(pos.method_10086(2)).method_26215()
					&& method_37908().method_8311(pos.method_10084())) {
				// Only about 1 in 8 open grass blocks is kept. This lets the six EXERCISE slots
				// come from across the area, not just the first grass found.
				if (method_59922().method_43048(8) == 0) addCached(Errand.EXERCISE, pos);
			}
		}

		private void addCached(Errand e, net.minecraft.class_2338 pos) {
			List<net.minecraft.class_2338> bucket = cachedPois.get(e);
			// Each bucket keeps only the first 6 matches in scan order. Later matches are ignored
			// until the next rebuild.
			if (bucket != null && bucket.size() < 6) bucket.add(pos.method_10062());
		}
		@Nullable private class_2338 targetSpot;

		private Errand pick() {
			long hour = localDayTime();
			int roll = method_59922().method_43048(100);
			if (shouldReturnHome()) return roll < 78 ? Errand.HOME : Errand.REST;
			if (secretGhoul && hour >= 12_000) {
				return roll < 45 ? Errand.PAYPHONE : roll < 75 ? Errand.SHOP : Errand.REST;
			}
			NpcMemory.CitizenRole role = memory.getRole();
			if (role == NpcMemory.CitizenRole.STUDENT) {
				if (hour < 3600) return roll < 40 ? Errand.BUS : roll < 75 ? Errand.READ : Errand.SHOP;
				if (hour < 9500) return roll < 42 ? Errand.READ : roll < 68 ? Errand.SHOP : roll < 86 ? Errand.REST : Errand.PAYPHONE;
				return roll < 38 ? Errand.HOME : roll < 66 ? Errand.EXERCISE : Errand.SHOP;
			}
			if (role == NpcMemory.CitizenRole.OFFICE_WORKER) {
				if (hour < 3200) return roll < 52 ? Errand.BUS : roll < 78 ? Errand.POST : Errand.SHOP;
				if (hour < 9600) return roll < 40 ? Errand.SHOP : roll < 72 ? Errand.PAYPHONE : Errand.REST;
				return roll < 50 ? Errand.HOME : roll < 80 ? Errand.BUS : Errand.SHOP;
			}
			if (role == NpcMemory.CitizenRole.ELDER) {
				if (hour < 3600) return roll < 36 ? Errand.PRAY : roll < 64 ? Errand.EXERCISE : Errand.POST;
				if (hour < 8500) return roll < 36 ? Errand.REST : roll < 68 ? Errand.SHOP : Errand.PRAY;
				return roll < 70 ? Errand.HOME : Errand.REST;
			}
			// MORNING
			if (hour < 3000) {
				return roll < 30 ? Errand.BUS : roll < 48 ? Errand.POST : roll < 68 ? Errand.EXERCISE
						: roll < 88 ? Errand.SHOP : Errand.PRAY;
			}
			// DAY
			if (hour < 9000) {
				return roll < 32 ? Errand.SHOP : roll < 52 ? Errand.READ : roll < 70 ? Errand.REST
						: roll < 88 ? Errand.PAYPHONE : Errand.PRAY;
			}
			// EVENING
			int homeShare = temperament == Temperament.CAUTIOUS ? 50 : 32;
			// CAUTIOUS citizens go home on rolls 0-49 and shop on 50-63 (14%). Everyone else goes
			// home on 0-31 and shops on 32-63 (32%).
			if (roll < homeShare) return Errand.HOME;
			return roll < 64 ? Errand.SHOP : roll < 84 ? Errand.BUS : Errand.PAYPHONE;
		}

		@Nullable private net.minecraft.class_2338 spotFor(Errand e) {
			long now = method_37908().method_8510();
			if (e == Errand.HOME) {
				if (home == null || !NpcPerception.isLoaded(method_37908(), home)) return null;
				// Within 6 blocks of home (36 is 6 squared), the citizen picks a home activity
				// block instead of home itself. Farther away, it walks to home.
				if (method_5649(home.method_10263() + .5, home.method_10264(), home.method_10260() + .5) <= 36.0) {
					boolean cozyTime = shouldReturnHome() || method_5649(home.method_10263() + .5, home.method_10264(), home.method_10260() + .5) <= 144.0;
					if (!cozyTime) return null;
					List<class_2338> homeSpots = new java.util.ArrayList<>();
					for (class_2338 pos : class_2338.method_10097(home.method_10069(-6, -2, -6), home.method_10069(6, 2, 6))) {
						if (!NpcPerception.isLoaded(method_37908(), pos) || memory.isFailedTarget(pos, now)) continue;
						net.minecraft.class_2680 state = method_37908().method_8320(pos);
						// Skips activity blocks within 1.5 blocks (2.25 is 1.5 squared) and blocks
						// another citizen already occupies.
						if (!isHomeActivityBlock(state) || !(method_5649(pos.method_10263() + .5, pos.method_10264(), pos.method_10260() + .5) > 2.25) || !free(pos)) continue;
						homeSpots.add(pos.method_10062());
					}
					if (!homeSpots.isEmpty()) return homeSpots.get(method_59922().method_43048(homeSpots.size()));
					return null;
				}
				return home;
			}
			List<net.minecraft.class_2338> candidates = cachedPois.get(e);
			if (candidates == null || candidates.isEmpty()) return null;
			// In dark hours cautious or very nervous citizens only pick a spot that
			// is lit (light level > 7 on the block above), so they never walk into pitch darkness.
			boolean darkHours = method_37908().method_23886() || localDayTime() >= 11_500L;
			boolean avoidDark = darkHours && !secretGhoul
					&& (temperament == Temperament.CAUTIOUS || nervousTicks > 400);
			List<net.minecraft.class_2338> valid = new java.util.ArrayList<>(candidates.size());
			for (net.minecraft.class_2338 pos : candidates) {
				if (!NpcPerception.isLoaded(method_37908(), pos) || isDangerZone(pos)
						|| memory.isFailedTarget(pos, now)
						|| (avoidDark && method_37908().method_22339(pos.method_10084()) <= 7)
						|| !(method_5649(pos.method_10263() + .5, pos.method_10264(), pos.method_10260() + .5) > 16.0)
						|| !fits(e, pos) || !free(pos)) continue;
				valid.add(pos);
			}
			if (valid.isEmpty()) return null;
			return valid.get(method_59922().method_43048(valid.size()));
		}

		private boolean isHomeActivityBlock(net.minecraft.class_2680 state) {
			if (state.method_26204() instanceof HomeDecorBlock hd) {
				return hd.kind() == HomeDecorBlock.Kind.KOTATSU
						|| hd.kind() == HomeDecorBlock.Kind.LOW_TV
						|| hd.kind() == HomeDecorBlock.Kind.JP_BOOKSHELF
						|| hd.kind() == HomeDecorBlock.Kind.LOW_SOFA
						|| hd.kind() == HomeDecorBlock.Kind.ZABUTON;
			}
			if (state.method_26204() instanceof WardDecorBlock wd) {
				return wd.kind() == WardDecorBlock.Kind.KAMIDANA
						|| wd.kind() == WardDecorBlock.Kind.TEA_SET
						|| wd.kind() == WardDecorBlock.Kind.BONSAI
						|| wd.kind() == WardDecorBlock.Kind.BOOK_STACK;
			}
			return false;
		}

		/**
		 * Rechecks a cached spot against the live world, since the block may have changed since
		 * the scan.
		 */
		private boolean fits(Errand e, net.minecraft.class_2338 pos) {
			if (!NpcPerception.isLoaded(method_37908(), pos)) return false;
			net.minecraft.class_2680 state = method_37908().method_8320(pos);
			net.minecraft.class_2248 block = state.method_26204();
			return switch (e) {
				case SHELTER -> false;
				case POST -> block == ModBlocks.MAILBOX
						|| (block instanceof WardDecorBlock wd && wd.kind() == WardDecorBlock.Kind.POST_BOX);
				case SHOP -> isShopDestination(state);
				case PAYPHONE -> block == ModBlocks.PAYPHONE;
				case READ -> block == net.minecraft.class_2246.field_10504
						|| block == net.minecraft.class_2246.field_40276
						|| block == net.minecraft.class_2246.field_16330
						|| block == ModBlocks.JP_BOOKSHELF
						|| (block instanceof WardDecorBlock wd && wd.kind() == WardDecorBlock.Kind.BOOK_STACK);
				case REST -> ((block instanceof CafeDecorBlock decor && decor.kind().seatHeight() > 0)
						|| (block instanceof HomeDecorBlock homeDecor
							&& (homeDecor.kind() == HomeDecorBlock.Kind.ZABUTON || homeDecor.kind() == HomeDecorBlock.Kind.LOW_SOFA))
						|| (block == ModBlocks.STREET_BENCH || (state.method_26164(net.minecraft.class_3481.field_15459) && method_37908().method_8311(pos.method_10084()))))
						&& com.bratavo.entity.SeatEntity.isSeat(method_37908(), pos);
				case EXERCISE -> state.method_27852(net.minecraft.class_2246.field_10219)
						&& method_37908().method_8320(pos.method_10084()).method_26215()
						&& method_37908().method_8320(pos.method_10086(2)).method_26215()
						&& method_37908().method_8311(pos.method_10084());
				case BUS -> block == ModBlocks.BUS_STOP;
				case PRAY -> block == net.minecraft.class_2246.field_16332
						|| (block instanceof WardDecorBlock wd
							&& (wd.kind() == WardDecorBlock.Kind.KAMIDANA || wd.kind() == WardDecorBlock.Kind.TORO_LANTERN))
						|| (block == ModBlocks.PAPER_LANTERN && method_37908().method_8311(pos.method_10084()));
				case HOME -> false;
			};
		}

		/** Another citizen is squatting this spot -> try someplace else. */
		private boolean free(net.minecraft.class_2338 pos) {
			// A spot counts as taken if any other citizen is within 1.2 blocks horizontally or 1
			// block vertically of it.
			return method_37908().method_8390(CitizenEntity.class,
					new net.minecraft.class_238(pos).method_1009(1.2, 1.0, 1.2),
					c -> c != CitizenEntity.this).isEmpty();
		}

		@Nullable private net.minecraft.class_2338 standSpot;
		private Errand errand = Errand.SHOP;
		private int walkTicks;
		private int stayTicks;
		private int retries;

		@Override
		public boolean method_6266() {
			if (brainMode.isDisrupted()) return false;
			if (isHostingGuest()) return false;
			if (isVisitingNeighbor()) return false;
			if (targetSpot == null || fright > 0 || method_5765() || isDrinkingCoffee()) return false;
			// Outside dry daytime, only HOME and REST continue, plus SHELTER while it rains.
			if (!(method_37908().method_8530() && !method_37908().method_8419())
					&& errand != Errand.HOME && errand != Errand.REST
					&& !(errand == Errand.SHELTER && method_37908().method_8419())) return false;
			// The goal ends once both the walk budget and the stay time have run out.
			return walkTicks > 0 || stayTicks > 0;
		}

		@Override
		public void method_6269() {
			activeGoalName = "Errand:" + errand.name();
			memory.setCurrentIntent(activeGoalName);
			// Sets a walk budget of 280 ticks. The stay time only starts after arrival.
			walkTicks = 280;
			stayTicks = 0;
			retries = 0;
			if (standSpot != null) {
				// Elders never sprint and SHELTER always does. Other errands, except HOME, sprint
				// 1 time in 12 when the spot is over 10 blocks away (100 is 10 squared).
				boolean sprint = memory.getRole() == NpcMemory.CitizenRole.ELDER ? false
						: (errand == Errand.SHELTER
						|| (errand != Errand.HOME && method_5649(standSpot.method_10263() + .5, standSpot.method_10264(), standSpot.method_10260() + .5) > 100.0
								&& method_59922().method_43048(12) == 0));
				setHurrying(sprint);
				double mult = (errand == Errand.HOME || errand == Errand.POST) ? 1.18 : 1.05;
				// Walking speed is 0.90 x 1.18 = 1.062 for HOME and POST, and 0.90 x 1.05 = 0.945
				// for other errands.
				double speed = sprint ? 1.20 : 0.90 * mult;
				method_5942().method_6337(standSpot.method_10263() + .5, standSpot.method_10264(), standSpot.method_10260() + .5, speed);
			}
		}

		@Override
		public void method_6268() {
			if (targetSpot == null) return;
			if (stayTicks > 0) {
				stayTicks--;
				if (errand != Errand.EXERCISE)
					method_5988().method_6230(targetSpot.method_10263() + .5, targetSpot.method_10264() + .8,
							targetSpot.method_10260() + .5, 30F, 30F);
				// Swings a hand at stayTicks 10, 55, 100 and so on. One swing in three also plays
				// a sound with pitch 0.9-1.1.
				if (errand == Errand.SHOP && stayTicks % 45 == 10) {
					method_6104(class_1268.field_5808);
					if (method_59922().method_43048(3) == 0)
						method_5783(class_3417.field_15197, .25F, .9F + method_59922().method_43057() * .2F);
				}
				if (stayTicks == 0) {
					// The citizen is only removed at the end of a bus stay. The removal needs no
					// home and no player within 20 blocks.
					if (errand == Errand.BUS && home == null
							&& method_37908().method_18460(CitizenEntity.this, 20.0) == null) {
						method_31472(); // no home and no player near -> leaves on the bus
					} else {
						targetSpot = null;
					}
				}
				return;
			}
			walkTicks--;
			double sq = standSpot == null ? Double.MAX_VALUE
					: method_5649(standSpot.method_10263() + .5, standSpot.method_10264(),
							standSpot.method_10260() + .5);
			// Arrival means within about 1.12 blocks (1.25 squared distance). HOME skips the line
			// of sight check.
			if (sq <= 1.25 && (errand == Errand.HOME || hasLineOfSightToSpot(targetSpot))) {
				method_5942().method_6340();
				walkTicks = 0;
				arrive();
				return;
			}
			// Re-path when the path is idle (checked every 30 ticks) or movement was blocked.
			if ((walkTicks % 30 == 0 && method_5942().method_6357())
					|| moveControlBlockedRecently(4)) {
				// The first two triggers re-path. The third marks the target as failed, so spotFor
				// skips it.
				if (++retries > 2) {
					// Too many retries: remember the spot as failed and give up on it.
					memory.markFailedTarget(targetSpot, method_37908().method_8510());
					targetSpot = null;
				} else {
					standSpot = approach(targetSpot);
					// Home spots may be stood on directly when no approach spot is found.
					if (standSpot == null && errand == Errand.HOME && canStandAt(targetSpot))
						standSpot = targetSpot;
					if (standSpot == null) {
						memory.markFailedTarget(targetSpot, method_37908().method_8510());
						targetSpot = null; // no reachable spot -> give up on this destination
					} else {
						// Re-paths use this fixed speed, whatever speed the goal started with.
						method_5942().method_6337(standSpot.method_10263() + .5, standSpot.method_10264(),
								standSpot.method_10260() + .5, 1.0080000000000002);
					}
				}
			}
		}

	}
}
