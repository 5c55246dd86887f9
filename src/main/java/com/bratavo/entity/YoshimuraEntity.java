/*
 * Runs one NPC that switches between two forms, kept in synced tracked flags: a calm counter
 * keeper and a boss form. Damage drives the switch. A hit from a living attacker on the calm form
 * calls becomeOwl. Lethal damage on the boss calls giveIn and then becomeMan, and 201
 * fighting-free ticks also revert it. Each server tick, method_6007 either runs owlTick, which
 * counts down the attack timers and schedules delayed hits through Tasks.later, or runs the
 * counter routine. That routine covers deduplication, parcels, siphon use and facing, each keyed
 * to a multiple of the tick counter.
 */
package com.bratavo.entity;

import com.bratavo.block.CoffeeSiphonBlock;
import com.bratavo.entity.ai.NpcBrainMode;
import com.bratavo.entity.ai.NpcDebugInfo;
import com.bratavo.entity.ai.NpcPerception;
import com.bratavo.entity.ai.Sight;
import com.bratavo.ghoul.Fx;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.GhoulEvents;
import com.bratavo.ghoul.Impact;
import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.KaguneBearer;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneMotion;
import com.bratavo.ghoul.MobMotions;
import com.bratavo.registry.ModBlocks;
import com.bratavo.registry.ModItems;
import com.bratavo.registry.ModSounds;
import com.bratavo.util.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1259;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1303;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1347;
import net.minecraft.class_1361;
import net.minecraft.class_1366;
import net.minecraft.class_1399;
import net.minecraft.class_1655;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_8103;

import org.jetbrains.annotations.Nullable;

/**
 * Yoshimura, the manager of Anteiku. While calm he tends the counter, hands
 * meat parcels to ghoul players on a cooldown and now and then brews or pours
 * at a nearby coffee siphon. When struck he turns into the owl, a boss with a
 * second phase below 30% health, which yields instead of dying and then rests
 * for a game day.
 */
public class YoshimuraEntity extends class_1314 implements Animated, class_1655, KaguneBearer, NpcDebugInfo {
	public static final int PARCEL_FLESH = 2;
	/** Ticks between two parcels for the same player. */
	public static final long PARCEL_COOLDOWN_TICKS = 12_000L;
	public static final float OWL_HEIGHT = 1.4f;
	public static final float MANAGER_HEIGHT = 2.1f;
	/**
	 * Maximum health in boss form; the second phase starts at 30% of it, 320 × 0.3 = 96 health.
	 */
	private static final float OWL_HEALTH = 320f;
	/**
	 * Maximum health in manager form. It is also restored on load, so any saved health above 100
	 * is cut down to it.
	 */
	private static final float MAN_HEALTH = 100f;
	/**
	 * Added sideways on both horizontal axes of the melee attack box in owl form, with 0.8 added
	 * vertically.
	 */
	private static final double OWL_REACH = 2.6;
	/** Accent colour of the owl's effects. */
	private static final int OWL_GLOW = 0xE83050;
	private static final int LINES = 4;

	/**
	 * Synced form flag. Clients read it for the size override, the looping animation and the phase
	 * 2 particles, and a change to it makes method_5674 refresh the size.
	 */
	private static final class_2940<Boolean> OWL = class_2945.method_12791(YoshimuraEntity.class, class_2943.field_13323);
	/**
	 * Synced second-phase flag. It is cleared whenever the form changes in either direction, so it
	 * is only ever true while OWL is true.
	 */
	private static final class_2940<Boolean> PHASE_2 = class_2945.method_12791(YoshimuraEntity.class, class_2943.field_13323);

	/**
	 * Counter position. While it is null the routine in method_6007 stops after the parcel step:
	 * no deduplication, no siphon use, no return home and no facing.
	 */
	@Nullable
	private class_2338 home;
	private float homeYaw;
	/**
	 * Only its size is read, in npcSocialSummary.
	 */
	private final Map<UUID, Long> greeted = new HashMap<>();
	/**
	 * Debug text and game time of the last parcel, brew or pour, reported by npcLastEvent.
	 */
	private String lastEvent = "tending_counter";
	private long lastEventTick;
	private int nextLine;

	private final class_3213 bossBar = new class_3213(
			class_2561.method_43471("entity.bratavo.owl"),
			class_1259.class_1260.field_5784, class_1259.class_1261.field_5791);
	/** Ticks without a fight; past 200 the owl turns back into the manager. */
	private int calm;
	/**
	 * Tick countdowns for the four owl attacks. An attack may fire once its counter reaches zero
	 * and its range and sight checks pass; firing resets the counter to a cooldown that is shorter
	 * in phase 2.
	 */
	private int volley;
	private int leap;
	private int cleave;
	private int roar;
	/**
	 * Set by the first roar of either kind, so the one-off roar at 55% health only fires if no
	 * cooldown roar came first.
	 */
	private boolean enragedRoarDone;
	/** Game time until which attacks no longer wake the owl. */
	private long restUntil;

	public YoshimuraEntity(class_1299<? extends YoshimuraEntity> type, class_1937 level) {
		super(type, level);
		method_5971();
	}

	public static class_5132.class_5133 createAttributes() {
		// Base values for the manager form. becomeOwl, triggerPhase2 and becomeMan overwrite
		// several of them while the game runs. The first value must match MAN_HEALTH because
		// method_5749 resets it to that.
		return class_1314.method_26828()
				.method_26868(class_5134.field_23716, MAN_HEALTH)
				.method_26868(class_5134.field_23719, 0.25d)
				.method_26868(class_5134.field_23721, 14.0d)
				.method_26868(class_5134.field_23724, 12.0d)
				.method_26868(class_5134.field_23717, 40.0d)
				.method_26868(class_5134.field_23718, 1.0d);
	}

	/** Sets the counter position and the facing he keeps there. */
	public void setHome(class_2338 pos, float yaw) {
		this.home = pos.method_10062();
		this.homeYaw = yaw;
	}

