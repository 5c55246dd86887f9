package com.bratavo.entity;

import com.bratavo.ccg.Director;
import com.bratavo.ccg.Wanted;
import com.bratavo.entity.ai.NpcBrainMode;
import com.bratavo.entity.ai.NpcDebugInfo;
import com.bratavo.entity.ai.NpcMemory;
import com.bratavo.entity.ai.NpcPerception;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.GhoulEvents;
import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.KaguneBearer;
import com.bratavo.ghoul.RizeMoves;
import com.bratavo.util.Tr;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1655;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;

import org.jetbrains.annotations.Nullable;

public class CitizenEntity extends class_1314 implements Animated, class_1655, NpcDebugInfo {

	public enum Emotion { SERENE, CHEERFUL, UNSETTLED, GRIEVING, CURIOUS, WEARY }

	private static final class_2940<Byte> MOOD = class_2945.method_12791(CitizenEntity.class, class_2943.field_13319);
	private static final class_2940<Byte> CALL = class_2945.method_12791(CitizenEntity.class, class_2943.field_13319);
	private static final class_2940<Integer> CALL_LEFT = class_2945.method_12791(CitizenEntity.class, class_2943.field_13327);
	private boolean secretGhoul;
	private int nervousTicks;
	@Nullable
	private class_2338 home;
	private final NpcMemory memory = new NpcMemory();
	private NpcBrainMode brainMode = NpcBrainMode.DAILY_LIFE;
	private int modeLockTicks;
	private int recoverTicks;
	private int alertTicks;
	@Nullable
	private class_243 alertPos;
	// alarm() saves this goal name so it can be resumed after the flight.
	private String activeGoalName = "idle";

	// Remaining ticks of fear; while above zero the citizen flees.
	private int fright;

	@Nullable
	private class_243 threat;
	@Nullable
	private class_243 lastThreatPos;
	@Nullable
	private class_1309 lastCulprit;
	private String lastCulpritDesc = Tr.t("text.bratavo.citizen_entity.1");
	private boolean lastCulpritMasked;
	private long lastQuestionedTick = -1000L;
	private int shockTicks;
	@Nullable
	private CorpseEntity staringAt;
	private boolean caller;
	@Nullable
	private UUID staredAt;
	private int drinkTicks;
	private int orderWaitTicks;
	private int leaveSeatTicks;
	private int chatTicks;

	@Nullable
	private CitizenEntity chatPartner;
	private int taskCooldown;
	// Ticks spent on each step of a report call; index 0 is unused.
	private static final int[] CALL_STEP = {0, 50, 50, 70, 90};
	@Nullable
	private class_1309 reportOn;
	// The same culprit is not reported again until reportAgainAt.
	@Nullable
	private UUID lastReported;
	private long reportAgainAt;
	private int reportWeight;
	private boolean reportMasked;
	private int reportTicks;
	private byte callStep;

	public enum Temperament { ALOOF, OBSERVANT, SOCIABLE, CAUTIOUS }

	private int dayRange = 56;

	private Temperament temperament = pickTemperament(field_5974);
	@Nullable
	private UUID lastNoticedEntity;


	private int noticeTicks;
	private int boredomTicks;
	private boolean far;
	private int featTicks;
	private int gawkTicks;
	private class_1657 gawkAt;

