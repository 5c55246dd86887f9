package com.bratavo.client;

import com.bratavo.BrataVo;
import com.bratavo.item.GunFx;
import com.bratavo.item.QPistolItem;
import com.bratavo.network.ShotPayload;
import com.bratavo.registry.ModComponents;
import com.bratavo.registry.ModParticles;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_638;

/**
 * Q pistol client effects: muzzle smoke and an ejected shell on every shot, and the held
 * pistol drawn as a frame with a moving slide and a muzzle flash.
 */
@Environment(EnvType.CLIENT)
public final class GunShots {

    private GunShots() {}

    /** The split model: a static frame and the moving slide, shipped as item models. */
    public static final class_2960 FRAME = BrataVo.id("item/q_pistol_frame");
    public static final class_2960 SLIDE = BrataVo.id("item/q_pistol_slide");

    private static final class_2960 FLASH = BrataVo.id("textures/entity/gun/muzzle_flash.png");
    // Muzzle position in model space.
    private static final float MUZZLE_X = 0.5F;
    /**
     * Model-space units in blocks: 0.84375 is 13.5/16 and 1.21875 is 19.5/16.
     */
    private static final float MUZZLE_Y = 0.84375F;
    private static final float MUZZLE_Z = 1.21875F;
    // How far the slide travels back when fully open.
    private static final float SLIDE_TRAVEL = 3F / 16F;
    /**
     * The flash lasts two ticks after a shot, fading linearly from full strength to nothing.
     */
    private static final float FLASH_TICKS = 2.0F;

    @Environment(EnvType.CLIENT)
    private record Shot(long time, float roll) {}

    private static final net.minecraft.class_243 UP = new net.minecraft.class_243(0, 1, 0);
    /**
     * Keyed by entity id, so each shooter holds only its latest shot and a new shot replaces the
     * old one.
     */
    private static final Int2ObjectOpenHashMap<Shot> SHOTS = new Int2ObjectOpenHashMap<>();

    /** The entity whose held pistol is being drawn this frame. */
    public static net.minecraft.class_1297 holder;

    public static void init() {
        // Local shots arrive through GunFx.CLIENT; shots by other entities arrive as a
        // ShotPayload.
        GunFx.CLIENT = GunShots::fired;
        ClientPlayNetworking.registerGlobalReceiver(ShotPayload.TYPE,
                (payload, context) -> context.client().execute(() -> {
                    if (context.client().field_1687 == null) return;
                    net.minecraft.class_1297 shooter = context.client().field_1687.method_8469(payload.entity());
                    // An id this client does not know, such as an entity out of range, is dropped
                    // silently.
                    if (shooter != null) fired(shooter);
                }));
        ModelLoadingPlugin.register(plugin -> plugin.addModels(FRAME, SLIDE));
    }

    /** Every shot, the firer's and everyone else's. */
    public static void fired(net.minecraft.class_1297 shooter) {
        if (!(shooter.method_37908() instanceof class_638 level)) return;
        SHOTS.put(shooter.method_5628(),
                new Shot(level.method_8510(), level.method_8409().method_43057() * 360.0F));
        // The table only needs the flash window; stale entries are pruned once it grows large.
        if (SHOTS.size() > 256) {
            long now = level.method_8510();
            SHOTS.int2ObjectEntrySet()
                    .removeIf(entry -> now - entry.getValue().time() > 40);
        }

        boolean eyes = firstPerson(shooter);
        net.minecraft.class_243 look = shooter.method_5828(1.0F);
        net.minecraft.class_243 right = right(look);
        // right x look gives an up vector perpendicular to both the aim and the gun's side.
        net.minecraft.class_243 up = right.method_1036(look);
        float side = side(shooter);
        net.minecraft.class_243 muzzle = muzzle(shooter);
        net.minecraft.class_243 drift = shooter.method_18798();

        // Powder smoke: a couple of faint puffs drifting forward out of the bore.
        for (int i = 0; i < 2; i++) {
            // The puffs leave at 0.03 and 0.06 along the aim plus the shooter's own velocity, so
            // the smoke keeps up with a moving shooter.
            net.minecraft.class_243 v = look.method_1021(0.03 + i * 0.03).method_1019(drift);
            level.method_8406(ModParticles.GUN_SMOKE, muzzle.field_1352, muzzle.field_1351, muzzle.field_1350,
                    v.field_1352, v.field_1351 + 0.01, v.field_1350);
        }

        // The case leaves the ejection port behind the muzzle…
        net.minecraft.class_243 port = muzzle.method_1020(look.method_1021(eyes ? 0.18 : 0.24))
                .method_1019(up.method_1021(0.04));
        // …and pops out to the gun hand's side with a hop and a slight push backwards.
        double kick = 0.10 + level.method_8409().method_43058() * 0.06;
        net.minecraft.class_243 out = right.method_1021(kick * side)
                .method_1019(up.method_1021(0.14 + level.method_8409().method_43058() * 0.050))
                .method_1019(look.method_1021(-0.02))
                .method_1019(drift);
        level.method_8406(ModParticles.SHELL_CASE, port.field_1352, port.field_1351, port.field_1350,
                out.field_1352, out.field_1351, out.field_1350);
    }

