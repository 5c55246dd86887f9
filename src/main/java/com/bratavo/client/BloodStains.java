package com.bratavo.client;

import com.bratavo.BrataVo;
import com.bratavo.entity.CitizenEntity;
import com.bratavo.entity.CorpseEntity;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.entity.InvestigatorEntity;
import com.bratavo.registry.ModParticles;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_583;
import net.minecraft.class_922;

/**
 * Per-entity wounds: hits leave blood marks painted onto a texture laid over
 * the entity's own skin - a blot with drips running down from it - and throw
 * a spray of blood particles out of the wound.
 */
@Environment(EnvType.CLIENT)
public final class BloodStains {
    /**
     * At most this many marks per entity; the eighth hit drops the oldest.
     */
    public static final int MAX = 7;
    /**
     * Ticks a healed entity waits before its next extra mark fades.
     */
    private static final int FADE = 900;
    private static final double FAR = 32.0;
    /**
     * Cap on live dynamic textures; MADE frees the least recently used beyond this.
     */
    private static final int TEXTURES = 48;

    /**
     * Cube-map faces as raster regions: {u, v, w, h, d, overlay u, overlay v}.
     * The overlay coordinates are -1 for the head, which gets no overlay.
     */
    @Environment(EnvType.CLIENT)
    enum Part {
        /**
         * Each ring unfolds as side (d), front (w), other side (d), back (w), e.g. BODY columns
         * 0-3, 4-11, 12-15, 16-23.
         */
        BODY(16, 16, 8, 12, 4, 16, 80), ARM_R(40, 16, 4, 12, 4, 40, 80), ARM_L(32, 48, 4, 12, 4, 48, 48),
        LEG_R(0, 16, 4, 12, 4, 0, 80), LEG_L(16, 48, 4, 12, 4, 0, 48), HEAD(0, 0, 8, 8, 8, -1, -1);

        final int u, v, w, h, d, ou, ov;

        Part(int u, int v, int w, int h, int d, int ou, int ov) {
            this.u = u;
            this.v = v;
            this.w = w;
            this.h = h;
            this.d = d;
            this.ou = ou;
            this.ov = ov;
        }

        /**
         * Circumference in pixels - the wrap axis of its texture layout.
         */
        int ring() {
            return 2 * (w + d);
        }
    }

    /**
     * One wound: its part, its place on the part's unfolded ring, its size,
     * and the seed that shapes it.
     */
    @Environment(EnvType.CLIENT)
    record Wound(Part part, int x, int y, int radius, long seed) {
    }

    /**
     * All the wounds an entity wears, the tick of the last one, and a version
     * bumped on every change.
     */
    @Environment(EnvType.CLIENT)
    private static final class Marks {
        final List<Wound> wounds = new ArrayList<>();
        /**
         * Starts far in the past, so a fresh Marks counts as long unhit and may fade at once.
         */
        int lastHit = -100_000;
        /**
         * Compared with Made.version to decide whether the texture must be repainted.
         */
        int version;
    }

    /**
     * The texture drawn for one entity, repainted only when its marks or its
     * skin change.
     */
    @Environment(EnvType.CLIENT)
    private static final class Made {
        class_2960 id;
        class_1043 texture;
        class_2960 skin;
        /**
         * Marks.version starts at 0 and only rises, so the first use always paints.
         */
        int version = -1;
    }

