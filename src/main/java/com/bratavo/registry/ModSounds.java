/*
 * Holds a fixed set of class_3414 constants and lookup methods that pick one of them from a
 * KaguneKind, a KaguneType or a GhoulData. Each constant is created and registered under an id
 * from BrataVo.id while the class initializes. The field initializers run in textual order the
 * first time the class is initialized, which init() triggers. Any first call to a lookup method
 * triggers it too, and the lookups only read those fields. guard(GhoulData) puts a kind check in
 * front of the per-type guard table.
 */
package com.bratavo.registry;

import com.bratavo.BrataVo;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneType;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

/** All Ghoul Mod sound events. */
public final class ModSounds {
    /**
     * Private and empty so no instance is ever made; everything here is reached through static
     * fields and methods.
     */
    private ModSounds() {}

    /**
     * Each constant is set by exactly one register call during class initialization, in the order
     * written, so ids are registered in this order. The value stored is whatever register returns
     * for that id, with no null check here. The string is the short name BrataVo.id turns into the
     * full id, so editing it changes the registered id, not just the Java name.
     */
    public static final class_3414 KAGUNE_RELEASE = register("kagune_release");
    public static final class_3414 KAGUNE_RETRACT = register("kagune_retract");
    public static final class_3414 KAGUNE_SWING = register("kagune_swing");
    public static final class_3414 KAGUNE_HIT = register("kagune_hit");
    public static final class_3414 SHARD = register("shard");
    public static final class_3414 FEED = register("feed");
    public static final class_3414 FEED_TEAR = register("feed_tear");
    public static final class_3414 GULP = register("gulp");
    public static final class_3414 HEARTBEAT = register("heartbeat");
    public static final class_3414 INTRO_THEME = register("intro_theme");

    /**
     * These kakuja names carry no character prefix; they are separate ids from the kakuja_yamori,
     * rize_kakuja, ayato_kakuja and touka_kakuja names registered further down, and no lookup
     * method here returns any of them.
     */
    public static final class_3414 KAKUJA = register("kakuja");
    public static final class_3414 ROAR = register("roar");
    public static final class_3414 KAKUJA_GROW = register("kakuja_grow");
    public static final class_3414 KAKUJA_RECEDE = register("kakuja_recede");
    public static final class_3414 KAKUJA_SMASH = register("kakuja_smash");
    public static final class_3414 KAKUJA_SLASH = register("kakuja_slash");
    public static final class_3414 KAKUJA_ROAR_YAMORI = register("kakuja_roar_yamori");

    /**
     * Each kakuja_yamori name from here to KAKUJA_YAMORI_CROUCH is its own id, separate from the
     * plain yamori names later on; for example kakuja_yamori_vise here and yamori_vise at
     * YAMORI_VISE are two different registrations.
     */
    public static final class_3414 KAKUJA_BREATH = register("kakuja_breath");
    public static final class_3414 KAKUJA_HIT = register("kakuja_hit");
    public static final class_3414 KAKUJA_YAMORI_SWING = register("kakuja_yamori_swing");
    public static final class_3414 KAKUJA_YAMORI_HIT = register("kakuja_yamori_hit");
    public static final class_3414 KAKUJA_YAMORI_SLAM = register("kakuja_yamori_slam");
    public static final class_3414 KAKUJA_YAMORI_RAKE = register("kakuja_yamori_rake");
    public static final class_3414 KAKUJA_YAMORI_RUSH = register("kakuja_yamori_rush");
    public static final class_3414 KAKUJA_YAMORI_DRAW = register("kakuja_yamori_draw");
    public static final class_3414 KAKUJA_YAMORI_CRUNCH = register("kakuja_yamori_crunch");
    public static final class_3414 KAKUJA_YAMORI_BACKHAND = register("kakuja_yamori_backhand");
    public static final class_3414 KAKUJA_YAMORI_PUNCH = register("kakuja_yamori_punch");
    public static final class_3414 KAKUJA_YAMORI_JAB = register("kakuja_yamori_jab");
    public static final class_3414 KAKUJA_YAMORI_HELMET = register("kakuja_yamori_helmet");
    public static final class_3414 KAKUJA_YAMORI_LEAP = register("kakuja_yamori_leap");
    public static final class_3414 KAKUJA_YAMORI_LAND = register("kakuja_yamori_land");
    public static final class_3414 KAKUJA_YAMORI_VISE = register("kakuja_yamori_vise");
    public static final class_3414 KAKUJA_YAMORI_SPIN = register("kakuja_yamori_spin");
    public static final class_3414 KAKUJA_YAMORI_PIERCE = register("kakuja_yamori_pierce");
    public static final class_3414 KAKUJA_YAMORI_DIVE = register("kakuja_yamori_dive");
    public static final class_3414 KAKUJA_YAMORI_SCRAPE = register("kakuja_yamori_scrape");
    public static final class_3414 KAKUJA_YAMORI_POUND = register("kakuja_yamori_pound");
    public static final class_3414 KAKUJA_YAMORI_LAUNCH = register("kakuja_yamori_launch");
    public static final class_3414 KAKUJA_YAMORI_CHARGE = register("kakuja_yamori_charge");
    public static final class_3414 KAKUJA_YAMORI_CRACK = register("kakuja_yamori_crack");
    public static final class_3414 KAKUJA_YAMORI_QUAKE = register("kakuja_yamori_quake");
    public static final class_3414 KAKUJA_YAMORI_SHELL = register("kakuja_yamori_shell");
    public static final class_3414 KAKUJA_YAMORI_SWELL = register("kakuja_yamori_swell");
    public static final class_3414 KAKUJA_YAMORI_TITAN = register("kakuja_yamori_titan");
    public static final class_3414 KAKUJA_YAMORI_HAMMER = register("kakuja_yamori_hammer");
    public static final class_3414 KAKUJA_YAMORI_CROUCH = register("kakuja_yamori_crouch");