	public void alarm(class_243 from, boolean spread) {
		if (method_37908().field_9236) return;
		// The interrupted goal is saved only on the first alarm, so a repeat alarm does not
		// overwrite it with FLEE.
		boolean fresh = fright <= 0;
		if (fresh) {
			memory.saveInterrupted(brainMode, activeGoalName);
			memory.recordEvent("alarmed_by_threat", method_37908().method_8510());
		}
		// Every alarm resets fear to a full 200 ticks, even if some remained.
		fright = 200;
		recoverTicks = 0;
		alertTicks = 0;
		alertPos = null;
		threat = from;
		lastThreatPos = from;
		recordDanger(from);
		endVisit();
		feel(Emotion.UNSETTLED, 2400, 1800);
		setBrainMode(NpcBrainMode.FLEE, true);
		// Without a living culprit on record, blame a frightening or ghoul player near the threat.
		if (lastCulprit == null || !lastCulprit.method_5805()) {
			class_1657 nearPlayer = method_37908().method_8604(from.field_1352, from.field_1351, from.field_1350, 16, e ->
					e instanceof class_1657 p && (frightening(p) || Kagune.data(p) != null && Kagune.data(p).isGhoul()));
			if (nearPlayer != null) {
				lastCulprit = nearPlayer;
				lastCulpritMasked = Wanted.masked(nearPlayer);
				lastCulpritDesc = lastCulpritMasked ? Tr.t("text.bratavo.citizen_entity.2") : nearPlayer.method_5477().getString();
			}
		}
		clearOrderTag();
		drinkTicks = 0;
		orderWaitTicks = 0;
		leaveSeatTicks = 0;
		chatTicks = 0;
		if (staringAt != null) {
			staredAt = staringAt.method_5667();
			staringAt = null;
			caller = false;
		}
		field_6011.method_12778(MOOD, (byte)2);
		method_5848();
		if (fresh) method_5783(class_3417.field_15115, 0.9f, method_6017() * 1.25f);
		// Neighbours who see or hear this citizen flee are alarmed too, without spreading further.
		if (spread) for (CitizenEntity other : method_37908().method_8390(CitizenEntity.class,
				method_5829().method_1009(11, 4, 11), c -> c != this && !((CitizenEntity)c).secretGhoul
				&& c.method_5805() && (NpcPerception.canSee(c, this, 11, 0.25881905) || NpcPerception.hearingStrength(method_37908(), method_19538(), c, 11) >= 0.35))) {
			other.memory.recordEvent("saw_neighbor_flee", method_37908().method_8510());
			// Passing false stops the alarm spreading beyond direct neighbours.
			other.alarm(from, false);
		}
	}

	public boolean witness(class_3222 culprit, int weight, boolean masked) { return witness((class_1309) culprit, weight, masked); }

	/** Records the culprit and, unless a call is already running or the culprit was
	 *  reported recently, starts a multi-step report call. Returns whether a call began. */
	public boolean witness(class_1309 culprit, int weight, boolean masked) {
		// Secret ghouls never report, and dead culprits or culprits in another world are ignored.
		if (secretGhoul || !culprit.method_5805() || culprit.method_37908() != method_37908()) return false;
		lastCulprit = culprit;
		lastThreatPos = culprit.method_19538();
		lastCulpritMasked = masked;
		lastCulpritDesc = masked ? Tr.t("text.bratavo.citizen_entity.2") : culprit.method_5477().getString();

		// A second witnessing of the same culprit during a call only adds weight and starts no new
		// call.
		if (reportOn == culprit) {
			reportWeight += weight;
			return false;
		}
		if (reportOn != null) return false;

		// Each culprit has a cooldown after a finished report; a different culprit can be reported
		// at once.
		if (culprit.method_5667().equals(lastReported) && method_37908().method_8510() < reportAgainAt) {
			return false;
		}

		reportOn = culprit;
		reportWeight = weight;
		reportMasked = masked;
		callStep = 1;
		reportTicks = CALL_STEP[1];
		field_6011.method_12778(CALL, (byte) 1);
		// Step lengths 50+50+70+90 come to 260 ticks, so the countdown starts at 13 seconds.
		field_6011.method_12778(CALL_LEFT, 13);
		alarm(culprit.method_19538(), false);
		return true;
	}

	@Nullable
	public class_243 getLastThreatPos() {
		// Follow a living culprit within 32 blocks.
		if (lastCulprit != null && lastCulprit.method_5805() && lastCulprit.method_37908() == method_37908()
				&& method_5858(lastCulprit) <= 32*32) {
			// 32*32 is the squared distance for 32 blocks.
			lastThreatPos = lastCulprit.method_19538();
		}
		return threat != null ? threat : lastThreatPos;
	}

	@Nullable
	public class_1309 getLastCulprit() { return reportOn != null ? reportOn : lastCulprit; }

	public String getLastCulpritDesc() { return lastCulpritDesc; }
	public boolean isLastCulpritMasked() { return reportMasked || lastCulpritMasked; }

	/** Whether an investigator may question this citizen; limited by a short cooldown. */
	public boolean canBeQuestionedByCcg() {
		// Questioning needs a sleeping, frightened or reporting citizen and more than 160 ticks
		// since the last questioning.
		return (method_52546() || fright > 0 || reportOn != null)
				&& method_37908().method_8510() - lastQuestionedTick > 160;
	}

