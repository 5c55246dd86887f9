package com.bratavo.gametest;

import com.bratavo.block.HomeDecorBlock;
import com.bratavo.block.WardDecorBlock;
import com.bratavo.entity.AnteikuStaff;
import com.bratavo.entity.CitizenEntity;
import com.bratavo.entity.CorpseEntity;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.entity.InvestigatorEntity;
import com.bratavo.entity.SeatEntity;
import com.bratavo.entity.YoshimuraEntity;
import com.bratavo.entity.ai.CitizenMoveControl;
import com.bratavo.entity.ai.NpcBrainMode;
import com.bratavo.entity.ai.NpcDebugInfo;
import com.bratavo.entity.ai.NpcMemory;
import com.bratavo.entity.ai.NpcPerception;
import com.bratavo.registry.ModBlocks;
import com.bratavo.registry.ModEntities;
import com.bratavo.world.town.TownBuilder;

import java.util.EnumSet;
import java.util.List;

import net.fabricmc.fabric.api.gametest.v1.FabricGameTest;
import net.minecraft.class_1308;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_4516;
import net.minecraft.class_6302;

public class NpcBrainAuditGameTests implements FabricGameTest {

    // ── 1. Cone-of-vision + wall-attenuated hearing ────────────────────────────────────

    @class_6302(method_35936 = EMPTY_STRUCTURE)
    public void visionConeAndWallAttenuatedHearing(class_4516 helper) {
        // Solid stone wall three cells thick (z=3..5) and three blocks tall.
        for (int x = 0; x <= 6; x++) {
            for (int y = 2; y <= 4; y++) {
                helper.method_35946(x, y, 3, class_2246.field_10340);
                helper.method_35946(x, y, 4, class_2246.field_10340);
                helper.method_35946(x, y, 5, class_2246.field_10340);
            }
        }

        // Watcher facing away from the corpse (yaw 180 = -Z, corpse is at +Z).
        CitizenEntity watcher = helper.method_35962(ModEntities.CITIZEN, 3, 2, 1);
        watcher.method_5977(true);
        watcher.method_5847(180.0F);

        // Observer in open air (no wall between them at z=1).
        CitizenEntity openListener = helper.method_35962(ModEntities.CITIZEN, 1, 2, 1);
        openListener.method_5977(true);

        // Listener across the wall (z=6, separated by 3 stone layers in z=3..5).
        CitizenEntity walledListener = helper.method_35962(ModEntities.CITIZEN, 3, 2, 6);
        walledListener.method_5977(true);

        // Corpse behind the watcher only.
        CorpseEntity corpse2 = new CorpseEntity(ModEntities.CORPSE, helper.method_35943());
        // Cell (3,2,2) lies between the watcher at z=1 and the wall at z=3. Adding 0.5 to x and z
        // centres the corpse in that cell.
        class_2338 behindAbs = helper.method_36052(new class_2338(3, 2, 2));
        corpse2.method_5808(behindAbs.method_10263() + 0.5, behindAbs.method_10264(),
                behindAbs.method_10260() + 0.5, 0.0F, 0.0F);
        helper.method_35943().method_8649(corpse2);

        // Behind-watcher corpse: out of cone, ignored.
        helper.method_49994(NpcPerception.canSee(watcher, corpse2, 10.0, 0.5),
                "citizen spotted a corpse directly behind their back");
        watcher.method_5847(0.0F);
        // The yaw stays 0 from here on, so in the wall check below the walled listener is also
        // straight ahead at z=6. Only the stone can make that check pass. Moving the check above
        // the turn would let the cone alone reject the listener.
        helper.method_46226(NpcPerception.canSee(watcher, corpse2, 10.0, 0.5),
                "citizen failed to see a clear corpse directly in front");

        // Wall blocks sight when looking through it (listener across solid stone).
        helper.method_49994(NpcPerception.canSee(watcher, walledListener, 12.0, 0.5),
                "citizen saw straight through a solid stone wall");

        // Loud close sound in front of the watcher; the walled listener is behind the stone.
        class_243 sound = helper.method_35978(new class_243(3.5, 3.0, 1.5));
        double openHear = NpcPerception.hearingStrength(helper.method_35943(), sound, openListener, 16.0);
        double wallHear = NpcPerception.hearingStrength(helper.method_35943(), sound, walledListener, 16.0);

        helper.method_46226(openHear > 0.7,
                "open-air listener did not hear close sound loudly: " + openHear);
        // The walled level must be under 45% of the open level. For example, open 0.8 caps walled
        // at 0.36. The listener behind the wall is also farther away (about 4.5 blocks against
        // about 2.7), so distance alone helps a little, but not to that degree.
        helper.method_46226(wallHear < openHear * 0.45,
                "solid walls failed to attenuate sound (open=" + openHear + ", walled=" + wallHear + ")");

        // Drive a real panic broadcast and prove only audible listeners react.
        CitizenEntity.hear(helper.method_35943(), sound, 14.0);
        // Both listeners are within the 14-block radius of the sound. Only wall attenuation can
        // separate who panics, and that matches the hearingStrength ratio checked just above.
        helper.method_46226(openListener.method_52546(),
                "open-air listener did not flee from close loud sound");
        helper.method_49994(walledListener.method_52546(),
                "citizen behind 3 solid stone walls omnisciently panicked as if in open air");

        helper.method_36036();
    }

