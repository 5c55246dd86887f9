/*
 * Draws the Scarlet Barrage crystal as textured quads from a mesh file. The mesh is read lazily on
 * first use and kept for later calls. `render` scales by wave and computes a flat normal per quad
 * from its corners. It then emits each quad's four vertices with full colour, the given light and
 * a per-quad normal.
 */
package com.bratavo.client;

import com.bratavo.BrataVo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

/**
 * The Scarlet Barrage crystals, drawn from a baked mesh of quads: a little-endian
 * vertex count, then six floats per vertex (position, UV and one not read here).
 */
@Environment(EnvType.CLIENT)
final class ScarletShardModel {

    private static final class_2960 TEXTURE = BrataVo.id("textures/entity/fx/touka_barrage.png");
    private static float[] mesh;

    private static float[] mesh() {
        if (mesh == null) {
            // Set to empty before reading, so a failed read is not retried and `render` then draws
            // nothing.
            mesh = new float[0];
            class_2960 id = BrataVo.id("fxmesh/tk_barrage_shard.fxm");
            try (InputStream in = class_310.method_1551().method_1478().getResourceOrThrow(id).method_14482()) {
                var bytes = ByteBuffer.wrap(in.readAllBytes())
                        .order(ByteOrder.LITTLE_ENDIAN);
                // The leading int is the vertex count; the float view starts right after it.
                mesh = new float[bytes.getInt() * 6];
                bytes.asFloatBuffer().get(mesh);
            } catch (IOException ex) {
                BrataVo.LOGGER.warn("No Scarlet Barrage crystal {}", id, ex);
            }
        }
        return mesh;
    }

    static void render(class_4587 pose, class_4597 buffers, int light, int wave) {
        pose.method_22903();
        // Wave 3 is drawn at 1.7, wave 2 at 1.1, any other wave at 0.9.
        float size = wave == 3 ? 1.7F : wave == 2 ? 1.1F : 0.9F;
        pose.method_22905(size, size, size);
        class_4588 vc = buffers.getBuffer(class_1921.method_23578(TEXTURE));
        float[] m = mesh();
        // 24 floats per quad (four vertices of six); a trailing partial quad is skipped.
        for (int q = 0; q + 23 < m.length; q += 24) {
            // Face normal from the quad's first three corners.
            float ax = m[q + 6] - m[q], ay = m[q + 7] - m[q + 1], az = m[q + 8] - m[q + 2];
            float bx = m[q + 12] - m[q], by = m[q + 13] - m[q + 1], bz = m[q + 14] - m[q + 2];
            // Cross product of the first two edges gives the face normal.
            float nx = ay * bz - az * by, ny = az * bx - ax * bz, nz = ax * by - ay * bx;
            float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            // A degenerate quad keeps its near-zero normal rather than dividing by almost nothing.
            if (len > 1e-5F) {
                nx /= len;
                ny /= len;
                nz /= len;
            }
            for (int i = q; i < q + 24; i += 6) {
                vc.method_56824(pose.method_23760(), m[i], m[i + 1], m[i + 2])
                        .method_1336(255, 255, 255, 255)
                        .method_22913(m[i + 3], m[i + 4])
                        .method_22922(class_4608.field_21444)
                        .method_60803(light)
                        .method_60831(pose.method_23760(), nx, ny, nz);
            }
        }
        // Pops the scale pushed at the start so the caller's pose is unchanged.
        pose.method_22909();
    }
}
