/*
 * Builds one piece of the town's road network: a straight corridor segment, long along Z or X, or
 * a square crossing box. The constructor sets the bounding box from the kind, and the origin, base
 * height and kind are saved to NBT and read back from it. During generation, each column shared by
 * the piece and the chunk box first goes through Terrain.settle and then gets its surface block
 * from surface, which picks roadway markings or pavement from the column's local coordinates.
 * Afterwards furniture adds traffic lights to crossings, or lamps and trees along corridors, and
 * writes only inside the chunk box. Any error is caught and logged.
 */
package com.bratavo.world.town;

import com.bratavo.BrataVo;
import com.bratavo.block.TrafficLightBlock;
import com.bratavo.registry.ModBlocks;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2397;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2771;
import net.minecraft.class_2794;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3481;
import net.minecraft.class_3749;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_6625;

/**
 * Roads, pavements, street lights, street trees and traffic lights along one
 * road corridor segment or crossing of the town grid.
 */
public class AvenuePiece extends class_3443 {
    /** Straight corridor segment between two tiles, long side along Z. */
    static final int ALONG_Z = 0;
    /** Straight corridor segment, long side along X. */
    static final int ALONG_X = 1;
    /** Crossroads box lying over a grid crossing of two corridors. */
    static final int CROSSING = 2;

    /** Width of a corridor segment and side of a crossing box. */
    static final int GAP = 61;

    private static final class_2680 AIR = class_2246.field_10124.method_9564();

    /** Local columns bounding the roadway across a corridor. */
    private static final int ROAD_FROM = 5;
    /**
     * The roadway spans local columns 5 to 55 inclusive, 51 columns. In a 61-wide piece this
     * leaves columns 0 to 4 and 56 to 60 as pavement on each side.
     */
    private static final int ROAD_TO = 55;

    /**
     * x0 and z0 are the piece's minimum corner. by is the base height: road and pavement bases go
     * at by-1 and pavement slabs at by.
     */
    private final int x0, z0, by;
    private final int kind;

    AvenuePiece(int x0, int by, int z0, int kind) {
        // The long side is GAP+70 = 131 blocks. For example, an ALONG_Z piece at x0=0, z0=0 spans
        // X 0..60 and Z 0..130, and any kind spans Y from by-2 to by+6.
        super(TownStructures.AVENUE_PIECE, 0, new class_3341(
                x0, by - 2, z0,
                x0 + (kind == ALONG_X ? GAP + 70 : GAP) - 1,
                by + 6,
                z0 + (kind == ALONG_Z ? GAP + 70 : GAP) - 1));
        this.x0 = x0;
        this.z0 = z0;
        this.by = by;
        this.kind = kind;
    }

    /**
     * The keys must match those written in method_14943, or a reloaded piece gets default
     * coordinates and kind.
     */
    public AvenuePiece(class_2487 nbt) {
        super(TownStructures.AVENUE_PIECE, nbt);
        this.x0 = nbt.method_10550("X0");
        this.z0 = nbt.method_10550("Z0");
        this.by = nbt.method_10550("BY");
        this.kind = nbt.method_10550("Kind");
    }

    @Override
    protected void method_14943(class_6625 ctx, class_2487 nbt) {
        nbt.method_10569("X0", x0);
        nbt.method_10569("Z0", z0);
        nbt.method_10569("BY", by);
        nbt.method_10569("Kind", kind);
    }

    /** Extent along X, Z. */
    private int sizeX() { return kind == ALONG_X ? GAP + 70 : GAP; }
    /**
     * These extents must agree with the box computed in the constructor, because method_14931
     * clips its column loop with them.
     */
    private int sizeZ() { return kind == ALONG_Z ? GAP + 70 : GAP; }