    @class_6302(method_35936 = EMPTY_STRUCTURE)
    public void investigatorVisionConeBlocksBackSight(class_4516 helper) {
        // Investigator facing away from the ghoul (yaw 180 = -Z, ghoul is at +Z).
        InvestigatorEntity inv = helper.method_35962(ModEntities.INVESTIGATOR, 3, 2, 3);
        inv.method_5977(true);
        inv.method_5847(180.0F);

        // No wall stands between the two, so only facing decides whether the ghoul three blocks
        // away is seen.
        GhoulEntity ghoulBehind = helper.method_35962(ModEntities.GHOUL, 3, 2, 6);
        ghoulBehind.method_5977(true);
        helper.method_49994(NpcPerception.canSee(inv, ghoulBehind, 12.0, 0.5),
                "investigator spotted a ghoul standing directly behind their back");

        // Flip them to face the ghoul; should now see it.
        inv.method_5847(0.0F);
        helper.method_46226(NpcPerception.canSee(inv, ghoulBehind, 12.0, 0.5),
                "investigator failed to see a ghoul directly in front");
        helper.method_36036();
    }

    // ── 2. Direct witness vs rumor and family/neighbor roles ───────────────────────────

    @class_6302(method_35936 = EMPTY_STRUCTURE)
    public void roleRelativesDirectVsRumorMemoryAndNbt(class_4516 helper) {
        CitizenEntity witness = helper.method_35962(ModEntities.CITIZEN, 1, 2, 1);
        CitizenEntity relative = helper.method_35962(ModEntities.CITIZEN, 2, 2, 1);
        CitizenEntity neighbor = helper.method_35962(ModEntities.CITIZEN, 3, 2, 1);
        CitizenEntity thirdHand = helper.method_35962(ModEntities.CITIZEN, 4, 2, 1);
        for (CitizenEntity c : new CitizenEntity[] {witness, relative, neighbor, thirdHand}) {
            c.method_5977(true);
        }

        witness.setRole(NpcMemory.CitizenRole.STUDENT);
        // The offset 220 is compared after the NBT reload further down, so both values must stay
        // equal.
        witness.getMemory().setScheduleOffset(220);
        witness.addRelative(relative);
        helper.method_46226(witness.relationWith(relative) == NpcMemory.RelationTier.FAMILY,
                "relative was not classified as FAMILY");
        helper.method_46226(witness.relationWith(neighbor) == NpcMemory.RelationTier.STRANGER,
                "unmet neighbor was not STRANGER");

        // First direct interaction promotes neighbor from STRANGER to ACQUAINTANCE.
        witness.remember(neighbor, 1);
        helper.method_46226(witness.relationWith(neighbor) == NpcMemory.RelationTier.ACQUAINTANCE,
                "first interaction did not yield ACQUAINTANCE");
        // A second interaction promotes to FRIEND.
        witness.remember(neighbor, 2);
        helper.method_46226(witness.relationWith(neighbor) == NpcMemory.RelationTier.FRIEND,
                "repeated interactions did not upgrade neighbor to FRIEND");

        // Firsthand danger location and emotion.
        class_243 dangerAt = helper.method_35978(new class_243(6.5, 2.0, 6.5));
        witness.recordDanger(dangerAt);
        witness.feel(CitizenEntity.Emotion.UNSETTLED, 1800, 900);
        helper.method_46226(witness.getDangerSource() == NpcMemory.MemorySource.DIRECT,
                "firsthand danger was not recorded as DIRECT");

        // Rumor: witness tells neighbor; neighbor holds RUMOR-source location.
        neighbor.spreadRumorFrom(witness);
        helper.method_46226(neighbor.getDangerPos() != null
                        && neighbor.getDangerSource() == NpcMemory.MemorySource.RUMOR,
                "neighbor did not receive witness danger as RUMOR");

        // Secondhand rumor cannot endlessly propagate to a third citizen.
        thirdHand.spreadRumorFrom(neighbor);
        // Rumors travel only one hop. A citizen holding a RUMOR must not pass it on.
        helper.method_46226(thirdHand.getDangerPos() == null,
                "secondhand RUMOR endlessly re-propagated to a third citizen");

        // Persistence: round-trip witness through NBT and verify role, schedule offset, family,
        // relationship tier, and danger source survive.
        class_2487 saved = new class_2487();
        witness.method_5652(saved);
        CitizenEntity restored = helper.method_35962(ModEntities.CITIZEN, 1, 2, 3);
        restored.method_5977(true);
        // This entity is spawned at a different cell, so its role, offset, relations and danger
        // source can only come from the tag.
        restored.method_5749(saved);
        helper.method_46226(restored.getRole() == NpcMemory.CitizenRole.STUDENT,
                "role lost on NBT reload");
        helper.method_46226(restored.getMemory().getScheduleOffset() == 220,
                "scheduleOffset lost on NBT reload");
        helper.method_46226(restored.relationWith(relative) == NpcMemory.RelationTier.FAMILY,
                "relatives lost on NBT reload");
        helper.method_46226(restored.relationWith(neighbor) == NpcMemory.RelationTier.FRIEND,
                "FRIEND relationship tier lost on NBT reload");
        helper.method_46226(restored.getDangerSource() == NpcMemory.MemorySource.DIRECT,
                "DIRECT danger source lost on NBT reload");

        // Reload the rumor-holder and confirm RUMOR source also survives.
        class_2487 rumorTag = new class_2487();
        // The neighbor is saved after it received the rumor, so the tag carries a RUMOR source.
        neighbor.method_5652(rumorTag);
        CitizenEntity restoredRumor = helper.method_35962(ModEntities.CITIZEN, 3, 2, 3);
        restoredRumor.method_5977(true);
        restoredRumor.method_5749(rumorTag);
        helper.method_46226(restoredRumor.getDangerSource() == NpcMemory.MemorySource.RUMOR,
                "RUMOR danger source lost on NBT reload");

        // Backward-compat: legacy NBT with only `Known` loads as ACQUAINTANCE.
        class_2487 legacyTag = new class_2487();
        class_2499 legacyKnown = new class_2499();
        // The legacy list holds only the neighbor's id under the "Known" key. That key name is
        // what older saves carry.
        legacyKnown.add(class_2512.method_25929(neighbor.method_5667()));
        legacyTag.method_10566("Known", legacyKnown);
        CitizenEntity legacyRestored = helper.method_35962(ModEntities.CITIZEN, 4, 2, 3);
        legacyRestored.method_5977(true);
        legacyRestored.method_5749(legacyTag);
        // Both the memory and the ACQUAINTANCE tier are checked, so a legacy entry must load as
        // more than a bare "remembered" flag.
        helper.method_46226(legacyRestored.remembers(neighbor)
                        && legacyRestored.relationWith(neighbor) == NpcMemory.RelationTier.ACQUAINTANCE,
                "legacy Known-only NBT failed backward-compatible load");
        helper.method_36036();
    }

