package com.bratavo.client.geo;

import com.bratavo.BrataVo;
import com.bratavo.client.anim.Knockdowns;
import com.bratavo.client.anim.Locomotion;
import com.bratavo.client.kagune.ClientKagune;
import com.bratavo.client.kagune.KaguneVisual;
import com.bratavo.entity.Animated;
import com.bratavo.entity.CitizenEntity;
import com.bratavo.entity.Limp;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_3300;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_583;
import net.minecraft.class_630;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * An entity model that renders a loaded {@link GeoModel} rig and drives it through the
 * {@link Animator} with each entity's {@link Animated#loopAnimation}. The rig is picked per entity
 * each frame, and an optional tweak hook may adjust the model after the clips are baked.
 */
@Environment(EnvType.CLIENT)
public class GeoMobModel<T extends class_1297> extends class_583<T> {

    /** The model to render and the clips to drive it by. */
    @Environment(EnvType.CLIENT)
    public record Rig(GeoModel model, GeoAnimations animations) {
        /** Loads {@code geo/entity/<model>.geo.json} + {@code animations/entity/<model>.animation.json}. */
        public static Rig load(class_3300 resources, String model) {
            // Model and clips come from files with the same base name.
            return new Rig(GeoModel.load(resources, BrataVo.id("geo/entity/" + model + ".geo.json")),
                GeoAnimations.load(resources, BrataVo.id("animations/entity/" + model + ".animation.json")));
        }

        /** Loader for a rig whose clips live in a differently named animation file. */
        public static Rig load(class_3300 resources, String model, String animations) {
            return new Rig(GeoModel.load(resources, BrataVo.id("geo/entity/" + model + ".geo.json")),
                GeoAnimations.load(resources, BrataVo.id("animations/entity/" + animations + ".animation.json")));
        }
    }

    /** Per-entity rig selection. */
    private final Function<T, Rig> pick;
    private final boolean turnsHead;
    /** Optional per-entity tweak applied to the model right after the clips are baked. */
    private BiConsumer<T, GeoModel> tweak;
    /**
     * The rig is replaced in method_2816, and every later pose and render uses it until the next
     * call there.
     */
    private Rig rig;
    private float partial;

    public GeoMobModel(Function<T, Rig> pick, Rig first, boolean turnsHead) {
        this.pick = pick;
        this.rig = first;
        this.turnsHead = turnsHead;
    }

    /** Convenience for a renderer with a single, static rig. */
    public GeoMobModel(Rig rig, boolean turnsHead) {
        this(entity -> rig, rig, turnsHead);
    }

    /**
     * Sets a tweak applied to the model after the clips are baked and the head, bends and
     * reactions are applied.
     */
    public GeoMobModel<T> tweak(BiConsumer<T, GeoModel> tweak) {
        this.tweak = tweak;
        return this;
    }

    /** The model of the rig currently selected. */
    public GeoModel current() {
        return rig.model();
    }

    public void method_2816(T entity, float limbSwing, float limbSwingAmount, float partialTick) {
        // The pose overloads called without going through here use the value set by
        // partial(float).
        this.partial = partialTick;
        this.rig = pick.apply(entity);
    }

    public void method_2819(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        pose(entity, limbSwing, limbSwingAmount, netHeadYaw, headPitch);
    }

    /** Bake this frame's pose into the rig without a limb-swing position. */
    public void pose(T entity, float limbSwingAmount, float netHeadYaw, float headPitch) {
        // A zero limb-swing position keeps stride loops on the age clock, since stride timing
        // needs a positive value.
        pose(entity, 0f, limbSwingAmount, netHeadYaw, headPitch);
    }

    /**
     * Bake this frame's pose into the rig. {@code limbSwing} is the renderer's limb-swing position;
     * when positive it times the stride loops (see {@link Animator#pose}).
     */
    public void pose(T entity, float limbSwing, float limbSwingAmount, float netHeadYaw, float headPitch) {
        GeoModel model = rig.model();
        model.reset();   // back to the rest pose; the bake below lays on top of it
        // Horizontal speed from both the last tick's movement and the velocity, for the walk choice.
        double stepSpeed = Math.hypot(entity.method_23317() - entity.field_6014, entity.method_23321() - entity.field_5969);
        class_243 velocity = entity.method_18798();
        double horizontal = Math.hypot(velocity.field_1352, velocity.field_1350);
        double speed = Math.max(stepSpeed, horizontal);
        // A ridden or riding entity never walks. Otherwise, limbSwingAmount 0.05 counts as walking
        // at speed 0.02, while 0.085 counts even with no movement.
        boolean walking = !entity.method_5765()
            && ((speed >= 0.01 && limbSwingAmount > 0.012f) || limbSwingAmount >= 0.085f);
        String loop = entity instanceof Animated animated
            ? animated.loopAnimation(walking)
            : (walking ? "walk" : "idle");
        // Fast walking switches to the rig's jog clip when it has one (citizens excepted).
        if (walking && "walk".equals(loop) && !(entity instanceof CitizenEntity)
                && speed >= 0.175 && limbSwingAmount >= 0.7f
                && rig.animations().get("jog") != null) {
            loop = "jog";
        }
        Animated animatedRef = entity instanceof Animated ? (Animated) entity : null;
        float speedScale = animatedRef != null ? animatedRef.loopSpeed() : 1f;
        float injury = walking && entity instanceof class_1309 living ? Limp.severity(living) : 0f;
        boolean strideDriven = walking && Animator.isStrideLoop(loop) && limbSwing > 0f;
        int keyframed = Animator.pose(entity, model, rig.animations(), loop,
            speedScale * (1f - 0.35f * injury), partial, limbSwing, strideDriven);
        // Runs after the bake so it scales the clip's own leg swing.
        if (injury > 0f) limp(model, injury);
        if (turnsHead) {
            class_630 head = model.part("head");
            if (head != null) {
                head.field_3654 += headPitch * 0.017453292F;
                // Head yaw is limited to ±85 degrees before being added to the baked rotation.
                head.field_3675 += class_3532.method_15363(class_3532.method_15393(netHeadYaw), -85f, 85f)
                    * 0.017453292F;
            }
        }
        // Runs after limp, so the damped right-leg swing also reduces that knee's bend.
        bend(entity, model, keyframed);
        if (entity instanceof class_1309 living) {
            Knockdowns.limbs(living, model, partial);
            Locomotion.reactGeo(living, model, partial);
        }
        // Runs after the knockdown and reaction passes so their body rotations are compensated
        // too. The tweak comes last and sees the finished pose.
        waist(model);
        if (tweak != null) tweak.accept(entity, model);
    }

