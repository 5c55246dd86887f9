/*
 * Defines the catalogue of kagune combat motions. Each constant carries a total duration in ticks,
 * the tick at which its strike resolves, and an animation id. Static selectors take a character's
 * lane, look pitch (positive means looking down) and airborne, running or crouching flags, and
 * pick the directional variant for that character. Lookups turn a name or an ordinal back into a
 * constant. Predicates classify constants, and per-KaguneType helpers give flurry hit counts and
 * intervals. byOrdinal decodes by position, so inserting a constant anywhere but the end changes
 * which motion an existing ordinal maps to.
 */
package com.bratavo.ghoul;

/**
 * Every combat move a kagune can perform, with its duration in ticks, the tick at
 * which its strike resolves, and its animation id.
 */
public enum KaguneMotion {

    /**
     * Zero-length motion with no animation; byOrdinal returns it for any ordinal outside the
     * table.
     */
    NONE(0, 0, ""),

    RELEASE(20, 0, "kagune_release"),
    /**
     * Shares RELEASE's animation id but runs 44 ticks instead of 20, so the same clip plays over a
     * longer motion.
     */
    EVOLVE(44, 0, "kagune_release"),
    FEED(16, 0, "ghoul_feed"),

    // shared attacks
    ATTACK_1(9, 4, "kagune_attack_1"),
    ATTACK_2(9, 4, "kagune_attack_2"),
    /**
     * ATTACK_3 is the one light attack most selectors refuse to re-promote, so it keeps this
     * timing and animation in most cases.
     */
    ATTACK_3(12, 5, "kagune_attack_3"),

    STAB(14, 5, "kagune_stab"),
    SWEEP(16, 6, "kagune_sweep"),
    GRAPPLE(14, 4, "kagune_stab"),
    CRUSH(16, 7, "kagune_slam"),
    IMPALE(16, 5, "kagune_stab"),
    RAMPAGE(30, 0, "kagune_release"),

    VOLLEY(10, 3, "kagune_volley"),
    DASH(10, 0, "kagune_dash"),
    STORM(34, 4, "kagune_storm"),
    WING_SLASH(12, 4, "kagune_sweep"),
    DIVE(22, 0, "kagune_slam"),
    CLEAVE(14, 6, "kagune_cleave"),

    GUARD(60, 0, "kagune_guard"),
    LUNGE(12, 2, "kagune_lunge"),
    WHIP(12, 5, "kagune_sweep"),
    STING(12, 5, "kagune_stab"),
    KICK(12, 2, "kagune_kick"),

    DODGE(8, 0, "kagune_dodge"),
    SIDESTEP_LEFT(8, 0, "kagune_sidestep_left"),
    SIDESTEP_RIGHT(8, 0, "kagune_sidestep_right"),
    REGEN(60, 0, "kagune_regen"),

    DRILL(16, 4, "kagune_drill"),
    BOW(24, 0, ""),
    FLURRY(26, 3, "kagune_flurry"),
    BLOCK(9, 0, ""),
    PARRY(10, 0, ""),
    // guard feedback
    GUARD_BREAK(40, 0, ""),
    GUARD_HIT(6, 0, ""),
    LAUNCH(12, 4, "kagune_launch"),
    GRAB(10, 4, "kagune_grab"),
    HOLD(70, 0, "kagune_hold"),
    THROW(12, 4, "kagune_throw"),
    SLAM(14, 6, "kagune_slam"),
    HEAVY_ONE(16, 7, "kagune_stab"),
    /**
     * Several motions reuse a generic id such as kagune_stab with their own timings; the animation
     * id alone does not identify the motion.
     */
    BARRAGE(28, 5, "kagune_stab"),
    DEVOUR(24, 4, "kagune_grab"),
    EXECUTE(14, 4, "kagune_grab"),
    RUSH(5, 0, "kagune_dash"),
    RAIN(28, 3, "kagune_volley"),
    CORKSCREW(16, 4, "kagune_drill"),
    SPIN(8, 4, "kagune_sweep"),
    VIPER(8, 2, "kagune_stab"),
    FINISH(16, 8, "kagune_stab"),
    SKEWER(22, 5, "kagune_stab"),
    HURL(14, 4, "kagune_throw"),
    REND(70, 0, "kagune_hold"),
    CAGE(16, 6, "kagune_sweep"),
    CROSS(12, 5, "kagune_attack_3"),
    SQUEEZE(70, 0, "kagune_hold"),
    QUAKE(22, 7, "kagune_slam"),
    SCRUFF(70, 3, "kagune_hold"),
    ANKLE(22, 3, "kagune_grab"),
    TWIN_VOLLEY(14, 3, "kagune_volley"),
    AIR_STEP(10, 0, "kagune_dash"),
    BACKSTEP(14, 0, "kagune_dodge"),
    FEATHER_RING(22, 4, "kagune_storm"),

