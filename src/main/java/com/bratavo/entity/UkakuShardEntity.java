package com.bratavo.entity;

import com.bratavo.ghoul.Abilities;
import com.bratavo.ghoul.KaguneBearer;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.ToukaMoves;
import com.bratavo.registry.ModEntities;
import com.bratavo.registry.ModSounds;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1676;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;

import org.joml.Vector3f;

/**
 * A ukaku shard, flung as a ranged attack.
 *
 * <p>Flies straight without gravity, passes through up to {@code pierce}
 * extra targets and shatters on blocks, on its last target, or after
 * {@link #MAX_LIFETIME} ticks.
 *
 * <p>Its {@link #mode()} says what it is doing: 0 flying, 1 stuck in a host as
 * a mark, 2 lying on the ground as a mine, 3 circling its host, 4 lobbed as a
 * mine that falls until it lands.
 */
public class UkakuShardEntity extends class_1676 {

	public static final int MAX_LIFETIME = 30; // ticks before it crumbles on its own

	private static final class_2940<Integer> MODE = class_2945.method_12791(UkakuShardEntity.class, class_2943.field_13327);
	private static final class_2940<Boolean> ELECTRIC = class_2945.method_12791(UkakuShardEntity.class, class_2943.field_13323);
	private static final class_2940<Integer> SCARLET_VOLLEY = class_2945.method_12791(UkakuShardEntity.class, class_2943.field_13327);
	/** An ARGB trail colour set by the caster; 0 means none. */
	private static final class_2940<Integer> COLOR = class_2945.method_12791(UkakuShardEntity.class, class_2943.field_13327);

	/** Fall per tick of a lobbed mine (mode 4), applied before each move. */
	private static final double LOB_GRAVITY = 0.06;
	/** How far a circling shard (mode 3) keeps from its host, how high, and how far it turns a tick. */
	private static final double ORBIT_RADIUS = 1.6;
	private static final double ORBIT_HEIGHT = 1.3;
	private static final float ORBIT_SPEED = 0.2f;
	/** Turn rate used when seeking a body with no steerTurn of its own. */
	private static final float SEEK_TURN = 0.35f;

	private static final class_2390 TRAIL =
			new class_2390(rgb(KaguneKind.TOUKA.glowColor()), 0.45f);

	private class_2390 trail;

	/**
	 * The alpha byte is ignored.
	 */
	private static Vector3f rgb(int argb) {
		return new Vector3f(
				((argb >> 16) & 0xFF) / 255f,
				((argb >> 8) & 0xFF) / 255f,
				(argb & 0xFF) / 255f);
	}

	/** Entities already struck mid-flight, so a shard isn't double-dipped. */
	private final IntSet alreadyHit = new IntOpenHashSet();

	private float damage = 4f;
	/** How many extra targets a shard will pass through on top of the first. */
	private int pierce = 0;

	/** Entity id of the body a mark is stuck in or a circling shard turns around; -1 for none. */
	private int host = -1;
	/** The host's UUID as read from saved data, resolved to {@link #host} once it is loaded. */
	private UUID hostUuid;
	/** Where a mark sits relative to its host's position. */
	private class_243 offset = class_243.field_1353;
	/** Current angle of a circling shard, in radians. */
	private float orbitAngle;

	/** Ticks left before it expires. */
	public int life = MAX_LIFETIME;
	/** A player's shard that lands a hit leaves a mark in the target. */
	public boolean marking;
	/** A body the shard homes in on while it flies. */
	public class_1309 seek;
	/** A roped anchor: it reels its owner to a block or drags a body back instead of doing its own damage. */
	public boolean anchor;
	/** A point the shard turns toward while it flies, by {@link #steerTurn} of the way each tick. */
	public class_243 steerTarget;
	public float steerTurn;
	/** A hit also sets off the owner's marks in the target once there are enough of them. */
	public boolean stormOverload;
	/** Asked once per struck body; only those it accepts take damage. */
	public Predicate<class_1309> damageFilter;
	/** Called after a player's shard hurts a body. */
	public BiConsumer<class_3222, class_1309> onHit;

