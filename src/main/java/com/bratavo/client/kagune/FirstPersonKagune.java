/*
 * Draws the local player's kagune in first person and offsets the right arm for a blade on it.
 * `init` hooks `render` into the after-entities world pass. `render` draws the RIZE, TOUKA or
 * AYATO kakuja forms at a camera-relative body pose, then, unless a kakuja is fully active, draws
 * the deployed kagune body with a pulled-back and lagging torso. For TSUKIYAMA, `handPass` shifts
 * the hand pose and sets `drawingHand`, and a later `wind` in the same frame draws the blade once
 * and clears the flag. Torso pull, look smoothing, arm spring lag and the Rize peek are kept in
 * static fields across frames, so this code assumes a single local player.
 */
package com.bratavo.client.kagune;

import com.bratavo.client.anim.GhoulAnimations;
import com.bratavo.client.mask.KakujaMotion;
import com.bratavo.client.mask.MaskLayer;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneMotion;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1007;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_7833;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Кагуне от первого лица: тело кагуне в мире и клинок на руке Tsukiyama. */
@Environment(EnvType.CLIENT)
public final class FirstPersonKagune {
    private FirstPersonKagune() {}

    /** Поза Touka от первого лица: {x, y, z, yaw, pitch}. */
    public static final float[] TOUKA_FP = {
            0.00f, 0.08f, -0.38f, 0.0f,  -5.0f };
    /** Поза Ayato от первого лица: {x, y, z, yaw, pitch}. */
    public static final float[] AYATO_FP = {-0.5f, 0.0f, -0.6f, 0.0f, -30.0f};
    /** Текущий отвод корпуса назад, плавно догоняет цель. */
    private static float back;
    /** Сглаженные тангаж и рыскание взгляда для запаздывания корпуса. */
    private static float smoothPitch;
    private static float smoothYaw;
    /**
     * False until the first body frame; after that it stays true, and only the 250 ms gap check
     * decides whether smoothing restarts.
     */
    private static boolean hasLook;
    /**
     * `System.nanoTime()` of the previous body frame; used both as the smoothing time step and as
     * the gap test.
     */
    private static long lastNs;
    /** {@link #wind} рисует клинок только после {@link #handPass} в этом кадре. */
    public static boolean drawingHand;

    /** Точка вращения руки. */
    private static final float PIVOT_X = 0.72f;
    /**
     * `handPass` translates to this point, rotates, and translates back, so the arm turns about
     * this point instead of the pose origin.
     */
    private static final float PIVOT_Y = -0.95f;
    private static final float PIVOT_Z = -0.5f;
    /** Смещение руки в покое. */
    private static final float REST_DROP = -0.12f;
    /**
     * Scaled by the rest weight in `handPass`; at full rest the arm drops 0.12, pitches by -30°
     * and rolls by 24°.
     */
    private static final float REST_PITCH = -30f;
    private static final float REST_ROLL = 24f;

    /** Переводит позу Ayato к позе тела в мире по доле езды камеры. */
    private static void ayatoRide(class_4587 pose, class_742 player,
                                  class_243 pos, class_243 cam, float pt) {
        // Weight 0..1; at zero or below the first-person Ayato pose set up by the caller is left
        // untouched.
        float w = GhoulAnimations.cameraRideShare(player, pt);
        if (w <= 0f) return;
        // Copied before the pop, because popping discards the caller's camera-relative matrix.
        Matrix4f view = new Matrix4f(pose.method_23760().method_23761());
        // Pop then push keeps the stack depth unchanged, so the caller's single pop after
        // rendering still balances it.
        pose.method_22909();
        pose.method_22903();
        // Rebuilds the world body pose: player position relative to the camera, interpolated body
        // yaw, the body turn, then the same scale and drop as the other branches.
        pose.method_22904(pos.field_1352 - cam.field_1352,
                pos.field_1351 - cam.field_1351,
                pos.field_1350 - cam.field_1350);
        pose.method_22907(class_7833.field_40716.rotationDegrees(
                180.0f - class_3532.method_17821(pt, player.field_6220, player.field_6283)));
        GhoulAnimations.turnBody(player, pose, pt);
        pose.method_22905(-0.9375F, -0.9375F, 0.9375F);
        pose.method_46416(0.0F, -1.501F, 0.0F);
        // At full weight the pure world pose is kept and no blending is done.
        if (w >= 1f) return;
        // Частичная доля: позиция и поворот смешиваются между видом камеры и мировой позой.
        Matrix4f world = pose.method_23760().method_23761();
        Vector3f at = view.getTranslation(new Vector3f())
                .lerp(world.getTranslation(new Vector3f()), w);
        Quaternionf wq = world.getNormalizedRotation(new Quaternionf());
        Quaternionf k = view.getNormalizedRotation(new Quaternionf()).slerp(wq, w);
        // The conjugate of `wq` removes the world rotation from the translation-free world matrix
        // and keeps its scaling, so the blended rotation `k` takes its place.
        Matrix4f m = new Matrix4f().translation(at).rotate(k)
                .rotate(wq.conjugate(new Quaternionf()))
                .mul(new Matrix4f(world).setTranslation(0.0f, 0.0f, 0.0f));
        world.set(m);
        // The normal matrix is rebuilt as the inverse-transpose of the new position matrix, so
        // lighting matches the blended pose.
        pose.method_23760().method_23762().set(m).invert().transpose();
    }

