package com.bratavo.registry;

import com.bratavo.BrataVo;

import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

/** Tag keys. */
public final class ModTags {

    /** Items a ghoul can eat. */
    public static final class_6862<class_1792> GHOUL_FOOD = class_6862.method_40092(class_7924.field_41197, BrataVo.id("ghoul_food"));

    /** Entity types counted as human. */
    public static final class_6862<class_1299<?>> HUMANS =
            class_6862.method_40092(class_7924.field_41266, BrataVo.id("humans"));

    /**
     * Only the keys live here. Which items and entity types belong to each tag is not listed in
     * this class.
     */
    private ModTags() {}
}
