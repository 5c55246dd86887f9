package com.bratavo.entity;

import com.bratavo.ghoul.Abilities;
import com.bratavo.ghoul.KaguneBearer;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.registry.ModEntities;
import com.bratavo.registry.ModSounds;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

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
 */
public class UkakuShardEntity extends class_1676 {

	public static final int MAX_LIFETIME = 30; // ticks before it crumbles on its own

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
		// No synced data.
	}

	@Override
	public void method_5773() {
		super.method_5773();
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
			shatter(block.method_17784());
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
				Abilities.hurt(owner, this, target, damage, true);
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
		if (field_6012 >= MAX_LIFETIME) method_31472();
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

	private class_2390 trail() {
		// Match the shooter's own kagune glow, if it has one.
		if (trail == null) {
			trail = TRAIL;
			if (method_24921() instanceof KaguneBearer b && b.kaguneKind() != null) {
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
	}

	@Override
	protected void method_5652(class_2487 tag) {
		super.method_5652(tag);
		tag.method_10548("damage", damage);
	}
}