    /**
     * The weapon and gun constants are only reachable by direct field use; none of the lookup
     * methods below returns them.
     */
    public static final class_3414 WEAPON_DRAW = register("weapon_draw");
    public static final class_3414 PISTOL = register("pistol");
    public static final class_3414 GUN_MAG_OUT = register("gun_mag_out");
    public static final class_3414 GUN_MAG_IN = register("gun_mag_in");
    public static final class_3414 GUN_SLIDE = register("gun_slide");
    public static final class_3414 GUN_DRY = register("gun_dry");
    public static final class_3414 GUN_SHELL = register("gun_shell");
    public static final class_3414 BULLET_IMPACT = register("bullet_impact");
    public static final class_3414 KNUCKLE = register("knuckle");

    public static final class_3414 WITNESS = register("witness");
    /**
     * swing(KaguneType) also returns this constant for BIKAKU, since no BIKAKU_SWING is declared,
     * so changing this name changes the Bikaku type swing cue as well as the whip cue.
     */
    public static final class_3414 BIKAKU_WHIP = register("bikaku_whip");
    public static final class_3414 BIKAKU_KICK = register("bikaku_kick");

    public static final class_3414 BIKAKU_THRUST = register("bikaku_thrust");
    public static final class_3414 BIKAKU_COIL = register("bikaku_coil");
    public static final class_3414 KAGUNE_HEAVY = register("kagune_heavy");
    public static final class_3414 KAGUNE_GRAB = register("kagune_grab");
    public static final class_3414 KAGUNE_THROW = register("kagune_throw");
    public static final class_3414 BODY_SLAM = register("body_slam");
    public static final class_3414 RINKAKU_TEAR = register("rinkaku_tear");
    public static final class_3414 RINKAKU_SQUELCH = register("rinkaku_squelch");
    public static final class_3414 UKAKU_FLAP = register("ukaku_flap");
    public static final class_3414 TOUKA_CHARGE = register("touka_charge");
    public static final class_3414 TOUKA_HEAVY = register("touka_heavy");
    public static final class_3414 TOUKA_FLARE = register("touka_flare");
    public static final class_3414 TOUKA_SCATTER = register("touka_scatter");
    public static final class_3414 TOUKA_MINE = register("touka_mine");
    public static final class_3414 TOUKA_ANCHOR = register("touka_anchor");
    public static final class_3414 TOUKA_PULL = register("touka_pull");
    public static final class_3414 TOUKA_ZAP = register("touka_zap");
    public static final class_3414 TOUKA_DIVE = register("touka_dive");
    public static final class_3414 TOUKA_LAND = register("touka_land");
    public static final class_3414 TOUKA_BEAT = register("touka_beat");
    public static final class_3414 TOUKA_TEAR = register("touka_tear");
    public static final class_3414 TOUKA_DETONATE = register("touka_detonate");
    public static final class_3414 CLIMB = register("climb");
    public static final class_3414 WING_BURST = register("wing_burst");
    public static final class_3414 WING_GLIDE = register("wing_glide");
    public static final class_3414 WALL_RUN = register("wall_run");
    public static final class_3414 WALL_SCRATCH = register("wall_scratch");
    public static final class_3414 CEILING_CLING = register("ceiling_cling");
    public static final class_3414 UKAKU_CRACKLE = register("ukaku_crackle");
    public static final class_3414 UKAKU_BARRAGE = register("ukaku_barrage");
    public static final class_3414 UKAKU_DASH = register("ukaku_dash");
    public static final class_3414 UKAKU_SHARD_HIT = register("ukaku_shard_hit");
    public static final class_3414 KOUKAKU_CLANG = register("koukaku_clang");
    public static final class_3414 KOUKAKU_WHIRR = register("koukaku_whirr");
    /**
     * RINKAKU_SWING, RINKAKU_HIT, UKAKU_SWING and UKAKU_HIT are what swing(KaguneType) and
     * hit(KaguneType) return for RINKAKU and UKAKU.
     */
    public static final class_3414 RINKAKU_SWING = register("rinkaku_swing");
    public static final class_3414 RINKAKU_HIT = register("rinkaku_hit");
    public static final class_3414 UKAKU_SWING = register("ukaku_swing");
    public static final class_3414 UKAKU_HIT = register("ukaku_hit");

