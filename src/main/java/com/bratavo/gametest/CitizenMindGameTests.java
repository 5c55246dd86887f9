/*
 * Game tests that check the citizen, ghoul and corpse entities and the mod's decor blocks through
 * their public methods, one scenario per annotated method. Most tests spawn entities at positions
 * relative to an empty structure, set a temperament, emotion or home, and assert on the result of
 * calls such as shouldNotice, isDangerZone or isShopDestination. The persistence tests write one
 * citizen into a fresh compound tag and read that tag into a second, newly spawned citizen, so
 * they only pass if the state travels through the tag. The dusk test changes the world time and
 * restores it inside its deferred callback.
 */
package com.bratavo.gametest;

import com.bratavo.block.HomeDecorBlock;
import com.bratavo.block.LampPostBlock;
import com.bratavo.block.TrafficLightBlock;
import com.bratavo.block.WardDecorBlock;
import com.bratavo.entity.CitizenEntity;
import com.bratavo.entity.CorpseEntity;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.entity.InvestigatorEntity;
import com.bratavo.registry.ModBlocks;
import com.bratavo.registry.ModEntities;
import com.bratavo.registry.ModItems;

import net.fabricmc.fabric.api.gametest.v1.FabricGameTest;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1451;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_3222;
import net.minecraft.class_4516;
import net.minecraft.class_6302;

/**
 * Game tests for citizen attention per temperament, the home-kitchen vs shop
 * distinction, memory, emotions, danger awareness and persistence.
 */
public class CitizenMindGameTests implements FabricGameTest {

