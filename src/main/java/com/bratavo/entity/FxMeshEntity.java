/*
 * Its look is fully described by synced tracker values: a shape number, roll, size, kagune kind,
 * speed and a life in ticks. The full constructor sets position, yaw, bank, shape, life, roll and
 * size; kind and speed are then chained on, since both setters return the entity. Each tick
 * advances the age by hand, moves the mesh when speed is non-zero, and on the server discards it
 * once age passes life. It passes through blocks, ignores gravity and keeps nothing in saved data.
 */
package com.bratavo.entity;

import com.bratavo.ghoul.KaguneKind;
import com.bratavo.registry.ModEntities;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3532;

/** A short-lived visual shape from a kagune attack. It moves straight along its facing at its speed, does no damage of its own, and is removed once its life runs out. */
public class FxMeshEntity extends class_1297 {
    /**
     * Shape numbers stored in SHAPE; each one is also the index of its name in NAMES.
     */
    public static final int ARC = 0;
    public static final int CROWN = 1;
    public static final int WAVE = 2;
    public static final int THRUST = 3;
    public static final int IMPACT = 4;
    /** The Yamori's own shapes. */
    public static final int YAMORI_SLAM = 5;
    public static final int YAMORI_SMEAR = 6;
    public static final int YAMORI_NEEDLES = 7;
    public static final int YAMORI_ROAR = 8;
    public static final int YAMORI_SPIKES = 9;
    public static final int YAMORI_GASH = 10;
    public static final int YAMORI_FLARE = 11;
    public static final int YAMORI_HAMMER = 12;
    public static final int YAMORI_DRILL = 13;
    /** Nishiki's shapes. */
    public static final int NISHIKI_LASH = 14;
    public static final int NISHIKI_FANG = 15;
    public static final int NISHIKI_COILKICK = 16;
    public static final int NISHIKI_VAULT = 17;
    public static final int NISHIKI_WHIRL = 18;
    public static final int NISHIKI_CONSTRICT = 19;
    public static final int NISHIKI_VIPER = 20;
    /** Nakajima's shapes. */
    public static final int NKJ_JAWS = 21;
    public static final int NKJ_PINCER = 22;
    public static final int NKJ_SHEARS = 23;
    public static final int NKJ_SCALES = 24;
    public static final int NKJ_CARAPACE = 25;
    public static final int NKJ_SKITTER = 26;
    public static final int NKJ_GUILLOTINE = 27;
    public static final int NKJ_VENOM = 28;
    /** Tsukiyama's shapes. */
    public static final int TSUKI_COUPE = 29;
    public static final int TSUKI_FLECHE = 30;
    public static final int TSUKI_PARRY = 31;
    public static final int TSUKI_VRILLE = 32;
    public static final int TSUKI_PIN = 33;
    public static final int TSUKI_ROSE = 34;
    public static final int YAMORI_SWIPE = 35;
    public static final int YAMORI_LUNGE = 36;
    public static final int YAMORI_BURST = 37;
    public static final int YAMORI_RAKE = 38;
    public static final int YAMORI_BREAK = 39;

    public static final int NKJ_MARK = 40;

    public static final int TK_MOON = 41;

    public static final int TK_CUT = 42;
    /** Rize's shapes. */
    public static final int RIZE_SCYTHE = 43;
    public static final int RIZE_CROSS = 44;
    public static final int TOUKA_TEMPEST = 45;

    public static final int RIZE_EXIT = 46;

    public static final int RIZE_SUTURE = 47;

    public static final int RIZE_ANCHOR = 48;

    public static final int RIZE_MAW = 49;

    public static final int RIZE_VEINS = 50;

    public static final int RIZE_SPIKE = 51;

    public static final int TK_SNAP = 52;

    public static final int TK_STING = 53;

    public static final int TK_RIDGE = 54;

    public static final int TK_RING = 55;

    public static final int AK_CUT = 56;

    public static final int AK_CRACK = 57;

    public static final int NK7_PIVOT = 58;

    public static final int NK7_LIFT = 59;

    public static final int NK7_HIT = 60;

    public static final int NK7_BREAK = 61;

    public static final int NK7_GROUND = 62;

    public static final int NK7_FINISH = 63;