    /**
     * These Ayato ability cues are not what the per-kind lookups return; those lookups use
     * AYATO_RELEASE, AYATO_SWING, AYATO_HIT and AYATO_GUARD, declared later.
     */
    public static final class_3414 AYATO_SHOT = register("ayato_shot");
    public static final class_3414 AYATO_BURST = register("ayato_burst");
    public static final class_3414 AYATO_CUT = register("ayato_cut");
    public static final class_3414 AYATO_HEEL = register("ayato_heel");
    public static final class_3414 AYATO_BLADE = register("ayato_blade");
    public static final class_3414 AYATO_COCOON = register("ayato_cocoon");
    public static final class_3414 AYATO_COCOON_BURST = register("ayato_cocoon_burst");
    public static final class_3414 AYATO_DRONES = register("ayato_drones");
    public static final class_3414 AYATO_RAIN_CAST = register("ayato_rain_cast");
    public static final class_3414 AYATO_RAIN_UP = register("ayato_rain_up");
    public static final class_3414 AYATO_RAIN_FALL = register("ayato_rain_fall");
    public static final class_3414 AYATO_RAIN_HIT = register("ayato_rain_hit");

    /**
     * KOUKAKU_SWING, KOUKAKU_HIT and BIKAKU_HIT complete the per-type swing and hit tables, with
     * BIKAKU_WHIP standing in for the Bikaku swing.
     */
    public static final class_3414 KOUKAKU_SWING = register("koukaku_swing");
    public static final class_3414 KOUKAKU_HIT = register("koukaku_hit");
    public static final class_3414 BIKAKU_HIT = register("bikaku_hit");

    public static final class_3414 GUARD_RAISE = register("guard_raise");
    /**
     * The four type guards from here to BIKAKU_GUARD are the whole result set of
     * guard(KaguneType); GUARD_RAISE, PARRY and GUARD_BREAK are not returned by any lookup here.
     */
    public static final class_3414 RINKAKU_GUARD = register("rinkaku_guard");
    public static final class_3414 UKAKU_GUARD = register("ukaku_guard");
    public static final class_3414 KOUKAKU_GUARD = register("koukaku_guard");
    public static final class_3414 BIKAKU_GUARD = register("bikaku_guard");
    public static final class_3414 PARRY = register("parry");
    public static final class_3414 GUARD_BREAK = register("guard_break");

