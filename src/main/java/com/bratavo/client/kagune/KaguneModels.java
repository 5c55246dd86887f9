package com.bratavo.client.kagune;

import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Classifies kagune models by how they are drawn. */
@Environment(EnvType.CLIENT)
final class KaguneModels {
    /** Toon-shaded models: kakuja rigs, the listed surfaces and every model with a mount preset. */
    static boolean isToon(String m) {
        // The preset test depends on whatever the last KaguneMount.load found. Before a load,
        // models without a kakuja_ prefix or listed surface are not toon.
        return m.startsWith("kakuja_") || SURFACE.contains(m) || KaguneMount.of(m) != null;
    }

    private KaguneModels() {}
    private static final Set<String> SURFACE = Set.of(
        "yamori_feathers_0", "yamori_feathers_1", "yamori_feathers_root",
        "nishiki_kakuja", "nishiki_root",
        "tsukiyama_blade", "tsukiyama_sabre",
        "tsukiyama_shield_0", "tsukiyama_shield_1",
        "tsukiyama_shield_2", "tsukiyama_shield_3",
        "tsukiyama_shield_fp_0", "tsukiyama_shield_fp_1",
        "tsukiyama_shield_fp_2", "tsukiyama_shield_fp_3");

    /**
     * This is a prefix match, so any suffix after the family name counts as a wing.
     */
    static boolean isUkakuWing(String m) {
        return m.startsWith("touka_wing") || m.startsWith("ayato_wing");
    }

    /** The skin a model is painted with; variants share their family's skin. */
    static String paintedSkin(String m) {
        // feathers_1 and feathers_root reuse feathers_0's skin. The tsukiyama_shield prefix also
        // covers the fp shield variants.
        if (m.equals("yamori_feathers_1") || m.equals("yamori_feathers_root")) return "yamori_feathers_0";
        if (m.startsWith("touka_wing")) return "touka_wing";
        if (m.startsWith("ayato_wing")) return "ayato_wing";
        if (m.equals("tsukiyama_sabre") || m.startsWith("tsukiyama_shield")) return "tsukiyama_blade";
        return m;
    }

    static boolean isMatte(String m) { return m.startsWith("yamori_feathers_"); }

    public static boolean bareLast(String model) {
        return model.equals("rize_kagune");
    }
}