    /**
     * Weak keys: marks go when the entity object is collected. Until then, corpse() can still find
     * removed entities here.
     */
    private static final Map<class_1297, Marks> MARKS = new WeakHashMap<>();
    /**
     * Also caches null for unreadable skins, so they are not read again.
     */
    private static final Map<class_2960, class_1011> SKINS = new HashMap<>();
    /**
     * Access order makes this least-recently-used; eviction also unregisters the texture.
     */
    private static final Map<class_1297, Made> MADE = new LinkedHashMap<>(64, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<class_1297, Made> eldest) {
            if (size() > TEXTURES) {
                release(eldest.getValue());
                return true;
            }
            return false;
        }
    };
    /**
     * Keeps every texture id unique across rebuilds.
     */
    private static int serial;

    private BloodStains() {
    }

    /**
     * Whether wounds on this entity are kept and drawn on its model.
     */
    private static boolean stains(class_1297 entity) {
        return entity instanceof CitizenEntity || entity instanceof InvestigatorEntity || entity instanceof GhoulEntity;
    }

    /**
     * A wound was taken (client side only): place its mark on the part the
     * hit came from and spray blood. Only our own entities keep the mark;
     * players just bleed.
     */
    public static void hit(class_1309 body, class_1282 source) {
        if (!body.method_37908().field_9236) {
            return;
        }
        boolean stained = stains(body);
        if (!stained && !(body instanceof class_1657)) {
            return;
        }
        class_243 from = from(source);
        // Mixes entity bits, age and the clock so two hits in a row differ.
        Random random = new Random(body.method_5667().getLeastSignificantBits() ^ body.field_6012 * 31L ^ System.nanoTime());
        // Without a direction, the seeded wound is keyed by how many marks already exist.
        Wound wound = from == null ? seeded(body, MARKS.containsKey(body) ? MARKS.get(body).wounds.size() : 0)
                : place(body, from, random);
        if (stained) {
            Marks marks = MARKS.computeIfAbsent(body, b -> new Marks());
            if (marks.wounds.size() >= MAX) {
                marks.wounds.remove(0);
            }
            marks.wounds.add(wound);
            marks.lastHit = body.field_6012;
            marks.version++;
        }
        if (from != null) {
            spray(body, from, wound, random);
        }
    }

    /**
     * World position the hit came from (null = unknown; a seeded mark is used
     * then and no blood is sprayed).
     */
    private static class_243 from(class_1282 source) {
        class_1297 direct = source.method_5526();
        // A non-living direct source, such as a projectile, is taken at its mid-height.
        if (direct != null && !(direct instanceof class_1309)) {
            return direct.method_19538().method_1031(0, direct.method_17682() * 0.5, 0);
        }
        // A living attacker striking directly is taken to hit from a little below its eyes.
        class_1297 striker = source.method_5529();
        if (striker != null) {
            return new class_243(striker.method_23317(), striker.method_23320() - 0.35, striker.method_23321());
        }
        // May be null; callers handle that.
        return source.method_5510();
    }

    /**
     * Where the hit came from, turned into a place on the model: its height
     * picks the part, its direction around the body picks the column.
     */
    private static Wound place(class_1309 body, class_243 from, Random random) {
        class_243 rel = from.method_1020(body.method_19538());
        float yaw = body.field_6283 * 0.017453292F;
        // Rotates the offset into the body's frame: fwd along its facing, lat across it.
        double fwd = -rel.field_1352 * class_3532.method_15374(yaw) + rel.field_1350 * class_3532.method_15362(yaw);
        double lat = rel.field_1352 * class_3532.method_15362(yaw) + rel.field_1350 * class_3532.method_15374(yaw);
        double angle = Math.atan2(lat, fwd); // 0 = front, +/-pi = back
        // Hit height as a fraction of body height, jittered by up to 0.12 either way and clamped
        // to 0.04-0.97. The 0.5 floor keeps tiny bodies from inflating it.
        double h = class_3532.method_15350((from.field_1351 - body.method_23318()) / Math.max(0.5f, body.method_17682())
                + (random.nextFloat() - 0.5f) * 0.24, 0.04, 0.97);
        double deg = Math.toDegrees(angle);
        boolean left = lat > 0;
        // Same 50-130 degree side sector that ringX uses.
        boolean side = Math.abs(deg) > 50 && Math.abs(deg) < 130;
        Part part;
        if (h > 0.80) {
            part = Part.HEAD;
        } else if (h > 0.42) {
            part = random.nextFloat() < (side ? 0.55f : 0.2f) ? (left ? Part.ARM_L : Part.ARM_R) : Part.BODY;
        } else {
            part = left ? Part.LEG_L : Part.LEG_R;
        }
        int x = ringX(part, angle) + random.nextInt(3) - 1;
        int y;
        if (part == Part.HEAD) {
            // Bands: head 0.80-0.97, body and arms 0.42-0.80, legs 0-0.42. Example: body h=0.61
            // gives round(0.19/0.38*11)=round(5.5)=6.
            y = (int) Math.round((0.97 - h) / 0.17 * (part.h - 1));
        } else if (part == Part.LEG_L || part == Part.LEG_R) {
            y = (int) Math.round((0.42 - h) / 0.42 * (part.h - 1));
        } else {
            y = (int) Math.round((0.80 - h) / 0.38 * (part.h - 1));
        }
        // Never the last row of the part.
        y = class_3532.method_15340(y, 0, part.h - 2);
        int radius = random.nextFloat() < 0.4f ? 2 : 1;
        // The jitter of -1 to +1 can push x below 0 or past the ring, so it wraps.
        return new Wound(part, Math.floorMod(x, part.ring()), y, radius, random.nextLong());
    }

    /**
     * Which column of the part's unfolded ring the hit lands on: one side,
     * the front, the other side, then the back.
     */
    private static int ringX(Part part, double angle) {
        double deg = Math.toDegrees(angle);
        double sin = Math.sin(angle);
        double cos = Math.cos(angle);
        // Front example, BODY at 0 degrees: 4 + round(0.5*7) = 8, the middle of columns 4-11.
        if (Math.abs(deg) <= 50) {
            return part.d + (int) Math.round((0.5 + 0.5 * sin) * (part.w - 1));
        } else if (Math.abs(deg) >= 130) {
            return 2 * part.d + part.w + (int) Math.round((0.5 - 0.5 * sin) * (part.w - 1));
        } else if (deg > 0) {
            return part.d + part.w + (int) Math.round((0.5 - 0.5 * cos) * (part.d - 1));
        } else {
            return (int) Math.round((0.5 + 0.5 * cos) * (part.d - 1));
        }
    }

    /**
     * A deterministic wound for marks with no known strike direction: seeded
     * by the entity's id and the wound's index, so the pattern stays the same
     * between renders.
     */
    private static Wound seeded(class_1297 body, int i) {
        // Only six entity-dependent seeds exist, so entities share patterns per index.
        Random random = new Random(Math.floorMod(body.method_5667().hashCode(), 6) * 7919L + i * 104729L + 17L);
        float pick = random.nextFloat();
        Part part = pick < 0.60f ? Part.BODY : pick < 0.70f ? Part.ARM_R : pick < 0.80f ? Part.ARM_L
                : pick < 0.88f ? Part.LEG_R : pick < 0.96f ? Part.LEG_L : Part.HEAD;
        // 65% land on the front columns d to d+w-1; the rest land anywhere on the ring.
        int x = random.nextFloat() < 0.65f ? part.d + random.nextInt(part.w) : random.nextInt(part.ring());
        // Head: rows h-2 or h-3. Other parts: rows 1 to h-5, e.g. 1-7 for h=12.
        int y = part == Part.HEAD ? part.h - 2 - random.nextInt(2) :
                1 + random.nextInt(Math.max(1, part.h - 5));
        // The first two seeded wounds are small; later ones have radius 1 or 2.
        return new Wound(part, x, y, 1 + (i >= 2 ? random.nextInt(2) : 0), random.nextLong());
    }

    /**
     * Blood drops and a puff of mist thrown out of the wound, away from the
     * hit. Skipped for the camera's own body in first person.
     */
    private static void spray(class_1309 body, class_243 from, Wound wound, Random random) {
        class_310 mc = class_310.method_1551();
        if (body == mc.method_1560() && mc.field_1690.method_31044().method_31034()) {
            return;
        }
        double bodyHeight = body.method_17682();
        double factor = switch (wound.part()) {
            case LEG_R, LEG_L -> 0.25;
            case HEAD -> 0.88;
            default -> 0.6;
        };
        double height = bodyHeight * factor;
        class_243 centre = body.method_19538().method_1031(0, height, 0);
        class_243 out = from == null ? class_243.method_1030(0f, body.field_6283).method_22882()
                : centre.method_1020(from).method_18805(1, 0, 1);
        // Guards normalising a near-zero vector when the hit comes from straight above or below.
        out = out.method_1027() < 1.0e-4 ? new class_243(0, 0, 1) : out.method_1029();
        // Moves from the centre towards the hit side, near the body's surface.
        class_243 skin = centre.method_1020(out.method_1021(body.method_17681() * 0.45));
        int drops = 4 + random.nextInt(4);
        for (int i = 0; i < drops; i++) {
            double speed = 0.12 + random.nextDouble() * 0.20;
            class_243 v = out.method_1021(speed).method_1031((random.nextDouble() - 0.5) * 0.12,
                    0.04 + random.nextDouble() * 0.12, (random.nextDouble() - 0.5) * 0.12);
            body.method_37908().method_8406(ModParticles.BLOOD_DROP, skin.field_1352, skin.field_1351, skin.field_1350,
                    v.field_1352, v.field_1351, v.field_1350);
        }
        body.method_37908().method_8406(ModParticles.BLOOD_MIST, skin.field_1352, skin.field_1351, skin.field_1350,
                out.field_1352 * 0.03, 0.01, out.field_1350 * 0.03);
    }

    /**
     * The marks on an entity right now, or null: a hurt entity without marks
     * gets up to three seeded ones, and once it heals, marks beyond what its
     * lost health calls for fade one at a time.
     */
    private static Marks marks(class_1309 body) {
        Marks marks = MARKS.get(body);
        float max = body.method_6063();
        float lost = max <= 0 ? 0 : 1f - body.method_6032() / max;
        // Example: health 14/20 loses 0.3, so ceil(2.1) = 3 marks are owed. Under 4% lost, none
        // are owed.
        int owed = lost < 0.04f ? 0 : Math.min(MAX, (int) Math.ceil(lost * MAX));
        if (marks == null) {
            if (owed == 0) {
                return null;
            }
            marks = MARKS.computeIfAbsent(body, b -> new Marks());
        }
        // Seeds at most three, even when more are owed.
        if (owed > 0 && marks.wounds.isEmpty()) {
            for (int i = 0; i < Math.min(owed, 3); i++) {
                marks.wounds.add(seeded(body, i));
            }
            marks.lastHit = body.field_6012;
            marks.version++;
        } else if (marks.wounds.size() > owed && body.field_6012 - marks.lastHit > FADE) {
            marks.wounds.remove(0);
            marks.lastHit = body.field_6012 - FADE / 2;
            marks.version++;
        }
        return marks.wounds.isEmpty() ? null : marks;
    }

    /**
     * A corpse takes over the wounds of the removed entity it replaced - the
     * nearest one within three blocks that had marks; failing that it gets
     * five seeded ones.
     */
    private static Marks corpse(CorpseEntity corpse) {
        Marks marks = MARKS.get(corpse);
        if (marks != null) {
            return marks;
        }
        marks = new Marks();
        class_1297 best = null;
        // Squared distance, i.e. three blocks.
        double bestDist = 9.0;
        for (Map.Entry<class_1297, Marks> e : MARKS.entrySet()) {
            class_1297 dead = e.getKey();
            if (!dead.method_31481() || dead instanceof CorpseEntity || dead.method_37908() != corpse.method_37908()
                    || e.getValue().wounds.isEmpty() || dead.method_5858(corpse) >= bestDist) {
                continue;
            }
            best = dead;
            bestDist = dead.method_5858(corpse);
        }
        if (best != null) {
            // Removed from the dead entity, so a second corpse cannot claim the same wounds.
            marks.wounds.addAll(MARKS.remove(best).wounds);
        } else {
            for (int i = 0; i < 5; i++) {
                marks.wounds.add(seeded(corpse, i));
            }
        }
        MARKS.put(corpse, marks);
        return marks;
    }

    /**
     * The marks painted on a transparent dynamic texture the size of the
     * entity's skin; null for skins that could not be read.
     */
    private static class_2960 texture(class_1297 body, Marks marks, class_2960 skinId) {
        class_1011 skin = skin(skinId);
        if (skin == null) {
            return null;
        }
        Made made = MADE.get(body);
        // A skin of different size needs a texture of matching size.
        if (made != null && made.texture.method_4525() != null && (made.texture.method_4525().method_4307() != skin.method_4307()
                || made.texture.method_4525().method_4323() != skin.method_4323())) {
            release(MADE.remove(body));
            made = null;
        }
        if (made == null) {
            made = new Made();
            made.texture = new class_1043(skin.method_4307(), skin.method_4323(), true);
            made.id = BrataVo.id("dynamic/blood_" + (serial++));
            class_310.method_1551().method_1531().method_4616(made.id, made.texture);
            MADE.put(body, made);
        }
        if (made.version != marks.version || made.skin != skinId) {
            class_1011 out = made.texture.method_4525();
            // Clears to fully transparent before repainting every wound.
            out.method_4326(0, 0, out.method_4307(), out.method_4323(), 0);
            // Pixels per mark pixel: 1 up to 255 wide, 2 from 256. put drops any pixel beyond the
            // image.
            int scale = Math.max(1, skin.method_4307() / 128);
            for (Wound wound : marks.wounds) {
                paint(out, skin, scale, wound);
            }
            made.texture.method_4524();
            made.version = marks.version;
            made.skin = skinId;
        }
        return made.id;
    }

    private static void release(Made made) {
        if (made != null) {
            class_310.method_1551().method_1531().method_4615(made.id);
        }
    }

    private static class_1011 skin(class_2960 skin) {
        if (SKINS.containsKey(skin)) {
            return SKINS.get(skin);
        }
        class_1011 image = null;
        Optional<class_3298> res = class_310.method_1551().method_1478().method_14486(skin);
        if (res.isPresent()) {
            try (InputStream in = res.get().method_14482()) {
                image = class_1011.method_4309(in);
            } catch (Exception ignored) {
                image = null;
            }
        }
        SKINS.put(skin, image);
        return image;
    }

    /**
     * Draws one wound on a part's base layer and, where the skin has one, its
     * outer layer: a blot at the place itself, then one or two drips running
     * down from it, lighter towards their ends.
     */
    private static void paint(class_1011 out, class_1011 skin, int scale, Wound wound) {
        Part part = wound.part();
        Random random = new Random(wound.seed());
        int ring = part.ring();
        int radius = wound.radius();
        // Indexed [column][row] over the unfolded ring.
        boolean[][] mark = new boolean[ring][part.h];
        float[][] shade = new float[ring][part.h];
        for (int dy = -radius; dy <= radius; dy++) {
            for (int dx = -radius - 1; dx <= radius + 1; dx++) {
                // Ellipse with x radius r+1. Example, r=1: the centre gives dist 0 (shade 0.35,
                // darkest) and dx=2 gives dist 1 (shade 1.0). Skip chance rises to 45% at the
                // edge.
                float dist = (float) (dx * dx) / ((radius + 1) * (radius + 1))
                        + (float) (dy * dy) / (radius * radius + 0.5f);
                if (dist <= 1f && random.nextFloat() > dist * 0.45f) {
                    set(mark, shade, wound.x() + dx, wound.y() + dy, ring, part.h, 0.35f + 0.65f * dist);
                }
            }
        }
        int runs = part == Part.HEAD ? 1 : 1 + random.nextInt(2);
        for (int k = 0; k < runs; k++) {
            int x = wound.x() + random.nextInt(2 * radius + 1) - radius;
            // Drips are 2-3 long on the head and 2-6 elsewhere. Each runs radius+length rows below
            // the wound, shading from 0.5 to 1.
            int length = 2 + random.nextInt(part == Part.HEAD ? 2 : 5);
            for (int y = wound.y(); y <= wound.y() + radius + length; y++) {
                set(mark, shade, x, y, ring, part.h, 0.5f + 0.5f * (y - wound.y()) / (radius + length));
            }
        }
        for (int x = 0; x < ring; x++) {
            for (int y = 0; y < part.h; y++) {
                if (!mark[x][y]) {
                    continue;
                }
                float t = Math.min(1f, shade[x][y] + (random.nextFloat() - 0.5f) * 0.2f);
                // Side faces start d rows below the part's v, past its top-face band.
                put(out, skin, scale, part.u + x, part.v + part.d + y, false, t);
                if (part.ou >= 0) {
                    put(out, skin, scale, part.ou + x, part.ov + part.d + y, true, t);
                }
            }
        }
    }

    private static void set(boolean[][] mark, float[][] shade, int x, int y, int ring, int h, float shadeValue) {
        if (y < 0 || y >= h) {
            return;
        }
        x = Math.floorMod(x, ring);
        // Where strokes overlap, the darkest shade wins.
        if (!mark[x][y] || shadeValue < shade[x][y]) {
            shade[x][y] = shadeValue;
        }
        mark[x][y] = true;
    }

    private static void put(class_1011 out, class_1011 skin, int scale, int u, int v, boolean outer, float t) {
        // t=0 gives (58,8,10), t=1 gives (120,16,18). Packed below with red in the low byte and
        // blue at bit 16.
        int red = (int) (58f + 62f * t);
        int green = (int) (8f + 8f * t);
        int blue = (int) (10f + 8f * t);
        for (int sx = 0; sx < scale; sx++) {
            for (int sy = 0; sy < scale; sy++) {
                int px = u * scale + sx;
                int py = v * scale + sy;
                if (px >= out.method_4307() || py >= out.method_4323()) {
                    continue;
                }
                // Outer-layer marks go only where that skin layer is mostly opaque (alpha 128 or
                // more).
                if (outer && (skin.method_4315(px, py) >>> 24) < 128) {
                    continue;
                }
                out.method_4305(px, py, 0xFF000000 | (blue << 16) | (green << 8) | red);
            }
        }
    }

    /**
     * Whether the entity is close enough to the camera to draw its stains.
     */
    private static boolean near(class_1297 entity) {
        // Squared distance: 32 blocks.
        return class_310.method_1551().method_1561().method_23168(entity) < 32.0 * 32.0;
    }

    /**
     * Draws a corpse's model again with its stains on it.
     */
    public static void renderCorpse(CorpseEntity corpse, class_583<?> model, class_2960 skin, class_4587 poseStack,
            class_4597 buffers, int light, int overlay) {
        if (!near(corpse)) {
            return;
        }
        class_2960 stains = texture(corpse, corpse(corpse), skin);
        if (stains != null) {
            model.method_2828(poseStack, buffers.getBuffer(class_1921.method_23578(stains)), light,
                    overlay, 0xFFFFFFFF);
        }
    }

    /**
     * Render layer that draws the wounds over an entity's live model.
     */
    @Environment(EnvType.CLIENT)
    public static final class Layer<T extends class_1309, M extends class_583<T>> extends class_3887<T, M> {
        public Layer(class_3883<T, M> parent) {
            super(parent);
        }

        @Override
        public void method_4199(class_4587 poseStack, class_4597 buffers, int light, T body, float limbSwing,
                float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            Marks marks = BloodStains.marks(body);
            // marks() runs before the visibility checks, so seeding and fading advance even when
            // nothing is drawn.
            if (marks == null || body.method_5767() || !near(body)) {
                return;
            }
            class_2960 stains = BloodStains.texture(body, marks, method_23194(body));
            if (stains != null) {
                method_17165().method_2828(poseStack, buffers.getBuffer(class_1921.method_23578(stains)),
                        light, class_922.method_23622(body, 0.0f), 0xFFFFFFFF);
            }
        }
    }
}