	public UkakuShardEntity(class_1299<? extends UkakuShardEntity> type, class_1937 level) {
		super(type, level);
		// Flies straight, so it has no gravity.
		method_5875(true);
	}

	public UkakuShardEntity(class_1937 level, class_1309 shooter, float damage, int pierce) {
		this(ModEntities.UKAKU_SHARD, level);
		method_7432(shooter);
		this.damage = damage;
		this.pierce = pierce;
		// Spawned 0.1 below the shooter's eye height.
		method_5814(shooter.method_23317(), shooter.method_23320() - 0.1, shooter.method_23321());
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
		// The renderer reads the mode, the electric flag and the volley; the trail reads the colour.
		builder.method_56912(MODE, 0);
		builder.method_56912(ELECTRIC, false);
		builder.method_56912(SCARLET_VOLLEY, 0);
		builder.method_56912(COLOR, 0);
	}

	public int mode() {
		return field_6011.method_12789(MODE);
	}

	/** Switches to {@code mode} with {@code ticks} of life left. */
	public void setMode(int mode, int ticks) {
		field_6011.method_12778(MODE, mode);
		life = ticks;
	}

	/** Entity id of the body this shard is stuck in or circles. */
	public int host() {
		return host;
	}

	/** Ticks since the shard was spawned. */
	public int age() {
		return field_6012;
	}

	public boolean isElectric() {
		return field_6011.method_12789(ELECTRIC);
	}

	public void setElectric(boolean electric) {
		field_6011.method_12778(ELECTRIC, electric);
	}

	/** Lobbed mines and circling shards tumble as they go. */
	public boolean spins() {
		int mode = mode();
		return mode == 3 || mode == 4;
	}

	/** Which scarlet volley (1 to 3) this shard belongs to; 0 for an ordinary shard. */
	public int scarletVolley() {
		return field_6011.method_12789(SCARLET_VOLLEY);
	}

	public void setScarletVolley(int volley) {
		field_6011.method_12778(SCARLET_VOLLEY, volley);
	}

	/** Colours the trail with {@code argb} instead of the shooter's glow. */
	public void setColor(int argb) {
		field_6011.method_12778(COLOR, argb);
		trail = null;
	}

	public float getDamage() {
		return damage;
	}

	/** Sends the shard circling around {@code center}, starting at {@code angle} radians, for {@code ticks}. */
	public void orbit(class_1297 center, float angle, int ticks) {
		host = center.method_5628();
		orbitAngle = angle;
		setMode(3, ticks);
		method_33574(orbitPoint(center));
		method_18799(class_243.field_1353);
	}

	/** Fires a circling (or any) shard off along {@code dir} at {@code speed}, as a fresh flight. */
	public void launch(class_243 dir, float speed) {
		setMode(0, MAX_LIFETIME);
		host = -1;
		// Bodies cut while circling can be struck again in flight.
		alreadyHit.clear();
		method_7485(dir.field_1352, dir.field_1351, dir.field_1350, speed, 0.0F);
	}

	/** Sticks the shard into {@code target} at {@code at} as a mark lasting {@code ticks}. */
	public void stick(class_1309 target, class_243 at, int ticks) {
		host = target.method_5628();
		offset = at.method_1020(target.method_19538());
		setMode(1, ticks);
		method_33574(at);
		method_18799(class_243.field_1353);
	}

	/** Crumbles quietly, without a blast: a mark or mine making room for a new one. */
	public void fade() {
		if (method_37908() instanceof class_3218 level) {
			class_243 at = method_19538();
			level.method_14199(trail(), at.field_1352, at.field_1351, at.field_1350, 4, 0.08, 0.08, 0.08, 0.02);
		}
		method_31472();
	}

