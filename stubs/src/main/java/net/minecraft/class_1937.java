// Stand-in for Minecraft's class_1937 (a level: blocks by position, block entities, entities, time, weather and rules), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

public abstract class class_1937 implements class_1936 {
    /**
     * Every level here spans heights -64 up to 319 whatever its dimension; Minecraft takes the
     * range from the dimension type.
     */
    public static final int BOTTOM_Y = -64;
    static final int VIEW_DISTANCE = 10;
    public static final int HEIGHT = 384;

    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(
            class_5321.method_29180(class_2960.method_60655("minecraft", "dimension")), class_2960.method_60655("minecraft", "overworld"));

    public final boolean field_9236;
    public final class_5819 field_9229;
    private final class_5321<class_1937> key;
    private final class_5455 registries;
    private final class_1928 gameRules;
    private final Map<Long, class_2680> blocks = new HashMap<>();
    private final Map<Long, class_2586> blockEntities = new HashMap<>();
    private final Map<Long, Integer> lights = new HashMap<>();
    private final java.util.Set<Long> touchedChunks = new java.util.HashSet<>();
    private final Map<Long, class_2338> randomTicking = new HashMap<>();
    private final List<class_1297> entities = new ArrayList<>();
    final List<ScheduledTick> blockTicks = new ArrayList<>();
    private Function<class_2338, class_6880<class_1959>> biomes = pos -> null;
    private class_8109 damageSources;
    protected long time;
    protected long timeOfDay;
    protected boolean raining;
    protected boolean thundering;

    record ScheduledTick(class_2338 pos, class_2248 block, long due) {
    }

    protected class_1937(class_5321<class_1937> key, class_5455 registries, class_1928 gameRules, boolean isClient, long seed) {
        this.key = key;
        this.registries = registries;
        this.gameRules = gameRules;
        this.field_9236 = isClient;
        this.field_9229 = class_5819.method_43049(seed);
    }

    static long key(class_2338 pos) {
        return key(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    static long key(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    public boolean method_31606(class_2338 pos) {
        return pos.method_10264() < method_31607() || pos.method_10264() >= method_31600();
    }

    @Override
    public int method_31600() {
        return BOTTOM_Y + HEIGHT;
    }

    @Override
    public int method_31607() {
        return BOTTOM_Y;
    }

    @Override
    public boolean method_22340(class_2338 pos) {
        // A chunk counts as loaded here once a block in it was set or an entity was added there,
        // or while it lies within ten chunks of a player, in place of Minecraft's chunk loading.
        int cx = pos.method_10263() >> 4, cz = pos.method_10260() >> 4;
        if (touchedChunks.contains(class_1923.method_8331(cx, cz))) return true;
        for (class_1297 e : liveEntities()) {
            if (e instanceof class_1657 p && Math.abs(((int) Math.floor(p.method_23317()) >> 4) - cx) <= VIEW_DISTANCE
                    && Math.abs(((int) Math.floor(p.method_23321()) >> 4) - cz) <= VIEW_DISTANCE) return true;
        }
        return false;
    }

    public boolean method_8477(class_2338 pos) {
        return !method_31606(pos);
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 s = blocks.get(key(pos));
        return s == null ? ground(pos.method_10264()) : s;
    }

    /** The level's ground at a height where nothing was set: air, unless a generator lays ground. */
    class_2680 ground(int y) {
        return class_2246.field_10124.method_9564();
    }

    @Override
    public class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_26227();
    }

    @Override
    @Nullable
    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(key(pos));
    }

    public void method_8438(class_2586 blockEntity) {
        blockEntity.method_31662(this);
        blockEntities.put(key(blockEntity.method_11016()), blockEntity);
    }

    public void method_8544(class_2338 pos) {
        class_2586 be = blockEntities.remove(key(pos));
        if (be != null) be.method_11012();
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        return method_8652(pos, state, 3);
    }

    @Override
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        return setBlockState(pos, state, flags, 512);
    }

