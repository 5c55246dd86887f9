package com.bratavo.world.town;

import com.bratavo.BrataVo;
import com.bratavo.block.AnteikuLanternBlock;
import com.bratavo.block.CafeDecorBlock;
import com.bratavo.block.CcgDecorBlock;
import com.bratavo.block.HomeDecorBlock;
import com.bratavo.block.MailboxBlockEntity;
import com.bratavo.block.SignboardBlock;
import com.bratavo.block.StreetDecorBlock;
import com.bratavo.block.WardDecorBlock;
import com.bratavo.registry.ModBlocks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_1767;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2310;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2354;
import net.minecraft.class_2362;
import net.minecraft.class_2383;
import net.minecraft.class_2389;
import net.minecraft.class_2397;
import net.minecraft.class_2399;
import net.minecraft.class_2482;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2510;
import net.minecraft.class_2520;
import net.minecraft.class_2533;
import net.minecraft.class_2544;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2621;
import net.minecraft.class_2625;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2682;
import net.minecraft.class_2741;
import net.minecraft.class_2742;
import net.minecraft.class_2746;
import net.minecraft.class_2750;
import net.minecraft.class_2756;
import net.minecraft.class_2760;
import net.minecraft.class_2771;
import net.minecraft.class_2778;
import net.minecraft.class_3341;
import net.minecraft.class_3481;
import net.minecraft.class_4778;
import net.minecraft.class_52;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_5425;
import net.minecraft.class_5819;
import net.minecraft.class_7923;
import net.minecraft.class_8242;

/**
 * A building drawn in local coordinates, settled by {@link #finish} and written into the world through a {@link Placement}.
 */
final class Blueprint {

    final int w;
    final int d;
    final int yMin;
    final int yMax;
    private final class_2680[] cells;
    private final List<Extra> extras = new ArrayList<>();
    /** Whether {@link #finish} runs the extra declutter pass. */
    boolean roomy;
    int decluttered;
    /** How many furniture blocks {@link #clearWay} removed. */
    int cleared;

    Blueprint(int w, int d, int yMin, int yMax) {
        this.w = w;
        this.d = d;
        this.yMin = yMin;
        this.yMax = yMax;
        // Cells start null, meaning undrawn. That differs from air, which clears the world when
        // emitted.
        this.cells = new class_2680[w * d * (yMax - yMin + 1)];
    }

    boolean inside(int x, int y, int z) {
        return x >= 0 && x < w && z >= 0 && z < d && y >= yMin && y <= yMax;
    }

    /**
     * No bounds check here: callers test inside() first. x varies fastest, then z, then y.
     * Example: w=5, d=4, yMin=0 puts (2,1,3) at ((1*4)+3)*5+2 = 37.
     */
    private int index(int x, int y, int z) {
        return ((y - yMin) * d + z) * w + x;
    }

    void set(int x, int y, int z, class_2680 state) {
        // Writes outside the box are silently dropped, so drawing helpers may overrun its edges.
        if (!inside(x, y, z)) return;
        // Drawn leaves are kept from decaying.
        if (state.method_26204() instanceof class_2397) {
            state = state.method_11657(class_2397.field_11200, true);
        }
        cells[index(x, y, z)] = state;
    }

    void set(int x, int y, int z, class_2248 block) {
        set(x, y, z, block.method_9564());
    }

    /** Swaps every green chair for {@code chair}, keeping its properties. */
    void restyleChairs(class_2248 chair) {
        if (chair == ModBlocks.GREEN_CHAIR) return;
        for (int y = yMin; y <= yMax; y++)
            for (int z = 0; z < d; z++)
                for (int x = 0; x < w; x++) {
                    class_2680 s = get(x, y, z);
                    if (s != null && s.method_27852(ModBlocks.GREEN_CHAIR)) set(x, y, z, chair.method_34725(s));
                }
    }

    class_2680 get(int x, int y, int z) {
        // Null both outside the box and for undrawn cells.
        return inside(x, y, z) ? cells[index(x, y, z)] : null;
    }

    boolean isEmpty(int x, int y, int z) {
        class_2680 s = get(x, y, z);
        return s == null || s.method_26215();
    }