    /**
     * Each call adds another listener, so calling this more than once would draw everything more
     * than once.
     */
    public static void init() {
        WorldRenderEvents.AFTER_ENTITIES.register(FirstPersonKagune::render);
    }

    /**
     * Runs in order through the RIZE, TOUKA and AYATO kakuja branches, then the normal deployed
     * body; a fully active kakuja returns before the body is drawn.
     */
    private static void render(WorldRenderContext context) {
        var mc = class_310.method_1551();
        class_746 player = mc.field_1724;
        // Draws only in the first-person perspective, when the camera follows the local player
        // itself, and not while spectating, sleeping or invisible.
        if (player == null
                || !mc.field_1690.method_31044().method_31034()) return;
        if (context.camera().method_19331() != player) return;
        if (player.method_7325() || player.method_6113() || player.method_5767()) return;

        // Looked up by entity id; null means this player has no kagune state to draw.
        KaguneVisual visual = ClientKagune.get(player.method_5628());
        class_4597 consumers = context.consumers();
        if (visual == null || consumers == null) return;

        float pt = context.tickCounter().method_60637(false);

        // Runs while the kakuja is on or while its fade-out is still visible above 0.01; during
        // the fade it falls through, so the normal body can draw as well.
        if (visual.kind == KaguneKind.RIZE && (visual.kakuja
                || KakujaMotion.shown(player.method_5628()) > 0.01f)) {
            // Uses the event's matrix stack when there is one, otherwise a fresh stack.
            class_4587 pose = context.matrixStack() != null
                    ? context.matrixStack() : new class_4587();
            class_243 cam = context.camera().method_19326();
            class_243 pos = player.method_30950(pt);
            int light = mc.method_1561().method_23839(player, pt);

            pose.method_22903();
            pose.method_22904(
                    pos.field_1352 - cam.field_1352,
                    pos.field_1351 - cam.field_1351,
                    pos.field_1350 - cam.field_1350);
            // The peek angle is subtracted from the yaw, so the Rize form turns aside when the
            // view swings hard in one direction.
            pose.method_22907(class_7833.field_40716.rotationDegrees(
                    180.0f - player.method_5705(pt) - rizePeek(player, visual, pt)));
            pose.method_22905(-0.9375f, -0.9375f, 0.9375f);
            pose.method_46416(0.0f, -1.501f, 0.0f);
            // Sneaking raises the model by 0.2 in the scaled, flipped model space.
            if (player.method_18276()) pose.method_46416(0, 0.2f, 0);
            // Pitch is applied after the scale and drop, so the form tilts with the view about the
            // model's feet-level origin.
            pose.method_22907(class_7833.field_40714.rotationDegrees(player.method_5695(pt)));
            pose.method_46416(0.1f, 0.08f, 0.12f);

            MaskLayer.renderRizeFirstPerson(pose, consumers, light, player, visual, pt);
            pose.method_22909();
            // A fully active kakuja replaces the normal kagune, so nothing more is drawn.
            if (visual.kakuja) return;
        }
        // Same setup as the Rize branch but without the peek; the `TOUKA_FP` offsets are applied
        // after the view pitch.
        if (visual.kind == KaguneKind.TOUKA
                && (visual.kakuja || KakujaMotion.shown(player.method_5628()) > 0.01f)) {
            class_4587 pose = context.matrixStack() != null
                    ? context.matrixStack() : new class_4587();
            class_243 cam = context.camera().method_19326();
            class_243 pos = player.method_30950(pt);
            int light = mc.method_1561().method_23839(player, pt);

            pose.method_22903();
            pose.method_22904(
                    pos.field_1352 - cam.field_1352,
                    pos.field_1351 - cam.field_1351,
                    pos.field_1350 - cam.field_1350);
            pose.method_22907(class_7833.field_40716.rotationDegrees(
                    180.0f - player.method_5705(pt)));
            pose.method_22905(-0.9375f, -0.9375f, 0.9375f);
            pose.method_46416(0.0f, -1.501f, 0.0f);
            if (player.method_18276()) pose.method_46416(0, 0.2f, 0);
            pose.method_22907(class_7833.field_40714.rotationDegrees(player.method_5695(pt)));

            pose.method_46416(TOUKA_FP[0], TOUKA_FP[1], TOUKA_FP[2]);
            pose.method_22907(class_7833.field_40716.rotationDegrees(TOUKA_FP[3]));
            pose.method_22907(class_7833.field_40714.rotationDegrees(TOUKA_FP[4]));

            MaskLayer.renderToukaFirstPerson(pose, consumers, light, player, visual, pt);
            pose.method_22909();
            if (visual.kakuja) return;
        }
        // Like the Touka branch with `AYATO_FP`, after which `ayatoRide` may blend or replace the
        // pose.
        if (visual.kind == KaguneKind.AYATO
                && (visual.kakuja || KakujaMotion.shown(player.method_5628()) > 0.01f)) {
            class_4587 pose = context.matrixStack() != null
                    ? context.matrixStack() : new class_4587();
            class_243 cam = context.camera().method_19326();
            class_243 pos = player.method_30950(pt);
            int light = mc.method_1561().method_23839(player, pt);

            pose.method_22903();
            pose.method_22904(
                    pos.field_1352 - cam.field_1352,
                    pos.field_1351 - cam.field_1351,
                    pos.field_1350 - cam.field_1350);
            pose.method_22907(class_7833.field_40716.rotationDegrees(
                    180.0f - player.method_5705(pt)));
            pose.method_22905(-0.9375f, -0.9375f, 0.9375f);
            pose.method_46416(0.0f, -1.501f, 0.0f);
            if (player.method_18276()) pose.method_46416(0, 0.2f, 0);
            pose.method_22907(class_7833.field_40714.rotationDegrees(player.method_5695(pt)));

            pose.method_46416(AYATO_FP[0], AYATO_FP[1], AYATO_FP[2]);
            pose.method_22907(class_7833.field_40716.rotationDegrees(AYATO_FP[3]));
            pose.method_22907(class_7833.field_40714.rotationDegrees(AYATO_FP[4]));

            ayatoRide(pose, player, pos, cam, pt);

            MaskLayer.renderAyatoFirstPerson(pose, consumers, light, player, visual, pt);
            pose.method_22909();
            if (visual.kakuja) return;
        }

        // Nothing is drawn when the kagune is not deployed at this partial tick.
        if (visual.deploy(pt) <= 0.001f) return;

        class_4587 pose = context.matrixStack() != null
                ? context.matrixStack() : new class_4587();
        class_243 cam = context.camera().method_19326();
        class_243 pos = player.method_30950(pt);
        int light = mc.method_1561().method_23839(player, pt);

        pose.method_22903();
        pose.method_22904(
                pos.field_1352 - cam.field_1352,
                pos.field_1351 - cam.field_1351,
                pos.field_1350 - cam.field_1350);
        // Uses the lerped head yaw, not the body yaw, and unlike the kakuja branches applies no
        // view pitch here.
        pose.method_22907(class_7833.field_40716.rotationDegrees(
                180.0f - class_3532.method_16439(pt,
                        player.field_5982, player.method_36454())));
        pose.method_22905(-0.9375f, -0.9375f, 0.9375f);
        pose.method_46416(0.0f, -1.501f, 0.0f);
        if (player.method_18276()) pose.method_46416(0, 0.2f, 0);

        // Корпус плавно отводится назад в покое, при взгляде вверх или вниз.
        float pull = KaguneRig.povShown(visual) ? 0f
                : visual.motion == KaguneMotion.NONE ? 1f
                : (visual.kind == KaguneKind.YAMORI && !visual.kakuja) ? 0.45f : 0f;
        // `pull` is 0 when `KaguneRig.povShown` is true, 1 when idle, 0.45 for a non-kakuja YAMORI
        // in motion, and 0 otherwise. For a non-kakuja NISHIKI with air 0.5 and no look up or
        // down, rest = 0.24 + 0.09 = 0.33, and when idle the target is 0.33.
        float rest = (visual.kind == KaguneKind.NISHIKI && !visual.kakuja
                ? 0.24f + 0.18f * visual.air : 0.12f) + 0.45f * visual.lookDown + 0.30f * visual.lookUp;
        float target = rest * pull;
        float speed = (visual.kind == KaguneKind.NISHIKI && !visual.kakuja
                && visual.motion != KaguneMotion.NONE) ? 0.65f : 0.22f;
        // Moves a fixed share of the gap each frame, not per second. From 0 toward 0.33 at speed
        // 0.22, the first frame gives about 0.073.
        back += (target - back) * speed;
        // When the POV view is shown, the easing is overridden and the torso snaps to zero
        // pull-back.
        if (KaguneRig.povShown(visual)) back = 0f;
        // Divided by the 0.9375 scale applied earlier, so `back` is a distance before that scale.
        pose.method_46416(0.0f, 0.0f, back / 0.9375f);

        // Сглаженный взгляд даёт корпусу лёгкое запаздывание за поворотом камеры.
        long reNs = System.nanoTime();
        float yawTarget = class_3532.method_16439(pt,
                player.field_5982, player.method_36454());
        float pitchTarget = class_3532.method_16439(pt,
                player.field_6004, player.method_36455());
        // With a 1/60 s frame, look is about 0.0167 and blend is 1 − e^−0.2 ≈ 0.18 of the gap per
        // frame. A first frame or a gap over 250 ms snaps to the target instead.
        if (hasLook && reNs - lastNs <= 250_000_000L) {
            float look = class_3532.method_15363((reNs - lastNs) * 1.0e-9f,
                    0.0005f, 0.05f);
            float blend = 1.0f - (float) Math.exp(-look * 12.0f);
            // The difference is wrapped, so crossing ±180 takes the short way: smoothed 170 and
            // target −170 give a step toward +20°, not −340°.
            smoothYaw = class_3532.method_15393(smoothYaw
                    + class_3532.method_15393(yawTarget - smoothYaw) * blend);
            smoothPitch += (pitchTarget - smoothPitch) * blend;
        } else {
            smoothYaw = yawTarget;
            smoothPitch = pitchTarget;
            hasLook = true;
        }
        lastNs = reNs;
        // The kakuja body gets no look lag; motion lowers the lag to 65% of the idle amount.
        if (!visual.kakuja) {
            float trim = visual.motion == KaguneMotion.NONE ? 1f : 0.65f;
            float yawErr = class_3532.method_15393(yawTarget - smoothYaw);
            float pitchErr = -(pitchTarget - smoothPitch);
            // A 20° yaw error when idle gives 5.6°, and the limits are ±12° yaw and ±9° pitch; the
            // pitch error is negated, so the lag opposes the look change.
            float yawLag = class_3532.method_15363(yawErr * 0.28f * trim, -12f, 12f);
            float pitchLag = class_3532.method_15363(pitchErr * 0.20f * trim, -9f, 9f);
            // Below 0.02° on both axes the pose is left as is.
            if (Math.abs(yawLag) > 0.02f || Math.abs(pitchLag) > 0.02f) {
                // Rotates about a point 0.75 along y rather than the origin, so the torso swings
                // around that height.
                pose.method_46416(0, 0.75f, 0);
                pose.method_22907(class_7833.field_40716.rotationDegrees(yawLag));
                pose.method_22907(class_7833.field_40714.rotationDegrees(pitchLag));
                pose.method_46416(0, -0.75f, 0);
            }
        }

        // Both flags are raised only around `renderBody` and lowered right after it.
        KaguneGpu.hero = true;
        KaguneGpu.firstPerson = true;
        KaguneRenderer.renderBody(visual, pose, consumers, light,
                class_4608.field_21444, pt);
        KaguneGpu.hero = false;
        KaguneGpu.firstPerson = false;
        // Balances the push made before the body translation.
        pose.method_22909();
    }