    // ── Tsukiyama ─────────────────────────────────────────────────────────
    public static final class_3414 TSUKIYAMA_DRAW = register("tsukiyama_draw");
    /**
     * hit(KaguneKind) returns this constant for TSUKIYAMA, so it serves both the Tsukiyama moves
     * and the per-kind hit lookup; TSUKIYAMA_RELEASE and TSUKIYAMA_SWING are declared much further
     * down.
     */
    public static final class_3414 TSUKIYAMA_HIT = register("tsukiyama_hit");
    public static final class_3414 TSUKIYAMA_COUPE = register("tsukiyama_coupe");
    public static final class_3414 TSUKIYAMA_FLECHE = register("tsukiyama_fleche");
    public static final class_3414 TSUKIYAMA_PARRY = register("tsukiyama_parry");
    public static final class_3414 TSUKIYAMA_RIPOSTE = register("tsukiyama_riposte");
    public static final class_3414 TSUKIYAMA_VRILLE = register("tsukiyama_vrille");
    public static final class_3414 TSUKIYAMA_BALESTRA = register("tsukiyama_balestra");
    public static final class_3414 TSUKIYAMA_MOULINET = register("tsukiyama_moulinet");
    public static final class_3414 TSUKIYAMA_GOURMET = register("tsukiyama_gourmet");

    // ── Nishiki ───────────────────────────────────────────────────────────
    public static final class_3414 NISHIKI_KICK_SPIN = register("nishiki_kick_spin");
    /**
     * The nishiki_kick names are distinct ids from the later nishiki names, e.g. NISHIKI_KICK_SPIN
     * and NISHIKI_SPIN register under different names.
     */
    public static final class_3414 NISHIKI_KICK_SNAP = register("nishiki_kick_snap");
    public static final class_3414 NISHIKI_KICK_STEP = register("nishiki_kick_step");
    public static final class_3414 NISHIKI_KICK_HIT = register("nishiki_kick_hit");
    public static final class_3414 NISHIKI_KICK_RISE = register("nishiki_kick_rise");
    public static final class_3414 NISHIKI_KICK_SLIDE = register("nishiki_kick_slide");
    public static final class_3414 NISHIKI_KICK_STONE = register("nishiki_kick_stone");
    public static final class_3414 NISHIKI_KICK_BREAK = register("nishiki_kick_break");
    public static final class_3414 NISHIKI_KICK_VAULT = register("nishiki_kick_vault");
    public static final class_3414 NISHIKI_KICK_FINISH = register("nishiki_kick_finish");

    /**
     * release(KaguneKind.YAMORI) returns this constant.
     */
    public static final class_3414 YAMORI_RELEASE = register("yamori_release");

    /**
     * swing(KaguneKind.YAMORI) returns this constant.
     */
    public static final class_3414 YAMORI_SWING = register("yamori_swing");

    /**
     * hit(KaguneKind.YAMORI) returns this constant.
     */
    public static final class_3414 YAMORI_HIT = register("yamori_hit");

    public static final class_3414 YAMORI_CRACK = register("yamori_crack");

    public static final class_3414 YAMORI_PIERCE = register("yamori_pierce");

    public static final class_3414 YAMORI_FLESH = register("yamori_flesh");

    public static final class_3414 YAMORI_SWEEP = register("yamori_sweep");

    public static final class_3414 YAMORI_WHIFF = register("yamori_whiff");

    public static final class_3414 YAMORI_STRIKE = register("yamori_strike");

    public static final class_3414 YAMORI_RUSH = register("yamori_rush");

    public static final class_3414 YAMORI_SMASH = register("yamori_smash");

    public static final class_3414 YAMORI_DRAW = register("yamori_draw");

    public static final class_3414 YAMORI_RAGE = register("yamori_rage");

    public static final class_3414 YAMORI_HAMMER = register("yamori_hammer");

    public static final class_3414 YAMORI_VISE = register("yamori_vise");

    public static final class_3414 YAMORI_DRILL = register("yamori_drill");

    public static final class_3414 YAMORI_GRIND = register("yamori_grind");

    public static final class_3414 YAMORI_BLEED = register("yamori_bleed");

    public static final class_3414 YAMORI_WHIRL = register("yamori_whirl");

    public static final class_3414 YAMORI_WRITHE = register("yamori_writhe");

    /**
     * Declared apart from the other kakuja_yamori constants, so it registers after YAMORI_WRITHE
     * and before YAMORI_GUARD; moving the line only moves its place in the registration order.
     */
    public static final class_3414 KAKUJA_YAMORI_GROW = register("kakuja_yamori_grow");