    /**
     * Indexed by shape number, so NAMES[5] is yamori_slam and NAMES[63] is nk7_finish; the 64
     * entries cover shapes 0 to 63, so a new shape's name must sit at its number.
     */
    public static final String[] NAMES = {"arc", "crown", "wave", "thrust", "impact", "yamori_slam", "yamori_smear", "yamori_needles", "yamori_roar", "yamori_spikes", "yamori_gash", "yamori_flare", "yamori_hammer", "yamori_drill", "nishiki_lash", "nishiki_fang", "nishiki_coilkick", "nishiki_vault", "nishiki_whirl", "nishiki_constrict", "nishiki_viper", "nkj_jaws", "nkj_pincer", "nkj_shears", "nkj_scales", "nkj_carapace", "nkj_skitter", "nkj_guillotine", "nkj_venom", "tsuki_coupe", "tsuki_fleche", "tsuki_parry", "tsuki_vrille", "tsuki_pin", "tsuki_rose", "yamori_swipe", "yamori_lunge", "yamori_burst", "yamori_rake", "yamori_break", "nkj_mark", "tk_moon", "tk_cut", "rize_scythe", "rize_cross", "touka_tempest", "rize_exit", "rize_suture", "rize_anchor", "rize_maw", "rize_veins", "rize_spike", "tk_snap", "tk_sting", "tk_ridge", "tk_ring", "ak_cut", "ak_crack", "nk7_pivot", "nk7_lift", "nk7_hit", "nk7_break", "nk7_ground", "nk7_finish"};
    /**
     * Shape number, an index into NAMES.
     */
    private static final class_2940<Integer> SHAPE = class_2945.method_12791(FxMeshEntity.class, class_2943.field_13327);
    /**
     * Life in ticks; the server discards the mesh on the first tick its age exceeds this.
     */
    private static final class_2940<Integer> LIFE = class_2945.method_12791(FxMeshEntity.class, class_2943.field_13327);
    /**
     * Roll angle, tracked here because the entity itself only has yaw and pitch.
     */
    private static final class_2940<Float> ROLL = class_2945.method_12791(FxMeshEntity.class, class_2943.field_13320);
    /** Which kagune kind made it. */
    private static final class_2940<Integer> KIND = class_2945.method_12791(FxMeshEntity.class, class_2943.field_13327);
    /**
     * Scale factor, 1 by default.
     */
    private static final class_2940<Float> SIZE = class_2945.method_12791(FxMeshEntity.class, class_2943.field_13320);
    /** Blocks moved per tick along its facing; zero keeps it still. */
    private static final class_2940<Float> SPEED = class_2945.method_12791(FxMeshEntity.class, class_2943.field_13320);

    public FxMeshEntity(class_1299<? extends FxMeshEntity> type, class_1937 level) {
        super(type, level);
        // With block collision and gravity both off, only the tick below moves it.
        field_5960 = true;
        method_5875(true);
    }

    /**
     * Bank becomes the entity's pitch, which tick also uses as the climb or dive angle of travel.
     */
    public FxMeshEntity(class_1937 level, int shape, class_243 at, float yaw, float bank, float roll, float size, int life) {
        this(ModEntities.FX_MESH, level);
        method_5814(at.field_1352, at.field_1351, at.field_1350);
        method_36456(yaw);
        method_36457(bank);
        field_6011.method_12778(SHAPE, shape);
        field_6011.method_12778(LIFE, life);
        field_6011.method_12778(ROLL, roll);
        field_6011.method_12778(SIZE, size);
    }

    /**
     * Returns the entity so it can be chained after the constructor, as speed(float) can.
     */
    public FxMeshEntity kind(int kind) {
        field_6011.method_12778(KIND, kind);
        return this;
    }

    public int kind() {
        return field_6011.method_12789(KIND);
    }

    public FxMeshEntity speed(float speed) {
        field_6011.method_12778(SPEED, speed);
        return this;
    }

    public float speed() {
        return field_6011.method_12789(SPEED);
    }

    public int shape() {
        return field_6011.method_12789(SHAPE);
    }

    public int life() {
        return field_6011.method_12789(LIFE);
    }

    public float roll() {
        return field_6011.method_12789(ROLL);
    }

    public float size() {
        return field_6011.method_12789(SIZE);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(SHAPE, 0);
        // Defaults are kind NISHIKI, life 8, roll 0, size 1 and speed 0, so a mesh built through
        // the type-only constructor stands still and lasts 8 ticks.
        builder.method_56912(KIND, KaguneKind.NISHIKI.ordinal());
        builder.method_56912(LIFE, 8);
        builder.method_56912(ROLL, 0f);
        builder.method_56912(SIZE, 1f);
        builder.method_56912(SPEED, 0f);
    }

    @Override
    public void method_5773() {
        // Age is counted here because super.method_5773 is not called.
        field_6012++;
        float step = speed();
        if (step != 0f) {
            // Degrees converted to radians.
            float yaw = method_36454() * 0.017453292F, bank = method_36455() * 0.017453292F;
            // The horizontal part of the step shrinks with the bank's cosine: with speed 0.5, yaw
            // 0 and bank 0 move +0.5 on z, yaw 90 moves -0.5 on x, and bank 90 moves 0.5 straight
            // down.
            float flat = class_3532.method_15362(bank) * step;
            // Position is set directly, so blocks and entities never stop it.
            method_5814(method_23317() - class_3532.method_15374(yaw) * flat, method_23318() - class_3532.method_15374(bank) * step, method_23321() + class_3532.method_15362(yaw) * flat);
        }
        // Movement runs on both sides; only the server removes the mesh.
        if (method_37908().field_9236) return;
        // With the default life of 8, it is discarded on the tick its age reaches 9.
        if (field_6012 > life()) method_31472();
    }

    @Override
    public boolean method_5640(double distance) {
        // The distance arrives squared, so this renders the mesh within 128 blocks.
        return distance < 128 * 128;
    }

    @Override
    protected void method_5749(class_2487 tag) {
    }

    @Override
    protected void method_5652(class_2487 tag) {
    }
}