	public class_243 pointOutThreatToInvestigator(InvestigatorEntity inv) {
		lastQuestionedTick = method_37908().method_8510();
		method_5942().method_6340();
		class_243 target = getLastThreatPos();
		// With no known threat position, the citizen points 12 blocks ahead along its facing.
		if (target == null) {
			double rad = Math.toRadians(method_36454());
			target = method_19538().method_1031(-Math.sin(rad) * 12.0, 0.0, Math.cos(rad) * 12.0);
		}
		double dx = target.field_1352 - method_23317();
		double dz = target.field_1350 - method_23321();
		// Converts the direction to yaw in degrees; 57.2957... is 180/π, and the 90 offset matches
		// yaw 0 facing +Z.
		float yaw = (float) (Math.atan2(dz, dx) * 57.29577951308232) - 90.0f;
		method_36456(yaw);
		method_5847(yaw);
		method_5636(yaw);
		method_5988().method_6230(target.field_1352, method_23320(), target.field_1350, 60.0f, 30.0f);
		Anim.play(this, "point");
		method_5783(class_3417.field_15139, 0.7f, method_6017() * 1.1f);
		endCall();
		// Fear is capped at 35 ticks so the citizen calms soon after pointing.
		fright = Math.min(fright, 35);
		return target;
	}

	public byte callStep() { return (Byte) field_6011.method_12789(CALL); }
	public int callSecondsLeft() { return (Integer) field_6011.method_12789(CALL_LEFT); }

	private void tickCall() {
		// The call is dropped if the culprit is removed, dead or in another world.
		if (reportOn.method_31481() || !reportOn.method_5805() || reportOn.method_37908() != method_37908()) {
			endCall();
			return;
		}
		// Fear is held at 20 or more so the citizen keeps fleeing for as long as the call runs.
		fright = Math.max(fright, 20);
		threat = reportOn.method_19538();
		// Reapplied every 20 ticks with a 30-tick duration, so the effect never lapses mid-call;
		// endCall removes it.
		if (field_6012 % 20 == 0) method_6092(new class_1293(class_1294.field_5912, 30, 0, false, false));
		// While the culprit is close, the dialling step does not progress.
		boolean close = method_5858(reportOn) < 25.0;
		// 25 is 5 squared, so dialling stalls while the culprit is within 5 blocks.
		if (callStep == 2 && close) return;
		if (callStep == 2 && reportTicks % 5 == 0)
			method_5783((class_3414) class_3417.field_15204.comp_349(), 0.35f, 1.6f + method_59922().method_43057() * 0.3f);
		else if (callStep == 3 && reportTicks % 30 == 0)
			method_5783((class_3414) class_3417.field_14793.comp_349(), 0.4f, 1.2f);
		reportTicks--;
		if (reportTicks > 0) {
			// The synced countdown is refreshed only every 10 ticks.
			if (reportTicks % 10 == 0) {
				// Whole-second countdown over steps still ahead, wait included.
				int left = reportTicks;
				// Example: on step 2 with 30 ticks left, left = 30 + 70 + 90 = 190, and (190 + 19)
				// / 20 gives 10 seconds, rounded up.
				for (int step = callStep + 1; step <= 4; step++) left += CALL_STEP[step];
				field_6011.method_12778(CALL_LEFT, (left + 19) / 20);
			}
			return;
		}
		// The call completes only after step 4 runs out.
		if (callStep < 4) {
			callStep++;
			reportTicks = CALL_STEP[callStep];
			field_6011.method_12778(CALL, callStep);
			return;
		}
		// Call completed: raise the player's heat, or report the NPC to the director.
		if (reportOn instanceof class_3222 player) {
			Kagune.data(player).addHeat(reportMasked, reportWeight);
			Wanted.raised(player, reportWeight, reportMasked);
		} else {
			Director.reportNpc(reportOn);
		}
		lastReported = reportOn.method_5667();
		// 1200 ticks must pass before this culprit can be reported again.
		reportAgainAt = method_37908().method_8510() + 1200;
		endCall();
	}

	private void endCall() {
		reportOn = null;
		callStep = 0;
		field_6011.method_12778(CALL, (byte) 0);
		field_6011.method_12778(CALL_LEFT, 0);
		method_6016(class_1294.field_5912);
	}