    @Override
    public void method_14931(class_5281 world, class_5138 structureManager,
                             class_2794 chunkGenerator, class_5819 random,
                             class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) {
        try {
            class_2338.class_2339 pos = new class_2338.class_2339();
            // Clips the piece to the chunk box. When they don't overlap, x1 > x2 or z1 > z2, so no
            // columns run, but furniture is still called and filters its own positions.
            int x1 = Math.max(x0, chunkBox.method_35415());
            int x2 = Math.min(x0 + sizeX() - 1, chunkBox.method_35418());
            int z1 = Math.max(z0, chunkBox.method_35417());
            int z2 = Math.min(z0 + sizeZ() - 1, chunkBox.method_35420());
            for (int x = x1; x <= x2; x++) {
                for (int z = z1; z <= z2; z++) {
                    // Terrain.settle runs before surface for the same column, so the surface
                    // blocks at by-1 and by are written after it.
                    Terrain.settle(world, pos, x, z, by);
                    surface(world, pos, x - x0, z - z0);
                }
            }
            furniture(world, chunkBox);
        } catch (Throwable t) {
            // Catching Throwable keeps one failing piece from aborting the chunk; the pivot in the
            // message locates it.
            BrataVo.LOGGER.error("Failed to postProcess AvenuePiece at {}: {}",
                    pivot, t.getMessage(), t);
        }
    }

    /** Surface strip under the road (or slab pavement off-road) above a column. */
    private void surface(class_5281 world, class_2338.class_2339 pos, int lx, int lz) {
        int x = x0 + lx, z = z0 + lz;
        if (kind == CROSSING) {
            boolean rx = lx >= ROAD_FROM && lx <= ROAD_TO;
            boolean rz = lz >= ROAD_FROM && lz <= ROAD_TO;
            // Corner squares outside both roadways become pavement, with curb blocks only on the
            // outer ring of the 61-block box.
            if (!rx && !rz) {
                pavement(world, pos, x, z, lx == 0 || lx == GAP - 1 || lz == 0 || lz == GAP - 1);
                return;
            }
            if (rx && rz) {
                world.method_8652(pos.method_10103(x, by - 1, z), asphalt(x, z), 2);
                return;
            }
            // A crosswalk wraps each roadway at the intersection.
            int across = rx ? lx : lz;   // road-crossing coordinate
            int edge = rx ? lz : lx;     // coordinate along the crosswalk band
            // The bands are local columns 1..3 and 57..59, between a roadway and the box edge.
            // Bars mark even crossing columns, so lx=6 gets the marking block and lx=7 asphalt.
            boolean walk = (edge >= ROAD_FROM - 4 && edge <= ROAD_FROM - 2)
                    || (edge >= ROAD_TO + 2 && edge <= ROAD_TO + 4);
            world.method_8652(pos.method_10103(x, by - 1, z),
                    walk && across % 2 == 0 ? class_2246.field_10107.method_9564() : asphalt(x, z), 2);
            return;
        }
        // Corridors swap which local axis runs across the road, so one set of rules serves both
        // orientations.
        int across = kind == ALONG_Z ? lx : lz;  // road-crossing coordinate
        int along = kind == ALONG_Z ? lz : lx;   // coordinate along the road
        if (across < ROAD_FROM || across > ROAD_TO) {
            // Curb blocks line only the corridor's outer columns 0 and 60; the road edge itself is
            // marked by the edge line.
            pavement(world, pos, x, z, across == 0 || across == GAP - 1);
            return;
        }
        // The center pair is 30 and 31, and the dashes at 26 and 35 sit four blocks out from it on
        // each side, symmetric about the 5..55 roadway.
        final int mid = 30;                      // center line at 30
        // Bars apply where TownPlan puts a road at this along coordinate with an offset of 1 to 5.
        // They take precedence over the edge, center and dash lines.
        boolean crossing = TownPlan.onRoad(along) && TownPlan.roadOffset(along) >= 1
                && TownPlan.roadOffset(along) <= 5;
        class_2680 s;
        if (crossing) {
            // Crosswalk bars where a cross street meets the corridor.
            s = along % 2 == 0 ? class_2246.field_10107.method_9564() : asphalt(x, z);
        } else if (across == ROAD_FROM || across == ROAD_TO) {
            s = class_2246.field_10107.method_9564(); // edge line
        } else if (across == mid || across == mid + 1) {
            s = class_2246.field_10542.method_9564(); // center line
        } else if (across == mid - 4 || across == mid + 5) {
            // along % 8 gives four marked blocks then four asphalt: along 0..3 marked, 4..7 plain.
            s = along % 8 < 4 ? class_2246.field_10107.method_9564() : asphalt(x, z); // dashes
        } else {
            s = asphalt(x, z);
        }
        world.method_8652(pos.method_10103(x, by - 1, z), s, 2);
    }

