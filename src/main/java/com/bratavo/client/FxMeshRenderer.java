/*
 * Draws a textured effect entity as an animated mesh that is read from a resource once per shape
 * and then reused. Each frame, the render method turns the entity's age and lifetime into a 0–1
 * progress value. From that value it derives per-axis scales, an optional spin and a phase window
 * using eased curves. It then emits only the mesh quads whose phases reach into that window,
 * fading each vertex near both window edges. The shape number also picks the texture and decides
 * between world light and a fixed light value; the render layer and the texture getter share one
 * texture choice.
 */
package com.bratavo.client;

import com.bratavo.BrataVo;
import com.bratavo.entity.FxMeshEntity;
import com.bratavo.ghoul.KaguneKind;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

@Environment(EnvType.CLIENT)
public class FxMeshRenderer extends class_897<FxMeshEntity> {
    private static final class_2960 TEXTURE = BrataVo.id("textures/entity/fx/fx_mesh.png");
    /**
     * One texture per KaguneKind, indexed by ordinal and filled by the static block below; the
     * fallback in texture(...) reads from it.
     */
    private static final class_2960[] TEXTURES = new class_2960[KaguneKind.values().length];
    private static final class_2960 YAMORI_KAKUJA =
            BrataVo.id("textures/entity/fx/fx_mesh_yamori_kakuja.png");
    private static final class_2960 TSUKIYAMA_ROSE =
            BrataVo.id("textures/entity/fx/fx_mesh_tsukiyama_rose.png");
    private static final class_2960 NISHIKI_KAKUJA =
            BrataVo.id("textures/entity/fx/fx_mesh_nishiki_kakuja.png");
    private static final class_2960 TOUKA_KAKUJA =
            BrataVo.id("textures/entity/fx/fx_mesh_touka_kakuja.png");
    private static final class_2960 AYATO_KAKUJA =
            BrataVo.id("textures/entity/fx/fx_mesh_ayato_kakuja.png");
    private static final class_2960 NISHIKI_COMBAT =
            BrataVo.id("textures/entity/fx/fx_mesh_nishiki_combat.png");

    static {
        for (KaguneKind kind : KaguneKind.values()) {
            // Locale.ROOT keeps the lowercased enum name the same whatever the default locale is,
            // so the built resource path does not shift between systems.
            TEXTURES[kind.ordinal()] = BrataVo.id(
                    "textures/entity/fx/fx_mesh_" + kind.name().toLowerCase(Locale.ROOT) + ".png");
        }
    }

    /**
     * Lazy per-shape cache of vertex data, shared by every renderer instance; a null slot means
     * that shape has not been loaded yet.
     */
    private static final float[][] MESHES = new float[FxMeshEntity.NAMES.length][];

    public FxMeshRenderer(class_5617.class_5618 context) {
        super(context);
    }