    /**
     * Keeps a rotated torso's top in place: the body rotates about its pivot, so its pivot is moved
     * by the difference between the unrotated and the rotated offset to the hip line.
     */
    public static void waist(GeoModel model) {
        class_630 body = model.part("body");
        float[] pivot = model.has("body") ? model.pivot("body") : null;
        if (body == null || pivot == null
                || (body.field_3654 == 0f && body.field_3675 == 0f && body.field_3674 == 0f)) return;
        // Only pivots at least half a pixel above y 12 are moved, e.g. a pivot at y 0 gives d =
        // 12.
        float d = 12f - pivot[1];
        if (d < 0.5f) return;
        // Uses the same Z-Y-X order as the part's own rotation. Pitching 90° turns (0,12,0) into
        // about (0,0,12), which shifts the pivot by +12 in y and -12 in z.
        Vector3f w = new Quaternionf().rotationZYX(body.field_3674, body.field_3675, body.field_3654)
            .transform(new Vector3f(0f, d, 0f));
        body.field_3657 -= w.x;
        body.field_3656 += d - w.y;
        body.field_3655 -= w.z;
    }

    /**
     * The injury limp ({@link Limp#severity}): the right leg barely swings, and the hips, body and
     * left arm shift with how far the left leg is swung back.
     */
    private static void limp(GeoModel model, float severity) {
        class_630 hurt = model.part("right_leg");
        class_630 good = model.part("left_leg");
        if (hurt == null || good == null) return;
        // Severity 1 leaves the right leg 35% of its swing.
        hurt.field_3654 *= 1f - 0.65f * severity;
        hurt.field_3674 += 0.07f * severity;
        // Load is 0 while the left leg swings forward and reaches 1 once it is 0.3 rad back.
        float load = class_3532.method_15363(-good.field_3654 / 0.3f, 0f, 1f);
        class_630 root = model.part("root");
        if (root != null) root.field_3674 -= 0.1f * severity * load;
        class_630 body = model.part("body");
        if (body != null) {
            body.field_3656 += 0.9f * severity * load;
            body.field_3654 += 0.08f * severity;
        }
        class_630 arm = model.part("left_arm");
        // The arm shifts even with no load: 0.4 of the full amount.
        if (arm != null) arm.field_3674 -= 0.22f * severity * (0.4f + load);
    }

    /**
     * Bends the elbows and knees from the upper limbs' pitch, except for joints the clips keyframed
     * ({@code clipKeyed}); the right elbow also stays straight in an active kakuja form.
     */
    private static void bend(class_1297 entity, GeoModel model, int clipKeyed) {
        class_630 ra = model.part("right_arm");
        class_630 la = model.part("left_arm");
        KaguneVisual v = ClientKagune.get(entity.method_5628());
        boolean kakuja = v != null && v.active && v.kakuja;
        // Arm pitch -1.0 rad gives a forearm bend of -0.53. An unraised arm keeps a resting bend
        // of -0.08.
        if (ra != null && model.lower("right_arm") != null && !kakuja && (clipKeyed & Animator.JOINT_RIGHT_ELBOW) == 0) model.lower("right_arm").field_3654 = -(0.08f + 0.45f * Math.max(0f, -ra.field_3654));
        if (la != null && model.lower("left_arm") != null && (clipKeyed & Animator.JOINT_LEFT_ELBOW) == 0) model.lower("left_arm").field_3654 = -(0.08f + 0.45f * Math.max(0f, -la.field_3654));
        class_630 rl = model.part("right_leg");
        class_630 ll = model.part("left_leg");
        // The knee stays at 0.04 until the leg pitches past 0.05, e.g. 0.55 rad gives 0.34.
        if (rl != null && model.lower("right_leg") != null && (clipKeyed & Animator.JOINT_RIGHT_KNEE) == 0) model.lower("right_leg").field_3654 = 0.04f + 0.6f * Math.max(0f, rl.field_3654 - 0.05f);
        if (ll != null && model.lower("left_leg") != null && (clipKeyed & Animator.JOINT_LEFT_KNEE) == 0) model.lower("left_leg").field_3654 = 0.04f + 0.6f * Math.max(0f, ll.field_3654 - 0.05f);
    }

    /** Sets the partial tick used by the next bake. */
    public void partial(float partial) {
        this.partial = partial;
    }

    @Override
    public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
        // Renders the whole part tree from the root with this frame's baked pose.
        rig.model().root.method_22699(matrices, vertices, light, overlay, color);
    }
}