    /**
     * Writes a base block at by-1 and a slab at by, each chosen by curb. The slab gets an explicit
     * value for its slab-type property.
     */
    private void pavement(class_5281 world, class_2338.class_2339 pos, int x, int z, boolean curb) {
        world.method_8652(pos.method_10103(x, by - 1, z),
                curb ? class_2246.field_10056.method_9564() : class_2246.field_10340.method_9564(), 2);
        class_2680 slab = curb ? class_2246.field_10131.method_9564() : class_2246.field_10136.method_9564();
        world.method_8652(pos.method_10103(x, by, z), slab.method_11657(class_2741.field_12485, class_2771.field_12681), 2);
    }

    /** Road surface block, varied by a position hash. */
    private static class_2680 asphalt(int x, int z) {
        // The & binds after the additions, so h is (x*31 + z*17) & 15, which stays in 0..15 for
        // negative coordinates too. h % 4 == 0 picks the alternate block for 4 of the 16 values;
        // for example x=1, z=1 gives 48 & 15 = 0.
        int h = x * 31 + z * 17 & 15;
        return h % 4 == 0 ? class_2246.field_10093.method_9564() : class_2246.field_10038.method_9564();
    }

    /** Traffic lights at a crossing; otherwise street lights and trees along the corridor. */
    private void furniture(class_5281 world, class_3341 chunkBox) {
        if (kind == CROSSING) {
            // Each pole stands at local column 2 or 58 on both axes, three blocks outside the
            // roadway. Its mast runs four blocks along dx or dz, so the first light's mast reaches
            // x0+6, over the roadway.
            trafficLight(world, chunkBox, x0 + ROAD_FROM - 3, z0 + ROAD_FROM - 3, 1, 0, class_2350.field_11043);
            trafficLight(world, chunkBox, x0 + ROAD_TO + 3, z0 + ROAD_TO + 3, -1, 0, class_2350.field_11035);
            trafficLight(world, chunkBox, x0 + ROAD_TO + 3, z0 + ROAD_FROM - 3, 0, 1, class_2350.field_11034);
            trafficLight(world, chunkBox, x0 + ROAD_FROM - 3, z0 + ROAD_TO + 3, 0, -1, class_2350.field_11039);
            return;
        }
        int length = GAP + 70;
        // along runs from 4 to 127 and skips positions within one block of a road per TownPlan.
        // Slot 4 gives lamps and slot 12 trees, both sides at columns 2 and 58; for example, along
        // 20 is a lamp and along 28 a tree.
        for (int along = 4; along < length - 3; along++) {
            if (TownPlan.onRoad(along) || TownPlan.onRoad(along - 1) || TownPlan.onRoad(along + 1)) continue;
            int slot = along % 16;
            if (slot != 4 && slot != 12) continue;
            for (int across : new int[]{ROAD_FROM - 3, ROAD_TO + 3}) {
                int x = x0 + (kind == ALONG_Z ? across : along);
                int z = z0 + (kind == ALONG_Z ? along : across);
                if (slot == 4) lamp(world, chunkBox, x, z);
                else tree(world, chunkBox, x, z);
            }
        }
    }