    BIND(14, 3, "kagune_volley"),
    LANCE(16, 3, "kagune_volley"),
    CROSS_CUT(16, 6, "kagune_cleave"),
    HOOK(14, 4, "kagune_lunge"),
    FENCING(30, 3, "kagune_flurry_blade"),
    DISARM(12, 6, "kagune_cleave"),
    VAULT(14, 2, "kagune_kick"),
    SNARE(20, 5, "kagune_stab"),
    COIL(70, 0, "kagune_hold"),
    CLIMB(14, 0, "kagune_climb"),
    WING_GLIDE(20, 0, "ukaku_air"),

    HAMMER(18, 9, "kagune_slam"),
    GORE(22, 5, "kagune_stab"),
    GRINDER(26, 6, "kagune_sweep"),
    SHREDDER(30, 8, "kagune_drill"),
    WHIRL(60, 0, "kagune_dash"),
    COUPE(12, 4, "kagune_cleave"),
    FLECHE(14, 0, "kagune_lunge"),
    /**
     * The strike resolves at tick 13 of 24, in the second half of the motion, unlike most entries,
     * which resolve early.
     */
    RIPOSTE(24, 13, "kagune_guard"),
    // Tsukiyama
    CORPS(22, 6, "corps_tsukiyama"),

    CONTRE(20, 2, "kagune_lunge"),
    VRILLE(24, 4, "kagune_drill"),
    BALESTRA(20, 9, "kagune_stab"),
    MOULINET(20, 5, "kagune_sweep"),
    GOURMET(40, 6, "kagune_flurry_blade"),

    CATCH(10, 0, ""),
    MOULT(14, 0, ""),

    // directional variants (same impacts as base)
    ATTACK_MID_1(9, 4, "kagune_attack_1"),
    ATTACK_MID_2(9, 4, "kagune_attack_2"),
    ATTACK_DOWN(9, 4, "kagune_slam"),
    HEAVY_HIGH(16, 7, "kagune_slam"),
    HEAVY_DOWN(16, 7, "kagune_stab"),
    HAMMER_TURN(18, 9, "kagune_attack_3"),
    HAMMER_DIVE(18, 9, "kagune_slam"),
    HAMMER_RISE(18, 9, "kagune_attack_3"),
    VISE_LOW(20, 6, "kagune_slam"),
    VISE_HIGH(20, 6, "kagune_slam"),
    IMPALE_DOWN(16, 5, "kagune_stab"),
    IMPALE_UP(16, 5, "kagune_stab"),
    CHARGE_DIVE(20, 2, "kagune_lunge"),
    THROW_SLAM(16, 4, "kagune_throw"),
    REND_DOWN(22, 5, "kagune_stab"),
    REND_UP(22, 5, "kagune_stab"),
    RAGE_R(6, 3, "kagune_attack_1"),
    RAGE_L(6, 3, "kagune_attack_2"),
    RAGE_UP(6, 3, "kagune_attack_3"),
    RAGE_DOWN(6, 3, "kagune_slam"),
    // running variants
    HAMMER_RUN(18, 7, "kagune_slam"),
    VISE_RUN(20, 6, "kagune_slam"),
    IMPALE_RUN(16, 4, "kagune_stab"),
    CHARGE_RUN(22, 0, "kagune_dash"),
    RAGE_RUN(6, 3, "kagune_lunge"),
    ATTACK_RUN_1(9, 4, "kagune_attack_1"),
    ATTACK_RUN_2(9, 4, "kagune_attack_2"),
    HEAVY_RUN(16, 7, "kagune_stab"),
    // rebound / counter
    REBOUND(16, 4, "kagune_lunge"),
    REBOUND_RUN(16, 4, "kagune_lunge"),
    REBOUND_AIR(16, 4, "kagune_lunge"),
    COUNTER(24, 0, "kagune_guard"),
    COUNTER_RUN(16, 3, "kagune_guard"),
    COUNTER_HIT(12, 3, "kagune_attack_3"),
    HAMMER_POUND(22, 12, "kagune_slam"),
    IMPALE_HOLD(44, 5, "kagune_stab"),
    HEAVY_SWING(16, 7, "kagune_attack_2"),
    HEAVY_RISE(18, 8, "kagune_attack_3"),