	/** True while on the dialling step with the culprit not close by. */
	private boolean dialling() { return callStep == 2 && reportOn != null && method_5858(reportOn) >= 25.0; }

	public boolean isReporting(class_1309 who) { return reportOn == who; }
	public boolean isReporting() { return reportOn != null; }

	/** Whether the given entity has its kagune out and is loud enough to be heard here. */
	private boolean heard(class_1309 who) {
		boolean out = who instanceof class_3222 sp ? Kagune.data(sp).isKaguneActive()
				: who instanceof KaguneBearer ghoul && ghoul.kaguneOut();
		return out && NpcPerception.hearingStrength(method_37908(), who.method_33571(), this, 14) >= 0.35;
	}

	public static boolean frightening(class_1657 player) {
		if (player instanceof class_3222 sp && !sp.method_7325()) {
			GhoulData data = Kagune.data(sp);
			return data.isKaguneActive() || GhoulEvents.kakugan(sp, data);
		}
		return false;
	}

	public static boolean frightening(class_1309 entity) {
		return entity.method_5805() && (entity instanceof class_1657 player ? frightening(player)
				: entity instanceof KaguneBearer ghoul && ghoul.kaguneOut());
	}

	/** Whether no player is within 48 blocks; refreshed every 40 ticks. */
	public boolean far() {
		// Adding the entity id spreads the checks so citizens do not all query on the same tick.
		if ((field_6012 + method_5628()) % 40 == 0) {
			// With no players in the world this gives false, so the citizen is not treated as far.
			far = !method_37908().method_18456().isEmpty()
					&& method_37908().method_18459(method_23317(), method_23318(), method_23321(), 48.0, false) == null;
		}
		return far;
	}

	/** Whether the player is airborne in a way no ordinary jump explains. */
	public static boolean inhumanLeap(class_1657 p) {
		// Being off the ground in these states is ordinary, so it never counts as a leap.
		if (p.method_7325() || p.method_31549().field_7479 || p.method_24828() || p.method_6128()
				|| p.method_5765() || p.method_5799() || p.method_6101()) return false;
		// Rapid ascent or four free blocks below the body distinguishes a leap from a jump.
		if (p.method_18798().field_1351 > 0.62) return true;
		class_2338.class_2339 at = p.method_24515().method_25503();
		for (int i = 0; i < 4; i++) {
			at.method_10098(class_2350.field_11033);
			// Any block with a collision shape within four blocks below means an ordinary jump or
			// fall.
			if (!p.method_37908().method_8320(at).method_26220(p.method_37908(), at).method_1110()) return false;
		}
		return true;
	}

	private void sawLeap(class_1657 leaper) {
		featTicks = 260 + method_59922().method_43048(120);
		gawkAt = leaper;
		gawkTicks = 50 + method_59922().method_43048(30);
		stopStaring();

		if (temperament == Temperament.CAUTIOUS) {
			// Cautious citizens back away from the leaper.
			feel(Emotion.UNSETTLED, 30 * 60, 900);
			class_243 away = method_19538().method_1020(leaper.method_19538()).method_18805(1, 0, 1);
			// Guards against a zero-length vector when both stand at the same spot; it then backs
			// away along +X.
			away = away.method_1027() < 1.0E-4 ? new class_243(1, 0, 0) : away.method_1029();
			class_243 to = method_19538().method_1019(away.method_1021(6));
			method_5942().method_6337(to.field_1352, to.field_1351, to.field_1350, 1.1700000000000002);
			method_5783(class_3417.field_15139, 0.35f, method_6017() * 1.3f);
			return;
		}
		feel(Emotion.CURIOUS, 70 * 20, 400);
		if (temperament == Temperament.ALOOF) return;
		// Point it out and draw the nearest calm neighbour into gawking too.
		Anim.play(this, "point");
		CitizenEntity friend = null;
		// Starts at 36, so only neighbours within 6 blocks can be picked.
		double best = 6 * 6;
		for (CitizenEntity c : method_37908().method_8390(CitizenEntity.class, method_5829().method_1009(6, 2, 6),
				nearby -> nearby != this && ((CitizenEntity)nearby).fright <= 0 && !((CitizenEntity)nearby).secretGhoul)) {
			double d = method_5858(c);
			if (d < best) { best = d; friend = c; }
		}
		if (friend != null) {
			// Max keeps any longer timers the neighbour already has.
			friend.featTicks = Math.max(friend.featTicks, 200);
			friend.gawkAt = leaper;
			friend.gawkTicks = Math.max(friend.gawkTicks, 40);
			friend.feel(Emotion.CURIOUS, 60 * 20, 300);
		}
	}