    /**
     * Of the flags only 16, 32 and 64 are read; the neighbor-changed calls of flag 1 and the
     * client updates of flag 2 never happen here, unlike Minecraft.
     */
    boolean setBlockState(class_2338 pos, class_2680 state, int flags, int depth) {
        if (method_31606(pos)) return false;
        pos = pos.method_10062();
        long k = key(pos);
        class_2680 old = method_8320(pos);
        if (old == state) return false;
        if (state == ground(pos.method_10264())) blocks.remove(k); else blocks.put(k, state);
        touchedChunks.add(class_1923.method_8331(pos.method_10263() >> 4, pos.method_10260() >> 4));
        int light = state.method_26213();
        if (light > 0) lights.put(k, light); else lights.remove(k);
        if (state.method_26204().method_9542(state)) randomTicking.put(k, pos); else randomTicking.remove(k);
        boolean sameBlock = old.method_27852(state.method_26204());
        if (!field_9236) old.method_26204().method_9536(old, this, pos, state, (flags & 64) != 0);
        else if (old.method_31709() && !sameBlock) method_8544(pos);
        if (state.method_26204() instanceof class_2343 provider && !(sameBlock && blockEntities.containsKey(k))) {
            class_2586 be = provider.method_10123(pos, state);
            if (be != null) method_8438(be);
        } else if (blockEntities.get(k) instanceof class_2586 be) {
            be.method_31664(state);
        }
        if (!field_9236) {
            state.method_26204().method_9615(state, this, pos, old, (flags & 64) != 0);
        }
        if ((flags & 16) == 0 && depth > 0) {
            for (class_2350 dir : class_2350.values()) {
                class_2338 npos = pos.method_10093(dir);
                class_2680 neighbor = method_8320(npos);
                class_2680 updated = neighbor.method_26204().method_9559(neighbor, dir.method_10153(), state, this, npos, pos);
                // a piece left unable to stand comes down as if broken, with its drops
                if (updated != neighbor && updated.method_26215() && !field_9236 && (flags & 32) == 0) method_8651(npos, true, null);
                else if (updated != neighbor) setBlockState(npos, updated, flags & ~32, depth - 1);
            }
        }
        return true;
    }

    /**
     * Leaves air even where the block held a fluid; Minecraft puts back the fluid's own block, so
     * a waterlogged block leaves water.
     */
    public boolean method_8650(class_2338 pos, boolean move) {
        return method_8652(pos, class_2246.field_10124.method_9564(), 3 | (move ? 64 : 0));
    }

    /**
     * Unlike Minecraft, the drops here ignore the block entity and the breaker, no break effect is
     * shown, and a fluid the block held is not left behind.
     */
    public boolean method_8651(class_2338 pos, boolean drop, @Nullable class_1297 breaker) {
        class_2680 state = method_8320(pos);
        if (state.method_26215()) return false;
        if (drop && !field_9236) class_2248.method_9497(state, this, pos);
        return method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    public void method_8455(class_2338 pos, class_2248 block) {
    }

    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
    }

    public void method_8517(int entityId, class_2338 pos, int progress) {
    }

    @Override
    public void method_39279(class_2338 pos, class_2248 block, int delay) {
        for (ScheduledTick t : blockTicks) {
            if (t.block() == block && t.pos().equals(pos)) return;
        }
        blockTicks.add(new ScheduledTick(pos.method_10062(), block, time + Math.max(0, delay)));
    }