	@Override
	protected void method_5959() {
		field_6201.method_6277(0, new class_1347(this));
		// The attack goal may only start or continue while in owl form, so the manager never
		// chases the target that class_1399 may still set.
		field_6201.method_6277(1, new class_1366(this, 1.5D, true) {
			@Override
			public boolean method_6264() {
				return isOwl() && super.method_6264();
			}
			@Override
			public boolean method_6266() {
				return isOwl() && super.method_6266();
			}
		});
		// Looks at players within 6 blocks in either form; the owl's attack goal has a higher
		// priority.
		field_6201.method_6277(2, new class_1361(this, class_1657.class, 6.0f));
		field_6185.method_6277(1, new class_1399(this));
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
		super.method_5693(builder);
		builder.method_56912(OWL, false);
		builder.method_56912(PHASE_2, false);
	}

	public boolean isOwl() {
		return field_6011.method_12789(OWL);
	}

	public boolean isPhase2() {
		return field_6011.method_12789(PHASE_2);
	}

	/* KaguneBearer: the kagune is only out, as a kakuja, in owl form. */

	@Override
	public KaguneKind kaguneKind() {
		return KaguneKind.AYATO;
	}

	@Override
	public int kaguneLevel() {
		return 48;
	}

	@Override
	public boolean kaguneOut() {
		return isOwl();
	}

	@Override
	public boolean kaguneKakuja() {
		return isOwl();
	}

	@Override
	public float kaguneScale() {
		return 1.85f;
	}

	@Override
	public String kaguneModel() {
		return "owl";
	}

	@Override
	public void method_5711(byte id) {
		// MobMotions gets the status byte first, and only bytes it does not handle reach the
		// default handling.
		if (!MobMotions.handle(this, id)) {
			super.method_5711(id);
		}
	}

	@Override
	public void method_5674(class_2940<?> key) {
		super.method_5674(key);
		// The size returned by method_55694 depends on isOwl, so a change to this flag alone
		// triggers the recalculation on both sides.
		if (OWL.equals(key)) {
			method_18382();
		}
	}

	@Override
	protected class_4048 method_55694(class_4050 pose) {
		class_4048 size = super.method_55694(pose);
		// The owl scales the base size evenly by 1.4. The manager scales it by 1.0 on one axis and
		// 1.135135 on the other.
		return isOwl() ? size.method_18383(1.4f) : size.method_19539(1.0f, 1.135135f);
	}

	/**
	 * Turns into the owl, targets the provoker and calls nearby Anteiku staff
	 * into the fight unless the provoker is staff itself.
	 */
	private void becomeOwl(class_1309 provoker) {
		// PHASE_2 is cleared together with the flag, and the boss bar is reset to its phase 1
		// title and colour, in case a previous fight ended in phase 2.
		field_6011.method_12778(OWL, true);
		field_6011.method_12778(PHASE_2, false);
		bossBar.method_5413(class_2561.method_43471("entity.bratavo.owl"));
		bossBar.method_5416(class_1259.class_1260.field_5784);
		// The maximum is raised before health is set to OWL_HEALTH, so the new health value is not
		// limited by the manager's 100 maximum.
		method_5996(class_5134.field_23716).method_6192(OWL_HEALTH);
		method_5996(class_5134.field_23719).method_6192(0.32);
		method_5996(class_5134.field_23721).method_6192(14.0);
		method_5996(class_5134.field_23724).method_6192(12.0);
		method_6033(OWL_HEALTH);
		method_5980(provoker);
		calm = 0;
		// Opening timers: the first cleave can come after 20 fighting ticks, a volley after 36, a
		// leap after 70 and a cooldown roar after 90.
		volley = 36;
		leap = 70;
		cleave = 20;
		roar = 90;
		meleeCombo = 0;
		enragedRoarDone = false;
		bossBar.method_5408(1.0f);
		if (provoker != null) {
			class_243 to = provoker.method_19538().method_1020(method_19538());
			class_243 flat = new class_243(to.field_1352, 0, to.field_1350);
			// A squared horizontal length of 0.01 or less is skipped so a near-zero vector is not
			// normalised. A provoker straight above gives no hop.
			if (flat.method_1027() > 0.01) {
				class_243 hop = flat.method_1029().method_1021(0.55);
				method_18800(hop.field_1352, 0.42, hop.field_1350);
				field_6007 = true;
			}
		}
		Anim.play(this, "owl_roar");
		MobMotions.play(this, KaguneMotion.EVOLVE);
		if (method_37908() instanceof class_3218 level) {
			level.method_43128(null, method_23317(), method_23318(), method_23321(),
					ModSounds.KAKUJA, class_3419.field_15251, 1.4f, 0.75f);
			level.method_43128(null, method_23317(), method_23318(), method_23321(),
					ModSounds.ROAR, class_3419.field_15251, 1.5f, 0.7f);
			level.method_14199(class_2398.field_11237, method_23317(), method_23318() + 1.4,
					method_23321(), 60, 0.7, 1.0, 0.7, 0.04);
			level.method_14199(Kagune.dust(0xFFE83050, 1.8f), method_23317(),
					method_23318() + 1.5, method_23321(), 55, 0.8, 1.0, 0.8, 0.0);
			Fx.ring(level, OWL_GLOW, method_19538().method_1031(0, 0.25, 0), 5.5);
			Fx.burst(level, OWL_GLOW, method_19538().method_1031(0, 1.5, 0), 3.0f);
			/* Nearby players get the boss bar and a screen shake. */
			for (class_3222 near : level.method_18467(class_3222.class,
					method_5829().method_1014(24.0))) {
				bossBar.method_14088(near);
				Impact.shake(near, 0.65f);
			}
			/* Staff that are not sparring join in, unless the provoker is staff. */
			if (provoker != null && !(provoker instanceof GhoulEntity g && g.isAnteikuStaff())) {
			for (GhoulEntity staff : level.method_8390(GhoulEntity.class,
					method_5829().method_1009(24, 10, 24),
					ghoul -> ghoul.isAnteikuStaff() && !ghoul.isSparring())) {
					staff.method_5980(provoker);
			}
			}
		}
	}

