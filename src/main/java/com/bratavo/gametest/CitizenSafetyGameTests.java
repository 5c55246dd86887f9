/*
 * Game tests for how citizens react to ghouls and report them to CCG, plus errand standing spots
 * and name keeping. Tests spawn citizens, ghouls and investigators through the helper. The longer
 * tests use the mailbox_home structure and check results after fixed tick delays. This gives a
 * started call time to finish and Director time to send an investigator. Director.reportNpc is
 * checked after a completed call to make sure the same ghoul cannot queue a second squad.
 */
package com.bratavo.gametest;

import com.bratavo.ccg.Director;
import com.bratavo.entity.CitizenEntity;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.entity.InvestigatorEntity;
import com.bratavo.registry.ModEntities;

import net.fabricmc.fabric.api.gametest.v1.FabricGameTest;
import net.minecraft.class_1299;
import net.minecraft.class_1452;
import net.minecraft.class_2183;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_4516;
import net.minecraft.class_5134;
import net.minecraft.class_6302;

public class CitizenSafetyGameTests implements FabricGameTest {
    @class_6302(method_35936 = EMPTY_STRUCTURE)
    public void attackedCitizenReportsNpcGhoul(class_4516 helper) {
        CitizenEntity citizen = helper.method_35962(ModEntities.CITIZEN, 2, 2, 2);
        GhoulEntity ghoul = helper.method_35962(ModEntities.GHOUL, 2, 2, 4);
        ghoul.method_5977(true);

        // The hit uses a damage source built from the ghoul, so this covers a report started by an
        // attack rather than by sight.
        citizen.method_5643(ghoul.method_48923().method_48812(ghoul), 1.0F);
        helper.method_46226(citizen.method_52546(), "a citizen did not fear an NPC attacker");
        helper.method_46226(citizen.isReporting(), "an NPC ghoul attacked but the citizen never called CCG");
        helper.method_36036();
    }