    ATTACK_HIGH_1(9, 4, "kagune_attack_1"),
    ATTACK_HIGH_2(9, 4, "kagune_attack_2"),
    SLASH_HIGH(12, 4, "kagune_sweep"),
    SLASH_LOW(12, 4, "kagune_sweep"),
    SLASH_DOWN(12, 4, "kagune_slam"),
    SLASH_RUN(12, 4, "kagune_sweep"),
    VOLLEY_HIGH(10, 3, "kagune_volley"),
    VOLLEY_DOWN(10, 3, "kagune_volley"),
    VOLLEY_RUN(10, 3, "kagune_volley"),
    TWIN_VOLLEY_DOWN(14, 3, "kagune_volley"),
    TWIN_VOLLEY_RUN(14, 3, "kagune_volley"),
    DASH_AIR(10, 0, "kagune_dash"),
    VOLLEY_CHARGE(20, 0, "kagune_volley"),
    VOLLEY_HEAVY(10, 2, "kagune_volley"),
    FLARE(14, 5, "kagune_storm"),
    FLARE_AIR(14, 5, "kagune_storm"),
    FLARE_RUN(14, 5, "kagune_storm"),
    MINES(14, 5, "kagune_storm"),
    MINES_AIR(14, 5, "kagune_storm"),
    MINES_RUN(14, 3, "kagune_storm"),
    ANCHOR(12, 4, "kagune_volley"),
    ANCHOR_AIR(12, 4, "kagune_volley"),
    ANCHOR_RUN(12, 4, "kagune_volley"),
    COMET(20, 8, "kagune_dash"),
    COMET_AIR(20, 2, "kagune_dash"),
    COMET_RUN(20, 6, "kagune_dash"),
    SHARD_FLURRY(30, 14, "shard_flurry_touka"),
    SHARD_FLURRY_AIR(30, 14, "shard_flurry_air_touka"),
    SHARD_FLURRY_RUN(30, 14, "shard_flurry_run_touka"),
    WING_BEAT(10, 1, "kagune_dash"),
    // Nishiki
    NISHIKI_ATK_HIGH_1(9, 4, "atk_high_1_nishiki"),
    NISHIKI_ATK_HIGH_2(9, 4, "atk_high_2_nishiki"),
    NISHIKI_ATK_LOW(9, 4, "nishiki_atk_low_nishiki"),
    NISHIKI_ATK_RUN_1(9, 4, "atk_run_1_nishiki"),
    NISHIKI_ATK_RUN_2(9, 4, "atk_run_2_nishiki"),
    NISHIKI_THRUST_HIGH(16, 6, "thrust_high_nishiki"),
    NISHIKI_THRUST_LOW(16, 6, "thrust_low_nishiki"),
    NISHIKI_THRUST_DOWN(16, 6, "thrust_down_nishiki"),
    NISHIKI_THRUST_RUN(14, 5, "thrust_run_nishiki"),
    NISHIKI_WHIP_AIR(12, 4, "whip_air_nishiki"),
    NISHIKI_WHIP_RUN(12, 4, "whip_run_nishiki"),
    NISHIKI_WHIP_DOUBLE(16, 4, "whip_double_nishiki"),
    NISHIKI_STING_AIR(14, 4, "sting_air_nishiki"),
    NISHIKI_STING_RUN(14, 4, "sting_run_nishiki"),
    NISHIKI_VAULT_AIR(12, 2, "vault_air_nishiki"),
    NISHIKI_KICK_RUN(14, 4, "kick_run_nishiki"),
    NISHIKI_DIVE_KICK(16, 6, "dive_kick_nishiki"),
    NISHIKI_SPIN_AIR(16, 4, "spin_air_nishiki"),
    NISHIKI_SPIN_RUN(16, 4, "spin_run_nishiki"),
    NISHIKI_COIL_SLAM(14, 5, "coil_slam_nishiki"),
    NISHIKI_VIPER_AIR(26, 4, "viper_air_nishiki"),
    NISHIKI_VIPER_RUN(26, 4, "viper_run_nishiki"),
    NISHIKI_SPIN_GROUND(16, 4, "spin_nishiki"),
    NISHIKI_VIPER_GROUND(26, 4, "viper_nishiki"),
    NISHIKI_KICK_FLURRY(28, 4, "kick_flurry_nishiki"),
    NISHIKI_AXE_STOMP(14, 5, "axe_stomp_nishiki"),
    // Yamori kakuja
    TITAN_SMASH(20, 8, "titan_smash_yamori_kakuja"),
    RAM_CHARGE(24, 0, "ram_charge_yamori_kakuja"),
    SWAT(18, 8, "swat_yamori_kakuja"),
    GROUND_BREAK(28, 12, "ground_break_yamori_kakuja"),
    /**
     * The strike lands at tick 20 of 36, well into the motion.
     */
    LEAP(36, 20, "leap_yamori_kakuja"),
    LAUNCHER(20, 7, "launcher_yamori_kakuja"),
    LAUNCHER_SLAM(22, 9, "launcher_slam_yamori_kakuja"),
    TITAN_PUNCH(28, 13, "titan_punch_yamori_kakuja"),
    SHELL(30, 0, "shell_yamori_kakuja"),
    EXECUTION(30, 4, "rampage_low_yamori_kakuja"),
    // Nishiki kakuja
    SCORPION_CHARGE(32, 9, "kakuja_nishiki_scorpion_charge"),
    HEEL_WAVE(14, 5, "kakuja_nishiki_heel_wave"),
    KICK_STORM(40, 5, "kakuja_nishiki_kick_storm"),
    TREMOR(16, 3, "kakuja_nishiki_tremor"),
    LACERATE(20, 11, "kakuja_nishiki_lacerate"),
    // Touka kakuja
    CRESCENT(24, 4, "kakuja_touka_crescent"),
    HARE(26, 5, "kakuja_touka_hare"),
    THORNS(20, 5, "kakuja_touka_thorns"),
    MIRROR(24, 3, "kakuja_touka_mirror"),
    SOMERSAULT(38, 7, "kakuja_touka_somersault"),
    TOUKA_WHIRL(44, 8, "kakuja_touka_whirl"),
    TOUKA_FLURRY(40, 5, "kakuja_touka_flurry"),
    // Rize
    RIZE_SLING(40, 23, "kagune_stab"),
    RIZE_IMPALE(36, 8, "kagune_stab"),
    RIZE_STABS(30, 6, "kagune_stab"),
    RIZE_SNATCH(30, 6, "kagune_grab"),
    RIZE_EMBRACE(40, 8, "kagune_hold"),
    RIZE_POUNCE(30, 14, "kagune_dodge"),
    RIZE_COUNTER(14, 3, "kagune_stab"),
    NISHIKI_PENDULUM(20, 14, "pendulum_nishiki"),
    NISHIKI_VAULT_GROUND(14, 2, "vault_nishiki"),
    KAKUJA_ROAR(26, 8, "roar_yamori_kakuja"),
    KAKUJA_THROUGH(32, 12, "through_yamori_kakuja"),
    TOUKA_BOUND(18, 3, "kakuja_touka_bound"),
    // Ayato
    AYATO_SHOT(12, 4, "kagune_volley"),
    AYATO_SHOT_HIGH(12, 4, "kagune_volley"),
    AYATO_SHOT_DOWN(12, 4, "kagune_volley"),
    AYATO_SHOT_RUN(12, 4, "kagune_volley"),
    AYATO_BURST(16, 3, "kagune_volley"),
    AYATO_BURST_HIGH(16, 3, "kagune_volley"),
    AYATO_BURST_DOWN(16, 3, "kagune_volley"),
    AYATO_BURST_RUN(16, 3, "kagune_volley"),
    AYATO_HEEL_AIR(16, 0, "kagune_slam"),
    AYATO_BLADE(16, 6, "kagune_sweep"),
    AYATO_BLADE_AIR(16, 6, "kagune_sweep"),
    /**
     * The impact at tick 40 falls only four ticks before the 44-tick motion ends.
     */
    AYATO_COCOON(44, 40, "kagune_storm"),
    AYATO_DRONES(20, 8, "kagune_storm"),
    AYATO_KICK(14, 3, "kagune_slam"),
    AYATO_KICK_AIR(14, 3, "kagune_slam"),
    AYATO_SENSE(16, 8, "kagune_storm"),
    // Kaneki kakuja — The Maw
    MAW_RAM(24, 8, "kakuja_kaneki_maw_swallow"),
    MAW_SNATCH(30, 8, "kakuja_kaneki_maw_swallow"),
    MAW_REAP(34, 8, "kakuja_kaneki_maw_gouge"),
    MAW_FEAST(40, 8, "kakuja_kaneki_maw_swallow"),
    MAW_COCOON(40, 4, "kakuja_kaneki_maw_cocoon"),
    MAW_HUNT(60, 0, "kakuja_kaneki_maw_hunt"),
    AYATO_RAIN(18, 6, "kagune_volley"),
    AYATO_SPIKES(18, 7, "kagune_sweep"),
    AYATO_RABBIT(28, 6, "kagune_slam"),
    YAMORI_REND(20, 6, "kagune_slam"),
    MAW_LASH(26, 8, "kakuja_kaneki_maw_lash"),
    MAW_AMBUSH(40, 16, "kakuja_kaneki_maw_ambush"),
    MAW_ANCHOR(18, 5, "kakuja_kaneki_maw_spit"),
    MAW_LAND(12, 4, "kakuja_kaneki_maw_spit"),
    MAW_RETURN(10, 0, "kakuja_kaneki_maw_return"),
    MAW_COUNTER(14, 2, "kakuja_kaneki_maw_counter"),
    MAW_FLURRY(34, 3, "kakuja_kaneki_maw_flurry"),
    TOUKA_RECEDE(24, 0, "kakuja_touka_recede"),
    // Ayato kakuja
    AYATO_K_VOLLEY(20, 10, "kakuja_ayato_volley"),
    AYATO_K_HOOK(26, 4, "kakuja_ayato_hook"),
    AYATO_K_PLANT(32, 5, "kakuja_ayato_plant"),
    AYATO_K_TEAR(22, 8, "kakuja_ayato_tear"),
    AYATO_K_HUNDRED(48, 8, "kakuja_ayato_hundred_three"),
    AYATO_K_BOUND(16, 3, "kakuja_ayato_bound"),
    AYATO_K_RECEDE(24, 0, "kakuja_ayato_recede"),
    MAW_REFUSE(22, 0, "kakuja_kaneki_maw_refuse"),
    // Maw — directional hunt
    MAW_HUNT_F(12, 6, "kakuja_kaneki_maw_hunt_f"),
    MAW_HUNT_L(12, 6, "kakuja_kaneki_maw_hunt_l"),
    MAW_HUNT_R(12, 6, "kakuja_kaneki_maw_hunt_r"),
    MAW_HUNT_B(12, 6, "kakuja_kaneki_maw_hunt_b"),
    MAW_RECEDE(22, 0, "kakuja_kaneki_recede"),
    /**
     * The semicolon closes the constant list; new constants go before it to keep existing ordinals
     * stable.
     */
    MAW_HOIST(40, 8, "kakuja_kaneki_maw_hoist");