	/** Back to the manager form; he heads home. */
	private void becomeMan() {
		// The mirror of becomeOwl: the maximum and speed drop back and health is refilled to 100.
		// The target and current path are cleared, and the bar is removed from every player before
		// he walks back to the counter.
		field_6011.method_12778(OWL, false);
		field_6011.method_12778(PHASE_2, false);
		bossBar.method_5413(class_2561.method_43471("entity.bratavo.owl"));
		bossBar.method_5416(class_1259.class_1260.field_5784);
		method_5996(class_5134.field_23716).method_6192(MAN_HEALTH);
		method_5996(class_5134.field_23719).method_6192(0.25);
		method_5996(class_5134.field_23721).method_6192(14.0);
		method_5996(class_5134.field_23724).method_6192(12.0);
		method_6033(MAN_HEALTH);
		method_5980(null);
		method_5942().method_6340();
		bossBar.method_14094();
		if (home != null) {
			// He paths to the centre of the home block; with no home he just stays where he is.
			method_5859(home.method_10263() + 0.5, home.method_10264(), home.method_10260() + 0.5);
		}
	}

	/**
	 * At lethal damage the owl yields instead of dying: it drops a kakuhou,
	 * human flesh and experience, grants kagune XP to a ghoul player who won,
	 * and turns back into the manager.
	 */
	private void giveIn(@Nullable class_1297 victor) {
		if (method_37908() instanceof class_3218 level) {
			level.method_43128(null, method_23317(), method_23318(), method_23321(),
					class_3417.field_15136, class_3419.field_15251, 0.5f, 1.2f);
			level.method_14199(class_2398.field_11237, method_23317(), method_23318() + 1.2,
					method_23321(), 80, 0.8, 1.2, 0.8, 0.05);
			// These drops and the XP reward only happen on the server. The form change below
			// always runs.
			method_5775(new class_1799(ModItems.KAKUHOU));
			method_5775(new class_1799(ModItems.HUMAN_FLESH, 4));
			class_1303.method_31493(level, method_19538(), 60);
			if (victor instanceof class_3222 player) {
				GhoulData data = Kagune.data(player);
				if (data.isGhoul()) {
					// Phase 2 victories give 120 kagune XP and phase 1 victories give 80, and only
					// when the victor is a ghoul player.
					GhoulEvents.gainXp(player, data, isPhase2() ? 120 : 80);
				}
			}
			/* Roughly a game day of quiet rest before the owl stirs again. */
			restUntil = level.method_8510() + 24_000L;
		}
		becomeMan();
	}

	@Override
	public boolean method_5643(class_1282 source, float amount) {
		// Client-side calls and sources carrying the field_42242 tag skip all form logic and go
		// straight to the default handling.
		if (method_37908().field_9236 || source.method_48789(class_8103.field_42242)) {
			return super.method_5643(source, amount);
		}
		if (!isOwl()) {
			/* The manager takes no damage; a hit only wakes the owl. */
			if (source.method_5529() instanceof class_1309 attacker
					&& attacker != this) {
				/* Still resting after the last defeat: ignored. */
				if (method_37908().method_8510() < restUntil) {
					return false;
				}
				becomeOwl(attacker);
			}
			// Non-living sources such as falls or fire also land here, so the manager form never
			// loses health through this method.
			return false;
		}
		/* A blow that would kill makes the owl yield instead. */
		if (amount >= method_6032()) {
			giveIn(source.method_5529());
			return false;
		}
		boolean hit = super.method_5643(source, amount);
		// Re-checks isOwl, because the hit itself may have changed the form. The 30% threshold is
		// evaluated after the damage is applied: at 320 maximum, dropping from 110 to 90 starts
		// phase 2.
		if (hit && isOwl() && !isPhase2() && method_6032() <= method_6063() * 0.3f
				&& method_37908() instanceof class_3218 sl) {
			triggerPhase2(sl);
		}
		return hit;
	}

	/** At 30% health the owl turns faster and harder-hitting and blasts everyone close away. */
	public void triggerPhase2(class_3218 level) {
		// Both callers already check the flag, but this guard keeps a direct call from re-running
		// the blast and attribute boost.
		if (field_6011.method_12789(PHASE_2)) {
			return;
		}
		field_6011.method_12778(PHASE_2, true);
		method_5996(class_5134.field_23719).method_6192(0.40);
		method_5996(class_5134.field_23721).method_6192(18.0);
		method_5996(class_5134.field_23724).method_6192(16.0);
		bossBar.method_5413(class_2561.method_43471("entity.bratavo.owl.phase2"));
		bossBar.method_5416(class_1259.class_1260.field_5783);
		Anim.play(this, "owl_roar");
		MobMotions.play(this, KaguneMotion.RAMPAGE);
		level.method_43128(null, method_23317(), method_23318(), method_23321(),
				ModSounds.ROAR, class_3419.field_15251, 1.8f, 0.62f);
		level.method_43128(null, method_23317(), method_23318(), method_23321(),
				ModSounds.KAKUJA, class_3419.field_15251, 1.6f, 0.68f);
		level.method_14199(class_2398.field_11237, method_23317(), method_23318() + 1.5,
				method_23321(), 90, 1.2, 1.4, 1.2, 0.08);
		level.method_14199(Kagune.dust(0xFF8B0000, 2.2f), method_23317(),
				method_23318() + 1.6, method_23321(), 80, 1.2, 1.3, 1.2, 0.02);
		Fx.ring(level, 0xFF8B0000, method_19538().method_1031(0, 0.25, 0), 8.0);
		Fx.burst(level, 0xFFE82040, method_19538().method_1031(0, 1.5, 0), 4.5f);
		for (class_3222 near : level.method_18467(class_3222.class,
				method_5829().method_1014(28.0))) {
			Impact.shake(near, 0.95f);
		}
		for (class_1309 near : level.method_8390(class_1309.class,
				method_5829().method_1009(6.5, 2.5, 6.5),
				e -> e != this && e.method_5805())) {
			// Every living entity in the box, players and staff alike, takes 12 damage and is
			// thrown away from the owl's position.
			near.method_5643(method_48923().method_48812(this), 12.0f);
			com.bratavo.ghoul.Impact.launch(this, near,
					near.method_19538().method_1020(method_19538()), 1.8, 0.50);
		}
		/* Attack timers restart shorter for the second phase. */
		volley = 12;
		leap = 28;
		cleave = 10;
		roar = 140;
	}