    // ── 3. No autonomous world-state mutation ──────────────────────────────────────────

    @class_6302(method_35936 = EMPTY_STRUCTURE)
    public void citizenNeverMutatesOrPlacesWorldBlocks(class_4516 helper) {
        // Build a small lived-in scene: tatami mats, a kotatsu, a tea set, a kamidana,
        // a book stack and a café table with empty air above it.
        helper.method_35946(2, 1, 2, ModBlocks.TATAMI_MAT);
        helper.method_35946(3, 1, 2, ModBlocks.TATAMI_MAT);
        helper.method_35947(2, 2, 2, ModBlocks.KOTATSU.method_9564().method_11657(HomeDecorBlock.LIT, false));
        // Seat block above the mat.
        helper.method_35947(3, 2, 2, ModBlocks.ZABUTON.method_9564());
        helper.method_35947(4, 2, 2, ModBlocks.TEA_SET.method_9564().method_11657(WardDecorBlock.OPEN, false));
        helper.method_35947(2, 2, 4, ModBlocks.KAMIDANA.method_9564().method_11657(WardDecorBlock.LIT, false));
        helper.method_35947(3, 2, 4, ModBlocks.BOOK_STACK.method_9564().method_11657(WardDecorBlock.OPEN, false));
        helper.method_35947(4, 2, 4, ModBlocks.CAFE_TABLE.method_9564());
        // This clears the cell above the table so the later emptiness check at (4,3,4) starts from
        // air. Any block found there was placed during the run.
        helper.method_35946(4, 3, 4, class_2246.field_10124);

        class_2338 homePos = helper.method_36052(new class_2338(3, 2, 2));
        CitizenEntity host = helper.method_35962(ModEntities.CITIZEN, 3, 2, 2);
        CitizenEntity guest = helper.method_35962(ModEntities.CITIZEN, 4, 2, 3);
        host.setHome(homePos, 16);
        guest.setHome(helper.method_36052(new class_2338(1, 2, 1)), 16);

        // Seat the host, have them drink coffee, and send the guest visiting.
        SeatEntity.sit(helper.method_35943(), helper.method_36052(new class_2338(3, 2, 2)), host);
        // The drink lasts 40 ticks, so the checks at tick 15 run while the host is still drinking.
        // Coffee placement is tested mid-action, not after it.
        host.beginDrinkingCoffee(40);
        guest.startVisiting(host);

        // Run for 15 ticks and verify NO world-state mutation by citizens.
        helper.method_36003(15L, () -> {
            // Every decor block starts with LIT or OPEN false. A true value at tick 15 can only
            // come from something changing it during the run.
            helper.method_49994(helper.method_35980(new class_2338(2, 2, 2))
                    .method_11654(HomeDecorBlock.LIT),
                    "citizen autonomously mutated KOTATSU LIT state");
            helper.method_49994(helper.method_35980(new class_2338(4, 2, 2))
                    .method_11654(WardDecorBlock.OPEN),
                    "citizen autonomously mutated TEA_SET OPEN state");
            helper.method_49994(helper.method_35980(new class_2338(2, 2, 4))
                    .method_11654(WardDecorBlock.LIT),
                    "citizen autonomously mutated KAMIDANA LIT state");
            helper.method_49994(helper.method_35980(new class_2338(3, 2, 4))
                    .method_11654(WardDecorBlock.OPEN),
                    "citizen autonomously mutated BOOK_STACK OPEN state");
            // No coffee cup may appear on the café table (it was never there).
            helper.method_46226(helper.method_35980(new class_2338(4, 3, 4)).method_26215(),
                    "citizen autonomously placed a COFFEE_CUP block onto CAFE_TABLE");
            helper.method_36036();
        });
    }