    /** Pitch thresholds (degrees, + = looking down). */
    public static final float DOWN_PITCH = 30.0F;
    /**
     * Read only by the Yamori selectors; the Touka and Rize selectors use literal -18 and 20 (28
     * on Touka's right lane), and Nishiki uses -10 and 30.
     */
    public static final float MID_PITCH = 10.0F;
    public static final int FLURRY_WINDUP = 3;

    /**
     * Total length of the motion in ticks.
     */
    private final int duration;
    /**
     * Tick offset, counted from the start of the motion, at which the strike resolves; many
     * non-striking motions use 0.
     */
    private final int impact;
    /**
     * Animation id; an empty string means no animation is played.
     */
    private final String animation;

    /**
     * Yamori promotion for the LEFT-lane attacks: an airborne attack aimed down becomes the
     * down strike, and a first or second attack aimed down becomes its mid variant.
     * @param plain the slot's primary-left motion
     * @param pitch player look pitch (+ = down)
     * @param air airborne
     */
    public static KaguneMotion yamoriLeft(KaguneMotion plain, float pitch, boolean air) {
        // Passes run as false, so the running band can never be chosen through this overload.
        return yamoriLeft(plain, pitch, air, false);
    }

    /** Yamori LEFT lane with running variants. */
    public static KaguneMotion yamoriLeft(KaguneMotion plain, float pitch, boolean air, boolean run) {
        // Checked first, so an airborne downward aim yields ATTACK_DOWN for any plain motion, even
        // ATTACK_3 or while running.
        if (air && pitch > DOWN_PITCH) return ATTACK_DOWN;
        // Any plain other than ATTACK_2 becomes ATTACK_RUN_1 here, ATTACK_3 included, because this
        // branch comes before the ATTACK_3 guard below.
        if (run && !air && pitch > -DOWN_PITCH && pitch < DOWN_PITCH) {
            return plain == ATTACK_2 ? ATTACK_RUN_2 : ATTACK_RUN_1;
        }
        // Strictly above 10 promotes. For example, pitch 15 on the ground with ATTACK_1 gives
        // ATTACK_MID_1, and the same pitch in the air also gives ATTACK_MID_1 because 15 does not
        // pass the 30 plunge test. Any plain other than ATTACK_1 or ATTACK_3 maps to ATTACK_MID_2.
        if (pitch > MID_PITCH && plain != ATTACK_3) return plain == ATTACK_1 ? ATTACK_MID_1 : ATTACK_MID_2;
        return plain;
    }