    /** Lamp post topped by a slab, with a lantern. */
    private void lamp(class_5281 world, class_3341 chunkBox, int x, int z) {
        // The post's base is at by, the post at by+1..2, the lantern at by+3 and the slab cap at
        // by+4. The lantern's property is set to false.
        put(world, chunkBox, x, by, z, class_2246.field_10252.method_9564());
        for (int y = 1; y <= 2; y++) put(world, chunkBox, x, by + y, z, class_2246.field_10576.method_9564());
        put(world, chunkBox, x, by + 4, z, class_2246.field_10136.method_9564());
        put(world, chunkBox, x, by + 3, z,
                class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, false));
    }

    /** 5-voxel pole with a 5-wide horizontal mast carrying the live light. */
    private void trafficLight(class_5281 world, class_3341 chunkBox, int x, int z,
                              int dx, int dz, class_2350 facing) {
        // The pole fills by..by+4 and the arm lies at by+5. The light head hangs at by+4 under the
        // arm's far end, four blocks from the pole.
        for (int y = 0; y <= 4; y++) put(world, chunkBox, x, by + y, z, class_2246.field_10489.method_9564());
        class_2680 arm = class_2246.field_10136.method_9564();
        for (int i = 0; i <= 4; i++) put(world, chunkBox, x + dx * i, by + 5, z + dz * i, arm);
        class_2338 head = new class_2338(x + dx * 4, by + 4, z + dz * 4);
        // The head bypasses put: it is set only if it is inside the chunk box and currently air.
        // TrafficLightBlock.start runs after the state is set, with that same state.
        if (chunkBox.method_14662(head) && world.method_8320(head).method_26215()) {
            class_2680 s = ModBlocks.TRAFFIC_LIGHT.method_9564()
                    .method_11657(TrafficLightBlock.field_11177, facing);
            world.method_8652(head, s, 2);
            TrafficLightBlock.start(world, head, s);
        }
    }

    /** A varied street tree over a grass block. */
    private void tree(class_5281 world, class_3341 chunkBox, int x, int z) {
        // The grass block replaces the surface at by-1 and always passes the replacement rule in
        // put.
        put(world, chunkBox, x, by - 1, z, class_2246.field_10219.method_9564());
        // floorMod keeps both values in 0..2 for negative coordinates. For example, x=2, z=58
        // gives 428 mod 3 = 2 for the kind, and 296 mod 3 = 2 for lift, so the trunk is 5 tall.
        int kind = Math.floorMod(x * 11 + z * 7, 3);
        int lift = Math.floorMod(x * 3 + z * 5, 3); // trunk 3-5 tall
        class_2680 log = (kind == 0 ? class_2246.field_10431 : kind == 1 ? ModBlocks.GINKGO_LOG : class_2246.field_42729).method_9564();
        class_2680 leaves = (kind == 0 ? class_2246.field_10503 : kind == 1 ? ModBlocks.GINKGO_LEAVES : class_2246.field_42731).method_9564();
        // A has-property check guards this, so a leaves block without the property is used
        // unchanged.
        if (leaves.method_28498(class_2397.field_11200)) {
            leaves = leaves.method_11657(class_2397.field_11200, true);
        }
        // The trunk fills by to by+2+lift. top is the first layer above it, where the crown
        // begins.
        for (int y = 0; y < 3 + lift; y++) put(world, chunkBox, x, by + y, z, log);
        int top = by + 3 + lift;
        // Rounded crown: the third kind is wider, ginkgo one layer taller.
        int wide = kind == 2 ? 2 : 1;
        for (int dx = -wide; dx <= wide; dx++)
            for (int dz = -wide; dz <= wide; dz++)
                for (int dy = 0; dy <= (kind == 1 ? 2 : 1); dy++) {
                    // Leaves fill a Manhattan diamond cut to the ±wide square. With wide=1, the
                    // bottom layer (edge ≤ 2) is the full 3×3, and each higher layer (edge ≤ 1) is
                    // the four side blocks, since the center is skipped.
                    int edge = Math.abs(dx) + Math.abs(dz);
                    if (edge > wide + (dy == 0 ? 1 : 0)) continue;
                    if (dy > 0 && edge == wide + 1) continue;
                    if (dx == 0 && dz == 0 && dy > 0) continue;
                    put(world, chunkBox, x + dx, top + dy, z + dz, leaves);
                }
        // The log goes last so it replaces the leaf placed at the crown's bottom center; put
        // allows this because that block is leaves.
        put(world, chunkBox, x, top, z, log);
    }

    private static void put(class_5281 world, class_3341 chunkBox, int x, int y, int z, class_2680 s) {
        class_2338 pos = new class_2338(x, y, z);
        if (!chunkBox.method_14662(pos)) return;
        // Only build into air, leaves or slabs; grass blocks are always placed.
        class_2680 old = world.method_8320(pos);
        // Because the pavement slab block is replaceable, lamp bases and traffic-light poles at
        // height by take the place of pavement slabs. Other solid blocks are kept.
        if (old.method_26215() || old.method_26164(class_3481.field_15503)
                || s.method_27852(class_2246.field_10219) || old.method_27852(class_2246.field_10136)) {
            world.method_8652(pos, s, 2);
        }
    }
}
