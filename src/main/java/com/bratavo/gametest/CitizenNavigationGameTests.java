/*
 * Game tests check when CitizenMoveControl asks the citizen to jump. Each test places blocks in an
 * empty structure, builds a ProbeCitizen whose jump control only counts requests, runs one step of
 * a move control toward a target, and asserts on the count. Several tests first run the class_1335
 * control on the same fixture and require it to hop, so a zero count from CitizenMoveControl shows
 * a real difference rather than a fixture that never triggers a jump. The probe is reused inside a
 * test, so its counter is reset to zero between runs.
 */
package com.bratavo.gametest;

import com.bratavo.entity.CitizenEntity;
import com.bratavo.entity.ai.CitizenMoveControl;
import com.bratavo.registry.ModEntities;

import net.fabricmc.fabric.api.gametest.v1.FabricGameTest;
import net.minecraft.class_1334;
import net.minecraft.class_1335;
import net.minecraft.class_2246;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_4516;
import net.minecraft.class_6302;

public class CitizenNavigationGameTests implements FabricGameTest {
    @class_6302(method_35936 = EMPTY_STRUCTURE)
    public void wallCollisionDoesNotRequestHop(class_4516 helper) {
        // The target below is at the citizen's own height, so any jump request here comes from the
        // wall alone, not from a raised waypoint.
        helper.method_35946(2, 2, 2, class_2246.field_10625);
        ProbeCitizen citizen = probe(helper, 2.5, 2.0, 2.1);
        class_243 target = helper.method_35978(new class_243(3.5, 2.0, 2.1));

        // The class_1335 run must record exactly one request; the counter is then cleared so the
        // CitizenMoveControl run starts from zero.
        tickTowards(new class_1335(citizen), target);
        helper.method_46226(citizen.jumps.requests == 1, "vanilla wall-hop reproduction did not trigger");
        citizen.jumps.requests = 0;
        tickTowards(new CitizenMoveControl(citizen), target);
        helper.method_46226(citizen.jumps.requests == 0, "citizen hopped against a wall");
        helper.method_36036();
    }

    @class_6302(method_35936 = EMPTY_STRUCTURE)
    public void fenceAndBlockedLandingDoNotRequestHop(class_4516 helper) {
        // The target is one block above the citizen's feet at 2.0, so the fence sits below a
        // raised waypoint.
        helper.method_35946(3, 2, 2, class_2246.field_10620);
        ProbeCitizen citizen = probe(helper, 2.6, 2.0, 2.5);
        class_243 target = helper.method_35978(new class_243(3.5, 3.0, 2.5));

        tickTowards(new class_1335(citizen), target);
        helper.method_46226(citizen.jumps.requests == 1, "vanilla raised-waypoint reproduction did not trigger");
        citizen.jumps.requests = 0;
        tickTowards(new CitizenMoveControl(citizen), target);
        helper.method_46226(citizen.jumps.requests == 0, "citizen tried to jump onto a fence");

        // The fence is replaced by a full block and a second block is put two above it; per the
        // message this blocks the landing. No reset is needed because the check above already left
        // the count at zero.
        helper.method_35946(3, 2, 2, class_2246.field_10340);
        helper.method_35946(3, 4, 2, class_2246.field_10340);
        tickTowards(new CitizenMoveControl(citizen), target);
        helper.method_46226(citizen.jumps.requests == 0, "citizen jumped into a blocked landing");
        helper.method_36036();
    }

    @class_6302(method_35936 = EMPTY_STRUCTURE)
    public void clearOneBlockStepStillRequestsJump(class_4516 helper) {
        // This is the step from the blocked-landing case without the block above it, so the same
        // move must now give exactly one jump request.
        helper.method_35946(3, 2, 2, class_2246.field_10340);
        ProbeCitizen citizen = probe(helper, 2.6, 2.0, 2.5);
        tickTowards(new CitizenMoveControl(citizen), helper.method_35978(new class_243(3.5, 3.0, 2.5)));
        helper.method_46226(citizen.jumps.requests == 1, "citizen cannot jump onto a clear one-block step");
        helper.method_36036();
    }

    @class_6302(method_35936 = EMPTY_STRUCTURE)
    public void halfSlabUsesStepHeightWithoutHop(class_4516 helper) {
        // The target is only half a block up, so a climb by step height is expected and no jump
        // request should be made. Per its message, the second check guards against the control
        // stopping instead.
        helper.method_35946(3, 2, 2, class_2246.field_10454);
        ProbeCitizen citizen = probe(helper, 2.6, 2.0, 2.5);
        tickTowards(new CitizenMoveControl(citizen), helper.method_35978(new class_243(3.5, 2.5, 2.5)));
        helper.method_46226(citizen.jumps.requests == 0, "citizen jumped rather than stepping onto a half slab");
        helper.method_46226(citizen.method_6029() > 0.0F, "citizen stopped before a passable half slab");
        helper.method_36036();
    }