    public static final class_3414 YAMORI_GUARD = register("yamori_guard");

    /**
     * RIZE_RELEASE, RIZE_SWING and RIZE_HIT are what release, swing and hit return for
     * KaguneKind.RIZE; the other Rize constants are not returned by any lookup here.
     */
    public static final class_3414 RIZE_RELEASE = register("rize_release");
    public static final class_3414 RIZE_SWING = register("rize_swing");
    public static final class_3414 RIZE_HIT = register("rize_hit");
    public static final class_3414 RIZE_DRAW = register("rize_draw");
    public static final class_3414 RIZE_WHIFF = register("rize_whiff");
    public static final class_3414 RIZE_PIERCE = register("rize_pierce");
    public static final class_3414 RIZE_DIG = register("rize_dig");
    public static final class_3414 RIZE_ERUPT = register("rize_erupt");
    public static final class_3414 RIZE_HOOK = register("rize_hook");
    public static final class_3414 RIZE_REEL = register("rize_reel");
    public static final class_3414 RIZE_BITE = register("rize_bite");
    public static final class_3414 RIZE_CAGE = register("rize_cage");
    public static final class_3414 RIZE_EXECUTE = register("rize_execute");
    public static final class_3414 RIZE_STEP = register("rize_step");
    public static final class_3414 RIZE_TEAR = register("rize_tear");
    public static final class_3414 RIZE_PUPPET = register("rize_puppet");
    public static final class_3414 RIZE_STITCH = register("rize_stitch");
    public static final class_3414 RIZE_ANCHOR = register("rize_anchor");
    public static final class_3414 RIZE_PENDULUM = register("rize_pendulum");
    public static final class_3414 RIZE_HEART = register("rize_heart");
    public static final class_3414 RIZE_SNARE = register("rize_snare");
    public static final class_3414 RIZE_COUNTER = register("rize_counter");
    public static final class_3414 RIZE_SLING = register("rize_sling");
    public static final class_3414 RIZE_CLAP = register("rize_clap");
    public static final class_3414 RIZE_SNAP = register("rize_snap");
    public static final class_3414 RIZE_GAPE = register("rize_gape");
    public static final class_3414 RIZE_GULP = register("rize_gulp");
    public static final class_3414 RIZE_CHEW = register("rize_chew");
    public static final class_3414 RIZE_LASH = register("rize_lash");
    public static final class_3414 RIZE_BURROW = register("rize_burrow");
    public static final class_3414 RIZE_BURST = register("rize_burst");
    public static final class_3414 RIZE_COIL = register("rize_coil");
    public static final class_3414 RIZE_GROWL = register("rize_growl");
    /**
     * Not what release(KaguneKind.RIZE) returns, which is RIZE_RELEASE; this and
     * RIZE_KAKUJA_RECEDE are only reachable by direct field use.
     */
    public static final class_3414 RIZE_KAKUJA_RELEASE = register("rize_kakuja_release");
    public static final class_3414 RIZE_KAKUJA_RECEDE = register("rize_kakuja_recede");

    /**
     * These three are what the per-kind release, swing and hit lookups return for TOUKA.
     */
    public static final class_3414 TOUKA_RELEASE = register("touka_release");
    public static final class_3414 TOUKA_SWING = register("touka_swing");
    public static final class_3414 TOUKA_HIT = register("touka_hit");

    /**
     * AYATO_RELEASE, AYATO_SWING and AYATO_HIT feed the per-kind lookups; AYATO_GUARD is returned
     * by guard(GhoulData) when the kind is AYATO, ahead of the type table.
     */
    public static final class_3414 AYATO_RELEASE = register("ayato_release");
    public static final class_3414 AYATO_SWING = register("ayato_swing");
    public static final class_3414 AYATO_HIT = register("ayato_hit");
    public static final class_3414 AYATO_GUARD = register("ayato_guard");

    /**
     * With TSUKIYAMA_HIT declared earlier, these two complete the Tsukiyama entries of the
     * per-kind lookups.
     */
    public static final class_3414 TSUKIYAMA_RELEASE = register("tsukiyama_release");
    public static final class_3414 TSUKIYAMA_SWING = register("tsukiyama_swing");