    // ── 4. Executive override / interrupts ─────────────────────────────────────────────

    @class_6302(method_35936 = EMPTY_STRUCTURE)
    public void executiveModeInterruptAndCliffDropSafety(class_4516 helper) {
        // ── A. Mode hierarchy: muffled sound sets ALERT, critical alarm overrides into FLEE ──
        CitizenEntity citizen = helper.method_35962(ModEntities.CITIZEN, 2, 2, 2);
        citizen.method_5977(true);
        // Muffled low-tier sound; reactToMuffledSound trips ALERT only.
        class_243 loudPanicSource = helper.method_35978(new class_243(6.5, 2.0, 6.5));
        citizen.reactToMuffledSound(loudPanicSource, 0.25);
        helper.method_46226(citizen.getBrainMode() == NpcBrainMode.ALERT && citizen.isAlert(),
                "muffled sound did not switch citizen into ALERT mode");

        // Critical alarm: overrides ALERT into FLEE.
        citizen.alarm(helper.method_35978(new class_243(5.5, 2.0, 5.5)), false);
        helper.method_46226(citizen.getBrainMode() == NpcBrainMode.FLEE && citizen.method_52546(),
                "critical danger did not immediately override ALERT into FLEE");

        // ── B. Cliff-drop veto: a step into open air aborts the move ──────────────────
        // Stone ledge at (2,6,2) with a 5-tall air column beside it at x=3.
        helper.method_35946(2, 6, 2, class_2246.field_10340);
        // This is the air column at x=3 from y=2 to y=6, beside the ledge at (2,6,2). The walker
        // spawns on the ledge at y=7, and the target at x=3.5, y=7 lies above a five-block drop.
        for (int y = 2; y <= 6; y++) helper.method_35946(3, y, 2, class_2246.field_10124);

        CitizenEntity ledgeWalker = helper.method_35962(ModEntities.CITIZEN, 2, 7, 2);
        ledgeWalker.method_5977(true);
        ledgeWalker.method_24830(true);
        CitizenMoveControl moveCtrl = new CitizenMoveControl(ledgeWalker);

        // Aim one block past the edge.
        class_243 beyondEdge = helper.method_35978(new class_243(3.5, 7.0, 2.5));
        // The speed of 0.8 is nonzero, so a reading of 0 afterwards can only come from the veto.
        moveCtrl.method_6239(beyondEdge.field_1352, beyondEdge.field_1351, beyondEdge.field_1350, 0.8);
        moveCtrl.method_6240();

        // The move must be vetoed: speed 0 and a stuck signal emitted.
        helper.method_46226(ledgeWalker.method_6029() == 0.0F
                        && moveCtrl.getStuckSignalCount() >= 1,
                "CitizenMoveControl walked off a 5-block cliff instead of stopping safely");

        // ── C. Failed-target blacklist TTL behavior ───────────────────────────────────
        class_2338 blockedPos = helper.method_36052(new class_2338(5, 2, 5));
        long t0 = helper.method_35943().method_8510();
        // The mark uses the current world time only as a base. Later queries pass their own times.
        citizen.getMemory().markFailedTarget(blockedPos, t0);
        helper.method_46226(citizen.getMemory().isFailedTarget(blockedPos, t0 + 100L),
                "failed target was not blacklisted during TTL");
        // The entry must still hold 100 ticks after marking and be gone 601 ticks after. The
        // expiry therefore falls somewhere in (100, 601]. Explicit times are passed, so the test
        // does not wait.
        helper.method_49994(citizen.getMemory().isFailedTarget(blockedPos, t0 + 600L + 1L),
                "failed target blacklist did not expire after TTL");

        helper.method_36036();
    }