    /**
     * Yamori promotion for the heavy (RIGHT) lane: an airborne swing aimed down leads the
     * plunge, otherwise aiming down picks the stab and aiming level or up the overhead.
     * @param pitch player look pitch (+ = down)
     * @param air airborne
     */
    public static KaguneMotion yamoriRight(float pitch, boolean air) {
        return yamoriRight(pitch, air, false);
    }

    /** Yamori RIGHT lane with running variant. */
    public static KaguneMotion yamoriRight(float pitch, boolean air, boolean run) {
        // The plunge outranks running; a running ground swing in the band gets HEAVY_RUN next.
        if (air && pitch > DOWN_PITCH) return HEAVY_DOWN;
        if (run && !air && pitch > -DOWN_PITCH && pitch < DOWN_PITCH) return HEAVY_RUN;
        // The comparison is strict, so pitch exactly 10 gives HEAVY_HIGH and pitch 20 gives
        // HEAVY_ONE. An airborne swing at pitch 20 also lands here, because it fails the 30 plunge
        // test.
        return pitch > MID_PITCH ? HEAVY_ONE : HEAVY_HIGH;
    }

    /**
     * Touka directional promotion for the LEFT lane. The primary motion is the default;
     * aerial drops to the plunge, running leads a run cut, and clear aim pitch swaps high/low.
     * The third attack is left untouched.
     * @param pitch player look pitch (+ = down)
     * @param air airborne
     * @param run running
     */
    public static KaguneMotion toukaLeft(KaguneMotion plain, float pitch, boolean air, boolean run) {
        // Comes before the ATTACK_3 guard, so even the third attack drops to ATTACK_DOWN when
        // airborne and aimed down.
        if (air && pitch > DOWN_PITCH) return ATTACK_DOWN;
        if (plain == ATTACK_3) return plain; // third attack is never re-promoted
        // Every plain that is not ATTACK_2 is treated as the first attack in the branches below.
        boolean second = plain == ATTACK_2;
        // Running is tested before aim, so a running ground swing at pitch -25 gets a run variant
        // rather than a high one.
        if (run && !air && pitch > -DOWN_PITCH && pitch < DOWN_PITCH) return second ? ATTACK_RUN_2 : ATTACK_RUN_1;
        // Pitches from -18 up to 20 inclusive leave the plain motion unchanged; pitch -20 with
        // ATTACK_2 gives ATTACK_HIGH_2.
        if (pitch < -18.0F) return second ? ATTACK_HIGH_2 : ATTACK_HIGH_1;
        if (pitch > 20.0F) return second ? ATTACK_MID_2 : ATTACK_MID_1;
        return plain;
    }

