package com.bratavo.client.anim;

import com.bratavo.client.geo.GeoModel;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.entity.Limp;
import com.bratavo.network.KnockdownPayload;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_630;
import net.minecraft.class_7833;

/**
 * The knockdown layer: a fall, a hold on the ground and a get-up, sampled from clips and laid over the body,
 * followed by a forward hunch scaled by {@link Limp} severity.
 */
@Environment(EnvType.CLIENT)
public final class Knockdowns {

    private Knockdowns() {
    }

    /** Ticks of the fall clip. */
    private static final int FALL = 8;
    /** Ticks over which the get-up blends in over the lie pose. */
    private static final float INTO_GETUP = 4.0F;
    /** Ticks of the hunch after the get-up. */
    private static final int RECOVER = 24;

    /** Pivot height of the hunch lean, in blocks. */
    private static final float HIP = 0.75F;
    /** Pivot height of the take's body rotation, in blocks. */
    private static final float WAIST = 0.7F;

    /** Entity id to {start tick, ticks lying, back take}. */
    private static final Int2ObjectOpenHashMap<int[]> DOWN = new Int2ObjectOpenHashMap<>();

    // ---- intake ----

    public static void on(class_310 client, KnockdownPayload payload) {
        if (client.field_1687 == null) return;
        class_1297 entity = client.field_1687.method_8469(payload.entityId());
        if (entity == null) return;
        int[] was = DOWN.get(entity.method_5628());
        int start = entity.field_6012;
        // A hit from the front takes the back fall (1), a hit from behind the front fall (0).
        int back = (entity instanceof class_1309 living && !Locomotion.hitFromFront(living)) ? 0 : 1;
        // Resend while still down: restart just after the fall and keep the take already chosen.
        if (was != null && entity.field_6012 - was[0] < was[1]) {
            start = entity.field_6012 - FALL;
            back = was[2];
        }
        // entry [0] fall start, [1] ticks down, [2] back take.
        DOWN.put(entity.method_5628(), new int[]{start, payload.ticks(), back});
    }

    // ---- reading ----

    /** Ticks into the act, or -1 while it is not playing for this body. Drops done entries as a side effect. */
    private static float since(class_1309 body, float partial) {
        int[] state = DOWN.get(body.method_5628());
        if (state == null) return -1.0F;
        float t = body.field_6012 - state[0] + partial;
        // The whole act runs lying + 26 get-up + RECOVER ticks. The entry is only dropped 2 ticks
        // after that, or once the body is removed.
        if (t < 0.0F || t > state[1] + 26 + RECOVER || body.method_31481()) {
            if (t > state[1] + 26 + RECOVER + 2 || body.method_31481()) {
                DOWN.remove(body.method_5628());
            }
            return -1.0F;
        }
        // The take is re-picked only in the first 2 ticks. A resend starts at tick 8, so it never
        // reaches this.
        if (t < 2.0F && state[1] > FALL) {          // pick the take from the hit side, once, early
            state[2] = Locomotion.hitFromFront(body) ? 1 : 0;
        }
        return t;
    }

    private static float smooth(float x) {
        x = class_3532.method_15363(x, 0.0F, 1.0F);
        return x * x * (3.0F - 2.0F * x);
    }

    /**
     * Assembles the sampled state: fall -> lie hold -> stand up. The get-up clip (26 ticks) blends in over
     * the lie pose. Back takes on a {@link GhoulEntity} get up with the kip.
     */
    private static float[] sample(class_1309 body, float t) {
        int[] state = DOWN.get(body.method_5628());
        if (state == null) return null;
        boolean back = state[2] == 1;
        int lying = state[1];
        String side = back ? "back" : "front";
        Clip fall = GhoulAnimations.clip("knock_fall_" + side);
        Clip lie = GhoulAnimations.clip("knock_lie_" + side);
        Clip rise = GhoulAnimations.clip(back && body instanceof GhoulEntity ? "getup_kip" : "getup_" + side);
        // Past the get-up there is no take to sample; the hunch is handled by the callers.
        if (fall == null || lie == null || rise == null || t > lying + 26) return null;
        // Part 0 is the root. Channels 0 to 2 are translation in model units, 3 to 5 are pitch,
        // yaw and roll.
        float[] out = new float[66];                                         // 11 parts x 6 channels
        if (t < FALL) {                                                       // falling
            // The fall clip is stretched to 8 ticks whatever its length: with end 12, tick 4 reads
            // clip time 6.
            read(fall, t * fall.end / 8.0F, out, 1.0F);
        } else if (t < lying) {                                               // lie hold
            // The lie clip loops from tick 8 on.
            read(lie, (t - 8.0F) % lie.end, out, 1.0F);
        } else {                                                              // stand-up over the last lie pose
            float g = t - lying;
            // This holds the lie frame reached when the hold ended, so the get-up starts from
            // where the body lay.
            read(lie, Math.max(0.0F, (lying - 8)) % lie.end, out, 1.0F);
            // The 26-tick get-up fades in over its first 4 ticks on top of that frame.
            read(rise, g * rise.end / 26.0F, out, smooth(g / INTO_GETUP));
        }
        return out;
    }

    private static void read(Clip c, float t, float[] out, float weight) {
        for (int p = 0; p < 11; p++) for (int a = 0; a < 6; a++) {
            // Times past the clip's end hold its last frame.
            float v = c.at(p, a, Math.min(t, c.end));
            int i = p * 6 + a;
            // Missing keys read as 0.
            out[i] = class_3532.method_16439(weight, out[i], Float.isNaN(v) ? 0.0F : v);
        }
    }