    /** Визуал Tsukiyama с выпущенным клинком на руке, иначе null. */
    private static KaguneVisual wound(class_1657 player) {
        // Reads the `deploy` field directly rather than `deploy(pt)`; non-TSUKIYAMA kinds, an
        // active kakuja and invisibility all give null.
        KaguneVisual visual = ClientKagune.get(player.method_5628());
        return visual != null && visual.kind == KaguneKind.TSUKIYAMA && !visual.kakuja
                && !player.method_5767() && visual.deploy > 0.001f ? visual : null;
    }

    public static boolean woundArm(class_1657 player) {
        return wound(player) != null;
    }

    public static boolean handPass(class_4587 pose, class_746 player, float pt) {
        KaguneVisual visual = wound(player);
        // The flag is cleared on this path, so a stale true cannot make `wind` draw a blade on a
        // later frame.
        if (visual == null) { drawingHand = false; return false; }

        // `blow` returns offsets from rest as {x, y, z, pitch, yaw, roll}; `swing` then advances
        // the shared `LAG` spring for this frame.
        float[] d = blow(visual, pt);
        swing(player, pt);
        // Поза покоя гаснет, пока рука бьёт или держит защиту.
        float rest = 1f - Math.min(1f, Math.abs(d[3]) / 25f + Math.abs(d[4]) / 25f
                + KaguneRig.tsukiGuard(visual, pt));
        // For `rest` above, a 12.5° pitch offset with no yaw and no guard gives 1 − 0.5 = 0.5.
        // Walking adds a sideways sine bob and a downward |cos| bob, scaled by limb speed capped
        // at 1.
        float walk = player.field_42108.method_48572(pt) * 0.6662f;
        float speed = Math.min(1f, player.field_42108.method_48570(pt));
        float flurry = visual.flow, lunge = visual.air;
        // `LAG` moves the hand and also turns it: a `LAG.y` of −0.05 adds −10° of pitch, and a
        // `LAG.x` of 0.02 adds −2.4° of yaw and 1.8° of roll.
        d[0] += 0.018f * class_3532.method_15374(walk) * speed
                + 0.05f * lunge + LAG.x;
        d[1] += -0.024f * Math.abs(class_3532.method_15362(walk)) * speed
                - 0.06f * flurry + 0.04f * lunge + LAG.y;
        d[2] += 0.05f * flurry + LAG.z;
        d[3] += -10f * flurry - 8f * lunge + 200f * LAG.y - 90f * LAG.z;
        d[4] += 5f * class_3532.method_15374(walk) * speed - 120f * LAG.x;
        d[5] += 6f * flurry + 10f * lunge + 90f * LAG.x;
        // Rest offsets are added last, so they fade as a strike or the guard builds.
        d[1] += REST_DROP * rest;
        d[3] += REST_PITCH * rest;
        d[5] += REST_ROLL * rest;

        // The offset is applied first, then yaw about Y, pitch about X and roll about Z around the
        // pivot; changing this order changes the arc the hand travels.
        pose.method_46416(d[0], d[1], d[2]);
        pose.method_46416(PIVOT_X, PIVOT_Y, PIVOT_Z);
        pose.method_22907(class_7833.field_40716.rotationDegrees(d[4]));
        pose.method_22907(class_7833.field_40714.rotationDegrees(d[3]));
        pose.method_22907(class_7833.field_40718.rotationDegrees(d[5]));
        pose.method_46416(-PIVOT_X, -PIVOT_Y, -PIVOT_Z);
        // Tells `wind` that this frame's hand pose was prepared.
        drawingHand = true;
        return true;
    }