    /** Touka twin volley variant chosen by pitch and movement. */
    public static KaguneMotion toukaBoth(float pitch, boolean air, boolean run) {
        // An airborne shot aimed at 30 or less falls through to the plain TWIN_VOLLEY.
        if (air && pitch > DOWN_PITCH) return TWIN_VOLLEY_DOWN;
        // Unlike the other selectors, running here has no pitch band, so any ground pitch while
        // running yields the run variant.
        if (run && !air) return TWIN_VOLLEY_RUN;
        return TWIN_VOLLEY;
    }

    /**
     * Touka directional promotion for the RIGHT lane: airborne drop pitch leads the plunge,
     * running leads a run slash, clear high or low aim swaps the level cut.
     */
    public static KaguneMotion toukaRight(float pitch, boolean air, boolean run) {
        if (air && pitch > DOWN_PITCH) return SLASH_DOWN;
        if (run && !air && pitch > -DOWN_PITCH && pitch < DOWN_PITCH) return SLASH_RUN;
        // Pitch between -18 and 28 inclusive yields WING_SLASH; for example, pitch 25 on the
        // ground is not low enough for SLASH_LOW.
        if (pitch < -18.0F) return SLASH_HIGH;
        return pitch > 28.0F ? SLASH_LOW : WING_SLASH;
    }