	@Override
	public void method_5773() {
		super.method_5773();
		int mode = mode();
		// Marks, mines and circling shards are placed by the server; the client only draws them.
		if (mode == 1 || mode == 2 || mode == 3) {
			if (method_37908() instanceof class_3218 level) {
				if (mode == 1) stuckTick(level);
				else if (mode == 2) mineTick(level);
				else orbitTick(level);
			}
			return;
		}
		// A lobbed mine falls; a flying shard may steer.
		if (mode == 4) {
			method_18799(method_18798().method_1031(0.0, -LOB_GRAVITY, 0.0));
		} else if (!method_37908().field_9236) {
			steer();
		}
		class_243 pos = method_19538();
		class_243 vel = method_18798();
		class_243 next = pos.method_1019(vel);

		// Keep the shard oriented along its travel.
		double horizontal = Math.sqrt(vel.field_1352 * vel.field_1352 + vel.field_1350 * vel.field_1350);
		// 57.29577951308232 is degrees per radian.
		method_36456((float) (Math.atan2(vel.field_1352, vel.field_1350) * 57.29577951308232));
		method_36457((float) (Math.atan2(vel.field_1351, horizontal) * 57.29577951308232));

		// The client only advances the shard. All hits and shattering happen on the server.
		if (method_37908().field_9236) {
			// The client moves the shard itself and draws its trail.
			method_37908().method_8406(trail(), pos.field_1352, pos.field_1351, pos.field_1350, 0, 0, 0);
			method_33574(next);
			return;
		}

		// Blocks stop it.
		class_239 block = method_37908().method_17742(new class_3959(pos, next,
				class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
		// Block hits are checked before entities, so a target behind a wall within this tick's
		// step is never struck.
		if (block.method_17783() != class_239.class_240.field_1333) {
			if (mode == 4) {
				// A lobbed mine settles where it lands and waits out the rest of its life.
				method_33574(block.method_17784());
				method_18799(class_243.field_1353);
				setMode(2, life);
			} else if (anchor && method_24921() instanceof class_3222 owner) {
				method_33574(block.method_17784());
				ToukaMoves.anchorBlock(owner, this, block.method_17784());
				method_31472();
			} else {
				shatter(block.method_17784());
			}
			return;
		}

		// A lobbed mine hits no one on the way down.
		if (mode == 4) {
			method_33574(next);
			if (--life <= 0) expire();
			return;
		}

		// Entities in the swept box are hit. For a player's shard, Abilities
		// decides who may be hit.
		if (method_24921() instanceof class_3222 owner) {
			// The box is swept along this tick's motion and grown by 0.35, so targets beside the
			// path are caught.
			class_238 box = method_5829().method_18804(vel).method_1014(0.35);
			for (var target : method_37908().method_8390(class_1309.class, box,
					e -> Abilities.canHit(owner, e))) {
				// Entity ids persist across ticks, so a target is hit at most once per shard.
				if (!alreadyHit.add(target.method_5628())) continue;
				if (anchor) {
					// The anchor does its own damage and drag; the shard itself is spent.
					ToukaMoves.anchorEntity(owner, this, target);
					method_31472();
					return;
				}
				if ((damageFilter == null || damageFilter.test(target))
						&& Abilities.hurt(owner, this, target, damage, true)) {
					landed(owner, target);
				}
				// pierce is decremented after the test. With pierce 0 the first hit shatters; with
				// pierce 2, three targets are hit.
				if (pierce-- <= 0) { shatter(target.method_5829().method_1005()); return; }
			}
		}

		class_1297 owner = method_24921();
		// The player and mob branches are exclusive. An ownerless shard hits no one and only flies
		// until its lifetime ends.
		if (owner instanceof class_1309 living && !(owner instanceof class_3222)) {
			class_238 box = method_5829().method_18804(vel).method_1014(0.35);
			for (class_1309 target : method_37908().method_8390(class_1309.class, box,
					e -> e != living && e.method_5805() && !e.method_7325()
							&& e.getClass() != living.getClass())) {
				if (!alreadyHit.add(target.method_5628())) continue;
				target.method_5643(method_48923().method_48800(this, living), damage);
				if (pierce-- <= 0) { shatter(target.method_5829().method_1005()); return; }
			}
		}

		method_33574(next);
		// The shard expires silently, without shatter sound or particles.
		if (--life <= 0) expire();
	}

	/** What a player's shard does to a body it has just hurt. */
	private void landed(class_3222 owner, class_1309 target) {
		if (marking) ToukaMoves.mark(owner, target, method_19538());
		if (isElectric()) ToukaMoves.electricHit(owner, target);
		// After the mark above, so it counts toward the overload.
		if (stormOverload) ToukaMoves.overloadMarks(owner, target);
		if (onHit != null) onHit.accept(owner, target);
	}

	/** Turns the flight toward the seeked body or the steer point. */
	private void steer() {
		class_243 vel = method_18798();
		double speed = vel.method_1033();
		if (speed < 1.0e-4) return;
		boolean seeking = seek != null && seek.method_5805();
		class_243 at = seeking ? seek.method_5829().method_1005() : steerTarget;
		if (at == null) return;
		class_243 want = at.method_1020(method_19538());
		// Within one step of the steer point it flies on straight, so it does not circle the point.
		if (!seeking && want.method_1033() <= speed) {
			steerTarget = null;
			return;
		}
		float turn = steerTurn > 0 ? steerTurn : SEEK_TURN;
		class_243 dir = vel.method_1029().method_35590(want.method_1029(), turn);
		if (dir.method_1027() < 1.0e-8) return;
		method_18799(dir.method_1029().method_1021(speed));
	}

	/** A mark follows its host and goes when the host dies or its life runs out. */
	private void stuckTick(class_3218 level) {
		if (!(hostEntity(level) instanceof class_1309 target) || !target.method_5805() || --life <= 0) {
			method_31472();
			return;
		}
		method_33574(target.method_19538().method_1019(offset));
	}

	/** A mine waits for anything its owner may hit to step on it, and goes off when its life runs out. */
	private void mineTick(class_3218 level) {
		if (--life <= 0) {
			expire();
			return;
		}
		if (method_24921() instanceof class_3222 owner) {
			List<class_1309> near = level.method_8390(class_1309.class, method_5829().method_1014(0.5),
					e -> Abilities.canHit(owner, e));
			if (!near.isEmpty()) ToukaMoves.mineTripped(owner, this, near.get(0));
		}
	}

	/** A circling shard keeps its place around its host and cuts whatever it passes through. */
	private void orbitTick(class_3218 level) {
		class_1297 center = hostEntity(level);
		if (center == null || !center.method_5805() || --life <= 0) {
			method_31472();
			return;
		}
		orbitAngle += ORBIT_SPEED;
		class_243 at = orbitPoint(center);
		// The step is kept as motion so the shard faces along its circle.
		class_243 step = at.method_1020(method_19538());
		method_18799(step);
		double horizontal = Math.sqrt(step.field_1352 * step.field_1352 + step.field_1350 * step.field_1350);
		method_36456((float) (Math.atan2(step.field_1352, step.field_1350) * 57.29577951308232));
		method_36457((float) (Math.atan2(step.field_1351, horizontal) * 57.29577951308232));
		method_33574(at);
		if (method_24921() instanceof class_3222 owner) {
			for (class_1309 target : level.method_8390(class_1309.class, method_5829().method_1014(0.35),
					e -> Abilities.canHit(owner, e))) {
				// Each body is cut once per shard while it circles.
				if (!alreadyHit.add(target.method_5628())) continue;
				if (Abilities.hurt(owner, this, target, damage, true)) ToukaMoves.ringCut(owner, this, target);
			}
		}
	}

	private class_1297 hostEntity(class_3218 level) {
		if (host == -1 && hostUuid != null) {
			class_1297 found = level.method_14190(hostUuid);
			if (found != null) host = found.method_5628();
		}
		return level.method_8469(host);
	}

	private class_243 orbitPoint(class_1297 center) {
		return center.method_19538().method_1031(
				Math.cos(orbitAngle) * ORBIT_RADIUS, ORBIT_HEIGHT, Math.sin(orbitAngle) * ORBIT_RADIUS);
	}

	/** The end of its life: an anchor that caught nothing, a mine going off, or a plain crumble. */
	private void expire() {
		int mode = mode();
		if (anchor) {
			ToukaMoves.anchorMissed(this);
			method_31472();
		} else if ((mode == 2 || mode == 4) && method_24921() instanceof class_3222 owner) {
			// Sets the mine off and discards it.
			ToukaMoves.mineExpired(owner, this);
		} else {
			method_31472();
		}
	}

	/** Break apart at {@code at} with sound and particles, then discard. */
	private void shatter(class_243 at) {
		// shatter is only reached after tick has returned on the client, so the level here is a
		// server level.
		var level = (class_3218) method_37908();
		level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, ModSounds.SHARD, class_3419.field_15248, 0.85f, 1.4f);
		level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_26942, class_3419.field_15248, 0.9f, 1.5f);
		level.method_14199(trail(), at.field_1352, at.field_1351, at.field_1350, 8, 0.16, 0.16, 0.16, 0.05);
		level.method_14199(class_2398.field_11205, at.field_1352, at.field_1351, at.field_1350, 5, 0.15, 0.15, 0.15, 0.2);
		method_31472();
	}