    /**
     * Both delayed checks below, at 265 and 670 ticks, fall inside the 720 set here.
     */
    @class_6302(method_35936 = "bratavo:mailbox_home", method_35932 = 720, method_35933 = "npc_call_completed")
    public void completedNpcCallDispatchesOnlyOneResponse(class_4516 helper) {
        CitizenEntity citizen = helper.method_35962(ModEntities.CITIZEN, 2, 2, 2);
        citizen.method_5875(true);
        citizen.method_5996(class_5134.field_23719).method_6192(0.0);
        GhoulEntity ghoul = helper.method_35962(ModEntities.GHOUL, 2, 2, 9);
        ghoul.method_5977(true);
        ghoul.method_5875(true);
        InvestigatorEntity investigator = helper.method_35962(ModEntities.INVESTIGATOR, 4, 2, 9);
        investigator.method_5977(true);
        investigator.method_5875(true);

        // witness returns whether a call started; the later checks mean nothing unless it did.
        helper.method_46226(citizen.witness(ghoul, 1, false), "NPC call did not start");
        helper.method_36003(265L, () -> {
            // By tick 265 the call must have ended. reportNpc for the same ghoul must then return
            // false, showing that the report was already taken.
            helper.method_49994(citizen.isReporting(), "NPC call did not complete");
            helper.method_49994(Director.reportNpc(ghoul), "another witness queued a duplicate squad");
        });
        helper.method_36003(670L, () -> {
            // By tick 670 the investigator must be targeting the reported ghoul.
            helper.method_46226(investigator.method_5968() == ghoul, "CCG ignored completed NPC report");
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = "bratavo:mailbox_home", method_35933 = "npc_call_visible")
    public void visibleNpcKaguneStartsFearAndPhoneCall(class_4516 helper) {
        CitizenEntity citizen = helper.method_35962(ModEntities.CITIZEN, 2, 2, 2);
        citizen.method_5875(true);
        citizen.method_5996(class_5134.field_23719).method_6192(0.0);
        GhoulEntity ghoul = helper.method_35962(ModEntities.GHOUL, 2, 2, 8);
        ghoul.method_5875(true);
        ghoul.method_5996(class_5134.field_23719).method_6192(0.0);
        // A third entity is placed one block past the ghoul and made its target; the first delayed
        // check requires this to make the ghoul release its kagune.
        class_1452 prey = helper.method_35962(class_1299.field_6093, 2, 2, 9);
        prey.method_5977(true);
        prey.method_5875(true);
        prey.method_5684(true);
        ghoul.method_5980(prey);
        // A player is placed at the structure corner and the citizen is aimed at the ghoul, so the
        // kagune can be seen.
        class_3222 watcher = helper.method_51891();
        watcher.method_29495(helper.method_35978(new class_243(0.5, 2.0, 0.5)));
        helper.method_36040(() -> citizen.method_5702(class_2183.class_2184.field_9851, ghoul.method_33571()));

        helper.method_36003(30L, () -> {
            helper.method_46226(ghoul.kaguneOut(), "fixture ghoul never released kagune");
            helper.method_46226(citizen.method_52546(), "a visible NPC kagune did not frighten a citizen");
            helper.method_46226(citizen.isReporting(ghoul), "a visible NPC kagune did not start a CCG call");
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = "bratavo:mailbox_home", method_35932 = 720, method_35933 = "npc_call_dead")
    public void deadNpcWitnessCannotDispatchCcg(class_4516 helper) {
        CitizenEntity citizen = helper.method_35962(ModEntities.CITIZEN, 2, 2, 2);
        GhoulEntity ghoul = helper.method_35962(ModEntities.GHOUL, 2, 2, 9);
        ghoul.method_5977(true);
        ghoul.method_5875(true);
        InvestigatorEntity investigator = helper.method_35962(ModEntities.INVESTIGATOR, 4, 2, 9);
        investigator.method_5977(true);
        investigator.method_5875(true);

        citizen.witness(ghoul, 1, false);
        // The witness is killed right after its call starts; the check below confirms that the
        // fixture really died.
        citizen.method_5643(citizen.method_48923().method_48830(), 100.0F);
        helper.method_49994(citizen.method_5805(), "fixture witness survived");
        helper.method_36003(670L, () -> {
            // Even after the full 670 ticks, a call started by a witness that has died must not
            // point the investigator at the ghoul.
            helper.method_46226(investigator.method_5968() != ghoul,
                    "a dead witness dispatched CCG against its reported ghoul");
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = EMPTY_STRUCTURE)
    public void hiddenNpcAndSecretWitnessDoNotCall(class_4516 helper) {
        CitizenEntity citizen = helper.method_35962(ModEntities.CITIZEN, 2, 2, 2);
        GhoulEntity ghoul = helper.method_35962(ModEntities.GHOUL, 2, 2, 4);
        ghoul.method_5977(true);
        // frightening must be false for this ghoul, since it has not shown its kagune.
        helper.method_49994(CitizenEntity.frightening(ghoul), "hidden NPC ghoul revealed itself for no reason");

        // Once the citizen is a secret ghoul, witness must refuse to start a call.
        citizen.setSecretGhoul(true);
        helper.method_49994(citizen.witness(ghoul, 1, false), "a secret ghoul called CCG on another ghoul");
        helper.method_36036();
    }

    @class_6302(method_35936 = "bratavo:mailbox_home")
    public void errandsApproachFurnitureFromFreeFloor(class_4516 helper) {
        // A 7 by 7 floor at y 1 gives the approach search solid ground next to the shelf.
        for (int x = 0; x < 7; x++) {
            for (int z = 0; z < 7; z++) helper.method_35946(x, 1, z, class_2246.field_10340);
        }
        CitizenEntity citizen = helper.method_35962(ModEntities.CITIZEN, 2, 2, 2);
        helper.method_35946(4, 2, 2, class_2246.field_10504);
        class_2338 shelf = helper.method_36052(new class_2338(4, 2, 2));

        // The check runs after a 5-tick delay rather than at once.
        helper.method_36003(5L, () -> {
            class_2338 stand = citizen.approach(shelf);
            helper.method_46226(stand != null, "an accessible shelf had no approach");
            helper.method_49994(shelf.equals(stand), "errand sent citizen inside the shelf");
            // The standing spot must share the shelf's y level, so the citizen stands on the floor
            // beside the shelf and does not climb it.
            helper.method_46226(stand.method_10264() == shelf.method_10264(), "citizen tried climbing onto the shelf");
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = EMPTY_STRUCTURE)
    public void coffeeOrderDoesNotEraseResidentialName(class_4516 helper) {
        CitizenEntity citizen = helper.method_35962(ModEntities.CITIZEN, 2, 2, 2);
        // The same name text is compared after the coffee order and the alarm, so both steps must
        // leave it unchanged and still visible.
        citizen.method_5665(class_2561.method_43470("Сато Хару"));
        citizen.method_5880(false);
        citizen.startCoffeeOrder();
        citizen.alarm(citizen.method_19538(), false);
        helper.method_46226(citizen.method_16914()
                        && "Сато Хару".equals(citizen.method_5797().getString()),
                "coffee/fear erased the name printed on the resident's mailbox");
        helper.method_36036();
    }
}