    /**
     * Stores the three values given in each constant's declaration; the enum keeps no other
     * per-constant state.
     */
    KaguneMotion(int duration, int impact, String animation) {
        this.duration = duration;
        this.impact = impact;
        this.animation = animation;
    }

    /**
     * A linear, case-sensitive scan over all constants. It returns null for an unknown name, and
     * also for a null name, because name() never equals null. Enum.valueOf would throw in both
     * cases.
     */
    public static KaguneMotion byName(String name) {
        for (KaguneMotion m : values()) {
            if (m.name().equals(name)) return m;
        }
        return null;
    }

    public int duration() {
        return duration;
    }

    public int impact() {
        return impact;
    }

    /** Animation id ("" = no animation). */
    public String animation() {
        return animation;
    }

    /**
     * The light-attack family across the shared, directional, high, running and Nishiki sets;
     * rage, slash and heavy variants are not included.
     */
    public boolean isAttack() {
        return this == ATTACK_1 || this == ATTACK_2 || this == ATTACK_3
                || this == ATTACK_MID_1 || this == ATTACK_MID_2 || this == ATTACK_DOWN
                || this == ATTACK_HIGH_1 || this == ATTACK_HIGH_2 || this == ATTACK_RUN_1
                || this == ATTACK_RUN_2 || this == NISHIKI_ATK_HIGH_1 || this == NISHIKI_ATK_HIGH_2
                || this == NISHIKI_ATK_LOW || this == NISHIKI_ATK_RUN_1 || this == NISHIKI_ATK_RUN_2;
    }

    /**
     * Nishiki LEFT lane: airborne drop pitch leads the down strike, crouching swaps to the low
     * strike, running and high aim pick Nishiki variants, and airborne level aim picks the mid
     * variants. ATTACK_3 is never promoted.
     */
    public static KaguneMotion nishikiLeft(KaguneMotion plain, float pitch, boolean air, boolean run, boolean crouch) {
        // Only the airborne plunge outranks crouching.
        if (air && pitch > DOWN_PITCH) return ATTACK_DOWN;
        // Crouching ignores the airborne flag, so a crouching jump that is not aimed down still
        // gets NISHIKI_ATK_LOW.
        if (crouch) return plain == ATTACK_3 ? ATTACK_3 : NISHIKI_ATK_LOW;
        // Running has no pitch band or ground test here, so it applies in the air too. Any plain
        // other than ATTACK_1 or ATTACK_2 collapses to ATTACK_3; for example, STAB while running
        // returns ATTACK_3.
        if (run) return plain == ATTACK_2 ? NISHIKI_ATK_RUN_2 : plain == ATTACK_1 ? NISHIKI_ATK_RUN_1 : ATTACK_3;
        // The high threshold is -10; pitch -12 with ATTACK_1 gives NISHIKI_ATK_HIGH_1.
        if (pitch < -10.0F) return plain == ATTACK_2 ? NISHIKI_ATK_HIGH_2 : plain == ATTACK_1 ? NISHIKI_ATK_HIGH_1 : ATTACK_3;
        // Reached only with pitch from -10 up to 30 while airborne, since steeper downward aims
        // already returned ATTACK_DOWN.
        if (air) return plain == ATTACK_2 ? ATTACK_MID_2 : plain == ATTACK_1 ? ATTACK_MID_1 : ATTACK_3;
        return plain;
    }