    void fill(int x0, int y0, int z0, int x1, int y1, int z1, class_2680 state) {
        // Corners may come in either order.
        for (int y = Math.min(y0, y1); y <= Math.max(y0, y1); y++)
            for (int z = Math.min(z0, z1); z <= Math.max(z0, z1); z++)
                for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++)
                    set(x, y, z, state);
    }

    void fill(int x0, int y0, int z0, int x1, int y1, int z1, class_2248 block) {
        fill(x0, y0, z0, x1, y1, z1, block.method_9564());
    }

    void clear(int x0, int y0, int z0, int x1, int y1, int z1) {
        fill(x0, y0, z0, x1, y1, z1, class_2246.field_10124);
    }

    /** A hollow rectangular frame, repeated from {@code y0} to {@code y1}. */
    void ring(int x0, int z0, int x1, int z1, int y0, int y1, class_2248 block) {
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                set(x, y, z0, block);
                set(x, y, z1, block);
            }
            for (int z = z0; z <= z1; z++) {
                set(x0, y, z, block);
                set(x1, y, z, block);
            }
        }
    }

    void stairs(int x, int y, int z, class_2248 stairs, class_2350 facing, boolean top) {
        set(x, y, z, stairs.method_9564()
                .method_11657(class_2510.field_11571, facing)
                .method_11657(class_2510.field_11572, top ? class_2760.field_12619 : class_2760.field_12617));
    }

    void slab(int x, int y, int z, class_2248 slab, boolean top) {
        set(x, y, z, slab.method_9564().method_11657(class_2482.field_11501, top ? class_2771.field_12679 : class_2771.field_12681));
    }

    void trapdoor(int x, int y, int z, class_2248 trapdoor, class_2350 facing, boolean top, boolean open) {
        set(x, y, z, trapdoor.method_9564()
                .method_11657(class_2533.field_11177, facing)
                .method_11657(class_2533.field_11625, top ? class_2760.field_12619 : class_2760.field_12617)
                .method_11657(class_2533.field_11631, open));
    }

    void facing(int x, int y, int z, class_2248 block, class_2350 facing) {
        // AC units are never placed this low.
        if (block == ModBlocks.AC_UNIT && y <= 2) return;
        class_2680 s = block.method_9564();
        // The first facing property the block has wins. A block with neither keeps its default
        // state.
        if (s.method_28498(class_2741.field_12481))
            s = s.method_11657(class_2741.field_12481, facing);
        else if (s.method_28498(class_2741.field_12525))
            s = s.method_11657(class_2741.field_12525, facing);
        set(x, y, z, s);
    }

    /** A facing piece of home decor, opened and lit as asked. */
    void home(int x, int y, int z, class_2248 block, class_2350 facing, boolean open, boolean lit) {
        class_2680 s = block.method_9564();
        if (s.method_28498(class_2741.field_12481))
            s = s.method_11657(class_2741.field_12481, facing);
        if (s.method_28498(HomeDecorBlock.OPEN)) s = s.method_11657(HomeDecorBlock.OPEN, open);
        if (s.method_28498(HomeDecorBlock.LIT)) s = s.method_11657(HomeDecorBlock.LIT, lit);
        set(x, y, z, s);
    }

    /** A facing piece of ward decor, placed like {@link #home}. */
    void ward(int x, int y, int z, class_2248 block, class_2350 facing, boolean open, boolean lit) {
        home(x, y, z, block, facing, open, lit);
    }

    /** A door: both halves. */
    void door(int x, int y, int z, class_2248 door, class_2350 facing, boolean rightHinge) {
        class_2680 s = door.method_9564()
                .method_11657(class_2323.field_10938, facing)
                .method_11657(class_2323.field_10941, rightHinge ? class_2750.field_12586 : class_2750.field_12588);
        set(x, y, z, s.method_11657(class_2323.field_10946, class_2756.field_12607));
        set(x, y + 1, z, s.method_11657(class_2323.field_10946, class_2756.field_12609));
    }

    /** The Anteiku lantern: two halves stacked. */
    void anteikuLantern(int x, int y, int z, class_2350 wallSide) {
        class_2680 s = ModBlocks.ANTEIKU_LANTERN.method_9564()
                .method_11657(class_2383.field_11177, wallSide);
        set(x, y, z, s.method_11657(AnteikuLanternBlock.HALF, class_2756.field_12607));
        set(x, y + 1, z, s.method_11657(AnteikuLanternBlock.HALF, class_2756.field_12609));
    }

    /** Fills a box with a window block turned to {@code facing}. */
    void windowFill(int x0, int y0, int z0, int x1, int y1, int z1, class_2248 windowBlock, class_2350 facing) {
        class_2680 s = windowBlock.method_9564().method_11657(class_2383.field_11177, facing);
        fill(x0, y0, z0, x1, y1, z1, s);
    }

    void ladder(int x, int y0, int y1, int z, class_2350 facing) {
        for (int y = y0; y <= y1; y++)
            set(x, y, z, class_2246.field_9983.method_9564().method_11657(class_2399.field_11253, facing));
    }

    void bed(int x, int y, int z, class_2248 bed, class_2350 head) {
        class_2680 s = bed.method_9564().method_11657(class_2244.field_11177, head);
        set(x, y, z, s.method_11657(class_2244.field_9967, class_2742.field_12557));
        set(x + head.method_10148(), y, z + head.method_10165(), s.method_11657(class_2244.field_9967, class_2742.field_12560));
    }

    void lantern(int x, int y, int z, boolean hanging) {
        set(x, y, z, class_2246.field_16541.method_9564().method_11657(class_2741.field_16561, hanging));
    }

    void waterCauldron(int x, int y, int z) {
        set(x, y, z, class_2246.field_27097.method_9564().method_11657(class_2741.field_12513, 3));
    }

    /** A container given a loot table. */
    void loot(int x, int y, int z, class_2248 container, class_2350 facing, class_5321<class_52> table) {
        facing(x, y, z, container, facing);
        // Extras keep their drawing coordinates. If tidying later moves or removes the container,
        // emit finds no matching block entity at that cell and the loot is not set.
        extras.add(new Loot(x, y, z, table));
    }

    /** A wall sign carrying up to four lines of text, optionally glowing. */
    void sign(int x, int y, int z, class_2248 wallSign, class_2350 facing, class_1767 color, boolean glow, String... lines) {
        facing(x, y, z, wallSign, facing);
        extras.add(new Sign(x, y, z, color, glow, lines));
    }

    /**
     * Lays out every part of a signboard design: rows run down from {@code y}, columns run to the right of {@code facing}.
     */
    void signboard(int x, int y, int z, class_2350 facing, SignboardBlock.Design design) {
        class_2350 right = facing.method_10160();
        // Each part holds row * width + col. With a design 3 wide, row 1, column 2 is part 5, and
        // parts run from 0 to width * height - 1.
        for (int row = 0; row < design.height; row++) {
            for (int col = 0; col < design.width; col++) {
                set(x + right.method_10148() * col, y - row, z + right.method_10165() * col, ModBlocks.SIGNBOARD.method_9564()
                        .method_11657(SignboardBlock.field_11177, facing)
                        .method_11657(SignboardBlock.DESIGN, design)
                        .method_11657(SignboardBlock.PART, row * design.width + col));
            }
        }
    }

    /**
     * A mailbox that carries the entrance's address and the names of the people who live behind it.
     */
    void mailbox(int x, int y, int z, class_2350 facing, String address, List<Residents.Spec> people) {
        facing(x, y, z, ModBlocks.MAILBOX, facing);
        // Only the residents' names are kept, copied into a list when the mailbox is drawn.
        extras.add(new Mailbox(x, y, z, address, people.stream().map(s -> s.name()).toList()));
    }

    /** Text without a sign block of its own; {@link #emit} writes it to whatever sign stands there. */
    void text(int x, int y, int z, class_1767 color, boolean glow, String... lines) {
        extras.add(new Sign(x, y, z, color, glow, lines));
    }

    /** A resident, turned to {@code yaw} in the drawn building's frame, spawned when the blueprint is emitted. */
    void spawn(int x, int y, int z, float yaw, Residents.Spawner spawner) {
        extras.add(new Spawn(x, y, z, yaw, spawner));
    }

    /**
     * A hip roof: each course steps in one block and up one, filled with {@code full} inside,
     * and capped with slabs once it narrows to a single row.
     */
    void hipRoof(int x0, int z0, int x1, int z1, int y, class_2248 stairs, class_2248 slab, class_2248 full) {
        // The loop ends once a course would turn inside out. Example: x0=0, x1=4, z0=0, z1=2 gives
        // a stair ring at y and a slab row x=1..3, z=1 at y+1.
        for (int k = 0; x0 + k <= x1 - k && z0 + k <= z1 - k; k++) {
            int ax = x0 + k;
            int bx = x1 - k;
            int az = z0 + k;
            int bz = z1 - k;
            int yy = y + k;
            if (ax == bx || az == bz) {
                // A one-wide course is capped with slabs.
                for (int x = ax; x <= bx; x++)
                    for (int z = az; z <= bz; z++) slab(x, yy, z, slab, false);
                return;
            }
            for (int x = ax; x <= bx; x++) {
                stairs(x, yy, az, stairs, class_2350.field_11035, false);
                stairs(x, yy, bz, stairs, class_2350.field_11043, false);
            }
            // The inner z range leaves the corners to the x loop, so corner stairs keep their
            // north/south facing.
            for (int z = az + 1; z < bz; z++) {
                stairs(ax, yy, z, stairs, class_2350.field_11034, false);
                stairs(bx, yy, z, stairs, class_2350.field_11039, false);
            }
            // The inside is filled only when the course is at least three blocks wide both ways.
            if (bx - ax >= 2 && bz - az >= 2)
                fill(ax + 1, yy, az + 1, bx - 1, yy, bz - 1, full);
        }
    }

    /**
     * A gable roof running along x: the slopes rise from {@code z0} and {@code z1} to a ridge, capped with slabs on an odd span,
     * and {@code gableWall} fills the ends at {@code gx0} and {@code gx1} under them.
     */
    void gableRoof(int x0, int z0, int x1, int z1, int y, class_2248 stairs, class_2248 slab, class_2248 gableWall, int gx0, int gx1) {
        // Span z0=0, z1=4 gives stairs at z=0 and 4, then 1 and 3, then slabs at z=2. Span z0=0,
        // z1=3 ends after stairs at z=1 and 2, with no slab.
        for (int k = 0; ; k++) {
            int az = z0 + k;
            int bz = z1 - k;
            int yy = y + k;
            // Reached only when z0 > z1 on entry, which draws nothing.
            if (az > bz) return;
            if (az == bz) {
                for (int x = x0; x <= x1; x++) slab(x, yy, az, slab, false);
                return;
            }
            for (int x = x0; x <= x1; x++) {
                stairs(x, yy, az, stairs, class_2350.field_11035, false);
                stairs(x, yy, bz, stairs, class_2350.field_11043, false);
            }
            for (int z = az + 1; z < bz; z++) {
                set(gx0, yy, z, gableWall);
                set(gx1, yy, z, gableWall);
            }
            // Adjacent slopes meet at the ridge, so no course is left above them.
            if (bz - az == 1) return;
        }
    }

    /**
     * Settles the drawing before it is emitted: tidies loose pieces, flushes floor slabs, clears a way in, moves spawns indoors,
     * and connects bars, fences, walls and stairs to their neighbours.
     */
    void finish() {
        // The order matters. Tidying comes first so later steps see pieces in their final places.
        // Floor slabs are flushed before the way is cleared so the search walks on them. The way
        // is cleared before spawns are settled so residents can use the freed cells. Connections
        // come last so they reflect the final neighbours.
        tidy();
        // Loose pieces are tidied again after decluttering, since removals can leave others
        // unsupported.
        if (roomy) {
            declutter();
            tidy();
        }
        flushFloorSlabs();
        clearWay();
        settleSpawns();
        // Connection states are written straight into cells. Neighbours are read only for block
        // type, facing and half, never for connection state, so the scan order does not change the
        // result.
        for (int y = yMin; y <= yMax; y++)
            for (int z = 0; z < d; z++)
                for (int x = 0; x < w; x++) {
                    class_2680 s = get(x, y, z);
                    if (s == null) continue;
                    class_2248 b = s.method_26204();
                    if (b instanceof class_2389) {
                        for (class_2350 dir : class_2350.class_2353.field_11062) {
                            class_2680 n = neighbour(x, y, z, dir);
                            // An undrawn or outside neighbour never connects, whatever the world
                            // holds there.
                            boolean c = n != null && ((class_2389) b).method_10281(n, sturdy(n, dir));
                            s = s.method_11657(crossProperty(dir), c);
                        }
                        cells[index(x, y, z)] = s;
                    } else if (b instanceof class_2354) {
                        for (class_2350 dir : class_2350.class_2353.field_11062) {
                            class_2680 n = neighbour(x, y, z, dir);
                            // Fences test the neighbour against the opposite direction, seen from
                            // the neighbour's side.
                            boolean c = n != null && ((class_2354) b).method_10184(n, sturdy(n, dir), dir.method_10153());
                            s = s.method_11657(crossProperty(dir), c);
                        }
                        cells[index(x, y, z)] = s;
                    } else if (b instanceof class_2544) {
                        // Walls join other walls, bars and sturdy faces; a post rises unless the wall runs straight.
                        boolean[] c = new boolean[4];
                        for (class_2350 dir : class_2350.class_2353.field_11062) {
                            class_2680 n = neighbour(x, y, z, dir);
                            c[dir.method_10161()] = n != null && (n.method_26164(class_3481.field_15504)
                                    || n.method_26204() instanceof class_2389
                                    || sturdy(n, dir) && !class_2248.method_9581(n));
                        }
                        boolean zLine = c[2] && c[0] && !c[3] && !c[1]; // north + south only
                        boolean xLine = c[3] && c[1] && !c[2] && !c[0]; // east + west only
                        boolean line = zLine || xLine;
                        class_2680 above = get(x, y + 1, z);
                        boolean bar = above != null && !above.method_26215(); // anything above makes the sides tall
                        class_4778 side = bar ? class_4778.field_22180 : class_4778.field_22179;
                        // On a straight run a post still rises under any block above except
                        // another wall or bars.
                        boolean corner = !line || bar && !(above.method_26204() instanceof class_2544)
                                && !(above.method_26204() instanceof class_2389 && line);
                        s = s.method_11657(class_2544.field_22157, c[2] ? side : class_4778.field_22178)
                                .method_11657(class_2544.field_22158, c[0] ? side : class_4778.field_22178)
                                .method_11657(class_2544.field_22156, c[3] ? side : class_4778.field_22178)
                                .method_11657(class_2544.field_22159, c[1] ? side : class_4778.field_22178)
                                .method_11657(class_2544.field_11717, corner);
                        cells[index(x, y, z)] = s;
                    } else if (b instanceof class_2510) {
                        // Stairs turn their corners the way placed ones do.
                        cells[index(x, y, z)] = s.method_11657(class_2510.field_11565, stairShape(s, x, y, z));
                    }
                }
    }

    /**
     * Removes or moves pieces left without support: doors, hanging and standing pieces first,
     * then furniture and decor by kind.
     */
    private void tidy() {
        // First pass: doors, hanging pieces and standing pieces. The decor-by-kind pass runs only
        // after these have settled, so its wall and floor checks see their final places.
        for (int y = yMin; y <= yMax; y++)
            for (int z = 0; z < d; z++)
                for (int x = 0; x < w; x++) {
                    class_2680 s = get(x, y, z);
                    if (s == null || s.method_26215()) continue;
                    // Pieces lifted by tidyHanging land in rows this ascending scan has not
                    // reached yet, so they are checked again. Under their new ceiling they stay
                    // where they are.
                    if (s.method_26204() instanceof class_2323) tidyDoor(s, x, y, z);
                    else if (hangs(s)) tidyHanging(s, x, y, z);
                    else if (s.method_26204() == class_2246.field_16541 || s.method_26204() == class_2246.field_22110
                             || stands(s.method_26204())) tidyStanding(s, x, y, z);
                }
        for (int y = yMin; y <= yMax; y++)
            for (int z = 0; z < d; z++)
                for (int x = 0; x < w; x++) {
                    class_2680 s = get(x, y, z);
                    if (s == null) continue;
                    if (s.method_26204() instanceof CafeDecorBlock cd) {
                        switch (cd.kind()) {
                            case CHAIR -> tidyChair(s, x, y, z);
                            case PICTURE, BOARD, SHELF, CABINET, SCONCE, CLOCK -> tidyOnWall(s, x, y, z);
                            case HOOD -> tidyOnWallOrCeiling(s, x, y, z);
                            case CUP, JARS, GRINDER, SIPHON -> {
                                // Outside the drawing counts as blank, so a tabletop piece on the
                                // lowest row is also removed.
                                if (blank(x, y - 1, z)) set(x, y, z, class_2246.field_10124.method_9564());
                            }
                            default -> {
                            }
                        }
                    } else if (s.method_26204() instanceof HomeDecorBlock hd) {
                        if (hd.kind() == HomeDecorBlock.Kind.KAKEMONO) tidyOnWall(s, x, y, z);
                        else if ((hd.kind() == HomeDecorBlock.Kind.RICE_COOKER
                                || hd.kind() == HomeDecorBlock.Kind.RAMEN_BOWL
                                || hd.kind() == HomeDecorBlock.Kind.DINER_PLATE)
                                && blank(x, y - 1, z))
                            set(x, y, z, class_2246.field_10124.method_9564());
                    } else if (s.method_26204() instanceof WardDecorBlock wd) {
                        if (wd.kind().wallMounted()) tidyOnWall(s, x, y, z);
                        else if (wd.kind() == WardDecorBlock.Kind.TEA_SET && blank(x, y - 1, z))
                            set(x, y, z, class_2246.field_10124.method_9564());
                    } else if (s.method_26204() instanceof StreetDecorBlock sd) {
                        switch (sd.kind()) {
                            case NEON_SIGN, HOLO_SIGN, CCG_EMBLEM, WANTED_BOARD -> tidyOnWall(s, x, y, z);
                            default -> {
                            }
                        }
                    } else if (s.method_26204() instanceof CcgDecorBlock cc) {
                        switch (cc.kind()) {
                            case OFFICE_CHAIR -> tidyChair(s, x, y, z);
                            case CASE_PINBOARD -> tidyOnWall(s, x, y, z);
                            case DOSSIER_STACK, DESK_LAMP, KAKUHOU_JAR, SECURITY_MONITOR, LUNCH_TRAY -> {
                                if (blank(x, y - 1, z)) set(x, y, z, class_2246.field_10124.method_9564());
                            }
                            default -> {
                            }
                        }
                    }
                }
    }

    Blueprint roomy() {
        roomy = true;
        return this;
    }

    private void declutter() {
        decluttered = 0;
    }

    /** Whether a chair can be turned to face this block. */
    private static boolean tableLike(class_2680 n) {
        if (n == null) return false;
        class_2248 b = n.method_26204();
        if (b instanceof CafeDecorBlock cd)
            return cd.kind() == CafeDecorBlock.Kind.TABLE || cd.kind() == CafeDecorBlock.Kind.SQUARE_TABLE;
        return b == ModBlocks.CAFE_COUNTER || b == ModBlocks.OFFICE_DESK || b == ModBlocks.TACTICAL_MAP
                || b == ModBlocks.QUINQUE_WORKBENCH || b == class_2246.field_16330 || b == class_2246.field_9980;
    }

    private void tidyChair(class_2680 s, int x, int y, int z) {
        class_2350 facing = s.method_11654(class_2383.field_11177);
        if (tableLike(neighbour(x, y, z, facing))) return;
        for (class_2350 dir : class_2350.class_2353.field_11062)
            if (tableLike(neighbour(x, y, z, dir))) {
                set(x, y, z, s.method_11657(class_2383.field_11177, dir));
                return;
            }
        // With nothing solid behind it, the chair turns its back to a wall or is removed.
        if (solid(x - facing.method_10148(), y, z - facing.method_10165())) return;
        for (class_2350 dir : class_2350.class_2353.field_11062)
            if (solid(x + dir.method_10148(), y, z + dir.method_10165()) && fullWall(x + dir.method_10148(), y, z + dir.method_10165())) {
                set(x, y, z, s.method_11657(class_2383.field_11177, dir.method_10153()));
                return;
            }
        set(x, y, z, class_2246.field_10124.method_9564());
    }

    /** Pulls a wall-mounted piece back onto a wall: left if its back is on one, else turned to the first it touches, else removed. */
    private void tidyOnWall(class_2680 s, int x, int y, int z) {
        class_2350 facing = s.method_11654(class_2383.field_11177);
        if (fullWall(x - facing.method_10148(), y, z - facing.method_10165())) return;
        for (class_2350 dir : class_2350.class_2353.field_11062)
            if (fullWall(x + dir.method_10148(), y, z + dir.method_10165())) {
                set(x, y, z, s.method_11657(class_2383.field_11177, dir.method_10153()));
                return;
            }
        set(x, y, z, class_2246.field_10124.method_9564());
    }

    /** A piece under a ceiling stays; otherwise it must hang on a wall. */
    private void tidyOnWallOrCeiling(class_2680 s, int x, int y, int z) {
        // Anything at all above counts as a ceiling here, not only solid blocks.
        if (blank(x, y + 1, z)) tidyOnWall(s, x, y, z);
    }

    /** Whether a block with a full collision shape stands here. */
    private boolean fullWall(int x, int y, int z) {
        class_2680 n = get(x, y, z);
        // Shapes are evaluated against an empty world at the origin, so this works on drawn states
        // alone.
        return n != null && !n.method_26215() && n.method_26234(class_2682.field_12294, class_2338.field_10980);
    }

    private static boolean hangs(class_2680 s) {
        class_2248 b = s.method_26204();
        if (b instanceof CafeDecorBlock cd)
            return cd.kind() == CafeDecorBlock.Kind.LAMP || cd.kind() == CafeDecorBlock.Kind.SPOT
                    || cd.kind() == CafeDecorBlock.Kind.FAN;
        // Lanterns count as hanging only when their hanging property is set. Standing ones go to
        // tidyStanding.
        return (b == class_2246.field_16541 || b == class_2246.field_22110) && s.method_11654(class_2741.field_16561);
    }

    /** Pieces that need ground under them. */
    private static boolean stands(class_2248 b) {
        if (b instanceof HomeDecorBlock hd) return hd.kind() != HomeDecorBlock.Kind.KAKEMONO;
        if (b instanceof WardDecorBlock wd) return !wd.kind().wallMounted();
        if (b instanceof CafeDecorBlock cd) return switch (cd.kind()) {
            case CHAIR, TABLE, SQUARE_TABLE, STOOL, PLANT, COAT_STAND, SACK, MAT, REGISTER, SINK -> true;
            default -> false;
        };
        if (b instanceof StreetDecorBlock sd) return switch (sd.kind()) {
            case BICYCLE, BIN, POLE_GUARD, CURVE_MIRROR, BIKE_RACK, FILE_CABINET, OFFICE_DESK, RC_SCANNER,
                 WATER_COOLER, KANBAN, STREET_BENCH, BUS_STOP, PAYPHONE, PLANTER, BOLLARD -> true;
            default -> false;
        };
        if (b instanceof CcgDecorBlock cc) return !cc.kind().wallMounted();
        return b == ModBlocks.COMPUTER || b == class_2246.field_42752 || b instanceof class_2362;
    }

    private boolean solid(int x, int y, int z) {
        class_2680 n = get(x, y, z);
        return n != null && !n.method_26215()
                && !n.method_26220(class_2682.field_12294, class_2338.field_10980).method_1110();
    }

    private boolean blank(int x, int y, int z) {
        class_2680 n = get(x, y, z);
        return n == null || n.method_26215();
    }

    private void tidyDoor(class_2680 s, int x, int y, int z) {
        // An upper half without the same door below it is removed.
        if (s.method_11654(class_2323.field_10946) == class_2756.field_12609) {
            class_2680 below = get(x, y - 1, z);
            if (below == null || !below.method_27852(s.method_26204())) set(x, y, z, class_2246.field_10124.method_9564());
            return;
        }
        class_2680 up = get(x, y + 1, z);
        // A lower half always gets its upper half rebuilt. Above yMax the write is dropped.
        if (up == null || !up.method_27852(s.method_26204()))
            set(x, y + 1, z, s.method_11657(class_2323.field_10946, class_2756.field_12609));
        class_2350 f = s.method_11654(class_2323.field_10938);
        class_2350 l = f.method_10170();
        // A door with nothing solid beside it, along the wall line, is freestanding, and its
        // doorway is left alone.
        if (!solid(x + l.method_10148(), y, z + l.method_10165()) && !solid(x - l.method_10148(), y, z - l.method_10165()))
            return;
        // A door set in a wall gets both sides of its doorway cleared; low steps stay and mailboxes are moved aside.
        for (class_2350 side : new class_2350[]{f, f.method_10153()}) {
            int fx = x + side.method_10148();
            int fz = z + side.method_10165();
            for (int dy = 0; dy <= 1; dy++) {
                class_2680 n = get(fx, y + dy, fz);
                if (n == null || n.method_26215() || n.method_26204() instanceof class_2323) continue;
                // At foot level, stairs, pieces without collision and pieces at most half a block
                // tall are kept as steps.
                boolean step = dy == 0 && (n.method_26204() instanceof class_2510
                        || n.method_26220(class_2682.field_12294, class_2338.field_10980).method_1110()
                        || n.method_26220(class_2682.field_12294, class_2338.field_10980)
                        .method_1105(class_2350.class_2351.field_11052) <= 0.5);
                // At head height, pieces without collision are kept as well.
                if (step || n.method_26220(class_2682.field_12294, class_2338.field_10980).method_1110()) continue;
                // A mailbox that cannot be moved aside is removed like any other piece.
                if (!n.method_27852(ModBlocks.MAILBOX) || !moveMailbox(n, fx, y + dy, fz, l))
                    set(fx, y + dy, fz, class_2246.field_10124.method_9564());
            }
            // A one-block drop before the doorway is filled in.
            if (blank(fx, y, fz) && blank(fx, y - 1, fz) && solid(fx, y - 2, fz))
                set(fx, y - 1, fz, class_2246.field_10136.method_9564());
        }
    }

    /**
     * Moves a mailbox up to two cells along the wall, nearest first, to free a doorway; its stored address and residents move with it.
     *
     * @return whether the mailbox was moved
     */
    private boolean moveMailbox(class_2680 s, int x, int y, int z, class_2350 along) {
        for (int k = 1; k <= 2; k++)
            for (int sign : new int[]{1, -1}) {
                int nx = x + along.method_10148() * k * sign;
                int nz = z + along.method_10165() * k * sign;
                class_2680 n = get(nx, y, nz);
                // The target must be drawn air, since an undrawn cell is skipped, and must have a
                // solid block below it or sit at y <= 0. Tries run in the order +1, -1, +2, -2.
                if (n == null || !n.method_26215() || !(solid(nx, y - 1, nz) || y <= 0)) continue;
                set(nx, y, nz, s);
                set(x, y, z, class_2246.field_10124.method_9564());
                // The stored address follows the block. Otherwise emit would find no mailbox at
                // the old cell and drop the residents.
                for (int i = 0; i < extras.size(); i++)
                    if (extras.get(i) instanceof Mailbox m && m.x() == x && m.y() == y && m.z() == z)
                        extras.set(i, new Mailbox(nx, y, nz, m.address(), m.residents()));
                return true;
            }
        return false;
    }

    private void tidyHanging(class_2680 s, int x, int y, int z) {
        // A solid block right above keeps the piece where it is.
        if (solid(x, y + 1, z)) return;
        set(x, y, z, class_2246.field_10124.method_9564());
        // Lifted under the first ceiling within four blocks that has room below it, or left removed.
        for (int k = 1; k <= 4 && y + k <= yMax; k++) {
            // The ceiling may lie one row above yMax. Outside the drawing nothing is solid, so a
            // ceiling at the top row itself never holds a lifted piece.
            if (solid(x, y + k + 1, z) && blank(x, y + k, z)) {
                set(x, y + k, z, s);
                return;
            }
        }
    }

    /**
     * A standing piece over empty space is taken up. A lantern with a ceiling right above hangs from it instead;
     * anything else drops up to four blocks onto the first solid block below, or is left removed.
     */
    private void tidyStanding(class_2680 s, int x, int y, int z) {
        class_2680 below = get(x, y - 1, z);
        // Below the drawing's lowest row counts as ground only for pieces at y <= 0.
        if ((below != null || y > 0) && (below == null || below.method_26215())) {
            set(x, y, z, class_2246.field_10124.method_9564());
            // A lantern with a solid block right above becomes a hanging one in the same cell.
            if ((s.method_27852(class_2246.field_16541) || s.method_27852(class_2246.field_22110)) && solid(x, y + 1, z)) {
                set(x, y, z, s.method_11657(class_2741.field_16561, true));
                return;
            }
            // The drop stops at the first non-blank cell. If that cell is not solid, or the cell
            // above it is taken, the piece stays removed.
            for (int k = 1; k <= 4 && y - k >= yMin; k++) {
                if (!blank(x, y - k, z)) {
                    if (solid(x, y - k, z) && blank(x, y - k + 1, z)) set(x, y - k + 1, z, s);
                    return;
                }
            }
        }
    }

    /** The horizontal neighbour in {@code dir}. */
    private class_2680 neighbour(int x, int y, int z, class_2350 dir) {
        return get(x + dir.method_10148(), y, z + dir.method_10165());
    }

    /** Whether the neighbour's face towards this cell is sturdy. */
    private static boolean sturdy(class_2680 n, class_2350 towardsIt) {
        // The neighbour's face is tested on the side that faces back to this cell.
        return n.method_26206(class_2682.field_12294, class_2338.field_10980, towardsIt.method_10153());
    }

    /** The connection flag on the side a direction faces. */
    private static class_2746 crossProperty(class_2350 dir) {
        return switch (dir) {
            case field_11043 -> class_2310.field_10905;
            case field_11035 -> class_2310.field_10904;
            case field_11039 -> class_2310.field_10903;
            case field_11034 -> class_2310.field_10907;
            default -> throw new IllegalArgumentException("Invalid cross direction: " + dir);
        };
    }

    /** The shape a stair takes from the stairs in front of and behind it. */
    private class_2778 stairShape(class_2680 s, int x, int y, int z) {
        class_2350 facing = s.method_11654(class_2510.field_11571);
        class_2760 half = s.method_11654(class_2510.field_11572);
        class_2680 front = neighbour(x, y, z, facing);
        // A perpendicular stair of the same half in front gives one corner shape. Failing that,
        // one behind gives the other kind. Which side it points decides between left and right.
        if (isStairs(front) && front.method_11654(class_2510.field_11572) == half) {
            class_2350 f2 = front.method_11654(class_2510.field_11571);
            if (f2.method_10166() != facing.method_10166() && canTakeShape(s, x, y, z, f2.method_10153()))
                return f2 == facing.method_10160() ? class_2778.field_12708 : class_2778.field_12709;
        }
        class_2680 back = neighbour(x, y, z, facing.method_10153());
        if (isStairs(back) && back.method_11654(class_2510.field_11572) == half) {
            class_2350 f3 = back.method_11654(class_2510.field_11571);
            if (f3.method_10166() != facing.method_10166() && canTakeShape(s, x, y, z, f3))
                return f3 == facing.method_10160() ? class_2778.field_12712 : class_2778.field_12713;
        }
        return class_2778.field_12710;
    }

    /** Whether the block beside in {@code dir} leaves this stair free to turn: anything but a stair of the same facing and half. */
    private boolean canTakeShape(class_2680 s, int x, int y, int z, class_2350 dir) {
        class_2680 n = neighbour(x, y, z, dir);
        return !isStairs(n) || n.method_11654(class_2510.field_11571) != s.method_11654(class_2510.field_11571)
                || n.method_11654(class_2510.field_11572) != s.method_11654(class_2510.field_11572);
    }

    private static boolean isStairs(class_2680 s) {
        return s != null && s.method_26204() instanceof class_2510;
    }

    /** Writes the whole drawing through {@code place}, clipped to {@code clip}, then fills in loot, signs, mailboxes and residents. */
    void emit(class_5281 level, class_3341 clip, Placement place, class_5819 random) {
        // All blocks are written before any extras, so the block entities those extras need
        // already exist.
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int y = yMin; y <= yMax; y++)
            for (int z = 0; z < d; z++)
                for (int x = 0; x < w; x++) {
                    class_2680 s = cells[index(x, y, z)];
                    if (s == null) continue;
                    place.world(x, y, z, pos);
                    // Cells outside clip are skipped, and so are undrawn null cells, which leave
                    // the world as it is. An air state clears the world block.
                    if (clip.method_14662(pos)) level.method_8652(pos, place.state(s), 18);
                }
        for (Extra extra : extras) {
            // Each extra gets its own position, made immutable, rather than reusing the scan
            // cursor.
            class_2338 at = place.world(extra.x(), extra.y(), extra.z(), new class_2338.class_2339()).method_10062();
            // Extras outside clip are skipped even when their block was written.
            if (!clip.method_14662(at)) continue;
            if (extra instanceof Loot loot) {
                // A failing extra is logged and skipped, so the rest still get applied.
                try {
                    if (level.method_8321(at) instanceof class_2621 container)
                        container.method_54867(loot.table(), random.method_43055());
                } catch (Throwable ex) {
                    BrataVo.LOGGER.warn("Failed to set loot table at {}: {}", at, ex.getMessage());
                }
            } else if (extra instanceof Sign sign) {
                try {
                    class_2586 entity = level.method_8321(at);
                    if (entity instanceof class_2625 be) {
                        class_8242 text = new class_8242();
                        // Only the first four lines are used; longer arrays are cut off, and fewer
                        // leave the rest empty.
                        for (int i = 0; i < Math.min(4, sign.lines().length); i++)
                            text = text.method_49857(i, class_2561.method_43470(sign.lines()[i]));
                        text = text.method_49862(sign.color()).method_49867(sign.glow());
                        class_2520 frontTag = class_8242.field_43298
                                .encodeStart(level.method_30349().method_57093(class_2509.field_11560), text)
                                .resultOrPartial(err -> BrataVo.LOGGER.warn("Failed to encode sign text: {}", err)).orElse(null);
                        if (frontTag != null) {
                            class_2487 tag = new class_2487();
                            tag.method_10566("front_text", frontTag);
                            tag.method_10556("is_waxed", true); // waxed, so players cannot edit it
                            be.method_58691(tag, level.method_30349());
                        }
                        // The block entity is given the world only when the level can provide one
                        // and it has none yet.
                        if (be.method_10997() == null && level instanceof class_5425)
                            be.method_31662(level.method_8410());
                    }
                } catch (Throwable ex) {
                    BrataVo.LOGGER.warn("Failed to set sign text at {}: {}", at, ex.getMessage());
                }
            } else if (extra instanceof Mailbox mailbox) {
                // Mailboxes are not wrapped in try/catch, unlike the other extras.
                class_2586 entity = level.method_8321(at);
                if (entity instanceof MailboxBlockEntity be) {
                    be.setResidents(mailbox.address(), mailbox.residents());
                }
            } else if (extra instanceof Spawn spawn) {
                try {
                    // The resident is centred on the block, with its yaw turned into the world
                    // frame by the placement.
                    spawn.spawner().spawn(level,
                            at.method_10263() + 0.5, at.method_10264(), at.method_10260() + 0.5, place.yaw(spawn.yaw()));
                } catch (Throwable ex) {
                    BrataVo.LOGGER.warn("Failed to spawn resident at {}: {}", at, ex.getMessage());
                }
            }
        }
    }

    /**
     * Turns a bottom slab in an indoor floor into the floor block beside it when at least three solid full blocks surround it
     * and one of them has headroom.
     */
    private void flushFloorSlabs() {
        for (int y = yMin; y <= yMax; y++)
            for (int z = 0; z < d; z++)
                for (int x = 0; x < w; x++) {
                    class_2680 s = get(x, y, z);
                    // Only bottom slabs with two passable cells above and a roof overhead are
                    // considered.
                    if (s == null || !(s.method_26204() instanceof class_2482)
                            || s.method_11654(class_2482.field_11501) != class_2771.field_12681
                            || !passable(x, y + 1, z) || !passable(x, y + 2, z)
                            || !indoors(x, y, z)) continue;
                    int full = 0;
                    class_2680 floor = null;
                    for (class_2350 dir : class_2350.class_2353.field_11062) {
                        class_2680 n = neighbour(x, y, z, dir);
                        // Neighbours count only when they pass the same test as a floor and have a
                        // full collision cube.
                        if (n == null || !n.method_26225()
                                || !n.method_26234(class_2682.field_12294, class_2338.field_10980)) continue;
                        full++;
                        // The replacement is the first full neighbour with passable space above
                        // it, so the slab becomes walkable floor of the same kind.
                        if (floor == null && passable(x + dir.method_10148(), y + 1, z + dir.method_10165())) floor = n;
                    }
                    // Example: a slab with full blocks to the north, east and south, and air above
                    // the east one, becomes a copy of the east block.
                    if (full >= 3 && floor != null) {
                        cells[index(x, y, z)] = floor;
                    }
                }
    }

    /**
     * Moves residents that would stand in blocks or outdoors to the nearest indoor spot on the first level down that has one,
     * searching up to twelve levels and ten blocks out; residents with no such spot are dropped.
     */
    private void settleSpawns() {
        // Moved spawns replace their slot in place, and dropped ones are nulled and removed after
        // the loop, so indices stay valid while iterating.
        for (int i = 0; i < extras.size(); i++) {
            if (!(extras.get(i) instanceof Spawn s)) continue;
            // Standable spots at y <= 0 are kept even without a roof.
            if (standable(s.x(), s.y(), s.z()) && (indoors(s.x(), s.y(), s.z()) || s.y() <= 0)) continue;
            Spawn moved = null;
            // Searches the spawn's own level and up to twelve below it, never above, and takes the
            // first level with any hit.
            for (int y = s.y(); y >= Math.max(yMin, s.y() - 12) && moved == null; y--) {
                // Starting at 101 allows only dx²+dz² <= 100, so the square scan covers a disc of
                // radius 10. Ties go to the first hit in scan order, dz then dx.
                int best = 101;
                for (int dz = -10; dz <= 10; dz++)
                    for (int dx = -10; dx <= 10; dx++) {
                        int dst = dx * dx + dz * dz;
                        int x = s.x() + dx;
                        int z = s.z() + dz;
                        if (dst < best && standable(x, y, z) && indoors(x, y, z)) {
                            best = dst;
                            moved = new Spawn(x, y, z, s.yaw(), s.spawner());
                        }
                    }
            }
            extras.set(i, moved);
        }
        extras.removeIf(Objects::isNull);
    }

    private boolean standable(int x, int y, int z) {
        if (!inside(x, y, z) || !passable(x, y, z) || !passable(x, y + 1, z)) return false;
        class_2680 floor = get(x, y - 1, z);
        // Below the lowest row counts as floor. Unlike stand(), this lets a spawn stand on the
        // bottom edge.
        return y - 1 < yMin || floor != null && floor.method_26225();
    }

    private boolean indoors(int x, int y, int z) {
        // Indoors means a block passing the same test as a floor, two to six rows above the feet.
        // Nothing within that range counts as open sky.
        for (int k = 2; k <= 6; k++) {
            class_2680 s = get(x, y + k, z);
            if (s != null && s.method_26225()) return true;
        }
        return false;
    }

    private interface Extra {
        int x();

        int y();

        int z();
    }

    private record Loot(int x, int y, int z, class_5321<class_52> table) implements Extra {
    }

    private record Sign(int x, int y, int z, class_1767 color, boolean glow, String[] lines) implements Extra {
    }

    private record Mailbox(int x, int y, int z, String address, List<String> residents) implements Extra {
    }

    private record Spawn(int x, int y, int z, float yaw, Residents.Spawner spawner) implements Extra {
    }

    /** Each piece {@link #clearWay} removed, with the cell it opened a way to. */
    String clearedNote = "";

    /**
     * Opens a way in: a 0-1 breadth-first search from standable cells on the drawing's edge and at doors,
     * passing through at most three pieces of furniture. Every roofed standable cell it reaches has the furniture on its path removed.
     */
    private void clearWay() {
        cleared = 0;
        clearedNote = "";
        int n = w * d * (yMax - yMin + 1);
        int[] dist = new int[n];
        int[] from = new int[n];
        Arrays.fill(dist, Integer.MAX_VALUE);
        ArrayDeque<Integer> q = new ArrayDeque<>();
        for (int y = yMin; y <= yMax; y++)
            for (int z = 0; z < d; z++)
                for (int x = 0; x < w; x++) {
                    boolean edge = x == 0 || z == 0 || x == w - 1 || z == d - 1;
                    // Seeds are standable cells on the outer edge at any height, plus the lower
                    // halves of doors that have room to stand in.
                    if (edge && stand(x, y, z) || openDoor(x, y, z) && stand(x, y, z)) {
                        int i = index(x, y, z);
                        dist[i] = 0;
                        from[i] = -1;
                        q.add(i);
                    }
                }
        while (!q.isEmpty()) {
            int i = q.pollFirst();
            // Decodes the index laid out by index(): with w=5, d=4, yMin=0, i=37 gives x=37%5=2,
            // z=37/5%4=3, y=37/20+0=1.
            int x = i % w;
            int z = i / w % d;
            int y = i / (w * d) + yMin;
            for (class_2350 dir : class_2350.class_2353.field_11062) {
                for (int dy = -1; dy <= 1; dy++) {
                    int nx = x + dir.method_10148();
                    int ny = y + dy;
                    int nz = z + dir.method_10165();
                    // Stepping up needs headroom here, stepping down needs it there.
                    if (!inside(nx, ny, nz) || dy == 1 && !air(x, y + 2, z) || dy == -1 && !air(nx, ny + 2, nz)) continue;
                    int cost = stand(nx, ny, nz) ? 0 : furnitureWay(nx, ny, nz) ? 1 : -1;
                    // A step up or down is only taken onto standable cells, never into furniture.
                    if (cost < 0 || dy != 0 && cost > 0) continue;
                    int j = index(nx, ny, nz);
                    // Paths through more than three pieces of furniture are never recorded, so
                    // deeply blocked rooms stay as drawn.
                    if (dist[i] + cost < dist[j] && dist[i] + cost <= 3) {
                        dist[j] = dist[i] + cost;
                        from[j] = i;
                        if (cost == 0) q.addFirst(j);
                        else q.addLast(j);
                    }
                }
            }
            // Ladders climb for free.
            for (int dy = -1; dy <= 1; dy += 2) {
                int ny = y + dy;
                if (inside(x, ny, z) && (ladder(x, y, z) || ladder(x, ny, z)) && passable(x, ny, z)
                        && passable(x, ny + 1, z)) {
                    int j = index(x, ny, z);
                    if (dist[i] < dist[j]) {
                        dist[j] = dist[i];
                        from[j] = i;
                        q.addFirst(j);
                    }
                }
            }
        }
        for (int i = 0; i < n; i++) {
            // Seeds and unreached cells have nothing to clear.
            if (dist[i] == 0 || dist[i] == Integer.MAX_VALUE) continue;
            int x = i % w;
            int z = i / w % d;
            int y = i / (w * d) + yMin;
            // Only roofed cells count as indoors worth reaching, so the search may pass over the
            // open ground outside but clears nothing just to reach it.
            if (!stand(x, y, z) || !roofed(x, y, z)) continue;
            // Walks the recorded path back towards its seed. Setting dist to 0 on the way stops
            // later cells that share the path from walking or clearing it again, and makes them
            // count as already reached for free.
            for (int k = i; k >= 0 && dist[k] > 0; k = from[k]) {
                int kx = k % w;
                int kz = k / w % d;
                int ky = k / (w * d) + yMin;
                if (furnitureWay(kx, ky, kz)) {
                    clearedNote = clearedNote + "(" + kx + "," + ky + "," + kz + ":"
                            + class_7923.field_41175.method_10221(get(kx, ky, kz).method_26204()).method_12832()
                            + "->to=" + i % w + "," + (i / (w * d) + yMin) + "," + i / w % d + ") ";
                    set(kx, ky, kz, class_2246.field_10124.method_9564());
                    // Furniture stacked on a cleared piece goes too, so the way keeps its
                    // headroom.
                    if (furniture(kx, ky + 1, kz)) set(kx, ky + 1, kz, class_2246.field_10124.method_9564());
                    cleared++;
                }
                dist[k] = 0;
            }
        }
    }

    /** Outside the drawing, or passable. */
    private boolean air(int x, int y, int z) {
        return !inside(x, y, z) || passable(x, y, z);
    }

    /** Whether a body can pass: nothing here, a door, a ladder, or a shape no more than 3/16 of a block tall. */
    private boolean passable(int x, int y, int z) {
        class_2680 s = get(x, y, z);
        if (s == null || s.method_26215() || s.method_26204() instanceof class_2323
                || s.method_26204() instanceof class_2399) return true;
        class_265 shape = s.method_26220(class_2682.field_12294, class_2338.field_10980);
        return shape.method_1110() || shape.method_1105(class_2350.class_2351.field_11052) <= 0.1875;
    }

    private boolean ladder(int x, int y, int z) {
        class_2680 s = get(x, y, z);
        return s != null && s.method_26204() instanceof class_2399;
    }

    /** The lower half of a door; {@link #clearWay} starts from these as well as from the edges. */
    private boolean openDoor(int x, int y, int z) {
        class_2680 s = get(x, y, z);
        return s != null && s.method_26204() instanceof class_2323
                && s.method_11654(class_2323.field_10946) == class_2756.field_12607;
    }

    /** Room to stand: passable here, air above, a solid floor below that is not a fence or a wall. */
    private boolean stand(int x, int y, int z) {
        // Unlike standable(), the floor must lie inside the drawing and must not be a fence or
        // wall.
        return passable(x, y, z) && air(x, y + 1, z)
                && inside(x, y - 1, z) && solid(x, y - 1, z)
                && !(get(x, y - 1, z).method_26204() instanceof class_2354)
                && !(get(x, y - 1, z).method_26204() instanceof class_2544);
    }

    /** Whether something solid is overhead, from two blocks up. */
    private boolean roofed(int x, int y, int z) {
        for (int yy = y + 2; yy <= yMax; yy++) {
            if (solid(x, yy, z)) return true;
        }
        return false;
    }

    /** Whether a piece counts as furniture that may be cleared out of the way. */
    private boolean furniture(int x, int y, int z) {
        class_2680 s = get(x, y, z);
        if (s == null || s.method_26215() || s.method_26204() instanceof class_2323
                || s.method_26204() instanceof class_2399
                || s.method_26204() instanceof class_2244) return false;
        if (s.method_26204() instanceof SignboardBlock) return false;
        if (s.method_26204() instanceof AnteikuLanternBlock) return false;
        // Windows, awnings and other fixed street pieces belong to the building.
        if (s.method_26204() instanceof StreetDecorBlock sd) {
            switch (sd.kind()) {
                case SHOP_WINDOW, TOKYO_WINDOW, FROSTED_WINDOW, SLAT_WINDOW,
                        TERRACOTTA_AWNING, DINER_AWNING, SHOP_AWNING, SLAT_WALL, GUARDRAIL,
                        HANGING_PLANTER, ARCADE_SIGN, UTILITY_POLE -> {
                    return false;
                }
                default -> {
                }
            }
        }
        if (s.method_26204() instanceof class_2482) return s.method_11654(class_2482.field_11501) != class_2771.field_12682;
        // These count only when they block the way.
        if (s.method_27852(class_2246.field_42752) || s.method_26164(class_3481.field_26983)
                || s.method_27852(class_2246.field_16541) || s.method_27852(class_2246.field_10333)
                || s.method_27852(class_2246.field_28678) || s.method_27852(class_2246.field_28679)
                || s.method_27852(class_2246.field_17563) || s.method_27852(class_2246.field_10429)
                || s.method_27852(class_2246.field_27097) || s.method_27852(class_2246.field_10593)) return !passable(x, y, z);
        // Otherwise this mod's partial blocks and a few vanilla ones.
        return class_7923.field_41175.method_10221(s.method_26204()).method_12836().equals("bratavo")
                && !s.method_26234(class_2682.field_12294, class_2338.field_10980)
                || s.method_27852(class_2246.field_10495) || s.method_26164(class_3481.field_15470);
    }

    /** Furniture on a solid floor, with air or more furniture above it. */
    private boolean furnitureWay(int x, int y, int z) {
        // The floor must be solid and inside the drawing, so furniture on the bottom row is never
        // a way through.
        return furniture(x, y, z) && (air(x, y + 1, z) || furniture(x, y + 1, z))
                && inside(x, y - 1, z) && solid(x, y - 1, z);
    }

}
