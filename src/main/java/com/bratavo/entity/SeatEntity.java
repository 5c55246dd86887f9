package com.bratavo.entity;

import com.bratavo.block.CafeDecorBlock;
import com.bratavo.block.HomeDecorBlock;
import com.bratavo.block.StreetDecorBlock;
import com.bratavo.registry.ModEntities;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2510;
import net.minecraft.class_2680;
import net.minecraft.class_2760;
import net.minecraft.class_2945;
import net.minecraft.class_4050;
import net.minecraft.class_5425;

/**
 * Invisible sit anchor for sittable decor blocks and top-half stairs. The
 * rider's height follows the seat height of the block the seat is in.
 */
public class SeatEntity extends class_1297 {

    /** Seat height, in pixels, that leaves the rider at the default riding offset. */
    private static final int HIPS = 12;

    public SeatEntity(class_1299<? extends SeatEntity> type, class_1937 level) {
        super(type, level);
        this.field_5960 = true;
    }

    /** Whether the block at pos can be sat on. */
    public static boolean isSeat(class_1937 level, class_2338 pos) {
        if (!level.method_8477(pos)) return false;
        class_2680 bs = level.method_8320(pos);
        return (bs.method_26204() instanceof CafeDecorBlock cd
                && cd.kind().seatHeight() > 0)
                || (bs.method_26204() instanceof HomeDecorBlock hd
                && hd.kind().seatHeight() > 0)
                || (bs.method_26204() instanceof StreetDecorBlock sd
                && sd.kind().seatHeight() > 0)
                || (bs.method_26204() instanceof class_2510
                && bs.method_11654(class_2510.field_11572) == class_2760.field_12617);
    }

    /** Seat an entity on a placed sittable block. */
    public static boolean sit(class_1937 level, class_2338 seatPos, class_1309 player) {
        // Seats are made only on the server and only at loaded positions.
        if (level.field_9236 || !level.method_8477(seatPos)) return false;
        // Only one seat per block. A block that already has one refuses.
        if (!level.method_18467(SeatEntity.class, new class_238(seatPos)).isEmpty()) return false;
        SeatEntity seat = at(level, seatPos);
        if (seat == null) return false;
        level.method_8649(seat);
        // If mounting fails, the seat stays spawned but empty, and its tick removes it.
        return player.method_5873(seat, true);
    }

    /**
     * Seats a mob that is not spawned yet on a new seat at pos and spawns both;
     * without a seat the mob is spawned alone.
     */
    public static void seatNew(class_5425 level, class_2338 pos, class_1309 mob) {
        SeatEntity seat = at(level.method_8410(), pos);
        // With no seat, the mob is spawned unseated.
        if (seat == null) { level.method_30771(mob); return; }
        mob.method_5873(seat, true);
        level.method_30771(seat);
    }

    private static SeatEntity at(class_1937 level, class_2338 pos) {
        SeatEntity seat = ModEntities.SEAT.method_5883(level);
        if (seat != null) seat.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        return seat;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // The first two ticks are exempt so the rider can mount. After that the seat goes once it
        // is empty or its block stops being sittable.
        if (!method_37908().field_9236 && field_6012 > 2
                && (method_5685().isEmpty() || !isSeat(method_37908(), method_24515()))) {
            method_31472();
        }
    }

    @Override
    protected void method_5865(class_1297 passenger, class_1297.class_4738 moveFunction) {
        class_2338 pos = method_24515();
        class_2248 seat = method_37908().method_8477(pos) ? method_37908().method_8320(pos).method_26204() : null;
        // Stairs and any other block fall back to HIPS, which gives an offset of 0.
        int h = seat instanceof CafeDecorBlock cd ? cd.kind().seatHeight()
                : seat instanceof HomeDecorBlock hd ? hd.kind().seatHeight()
                : seat instanceof StreetDecorBlock sd ? sd.kind().seatHeight()
                : HIPS;
        // The offset is (h - 12)/16 blocks, so h = 8 lowers the rider by 0.25. A height of 0 is
        // treated as 1, giving -11/16.
        double y = method_23318() + (Math.max(h, 1) - HIPS) / 16.0;
        moveFunction.accept(passenger, method_23317(), y, method_23321());
    }

    /**
     * Dismounts where the rider can stand: each side of the seat at two
     * distances and up to a block higher, free space with ground beneath;
     * otherwise on top of the seat.
     */
    @Override
    public class_243 method_24829(class_1309 passenger) {
        // Converts degrees to radians.
        float yaw = passenger.method_36454() * 0.017453292F;
        double fx = Math.sin(yaw), fz = -Math.cos(yaw); // behind the rider
        // The order tried is behind, then each side, then in front. The first fit wins.
        double[][] dirs = {{fx, fz}, {-fz, fx}, {fz, -fx}, {-fx, -fz}};
        // The 0.01 keeps a y just under a whole number, such as 63.999, from dropping to the row
        // below.
        double baseY = Math.floor(method_23318() + 0.01); // the seat's own block row
        for (double[] d : dirs) {
            for (double dist : new double[]{0.9, 1.3}) {
                class_243 spot = new class_243(method_23317() + d[0] * dist, baseY, method_23321() + d[1] * dist);
                // Three heights are tried: 0, 0.5 and 1.0 above the seat row.
                for (double up = 0; up <= 1.0; up += 0.5) {
                    class_243 t = spot.method_1031(0, up, 0);
                    class_238 box = passenger.method_18377(class_4050.field_18076)
                            .method_30757(t);
                    // Free at that level AND solid beneath, never midair.
                    if (method_37908().method_8587(passenger, box)
                            && !method_37908().method_8587(passenger, box.method_989(0, -0.6, 0))) {
                        return t;
                    }
                }
            }
        }
        // The fallback is not checked for room.
        return new class_243(method_23317(), baseY + 1, method_23321()); // stand on top
    }

    /**
     * The seat has no tracked data and saves and loads nothing.
     */
    @Override protected void method_5693(class_2945.class_9222 b) {}
    @Override protected void method_5749(class_2487 tag) {}
    @Override protected void method_5652(class_2487 tag) {}
}