	public class_2390 trail() {
		// A colour set by the caster wins; otherwise match the shooter's own kagune glow, if it
		// has one.
		if (trail == null) {
			trail = TRAIL;
			int color = field_6011.method_12789(COLOR);
			if (color != 0) {
				trail = new class_2390(rgb(color), 0.45f);
			} else if (method_24921() instanceof KaguneBearer b && b.kaguneKind() != null) {
				// A glow of 0 falls back to the kind's default colour.
				int glow = b.kaguneGlow() != 0 ? b.kaguneGlow() : b.kaguneKind().glowColor();
				trail = new class_2390(rgb(glow), 0.45f);
			}
		}
		return trail;
	}

	/** The owner, or the shard itself when it has none. */
	public class_1297 shooter() {
		class_1297 owner = method_24921();
		return owner != null ? owner : this;
	}

	@Override
	protected void method_5749(class_2487 tag) {
		super.method_5749(tag);
		if (tag.method_10545("damage")) damage = tag.method_10583("damage");
		if (tag.method_10545("mode")) setMode(tag.method_10550("mode"), tag.method_10550("life"));
		if (tag.method_10545("pierce")) pierce = tag.method_10550("pierce");
		if (tag.method_25928("host")) hostUuid = tag.method_25926("host");
		if (tag.method_10545("offsetX")) {
			offset = new class_243(tag.method_10574("offsetX"), tag.method_10574("offsetY"), tag.method_10574("offsetZ"));
		}
		if (tag.method_10545("orbitAngle")) orbitAngle = tag.method_10583("orbitAngle");
	}

	@Override
	protected void method_5652(class_2487 tag) {
		super.method_5652(tag);
		tag.method_10548("damage", damage);
		tag.method_10569("mode", mode());
		tag.method_10569("life", life);
		tag.method_10569("pierce", pierce);
		class_1297 h = method_37908().method_8469(host);
		if (h != null) tag.method_25927("host", h.method_5667());
		else if (hostUuid != null) tag.method_25927("host", hostUuid);
		tag.method_10549("offsetX", offset.field_1352);
		tag.method_10549("offsetY", offset.field_1351);
		tag.method_10549("offsetZ", offset.field_1350);
		tag.method_10548("orbitAngle", orbitAngle);
	}
}