    /**
     * NISHIKI_RELEASE, NISHIKI_SWING and NISHIKI_HIT are the Nishiki entries of the per-kind
     * lookups; the rest of the Nishiki constants are reached only by direct field use.
     */
    public static final class_3414 NISHIKI_RELEASE = register("nishiki_release");
    public static final class_3414 NISHIKI_SWING = register("nishiki_swing");
    public static final class_3414 NISHIKI_WHIFF = register("nishiki_whiff");
    public static final class_3414 NISHIKI_HIT = register("nishiki_hit");
    public static final class_3414 NISHIKI_STRIKE = register("nishiki_strike");
    public static final class_3414 NISHIKI_KAKUJA = register("nishiki_kakuja");
    public static final class_3414 NISHIKI_SCORPION = register("nishiki_scorpion");
    public static final class_3414 NISHIKI_CLAW = register("nishiki_claw");
    public static final class_3414 NISHIKI_CHITIN = register("nishiki_chitin");
    public static final class_3414 NISHIKI_BITE = register("nishiki_bite");
    public static final class_3414 NISHIKI_SCALE_DASH = register("nishiki_scale_dash");
    public static final class_3414 NISHIKI_HISS = register("nishiki_hiss");
    public static final class_3414 NISHIKI_RATTLE = register("nishiki_rattle");
    public static final class_3414 NISHIKI_VAULT = register("nishiki_vault");
    public static final class_3414 NISHIKI_SQUEEZE = register("nishiki_squeeze");
    public static final class_3414 NISHIKI_CRUSH = register("nishiki_crush");
    public static final class_3414 NISHIKI_THRUST = register("nishiki_thrust");
    public static final class_3414 NISHIKI_QUAKE = register("nishiki_quake");
    public static final class_3414 NISHIKI_LASH = register("nishiki_lash");
    public static final class_3414 NISHIKI_WHIP_DOUBLE = register("nishiki_whip_double");
    public static final class_3414 NISHIKI_FANG = register("nishiki_fang");
    public static final class_3414 NISHIKI_SKEWER = register("nishiki_skewer");
    public static final class_3414 NISHIKI_LAUNCH = register("nishiki_launch");
    public static final class_3414 NISHIKI_COILKICK = register("nishiki_coilkick");
    public static final class_3414 NISHIKI_SPIN = register("nishiki_spin");
    public static final class_3414 NISHIKI_WHIRL_CUT = register("nishiki_whirl_cut");
    public static final class_3414 NISHIKI_CONSTRICT = register("nishiki_constrict");
    public static final class_3414 NISHIKI_CONSTRICT_THROW = register("nishiki_constrict_throw");
    public static final class_3414 NISHIKI_VIPER = register("nishiki_viper");
    public static final class_3414 NISHIKI_VIPER_KICK = register("nishiki_viper_kick");
    public static final class_3414 NISHIKI_BITE_LUNGE = register("nishiki_bite_lunge");
    public static final class_3414 NISHIKI_PINCER_OPEN = register("nishiki_pincer_open");
    public static final class_3414 NISHIKI_PINCER_CLAMP = register("nishiki_pincer_clamp");
    public static final class_3414 NISHIKI_PINCER_SQUEEZE = register("nishiki_pincer_squeeze");
    public static final class_3414 NISHIKI_PINCER_FLING = register("nishiki_pincer_fling");
    public static final class_3414 NISHIKI_SNAKE_STEP = register("nishiki_snake_step");
    public static final class_3414 NISHIKI_SNAKE_SWEEP = register("nishiki_snake_sweep");
    public static final class_3414 NISHIKI_SHEARS_OPEN = register("nishiki_shears_open");
    public static final class_3414 NISHIKI_SHEARS_SNIP = register("nishiki_shears_snip");
    public static final class_3414 NISHIKI_CARAPACE_SNAP = register("nishiki_carapace_snap");
    public static final class_3414 NISHIKI_SKITTER = register("nishiki_skitter");
    public static final class_3414 NISHIKI_SKITTER_CUT = register("nishiki_skitter_cut");
    public static final class_3414 NISHIKI_CLAW_SHOT = register("nishiki_claw_shot");
    public static final class_3414 NISHIKI_GUILLOTINE = register("nishiki_guillotine");