    /** Рисует клинок на правой руке после {@link #handPass}. */
    public static void wind(class_4587 pose, class_4597 consumers, int light,
                                   class_746 player, float pt) {
        // Draws at most once per `handPass`, because the flag is cleared before any other check.
        if (!drawingHand) return;
        drawingHand = false;
        KaguneVisual visual = ClientKagune.get(player.method_5628());
        var renderer = (class_1007) class_310.method_1551()
                .method_1561().method_3953(player);
        if (visual == null || renderer == null) return;

        pose.method_22903();
        ((class_591) (Object) renderer.method_4038()).field_3401.method_22703(pose);
        // Turns a fixed forward-facing vector into arm-local space with the inverted 3×3 pose and
        // normalizes it; the shared `KaguneRig.GUARD_FACE` vector is overwritten in place.
        new Matrix3f(pose.method_23760().method_23761()).invert()
                .transform(KaguneRig.GUARD_FACE.set(0.06f, 0.08f, 0.99f))
                .normalize();
        // Drawn with the default overlay and −1 as the last argument.
        KaguneRenderer.renderArmBlade(visual, pose, consumers, light,
                class_4608.field_21444, pt, -1f);
        // Balances the push above.
        pose.method_22909();
    }

    /** Смещение руки {x, y, z, pitch, yaw, roll} относительно покоя для текущего движения. */
    private static float[] blow(KaguneVisual visual, float pt) {
        float side = -1f;
        // A non-negative value from `KakujaHand.clock` overrides both the motion and its progress
        // with the kakuja hand's clock.
        float blade = KakujaHand.clock(visual);
        KaguneMotion motion = blade >= 0f ? KakujaHand.clockMotion() : visual.motion;
        float t = blade >= 0f ? blade : visual.motionProgress(pt);
        // Continuous time in ticks, used only for the drilling tremor.
        float st = visual.age + pt;

        float x = 0f, y = 0f, z = 0f;
        float restPitch = -60f, restYaw = -14f, restRoll = 16f;
        // The pose starts at rest and each branch moves it; the return subtracts the rest values
        // so rest maps to zero.
        float pitch = -60f, yaw = -14f, roll = 16f;
        boolean stab = false;
        float guardNow = KaguneRig.tsukiGuard(visual, pt);
        boolean guard = guardNow > 0.001f;
        if (guard) {
            // Every channel is lerped from rest toward the guard stance by the guard weight, and a
            // guard jolt adds up to 0.06 on z.
            float g = guardNow;
            x = class_3532.method_16439(g, x, -0.10f);
            y = class_3532.method_16439(g, y, 0.06f);
            z = class_3532.method_16439(g, z, -0.06f);
            pitch = class_3532.method_16439(g, pitch, -48f);
            yaw = class_3532.method_16439(g, yaw, -26f);
            roll = class_3532.method_16439(g, roll, 62f);
            if (visual.guardJolt > 0f) z += 0.06f * visual.guardJolt;
        } else if (visual.lance(pt) > 0.5f && (motion == KaguneMotion.ATTACK_1
                || motion == KaguneMotion.ATTACK_2
                || motion == KaguneMotion.ATTACK_3)) {
            // The wind-up rises over t 0..0.30, the cut runs over 0.30..0.52, and the feed fades
            // out over 0.72..1.0. At t = 0.15, wind = sin(0.5·π/2) ≈ 0.707 with cut 0 and feed 1.
            float wind = class_3532.method_15374(class_3532.method_15363(t / 0.30f, 0f, 1f)
                    * (float) (Math.PI / 2.0));
            float cut = KaguneShapes.ease(
                    class_3532.method_15363((t - 0.30f) / 0.22f, 0f, 1f));
            float feed = 1.0f - KaguneShapes.ease(
                    class_3532.method_15363((t - 0.72f) / 0.28f, 0f, 1f));
            if (motion == KaguneMotion.ATTACK_3) {
                y += (0.22f * wind * (1f - cut) - 0.14f * cut) * feed;
                z += 0.06f * wind * (1f - cut) * feed;
                // At t = 0.30 (wind 1, cut 0, feed 1) pitch reaches −165°; the cut then carries it
                // toward −35°, and the feed returns it to −60°.
                pitch = class_3532.method_16439(feed, -60f,
                        class_3532.method_16439(cut,
                                class_3532.method_16439(wind, -60f, -165f), -35f));
                roll += -10f * cut * feed;
            } else {
                // ATTACK_1 and ATTACK_2 mirror each other by sign on x and yaw.
                float sign = motion == KaguneMotion.ATTACK_1 ? 1f : -1f;
                float impact = Math.max(wind, cut) * feed;
                x += sign * (0.10f * wind * (1f - cut) - 0.16f * cut) * feed;
                y += 0.08f * impact;
                pitch = class_3532.method_16439(impact, -60f, -88f);
                yaw += sign * class_3532
                        .method_16439(cut, -55f * wind, 70f) * feed;
                roll += 70f * impact;
            }
        } else if (motion == KaguneMotion.ATTACK_1
                || motion == KaguneMotion.ATTACK_2) {
            // Keyframe tables give the wind-up and cut pose for each side; `sword` handles the
            // timing.
            float[] d = sword(
                    motion == KaguneMotion.ATTACK_1 ? CUT_FROM : BACK_FROM,
                    motion == KaguneMotion.ATTACK_1 ? CUT_TO : BACK_TO, t);
            x += d[0]; y += d[1]; z += d[2];
            pitch += d[3]; yaw += d[4]; roll += d[5];
        } else if (motion == KaguneMotion.ATTACK_3) {
            // The dash runs over t 0.15..0.70; the z dip `sin(dash·π)` peaks at 0.58 when the dash
            // is halfway.
            float dash = KaguneShapes.ease(
                    class_3532.method_15363((t - 0.15f) / 0.55f, 0f, 1f));
            float wind = windup(t, dash);
            y += class_3532.method_16439(dash, 0.30f, -0.12f) + 0.10f * wind;
            z -= 0.58f * class_3532.method_15374(dash * (float) Math.PI)
                    - 0.10f * wind;
            x += -0.22f * class_3532.method_15374(dash * (float) Math.PI);
            pitch = class_3532.method_16439(dash, -150f, -70f);
            yaw += 8f;
            roll += -20f;
        } else if (motion == KaguneMotion.CORPS) {
            // Фазы: замах, перенос, сбор, затем выпад.
            float jab = 0f;
            float ox, oy, oz, opitch, oyaw, oroll;
            // Three eased phases of 0.12, 0.12 and 0.14 of progress, then the lunge; each phase
            // starts where the previous one ended.
            if (t < 0.12f) {
                float e = KaguneShapes.ease(t / 0.12f);
                ox = 0.10f * e; oy = 0.06f * e; oz = 0f;
                opitch = class_3532.method_16439(e, -60f, -96f);
                oyaw = 22f * e; oroll = 14f * e;
            } else if (t < 0.24f) {
                float e = KaguneShapes.ease((t - 0.12f) / 0.12f);
                ox = class_3532.method_16439(e, 0.10f, -0.10f);
                oy = class_3532.method_16439(e, 0.06f, 0f);
                oz = 0f;
                opitch = class_3532.method_16439(e, -96f, -84f);
                oyaw = class_3532.method_16439(e, 22f, -18f);
                oroll = class_3532.method_16439(e, 14f, -10f);
            } else if (t < 0.38f) {
                float e = KaguneShapes.ease((t - 0.24f) / 0.14f);
                ox = class_3532.method_16439(e, -0.10f, 0f);
                oy = class_3532.method_16439(e, 0f, -0.02f);
                oz = class_3532.method_16439(e, 0f, 0.06f);
                opitch = class_3532.method_16439(e, -84f, -86f);
                oyaw = class_3532.method_16439(e, -18f, 0f);
                oroll = class_3532.method_16439(e, -10f, 0f);
            } else {
                jab = KaguneShapes.battementLunge(t * 22f);
                ox = class_3532.method_16439(jab, 0f, -0.10f);
                oy = class_3532.method_16439(jab, -0.02f, 0.06f);
                oz = class_3532.method_16439(jab, 0.06f, -0.30f);
                opitch = -86f - 10f * jab;
                oyaw = 0f; oroll = 0f;
                // Only the lunge phase can mark a stab, and only once the jab exceeds 0.05.
                stab = jab > 0.05f;
            }
            // `reset` scales the whole overlay, and pitch is lerped from rest −60° toward the
            // phase pitch by it.
            float reset = 1.0f - KaguneShapes.ease((t - 0.62f) / 0.38f);
            x += ox * reset;
            y += oy * reset;
            z += oz * reset;
            pitch = class_3532.method_16439(reset, -60f, opitch);
            yaw += (oyaw + 14f * jab) * reset;
            roll += (oroll - 12f * jab) * reset;
        } else if (motion == KaguneMotion.CROSS_CUT
                || motion == KaguneMotion.MOULINET) {
            // The cut rises in the first half and falls in the second, so yaw sweeps from +17° to
            // −17° and back.
            float cut = t < 0.5f
                    ? KaguneShapes.ease(class_3532.method_15363((t - 0.08f) / 0.30f, 0f, 1f))
                    : 1.0f - KaguneShapes.ease(
                            class_3532.method_15363((t - 0.55f) / 0.30f, 0f, 1f));
            // |sin(2πt)| is 0 at t 0, 0.5 and 1 and peaks at 0.25 and 0.75, giving two thrusts per
            // motion.
            float spark = Math.abs(class_3532.method_15374(t * 6.2831855f));
            z -= 0.40f * spark;
            pitch = class_3532.method_16439(spark, -105f, -75f);
            yaw += -34f * (cut - 0.5f);
            // Subtracting −24 adds up to 24° of roll at each peak.
            roll -= -24f * spark;
        } else if (motion == KaguneMotion.CLEAVE
                || motion == KaguneMotion.DISARM
                || motion == KaguneMotion.COUPE) {
            float hit = KaguneShapes.hitAt(motion);
            // With a hit at 0.5, the start is 0.5 − min(0.12, 0.3) = 0.38. At t = 0.44, left = 0.5
            // and cut = 1 − 0.125 = 0.875, a fast cubic ease-out into the hit.
            float start = hit - Math.min(0.12f, hit * 0.6f);
            float left = class_3532.method_15363(
                    1.0f - (t - start) / Math.max(0.01f, hit - start), 0f, 1f);
            float cut = t < start ? 0f : 1f - left * left * left;
            y += class_3532.method_16439(cut, 0.16f, -0.14f);
            z -= 0.45f * class_3532.method_15374(cut * (float) Math.PI);
            pitch = class_3532.method_16439(cut, -150f, -80f);
            yaw += 18f * (cut - 0.5f);
        } else if (motion == KaguneMotion.LUNGE
                || motion == KaguneMotion.HOOK
                || motion == KaguneMotion.FINISH
                || motion == KaguneMotion.RIPOSTE
                || motion == KaguneMotion.FLECHE
                || motion == KaguneMotion.CONTRE
                || motion == KaguneMotion.BALESTRA) {
            // CONTRE is driven by motion age plus partial tick rather than by progress, and it has
            // no wind-up.
            float age = visual.motionAge + pt;
            float wind = motion == KaguneMotion.CONTRE ? 0f
                    : KaguneShapes.strikeWind(motion, t);
            float strike = motion == KaguneMotion.CONTRE
                    ? Math.max(0.55f * KaguneShapes.remiseJab(age), KaguneShapes.remiseLunge(age))
                    : KaguneShapes.strike(motion, t);
            x += 0.06f * wind - 0.20f * strike;
            y += -0.05f * wind + 0.12f * strike;
            z += 0.10f * wind - 0.30f * strike;
            pitch += 14f * wind - 42f * strike;
            yaw += 20f * strike;
            roll += -24f * strike;
            // Every motion in this group returns through the stab path without damping.
            stab = true;
        } else if (motion == KaguneMotion.VRILLE
                || motion == KaguneMotion.CORKSCREW
                || motion == KaguneMotion.DRILL
                || motion == KaguneMotion.GOURMET && t > 0.62f) {
            // `sin(πt)` pushes the hand forward, out and up, peaking at mid-motion; the tremor is
            // scaled by the same curve.
            float spine = class_3532.method_15374(t * (float) Math.PI);
            z -= 0.80f * spine;
            x += -0.28f * spine;
            y += 0.20f * spine;
            // Мелкая дрожь руки во время сверления.
            x += 0.012f * class_3532.method_15374(st * 2.7f) * spine;
            y += 0.012f * class_3532.method_15362(st * 3.1f) * spine;
        } else if (motion == KaguneMotion.FLURRY) {
            // A negative beat means no peck; otherwise one half-sine peck spans beat 0..0.60.
            float beat = KaguneShapes.flurryBeat(visual);
            float peck = beat < 0f ? 0f : class_3532.method_15374(
                    (float) Math.PI * class_3532.method_15363(beat / 0.60f, 0f, 1f));
            z -= 0.55f * peck;
            x += -0.20f * peck;
            y += 0.14f * peck;
            roll += -30f * peck;
        } else if (motion == KaguneMotion.FENCING
                || motion == KaguneMotion.GOURMET) {
            // Uses motion age rather than progress, and the bounce fades linearly as t approaches
            // 1.
            float swing = Math.abs(class_3532.method_15374(visual.motionAge * (float) Math.PI / 4f));
            float bounce = swing * (1f - t);
            z -= 0.58f * bounce;
            x += -0.20f * bounce;
            y += 0.14f * bounce;
            yaw += -6f * class_3532.method_15374(visual.motionAge * 0.7f);
            roll += -20f * bounce;
        }

        float blend = 1f;
        // The stab path keeps full offsets and only limits forward reach to z = −0.32.
        if (stab) {
            return new float[]{x, y, Math.max(z, -0.32f),
                    pitch + 60f, yaw + 14f, roll - 16f};
        }
        // Other non-guard motions shrink x and y to 80% and z to 30% with a floor of −0.08, so
        // −0.58 becomes −0.08. Angles are scaled by 1.10 except for ATTACK_1 and ATTACK_2.
        if (!guard) {
            x *= 0.8f;
            y *= 0.8f;
            z = Math.max(z * 0.3f, -0.08f);
            blend = (motion == KaguneMotion.ATTACK_1
                    || motion == KaguneMotion.ATTACK_2) ? 1.00f : 1.10f;
        }
        return new float[]{x, y, z,
                (pitch - -60f) * blend, (yaw - -14f) * blend,
                (roll - 16f) * blend};
    }