	private static final Map<UUID, Long> LEAP_TALK = new HashMap<>();
	private static final Map<UUID, Long> OVERHEARD = new HashMap<>();
	private boolean asleep;
	private static final double SLEEP = 64.0;

	private void overhear() {}
	private void overhearVisit() {}

	@Override
	public void method_6007() {
		if (!method_37908().field_9236) {
			// The sleep check runs every 20 ticks, staggered by entity id, against a 64-block
			// radius.
			if ((field_6012 + method_5628()) % 20 == 0) {
				asleep = !method_37908().method_18456().isEmpty()
						&& method_37908().method_18459(method_23317(), method_23318(), method_23321(), SLEEP, false) == null;
			}
			// With no player nearby and nothing going on, only every eighth tick runs.
			if (asleep && fright <= 0 && reportOn == null && !method_5765()
					&& field_6235 == 0 && method_24828() && !method_5799() && (field_6012 + method_5628()) % 8 != 0) return;
		}
		super.method_6007();
	}

	@Override
	protected void method_5958() {
		super.method_5958();
		Unstick.check(this);
		Limp.tick(this);
		if (modeLockTicks > 0) modeLockTicks--;
		if (taskCooldown > 0) taskCooldown--;
		// A chat outside the chat goal, visits and shopping runs down, then ends.
		if (((Byte) field_6011.method_12789(MOOD)).byteValue() == 5 && !"SocialChat".equals(activeGoalName)
				&& !isHostingGuest() && !isVisitingNeighbor()
				&& !"Errand:SHOP".equals(activeGoalName)) {
			if (fright > 0 || brainMode.isDisrupted() || chatTicks <= 0
					|| chatPartner != null && (!chatPartner.method_5805() || chatPartner.method_52546() || method_5858(chatPartner) > 20.0)) releaseChatPartner();
			else { chatTicks--; if (chatPartner != null) method_5988().method_6226(chatPartner, 30, 25); }
		}

		// An idle citizen standing in front of a wall turns toward open space.
		if ((field_6012 + method_5628()) % 20 == 0 && fright <= 0 && shockTicks <= 0
				&& !method_5765() && !isChatting()
				&& !isDrinkingCoffee()
				&& ((Byte) field_6011.method_12789(MOOD)).byteValue() != 6
				&& method_5942().method_6357() && method_18798().method_37268() < 1.0E-3
				&& isFacingSolidObstacle()) {
			faceOpenSpace();
			taskCooldown = 0;
		}
		tickStandWatchdog();
		if (alertTicks > 0 && --alertTicks == 0) alertPos = null;
		// The saved mode is restored only if calm held for the whole recovery and the mode was not
		// FLEE.
		if (recoverTicks > 0 && --recoverTicks == 0 && fright <= 0) {
			memory.recordEvent("recovered_calm", method_37908().method_8510());
			NpcBrainMode prev = memory.consumeInterruptedMode();
			if (prev != null && prev != NpcBrainMode.FLEE && !shouldReturnHome()) {
				setBrainMode(prev, true);
			}
		}
		// The call advances before the shock check, so reporting continues while frozen.
		if (reportOn != null) tickCall();
		// Shocked citizens stand frozen looking at the threat, then flee.
		if (shockTicks > 0) {
			method_5942().method_6340();
			if (!RizeMoves.dragged(this)) method_18799(method_18798().method_18805(0, 1, 0));
			if (threat != null) method_5988().method_20248(threat.field_1352, threat.field_1351 + 1.2, threat.field_1350);
			// When the shock ends, the alarm spreads to neighbours.
			if (--shockTicks == 0 && threat != null) alarm(threat, true);
			// While shocked the rest of the tick is skipped, including fear countdown and
			// sightings.
			return;
		}
		if (featTicks > 0) featTicks--;
		if (gawkTicks > 0) {
			gawkTicks--;
			// Gawking stops once the target is gone or the citizen becomes frightened.
			if (gawkAt != null && gawkAt.method_5805() && fright <= 0) {
				method_5988().method_6230(gawkAt.method_23317(), gawkAt.method_23320(), gawkAt.method_23321(), 40, 30);
				// Cautious citizens keep walking away instead of stopping to gawk.
				if (temperament != Temperament.CAUTIOUS) method_5942().method_6340();
			} else gawkTicks = 0;
		}
		if (boredomTicks > 0 && --boredomTicks == 0 && noticeTicks == 0) {
			lastNoticedEntity = null;
		}
		if (fright > 0) {
			fright--;
			if (fright == 0) {
				threat = null;
				field_6011.method_12778(MOOD, (byte) 0);
				method_5942().method_6340();
				// A citizen still on a report call does not switch to recovering.
				if (reportOn == null) {
					recoverTicks = 120 + method_59922().method_43048(60);
					setBrainMode(NpcBrainMode.RECOVER, true);
					memory.recordEvent("flee_ended_recovering", method_37908().method_8510());
				}
			} else if (field_6012 % 14 == 0 && method_37908() instanceof class_3218 server) {
				server.method_14199(class_2398.field_11202, method_23317(), method_23320() + 0.25, method_23321(), 1, 0.2, 0.05, 0.2, 0);
			}
		} else {
			tickCafeAndDrinks();
			tickBody();
		}

		// Look out for frightening players and ghouls, or inhuman leaps.
		if (!secretGhoul && (field_6012 + method_5628()) % 10 == 0 && !far()) {
			double sightRange = temperament == Temperament.CAUTIOUS ? 13.0 : 11.0;
			// The nearest distance starts at the sight range squared, so anything farther is
			// ignored.
			class_1309 nearest = null; double d = sightRange * sightRange;
			class_1657 player = method_37908().method_8604(method_23317(), method_23318(), method_23321(), sightRange,
					e -> e instanceof class_1657 p && frightening(p));
			if (player != null && (Wanted.sees(this, player) || heard(player))) {
				nearest = player; d = method_5858(player);
			}
			for (class_1309 ghoul : method_37908().method_8390(class_1309.class,
					method_5829().method_1009(sightRange, 4, sightRange),
					e -> e != this && !(e instanceof class_1657) && frightening(e))) {
				double d2 = method_5858(ghoul);
				// With less-or-equal, a ghoul at the same distance as the player replaces it.
				if (d2 <= d && (Wanted.sees(this, ghoul) || heard(ghoul))) { nearest = ghoul; d = d2; }
			}
			// Leaps are checked only when nothing frightening was seen and no recent feat is still
			// being watched.
			if (nearest == null && fright <= 0 && featTicks <= 0 && !method_5765()) {
				class_1657 leaper = method_37908().method_8604(method_23317(), method_23318(), method_23321(), 16,
						e -> e instanceof class_1657 p && inhumanLeap(p));
				if (leaper != null && Wanted.sees(this, leaper)) {
					memory.recordEvent("saw_inhuman_leap", method_37908().method_8510());
					sawLeap(leaper);
				}
			}
			if (nearest != null) {
				memory.recordEvent("saw_ghoul_trait", method_37908().method_8510());
				// Spreading only on a fresh alarm stops repeated sightings from re-alarming
				// neighbours every 10 ticks.
				alarm(nearest.method_19538(), fright <= 0);
				// Non-player ghouls are reported here with weight 1; players are not reported by
				// this path.
				if (!(nearest instanceof class_1657)) witness(nearest, 1, false);
			}
		}

		tickMindAndTraffic();
		if ((field_6012 + method_5628()) % 10 == 0) {
			updateBrainMode(false);
		}

		// Keep the citizen near home; the range shrinks when staying home or nervous.
		if (home != null && field_6012 % 100 == 0) {
			boolean stayHome = shouldReturnHome();
			// The leash is 5 blocks when staying home, 28 when nervous for over 600 ticks, and
			// never more than dayRange.
			int range = stayHome ? Math.min(5, dayRange)
					: (nervousTicks > 600 && !secretGhoul ? Math.min(28, dayRange) : dayRange);
			method_18408(home, range);
		}
	}
}