    /** Nishiki RIGHT lane: airborne down > running > high > low > default thrust. */
    public static KaguneMotion nishikiRight(float pitch, boolean air, boolean run) {
        // Running is next, with no band or ground test, so an airborne running thrust not aimed
        // steeply down gets NISHIKI_THRUST_RUN.
        if (air && pitch > DOWN_PITCH) return NISHIKI_THRUST_DOWN;
        if (run) return NISHIKI_THRUST_RUN;
        if (pitch < -10.0F) return NISHIKI_THRUST_HIGH;
        if (pitch > 30.0F) return NISHIKI_THRUST_LOW;
        // Pitch from -10 to 30 inclusive returns the shared HEAVY_ONE, not a Nishiki-named thrust.
        return HEAVY_ONE;
    }

    /**
     * Rize LEFT lane: a first or second slash is promoted once aimed clearly high or down,
     * or while running; same rules as Touka's LEFT lane.
     */
    public static KaguneMotion rizeLeft(KaguneMotion plain, float pitch, boolean air, boolean run) {
        // Same ordering and thresholds as toukaLeft, so the two selectors give the same result for
        // the same inputs.
        if (air && pitch > DOWN_PITCH) return ATTACK_DOWN;
        if (plain == ATTACK_3) return plain;
        boolean second = plain == ATTACK_2;
        if (run && !air && pitch > -DOWN_PITCH && pitch < DOWN_PITCH) return second ? ATTACK_RUN_2 : ATTACK_RUN_1;
        if (pitch < -18.0F) return second ? ATTACK_HIGH_2 : ATTACK_HIGH_1;
        if (pitch > 20.0F) return second ? ATTACK_MID_2 : ATTACK_MID_1;
        return plain;
    }

    /** Rize RIGHT lane: airborne drop plunge, running stab, rising cut when aimed high, otherwise stab. */
    public static KaguneMotion rizeRight(float pitch, boolean air, boolean run) {
        // Plunge, then running band, then aim, the same order as yamoriRight.
        if (air && pitch > DOWN_PITCH) return HEAVY_DOWN;
        if (run && !air && pitch > -DOWN_PITCH && pitch < DOWN_PITCH) return HEAVY_RUN;
        // Unlike yamoriRight, level and downward ground aims both give HEAVY_ONE; only pitch below
        // -18 gives HEAVY_HIGH.
        return pitch < -18.0F ? HEAVY_HIGH : HEAVY_ONE;
    }

    /** Whether this motion holds a grabbed victim. */
    public boolean isHold() {
        // Six motions count as holding, including GRAB, which is only 10 ticks long; other motions
        // using the kagune_hold animation, such as RIZE_EMBRACE, are not included.
        return this == GRAB || this == HOLD || this == REND
                || this == SQUEEZE || this == SCRUFF || this == COIL;
    }

    /** Number of FLURRY hits per kagune type. */
    public static int flurryHits(KaguneType type) {
        // The switch expression has no default, so adding a KaguneType constant stops this from
        // compiling until a case is added.
        return switch (type) {
            case UKAKU -> 8;
            case RINKAKU -> 6;
            case BIKAKU -> 5;
            case KOUKAKU -> 4;
        };
    }

    /** FLURRY hit interval per kagune type. */
    public static int flurryEvery(KaguneType type) {
        // Pairs with flurryHits as 8×2, 6×3, 5×3 and 4×4 per type; as with flurryHits, a new
        // KaguneType needs a case here.
        return switch (type) {
            case UKAKU -> 2;
            case RINKAKU, BIKAKU -> 3;
            case KOUKAKU -> 4;
        };
    }

    /** Guard feedback motions. */
    public boolean isGuardSignal() {
        // All four have zero impact and an empty animation id.
        return this == BLOCK || this == PARRY || this == GUARD_BREAK || this == GUARD_HIT;
    }

    /**
     * Bounds-checked so that a negative or too-large ordinal returns NONE instead of throwing;
     * values() builds a new array on each call.
     */
    public static KaguneMotion byOrdinal(int ordinal) {
        KaguneMotion[] all = values();
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : NONE;
    }
}
