/*
 * Draws each ukaku shard entity once per frame. It picks body and glow colours from the owner's
 * kagune visual, orients and scales the pose, and then either hands off to the scarlet volley
 * model or builds a six-sided spike from two fans of quads. Both branches undo their pose
 * transform before calling the base renderer. The static ring table is filled once and shared by
 * every shard.
 */
package com.bratavo.client;

import com.bratavo.BrataVo;
import com.bratavo.client.kagune.ClientKagune;
import com.bratavo.client.kagune.KaguneVisual;
import com.bratavo.entity.UkakuShardEntity;
import com.bratavo.ghoul.KaguneKind;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_765;
import net.minecraft.class_7833;
import net.minecraft.class_897;

/** Renders an ukaku shard as a tapered hexagonal crystal spike, or the scarlet volley model. */
@Environment(EnvType.CLIENT)
public class UkakuShardRenderer extends class_897<UkakuShardEntity> {

    private static final class_2960 TEXTURE = BrataVo.id("textures/entity/kagune/white.png");
    /** Local back anchor, front point and crystal radius in world units. */
    private static final float BACK = -0.42F;
    /** Where the spike is widest. */
    private static final float WIDEST = -0.14F;
    private static final float POINT = 0.36F;
    private static final float RADIUS = 0.075F;
    private static final int SIDES = 6;
    /** Unit ring around the spike axis, flattened along z. */
    private static final float[] RING_Y = new float[SIDES + 1];
    private static final float[] RING_Z = new float[SIDES + 1];

    static {
        for (int i = 0; i <= SIDES; i++) {
            float angle = i * 6.2831855F / SIDES;
            RING_Y[i] = class_3532.method_15362(angle);
            // The 0.55 factor makes the cross-section an ellipse narrower along z than along y.
            RING_Z[i] = class_3532.method_15374(angle) * 0.55F;
        }
    }

    public UkakuShardRenderer(class_5617.class_5618 context) {
        super(context);
    }