    // ---- applying to the body matrix ----

    /** Turns the whole body by the take's root channels, or by the hunch once the get-up is over. Players are left out. */
    public static void turn(class_1309 body, class_4587 pose, float partial) {
        if (body instanceof class_1657) return;
        float t = since(body, partial);
        if (t < 0.0F) return;
        // since() returned a time, so the entry is still present.
        int lying = DOWN.get(body.method_5628())[1];
        if (t > lying + 26) {                   // past the take: forward lean from Limp severity
            float bent = hunch(body, t - lying - 26.0F);
            pose.method_46416(0.0F, HIP, 0.0F);
            // The lean is at most 16 degrees forward, about a pivot 0.75 blocks up.
            pose.method_22907(class_7833.field_40714.rotationDegrees(-16.0F * bent));
            pose.method_46416(0.0F, -HIP, 0.0F);
            return;
        }
        float[] keys = sample(body, t);
        if (keys == null) return;           // take not loaded
        int base = 0;
        // The root moves in model units, and the rotations pivot at waist height.
        pose.method_46416(keys[base + 0] / 16.0F, keys[base + 1] / 16.0F + WAIST, keys[base + 2] / 16.0F);
        pose.method_22907(class_7833.field_40718.rotation(keys[base + 5]));   // roll
        pose.method_22907(class_7833.field_40716.rotation(keys[base + 4]));   // yaw
        pose.method_22907(class_7833.field_40714.rotation(keys[base + 3]));   // pitch
        pose.method_46416(0.0F, -WAIST, 0.0F);
    }

    /** Forward hunch after the get-up: scaled by Limp severity, easing in and back out over the recovery. */
    private static float hunch(class_1309 body, float after) {
        float hurt = Limp.severity(body);
        if (hurt <= 0.0F) return 0.0F;
        // Onset over the first 15% of the window, release over the rest.
        float x = after / RECOVER;
        return class_3532.method_15363(hurt * 1.4F, 0.0F, 1.0F)
            * (x < 0.15F ? smooth(x / 0.15F) : 1.0F - smooth((x - 0.15F) / 0.85F));
    }

    /** Whether the fall, hold or get-up is still running. */
    public static boolean down(class_1309 body) {
        int[] state = DOWN.get(body.method_5628());
        if (state == null) return false;
        // This uses whole ticks only and excludes the hunch, unlike since().
        return body.field_6012 - state[0] <= state[1] + 26;
    }

    /** Writes the sampled take, or the hunch afterwards, onto the limbs of a geo model. */
    public static void limbs(class_1309 body, GeoModel model, float partial) {
        float t = since(body, partial);
        if (t < 0.0F) return;
        int[] state = DOWN.get(body.method_5628());
        int lying = state[1];
        class_630 head = model.part("head");
        class_630 front0 = model.part("right_arm"), front1 = model.part("left_arm");
        class_630 hind0 = model.part("right_leg");
        if (t > lying + 26) {
            float bent = hunch(body, t - lying - 26.0F);
            if (bent <= 0.0F) return;
            // The head pitch is added to. The limbs below are blended toward fixed targets by the
            // lean.
            if (head != null) head.field_3654 += 0.35F * bent;
            if (front0 != null) {
                front0.field_3654 = class_3532.method_16439(bent, front0.field_3654, -0.55F);
                front0.field_3674 = class_3532.method_16439(bent, front0.field_3674, 0.15F);
            }
            if (front1 != null) front1.field_3674 = class_3532.method_16439(bent, front1.field_3674, -0.45F);
            if (hind0 != null) hind0.field_3654 = class_3532.method_16439(bent, hind0.field_3654, -0.25F);
            return;
        }
        float[] keys = sample(body, t);
        if (keys == null) return;
        set(head, keys, 1);
        set(front0, keys, 2);
        set(front1, keys, 3);
        set(hind0, keys, 4);
        set(model.part("left_leg"), keys, 5);
        // Arm bends are negated, as in Joints.apply.
        bend(model.lower("right_arm"), -Locomotion.get(keys, 6, 3));
        bend(model.lower("left_arm"), -Locomotion.get(keys, 7, 3));
        bend(model.lower("right_leg"), Locomotion.get(keys, 8, 3));
        bend(model.lower("left_leg"), Locomotion.get(keys, 9, 3));
        // The chest is cleared and then posed from the take's chest channels.
        class_630 chest = model.part("body");
        if (chest != null) {
            chest.field_3674 = 0.0F;
            chest.field_3675 = 0.0F;
            chest.field_3654 = 0.0F;
        }
        Locomotion.chestGeo(model, Locomotion.get(keys, 10, 3), Locomotion.get(keys, 10, 4), Locomotion.get(keys, 10, 5));
    }

    private static void set(class_630 part, float[] keys, int bone) {
        if (part != null) {
            part.field_3654 = Locomotion.get(keys, bone, 3);
            part.field_3675 = Locomotion.get(keys, bone, 4);
            part.field_3674 = Locomotion.get(keys, bone, 5);
        }
    }

    /** Bend of a lower limb half about its hinge axis. */
    private static void bend(class_630 lower, float x) {
        if (lower != null) {
            lower.field_3654 = x;
        }
    }
}