    /**
     * The Ayato kakuja cues are separate ids from the base Ayato ones, and no lookup method here
     * returns them.
     */
    public static final class_3414 AYATO_KAKUJA_AWAKEN = register("ayato_kakuja_awaken");
    public static final class_3414 AYATO_KAKUJA_SWING = register("ayato_kakuja_swing");
    public static final class_3414 AYATO_KAKUJA_CUT = register("ayato_kakuja_cut");
    public static final class_3414 AYATO_KAKUJA_CRACK = register("ayato_kakuja_crack");
    public static final class_3414 AYATO_KAKUJA_VOLLEY = register("ayato_kakuja_volley");
    public static final class_3414 AYATO_KAKUJA_HOOK = register("ayato_kakuja_hook");
    public static final class_3414 AYATO_KAKUJA_GRIP = register("ayato_kakuja_grip");
    public static final class_3414 AYATO_KAKUJA_TEAR = register("ayato_kakuja_tear");

    /**
     * As with Ayato, the Touka kakuja constants are separate ids and none is returned by a lookup
     * method here.
     */
    public static final class_3414 TOUKA_KAKUJA_RISE = register("touka_kakuja_rise");
    public static final class_3414 TOUKA_KAKUJA_SLASH = register("touka_kakuja_slash");
    public static final class_3414 TOUKA_KAKUJA_CUT = register("touka_kakuja_cut");
    public static final class_3414 TOUKA_KAKUJA_HEEL = register("touka_kakuja_heel");
    public static final class_3414 TOUKA_KAKUJA_WAVE = register("touka_kakuja_wave");
    public static final class_3414 TOUKA_KAKUJA_THORNS = register("touka_kakuja_thorns");
    public static final class_3414 TOUKA_KAKUJA_MIRROR = register("touka_kakuja_mirror");
    public static final class_3414 TOUKA_KAKUJA_BLINK = register("touka_kakuja_blink");
    public static final class_3414 TOUKA_KAKUJA_HOP = register("touka_kakuja_hop");
    public static final class_3414 TOUKA_KAKUJA_ECLIPSE = register("touka_kakuja_eclipse");
    public static final class_3414 TOUKA_KAKUJA_RECEDE = register("touka_kakuja_recede");
    public static final class_3414 TOUKA_KAKUJA_MARK = register("touka_kakuja_mark");
    public static final class_3414 TOUKA_KAKUJA_STING = register("touka_kakuja_sting");
    public static final class_3414 TOUKA_KAKUJA_SNAP = register("touka_kakuja_snap");
    public static final class_3414 TOUKA_KAKUJA_YANK = register("touka_kakuja_yank");
    public static final class_3414 TOUKA_KAKUJA_GROUND = register("touka_kakuja_ground");
    public static final class_3414 TOUKA_KAKUJA_HUG = register("touka_kakuja_hug");

    /**
     * Last constants in textual order, so they are the last to register when the class
     * initializes; a new constant placed anywhere among the fields registers at the position where
     * it stands.
     */
    public static final class_3414 NISHIKI_MARK = register("nishiki_mark");
    public static final class_3414 NISHIKI_MARK_PULSE = register("nishiki_mark_pulse");
    public static final class_3414 NISHIKI_MARK_BURST = register("nishiki_mark_burst");
    public static final class_3414 NISHIKI_FLANK = register("nishiki_flank");

    /**
     * Per-character release cue, e.g. release(KaguneKind.NISHIKI) returns NISHIKI_RELEASE. The
     * switch expression has no default, so it compiles only while it names every KaguneKind
     * constant, and a new constant in the enum forces a new case here; a null kind throws
     * NullPointerException when the switch evaluates it.
     */
    public static class_3414 release(KaguneKind kind) {
        return switch (kind) {
            case RIZE -> RIZE_RELEASE;
            case YAMORI -> YAMORI_RELEASE;
            case TOUKA -> TOUKA_RELEASE;
            case AYATO -> AYATO_RELEASE;
            case TSUKIYAMA -> TSUKIYAMA_RELEASE;
            case NISHIKI -> NISHIKI_RELEASE;
        };
    }