    /**
     * Each table is {x, y, z, pitch, yaw, roll} offsets from rest: a wind-up pose followed by a
     * cut pose.
     */
    private static final float[] CUT_FROM = {0.08f, 0.16f, 0.04f, -55f, 34f, 30f};
    private static final float[] CUT_TO = {-0.16f, -0.1f, -0.06f, 28f, -36f, 22f};
    private static final float[] BACK_FROM = {-0.14f, -0.06f, 0.02f, 14f, -38f, -24f};
    private static final float[] BACK_TO = {0.12f, 0.1f, -0.06f, -26f, 40f, -40f};

    /** Замах к {@code from}, рез к {@code to}, затем возврат в покой. */
    private static float[] sword(float[] from, float[] to, float t) {
        // Rise over t 0..0.22, cut over 0.22..0.44, fade over 0.60..1.0. At t = 0.5 the cut is
        // complete, so the output is the `to` pose times the fade.
        float up = KaguneShapes.ease(class_3532.method_15363(t / 0.22f, 0f, 1f));
        float cut = KaguneShapes.ease(
                class_3532.method_15363((t - 0.22f) / 0.22f, 0f, 1f));
        float down = 1.0f - KaguneShapes.ease(
                class_3532.method_15363((t - 0.60f) / 0.40f, 0f, 1f));
        float[] out = new float[6];
        for (int i = 0; i < 6; i++)
            out[i] = (t < 0.22f ? from[i] * up
                    : class_3532.method_16439(cut, from[i], to[i])) * down;
        return out;
    }