    @class_6302(method_35936 = EMPTY_STRUCTURE)
    public void stairsAndDoorsDoNotCauseUnneededHops(class_4516 helper) {
        // Like the slab test, the target sits half a block above the citizen.
        helper.method_35946(3, 2, 2, class_2246.field_10563);
        ProbeCitizen citizen = probe(helper, 2.6, 2.0, 2.5);
        tickTowards(new CitizenMoveControl(citizen), helper.method_35978(new class_243(3.5, 2.5, 2.5)));
        helper.method_46226(citizen.jumps.requests == 0, "citizen hopped at a passable stair half-step");

        // The stair block is overwritten in place and the target is lowered to the citizen's
        // height for the door case.
        helper.method_35946(3, 2, 2, class_2246.field_10149);
        tickTowards(new CitizenMoveControl(citizen), helper.method_35978(new class_243(3.5, 2.0, 2.5)));
        helper.method_46226(citizen.jumps.requests == 0, "citizen hopped at a door");
        helper.method_46226(citizen.method_6029() > 0.0F, "citizen stopped steering at stairs or doors");
        helper.method_36036();
    }

    @class_6302(method_35936 = EMPTY_STRUCTURE)
    public void climbableAndWaterKeepVanillaJumpControl(class_4516 helper) {
        // The block at z 3 stands beside the ladder position; the target is one block straight up
        // from the citizen.
        helper.method_35946(2, 2, 3, class_2246.field_10340);
        helper.method_35946(2, 2, 2, class_2246.field_9983);
        ProbeCitizen citizen = probe(helper, 2.5, 2.0, 2.5);
        class_243 target = helper.method_35978(new class_243(2.5, 3.0, 2.5));

        // This check makes sure the fixture really counts as climbable, so a failing jump count
        // below points at the control and not the setup.
        helper.method_46226(citizen.method_6101(), "ladder fixture is not climbable");
        tickTowards(new CitizenMoveControl(citizen), target);
        // Exactly one request is expected here: on a ladder the citizen control must keep the
        // class_1335 jump behaviour.
        helper.method_46226(citizen.jumps.requests == 1, "ladder movement no longer delegates to vanilla");
        citizen.jumps.requests = 0;

        // Placing water does not update the probe by itself, so refreshWaterState runs the
        // entity's water check before the immersion check reads it.
        helper.method_35946(2, 2, 2, class_2246.field_10382);
        citizen.refreshWaterState();
        helper.method_46226(citizen.method_5799(), "water fixture did not immerse the citizen");
        tickTowards(new CitizenMoveControl(citizen), target);
        helper.method_46226(citizen.jumps.requests == 1, "water movement no longer delegates to vanilla");
        helper.method_36036();
    }

    /**
     * Builds a citizen that is never spawned through the helper. Relative fixture coordinates are
     * converted to world coordinates before the citizen is positioned.
     */
    private static ProbeCitizen probe(class_4516 helper, double x, double y, double z) {
        ProbeCitizen citizen = new ProbeCitizen(helper.method_35943());
        class_243 position = helper.method_35978(new class_243(x, y, z));
        citizen.method_5814(position.field_1352, position.field_1351, position.field_1350);
        citizen.method_24830(true);
        return citizen;
    }

    /**
     * Sets one target at speed 0.6, then runs a single step, so each assertion reflects one
     * movement decision.
     */
    private static void tickTowards(class_1335 control, class_243 target) {
        control.method_6239(target.field_1352, target.field_1351, target.field_1350, 0.6);
        control.method_6240();
    }

    /**
     * Overrides method_5993 so that jump requests made through it go to the recording control.
     */
    private static final class ProbeCitizen extends CitizenEntity {
        private final RecordingJumpControl jumps = new RecordingJumpControl(this);

        private ProbeCitizen(class_3218 level) { super(ModEntities.CITIZEN, level); }

        private void refreshWaterState() { method_5876(); }

        @Override public class_1334 method_5993() { return jumps; }
    }

    // Counts jump requests instead of performing them.
    private static final class RecordingJumpControl extends class_1334 {
        /**
         * Read and reset directly by the tests; it grows by one for each call to method_6233.
         */
        private int requests;

        private RecordingJumpControl(CitizenEntity citizen) { super(citizen); }

        @Override public void method_6233() { requests++; }
    }
}