    @Override
    public void method_3936(UkakuShardEntity entity, float entityYaw, float partialTick,
                            class_4587 pose, class_4597 buffer, int packedLight) {
        int body = KaguneKind.TOUKA.color();
        int glow = KaguneKind.TOUKA.glowColor();

        class_1297 owner = entity.method_24921();
        // With no owner, no visual or a visual with no kind, the TOUKA colours set above stay in
        // use.
        KaguneVisual visual = owner != null ? ClientKagune.get(owner.method_5628()) : null;
        if (visual != null && visual.kind != null) {
            body = visual.kind.color();
            glow = visual.glowColor();
        }

        boolean locked = entity.mode() == 1;
        boolean seeding = entity.mode() == 2;
        boolean raising = entity.isElectric();
        // The pulse moves between 0.86 and 1.14 with entity age. Stuck and mine shards therefore
        // scale between about 1.01 and 1.35, since 1.18 × 0.86 ≈ 1.01 and 1.18 × 1.14 ≈ 1.35.
        float pulse = (locked || seeding) ? 1.0F + 0.14F * class_3532.method_15374((entity.field_6012 + partialTick) * 0.35F) : 1.0F;
        // electric shards are drawn larger; stuck and mine shards pulse
        float scale = raising ? 1.3F : (locked || seeding) ? 1.18F * pulse : 1.0F;

        // At 0.55 a full channel of 255 becomes 140. shade and mix drop alpha, but vertex always
        // writes an alpha of 255.
        int fillColor = shade(body, 0.55F);
        int midColor  = raising ? mix(glow, 0xFFFFB0C8, 0.35F) : shade(body, 1.0F);
        int tipColor  = raising ? 0xFFEAF6FF : mix(glow, 0xFFFFFF, (locked || seeding) ? 0.55F : 0.4F);
        class_4588 vc = buffer.getBuffer(class_1921.method_23578(TEXTURE));

        pose.method_22903();
        // lift to the hitbox centre and face the flight direction
        pose.method_46416(0.0F, 0.17F, 0.0F);
        pose.method_22907(class_7833.field_40716.rotationDegrees(
                class_3532.method_16439(partialTick, entity.field_5982, entity.method_36454()) - 90.0F));
        pose.method_22907(class_7833.field_40718.rotationDegrees(
                class_3532.method_16439(partialTick, entity.field_6004, entity.method_36455())));
        if (entity.spins()) {
            // The spin is driven by age plus partialTick, so it advances 24 degrees per tick and
            // stays smooth between ticks.
            pose.method_22907(class_7833.field_40714.rotationDegrees((entity.field_6012 + partialTick) * 24.0F));
        }
        if (scale != 1.0F) pose.method_22905(scale, scale, scale);
        // scarlet volley shards use their own model
        if (entity.scarletVolley() > 0) {
            ScarletShardModel.render(pose, buffer, packedLight, entity.scarletVolley());
            pose.method_22909();
            super.method_3936(entity, entityYaw, partialTick, pose, buffer, packedLight);
            return;
        }

        class_4587.class_4665 entry = pose.method_23760();
        // stuck, mine and electric shards render fullbright
        int crystalLight = (locked || seeding || raising) ? 0x00F000F0
                : Math.max(packedLight, class_765.method_23687(12, 15));

        // Each side writes two quads. The back one repeats the BACK vertex, and the front one
        // repeats the POINT vertex, so each quad draws as a triangle from the axis to two
        // neighbouring ring points at WIDEST.
        for (int i = 0; i < SIDES; i++) {
            float by0 = RING_Y[i] * RADIUS, bz0 = RING_Z[i] * RADIUS;
            float by1 = RING_Y[i + 1] * RADIUS, bz1 = RING_Z[i + 1] * RADIUS;
            // The normal's y and z use the midpoint of the two ring points on this side. The x
            // component is -0.7 on the back faces and 0.25 on the front faces.
            float ny = (RING_Y[i] + RING_Y[i + 1]) * 0.5F;
            float nz = (RING_Z[i] + RING_Z[i + 1]) * 0.5F;

            vertex(vc, entry, BACK, 0, 0, fillColor, crystalLight, -0.7F, ny, nz);
            vertex(vc, entry, BACK, 0, 0, fillColor, crystalLight, -0.7F, ny, nz);
            vertex(vc, entry, WIDEST, by1, bz1, midColor, crystalLight, -0.7F, ny, nz);
            vertex(vc, entry, WIDEST, by0, bz0, midColor, crystalLight, -0.7F, ny, nz);
            vertex(vc, entry, WIDEST, by0, bz0, midColor, crystalLight, 0.25F, ny, nz);
            vertex(vc, entry, WIDEST, by1, bz1, midColor, crystalLight, 0.25F, ny, nz);
            // The tip vertices are always fullbright, whatever crystalLight is, so the point stays
            // bright in the dark.
            vertex(vc, entry, POINT, 0, 0, tipColor, 0x00F000F0, 0.25F, ny, nz);
            vertex(vc, entry, POINT, 0, 0, tipColor, 0x00F000F0, 0.25F, ny, nz);
        }

        pose.method_22909();
        super.method_3936(entity, entityYaw, partialTick, pose, buffer, packedLight);
    }

    private static void vertex(class_4588 vc, class_4587.class_4665 entry, float x, float y,
                               float z, int color, int packedLight, float nx, float ny, float nz) {
        vc.method_56824(entry, x, y, z)
          .method_1336((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, 0xFF)
          .method_22913(0.5F, 0.5F)
          .method_22922(class_4608.field_21444)
          .method_60803(packedLight)
          .method_60831(entry, nx, ny, nz);
    }

    private static int shade(int color, float by) {
        int r = (int) (((color >> 16) & 0xFF) * by);
        int g = (int) (((color >> 8) & 0xFF) * by);
        int b = (int) ((color & 0xFF) * by);
        return (r << 16) | (g << 8) | b;
    }

    private static int mix(int a, int b, float t) {
        // This interpolates each channel from a toward b by t. For example, t = 0.4 from 0 to 255
        // gives 102.
        int r = (int) class_3532.method_16439(t, (a >> 16) & 0xFF, (b >> 16) & 0xFF);
        int g = (int) class_3532.method_16439(t, (a >> 8) & 0xFF, (b >> 8) & 0xFF);
        int bl = (int) class_3532.method_16439(t, a & 0xFF, b & 0xFF);
        return (r << 16) | (g << 8) | bl;
    }

    @Override
    public class_2960 method_3931(UkakuShardEntity entity) {
        return TEXTURE;
    }
}