    @Override
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int y = method_31600() - 1; y >= method_31607(); y--) {
            pos.method_10103(x, y, z);
            if (type.method_16402().test(method_8320(pos))) return y + 1;
        }
        return method_31607();
    }

    public class_2338 method_8598(class_2902.class_2903 type, class_2338 pos) {
        return new class_2338(pos.method_10263(), method_8624(type, pos.method_10263(), pos.method_10260()), pos.method_10260());
    }

    public boolean method_8311(class_2338 pos) {
        class_2338.class_2339 at = new class_2338.class_2339();
        for (int y = pos.method_10264(); y < method_31600(); y++) {
            at.method_10103(pos.method_10263(), y, pos.method_10260());
            if (method_8320(at).method_26225()) return false;
        }
        return true;
    }

    /**
     * A straight ramp at dusk and dawn, with rain or thunder darkening at once; Minecraft follows
     * the sun's angle and fades weather in.
     */
    int darkness() {
        long t = timeOfDay % 24000L;
        double night;
        if (t < 12000L) night = 0;
        else if (t < 13800L) night = (t - 12000L) / 1800.0;
        else if (t < 22200L) night = 1;
        else night = (24000L - t) / 1800.0;
        double weather = thundering ? 5 : raining ? 3 : 0;
        return (int) Math.round(Math.min(11, night * 11 + weather));
    }

    /**
     * Block light here falls off by block distance straight through solid blocks, and sky light is
     * all or nothing; Minecraft's light engine spreads light around opaque blocks.
     */
    public int method_22339(class_2338 pos) {
        int sky = method_8311(pos) ? 15 - darkness() : 0;
        int block = 0;
        for (Map.Entry<Long, Integer> e : lights.entrySet()) {
            long k = e.getKey();
            int x = (int) (k >> 38), z = (int) (k << 26 >> 38), y = (int) (k << 52 >> 52);
            int d = Math.abs(x - pos.method_10263()) + Math.abs(y - pos.method_10264()) + Math.abs(z - pos.method_10260());
            block = Math.max(block, e.getValue() - d);
        }
        return Math.max(sky, block);
    }

    public Iterable<class_265> method_20812(@Nullable class_1297 entity, class_238 box) {
        List<class_265> out = new ArrayList<>();
        int x0 = (int) Math.floor(box.field_1323) - 1, x1 = (int) Math.floor(box.field_1320) + 1;
        int y0 = (int) Math.floor(box.field_1322) - 1, y1 = (int) Math.floor(box.field_1325) + 1;
        int z0 = (int) Math.floor(box.field_1321) - 1, z1 = (int) Math.floor(box.field_1324) + 1;
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    pos.method_10103(x, y, z);
                    class_2680 state = method_8320(pos);
                    if (state.method_26215()) continue;
                    class_265 shape = state.method_26220(this, pos);
                    if (shape.method_1110()) continue;
                    for (class_238 part : shape.method_1090()) {
                        class_238 moved = part.method_989(x, y, z);
                        if (moved.method_994(box)) {
                            out.add(class_259.method_1081(moved.field_1323, moved.field_1322, moved.field_1321,
                                    moved.field_1320, moved.field_1325, moved.field_1324));
                        }
                    }
                }
            }
        }
        return out;
    }

    public boolean method_18026(class_238 box) {
        return !method_20812(null, box).iterator().hasNext();
    }

    /**
     * Only block shapes count here; Minecraft also checks the world border and solid entities such
     * as boats.
     */
    public boolean method_8587(@Nullable class_1297 entity, class_238 box) {
        return method_18026(box);
    }

    @Override
    public boolean method_8649(class_1297 entity) {
        if (entity.method_31481() || entities.contains(entity)) return false;
        entities.add(entity);
        touchedChunks.add(class_1923.method_8331((int) Math.floor(entity.method_23317()) >> 4, (int) Math.floor(entity.method_23321()) >> 4));
        return true;
    }

    protected List<class_1297> liveEntities() {
        entities.removeIf(class_1297::method_31481);
        return entities;
    }

    // Host side: each block set apart from the ground, and each block entity, as a save walks the level.
    public void forEachBlock(java.util.function.BiConsumer<class_2338, class_2680> action) {
        blocks.forEach((k, state) -> action.accept(new class_2338((int) (k >> 38), (int) (k << 52 >> 52), (int) (k << 26 >> 38)), state));
    }

    public java.util.Collection<class_2586> blockEntities() {
        return new ArrayList<>(blockEntities.values());
    }

    public Iterable<class_1297> allEntities() {
        return new ArrayList<>(liveEntities());
    }

    @Override
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : new ArrayList<>(liveEntities())) {
            if (type.isInstance(e) && e.method_5829().method_994(box)) {
                T t = type.cast(e);
                if (predicate.test(t)) out.add(t);
            }
        }
        return out;
    }

    public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
        return method_8390(type, box, e -> !e.method_7325());
    }

    public List<class_1297> method_8333(@Nullable class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        return method_8390(class_1297.class, box, e -> e != except && predicate.test(e));
    }

    public List<class_1297> method_8335(@Nullable class_1297 except, class_238 box) {
        return method_8333(except, box, e -> !e.method_7325());
    }

    @Nullable
    public class_1297 method_8469(int id) {
        for (class_1297 e : liveEntities()) if (e.method_5628() == id) return e;
        return null;
    }

    @Nullable
    public class_1297 entityByUuid(UUID uuid) {
        for (class_1297 e : liveEntities()) if (uuid.equals(e.method_5667())) return e;
        return null;
    }

    public List<? extends class_1657> method_18456() {
        List<class_1657> out = new ArrayList<>();
        for (class_1297 e : liveEntities()) if (e instanceof class_1657 p) out.add(p);
        return out;
    }

    @Nullable
    public class_1657 method_18470(UUID uuid) {
        for (class_1657 p : method_18456()) if (uuid.equals(p.method_5667())) return p;
        return null;
    }

    @Nullable
    public class_1657 method_8604(double x, double y, double z, double maxDistance, @Nullable Predicate<class_1297> predicate) {
        class_1657 best = null;
        double bestSq = -1;
        for (class_1657 p : method_18456()) {
            if (predicate != null && !predicate.test(p)) continue;
            double dx = p.method_23317() - x, dy = p.method_23318() - y, dz = p.method_23321() - z;
            double sq = dx * dx + dy * dy + dz * dz;
            if ((maxDistance < 0 || sq < maxDistance * maxDistance) && (best == null || sq < bestSq)) {
                best = p;
                bestSq = sq;
            }
        }
        return best;
    }

    @Nullable
    public class_1657 method_18459(double x, double y, double z, double maxDistance, boolean ignoreCreative) {
        return method_8604(x, y, z, maxDistance, ignoreCreative ? e -> !e.method_7325() && !((class_1657) e).method_7337() : e -> !e.method_7325());
    }

    @Nullable
    public class_1657 method_18460(class_1297 entity, double maxDistance) {
        return method_8604(entity.method_23317(), entity.method_23318(), entity.method_23321(), maxDistance, e -> !e.method_7325());
    }

    @Override
    public class_5819 method_8409() {
        return field_9229;
    }

    public boolean method_8608() {
        return field_9236;
    }

    public long method_8510() {
        return time;
    }

    // the start's reload puts back the saved game time
    public void setGameTime(long time) {
        this.time = time;
    }

    public long method_8532() {
        return timeOfDay;
    }

    public boolean method_8530() {
        return darkness() < 4;
    }

    public boolean method_23886() {
        return !method_8530();
    }

    public boolean method_8419() {
        return raining;
    }

    /**
     * The biome is ignored here, so snowy and dry biomes count as raining; Minecraft checks the
     * biome's precipitation.
     */
    public boolean method_8520(class_2338 pos) {
        return raining && method_8311(pos);
    }

    public class_8109 method_48963() {
        if (damageSources == null) damageSources = new class_8109(registries);
        return damageSources;
    }

    public class_1928 method_8450() {
        return gameRules;
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    @Override
    public class_5455 method_30349() {
        return registries;
    }

    public void setBiomes(Function<class_2338, class_6880<class_1959>> biomes) {
        this.biomes = biomes;
    }

    @Override
    public class_6880<class_1959> method_23753(class_2338 pos) {
        return biomes.apply(pos);
    }

    @Nullable
    public MinecraftServer method_8503() {
        return null;
    }

    public boolean method_8505(class_1657 player, class_2338 pos) {
        return !method_31606(pos);
    }

    public void method_8421(class_1297 entity, byte status) {
        if (field_9236) entity.method_5711(status);
    }

    /**
     * Sounds and particles do nothing in this stub; Minecraft plays them or sends them to nearby
     * players.
     */
    public void method_8396(@Nullable class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    public void method_43128(@Nullable class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) {
    }

    public void method_45446(class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) {
    }

    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
    }

    /**
     * A plain sphere of removed blocks with no drops, damage, knockback or fire, and the source
     * ignored; Minecraft's explosion casts rays, drops blocks and hurts nearby entities.
     */
    public void method_8437(@Nullable class_1297 source, double x, double y, double z, float power, class_7867 type) {
        if (field_9236 || type == class_7867.field_40888) return;
        int r = (int) Math.ceil(power);
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dy * dy + dz * dz > power * power) continue;
                    pos.method_10103((int) Math.floor(x) + dx, (int) Math.floor(y) + dy, (int) Math.floor(z) + dz);
                    class_2680 s = method_8320(pos);
                    if (!s.method_26215() && !s.method_26204().field_23155.liquid && s.method_26204().field_23155.resistance < power * 2.0F) {
                        method_8652(pos, class_2246.field_10124.method_9564(), 3);
                    }
                }
            }
        }
    }

    void tickBlocksAndEntities() {
        List<ScheduledTick> due = new ArrayList<>();
        for (Iterator<ScheduledTick> it = blockTicks.iterator(); it.hasNext(); ) {
            ScheduledTick t = it.next();
            if (t.due() <= time) {
                due.add(t);
                it.remove();
            }
        }
        for (ScheduledTick t : due) {
            class_2680 state = method_8320(t.pos());
            if (state.method_27852(t.block()) && this instanceof class_3218 sw) {
                state.method_26204().method_9588(state, sw, t.pos(), field_9229);
            }
        }
        if (this instanceof class_3218 sw) {
            for (class_2338 pos : new ArrayList<>(randomTicking.values())) {
                // A 3 in 4096 chance per block matches the average of Minecraft's default three
                // random picks per 16-block cube, but here it is fixed, with no randomTickSpeed
                // rule.
                if (field_9229.method_43048(4096) < 3) {
                    class_2680 state = method_8320(pos);
                    state.method_26192(sw, pos, field_9229);
                }
            }
        }
        for (class_1297 e : new ArrayList<>(liveEntities())) {
            if (!e.method_31481()) e.method_5773();
        }
        // Block entities are only dropped once removed and are never ticked; Minecraft runs the
        // ticker of each loaded block entity that has one every tick.
        for (class_2586 be : new ArrayList<>(blockEntities.values())) {
            if (be.method_11015()) blockEntities.values().remove(be);
        }
        time++;
        if (gameRules.method_8355(class_1928.DAYLIGHT_CYCLE)) timeOfDay++;
    }

    public enum class_7867 {
        field_40888,
        field_40889,
        field_40890,
        field_40891,
        field_40892
    }
}
