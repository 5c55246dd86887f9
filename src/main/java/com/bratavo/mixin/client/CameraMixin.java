package com.bratavo.mixin.client;

import com.bratavo.client.DevBridge;
import com.bratavo.client.FeedView;
import com.bratavo.client.ParkourCamera;
import com.bratavo.client.ScreenShake;
import com.bratavo.client.ShoulderCam;
import com.bratavo.client.anim.GhoulAnimations;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1922;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_4184;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Camera view modes and effects:
 *
 *  <ul>
 *    <li>{@link ShoulderCam} — third-person over-the-shoulder view.</li>
 *    <li>{@link DevBridge} — the dev orbit camera.</li>
 *    <li>{@link ScreenShake} and {@link FeedView} — shake and eating nod.</li>
 *    <li>{@link ParkourCamera} — roll during parkour and combat.</li>
 *    <li>{@link GhoulAnimations#cameraRide} — first-person view riding the body.</li>
 *  </ul> */
@Environment(EnvType.CLIENT)
@Mixin(class_4184.class)
public abstract class CameraMixin {

    @Shadow private float field_18717;
    @Shadow private float field_18718;
    @Shadow private float field_18721;
    @Shadow private float field_18722;
    @Shadow private Quaternionf field_21518;
    @Shadow @Final private Vector3f field_18714;
    @Shadow @Final private Vector3f field_18715;
    @Shadow @Final private Vector3f field_18716;

    @Shadow protected abstract void method_19325(float f, float g);
    @Shadow protected abstract void method_19327(double d, double e, double f);
    @Shadow protected abstract void method_19324(float f, float g, float h);

    @Shadow private float method_19318(float f) { throw new AssertionError(); }

    /** Applies the mod's camera adjustments after the vanilla camera setup. */
    @Inject(method = "method_19321", at = @At("TAIL"))
    private void bratavo$camera(class_1922 area, class_1297 focus, boolean thirdPerson,
                                 boolean inverse, float delta, CallbackInfo ci) {
        // Order matters: jolt and eatingNod set angles from the current field_18718 and
        // field_18717, so they build on whatever shoulder or orbit left.
        bratavo$shoulder(area, focus, thirdPerson, inverse, delta);
        bratavo$orbit(area, focus, thirdPerson, inverse, delta);
        bratavo$jolt(area, focus, thirdPerson, inverse, delta);
        bratavo$eatingNod(area, focus, thirdPerson, inverse, delta);
        // The tilt rotates field_21518 directly, so it runs after every angle setter that would
        // replace it.
        bratavo$parkourTilt(area, focus, thirdPerson, inverse, delta);
        // Last: its rotation is applied on top of everything above.
        bratavo$rideBody(area, focus, thirdPerson, inverse, delta);
    }

    /** Moves and turns the first-person view with the body's ride frame (see
     *  {@link GhoulAnimations#cameraRide}), pulled back in front of any block in the way. */
    private void bratavo$rideBody(class_1922 area, class_1297 focus, boolean thirdPerson,
                                   boolean inverse, float delta) {
        // First person only and not while orbiting; a null ride frame leaves the view alone.
        if (thirdPerson || DevBridge.orbiting()) return;
        if (!(focus instanceof class_1309 living)) return;
        // r[0..2] is the position offset; r[3], r[4] and r[5] are the X, Y and Z rotations in
        // radians.
        float[] r = GhoulAnimations.cameraRide(living, delta);
        if (r == null) return;

        // Rotate the ride (roll/yaw/pitch) about a pivot 0.7 below the eye, add the ride
        // offset, then turn the result into the body's facing.
        float body = class_3532.method_17821(delta, living.field_6220, living.field_6283);
        // Degrees to radians: a body yaw of 90 gives 90 degrees, about 1.571.
        Quaternionf toBody = new Quaternionf().rotationY((180.0F - body) * (float) (Math.PI / 180.0));
        Quaternionf ride = new Quaternionf()
                .rotationZ(r[5]).rotateY(r[4]).rotateX(r[3]);
        // Check: with no rotation and zero r[0..2], offset is (0,0,0), since adding 0.7 minus eye
        // undoes the pivot shift.
        float eye = class_3532.method_16439(delta, this.field_18722, this.field_18721);
        Vector3f offset = ride.transform(new Vector3f(0, eye - 0.7F, 0))
                .add(r[0], r[1] + 0.7F - eye, r[2]);
        toBody.transform(offset);

        // Keep the camera 0.25 short of the first block hit along the move.
        class_4184 cam = (class_4184) (Object) this;
        class_243 home = cam.method_19326();
        class_243 to = home.method_1031(offset.x, offset.y, offset.z);
        class_239 hit = area.method_17742(new class_3959(home, to,
                class_3959.class_3960.field_23142, class_3959.class_242.field_1348, focus));
        // Any result other than field_1333 shortens the move.
        if (hit.method_17783() != class_239.class_240.field_1333) {
            class_243 way = hit.method_17784().method_1020(home);
            double len = way.method_1033();
            // A hit 1.0 away places the camera 0.75 along the way; at 0.25 or less it stays at
            // home.
            to = len > 0.25 ? home.method_1019(way.method_1021((len - 0.25) / len)) : home;
        }
        this.method_19327(to.field_1352, to.field_1351, to.field_1350);

        // The same rotation, expressed in body-aligned space, applied to the view.
        this.field_21518.premul(new Quaternionf(toBody).mul(ride).mul(new Quaternionf(toBody).conjugate()));
        // field_21518 was changed directly, so the axes are rebuilt from it.
        this.bratavo$axes();
    }

    /** Orbits the player on the dev camera's yaw, pitch and distance. */
    private void bratavo$orbit(class_1922 area, class_1297 focus, boolean thirdPerson,
                                boolean inverse, float delta) {
        // The pivot sits at 0.8 of method_5751 above the interpolated position.
        if (!thirdPerson || !DevBridge.orbiting()) return;
        this.method_19325(focus.method_5705(delta) + DevBridge.orbitYaw(), DevBridge.orbitPitch());
        this.method_19327(
                class_3532.method_16436(delta, focus.field_6014, focus.method_23317()),
                class_3532.method_16436(delta, focus.field_6036, focus.method_23318())
                        + focus.method_5751() * 0.8,
                class_3532.method_16436(delta, focus.field_5969, focus.method_23321()));
        // Negating the method_19318 result moves back along the view; orbitLook then turns the
        // view without moving it.
        this.method_19324(-this.method_19318(DevBridge.orbitDistance()), 0, 0);
        if (DevBridge.orbitLook() != 0) this.method_19325(field_18718 + DevBridge.orbitLook(), field_18717);
    }

    /** Shakes the view by the current screen-shake power. */
    private void bratavo$jolt(class_1922 area, class_1297 focus, boolean thirdPerson,
                               boolean inverse, float delta) {
        float power = ScreenShake.power(delta);
        // Below a power of 0.002, or with DevBridge enabled, there is no shake. Example: age 20 at
        // delta 0.5 gives time 47.15.
        if (power > 0.002F && !DevBridge.enabled()) {
            float time = (focus.field_6012 + delta) * 2.3F;
            this.method_19325(field_18718 + class_3532.method_15374(time * 1.7F) * 2.4F * power,
                    field_18717 + class_3532.method_15362(time * 2.3F + 1.0F) * 2.0F * power);
        }
    }

    /** Nods and shakes the first-person view while eating. */
    private void bratavo$eatingNod(class_1922 area, class_1297 focus, boolean thirdPerson,
                                    boolean inverse, float delta) {
        float nod = FeedView.nod(delta);
        // Pitch is clamped to -90..90 so the nod cannot flip the view.
        if (!thirdPerson && nod > 0.0F) {
            this.method_19325(field_18718 + FeedView.shake(delta),
                    class_3532.method_15363(field_18717 + nod, -90.0F, 90.0F));
        }
    }

    /** The shoulder camera: starts at the eye, shifts by the {@link ShoulderCam} offset,
     *  pulls back toward the eye if a block is in the way, then backs off by the zoom
     *  distance. */
    private void bratavo$shoulder(class_1922 area, class_1297 focus, boolean thirdPerson,
                                   boolean inverse, float delta) {
        if (!thirdPerson || inverse || DevBridge.orbiting()) return;
        // Also skipped when method_6113 is true for the living focus.
        if (!ShoulderCam.on() || !(focus instanceof class_1309 living) || living.method_6113()) return;

        float[] offset = ShoulderCam.frame(focus);
        class_243 eye = new class_243(
                class_3532.method_16436(delta, focus.field_6014, focus.method_23317()),
                class_3532.method_16436(delta, focus.field_6036, focus.method_23318())
                        + class_3532.method_16439(delta, this.field_18722, this.field_18721),
                class_3532.method_16436(delta, focus.field_5969, focus.method_23321()));
        this.method_19327(eye.field_1352, eye.field_1351, eye.field_1350);
        // offset[1] and offset[2] shift the camera here; offset[0] is the zoom distance used last.
        this.method_19324(0, offset[2], offset[1]);

        class_4184 cam = (class_4184) (Object) this;
        class_243 home = cam.method_19326();
        class_239 hit = area.method_17742(new class_3959(eye, home,
                class_3959.class_3960.field_23142, class_3959.class_242.field_1348, focus));
        if (hit.method_17783() != class_239.class_240.field_1333) {
            // On a hit, the camera sits at 70% of the eye-to-hit distance, e.g. 1.4 for a hit 2
            // blocks away.
            class_243 moved = eye.method_1019(hit.method_17784().method_1020(eye).method_1021(0.7));
            this.method_19327(moved.field_1352, moved.field_1351, moved.field_1350);
        }
        this.method_19324(-this.method_19318(offset[0]), 0, 0);
    }

    /** Rolls the first-person view about its look axis by the {@link ParkourCamera}
     *  parkour and combat roll, then rebuilds the view axes. */
    private void bratavo$parkourTilt(class_1922 area, class_1297 focus, boolean thirdPerson,
                                      boolean inverse, float delta) {
        if (thirdPerson || DevBridge.orbiting()) return;
        float oblique = ParkourCamera.roll(delta);
        float bank = ParkourCamera.combatRoll(focus, delta);
        float tilt = oblique + bank;
        // A tilt within 0.0001 radians of zero skips both the rotation and the axis rebuild.
        if (Math.abs(tilt) <= 0.0001f) return;
        // Local Z is the look axis, since forward is (0,0,-1).
        this.field_21518.rotateZ(tilt);
        this.bratavo$axes();
    }

    /** Recomputes the forward, up and left vectors from the current rotation. */
    private void bratavo$axes() {
        // Camera-space basis: forward (0,0,-1), up (0,1,0), left (-1,0,0).
        this.field_18714.set(0, 0, -1).rotate(this.field_21518);
        this.field_18715.set(0, 1, 0).rotate(this.field_21518);
        this.field_18716.set(-1, 0, 0).rotate(this.field_21518);
    }
}