	private void owlTick(class_3218 level) {
		// Bar fraction is health over maximum, for example 160 / 320 = 0.5.
		bossBar.method_5408(method_6032() / method_6063());
		class_1309 target = method_5968();
		/* A fight needs a living target within 48 blocks that is not a
		 * creative or spectating player. */
		boolean fighting = target != null && target.method_5805()
				&& method_5858(target) < 48 * 48
				&& (!(target instanceof class_1657 player)
						|| !player.method_7337() && !player.method_7325());
		// Any non-fighting tick adds one, and a single fighting tick resets it. Reverting needs
		// 201 consecutive calm ticks.
		calm = fighting ? 0 : calm + 1;
		if (calm > 200) {
			becomeMan();
			return;
		}
		if (!fighting) {
			return;
		}
		// Also checked here because health can drop through paths that never reach method_5643's
		// phase check, such as heals or other adjustments.
		if (!isPhase2() && method_6032() <= method_6063() * 0.3f) {
			triggerPhase2(level);
		}
		double distance = method_5739(target);
		// cleave and roar tick down on every fighting tick, while volley and leap only tick down
		// inside their own conditions below. All four only count while fighting.
		cleave--;
		roar--;
		/* Roar blast: once below 55% health, then on cooldown at close range below 75%. */
		if ((!enragedRoarDone && method_6032() < method_6063() * 0.55f)
				|| (roar <= 0 && distance < (isPhase2() ? 4.5 : 3.6)
						&& method_6032() < method_6063() * 0.75f)) {
			enragedRoarDone = true;
			roar = isPhase2() ? 110 : 150;
			Anim.play(this, "owl_roar");
			MobMotions.play(this, KaguneMotion.RAMPAGE);
			level.method_43128(null, method_23317(), method_23318(), method_23321(),
					ModSounds.ROAR, class_3419.field_15251, 1.5f, isPhase2() ? 0.62f : 0.72f);
			Fx.ring(level, OWL_GLOW, method_19538().method_1031(0, 0.3, 0),
					isPhase2() ? 8.0 : 6.0);
			Fx.burst(level, OWL_GLOW, method_19538().method_1031(0, 1.6, 0),
					isPhase2() ? 3.8f : 2.8f);
			for (class_1309 near : level.method_8390(class_1309.class,
					method_5829().method_1009(isPhase2() ? 6.5 : 5.2, 2.0, isPhase2() ? 6.5 : 5.2),
					e -> e != this && e.method_5805())) {
				near.method_5643(method_48923().method_48812(this),
						isPhase2() ? 12.0f : 8.0f);
				Impact.launch(this, near, near.method_19538().method_1020(method_19538()),
						isPhase2() ? 1.65 : 1.35, isPhase2() ? 0.48 : 0.38);
				if (near instanceof class_3222 sp) {
					Impact.shake(sp, isPhase2() ? 0.85f : 0.6f);
				}
			}
		}
		// Needs the timer, range (4.8, or 5.5 in phase 2) and line of sight. When the range or
		// sight check fails the timer stays at zero or below, so the cleave fires on the first
		// tick all three hold.
		if (cleave <= 0 && distance <= (isPhase2() ? 5.5 : 4.8)
				&& method_6057(target)) {
			cleave = isPhase2() ? 34 : 46;
			Anim.play(this, "owl_cleave");
			MobMotions.play(this, KaguneMotion.WING_SLASH);
			/* Lunge in with the cleave; phase 2 drives in further. */
			lungeToward(target, isPhase2() ? 0.68 : 0.52);
			level.method_43128(null, method_23317(), method_23318(), method_23321(),
					ModSounds.UKAKU_SWING, class_3419.field_15251, 1.3f, 0.7f);
			/* The wing sweep lands a few ticks later. */
			Tasks.later(level, 5, () -> {
				if (!method_5805() || !isOwl()) {
					return;
				}
				class_243 chest = method_19538().method_1031(0, 1.55, 0);
				float radius = isPhase2() ? 5.8f : 4.6f;
				Fx.slash(level, OWL_GLOW, chest, method_36454(), 26, radius);
				Fx.slash(level, OWL_GLOW, chest, method_36454(), -26, radius);
				level.method_43128(null, method_23317(), method_23318(), method_23321(),
						ModSounds.KAGUNE_SWING, class_3419.field_15251, 1.3f, 0.6f);
				float dmg = isPhase2() ? 20.0f : 15.0f;
				double reach = isPhase2() ? 5.2 : 4.2;
				for (class_1309 near : level.method_8390(class_1309.class,
						method_5829().method_1009(reach, 1.8, reach),
						e -> e != this && e.method_5805())) {
					if (near.method_5643(method_48923().method_48812(this), dmg)) {
						Impact.launch(this, near, near.method_19538().method_1020(method_19538()),
								isPhase2() ? 1.25 : 0.95, isPhase2() ? 0.36 : 0.28);
					}
				}
			});
		}
		/* Out of melee range with line of sight: a shard volley, then a
		 * delayed second wave. */
		if (--volley <= 0 && distance > 3.8 && method_6057(target)) {
			volley = isPhase2() ? 44 : 68;
			method_6104(class_1268.field_5808);
			Anim.play(this, "owl_volley");
			MobMotions.play(this, KaguneMotion.VOLLEY);
			if (isPhase2()) {
				// A halfCount of 4 gives 9 shards, then 3 gives 7 more. Phase 1 sends 7 and then
				// 5. Each delayed wave aborts if either side has died or the form has changed.
				fireShardWave(level, target, 4, 0.12f, 7.5f);
				Tasks.later(level, 5, () -> {
					if (method_5805() && isOwl() && target.method_5805()) {
						fireShardWave(level, target, 3, 0.10f, 6.5f);
					}
				});
			} else {
				fireShardWave(level, target, 3, 0.08f, 5.5f);
				Tasks.later(level, 6, () -> {
					if (method_5805() && isOwl() && target.method_5805()) {
						fireShardWave(level, target, 2, 0.11f, 5.0f);
					}
				});
			}
		}
		/* At medium range, on the ground, with a reachable target: the leaping slam. */
		if (--leap <= 0 && distance > 5.5 && distance < 26.0 && method_24828()
				&& !slamBlocked(target)) {
			leap = isPhase2() ? 72 : 105;
			Anim.play(this, "owl_slam");
			MobMotions.play(this, KaguneMotion.DIVE);
			class_243 to = target.method_19538().method_1020(method_19538());
			double distFlat = Math.sqrt(to.field_1352 * to.field_1352 + to.field_1350 * to.field_1350);
			// Horizontal speed is 0.14 per block of flat distance, capped. At 8 blocks that is
			// 1.12; at 20 blocks 2.8 is cut to 1.65, or 2.1 in phase 2.
			class_243 flat = new class_243(to.field_1352, 0, to.field_1350).method_1029()
					.method_1021(Math.min(isPhase2() ? 2.1 : 1.65, distFlat * 0.14));
			// Phase 2 tries the higher 1.15 arc only if Sight.reaches clears it; otherwise it
			// falls back to the 0.68 arc that phase 1 always uses.
			double yImpulse = isPhase2()
					? (Sight.reaches(this, new class_243(flat.field_1352, 1.15, flat.field_1350), target)
							? 1.15 : 0.68)
					: 0.68;
			method_18800(flat.field_1352, yImpulse, flat.field_1350);
			field_6007 = true;
			level.method_43128(null, method_23317(), method_23318(), method_23321(),
					class_3417.field_14550, class_3419.field_15251, 1.4f,
					isPhase2() ? 0.58f : 0.68f);
			/* Phase 2 plunges down at the target mid-leap. */
			if (isPhase2()) {
				// Ten ticks into a phase 2 leap, the owl is driven downward at −1.5 toward the
				// target's current position. Its horizontal speed is 0.2 per block of distance,
				// capped at 1.8.
				Tasks.later(level, 10, () -> {
					if (!method_5805() || !isOwl()) {
						return;
					}
					if (target.method_5805()) {
						class_243 plungeAim = target.method_19538().method_1020(method_19538());
						class_243 plungeFlat = new class_243(plungeAim.field_1352, 0, plungeAim.field_1350)
								.method_1029().method_1021(Math.min(1.8, plungeAim.method_1033() * 0.2));
						method_18800(plungeFlat.field_1352, -1.5, plungeFlat.field_1350);
						field_6007 = true;
						level.method_43128(null, method_23317(), method_23318(), method_23321(),
								ModSounds.KAGUNE_SWING, class_3419.field_15251, 1.4f, 0.52f);
					}
				});
			}
			/* The slam's blast goes off once the leap has come down. */
			int impactDelay = isPhase2() ? 20 : 16;
			Tasks.later(level, impactDelay, () -> {
				if (!method_5805() || !isOwl()) {
					return;
				}
				// The blast is centred on wherever the owl is when the delay ends, not where the
				// target stood at takeoff. Phase 2 deals 24 damage within 6.2 blocks; phase 1
				// deals 16 within 4.5.
				float damage = isPhase2() ? 24.0f : 16.0f;
				float ringRadius = isPhase2() ? 7.8f : 5.2f;
				float burstRadius = isPhase2() ? 4.0f : 2.5f;
				double aoeReach = isPhase2() ? 6.2 : 4.5;
				level.method_43128(null, method_23317(), method_23318(), method_23321(),
						ModSounds.UKAKU_HIT, class_3419.field_15251, 1.5f, isPhase2() ? 0.55f : 0.65f);
				level.method_43128(null, method_23317(), method_23318(), method_23321(),
						class_3417.field_15152.comp_349(), class_3419.field_15251, 1.1f, 0.75f);
				Fx.ring(level, OWL_GLOW, method_19538().method_1031(0, 0.15, 0), ringRadius);
				Fx.burst(level, OWL_GLOW, method_19538().method_1031(0, 0.6, 0), burstRadius);
				level.method_14199(class_2398.field_11237, method_23317(), method_23318() + 0.3,
						method_23321(), isPhase2() ? 40 : 20, 1.2, 0.3, 1.2, 0.05);
				for (class_1309 near : level.method_8390(class_1309.class,
						method_5829().method_1009(aoeReach, 2.0, aoeReach),
						e -> e != this && e.method_5805())) {
					if (near.method_5643(method_48923().method_48812(this), damage)) {
						Impact.launch(this, near, near.method_19538().method_1020(method_19538()),
								isPhase2() ? 1.55 : 1.15, isPhase2() ? 0.52 : 0.42);
						if (near instanceof class_3222 sp) {
							Impact.shake(sp, isPhase2() ? 0.9f : 0.6f);
						}
					}
				}
			});
		}
	}