    /** Короткий замах в начале движения, гаснет по мере удара. */
    private static float windup(float t, float cut) {
        // A sine ramp over the first 0.14 of progress, reduced by the cut: at t = 0.07 with no cut
        // it is sin(π/4) ≈ 0.707.
        return class_3532.method_15374(
                class_3532.method_15363(t / 0.14f, 0f, 1f)
                        * (float) (Math.PI / 2.0))
                * (1.0f - cut);
    }

    /**
     * Spring offset of the hand, clamped to ±0.12 on each axis and read by `handPass`.
     */
    private static final Vector3f LAG = new Vector3f();
    private static final Vector3f LAG_SPEED = new Vector3f();
    /**
     * The previous frame's view-axis speeds; a change in them gives the spring a kick.
     */
    private static final Vector3f MOVED = new Vector3f();
    /**
     * Low-pass filtered player velocity in blocks per tick.
     */
    private static final Vector3f VEL = new Vector3f();
    /**
     * Zero until the first call, which only records the time.
     */
    private static long lastFrame;

    /** Пружинное запаздывание руки за движением игрока. */
    private static void swing(class_746 player, float pt) {
        long now = System.nanoTime();
        // The step is capped at 0.05 s, so a long stall cannot blow up the spring.
        float dt = lastFrame == 0L ? 0f
                : Math.min(0.05f, (now - lastFrame) / 1.0e9f);
        lastFrame = now;
        if (dt <= 0f) return;

        var real = player.method_18798();
        // Filter weight 1 − e^(−8·dt): about 0.125 at 1/60 s.
        float mix = 1f - (float) Math.exp(-dt * 8f);
        VEL.add(((float) real.field_1352 - VEL.x) * mix,
                ((float) real.field_1351 - VEL.y) * mix,
                ((float) real.field_1350 - VEL.z) * mix);
        var vel = new class_243(VEL.x, VEL.y, VEL.z);

        // Скорость в осях взгляда: вперёд, вбок и вверх, в блоках за секунду.
        float yaw = player.method_5705(pt) * 0.017453292f;
        float sn = class_3532.method_15374(yaw);
        float cs = class_3532.method_15362(yaw);
        float fwd = (float) (-vel.field_1352 * sn + vel.field_1350 * cs) * 20f;
        float stf = (float) (-vel.field_1352 * cs - vel.field_1350 * sn) * 20f;
        float up = player.method_24828() ? 0f : (float) vel.field_1351 * 20f;

        float fx = stf;
        float fz = -fwd;
        // The kick opposes a change in speed, so starting to run forward throws the hand back
        // before the spring settles.
        LAG_SPEED.add(-(fx - MOVED.x) * 0.04f, -(up - MOVED.y) * 0.03f,
                -(fz - MOVED.z) * 0.04f);
        MOVED.set(fx, up, fz);

        // Steady-state target: sustained motion holds the hand slightly opposite the movement and
        // lower.
        float tx = -fx * 0.006f;
        float ty = -Math.abs(up) * 0.004f - Math.abs(fwd) * 0.003f;
        float tz = -fz * 0.008f;
        // Stiffness 140 and damping 13 give a damping ratio of 13 / (2·√140) ≈ 0.55, so the hand
        // overshoots a little. Velocity is updated before position.
        float k = 140f, c = 13f;
        LAG_SPEED.add((k * (tx - LAG.x) - c * LAG_SPEED.x) * dt,
                (k * (ty - LAG.y) - c * LAG_SPEED.y) * dt,
                (k * (tz - LAG.z) - c * LAG_SPEED.z) * dt);
        LAG.add(LAG_SPEED.x * dt, LAG_SPEED.y * dt, LAG_SPEED.z * dt);
        // The clamp bounds the offset but leaves `LAG_SPEED` unchanged.
        LAG.set(class_3532.method_15363(LAG.x, -0.12f, 0.12f),
                class_3532.method_15363(LAG.y, -0.12f, 0.12f),
                class_3532.method_15363(LAG.z, -0.12f, 0.12f));
    }