    /**
     * Overloaded with swing(KaguneType); the compile-time type of the argument picks which runs,
     * so a KaguneKind gets the per-character cue and a KaguneType the per-type cue. Same six cases
     * and no-default rule as release; e.g. swing(KaguneKind.TOUKA) returns TOUKA_SWING.
     */
    public static class_3414 swing(KaguneKind kind) {
        return switch (kind) {
            case RIZE -> RIZE_SWING;
            case YAMORI -> YAMORI_SWING;
            case TOUKA -> TOUKA_SWING;
            case AYATO -> AYATO_SWING;
            case TSUKIYAMA -> TSUKIYAMA_SWING;
            case NISHIKI -> NISHIKI_SWING;
        };
    }

    /**
     * Same six-case table shape as release and swing; e.g. hit(KaguneKind.TSUKIYAMA) returns
     * TSUKIYAMA_HIT, which sits in the Tsukiyama block rather than next to TSUKIYAMA_RELEASE.
     */
    public static class_3414 hit(KaguneKind kind) {
        return switch (kind) {
            case RIZE -> RIZE_HIT;
            case YAMORI -> YAMORI_HIT;
            case TOUKA -> TOUKA_HIT;
            case AYATO -> AYATO_HIT;
            case TSUKIYAMA -> TSUKIYAMA_HIT;
            case NISHIKI -> NISHIKI_HIT;
        };
    }

    /** Type-specific swing sound; Bikaku uses its whip cue. */
    public static class_3414 swing(KaguneType type) {
        // Four cases with no default, so the switch must cover every KaguneType constant; a null
        // type throws NullPointerException here.
        return switch (type) {
            case RINKAKU -> RINKAKU_SWING;
            case UKAKU -> UKAKU_SWING;
            case KOUKAKU -> KOUKAKU_SWING;
            // Returns the same BIKAKU_WHIP field other code can use directly, so the Bikaku swing
            // and the whip share one registered id.
            case BIKAKU -> BIKAKU_WHIP;
        };
    }

    /**
     * Per-type hit cue, the counterpart of swing(KaguneType) but with a matching _HIT constant for
     * all four types, e.g. hit(KaguneType.BIKAKU) returns BIKAKU_HIT rather than a whip cue.
     */
    public static class_3414 hit(KaguneType type) {
        return switch (type) {
            case RINKAKU -> RINKAKU_HIT;
            case UKAKU -> UKAKU_HIT;
            case KOUKAKU -> KOUKAKU_HIT;
            case BIKAKU -> BIKAKU_HIT;
        };
    }

    /** Ayato has his own guard sound; every other kind uses its type's guard sound. */
    public static class_3414 guard(GhoulData data) {
        // The kind check runs before any type lookup, so for AYATO getType() is never consulted.
        // data must not be null, because getKind() is called on it directly.
        if (data.getKind() == KaguneKind.AYATO) return AYATO_GUARD;
        // For any other kind the result comes from the type table alone; e.g. if getType() returns
        // KOUKAKU the result is KOUKAKU_GUARD. A new kind that needs its own guard cue needs its
        // own check above this line.
        return guard(data.getType());
    }

    /**
     * Usable directly when only the type is known; it never returns AYATO_GUARD, which only
     * guard(GhoulData) can return.
     */
    public static class_3414 guard(KaguneType type) {
        return switch (type) {
            case RINKAKU -> RINKAKU_GUARD;
            case UKAKU -> UKAKU_GUARD;
            case KOUKAKU -> KOUKAKU_GUARD;
            case BIKAKU -> BIKAKU_GUARD;
        };
    }

    /**
     * Uses only BrataVo.id and the registry call, not any field of this class, which lets it run
     * while the constants are still being initialized. A static field it came to read would have
     * to be declared above the first constant, or it would still hold its default value during
     * these calls.
     */
    private static class_3414 register(String name) {
        // The same id is used both as the registry key and as the id the sound event is built
        // with, so the two can never disagree. The short name is turned into a full id by
        // BrataVo.id.
        class_2960 id = BrataVo.id(name);
        // method_10230 gets field_41172, the id, and the class_3414 that method_47908 builds from
        // that id; its return value becomes the constant's value. If this throws for any name, the
        // exception leaves the static initializer as an ExceptionInInitializerError, no later
        // constant registers, and later uses of the class fail with NoClassDefFoundError.
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }

    /** Force class loading so all sounds register at startup. */
    public static void init() {
    }
}