	/**
	 * Whether no leap toward the target has a clear path. In that case the
	 * next leap attempt comes sooner.
	 */
	private boolean slamBlocked(class_1309 target) {
		// Recomputes the same flat velocity owlTick uses for the leap, so the arcs tested here
		// match the one that will be launched.
		class_243 to = target.method_19538().method_1020(method_19538());
		double distance = Math.sqrt(to.field_1352 * to.field_1352 + to.field_1350 * to.field_1350);
		class_243 flat = new class_243(to.field_1352, 0, to.field_1350).method_1029()
				.method_1021(Math.min(isPhase2() ? 2.1 : 1.65, distance * 0.14));
		double yHop = isPhase2() ? 1.15 : 0.68;
		if (Sight.reaches(this, new class_243(flat.field_1352, yHop, flat.field_1350), target)) {
			return false;
		}
		// In phase 2 a leap counts as possible if either the high or the low arc reaches the
		// target, which matches the fallback in owlTick.
		if (isPhase2() && Sight.reaches(this, new class_243(flat.field_1352, 0.68, flat.field_1350), target)) {
			return false;
		}
		// Overrides the cooldown that owlTick would otherwise keep, so a blocked leap is retried
		// 30 ticks later.
		leap = 30;
		return true;
	}

	/**
	 * Pushes the owl toward the target, keeping part of its horizontal
	 * momentum and at least a small upward hop.
	 */
	private void lungeToward(class_1297 target, double speed) {
		class_243 to = target.method_19538().method_1020(method_19538());
		class_243 flat = new class_243(to.field_1352, 0, to.field_1350);
		if (flat.method_1027() > 0.01) {
			class_243 step = flat.method_1029().method_1021(speed);
			class_243 cur = method_18798();
			// Keeps 35% of the current horizontal speed. With current x 0.4 and a step of 0.52 the
			// result is 0.14 + 0.52 = 0.66. The vertical value never drops below 0.12, so even a
			// falling owl gets a small hop.
			method_18800(cur.field_1352 * 0.35 + step.field_1352,
					Math.max(cur.field_1351, 0.12),
					cur.field_1350 * 0.35 + step.field_1350);
			field_6007 = true;
		}
	}