    /** TEST 1: an aloof citizen ignores a calm walker but notices sprinting and a mask. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void aloofCitizenIgnoresCalmWalkerButNoticesSprintAndMask(class_4516 ctx) {
        // The citizen stands at relative block (3, 2, 3). The next three lines fix the aloof
        // temperament and a rotation of 0.0, which the next test notes as facing +Z, so the result
        // depends only on what the player does.
        CitizenEntity aloof = ctx.method_35962(ModEntities.CITIZEN, 3, 2, 3);
        aloof.method_5977(true);
        aloof.setTemperament(CitizenEntity.Temperament.ALOOF);
        aloof.method_5847(0.0F);
        class_3222 player = ctx.method_51891();
        // The player is placed at relative (3.5, 2.0, 6.0), about three blocks in front of the
        // citizen on the same column line. Distance and facing stay the same for all three checks,
        // so only the player's state differs between them.
        player.method_29495(ctx.method_35978(new class_243(3.5, 2.0, 6.0)));
        ctx.method_49994(aloof.shouldNotice(player),
                "an aloof citizen turned to stare at a calm pedestrian");

        // According to the failure message this flag is sprinting, and it alone must turn
        // shouldNotice from false to true for the aloof citizen at the same spot.
        player.method_5728(true);
        ctx.method_46226(aloof.shouldNotice(player),
                "an aloof citizen failed to glance at someone sprinting past nearby");
        // The flag is cleared before the mask check so that a true result there comes from the
        // mask and not from the leftover sprint.
        player.method_5728(false);

        // A new stack of the mod's mask item goes into equipment slot field_6169; the failure
        // message treats this as wearing a mask.
        player.method_5673(class_1304.field_6169, new class_1799(ModItems.MASK_KANEKI));
        ctx.method_46226(aloof.shouldNotice(player),
                "an aloof citizen ignored a masked figure in front of them");
        // The test only completes here after all three assertions have passed in order: calm
        // ignored, sprint noticed, mask noticed.
        ctx.method_36036();
    }

    /** TEST 2: sociable citizen watches the front opening, not behind their back. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void sociableCitizenWatchesFrontAndIgnoresBehind(class_4516 ctx) {
        CitizenEntity sociable = ctx.method_35962(ModEntities.CITIZEN, 3, 2, 3);
        sociable.method_5977(true);
        sociable.setTemperament(CitizenEntity.Temperament.SOCIABLE);
        // Yaw 0.0 is the +Z facing that the front and back positions below are chosen against.
        sociable.method_5847(0.0F); // facing +Z
        class_3222 player = ctx.method_51891();

        // Front case: z = 6.0 is about three blocks ahead along +Z of the citizen's block at z =
        // 3, on the same x, so a sociable citizen must notice.
        player.method_29495(ctx.method_35978(new class_243(3.5, 2.0, 6.0)));
        ctx.method_46226(sociable.shouldNotice(player),
                "a sociable citizen did not notice a friendly walker in front");

        // Back case: z = 0.5 is about two and a half blocks behind at the same x. Even the
        // sociable temperament must not notice a calm walker there, so attention depends on facing
        // as well as on temperament.
        player.method_29495(ctx.method_35978(new class_243(3.5, 2.0, 0.5)));
        ctx.method_49994(sociable.shouldNotice(player),
                "a citizen spotted a calm pedestrian walking silently behind their back");
        ctx.method_36036();
    }

    /** TEST 3: home kitchen furniture is never mistaken for a shop, and registers separately. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void homeKitchenAppliancesAreNeverShopDestinations(class_4516 ctx) {
        // isShopDestination is static and takes only a block's default state, so these checks need
        // no placed blocks or world lookup.
        ctx.method_49994(CitizenEntity.isShopDestination(ModBlocks.KITCHEN_STOVE.method_9564()),
                "home kitchen stove was mistaken for a shop");
        ctx.method_49994(CitizenEntity.isShopDestination(ModBlocks.KITCHEN_COUNTER.method_9564()),
                "home kitchen counter was mistaken for a shop");
        // Vanilla cooking and brewing blocks (a smoker and a brewing stand, per the messages) must
        // also be rejected, not only the mod's kitchen pieces.
        ctx.method_49994(CitizenEntity.isShopDestination(class_2246.field_16334.method_9564()),
                "smoker was mistaken for a shop");
        ctx.method_49994(CitizenEntity.isShopDestination(class_2246.field_10333.method_9564()),
                "brewing stand was mistaken for a shop");
        // The positive cases: the register and the cafe counter are states that must count as
        // shops, so a rule that rejects everything fails here.
        ctx.method_46226(CitizenEntity.isShopDestination(ModBlocks.CASH_REGISTER.method_9564()),
                "shop register was not recognized as a shop destination");
        ctx.method_46226(CitizenEntity.isShopDestination(ModBlocks.CAFE_COUNTER.method_9564()),
                "cafe counter was not recognized as a shop destination");
        // Only the registered block's type is checked; the kotatsu's behaviour is tested in the
        // decor test further down.
        ctx.method_46226(ModBlocks.KOTATSU instanceof HomeDecorBlock,
                "kotatsu failed HomeDecorBlock registration check");
        ctx.method_36036();
    }

    /** TEST 4: personalities persist through world save data. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void temperamentPersistsThroughSaveData(class_4516 ctx) {
        // The temperament is set on one entity and saved; a second citizen spawned two blocks away
        // then reads the tag, so getTemperament can only match if the value was written to and
        // read from the tag.
        CitizenEntity observant = ctx.method_35962(ModEntities.CITIZEN, 2, 2, 2);
        observant.setTemperament(CitizenEntity.Temperament.OBSERVANT);
        class_2487 tag = new class_2487();
        observant.method_5652(tag);

        CitizenEntity reloaded = ctx.method_35962(ModEntities.CITIZEN, 4, 2, 2);
        reloaded.method_5749(tag);
        ctx.method_46226(reloaded.getTemperament() == CitizenEntity.Temperament.OBSERVANT,
                "citizen temperament was lost on save/load: " + reloaded.getTemperament());
        ctx.method_36036();
    }

    /** Home overnight routine starts tightening near home before true night arrives. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 200)
    public void cautiousResidentRestrictsNearHomeBeforeDark(class_4516 ctx) {
        // The world time is kept so the deferred block can put it back, because this test moves
        // the clock for the shared world.
        long originalTime = ctx.method_35943().method_8532();
        // 11500 is dusk according to the inline note: late enough for the evening routine to
        // start, not yet night.
        ctx.method_35943().method_29199(11500L); // dusk, before night.

        class_2338 homeAbs = ctx.method_36052(new class_2338(2, 2, 2));
        CitizenEntity resident = ctx.method_35962(ModEntities.CITIZEN, 2, 2, 2);
        resident.method_5875(true);
        resident.setTemperament(CitizenEntity.Temperament.CAUTIOUS);
        // The home is the citizen's own spawn block with a radius of 48; the test expects the
        // cautious evening routine to shrink this to 5 or less.
        resident.setHome(homeAbs, 48);

        // The check runs in a deferred callback at 105, giving the citizen time to apply its
        // routine after spawning. The annotation's second value of 200 leaves room for that wait.
        ctx.method_36003(105L, () -> {
            float radius = resident.method_18413();
            // The time is restored before the assertion, so a failing check still leaves the world
            // clock as it was.
            ctx.method_35943().method_29199(originalTime);
            ctx.method_46226(radius <= 5.0F,
                "cautious citizen stayed out wide before evening instead of tightening home radius: " + radius);
            ctx.method_36036();
        });
    }

    /** Investigators draw attention from watchful residents; stray cats only from sociable ones. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void citizenNoticesInvestigatorAndCatSelectivelyByTemperament(class_4516 ctx) {
        // All four citizens share block (3, 2, 2) and the same facing. Each target is therefore
        // seen from an identical spot, and only temperament separates the answers.
        CitizenEntity aloof = ctx.method_35962(ModEntities.CITIZEN, 3, 2, 2);
        CitizenEntity observant = ctx.method_35962(ModEntities.CITIZEN, 3, 2, 2);
        CitizenEntity sociable = ctx.method_35962(ModEntities.CITIZEN, 3, 2, 2);
        CitizenEntity cautious = ctx.method_35962(ModEntities.CITIZEN, 3, 2, 2);
        for (CitizenEntity c : new CitizenEntity[] { aloof, observant, sociable, cautious }) {
            c.method_5977(true);
            c.method_5847(0.0F); // all facing +Z
        }
        aloof.setTemperament(CitizenEntity.Temperament.ALOOF);
        observant.setTemperament(CitizenEntity.Temperament.OBSERVANT);
        sociable.setTemperament(CitizenEntity.Temperament.SOCIABLE);
        cautious.setTemperament(CitizenEntity.Temperament.CAUTIOUS);

        // The investigator stands at z = 6, four blocks straight ahead on +Z. Aloof must ignore it
        // while observant and cautious must notice; the sociable result is not checked here.
        InvestigatorEntity investigator = ctx.method_35962(ModEntities.INVESTIGATOR, 3, 2, 6);
        investigator.method_5977(true);
        ctx.method_49994(aloof.shouldNoticeEntity(investigator),
                "aloof citizen stared at a walking investigator");
        ctx.method_46226(observant.shouldNoticeEntity(investigator),
                "observant citizen failed to notice investigator");
        ctx.method_46226(cautious.shouldNoticeEntity(investigator),
                "cautious citizen ignored investigator nearby");

        // The cat is one block nearer, at z = 5. Aloof and cautious must ignore it and sociable
        // must notice; the observant answer is left unchecked.
        class_1451 cat = ctx.method_35962(class_1299.field_16281, 3, 2, 5);
        cat.method_5977(true);
        ctx.method_49994(aloof.shouldNoticeEntity(cat),
                "aloof citizen got distracted by a cat");
        ctx.method_49994(cautious.shouldNoticeEntity(cat),
                "cautious citizen stared at a stray cat");
        ctx.method_46226(sociable.shouldNoticeEntity(cat),
                "sociable citizen ignored a neighbourhood cat");

        // Calm unknown civilians are ignored until they are remembered.
        CitizenEntity stranger = ctx.method_35962(ModEntities.CITIZEN, 3, 2, 5);
        // The stranger is another citizen in front at z = 5. Before any remember call, the aloof
        // citizen must treat it as a calm unknown and ignore it.
        stranger.method_5977(true);
        ctx.method_49994(aloof.shouldNoticeEntity(stranger),
                "aloof citizen stared at a calm neighbour");

        // After remember, the same aloof check on the same unmoved entity must flip to true, so
        // acquaintance alone changes the result.
        aloof.remember(stranger);
        ctx.method_46226(aloof.shouldNoticeEntity(stranger),
                "aloof citizen failed to recognize an acquaintance");
        ctx.method_36036();
    }

    /** Kotatsu decor, zabuton sit spot, and ward decor props. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void homeKotatsuSittingAndWardDecorBlocksWork(class_4516 ctx) {
        // Tatami mats, a kotatsu facing south and a zabuton south of it facing north.
        ctx.method_35946(3, 1, 3, ModBlocks.TATAMI_MAT);
        // Tatami mats go under both the kotatsu and the zabuton, which sit one block apart along z
        // at y = 2.
        ctx.method_35946(3, 1, 4, ModBlocks.TATAMI_MAT);
        ctx.method_35947(3, 2, 3, ModBlocks.KOTATSU.method_9564()
            .method_11657(HomeDecorBlock.field_11177, class_2350.field_11035));
        // The zabuton at (3, 2, 4) faces back toward the kotatsu at (3, 2, 3), matching the inline
        // note about south and north.
        ctx.method_35947(3, 2, 4, ModBlocks.ZABUTON.method_9564()
            .method_11657(HomeDecorBlock.field_11177, class_2350.field_11043));

        // A resident sits on the zabuton beside the kotatsu.
        CitizenEntity resident = ctx.method_35962(ModEntities.CITIZEN, 2, 2, 4);
        resident.method_5977(true);
        // sitAtHomeSpot is given the kotatsu's absolute position, not the cushion's. The resident
        // starts one block west of the zabuton, and the test needs both the returned flag and
        // method_5765 to be true.
        boolean sat = resident.sitAtHomeSpot(ctx.method_36052(new class_2338(3, 2, 3)));
        ctx.method_46226(sat && resident.method_5765(), "resident did not sit on zabuton beside kotatsu");

        // Ward props: passable decor blocks.
        ctx.method_46226(ModBlocks.KAMIDANA instanceof WardDecorBlock wd && wd.kind().passable(),
            "kamidana must be registered as a passable WardDecorBlock");
        // Each pattern variable is only bound when the instanceof test succeeds, and &&
        // short-circuits, so kind().passable() runs only on a real WardDecorBlock.
        ctx.method_46226(ModBlocks.TEA_SET instanceof WardDecorBlock ts && ts.kind().passable(),
            "tea_set must be registered as a passable WardDecorBlock");
        // Bonsai and umbrella stand are only checked for their type, not for passability.
        ctx.method_46226(ModBlocks.BONSAI instanceof WardDecorBlock, "bonsai missing WardDecorBlock");
        ctx.method_46226(ModBlocks.UMBRELLA_STAND instanceof WardDecorBlock, "umbrella_stand missing WardDecorBlock");
        // Kanban signboards count as shop destinations.
        ctx.method_46226(CitizenEntity.isShopDestination(ModBlocks.KANBAN.method_9564()),
            "kanban signboard was not recognized as a shop destination");
        ctx.method_36036();
    }

    /** Acquaintance memory: meeting a neighbour is remembered and persists. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void citizensRememberAcquaintancesInSaveData(class_4516 ctx) {
        CitizenEntity first = ctx.method_35962(ModEntities.CITIZEN, 2, 2, 2);
        CitizenEntity second = ctx.method_35962(ModEntities.CITIZEN, 4, 2, 2);
        // first learns second directly; the save and load below test whether that memory is kept.
        first.remember(second);

        class_2487 tag = new class_2487();
        first.method_5652(tag);
        CitizenEntity reloaded = ctx.method_35962(ModEntities.CITIZEN, 2, 2, 4);
        reloaded.method_5749(tag);
        // reloaded is a different entity that only has what the tag carried, so remembers(second)
        // passes only if the acquaintance entry is saved in a form that still matches second after
        // loading.
        ctx.method_46226(reloaded.remembers(second),
            "citizen lost acquainted neighbour across save/load");
        ctx.method_36036();
    }

    /** Emotion state persists + rumor propagation: grieving pushes human listeners
     *  toward unsettled (anxiety ticks), while a secret ghoul stays composed. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void emotionStatePersistsAndSpreadRumorTransfersAnxiety(class_4516 ctx) {
        CitizenEntity grieved = ctx.method_35962(ModEntities.CITIZEN, 2, 2, 2);
        CitizenEntity listener = ctx.method_35962(ModEntities.CITIZEN, 4, 2, 2);
        CitizenEntity undercover = ctx.method_35962(ModEntities.CITIZEN, 4, 2, 4);
        // Only the third citizen is marked as a secret ghoul; the other two use the default flag,
        // so the two rumor calls differ only in that flag.
        undercover.setSecretGhoul(true);

        // Grief is set with 2000 and 950; the reload check below requires at least 950 nervous
        // ticks, matching the third argument.
        grieved.feel(CitizenEntity.Emotion.GRIEVING, 2000, 950);
        listener.spreadRumorFrom(grieved);
        // Both listeners hear the same grieving source. The human must end UNSETTLED with nervous
        // ticks above 0, while the ghoul must end CURIOUS with exactly 0.
        undercover.spreadRumorFrom(grieved);

        // Human listener catches the rumour: drifts toward unsettled/nervous.
        ctx.method_46226(listener.getEmotion() == CitizenEntity.Emotion.UNSETTLED
                && listener.getNervousTicks() > 0,
                "human listener did not absorb unsettled rumour from grieving neighbour");
        // Secret Ghoul must NOT panic: stays composed.
        ctx.method_46226(undercover.getEmotion() == CitizenEntity.Emotion.CURIOUS
                && undercover.getNervousTicks() == 0,
                "secret ghoul panicked instead of staying composed on gossip");

        // The grieving source, not a listener, is saved, so the check covers the emotion set
        // directly by feel.
        class_2487 tag = new class_2487();
        grieved.method_5652(tag);
        CitizenEntity reloaded = ctx.method_35962(ModEntities.CITIZEN, 2, 2, 5);
        reloaded.method_5749(tag);
        // The nervous-tick check uses at least 950 rather than an exact value, allowing for any
        // ticks that pass between feel and the reload.
        ctx.method_46226(reloaded.getEmotion() == CitizenEntity.Emotion.GRIEVING
                && reloaded.getNervousTicks() >= 950,
                "citizen emotion/nervous state lost across save/load");
        ctx.method_36036();
    }

    /** Rain shelter logic and red-light signal-aware pedestrian awareness. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void rainShelterAndRedTrafficSignalAwareness(class_4516 ctx) {
        // Floor at y=1, roof at y=5 over the x/z 4..6 corner.
        for (int x = 1; x <= 6; x++) for (int z = 1; z <= 6; z++) {
            // A solid floor at y = 1 covers x and z from 1 to 6, so the pedestrian and any shelter
            // it finds stand at y = 2.
            ctx.method_35946(x, 1, z, class_2246.field_10340);
        }
        // These nine roof blocks at y = 5 cover x and z from 4 to 6; everything else in the area
        // is open sky.
        ctx.method_35946(4, 5, 4, class_2246.field_10454); ctx.method_35946(4, 5, 5, class_2246.field_10454);
        ctx.method_35946(4, 5, 6, class_2246.field_10454); ctx.method_35946(5, 5, 4, class_2246.field_10454);
        ctx.method_35946(5, 5, 5, class_2246.field_10454); ctx.method_35946(5, 5, 6, class_2246.field_10454);
        ctx.method_35946(6, 5, 4, class_2246.field_10454); ctx.method_35946(6, 5, 5, class_2246.field_10454);
        ctx.method_35946(6, 5, 6, class_2246.field_10454);

        // The pedestrian starts at (2, 2, 2), outside the roofed corner, so findDryShelter has to
        // look beyond its own block.
        CitizenEntity pedestrian = ctx.method_35962(ModEntities.CITIZEN, 2, 2, 2);
        pedestrian.method_5977(true);
        // 6 is the search range passed to findDryShelter. From x = z = 2, the roofed corner at 4
        // to 6 is two to four blocks away on each axis.
        class_2338 shelter = pedestrian.findDryShelter(6);
        // A null result fails the test. Otherwise the spot passes if the block above it fails the
        // world's sky check, or if the column's heightmap top is more than one above the shelter's
        // y, which shows that something covers it.
        ctx.method_46226(shelter != null && (!ctx.method_35943().method_8311(shelter.method_10084())
                || ctx.method_35943().method_8624(class_2902.class_2903.field_13197, shelter.method_10263(), shelter.method_10260()) > shelter.method_10264() + 1),
                "citizen failed to locate roofed dry shelter in structure");

        // Traffic light phase is derived from world time.
        long now = ctx.method_35943().method_8510();
        // The phase comes from phaseAt with the current world time, so the facing that phaseAt
        // reports as phase 2 for this tick becomes redFacing. That keeps the placed light
        // consistent with the time-based phase whichever tick the test runs on.
        class_2350 redFacing = TrafficLightBlock.phaseAt(now,
            class_2350.field_11043) == 2 ? class_2350.field_11043 : class_2350.field_11034;
        // greenFacing is picked from redFacing's axis so that the second assertion always checks
        // an axis other than the one used for red.
        class_2350 greenFacing = redFacing.method_10166() == class_2350.class_2351.field_11051
            ? class_2350.field_11034 : class_2350.field_11043;

        // The light hangs at y = 5, three blocks above the check center at (3, 2, 3), with the red
        // facing and phase 2 set explicitly.
        ctx.method_35947(3, 5, 3, ModBlocks.TRAFFIC_LIGHT.method_9564()
            .method_11657(TrafficLightBlock.field_11177, redFacing)
            .method_11657(TrafficLightBlock.PHASE, 2));
        class_2338 checkCenter = ctx.method_36052(new class_2338(3, 2, 3));
        // The same center is queried on two axes: on the red light's axis the pedestrian must be
        // blocked, on the other axis it must not be.
        ctx.method_46226(pedestrian.isRedSignalBlocking(checkCenter, redFacing.method_10166()),
            "pedestrian missed red signal on travel axis " + redFacing.method_10166());
        ctx.method_46226(!pedestrian.isRedSignalBlocking(checkCenter, greenFacing.method_10166()),
            "pedestrian wrongly stopped on perpendicular green travel axis " + greenFacing.method_10166());
        ctx.method_36036();
    }

    /** Ward 20 shop/city props are registered with the passability and light they promise. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void newWardPropsRegisteredWithCorrectPassabilityAndLuminance(class_4516 ctx) {
        ctx.method_46226(ModBlocks.BOOK_STACK instanceof WardDecorBlock bs && bs.kind().passable(),
            "book_stack must be registered as a passable WardDecorBlock");
        // The lantern's default state with LIT set to true must report exactly 12 for
        // method_26213, per the failure message about light level 12.
        ctx.method_46226(ModBlocks.TORO_LANTERN instanceof WardDecorBlock tl
            && tl.method_9564().method_11657(WardDecorBlock.LIT, true).method_26213() == 12,
            "toro_lantern must emit light level 12 when lit");
        ctx.method_46226(ModBlocks.ALLEY_CRATES instanceof WardDecorBlock, "alley_crates missing WardDecorBlock");
        ctx.method_46226(ModBlocks.POST_BOX instanceof WardDecorBlock, "post_box missing WardDecorBlock");
        // The item side is only checked for non-null registrations; a missing item fails this one
        // combined assertion.
        ctx.method_46226(ModItems.BOOK_STACK != null && ModItems.TORO_LANTERN != null
            && ModItems.ALLEY_CRATES != null && ModItems.POST_BOX != null,
            "one or more new Ward 20 prop items missing");
        ctx.method_36036();
    }

    /** A hungry street ghoul heals by scavenging a corpse, which loses one mouthful. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void corpseScavengeHealsHungryStreetGhoulAndDropsLeftovers(class_4516 ctx) {
        GhoulEntity ghoul = ctx.method_35962(ModEntities.GHOUL, 2, 2, 2);
        ghoul.method_5977(true);
        // Health is set to 8.0, which the inline note marks as below full, so the ghoul counts as
        // hungry enough to feed.
        ghoul.method_6033(8.0F); // Hungry: below full health.

        // The corpse is built directly rather than through the spawn helper, so it is positioned
        // by hand and then added to the world.
        CorpseEntity corpse = new CorpseEntity(ModEntities.CORPSE, ctx.method_35943());
        class_2338 abs = ctx.method_36052(new class_2338(3, 2, 2));
        // The corpse is centred on block (3, 2, 2) by adding 0.5 to x and z, one block east of the
        // ghoul.
        corpse.method_5808(abs.method_10263() + 0.5, abs.method_10264(), abs.method_10260() + 0.5, 0.0F, 0.0F);
        ctx.method_35943().method_8649(corpse);

        // left() is read before feeding so that the assertion can demand a drop of exactly one,
        // e.g. from 3 to 2, rather than any change.
        int before = corpse.left();
        boolean fed = corpse.scavengeFromNpc(ctx.method_35943(), ghoul);
        ctx.method_46226(fed && corpse.left() == before - 1,
            "scavengeFromNpc did not consume one mouthful from corpse");
        // Any health above the 8.0 set earlier counts as healing; the amount is not pinned.
        ctx.method_46226(ghoul.method_6032() > 8.0F,
            "street ghoul did not recover health from scavenging corpse");
        ctx.method_36036();
    }

    /** Resident home identity, temperament-based danger memory, neighbour visits and
     *  city props, with identity and danger persistent across save/load. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void residentIdentityVisitsAndDangerMemoryWork(class_4516 ctx) {
        class_2338 guestHome = ctx.method_36052(new class_2338(1, 2, 1));
        // The two homes are nine blocks apart on each axis, and each citizen spawns on its own
        // home block.
        class_2338 hostHome = ctx.method_36052(new class_2338(10, 2, 10));
        CitizenEntity guest = ctx.method_35962(ModEntities.CITIZEN, 1, 2, 1);
        CitizenEntity host = ctx.method_35962(ModEntities.CITIZEN, 10, 2, 10);
        guest.method_5977(true);
        host.method_5977(true);
        // Residents carry a home address and family name.
        guest.method_5665(class_2561.method_43470("Танака Юи"));
        // The radius of 48 and the address and family name are set together; the reload check
        // below compares the address and family name strings exactly.
        guest.setHomeIdentity(guestHome, 48, "練馬2丁目 4-2", "Танака");
        host.method_5665(class_2561.method_43470("Сато Кэн"));
        host.setHomeIdentity(hostHome, 48, "練馬2丁目 7-1", "Сато");

        // Danger memory: the avoidance radius depends on temperament.
        class_243 damageAt = class_243.method_24953(ctx.method_36052(new class_2338(6, 2, 6)));
        guest.setTemperament(CitizenEntity.Temperament.CAUTIOUS);
        guest.recordDanger(damageAt);
        // For the cautious temperament the 16-block gap must fall inside the radius, which the
        // message puts at 18.
        ctx.method_46226(guest.isDangerZone(ctx.method_36052(new class_2338(6, 2, 22))),
                "cautious citizen should avoid danger within 18-block radius");
        // A sociable citizen uses a smaller radius, so the same spot is not avoided.
        host.setTemperament(CitizenEntity.Temperament.SOCIABLE);
        host.recordDanger(damageAt);
        // The sociable host records the same spot; 16 is outside its radius, which the message
        // puts at 14, so the same probe must not be a danger zone.
        ctx.method_49994(host.isDangerZone(ctx.method_36052(new class_2338(6, 2, 22))),
                "sociable citizen should use smaller 14-block danger radius");

        // Persistence: identity, home address, and danger all survive save/load.
        class_2487 tag = new class_2487();
        guest.method_5652(tag);
        // The reloaded citizen is spawned at a third spot, so a passing danger check can only come
        // from the tag.
        CitizenEntity reloaded = ctx.method_35962(ModEntities.CITIZEN, 2, 2, 2);
        reloaded.method_5977(true);
        reloaded.method_5749(tag);
        ctx.method_46226("練馬2丁目 4-2".equals(reloaded.getHomeAddress())
                && "Танака".equals(reloaded.getFamilyName()), "homeAddress or familyName lost on save/load");
        // The danger check needs both a stored position and dangerTicks above 0, so the timer has
        // to survive the tag as well as the position.
        ctx.method_46226(reloaded.getDangerPos() != null && reloaded.getDangerTicks() > 0,
                "dangerPos memory lost on save/load");

        // Danger rumor: propagate from guest into listener's memory.
        CitizenEntity listener = ctx.method_35962(ModEntities.CITIZEN, 4, 2, 2);
        listener.method_5977(true);
        // The guest is made UNSETTLED just before the rumor so it has a state to pass on; the
        // listener must then hold a danger position whose block counts as a danger zone.
        guest.feel(CitizenEntity.Emotion.UNSETTLED, 1800, 900);
        listener.spreadRumorFrom(guest);
        ctx.method_46226(listener.getDangerPos() != null
                && listener.isDangerZone(class_2338.method_49638(damageAt)),
                "danger location did not propagate through neighbour rumour");

        // A neighbour visit links guest and host and makes them acquainted.
        boolean started = guest.startVisiting(host);
        // One startVisiting call must set state on both sides: the guest visiting, the host
        // hosting, both remembering each other and the host CHEERFUL.
        ctx.method_46226(started && guest.isVisitingNeighbor() && host.isHostingGuest(),
                "neighbour house call did not link guest and host");
        ctx.method_46226(guest.remembers(host) && host.remembers(guest),
                "guest and host did not remember each other on visit");
        ctx.method_46226(host.getEmotion() == CitizenEntity.Emotion.CHEERFUL,
                "host did not brighten up when welcoming a guest");
        // endVisit is called on the guest only, yet the next check needs both flags cleared, so
        // the guest's call must also unlink the host.
        guest.endVisit();
        ctx.method_49994(guest.isVisitingNeighbor() || host.isHostingGuest(),
                "endVisit did not cleanly unlink guest and host");

        // City props: lit variants and architectural blocks.
        ctx.method_46226(ModBlocks.ANTEIKU_LANTERN.method_9564().method_26213() >= 12,
                "anteiku_lantern must glow warmly");
        // Only the lamp state with PART set to TOP must give 15; other parts of the post are not
        // checked.
        ctx.method_46226(ModBlocks.TOKYO_LAMP.method_9564()
                .method_11657(LampPostBlock.PART, LampPostBlock.Part.TOP).method_26213() == 15,
                "tokyo_lamp head must emit full streetlamp light 15");
        ctx.method_46226(ModBlocks.SLAT_WINDOW.method_9564().method_26213() >= 8,
                "slat_window must emit warm interior glow");
        // The architectural blocks are only checked for non-null registrations, all joined into
        // one assertion.
        ctx.method_46226(ModBlocks.NAVY_FACADE != null && ModBlocks.CREAM_PLASTER != null
                && ModBlocks.WARM_BRICK != null && ModBlocks.TOKYO_WINDOW != null
                && ModBlocks.FROSTED_WINDOW != null && ModBlocks.TERRACOTTA_AWNING != null
                && ModBlocks.DINER_AWNING != null && ModBlocks.HANGING_PLANTER != null,
                "one or more canonical Ward 20 architectural blocks missing");

        // Completion is reached only after the identity, danger, rumor, visit and prop assertions
        // have all passed.
        ctx.method_36036();
    }
}