    /**
     * `rizeLag` holds accumulated leftward turn in degrees, and `rizeYaw` holds the previous
     * frame's yaw.
     */
    private static float rizeLag, rizeYaw;
    /**
     * A negative clock marks that there is no previous frame yet.
     */
    private static float rizeClock = -1f;
    /** Доля свободы выглядывания 0..1: гаснет при движении или защите. */
    private static float rizeFree = 1f;
    /**
     * Lag decays at e^(−4.5 per second); below 10° of lag there is no peek.
     */
    private static final float PEEK_FOLLOW = 4.5f, PEEK_DEAD = 10f;
    private static final float PEEK_MAX = 32f;

    /** Угол, на который Rize выглядывает при резком повороте влево. */
    private static float rizePeek(class_746 player, KaguneVisual visual, float pt) {
        // Game time in seconds from the player's age in ticks, not wall time.
        float now = (player.field_6012 + pt) / 20f;
        float yaw = class_3532.method_16439(pt, player.field_5982, player.method_36454());
        float dt = now - rizeClock;
        // The first call, time running backward or a gap over 0.5 s clears the lag, and `dt` = 0
        // then leaves `rizeFree` unchanged this frame.
        if (rizeClock < 0f || dt < 0f || dt > 0.5f) { rizeLag = 0f; dt = 0f; }
        else {
            // `rizeYaw − yaw` is positive when yaw decreases, so only that direction builds lag;
            // the clamp at 0 drops the opposite turn.
            rizeLag = (rizeLag + class_3532.method_15393(rizeYaw - yaw))
                    * (float) Math.exp(-PEEK_FOLLOW * dt);
            rizeLag = class_3532.method_15363(rizeLag, 0f, 44.8f);
        }
        rizeClock = now;
        rizeYaw = yaw;
        boolean live = visual.motion != null && visual.motion != KaguneMotion.NONE;
        float target = live || visual.guard >= 0.08f ? 0f : 1f;
        // Eases toward 0 during any motion or a guard of 0.08 or more, and toward 1 otherwise.
        rizeFree += (target - rizeFree) * (1f - (float) Math.exp(-10f * dt));
        // The `KaguneShapes.devPeek` flag skips the tracking result and returns the full 32°.
        if (KaguneShapes.devPeek) return PEEK_MAX;
        // Плавный выход из мёртвой зоны к максимуму.
        float excess = class_3532.method_15363((rizeLag - PEEK_DEAD)
                / (PEEK_MAX - PEEK_DEAD), 0f, 1f);
        // Smoothstep over lag 10..32: a lag of 21 gives excess 0.5, smoothstep 0.5, and 16° times
        // the freedom share.
        return PEEK_MAX * excess * excess * (3f - 2f * excess) * rizeFree;
    }

}