    // Mesh file: little-endian vertex count, then x, y, z, u, v, phase per vertex.
    private static float[] mesh(int shape) {
        // Loading happens only on first use, so a shape's resource is read at most once per run,
        // including when reading fails.
        if (MESHES[shape] == null) {
            class_2960 id = BrataVo.id("fxmesh/" + FxMeshEntity.NAMES[shape] + ".fxm");
            float[] data = new float[0];
            // A missing resource makes getResourceOrThrow throw an IOException, which lands in the
            // catch below.
            try (InputStream stream = class_310.method_1551().method_1478()
                    .getResourceOrThrow(id).method_14482()) {
                ByteBuffer buffer =
                        ByteBuffer.wrap(stream.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
                // The leading int is a vertex count, so six floats are read per vertex; for
                // example, a count of 8 reads 48 floats, which is two quads.
                data = new float[buffer.getInt() * 6];
                buffer.asFloatBuffer().get(data);
            } catch (IOException e) {
                BrataVo.LOGGER.warn("No effect mesh {}", id, e);
            }
            // An empty array is cached on failure as well, so a broken mesh draws nothing and is
            // not retried on later frames.
            MESHES[shape] = data;
        }
        return MESHES[shape];
    }

    /**
     * Cubic ease-out on a clamped input: it rises fast and flattens near 1, so out(0.5) = 1 −
     * 0.125 = 0.875. Clamping lets callers pass ratios such as progress/0.22 that go past 1 or
     * below 0.
     */
    private static float out(float t) {
        t = class_3532.method_15363(t, 0.0f, 1.0f);
        return 1.0f - (1.0f - t) * (1.0f - t) * (1.0f - t);
    }

    /**
     * Quadratic ease-in on a clamped input: in(0.5) = 0.25. Negative arguments such as (progress −
     * 0.55)/0.45 early in the effect give 0, so the later stages stay idle until their start time.
     */
    private static float in(float t) {
        t = class_3532.method_15363(t, 0.0f, 1.0f);
        return t * t;
    }

    /**
     * Reports the entity as visible for every frustum, so it is never culled, even when its scaled
     * mesh reaches well past the entity's position.
     */
    @Override
    public boolean method_3933(FxMeshEntity entity, class_4604 frustum, double x, double y,
            double z) {
        return true;
    }

    @Override
    public void method_3936(FxMeshEntity entity, float yaw, float partial, class_4587 pose,
            class_4597 buffers, int light) {
        // The shape is clamped into the cache's range before indexing, so an out-of-range shape
        // reuses the first or last mesh instead of indexing outside the array.
        int shape = class_3532.method_15340(entity.shape(), 0, MESHES.length - 1);
        float[] mesh = mesh(shape);
        // Progress is age plus the partial tick, divided by life and clamped to 0–1; for example,
        // field_6012 = 10, partial 0.5 and life 21 give 0.5. Math.max keeps a life of zero from
        // dividing by zero.
        float progress = class_3532.method_15363((entity.field_6012 + partial) / Math.max(1, entity.life()),
                0.0f, 1.0f);
        float size = entity.size();
        // All three axes start at the entity's size, and the switch overrides only the axes a
        // shape animates; spin stays 0 unless a case sets it.
        float sx = size, sy = size, sz = size;
        float headStart, headEnd;
        float spin = 0.0f;
        // Per-shape scale and the phase window that is visible over the effect's lifetime.
        switch (shape) {
            case 1 -> {
                // The height grows to full by progress 0.22, then shrinks from progress 0.55 on;
                // at progress 1 it is out(1) × (1 − 0.3 × in(1)) = 0.7 of size.
                sy = size * (out(progress / 0.22f) * (1.0f - 0.3f * in((progress - 0.55f) / 0.45f)));
                float s = 0.88f + 0.2f * out(progress);
                sx = size * s;
                sz = size * s;
                // A headStart of 2.0 fixes the leading edge instead of sweeping it, so only the
                // trailing edge, headEnd, moves for this shape.
                headStart = 2.0f;
                // headEnd runs from −0.3 to 1.0. It stays at −0.3 until progress 0.4, then rises
                // as in(...) × 1.3 − 0.3, which erases the mesh from low phases upward.
                headEnd = in((progress - 0.4f) / 0.6f) * 1.3f - 0.3f;
            }
            case 2 -> {
                float s = 0.2f + 0.8f * out(progress);
                sx = size * s;
                sz = size * s;
                sy = size * 0.55f * (1.0f - 0.5f * progress);
                headStart = 2.0f;
                headEnd = in((progress - 0.25f) / 0.75f) * 1.3f - 0.3f;
            }
            case 3 -> {
                sx = size * 0.55f;
                sy = size * 0.55f;
                sz = size * out(progress / 0.3f);
                // Spin is added to the roll in degrees, so 200 gives a little over half a turn
                // across the whole lifetime.
                spin = progress * 200.0f;
                headStart = out(progress / 0.2f) * 1.3f;
                headEnd = in((progress - 0.2f) / 0.8f) * 1.3f - 0.3f;
            }
            case 4 -> {
                float s = 0.3f + 0.7f * out(progress / 0.35f);
                sx = size * s;
                sy = size * s;
                sz = size * s;
                headStart = 2.0f;
                headEnd = in((progress - 0.2f) / 0.8f) * 1.3f - 0.3f;
            }
            case 5 -> {
                float s = 0.85f + 0.15f * out(progress / 0.3f);
                sx = size * s;
                sz = size * s;
                sy = size * (out(progress / 0.25f)
                        * (1.0f - 0.6f * in((progress - 0.6f) / 0.4f)));
                headStart = out(progress / 0.3f) * 1.2f;
                headEnd = in((progress - 0.5f) / 0.5f) * 1.3f - 0.3f;
            }
            case 7 -> {
                sz = size * (out(progress / 0.18f) * (1.0f - 0.7f * in((progress - 0.6f) / 0.4f)));
                headStart = 2.0f;
                headEnd = in((progress - 0.55f) / 0.45f) * 1.3f - 0.3f;
            }
            case 8 -> {
                float s = 0.4f + 0.9f * out(progress / 0.5f);
                sx = size * s;
                sy = size * s;
                sz = size * (0.5f + 1.2f * out(progress / 0.5f));
                headStart = out(progress / 0.25f) * 1.3f;
                headEnd = in((progress - 0.3f) / 0.7f) * 1.3f - 0.3f;
            }
            case 9 -> {
                // The leading edge moves linearly rather than eased: it reaches 1.02 at progress
                // 0.45 and holds there, just after the trailing edge starts to move.
                headStart = class_3532.method_15363(progress / 0.45f, 0.0f, 1.0f) + 0.02f;
                headEnd = in((progress - 0.45f) / 0.55f) * 1.3f - 0.3f;
                sy = size * (0.85f + 0.15f * out(progress / 0.5f));
            }
            case 10 -> {
                float s = 0.45f + 0.55f * out(progress / 0.3f);
                sx = size * s;
                sy = size * s;
                sz = size * s;
                headStart = out(progress / 0.28f) * 1.3f;
                headEnd = in((progress - 0.25f) / 0.75f) * 1.3f - 0.3f;
            }
            case 11 -> {
                sy = size * (out(progress / 0.2f) * (1.0f + 0.25f * progress));
                float s = 0.85f + 0.3f * out(progress);
                sx = size * s;
                sz = size * s;
                headStart = 2.0f;
                headEnd = in((progress - 0.35f) / 0.65f) * 1.3f - 0.3f;
            }
            case 12 -> {
                headStart = out(progress / 0.25f) * 1.3f;
                headEnd = in((progress - 0.45f) / 0.55f) * 1.3f - 0.3f;
            }
            case 13 -> {
                sz = size * out(progress / 0.25f);
                spin = progress * 540.0f;
                headStart = out(progress / 0.2f) * 1.3f;
                headEnd = in((progress - 0.35f) / 0.65f) * 1.3f - 0.3f;
            }
            case 15, 20 -> {
                sz = size * out(progress / 0.25f);
                headStart = out(progress / 0.2f) * 1.3f;
                headEnd = in((progress - 0.3f) / 0.7f) * 1.3f - 0.3f;
            }
            case 16, 17 -> {
                sy = size * (out(progress / 0.25f) * (1.0f - 0.5f * in((progress - 0.5f) / 0.5f)));
                headStart = out(progress / 0.3f) * 1.3f;
                headEnd = in((progress - 0.35f) / 0.65f) * 1.3f - 0.3f;
            }
            case 18 -> {
                float s = 0.85f + 0.25f * out(progress / 0.25f);
                sx = size * s;
                sz = size * s;
                headStart = out(progress / 0.14f) * 1.3f;
                headEnd = in((progress - 0.35f) / 0.65f) * 1.3f - 0.3f;
            }
            case 19 -> {
                float s = 1.35f - 0.4f * out(progress / 0.45f);
                sx = size * s;
                sz = size * s;
                headStart = out(progress / 0.35f) * 1.3f;
                headEnd = in((progress - 0.55f) / 0.45f) * 1.3f - 0.3f;
            }
            case 21 -> {
                // The height shrinks from 1.25 to 0.3 of size between progress 0.15 and 0.45;
                // before 0.15, out(...) gets a negative argument and returns 0.
                sy = size * (1.25f - 0.95f * out((progress - 0.15f) / 0.3f));
                headStart = 2.0f;
                headEnd = in((progress - 0.5f) / 0.5f) * 1.3f - 0.3f;
            }
            case 22 -> {
                sz = size * out(progress / 0.25f);
                sx = size * (1.3f - 0.75f * out((progress - 0.25f) / 0.3f));
                headStart = out(progress / 0.22f) * 1.3f;
                headEnd = in((progress - 0.45f) / 0.55f) * 1.3f - 0.3f;
            }
            case 23 -> {
                sy = size * (1.0f - 0.7f * out((progress - 0.12f) / 0.25f));
                headStart = out(progress / 0.15f) * 1.3f;
                headEnd = in((progress - 0.35f) / 0.65f) * 1.3f - 0.3f;
            }
            case 25 -> {
                sy = size * out(progress / 0.2f);
                headStart = 2.0f;
                headEnd = in((progress - 0.7f) / 0.3f) * 1.3f - 0.3f;
            }
            case 28 -> {
                float s = 0.35f + 0.65f * out(progress / 0.3f);
                sx = size * s;
                sy = size * s;
                sz = size * s;
                headStart = out(progress / 0.25f) * 1.3f;
                headEnd = in((progress - 0.3f) / 0.7f) * 1.3f - 0.3f;
            }
            case 29 -> {
                headStart = out(progress / 0.16f) * 1.3f;
                headEnd = in((progress - 0.42f) / 0.58f) * 1.3f - 0.3f;
            }
            case 30 -> {
                sz = size * out(progress / 0.35f);
                headStart = out(progress / 0.25f) * 1.3f;
                headEnd = in((progress - 0.45f) / 0.55f) * 1.3f - 0.3f;
            }
            case 31 -> {
                float s = 0.4f + 0.8f * out(progress / 0.2f);
                sx = size * s;
                sy = size * s;
                sz = size * s;
                spin = progress * 35.0f;
                headStart = 2.0f;
                headEnd = in((progress - 0.15f) / 0.85f) * 1.3f - 0.3f;
            }
            case 32 -> {
                sz = size * out(progress / 0.2f);
                // 900 degrees of extra roll is two and a half turns over the effect's lifetime.
                spin = progress * 900.0f;
                headStart = out(progress / 0.15f) * 1.3f;
                headEnd = in((progress - 0.6f) / 0.4f) * 1.3f - 0.3f;
            }
            case 33 -> {
                headStart = out(progress / 0.2f) * 1.3f;
                headEnd = in((progress - 0.55f) / 0.45f) * 1.3f - 0.3f;
            }
            case 34 -> {
                float s = 0.6f + 0.4f * out(progress);
                sx = size * s;
                sz = size * s;
                spin = progress * 60.0f;
                headStart = out(progress / 0.45f) * 1.3f;
                headEnd = in((progress - 0.45f) / 0.55f) * 1.3f - 0.3f;
            }
            case 36 -> {
                sx = size * 0.6f;
                sy = size * 0.6f;
                sz = size * out(progress / 0.25f);
                headStart = out(progress / 0.2f) * 1.3f;
                headEnd = in((progress - 0.3f) / 0.7f) * 1.3f - 0.3f;
            }
            case 37, 39 -> {
                float s = 0.4f + 0.6f * out(progress / 0.3f);
                sx = size * s;
                sy = size * (s * (1.0f - 0.15f * progress));
                sz = size * s;
                headStart = 2.0f;
                headEnd = in((progress - 0.3f) / 0.7f) * 1.3f - 0.3f;
            }
            case 40 -> {
                headStart = out(progress / 0.35f) * 1.3f;
                headEnd = in((progress - 0.8f) / 0.2f) * 1.3f - 0.3f;
            }
            case 41 -> {
                float s = 0.8f + 0.2f * out(progress / 0.3f);
                sx = size * s;
                sz = size * s;
                headStart = out(progress / 0.1f) * 1.3f;
                headEnd = in((progress - 0.6f) / 0.4f) * 1.3f - 0.3f;
            }
            case 42 -> {
                headStart = out(progress / 0.14f) * 1.3f;
                headEnd = in((progress - 0.35f) / 0.65f) * 1.3f - 0.3f;
            }
            case 43 -> {
                float s = 0.85f + 0.28f * out(progress / 0.25f);
                sx = size * s;
                sz = size * s;
                sy = size * (0.9f + 0.15f * out(progress / 0.2f));
                headStart = out(progress / 0.12f) * 1.3f;
                headEnd = in((progress - 0.5f) / 0.5f) * 1.3f - 0.3f;
            }
            case 44 -> {
                float s = 0.55f + 0.65f * out(progress / 0.24f);
                sx = size * s;
                sy = size * s;
                sz = size * (0.6f + 0.65f * out(progress / 0.22f));
                headStart = out(progress / 0.14f) * 1.3f;
                headEnd = in((progress - 0.52f) / 0.48f) * 1.3f - 0.3f;
            }
            case 45 -> {
                float s = 0.68f + 0.46f * out(progress / 0.22f);
                sx = size * s;
                sy = size * s;
                sz = size * (0.8f + 0.35f * out(progress / 0.22f));
                spin = progress * 22.0f;
                headStart = out(progress / 0.14f) * 1.3f;
                headEnd = in((progress - 0.44f) / 0.56f) * 1.3f - 0.3f;
            }
            case 47, 50 -> {
                float s = 0.35f + 0.65f * out(progress / 0.3f);
                sx = size * s;
                sz = size * s;
                headStart = out(progress / 0.3f) * 1.3f;
                headEnd = in((progress - 0.45f) / 0.55f) * 1.3f - 0.3f;
            }
            case 49 -> {
                sy = size * (1.25f - 0.55f * out(progress / 0.3f));
                headStart = out(progress / 0.15f) * 1.3f;
                headEnd = in((progress - 0.5f) / 0.5f) * 1.3f - 0.3f;
            }
            case 51 -> {
                sy = size * out(progress / 0.12f);
                headStart = 2.0f;
                headEnd = in((progress - 0.5f) / 0.5f) * 1.3f - 0.3f;
            }
            case 52 -> {
                sx = size * (1.35f - 0.45f * out(progress / 0.3f));
                headStart = out(progress / 0.2f) * 1.3f;
                headEnd = in((progress - 0.45f) / 0.55f) * 1.3f - 0.3f;
            }
            case 53 -> {
                sz = size * (0.2f + 0.8f * out(progress / 0.18f));
                headStart = out(progress / 0.2f) * 1.3f;
                headEnd = in((progress - 0.5f) / 0.5f) * 1.3f - 0.3f;
            }
            case 54 -> {
                sy = size * (out(progress / 0.2f) * (1.0f - 0.6f * in((progress - 0.6f) / 0.4f)));
                headStart = out(progress / 0.22f) * 1.3f;
                headEnd = in((progress - 0.55f) / 0.45f) * 1.3f - 0.3f;
            }
            case 55 -> {
                float s = 0.8f + 0.25f * out(progress / 0.3f);
                sx = size * s;
                sz = size * s;
                spin = 0.0f;
                headStart = out(progress / 0.3f) * 1.3f;
                headEnd = in((progress - 0.4f) / 0.6f) * 1.3f - 0.3f;
            }
            case 56 -> {
                headStart = out(progress / 0.2f) * 1.2f;
                headEnd = in((progress - 0.4f) / 0.6f) * 1.3f - 0.3f;
            }
            case 57 -> {
                float s = 0.45f + 0.55f * out(progress / 0.18f);
                sx = size * s;
                sy = size * s;
                sz = size * s;
                headStart = 2.0f;
                headEnd = in((progress - 0.45f) / 0.55f) * 1.3f - 0.3f;
            }
            case 58, 59, 62, 63 -> {
                headStart = out(progress / 0.2f) * 1.3f;
                headEnd = in((progress - 0.35f) / 0.65f) * 1.3f - 0.3f;
                spin = 0.0f;
            }
            case 60, 61 -> {
                float open = 0.7f + 0.3f * out(progress / 0.2f);
                sx = size * open;
                sy = size * open;
                sz = size * open;
                headStart = 2.0f;
                headEnd = in((progress - 0.25f) / 0.75f) * 1.3f - 0.3f;
            }
            default -> {
                float s = 0.9f + 0.14f * out(progress);
                sx = size * s;
                sz = size * s;
                sy = size * s;
                // Default window, traced at progress 0.5: headStart = out(1.32 clamped to 1) × 1.3
                // = 1.3, and headEnd = in(0.375) × 1.3 − 0.3 ≈ −0.117.
                headStart = out(progress / 0.38f) * 1.3f;
                headEnd = in((progress - 0.2f) / 0.8f) * 1.3f - 0.3f;
            }
        }
        // The rotations and scale are pushed here and popped after drawing, so they apply only to
        // this mesh and do not leak into later rendering.
        pose.method_22903();
        pose.method_22907(class_7833.field_40716.rotationDegrees(-entity.method_36454()));
        pose.method_22907(class_7833.field_40714.rotationDegrees(entity.method_36455()));
        // The order is negated yaw, then pitch, then roll plus spin, then scale. Because the scale
        // comes last, it stretches the mesh along its own axes before they are rotated.
        pose.method_22907(class_7833.field_40718.rotationDegrees(entity.roll() + spin));
        pose.method_22905(sx, sy, sz);
        class_4587.class_4665 entry = pose.method_23760();
        // Shapes in the isNishikiKakuja set take the world light and one render layer. Every other
        // shape takes the fixed value 0xF000F0 and a different layer, so its brightness does not
        // depend on the surroundings.
        int mat = isNishikiKakuja(entity.shape()) ? light : 0xF000F0;
        class_4588 lines = buffers.getBuffer(isNishikiKakuja(entity.shape())
                ? class_1921.method_23580(texture(entity)) : class_1921.method_42600(texture(entity)));
        // Every 24 floats form one quad of four vertices with six floats each; if fewer than 24
        // floats are left at the end, they are never drawn.
        for (int t = 0; t + 23 < mesh.length; t += 24) {
            // Skip quads whose phases lie wholly outside the visible window.
            float lowestEdge = Math.min(Math.min(mesh[t + 5], mesh[t + 11]),
                    Math.min(mesh[t + 17], mesh[t + 23]));
            float highestEdge = Math.max(Math.max(mesh[t + 5], mesh[t + 11]),
                    Math.max(mesh[t + 17], mesh[t + 23]));
            // Such a quad would get a fade of 0 at all four corners, because each factor of the
            // fade clamps to 0 at or beyond its edge, so skipping it changes nothing on screen.
            if (lowestEdge >= headStart || highestEdge <= headEnd) continue;
            for (int i = t; i < t + 24; i += 6) {
                // Alpha is the product of two ramps. The first reaches full over a phase distance
                // of 0.12 below headStart, and the second over 0.3 above headEnd. With headStart
                // 1.3 and headEnd −0.117, a phase of 1.24 gives 0.5 × 1 = 0.5.
                float fade = class_3532.method_15363((headStart - mesh[i + 5]) / 0.12f, 0.0f, 1.0f)
                        * class_3532.method_15363((mesh[i + 5] - headEnd) / 0.3f, 0.0f, 1.0f);
                // Each vertex gets its mesh position, a white colour with the fade as alpha, the
                // mesh UV, a fixed overlay, the chosen light, and a constant normal of (0, 1, 0)
                // passed through the pose entry.
                lines.method_56824(entry, mesh[i], mesh[i + 1], mesh[i + 2]).method_22915(1.0f, 1.0f, 1.0f, fade)
                        .method_22913(mesh[i + 3], mesh[i + 4])
                        .method_22922(class_4608.field_21444).method_60803(mat)
                        .method_60831(entry, 0.0f, 1.0f, 0.0f);
            }
        }
        pose.method_22909();
        // This is called after the pop, so whatever the base renderer draws uses the entity's
        // unrotated, unscaled pose.
        super.method_3936(entity, yaw, partial, pose, buffers, light);
    }

    /**
     * Shapes 21–28, 40 and 58–63 form this set; membership controls both the lighting and the
     * render layer, and it feeds one branch of texture(...).
     */
    private static boolean isNishikiKakuja(int shape) {
        return (shape >= 21 && shape <= 28)
                || shape == 40 || shape >= 58 && shape <= 63;
    }

    private static class_2960 texture(FxMeshEntity entity) {
        // The checks run in order and the first match wins. Shapes 58–63 are also in the
        // isNishikiKakuja set, so this test must stay ahead of that branch for them to get the
        // combat texture.
        if (entity.shape() >= 58 && entity.shape() <= 63) return NISHIKI_COMBAT;
        if (entity.shape() == 34) return TSUKIYAMA_ROSE;
        // This covers shapes 5–9, 38 and 39; none of them is in the isNishikiKakuja set, so moving
        // the two branches would not change their result.
        if (entity.shape() >= 5 && entity.shape() <= 9 || entity.shape() == 38
                || entity.shape() == 39) return YAMORI_KAKUJA;
        if (isNishikiKakuja(entity.shape())) return NISHIKI_KAKUJA;
        if (entity.shape() == 41 || entity.shape() == 42
                || entity.shape() == 45 || entity.shape() >= 52 && entity.shape() <= 55)
            return TOUKA_KAKUJA;
        if (entity.shape() == 56 || entity.shape() == 57)
            return AYATO_KAKUJA;
        // Shapes that match no named set fall back to the per-kind texture, with entity.kind()
        // clamped so any value picks a valid slot.
        return TEXTURES[class_3532.method_15340(entity.kind(), 0, TEXTURES.length - 1)];
    }

    @Override
    public class_2960 method_3931(FxMeshEntity entity) {
        return texture(entity);
    }
}