    /** Where shot particles leave the pistol, in world space; first person uses a closer offset. */
    public static net.minecraft.class_243 muzzle(net.minecraft.class_1297 shooter) {
        net.minecraft.class_243 look = shooter.method_5828(1.0F);
        net.minecraft.class_243 right = right(look);
        net.minecraft.class_243 up = right.method_1036(look);
        float side = side(shooter);
        net.minecraft.class_243 eye = shooter.method_5836(1.0F);
        // First person sits closer and tighter to the eye (0.62 ahead, 0.2 aside, 0.13 down) than
        // the third-person pose (0.8, 0.34, 0.26).
        return firstPerson(shooter)
                ? eye.method_1019(look.method_1021(0.62))
                        .method_1019(right.method_1021(0.2 * side))
                        .method_1019(up.method_1021(-0.13))
                : eye.method_1019(look.method_1021(0.8))
                        .method_1019(right.method_1021(0.34 * side))
                        .method_1019(up.method_1021(-0.26));
    }

    private static boolean firstPerson(net.minecraft.class_1297 shooter) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // True only for the camera entity while the view is first person.
        return shooter == mc.method_1560() && mc.field_1690.method_31044().method_31034();
    }

    private static net.minecraft.class_243 right(net.minecraft.class_243 look) {
        // look x UP vanishes when aiming straight up or down. In that case +x stands in rather
        // than normalizing a near-zero vector.
        net.minecraft.class_243 right = look.method_1036(UP);
        return right.method_1027() < 1.0E-4 ? new net.minecraft.class_243(1, 0, 0) : right.method_1029();
    }

    private static float side(net.minecraft.class_1297 shooter) {
        return shooter instanceof net.minecraft.class_1657 player
                && player.method_6068() == net.minecraft.class_1306.field_6182 ? -1.0F : 1.0F;
    }

    /**
     * Ticks since the shooter's last shot, including the partial tick. -1 means no shot, a shot
     * from the future, or one over 40 ticks old.
     */
    private static float since(net.minecraft.class_1297 shooter, float partial) {
        Shot shot = shooter == null ? null : SHOTS.get(shooter.method_5628());
        if (shot == null) return -1.0F;
        float t = shooter.method_37908().method_8510() - shot.time() + partial;
        return t < 0.0F || t > 40.0F ? -1.0F : t;
    }

    /**
     * How far back the slide sits, 0..1: racked late in the reload, locked open while
     * empty, and snapped back after a shot before easing home.
     */
    public static float slide(net.minecraft.class_1297 shooter, net.minecraft.class_1799 stack, float partial) {
        // The rack is a half sine over reload progress 0.76 to 0.94, reaching fully open at 0.85.
        if (shooter != null) {
            float rp = QPistolItem.reloadProgress(stack, shooter.method_37908().method_8510());
            // The rack near the end of the reload.
            if (rp >= 0.76F && rp <= 0.94F)
                return class_3532.method_15374((rp - 0.76F) / 0.18F * (float) Math.PI);
        }

        // Empty: the slide stays locked open.
        if (stack.method_57826(ModComponents.AMMO) && QPistolItem.ammo(stack) <= 0) return 1.0F;

        float t = since(shooter, partial);
        // The slide is held fully back for 0.6 ticks, then smoothsteps home by tick 3. For
        // example, at t = 1.8, p is 0.5 and the slide sits at 0.5.
        if (t < 0.0F || t >= 3.0F) return 0.0F;
        if (t < 0.6F) return 1.0F;
        float p = (t - 0.6F) / (3.0F - 0.6F);
        return 1.0F - p * p * (3.0F - 2.0F * p);
    }

    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    public interface ModelDrawer {
        void draw(net.minecraft.class_1087 model, class_4587 pose);
    }

    /**
     * Draws the pistol as frame plus moving slide, with the muzzle flash shortly after a
     * shot, leaving the pose where it found it.
     *
     * Returns false when either part model is missing, so the caller can fall back to the
     * normal item model.
     */
    public static boolean drawHeld(net.minecraft.class_1799 stack, class_4587 pose,
            net.minecraft.class_4597 buffers, int light, int overlay, ModelDrawer drawer) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        net.minecraft.class_1087 frame = mc.method_1554().getModel(FRAME);
        net.minecraft.class_1087 slideModel = mc.method_1554().getModel(SLIDE);
        net.minecraft.class_1087 missing = mc.method_1554().method_4744();
        // Unloaded parts can come back null or as the missing model. Either one falls back to the
        // normal item model.
        if (frame == null || slideModel == null || frame == missing || slideModel == missing)
            return false;

        float partial = mc.method_60646().method_60637(true);
        drawer.draw(frame, pose);
        // Push/pop keeps the slide offset from reaching the flash or the caller. The offset is
        // negative z, up to 3/16 of a block.
        pose.method_22903();
        pose.method_46416(0, 0, -SLIDE_TRAVEL * slide(holder, stack, partial));
        drawer.draw(slideModel, pose);
        pose.method_22909();

        // Relies on holder being set by the caller for this frame. When it is null, since()
        // returns -1 and no flash is drawn.
        float t = since(holder, partial);
        if (t >= 0.0F && t < FLASH_TICKS) {
            // Cannot be null here: since() returned 0 or more only because this shot exists.
            Shot shot = SHOTS.get(holder.method_5628());
            pose.method_22903();
            pose.method_46416(MUZZLE_X, MUZZLE_Y, MUZZLE_Z);
            flame(pose, buffers, 1.0F - t / FLASH_TICKS, shot.roll());
            pose.method_22909();
        }
        return true;
    }

    // ---- the flame: two crossed flat cards and a core ----------------------------

    private static void flame(class_4587 pose, net.minecraft.class_4597 buffers, float strength, float roll) {
        // The flame grows from 0.75 to 1.0 as strength drops toward 0.75, then shrinks. For
        // example, strength 0.5 gives 0.75 and strength 0.1 gives 0.43.
        float grow = strength > 0.75F ? 0.75F + (1.0F - strength) : 0.35F + strength * 0.8F;
        float length = 0.95F * grow;
        float half = 0.36F * grow;
        float star = 0.32F * grow;
        // Fully opaque down to strength 0.625, fading to zero after that.
        float alpha = Math.min(1.0F, strength * 1.6F);

        net.minecraft.class_4588 vc = buffers.getBuffer(
                net.minecraft.class_1921.method_42600(FLASH));
        // The roll spins both cards about the barrel (z) axis.
        pose.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(roll));
        class_4587.class_4665 last = pose.method_23760();

        // Two planes crossing along the barrel axis, so the flash reads from any side.
        for (int plane = 0; plane < 2; plane++) {
            // Plane 0 lies in x-z and plane 1 in y-z. Both cards use the left half of the texture
            // (u 0 to 0.5).
            float ax = plane == 0 ? half : 0.0F;
            float ay = plane == 0 ? 0.0F : half;
            quad(vc, last, alpha,
                    -ax, -ay, 0.0F, 0.0F, 1.0F,
                    -ax, -ay, length, 0.5F, 1.0F,
                    ax, ay, length, 0.5F, 0.0F,
                    ax, ay, 0.0F, 0.0F, 0.0F);
        }
        // The core: a small face-on square just in front of the muzzle.
        float z = 0.03F;
        // The core uses the right half of the texture (u 0.5 to 1).
        quad(vc, last, alpha,
                -star, -star, z, 0.5F, 1.0F,
                star, -star, z, 1.0F, 1.0F,
                star, star, z, 1.0F, 0.0F,
                -star, star, z, 0.5F, 0.0F);
    }

    private static void quad(net.minecraft.class_4588 vc, class_4587.class_4665 pose, float alpha,
            float x0, float y0, float z0, float u0, float v0,
            float x1, float y1, float z1, float u1, float v1,
            float x2, float y2, float z2, float u2, float v2,
            float x3, float y3, float z3, float u3, float v3) {
        vertex(vc, pose, alpha, x0, y0, z0, u0, v0);
        vertex(vc, pose, alpha, x1, y1, z1, u1, v1);
        vertex(vc, pose, alpha, x2, y2, z2, u2, v2);
        vertex(vc, pose, alpha, x3, y3, z3, u3, v3);
    }

    private static void vertex(net.minecraft.class_4588 vc, class_4587.class_4665 pose, float alpha,
            float x, float y, float z, float u, float v) {
        vc.method_56824(pose, x, y, z).method_22915(1.0F, 1.0F, 1.0F, alpha)
                .method_22913(u, v).method_22922(class_4608.field_21444)
                .method_60803(0xF000F0).method_60831(pose, 0.0F, 1.0F, 0.0F);
    }
}
