/*
 * Draws each QBulletEntity as a flat textured streak from the bullet back toward where it was
 * fired. The first render of a bullet stores its owner's muzzle position, or the bullet's own
 * position if it has no owner, in a WeakHashMap that this renderer instance owns. Every later
 * frame reuses that stored origin. Each frame computes the interpolated head, clamps the tail
 * vector to LENGTH, and turns the quad sideways toward the camera. It then writes four vertices in
 * coordinates relative to the head.
 */
package com.bratavo.client;

import com.bratavo.BrataVo;
import com.bratavo.entity.QBulletEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_897;

/**
 * Draws a shot as a streak ending at the bullet, so the direction reads.
 * The tail reaches back toward the owner's muzzle as seen on the bullet's
 * first render, clamped to {@link #LENGTH} behind the head.
 */
@Environment(EnvType.CLIENT)
public class QBulletRenderer extends class_897<QBulletEntity> {
    private static final class_2960 TRACER =
            BrataVo.id("textures/entity/gun/tracer.png");
    /** Longest trail, in blocks. */
    private static final float LENGTH = 1.8f;
    /**
     * The quad is twice this width across, or 0.09 blocks.
     */
    private static final float HALF_WIDTH = 0.045f;
    /** Muzzle position recorded on the first render of each bullet. */
    private final Map<QBulletEntity, class_243> origins = new WeakHashMap<>();

    public QBulletRenderer(class_5617.class_5618 ctx) {
        super(ctx);
    }

    @Override
    public void method_3936(
            QBulletEntity bullet,
            float entityYaw,
            float partialTicks,
            class_4587 poseStack,
            class_4597 buffers,
            int packedLight
    ) {
        // With near-zero speed there is no usable direction, so nothing is drawn.
        class_243 velocity = bullet.method_18798();
        double speed = velocity.method_1033();
        if (speed < 1.0E-3) return;
        class_243 dir = velocity.method_1021(1.0 / speed);
        // Blends last-tick and current position by partialTicks so the head moves smoothly between
        // ticks.
        class_243 head = new class_243(
                class_3532.method_16436(partialTicks, bullet.field_6014, bullet.method_23317()),
                class_3532.method_16436(partialTicks, bullet.field_6036, bullet.method_23318()),
                class_3532.method_16436(partialTicks, bullet.field_5969, bullet.method_23321())
        );
        // The origin is fixed once per bullet. Without an owner it is the first-seen head, so the
        // trail grows from there as the bullet advances.
        class_243 origin = origins.computeIfAbsent(bullet,
                b -> b.method_24921() != null ? GunShots.muzzle(b.method_24921()) : head);
        class_243 back = origin.method_1020(head);
        if (back.method_1026(dir) >= 0) return; // behind the muzzle - never draw backwards
        // Compares squared lengths, 3.24, to avoid a square root. For example, an origin 5 blocks
        // back gives a tail of exactly 1.8 blocks opposite the velocity.
        class_243 tail = back.method_1027() < LENGTH * LENGTH
                ? back
                : dir.method_1021(-LENGTH);
        if (tail.method_1027() < 0.05 * 0.05) return; // just born - let it separate first
        class_243 toCamera = field_4676.field_4686.method_19326().method_1020(head);
        // The cross product of the tail and the view vector is perpendicular to both, so the quad
        // shows its face to the camera.
        class_243 side = tail.method_1036(toCamera);
        // When the tail points straight at the camera the cross product collapses, so a vertical
        // offset is used instead.
        side = side.method_1027() < 1e-6
                ? new class_243(0, HALF_WIDTH, 0)
                : side.method_1029().method_1021(HALF_WIDTH);
        // Corners run tail−side, head−side, head+side, tail+side. U is 0 at the tail and 1 at the
        // head, so the texture stretches along the streak.
        class_4587.class_4665 last = poseStack.method_23760();
        class_4588 vc = buffers.getBuffer(class_1921.method_42600(TRACER));
        vertex(vc, last, tail.field_1352 - side.field_1352, tail.field_1351 - side.field_1351, tail.field_1350 - side.field_1350, 0f, 1f);
        vertex(vc, last, -side.field_1352, -side.field_1351, -side.field_1350, 1f, 1f);
        vertex(vc, last, side.field_1352, side.field_1351, side.field_1350, 1f, 0f);
        vertex(vc, last, tail.field_1352 + side.field_1352, tail.field_1351 + side.field_1351, tail.field_1350 + side.field_1350, 0f, 0f);
        super.method_3936(bullet, entityYaw, partialTicks, poseStack, buffers, packedLight);
    }

    /**
     * Writes one pose-transformed vertex with opaque white colour, the default overlay, a fixed
     * packed light and an upward normal.
     */
    private static void vertex(
            class_4588 vc, class_4587.class_4665 last,
            double x, double y, double z, float u, float v
    ) {
        vc.method_56824(last, (float) x, (float) y, (float) z)
                .method_22915(1f, 1f, 1f, 1f)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(15728880)
                .method_60831(last, 0f, 1f, 0f);
    }

    @Override
    public class_2960 method_3931(QBulletEntity bullet) {
        return TRACER;
    }
}