    // ── 5. Debug-info batch contents ───────────────────────────────────────────────────

    @class_6302(method_35936 = EMPTY_STRUCTURE)
    public void npcDebugReportCoversAllSixArchetypesAndChunkSafety(class_4516 helper) {
        // Normal citizen.
        CitizenEntity citizen = helper.method_35962(ModEntities.CITIZEN, 1, 2, 1);
        // Secret ghoul (also a citizen archetype).
        CitizenEntity secretGhoul = helper.method_35962(ModEntities.CITIZEN, 2, 2, 1);
        secretGhoul.setSecretGhoul(true);
        // Investigator.
        InvestigatorEntity investigator = helper.method_35962(ModEntities.INVESTIGATOR, 3, 2, 1);
        // Street ghoul and Anteiku staff (Touka).
        GhoulEntity streetGhoul = helper.method_35962(ModEntities.GHOUL, 4, 2, 1);
        GhoulEntity touka = helper.method_35962(ModEntities.GHOUL, 5, 2, 1);
        touka.becomeStaff(AnteikuStaff.TOUKA, true);
        // Yoshimura.
        YoshimuraEntity yoshimura = helper.method_35962(ModEntities.YOSHIMURA, 6, 2, 1);

        for (class_1308 m : new class_1308[] {
                citizen, secretGhoul, investigator, streetGhoul, touka, yoshimura }) {
            m.method_5977(true);
            helper.method_46226(m instanceof NpcDebugInfo,
                    m.getClass().getSimpleName() + " must implement NpcDebugInfo");
            // Each archetype must yield at least 8 lines, so a type that adds fewer fields fails
            // here.
            List<class_2561> report = ((NpcDebugInfo) m).formatDebugReport(m);
            // Every NPC report must have at least 8 lines.
            helper.method_46226(report.size() >= 8,
                    "debug report too short for " + m.getClass().getSimpleName()
                            + ": " + report.size());
        }

        // Spot checks: archetype strings actually reflect the right role.
        helper.method_46226(secretGhoul.npcArchetype().contains("Secret Ghoul"),
                "secret ghoul archetype label missing: " + secretGhoul.npcArchetype());
        helper.method_46226(touka.npcArchetype().contains("Anteiku Staff"),
                "Anteiku staff archetype label missing: " + touka.npcArchetype());

        // Chunk-safety: isLoaded must report false for an unloaded position.
        // Pick a far-away position beyond any test template.
        class_2338 farFar = new class_2338(500000, 64, 500000);
        // The position 500000 blocks out lies far beyond any test template, so its chunk should
        // not be loaded during a test.
        helper.method_49994(NpcPerception.isLoaded(helper.method_35943(), farFar),
                "NpcPerception.isLoaded returned true for an unloaded far chunk");

        helper.method_36036();
    }