	/**
	 * Fires a fan of Ukaku shards from alternating wing muzzles at the
	 * target's eyes, aimed a little higher with distance.
	 */
	private void fireShardWave(class_3218 level, class_1309 target, int halfCount, float stepAngle, float damage) {
		double distance = method_5739(target);
		// Yaw in degrees becomes radians. The forward and right unit vectors built from it place
		// the muzzles relative to the way the owl faces.
		float yawRad = method_36454() * 0.017453292f;
		class_243 forward = new class_243(-class_3532.method_15374(yawRad), 0, class_3532.method_15362(yawRad));
		class_243 right = new class_243(-class_3532.method_15362(yawRad), 0, -class_3532.method_15374(yawRad));
		class_243 targetAim = target.method_33571();
		for (int i = -halfCount; i <= halfCount; i++) {
			// Java's % keeps the sign, so -3 % 2 is -1. Even indices fire from the right muzzle
			// and odd ones from the left, alternating across the fan from i = -halfCount to
			// halfCount.
			double sideSign = i % 2 == 0 ? 1 : -1;
			class_243 muzzle = method_19538().method_1031(0, 2.08, 0)
					.method_1019(right.method_1021(sideSign * 0.78))
					.method_1019(forward.method_1021(0.35));
			class_243 aim = targetAim.method_1020(muzzle);
			UkakuShardEntity shard = new UkakuShardEntity(level, this, damage, 0);
			shard.method_5814(muzzle.field_1352, muzzle.field_1351, muzzle.field_1350);
			// Each shard is turned by i × stepAngle. With halfCount 3 and a step of 0.08, the
			// outermost shards are turned 0.24 either way.
			class_243 spread = aim.method_1024(i * stepAngle);
			// The vertical component is raised by 0.02 per block of distance, +0.2 at 10 blocks,
			// to offset the drop over longer shots.
			shard.method_7485(spread.field_1352, spread.field_1351 + 0.02 * distance,
					spread.field_1350, 1.85f, 0.8f);
			level.method_8649(shard);
		}
		/* One streak from each muzzle toward the target. */
		class_243 rightMuzzle = method_19538().method_1031(0, 2.08, 0)
				.method_1019(right.method_1021(0.78)).method_1019(forward.method_1021(0.35));
		class_243 leftMuzzle = method_19538().method_1031(0, 2.08, 0)
				.method_1019(right.method_1021(-0.78)).method_1019(forward.method_1021(0.35));
		Fx.streak(level, OWL_GLOW, rightMuzzle, targetAim);
		Fx.streak(level, OWL_GLOW, leftMuzzle, targetAim);
		level.method_43128(null, method_23317(), method_23318(), method_23321(),
				ModSounds.SHARD, class_3419.field_15251, 1.0f, 0.65f);
	}

	@Override
	protected class_238 method_53511() {
		class_238 box = super.method_53511();
		// Only the owl gets the larger box; the manager keeps the default, though he does not seek
		// melee anyway.
		return isOwl() ? box.method_1009(OWL_REACH, 0.8, OWL_REACH) : box;
	}

	/** Counter for the owl's three-step melee combo: slash, left slash, cleave. */
	private int meleeCombo;

	@Override
	public boolean method_6121(class_1297 target) {
		method_6104(class_1268.field_5808);
		if (isOwl()) {
			// The counter only advances in owl form and is reset to 0 by becomeOwl. Calls 0, 1 and
			// 2 give slash, left slash and cleave, and the fourth call starts over with a slash.
			int step = meleeCombo++ % 3;
			String anim = step == 2 ? "owl_cleave" : step == 0 ? "owl_slash" : "owl_slash_left";
			Anim.play(this, anim);
			MobMotions.play(this, step == 2 ? KaguneMotion.WING_SLASH
					: step == 0 ? KaguneMotion.ATTACK_1 : KaguneMotion.ATTACK_2);
			// The cleave step lunges harder at 0.46 against 0.34, and its effect is a wider double
			// slash of radius 4.3.
			lungeToward(target, step == 2 ? 0.46 : 0.34);
			if (method_37908() instanceof class_3218 serverLevel) {
				class_243 chest = method_19538().method_1031(0, 1.5, 0);
				if (step == 0) {
					Fx.slash(serverLevel, OWL_GLOW, chest, method_36454(), 22, 3.8f);
				} else if (step == 1) {
					Fx.slash(serverLevel, OWL_GLOW, chest, method_36454(), -22, 3.8f);
				} else {
					Fx.slash(serverLevel, OWL_GLOW, chest, method_36454(), 26, 4.3f);
					Fx.slash(serverLevel, OWL_GLOW, chest, method_36454(), -26, 4.3f);
				}
			}
		}
		// The default attack runs in both forms, so the swing and effects above only decorate the
		// damage it deals.
		return super.method_6121(target);
	}

	/** Players who start tracking the owl get its boss bar. */
	@Override
	public void method_5837(class_3222 player) {
		super.method_5837(player);
		if (isOwl()) {
			bossBar.method_14088(player);
		}
	}

