/*
 * A fixed, immutable table that places each owl kagune element for client-side drawing. Each Piece
 * gives a mesh name, the bone it hangs from, its Kind, a position offset and a rest direction.
 * There are nine body BLADE pieces forming a fan, two SCIMITAR pieces with one on each shoulder
 * bone, and seven body TENDRIL pieces. Callers only read PIECES, and the private constructor keeps
 * the class uninstantiable.
 */
package com.bratavo.client;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Where the owl kagune draws: one piece per element, on an anchor bone, at an
 * offset and rest direction.
 */
@Environment(EnvType.CLIENT)
final class OwlKagune {
    /**
     * Groups pieces by shape, so one entry can be handled differently from another without parsing
     * its mesh name.
     */
    @Environment(EnvType.CLIENT)
    enum Kind { BLADE, SCIMITAR, TENDRIL }

    /**
     * x, y, z is the offset on the anchor bone, and dx, dy, dz is a unit-length rest direction;
     * for example, for fan_l1, 0.2792² + 0.5277² + 0.8023² ≈ 1.0.
     */
    @Environment(EnvType.CLIENT)
    record Piece(String mesh, String bone, Kind kind,
            float x, float y, float z, float dx, float dy, float dz) {}

    /**
     * Left-side pieces have negative x and negative dx, and right-side pieces mirror them. Blades
     * lean forward (+dz) and upward, while tendrils point mostly down (dy near -0.8 to -0.9).
     */
    static final List<Piece> PIECES = List.of(
            new Piece("owl_k_fan_l1", "body", Kind.BLADE, -0.20f, 2.36f, 0.28f, -0.2792f, 0.5277f, 0.8023f),
            new Piece("owl_k_fan_l2", "body", Kind.BLADE, -0.30f, 2.24f, 0.25f, -0.4462f, 0.3328f, 0.8307f),
            new Piece("owl_k_fan_l3", "body", Kind.BLADE, -0.34f, 2.10f, 0.22f, -0.4880f, 0.0953f, 0.8676f),
            new Piece("owl_k_fan_l4", "body", Kind.BLADE, -0.30f, 1.95f, 0.25f, -0.3726f, -0.1495f, 0.9159f),
            new Piece("owl_k_fan_c", "body", Kind.BLADE, -0.00f, 2.36f, 0.34f, 0.0465f, 0.5096f, 0.8591f),
            new Piece("owl_k_fan_r1", "body", Kind.BLADE, 0.18f, 2.38f, 0.28f, 0.2363f, 0.7775f, 0.5827f),
            new Piece("owl_k_fan_r2", "body", Kind.BLADE, 0.30f, 2.26f, 0.25f, 0.5155f, 0.4600f, 0.7230f),
            new Piece("owl_k_fan_r3", "body", Kind.BLADE, 0.35f, 2.12f, 0.22f, 0.5574f, 0.1958f, 0.8068f),
            new Piece("owl_k_fan_r4", "body", Kind.BLADE, 0.32f, 1.96f, 0.25f, 0.4345f, -0.1047f, 0.8946f),
            new Piece("owl_k_scimitar_r", "right_shoulder", Kind.SCIMITAR, 0.50f, 2.26f, 0.00f, 0.3149f, 0.7771f, 0.5450f),
            new Piece("owl_k_scimitar_l", "left_shoulder", Kind.SCIMITAR, -0.50f, 2.24f, 0.02f, -0.5462f, 0.4977f, 0.6737f),
            new Piece("owl_k_tendril_1", "body", Kind.TENDRIL, -0.36f, 2.02f, 0.34f, -0.4522f, -0.8134f, 0.3660f),
            new Piece("owl_k_tendril_2", "body", Kind.TENDRIL, -0.16f, 2.08f, 0.44f, -0.1440f, -0.8943f, 0.4236f),
            new Piece("owl_k_tendril_3", "body", Kind.TENDRIL, 0.04f, 2.10f, 0.47f, 0.0542f, -0.8808f, 0.4703f),
            new Piece("owl_k_tendril_4", "body", Kind.TENDRIL, 0.22f, 2.06f, 0.44f, 0.1232f, -0.8790f, 0.4607f),
            new Piece("owl_k_tendril_5", "body", Kind.TENDRIL, 0.38f, 1.98f, 0.34f, 0.4221f, -0.8417f, 0.3367f),
            new Piece("owl_k_tendril_6", "body", Kind.TENDRIL, -0.44f, 2.14f, 0.22f, -0.7988f, -0.3402f, 0.4962f),
            new Piece("owl_k_tendril_7", "body", Kind.TENDRIL, 0.46f, 2.12f, 0.22f, 0.8769f, -0.1096f, 0.4680f));

    private OwlKagune() {}
}