    // ── 6. Chat handshake clears leftover CHATTING (live) ──────────────────────────────

    @class_6302(method_35936 = EMPTY_STRUCTURE, method_35932 = 80)
    public void mutualChatPartnerRecoversCleanlyWithoutPermanentLock(class_4516 helper) {
        for (int x = 1; x <= 6; x++) {
            for (int z = 1; z <= 6; z++) {
                helper.method_35946(x, 1, z, class_2246.field_10340);
            }
        }
        CitizenEntity speaker = helper.method_35962(ModEntities.CITIZEN, 2, 2, 3);
        CitizenEntity partner = helper.method_35962(ModEntities.CITIZEN, 4, 2, 3);

        // Start a short chat; both citizens enter CHATTING mood.
        speaker.beginMutualChat(partner, 22);
        helper.method_46226(speaker.isChatting() && partner.isChatting(),
                "mutual chat did not engage both citizens");

        // After the chat duration ends (allow some slack for AI tick ordering), the partner must
        // be clear of CHATTING and out of SOCIAL brain mode.
        helper.method_36003(35L, () -> {
            // The chat lasts 22 ticks and the check runs at 35, which leaves 13 ticks of slack for
            // AI tick ordering. Only the partner is checked, since it is the side that did not
            // start the chat.
            helper.method_49994(partner.isChatting(),
                    "chat partner stayed permanently locked in CHATTING mood after conversation ended");
            helper.method_49994(partner.getBrainMode() == NpcBrainMode.SOCIAL,
                    "chat partner stayed permanently stuck in SOCIAL brain mode");
            helper.method_36036();
        });
    }

    // ── 7. Wall-stall detection + open-space heuristic ─────────────────────────────────

