package com.bratavo.world.town;

import com.bratavo.BrataVo;
import com.bratavo.world.district.Districts;

import net.minecraft.class_2378;
import net.minecraft.class_3195;
import net.minecraft.class_3773;
import net.minecraft.class_5321;
import net.minecraft.class_7151;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Keys and registrations for the ward structure, its structure type and its piece types.
 * The layout itself lives in {@link TownPlan}.
 */
public final class TownStructures {
    public static final class_5321<class_3195> ANTEIKU =
        class_5321.method_29179(class_7924.field_41246, BrataVo.id("anteiku"));
    public static final class_5321<class_3195> TOKYO_WARD =
        class_5321.method_29179(class_7924.field_41246, BrataVo.id("tokyo_ward"));
    /**
     * This registration runs during class initialisation, in field order. The lambda supplies the
     * codec only when it is asked for.
     */
    public static final class_7151<WardStructure> WARD_TYPE =
        class_2378.method_10230(class_7923.field_41147,
            BrataVo.id("tokyo_ward"), () -> WardStructure.CODEC);
    /**
     * Saved pieces refer to these ids, so renaming one leaves pieces in existing worlds without a
     * type. The cast fixes which factory interface the constructor reference implements.
     */
    public static final class_3773 GROUND_PIECE =
        class_2378.method_10230(class_7923.field_41146,
            BrataVo.id("ward_ground"), (class_3773.class_6615) GroundPiece::new);
    public static final class_3773 AVENUE_PIECE =
        class_2378.method_10230(class_7923.field_41146,
            BrataVo.id("ward_avenue"), (class_3773.class_6615) AvenuePiece::new);
    public static final class_3773 EDGE_PIECE =
        class_2378.method_10230(class_7923.field_41146,
            BrataVo.id("ward_edge"), (class_3773.class_6615) EdgePiece::new);
    public static final class_3773 PLOT_PIECE =
        class_2378.method_10230(class_7923.field_41146,
            BrataVo.id("ward_plot"), (class_3773.class_6615) PlotPiece::new);
    public static final class_3773 WARD20_GROUND =
        class_2378.method_10230(class_7923.field_41146,
            BrataVo.id("ward20_ground"), (class_3773.class_6615) Ward20Ground::new);

    private TownStructures() {}

    /**
     * Forces this class to load, which runs the registrations above, then initialises
     * the districts, the cafe and ward life.
     */
    public static void init() {
        // Calling this method has already initialised the class, so every registration above
        // exists before the districts, cafe and ward life set up.
        Districts.init();
        AnteikuCafe.init();
        WardLife.init();
    }
}
