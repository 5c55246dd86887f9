package com.bratavo.world.district;

import com.bratavo.BrataVo;

import java.util.Optional;

import net.minecraft.class_124;
import net.minecraft.class_1959;
import net.minecraft.class_2561;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7924;

/** The Tokyo wards the mod models, each backed by its own biome. */
public enum District {
    WARD_1(1, "ward_1", class_124.field_1075),
    WARD_11(11, "ward_11", class_124.field_1079),
    WARD_13(13, "ward_13", class_124.field_1061),
    WARD_20(20, "ward_20", class_124.field_1065);

    private final int number;
    private final String id;
    private final class_124 color;
    private final class_5321<class_1959> biomeKey;

    District(int number, String id, class_124 color) {
        this.number = number;
        this.id = id;
        this.color = color;
        // The biome key is built from id, so id must name the district's biome under the mod
        // namespace.
        this.biomeKey = class_5321.method_29179(class_7924.field_41236, BrataVo.id(id));
    }

    public int number() {
        return number;
    }

    public String id() {
        return id;
    }

    public class_124 color() {
        return color;
    }

    public class_5321<class_1959> biomeKey() {
        return biomeKey;
    }

    /** Localized title, bold in the district's colour. */
    public class_2561 title() {
        // Translation keys come from id: WARD_20 uses "district.bratavo.ward_20" here and
        // "district.bratavo.ward_20.sub" in subtitle.
        return class_2561.method_43471("district.bratavo." + id).method_27695(color, class_124.field_1067);
    }

    public class_2561 subtitle() {
        return class_2561.method_43471("district.bratavo." + id + ".sub").method_27692(class_124.field_1080);
    }

    /** The district represented by a resolved biome, if it is one of ours. */
    public static Optional<District> fromBiome(class_6880<class_1959> biome) {
        // Null yields empty, the same as a biome that is not a district's.
        if (biome == null) {
            return Optional.empty();
        }
        for (District district : values()) {
            // Biome keys differ per constant, so at most one district matches.
            if (biome.method_40225(district.biomeKey)) {
                return Optional.of(district);
            }
        }
        return Optional.empty();
    }
}