	@Override
	public void method_5742(class_3222 player) {
		super.method_5742(player);
		// Removal is unconditional, so a player who stops tracking during a form change never
		// keeps a stale bar.
		bossBar.method_14089(player);
	}

	@Override
	public void method_6007() {
		super.method_6007();
		Unstick.check(this);
		/* Client: the phase 2 owl gives off red dust and smoke. */
		if (method_37908().field_9236) {
			if (isOwl() && isPhase2()) {
				// About 65% of client ticks spawn a red dust particle within 0.9 blocks sideways
				// and up to 2.8 blocks up. About 25% spawn a smoke-type particle higher up.
				if (field_5974.method_43057() < 0.65f) {
					double ox = (field_5974.method_43058() - 0.5) * 1.8;
					double oy = field_5974.method_43058() * 2.8;
					double oz = (field_5974.method_43058() - 0.5) * 1.8;
					method_37908().method_8406(Kagune.dust(0xFFE82040, 1.4f),
							method_23317() + ox, method_23318() + oy, method_23321() + oz, 0, 0.08, 0);
				}
				if (field_5974.method_43057() < 0.25f) {
					double ox = (field_5974.method_43058() - 0.5) * 1.4;
					double oy = 1.0 + field_5974.method_43058() * 1.6;
					double oz = (field_5974.method_43058() - 0.5) * 1.4;
					method_37908().method_8406(class_2398.field_11251,
							method_23317() + ox, method_23318() + oy, method_23321() + oz, 0, 0.05, 0);
				}
			}
			return;
		}
		/* Owl form runs the boss loop instead of the manager routine. */
		if (!method_37908().field_9236 && isOwl()) {
			owlTick((class_3218) method_37908());
			return;
		}
		/* Duplicate managers at the same counter: the one whose UUID is not
		 * the smallest removes itself. */
		if (home != null && field_6012 % 40 == 0) {
			for (YoshimuraEntity other : method_37908().method_8390(YoshimuraEntity.class,
					new class_238(home).method_1009(8, 4, 8),
					y -> y != this && y.method_5805() && !y.isOwl()
							&& y.home != null && y.home.method_10262(home) <= 64.0)) {
				if (other.method_5667().compareTo(method_5667()) < 0) {
					method_31472();
					return;
				}
			}
			/* More than eight persistent citizens around the hall: drop those
			 * sharing a home, then the extras past eight, in UUID order. */
			List<CitizenEntity> hallGuests = method_37908().method_8390(
					CitizenEntity.class, new class_238(home).method_1009(10, 5, 10),
					c -> c.method_5805() && c.method_5947());
			// Example: 11 guests, two of which share a home with an earlier guest in UUID order.
			// Those two are removed, leaving 9, and the last by UUID is then removed to reach 8.
			// Guests without a home are never dropped in the first pass.
			if (hallGuests.size() > 8) {
				hallGuests.sort(Comparator.comparing(class_1297::method_5667));
				Set<class_2338> seenHomes = new HashSet<>();
				List<CitizenEntity> kept = new ArrayList<>();
				for (CitizenEntity guest : hallGuests) {
					class_2338 gh = guest.getHome();
					if (gh != null && !seenHomes.add(gh)) {
						guest.method_31472();
						continue;
					}
					kept.add(guest);
				}
				while (kept.size() > 8) {
					kept.remove(kept.size() - 1).method_31472();
				}
			}
		}
		/* Nearby ghoul players get their parcel once off cooldown. */
		if (field_6012 % 20 == 0) {
			// Every 20 ticks, every living non-spectator player within 8.5 blocks sideways and 3
			// up or down is offered a parcel. tryGiveParcel enforces the per-player cooldown.
			for (class_3222 player : method_37908().method_8390(class_3222.class,
					method_5829().method_1009(8.5, 3, 8.5),
					p -> p.method_5805() && !p.method_7325())) {
				tryGiveParcel(player);
			}
		}
		if (home == null) {
			return;
		}
		// Every 40 ticks, if he has drifted past the 2.25 threshold from the block centre, he is
		// sent back to it.
		if (field_6012 % 40 == 0 && method_5649(
				home.method_10263() + 0.5, home.method_10264(), home.method_10260() + 0.5) > 2.25) {
			method_5859(home.method_10263() + 0.5, home.method_10264(), home.method_10260() + 0.5);
		}
		/* Now and then, with a player around, he brews at an empty coffee
		 * siphon near the counter or pours from a finished one. */
		if (field_6012 % 200 == 0 && method_37908().method_18460(this, 16.0) != null
				&& field_5974.method_43048(3) == 0) {
			for (class_2338 at : class_2338.method_10097(home.method_10069(-3, 0, -2),
					home.method_10069(3, 2, 2))) {
				if (!NpcPerception.isLoaded(method_37908(), at)) {
					continue;
				}
				class_2680 s = method_37908().method_8320(at);
				if (!s.method_27852(ModBlocks.COFFEE_SIPHON)) {
					continue;
				}
				int stage = s.method_11654(CoffeeSiphonBlock.STAGE);
				// Stage 0 is always brewed. A stage above 2 is poured only on a coin flip, and a
				// miss moves on to the next siphon in the box. The first action taken ends the
				// scan.
				if (stage == 0) {
					method_5988().method_20248(
							at.method_10263() + 0.5, at.method_10264() + 0.5, at.method_10260() + 0.5);
					Anim.play(this, "pour");
					CoffeeSiphonBlock.brewBy(method_37908(), at.method_10062(), s);
					lastEvent = "brewed_siphon";
					lastEventTick = method_37908().method_8510();
					break;
				}
				if (stage > 2 && field_5974.method_43056()) {
					method_5988().method_20248(
							at.method_10263() + 0.5, at.method_10264() + 0.5, at.method_10260() + 0.5);
					Anim.play(this, "pour");
					CoffeeSiphonBlock.pour(s, method_37908(), at.method_10062());
					lastEvent = "poured_coffee";
					lastEventTick = method_37908().method_8510();
					break;
				}
			}
		}
		/* With no player close, he faces the counter's direction again. */
		if (field_6012 % 20 == 0 && method_37908().method_18460(this, 6.0) == null) {
			// Body, head and yaw are all reset so he does not keep facing the last player who
			// walked by.
			method_36456(homeYaw);
			method_5847(homeYaw);
			method_5636(homeYaw);
		}
	}