    @class_6302(method_35936 = EMPTY_STRUCTURE, method_35932 = 80)
    public void blockedWalkerDetectsWallStallAndTurnsToOpenSpace(class_4516 helper) {
        // Stone floor with a two-tall warm-brick wall along z=4.
        for (int x = 1; x <= 6; x++) {
            for (int z = 1; z <= 6; z++) {
                helper.method_35946(x, 1, z, class_2246.field_10340);
            }
        }
        for (int x = 1; x <= 6; x++) {
            helper.method_35946(x, 2, 4, ModBlocks.WARM_BRICK);
            helper.method_35946(x, 3, 4, ModBlocks.WARM_BRICK);
        }

        // Spawn walker facing into the wall (+Z).
        CitizenEntity walker = helper.method_35962(ModEntities.CITIZEN, 3, 2, 3);
        walker.method_5977(true);
        walker.method_24830(true);
        // A yaw of 0 faces +Z, into the wall one cell ahead.
        walker.method_36456(0.0F);
        walker.method_5847(0.0F);

        CitizenMoveControl moveCtrl = new CitizenMoveControl(walker);
        // The target at z=5.5 lies past the brick wall at z=4. The walker at z=3 can only press
        // into the wall.
        class_243 intoWall = helper.method_35978(new class_243(3.5, 2.0, 5.5));

        // Drive several ticks; CitizenMoveControl should set speed=0 and emit a stuck signal.
        int observed = 0;
        for (int t = 0; t < 24; t++) {
            // Force the collision flag each tick to mimic walking into the wall.
            walker.field_5976 = true;
            moveCtrl.method_6239(intoWall.field_1352, intoWall.field_1351, intoWall.field_1350, 0.7);
            moveCtrl.method_6240();
            // The loop stops at the first signal, so observed holds the count from the tick it
            // first appeared. It stays 0 if no signal came within 24 ticks.
            if (moveCtrl.getStuckSignalCount() >= 1) {
                observed = moveCtrl.getStuckSignalCount();
                break;
            }
        }
        helper.method_46226(observed >= 1 && walker.method_6029() == 0.0F,
                "CitizenMoveControl failed to detect wall stall within 24 ticks (signals="
                        + moveCtrl.getStuckSignalCount() + ")");

        // Open-space heuristic: faceOpenSpace() must find a direction away from the wall.
        helper.method_46226(walker.faceOpenSpace(),
                "citizen failed to find open air direction away from blocking wall");

        helper.method_36036();
    }

    // ── 8. Cyclical schedule + Ward 20 layout invariant ────────────────────────────────

    /**
     * The resident's schedule phase must follow the clock through all five daily phases, the
     * removed phone animation must not play, walking and hurrying must map to walk and jog, and
     * the enlarged Ward 20 layout must be valid for several seeds.
     */
    @class_6302(method_35936 = EMPTY_STRUCTURE)
    public void cyclicalSchedulePhasesAndEnlargedWard20LayoutAreValid(class_4516 helper) {
        long prevTime = helper.method_35943().method_8532();
        CitizenEntity resident = helper.method_35962(ModEntities.CITIZEN, 3, 2, 3);
        resident.method_5977(true);
        // An offset of 0 ties the phase to the raw clock, so the probe hours above map straight
        // onto phases.
        resident.getMemory().setScheduleOffset(0);

        // Sample several clock hours; the schedule phase must vary over the day.
        EnumSet<CitizenEntity.SchedulePhase> seen =
                EnumSet.noneOf(CitizenEntity.SchedulePhase.class);
        // These are five samples for five phases. Each hour must fall in a different phase,
        // because the set size is compared with the full enum length. If any two land in the same
        // phase, the test fails.
        long[] probeHours = {1000L, 6000L, 10_000L, 12_500L, 18_000L};
        for (long t : probeHours) {
            helper.method_35943().method_29199(t);
            seen.add(resident.currentSchedulePhase());
        }
        // The clock was moved by the sampling loop, so the original time read above is written
        // back here. The animation and layout checks below then run at the starting time.
        helper.method_35943().method_29199(prevTime);
        // The schedule must reach every phase across a day.
        helper.method_46226(seen.size() == CitizenEntity.SchedulePhase.values().length,
                "resident schedule did not cycle through all 5 daily phases: " + seen);

        // Animation contract: the removed `phone` animation never plays, a calm walker reads
        // `walk` and a hurrying walker reads `jog`.
        helper.method_49994("phone".equals(resident.loopAnimation(false)),
                "citizen played removed casual phone animation");
        helper.method_46226("walk".equals(resident.loopAnimation(true)),
                "calm moving citizen did not play walk animation");
        resident.setHurrying(true);
        helper.method_46226("jog".equals(resident.loopAnimation(true)),
                "hurrying moving citizen did not play jog animation");
        resident.setHurrying(false);

        // Static geometry: the enlarged Ward 20 layout must pass TownBuilder.check for a
        // handful of layout seeds.
        for (long seed = 1L; seed <= 5L; seed++) {
            // The seeds passed are 2026, 4052, 6078, 8104 and 10130. The failure message prints
            // the loop index 1 to 5, not the seed passed, so multiply by 2026 to reproduce a
            // failure.
            String err = TownBuilder.check(seed * 2026L);
            helper.method_46226(err == null,
                    "Enlarged Ward 20 layout check failed for seed " + seed + ": " + err);
        }
        helper.method_36036();
    }
}