	/**
	 * Hands a ghoul player a meat parcel unless the player's parcel cooldown
	 * is still running.
	 * @return whether the parcel was given
	 */
	public boolean tryGiveParcel(class_1657 player) {
		GhoulData data = Kagune.data(player);
		if (!data.isGhoul()) {
			return false;
		}
		long now = method_37908().method_8510();
		long last = data.getLastParcelTick();
		// A negative last tick counts as never given. If now is before last, as when game time
		// moves backwards, the cooldown is ignored. Example: last 1000 refuses until now reaches
		// 13000.
		if (last >= 0 && now >= last && now - last < PARCEL_COOLDOWN_TICKS) {
			return false;
		}
		// The tick is stored before the items go out. If the inventory is full, give drops the
		// parcel at the player's feet instead.
		data.setLastParcelTick(now);
		give(player, new class_1799(ModItems.MEAT_PACKAGE, 2));
		method_5988().method_35111(player);
		Anim.play(this, "bow");
		method_37908().method_43128(null, player.method_23317(), player.method_23318(),
				player.method_23321(), class_3417.field_15197, class_3419.field_15254, 0.7f, 1.1f);
		lastEvent = "parcel:" + player.method_5477().getString();
		lastEventTick = now;
		return true;
	}

	
	protected class_1269 method_5992(class_1657 player, class_1268 hand) {
		// Only main-hand use on the manager form is handled. The client returns early, and the
		// server hands the parcel or bows.
		if (hand != class_1268.field_5808 || isOwl()) {
			return class_1269.field_5811;
		}
		if (method_37908().field_9236) {
			return class_1269.field_5812;
		}
		if (!tryGiveParcel(player)) {
			/* No parcel to give: just a bow. */
			Anim.play(this, "bow");
			method_5988().method_35111(player);
		}
		return class_1269.field_21466;
	}

	private static void give(class_1657 player, class_1799 stack) {
		// Whatever the inventory does not accept is dropped at the player through method_7328.
		if (!player.method_31548().method_7394(stack)) {
			player.method_7328(stack, false);
		}
	}

	private void say(class_1657 player, String key) {
		// Sends the player a chat line in the standard chat format, with this NPC's name as the
		// speaker and the translated key as the message.
		player.method_43496(class_2561.method_43469("chat.type.text",
				method_5476(), class_2561.method_43471(key)));
	}

	/* Never despawns. */
	@Override
	public boolean method_5974(double distance) {
		return false;
	}

	@Override
	public boolean method_5810() {
		// Returns false in both forms.
		return false;
	}

	@Override
	public String loopAnimation(boolean moving) {
		// Manager idle is a counter-polishing loop; owl idle and walk have their own loops.
		if (isOwl()) {
			return moving ? "owl_walk" : "owl_idle";
		}
		return moving ? "walk" : "polish";
	}

	@Override
	public void method_5652(class_2487 tag) {
		super.method_5652(tag);
		if (home != null) {
			// Home and yaw are written only together. The rest time is always written, and a
			// restUntil of 0 means no rest.
			tag.method_10566("Home", class_2512.method_10692(home));
			tag.method_10548("HomeYaw", homeYaw);
		}
		tag.method_10544("RestUntil", restUntil);
	}

	@Override
	public void method_5749(class_2487 tag) {
		super.method_5749(tag);
		// Home is left null when the tag is absent. The yaw and rest time read as 0 when missing.
		class_2512.method_10691(tag, "Home").ifPresent(pos -> home = pos);
		homeYaw = tag.method_10583("HomeYaw");
		restUntil = tag.method_10537("RestUntil");
		// The maximum goes back to the manager value and health is cut to at most 100, so an owl
		// saved at 250 health loads with 100.
		method_5996(class_5134.field_23716).method_6192(MAN_HEALTH);
		method_6033(Math.min(method_6032(), MAN_HEALTH));
	}

	@Override
	public String npcArchetype() {
		// Debug descriptions for the NPC inspector: each method reads the current form and target
		// and formats them as text.
		return isOwl() ? "Yoshimura (Non-Killing Owl, SSS)" : "Yoshimura (Anteiku Manager)";
	}

	@Override
	public NpcBrainMode npcBrainMode() {
		return isOwl() ? NpcBrainMode.COMBAT : NpcBrainMode.WORK;
	}

	@Override
	public String npcCurrentGoal() {
		if (isOwl()) {
			return method_5968() != null
					? "DefendingAnteiku(" + method_5968().method_5476().getString() + ")"
					: "OwlStance";
		}
		return "TendingAnteikuBar";
	}

	@Override
	public String npcMoodSummary() {
		return isOwl()
				? (isPhase2() ? "OWL_PHASE_2" : "OWL_PHASE_1") + " | hp=" + Math.round(method_6032())
				: "SERENE | composed | hp=" + Math.round(method_6032());
	}

	@Override
	public String npcHomeSummary() {
		return "Anteiku Bar " + NpcDebugInfo.formatPos(home);
	}

	@Override
	public String npcRouteSummary() {
		return NpcDebugInfo.describeNavigation(this, 0);
	}

	@Override
	public String npcDangerSummary() {
		return method_5968() != null
				? "hostile=" + method_5968().method_5476().getString()
				: "none";
	}

	@Override
	public String npcSocialSummary() {
		return "greeted_guests=" + greeted.size();
	}

	@Override
	public String npcLastEvent() {
		// Ticks since the last event divided by 20 give seconds, and the result is held at 0 when
		// game time is earlier than the recorded tick.
		long ageSec = Math.max(0, (method_37908().method_8510() - lastEventTick) / 20);
		return lastEvent + " (" + ageSec + "s ago)";
	}
}
