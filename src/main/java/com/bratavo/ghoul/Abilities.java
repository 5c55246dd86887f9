/*
 * Holds every ghoul ability as a Def, filled into per-kind stage pools and kakuja wheels by the
 * static blocks, and turns a key press into a move. cast and flurry check the player, take RC,
 * spend a charge or set the flurry cooldown and report it to the client, broadcast a motion, then
 * hand the move to the line's own class or a kakuja handler. Stage or kakuja phase picks a kit of
 * up to seven Defs, and each Def's steps past its opening stage scale cost, cooldown, charges and
 * reach. The remaining helpers pick targets, deal scaled kagune damage and run timed effects
 * through Tasks.
 */
package com.bratavo.ghoul;

import com.bratavo.entity.UkakuShardEntity;
import com.bratavo.network.CooldownPayload;
import com.bratavo.registry.ModDamageTypes;
import com.bratavo.registry.ModParticles;
import com.bratavo.registry.ModSounds;
import com.bratavo.registry.ModTags;
import com.bratavo.util.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1531;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1928;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2389;
import net.minecraft.class_239;
import net.minecraft.class_2390;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_3959;

import org.joml.Vector3f;

/**
 * The moves themselves, and the registry the wheel draws from.
 */
public final class Abilities {

    /** Cooldown of the flurry, in ticks. */
    public static final int FLURRY_COOLDOWN = 220;

    /** Base RC cost of the flurry. */
    public static final float FLURRY_RC = 24F;

    /** Lowest level at which the flurry can be used. */
    public static final int FLURRY_LEVEL = 1;

    /** The cooldown slot the flurry reports on. */
    public static final int FLURRY_SLOT = 7;

    /** Wears down worn armour, poisons the target and shows it. */
    static void venom(class_3218 level, class_1309 target,
                      int wear, int ticks) {
        // Only slots whose group equals class_1304.class_1305.field_6178 are worn down. Empty
        // stacks and stacks that fail method_7963 are skipped, and each remaining stack loses wear
        // points.
        for (class_1304 slot : class_1304.values()) {
            if (slot.method_5925() != class_1304.class_1305.field_6178) continue;
            class_1799 worn = target.method_6118(slot);
            if (!worn.method_7960() && worn.method_7963()) {
                worn.method_7970(wear, target, slot);
            }
        }
        // The effect runs for the given ticks at amplifier 1. The particles rise from 0.4 above
        // the body's centre and the sound plays at the centre itself.
        target.method_6092(new class_1293(class_1294.field_5899, ticks, 1));
        class_243 c = target.method_5829().method_1005();
        level.method_14199(class_2398.field_11251, c.field_1352, c.field_1351 + 0.4, c.field_1350, 5,
                0.2D, 0.3D, 0.2D, 0.01D);
        level.method_43128(null, c.field_1352, c.field_1351, c.field_1350, class_3417.field_15102,
                class_3419.field_15248, 0.5F, 1.6F);
    }

    /**
     * Bleed deadlines in world ticks, keyed by body UUID. bleed writes now + 80, bleeding compares
     * that against the body's world time, and the running bleed task removes the entry when it
     * ends.
     */
    private static final Map<UUID, Long> BLEEDING = new HashMap<>();

    /**
     * Carapace deadlines in world ticks, keyed by body UUID. shell writes them and carapace reads
     * them; a lapsed entry stays in the map and simply tests false.
     */
    private static final Map<UUID, Long> CARAPACE = new HashMap<>();

    /** Forgets the Yamori's move ticks; they count world ticks, which start over in another world. */
    public static void clear() {
        YamoriMoves.clear();
    }

    /**
     * Packs a dust particle's 0 to 1 channels into 0xRRGGBB, scaling each by 255 and truncating.
     * For example (1.0, 0.5, 0.0) gives 255, 127 and 0, which is 0xFF7F00. Any other particle gets
     * a fixed red.
     */
    static int tint(class_2394 particle) {
        if (particle instanceof class_2390 dust) {
            Vector3f c = dust.method_59843();
            return (int) (c.x() * 255) << 16
                 | (int) (c.y() * 255) << 8
                 |  (int) (c.z() * 255);
        }
        return 0xE0202A;
    }

    static void ring(class_3218 level, class_2394 particle,
                     class_243 center, double radius, int points) {
        // Only the particle's colour reaches Fx.ring, so a non-dust particle draws in tint's
        // fallback red.
        Fx.ring(level, tint(particle), center, radius);
    }

    static void line(class_3218 level, class_2394 particle,
                     class_243 a, class_243 b, double step) {
        // Draws a streak from a to b and a burst at b, both in the particle's tint.
        Fx.streak(level, tint(particle), a, b);
        Fx.burst(level, tint(particle), b, 1.3F);
    }

    static void sound(class_3218 level, class_243 at, class_3414 sound,
                      float volume, float pitch) {
        // Plays at the exact point with no source entity, in the same category the other sound
        // calls in this class use.
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, sound,
                class_3419.field_15248, volume, pitch);
    }

    /** Everything along the segment that can be seen from its start, nearest first. */
    static List<class_1309> along(class_3222 caster, class_243 a, class_243 b, double radius) {
        // The broad search is in() over the segment's box grown by radius + 1. Each candidate's
        // own box is then grown by at most 0.5, and the body is kept if the segment clips that box
        // or the start lies inside it, and only if it can be seen from a.
        List<class_1309> hit = new ArrayList<>();
        for (class_1309 e : in(caster, new class_238(a, b).method_1014(radius + 1))) {
            class_238 box = e.method_5829().method_1014(Math.min(radius, 0.5));
            if (box.method_992(a, b).isPresent() || box.method_1006(a)) {
                if (!seen(caster, a, e)) continue;
                hit.add(e);
            }
        }
        // Sorting by distance from the start lets aimed take the first element as the nearest
        // body.
        hit.sort(Comparator.comparingDouble(other -> other.method_5707(a)));
        return hit;
    }

    /** The line's sound on a cast, with a little random pitch. */
    static void voice(class_3222 player, KaguneKind kind) {
        // The switch lists every KaguneKind constant and has no default, so a new kind cannot
        // compile until it is given a cue here.
        class_3414 cue = switch (kind) {
            case RIZE          -> ModSounds.RINKAKU_SQUELCH;
            case YAMORI        -> ModSounds.YAMORI_WRITHE;
            case TOUKA         -> ModSounds.UKAKU_FLAP;
            case AYATO         -> ModSounds.UKAKU_CRACKLE;
            case TSUKIYAMA     -> ModSounds.KOUKAKU_CLANG;
            case NISHIKI       -> ModSounds.BIKAKU_COIL;
        };
        // Touka, Tsukiyama and Nishiki take the default pitch. The random term adds up to ±0.075,
        // so Rize ranges from 1.075 to 1.225.
        float pitch = switch (kind) {
            case RIZE      -> 1.15F;
            case YAMORI    -> 1.0F;
            case AYATO     -> 0.9F;
            default        -> 1.0F;
        };
        sound(player.method_51469(), player.method_19538(), cue, 0.55F,
              pitch + (player.method_59922().method_43057() - 0.5F) * 0.15F);
    }

    /** An ability: its icon, cost, cooldown, motion and the stages it is open at. */
    public record Def(String id, KaguneKind kind, int icon, float rcCost,
                      int cooldown, KaguneMotion motion, KaguneStage from,
                      KaguneStage until, String next, int charges) {
        /**
         * The translation key is ability.bratavo. followed by the id, for example
         * ability.bratavo.hammer.
         */
        public class_2561 displayName() {
            return class_2561.method_43471("ability.bratavo." + id);
        }

        /**
         * Turns the level into a stage through KaguneStage.forLevel, then applies the stage test.
         */
        public boolean openAt(int level) { return openAt(KaguneStage.forLevel(level)); }

        public boolean openAt(KaguneStage stage) {
            return stage.ordinal() >= from.ordinal()
                    && (until == null || stage.ordinal() < until.ordinal());
        }

        /** The stage that opens this ability. */
        public KaguneStage stage() { return from; }

        /** How many stages past the one that opens it. */
        public int steps(KaguneStage stage) {
            // Gives zero at or before the opening stage, so a stage below from never turns the
            // discounts into surcharges.
            return Math.max(0, stage.ordinal() - from.ordinal());
        }

        /** Every stage past the first makes it a little cheaper. */
        public float cost(KaguneStage stage) {
            return rcCost * (1F - 0.10F * steps(stage));
        }

        /** …and a little sooner to use again. */
        public int cooldownAt(KaguneStage stage) {
            // Twelve percent shorter per step, rounded, and never below 10 ticks. A 100-tick
            // cooldown three steps in gives round(100 × 0.64) = 64.
            return Math.max(10, Math.round(cooldown * (1F - 0.12F * steps(stage))));
        }

        /** …and every second stage adds a charge. */
        public int chargesAt(KaguneStage stage) {
            // The division is on integers. Two base charges stay two after one step and become
            // three after two or three steps.
            return charges + steps(stage) / 2;
        }

        /** …and reaches a quarter further per stage. */
        public float span(KaguneStage stage) {
            // Two steps past the opening stage give 1.5 times the base reach.
            return 1F + 0.25F * steps(stage);
        }
    }

    /**
     * Stage pools indexed by KaguneKind ordinal and filled by def in the second static block. The
     * order of the def calls is the order kit and the wheel use.
     */
    private static final List<Def>[] POOL = new List[KaguneKind.values().length];

    /** Kakuja techniques answer to their own wheel. */
    private static final List<Def>[] KAKUJA =
            new List[KaguneKind.values().length];
    /**
     * The kakuja phase that opens each technique id. kakujaKit reads it with 1 as the default and
     * caps it at 2.
     */
    private static final Map<String, Integer> KAKUJA_PHASE = new HashMap<String, Integer>();

    /** Whether kakuja techniques are also gated by rating, not only by phase. */
    public static final boolean KAKUJA_BY_RANK = false;

    /** Ratings some kakuja techniques need when gated by rank. */
    private static final Map<String, GhoulRating> KAKUJA_RANK = new HashMap<String, GhoulRating>();

    /** Players whose casts skip cooldowns. */
    public static final Set<UUID> NO_COOLDOWN =
            ConcurrentHashMap.newKeySet();

    /**
     * Every kakuja technique is stored as open from stage I, with no successor and one charge. Its
     * real gate is the phase kept in KAKUJA_PHASE.
     */
    private static void kakuja(KaguneKind kind, int phase, int icon, String id, float rcCost,
                               int cooldown, KaguneMotion motion) {
        KAKUJA[kind.ordinal()].add(new Def(id, kind, icon, rcCost, cooldown, motion,
                KaguneStage.I, null, null, 1));
        KAKUJA_PHASE.put(id, phase);
    }

    static {
        // Static blocks run in textual order, after POOL, KAKUJA and the maps above are created.
        // The per-kind lists must exist before any kakuja call adds to them.
        for (KaguneKind kind : KaguneKind.values()) {
            KAKUJA[kind.ordinal()] = new ArrayList<Def>();
        }

        kakuja(KaguneKind.YAMORI,   1, 100, "kakuja_ram", 22, 160, KaguneMotion.TITAN_PUNCH);
        kakuja(KaguneKind.YAMORI,   1, 101, "kakuja_backhand", 20, 160, KaguneMotion.RAM_CHARGE);
        kakuja(KaguneKind.YAMORI,   1, 102, "kakuja_maul",32, 300, KaguneMotion.LEAP);
        kakuja(KaguneKind.YAMORI,   2, 103, "kakuja_uppercut",24, 200, KaguneMotion.LAUNCHER);
        kakuja(KaguneKind.YAMORI,   2, 104, "kakuja_roar",22, 260, KaguneMotion.KAKUJA_ROAR);
        kakuja(KaguneKind.YAMORI,   2, 105, "kakuja_through",30, 320, KaguneMotion.KAKUJA_THROUGH);

        kakuja(KaguneKind.NISHIKI,   1,  11, "kakuja_bite",   22, 120, KaguneMotion.VIPER);
        kakuja(KaguneKind.NISHIKI,   1,  13, "kakuja_heel_wave", 20, 120, KaguneMotion.HEEL_WAVE);
        kakuja(KaguneKind.NISHIKI,   1,  12, "kakuja_tremor", 18, 100, KaguneMotion.TREMOR);
        kakuja(KaguneKind.NISHIKI,   2,  15, "kakuja_lacerate",26, 175, KaguneMotion.LACERATE);
        kakuja(KaguneKind.NISHIKI,   2,  14, "kakuja_carapace",28, 210, KaguneMotion.RIPOSTE);
        kakuja(KaguneKind.NISHIKI,   2,   9, "kakuja_scorpion",26, 220, KaguneMotion.SCORPION_CHARGE);

        kakuja(KaguneKind.TOUKA,    1, 200, "kakuja_crescent",16, 120, KaguneMotion.CRESCENT);
        kakuja(KaguneKind.TOUKA,    1, 201, "kakuja_hare",  18, 140, KaguneMotion.HARE);
        kakuja(KaguneKind.TOUKA,    1, 202, "kakuja_thorns",18, 160, KaguneMotion.THORNS);
        kakuja(KaguneKind.TOUKA,1, 205, "kakuja_somersault", 18, 140, KaguneMotion.SOMERSAULT);
        kakuja(KaguneKind.TOUKA,    2, 206, "kakuja_whirl", 34, 400, KaguneMotion.TOUKA_WHIRL);

        kakuja(KaguneKind.RIZE,    1, 207, "kakuja_rize_ram", 22, 210, KaguneMotion.MAW_RAM);
        kakuja(KaguneKind.RIZE,    1, 208, "kakuja_rize_snatch", 18, 130, KaguneMotion.MAW_LASH);
        kakuja(KaguneKind.RIZE,    1, 209, "kakuja_rize_reap", 22, 155, KaguneMotion.MAW_REAP);
        kakuja(KaguneKind.RIZE,    2, 210, "kakuja_rize_feast", 24, 190, KaguneMotion.MAW_AMBUSH);

        // Only these two ids carry a rating, so every other kakuja technique passes kakujaOpens.
        // The map only takes effect while KAKUJA_BY_RANK is true.
        KAKUJA_RANK.put("kakuja_rize_snatch", GhoulRating.A);
        KAKUJA_RANK.put("kakuja_rize_feast",  GhoulRating.S);
        kakuja(KaguneKind.AYATO, 1, 107, "kakuja_ayato_volley",   18, 120, KaguneMotion.AYATO_K_VOLLEY);
        kakuja(KaguneKind.AYATO, 1, 108, "kakuja_ayato_hook",     18, 140, KaguneMotion.AYATO_K_HOOK);
        kakuja(KaguneKind.AYATO, 1, 109, "kakuja_ayato_plant",    20, 160, KaguneMotion.AYATO_K_PLANT);
        kakuja(KaguneKind.AYATO, 2, 110, "kakuja_ayato_tear",     26, 220, KaguneMotion.AYATO_K_TEAR);
        kakuja(KaguneKind.AYATO, 2, 111, "kakuja_ayato_hundred",  34, 400, KaguneMotion.AYATO_K_HUNDRED);
    }

    static {
        // Each kind needs its own list before def appends to it. byId, kit and pool all index
        // these lists by ordinal.
        for (KaguneKind kind : KaguneKind.values()) {
            POOL[kind.ordinal()] = new ArrayList<>();
        }
        KaguneStage I = KaguneStage.I, II = KaguneStage.II, III = KaguneStage.III, IV = KaguneStage.IV;

        // Each row gives kind, icon, id, base RC cost, base cooldown in ticks, motion, opening
        // stage, closing stage or null, successor id or null, and base charges. Icons under 100
        // pick a column in the kind's own row.
        def(KaguneKind.RIZE,    6, "rize_sling",   14, 150, KaguneMotion.RIZE_SLING,
                I, null, null, 1);
        def(KaguneKind.RIZE,    2, "rize_impale",  15, 180, KaguneMotion.RIZE_IMPALE,
                I, null, null, 1);
        def(KaguneKind.RIZE,    1, "rize_stabs",   17, 160, KaguneMotion.RIZE_STABS,
                I, null, null, 1);
        def(KaguneKind.RIZE,    4, "rize_snatch",  20, 200, KaguneMotion.RIZE_SNATCH,
                I, null, null, 1);
        def(KaguneKind.RIZE,    8, "rize_embrace", 24, 280, KaguneMotion.RIZE_EMBRACE,
                II, null, null, 1);
        def(KaguneKind.RIZE,9, "rize_pounce", 28, 300, KaguneMotion.RIZE_POUNCE,
                II, null, null, 1);

        def(KaguneKind.YAMORI,    0, "hammer",       15, 100, KaguneMotion.HAMMER,    I, null, null, 1);
        def(KaguneKind.YAMORI,    12, "vise",   20, 140, KaguneMotion.YAMORI_REND,   I, null, null, 1);
        def(KaguneKind.YAMORI,    8, "charge",   15, 120, KaguneMotion.LUNGE,    I, null, null, 1);
        def(KaguneKind.YAMORI,     13, "rebound", 11,  80, KaguneMotion.REBOUND,   I, null, null, 1);
        def(KaguneKind.YAMORI,   10, "intercept", 18, 160, KaguneMotion.IMPALE_RUN,II, null, null, 1);
        def(KaguneKind.YAMORI,   14, "counter",        20, 200, KaguneMotion.COUNTER,          III, null, null, 1);
        def(KaguneKind.YAMORI,  7, "frenzy",       33, 420, KaguneMotion.RAMPAGE,  IV, null, null, 1);

        // The volley starts with two charges; chargesAt adds one more for every two stages past I.
        def(KaguneKind.TOUKA,      0, "shard_volley", 12,  50, KaguneMotion.VOLLEY, I, null, null, 2);
        def(KaguneKind.TOUKA, 3, "wing_flare",   22, 160, KaguneMotion.FLARE,         I, null, null, 1);
        def(KaguneKind.TOUKA,   11, "shard_mines",  20, 200, KaguneMotion.MINES,          I, null, null, 1);
        def(KaguneKind.TOUKA,    10, "feather_anchor",14, 100, KaguneMotion.ANCHOR,      I, null, null, 2);
        def(KaguneKind.TOUKA, 4, "wing_comet",   24, 220, KaguneMotion.COMET,        II, null, null, 1);
        def(KaguneKind.TOUKA,   9, "shard_flurry", 22, 240, KaguneMotion.SHARD_FLURRY, II, null, null, 1);

        def(KaguneKind.AYATO,    0, "ayato_burst",  14, 100, KaguneMotion.AYATO_BURST, I, null, null, 1);
        def(KaguneKind.AYATO,    1, "ayato_kick",   14, 120, KaguneMotion.AYATO_KICK, I, null, null, 1);
        def(KaguneKind.AYATO,  6, "ayato_sense",  8, 300, KaguneMotion.AYATO_SENSE,          I, null, null, 1);
        def(KaguneKind.AYATO,    2, "ayato_rain",   22, 240, KaguneMotion.AYATO_RAIN,    I, null, null, 1);
        def(KaguneKind.AYATO, 9, "ayato_spikes", 20, 180, KaguneMotion.AYATO_SPIKES,        II, null, null, 1);
        def(KaguneKind.AYATO,   3, "ayato_rabbit", 24, 240, KaguneMotion.AYATO_RABBIT,          II, null, null, 1);
        def(KaguneKind.AYATO,   4, "ayato_drones",  32, 360, KaguneMotion.AYATO_DRONES,  III, null, null, 1);

        def(KaguneKind.TSUKIYAMA,  0, "coupe",      12,  80, KaguneMotion.COUPE,      I, null, null, 1);
        def(KaguneKind.TSUKIYAMA,  2, "fleche",     16, 160, KaguneMotion.FLECHE,     I, null, null, 1);
        def(KaguneKind.TSUKIYAMA,  1, "remise",     14, 120, KaguneMotion.CORPS,      I, null, null, 1);
        def(KaguneKind.TSUKIYAMA,  3, "vrille",     20, 200, KaguneMotion.VRILLE,     I, null, null, 1);
        def(KaguneKind.TSUKIYAMA, 10, "balestra",   18, 180, KaguneMotion.BALESTRA,   II, null, null, 1);
        def(KaguneKind.TSUKIYAMA,  6, "moulinet",   24, 240, KaguneMotion.MOULINET,   III, null, null, 1);
        def(KaguneKind.TSUKIYAMA,  4, "gourmet",     34, 360, KaguneMotion.GOURMET,    IV, null, null, 1);

        // Whip and sting grow into their successors at the stage named by "until".
        def(KaguneKind.NISHIKI,  0, "whip",      14,  85, KaguneMotion.WHIP,    I,  III, "serpent_lash", 1);
        // serpent_lash opens exactly at the stage where whip closes. The wheel therefore never
        // shows both, and grown(whip, III) lands on serpent_lash.
        def(KaguneKind.NISHIKI, 10, "serpent_lash", 16, 100, KaguneMotion.NISHIKI_WHIP_DOUBLE, III, null, null, 2);
        def(KaguneKind.NISHIKI,  1, "sting",        16, 110, KaguneMotion.STING, I,  II, "twin_impale",   1);
        // twin_impale opens at II, the stage where sting closes, so it takes over sting's place in
        // the kit from then on.
        def(KaguneKind.NISHIKI,    7, "twin_impale",      18, 120, KaguneMotion.STING,      II, null, null, 1);
        def(KaguneKind.NISHIKI,  6, "tail_vault",      12,  85, KaguneMotion.VAULT, I, null, null, 2);
        def(KaguneKind.NISHIKI,  2, "kick",    20, 150, KaguneMotion.KICK,    I, null, null, 1);
        def(KaguneKind.NISHIKI,  3, "pendulum",       22, 185, KaguneMotion.NISHIKI_PENDULUM,       II, null, null, 1);
        def(KaguneKind.NISHIKI,   8, "coil",      24, 220, KaguneMotion.GRAB,  III, null, null, 1);
        def(KaguneKind.NISHIKI,  4, "viper_rush", 30, 275, KaguneMotion.VIPER, IV, null, null, 1);

    }

    private static void def(KaguneKind kind, int icon, String id, float rcCost, int cooldown,
                            KaguneMotion motion, KaguneStage from, KaguneStage until, String next,
                            int charges) {
        // Appends to the kind's list, so list order is the order of the def calls.
        POOL[kind.ordinal()].add(new Def(id, kind, icon, rcCost, cooldown, motion, from, until, next, charges));
    }

    private Abilities() {}

    /** How many stages the player stands past the one that opens this ability. */
    static int steps(class_3222 player, String id) {
        // Looks the id up in the player's own kind, stage pool first and then the kakuja wheel. An
        // unknown id gives 0 steps, which leaves every stage-based scaling at its base.
        GhoulData data = Kagune.data(player);
        Def def = Abilities.byId(data.getKind(), id);
        return def == null ? 0 : def.steps(data.getStage());
    }

    /** The further the form, the wider its reach. */
    static float span(class_3222 player, String id) {
        // Uses the same 25 percent per step as Def.span, but works from the player's data and an
        // id.
        return 1F + 0.25F * steps(player, id);
    }

    /** The abilities open to this body right now: the kakuja wheel while awakened, else the stage kit. */
    public static List<Def> kit(GhoulData data) {
        // Outside the kakuja, only kind and stage decide the kit.
        if (!data.isKakujaActive()) return kit(data.getKind(), data.getStage());
        // kakujaKit builds a fresh list, so the rank filter below removes entries from that copy
        // and never from KAKUJA.
        List<Def> out = kakujaKit(data.getKind(), data.kakujaPhase());
        int rank = GhoulRating.forLevel(data.getLevel()).ordinal();
        // While KAKUJA_BY_RANK is false the predicate is false for every def, and nothing is
        // removed.
        out.removeIf(def -> KAKUJA_BY_RANK && !kakujaOpens(def.id(), rank));
        return out;
    }

    /** Whether a kakuja technique is open at the given rating. */
    public static boolean kakujaOpens(String id, int rank) {
        // An id missing from KAKUJA_RANK has no requirement. Otherwise the given rank ordinal must
        // be at least the required rating's ordinal.
        GhoulRating needs = KAKUJA_RANK.get(id);
        return needs == null || needs.ordinal() <= rank;
    }

    /** The kakuja techniques opened by the given phase, at most seven. */
    public static List<Def> kakujaKit(KaguneKind kind, int phase) {
        // Phases below 1 count as 1, and recorded phases above 2 count as 2. Phase 1 therefore
        // opens only the phase-1 techniques, and any phase of 2 or more opens all of them. For
        // YAMORI, phase 1 gives ram, backhand and maul, and phase 2 adds uppercut, roar and
        // through.
        List<Def> out = new ArrayList<>();
        for (Def def : KAKUJA[kind.ordinal()]) {
            int opens = Math.min(KAKUJA_PHASE.getOrDefault(def.id(), 1), 2);
            // Anything past seven is dropped, matching the slot range 0 to 6 that cast accepts.
            if (opens <= Math.max(1, phase) && out.size() < 7) out.add(def);
        }
        return out;
    }

    /** The abilities open at a stage, at most seven. */
    public static List<Def> kit(KaguneKind kind, KaguneStage stage) {
        // Keeps pool order and stops adding at seven. Nishiki at III gets serpent_lash,
        // twin_impale, tail_vault, kick, pendulum and coil; IV adds viper_rush as the seventh.
        List<Def> out = new ArrayList<>();
        for (Def def : POOL[kind.ordinal()]) {
            if (def.openAt(stage) && out.size() < 7) out.add(def);
        }
        return out;
    }

    /** One ability of the first-stage kit by its index. */
    public static Def get(KaguneKind kind, int slot) {
        List<Def> kit = kit(kind, KaguneStage.I);
        return slot >= 0 && slot < kit.size() ? kit.get(slot) : null;
    }

    /** The pool, in the order the wheel shows it. */
    public static List<Def> pool(KaguneKind kind) { return POOL[kind.ordinal()]; }

    /** The form an ability has grown into by a level. */
    public static Def grown(Def def, int level) { return grown(def, KaguneStage.forLevel(level)); }

    /** Follows the chain of successors an ability has grown into by a stage. */
    public static Def grown(Def def, KaguneStage stage) {
        // Moves to the successor only while the stage has reached the current form's until. Whip
        // at II stays whip, and at III it becomes serpent_lash. The guard allows at most four
        // moves, and a successor id that byId cannot find leaves the last form found.
        int guard = 0;
        while (def != null && def.next() != null && def.until() != null
                && stage.ordinal() >= def.until().ordinal() && guard++ < 4) {
            Def next = byId(def.kind(), def.next());
            if (next == null) break;
            def = next;
        }
        return def;
    }

    /** One ability by its wheel slot, already open. */
    public static Def get(GhoulData data, int slot) {
        // Matches on the key each def sits on rather than its list index, so pinned kakuja
        // techniques answer on their pinned key. Null when no def maps to the slot.
        var kit = kit(data);
        for (int i = 0; i < kit.size(); i++) {
            if (keySlot(kit.get(i), i) == slot) return kit.get(i);
        }
        return null;
    }

    /** The key a technique sits on; some kakuja techniques are pinned to a fixed one. */
    public static int keySlot(Def def, int index) {
        // In Touka's kakuja list, somersault and whirl sit at indices 3 and 4 but answer on keys 5
        // and 6, which leaves keys 3 and 4 empty. Rize's reap and feast are pinned to the indices
        // they already hold.
        return switch (def.id()) {
            case "kakuja_somersault" -> 5;
            case "kakuja_whirl"      -> 6;
            case "kakuja_rize_reap"  -> 2;
            case "kakuja_rize_feast" -> 3;
            default -> index;
        };
    }

    /** Where a given form answers on the wheel, or {@code -1} if it is not open. */
    public static int slotOf(GhoulData data, String id) {
        // Returns the key, not the list index, to match get(data, slot).
        var kit = kit(data);
        for (int i = 0; i < kit.size(); i++) {
            if (kit.get(i).id().equals(id)) return keySlot(kit.get(i), i);
        }
        return -1;
    }

    /** One ability by id, from the stage pool or the kakuja wheel. */
    public static Def byId(KaguneKind kind, String id) {
        // Searches the stage pool first, then the kakuja wheel, so an id present in both resolves
        // to the pool entry. Null when neither list has it.
        for (Def d : POOL[kind.ordinal()]) {
            if (d.id().equals(id)) return d;
        }
        for (Def d : KAKUJA[kind.ordinal()]) {
            if (d.id().equals(id)) return d;
        }
        return null;
    }

    /** How many techniques answer to this body. */
    public static int count(GhoulData data) { return kit(data).size(); }

    /** Its column on the icon strip. */
    public static int iconColumn(Def def) { return def.icon() % 100; }

    /** Its row: its line's, or one of the extra rows past the lines for icons of 100 and up. */
    public static int iconRow(Def def) {
        // Icons of 100 and up land in rows past the six kind rows. Icon 100 goes to row 6, column
        // 0, and icon 205 to row 7, column 5. Icon 11 stays in its kind's row at column 11.
        return def.icon() >= 100
                ? KaguneKind.values().length + def.icon() / 100 - 1
                : def.kind().ordinal();
    }

    /**
     * Every key release goes to ToukaMoves.release, whatever the slot.
     */
    public static void release(class_3222 player, int slot) { ToukaMoves.release(player); }

    /**
     * Handles one press of a wheel key. It checks the player and the key, finds the def by key,
     * lets pending follow-ups through, tests charges and line refusals, takes RC, spends a charge
     * and reports the cooldown, then shows the motion and runs the move. Returns true only when
     * the press was used.
     */
    public static boolean cast(class_3222 player, int slot) {
        // There are seven wheel keys, 0 to 6; any other value is ignored.
        if (slot < 0 || slot >= 7) return false;
        GhoulData data = Kagune.data(player);
        // These refusals give no hint: non-ghouls, a player failing method_5805 or passing
        // method_7325, and a lost mind. Only a sheathed kagune gets a message.
        if (!data.isGhoul() || !player.method_5805() || player.method_7325() || data.mindLost()) return false;
        if (!data.isKaguneActive()) {
            Kagune.hint(player, "message.bratavo.release_first");
            return false;
        }
        // World time is read once, so the charge check, the spend and the cooldown sent to the
        // client all use the same tick.
        long now = player.method_37908().method_8510();
        Def def = get(data, slot);
        if (def == null) return false;

        // Nothing answers while the kakuja is still growing.
        if (Kagune.kakujaGrowing(player)) {
            Kagune.hint(player, "message.bratavo.kakuja_growing");
            return false;
        }
        KaguneStage stage = data.getStage();
        // Grown forms come back sooner.
        int charge = def.cooldownAt(stage);
        // Players in NO_COOLDOWN skip the charge check and are sent a zero cooldown, but they
        // still pay RC.
        boolean free = NO_COOLDOWN.contains(player.method_5667());

        // A pending follow-up takes the press without spending a charge.
        if (data.getKind() == KaguneKind.YAMORI && data.isKakujaActive() && YamoriMoves.followUp(player, def)) return true;
        // Follow-ups are checked before charges, so they go through with every charge spent and
        // cost no RC.
        if (data.getKind() == KaguneKind.RIZE && data.isKakujaActive() && RizeKakuja.followUp(player, def)) return true;
        // chargesReady gets the stage-scaled cooldown and charge count. With fewer than one charge
        // ready, the press is refused without a hint.
        if (!free && data.chargesReady(slot, now, charge, def.chargesAt(stage)) < 1) {
            return false;
        }
        // These two Yamori moves share one refusal message when YamoriMoves says they cannot
        // start.
        if (def.id().equals("charge") && !YamoriMoves.canCharge(player)) {
            Kagune.hint(player, "message.bratavo.charge_no_hold");
            return false;
        }
        if (def.id().equals("rebound") && !YamoriMoves.canRebound(player)) {
            Kagune.hint(player, "message.bratavo.charge_no_hold");
            return false;
        }
        // Awakened Yamori techniques and un-awakened Rize moves can be refused with a reason,
        // which is shown to the player as a hint.
        if (data.getKind() == KaguneKind.YAMORI && data.isKakujaActive()
                && def.id().startsWith("kakuja_")) {
            String none = YamoriMoves.refusal(player, def);
            if (none != null) { Kagune.hint(player, none); return false; }
        }
        if (data.getKind() == KaguneKind.RIZE && !data.isKakujaActive()) {
            String refusal = RizeMoves.refusal(player, def);
            if (refusal != null) { Kagune.hint(player, refusal); return false; }
        }
        // RC is taken only after every refusal, so a refused press costs nothing. The def's stage
        // cost passes through KaguneTraits.cost before tryConsumeRc, and players with
        // Kagune.freeRc pay nothing.
        if (!Kagune.freeRc(player) && !data.tryConsumeRc(KaguneTraits.cost(data, def.cost(stage)))) {
            Kagune.hint(player, "message.bratavo.no_rc");
            return false;
        }
        // The client is sent the remaining ticks, read back from cooldownEnd after the charge is
        // spent, or zero for free casts.
        if (free) {
            ServerPlayNetworking.send(
                    player, new CooldownPayload(slot, 0));
        } else {
            data.spendCharge(slot, now, charge);
            ServerPlayNetworking.send(
                    player, new CooldownPayload(slot, (int) (data.cooldownEnd(slot) - now)));
        }

        // An awakened Nishiki cast makes KaguneAttacks forget this player before the new motion is
        // broadcast.
        if (data.getKind() == KaguneKind.NISHIKI && data.isKakujaActive()) {
            KaguneAttacks.forget(player);
        }
        // Yamori always picks its motion through YamoriMoves. Un-awakened Touka, Nishiki and Ayato
        // pick theirs through their own classes, and every other case uses the def's own motion.
        Kagune.broadcastMotion(player,
                data.getKind() == KaguneKind.YAMORI
                        ? YamoriMoves.motion(player, def)
                    : (data.getKind() == KaguneKind.TOUKA && !data.isKakujaActive()
                            ? ToukaMoves.motion(player, def)
                    : (data.getKind() == KaguneKind.NISHIKI && !data.isKakujaActive()
                            ? NishikiMoves.motion(player, def)
                    : (data.getKind() == KaguneKind.AYATO && !data.isKakujaActive()
                            ? AyatoMoves.motion(player, def)
                    : def.motion()))));
        // The voice, the move itself and the windup effect all run in the same tick.
        voice(player, data.getKind());
        execute(player, def);
        // The release effect waits for the def's own motion impact, at least one tick, even when a
        // different motion was broadcast above.
        AbilityFx.windup(player, def);
        // The release effect plays when the motion reaches its impact frame.
        Tasks.later(player.method_51469(), Math.max(1, def.motion().impact()),
                () -> AbilityFx.release(player, def));
        return true;
    }

    /**
     * Offers the def to each line's handler in turn; a handler that returns true has dealt with
     * it. Nishiki, Tsukiyama and Yamori are asked whatever the kakuja state, while Rize, Touka and
     * Ayato are asked only outside the kakuja. Whatever is left is matched by id below.
     */
    private static void execute(class_3222 p, Def def) {
        class_3218 world = p.method_51469();
        int impact = def.motion().impact();

        // Each line handles its own moves first; the rest are kakuja techniques.
        if (Kagune.data(p).getKind() == KaguneKind.NISHIKI && NishikiMoves.execute(p, def)) return;
        if (Kagune.data(p).getKind() == KaguneKind.RIZE
                && !Kagune.data(p).isKakujaActive() && RizeMoves.execute(p, def)) return;
        if (Kagune.data(p).getKind() == KaguneKind.TSUKIYAMA && TsukiyamaMoves.execute(p, def)) return;
        if (Kagune.data(p).getKind() == KaguneKind.TOUKA
                && !Kagune.data(p).isKakujaActive() && ToukaMoves.execute(p, def)) return;
        if (Kagune.data(p).getKind() == KaguneKind.YAMORI && YamoriMoves.execute(p, def)) return;
        if (Kagune.data(p).getKind() == KaguneKind.AYATO
                && !Kagune.data(p).isKakujaActive() && AyatoMoves.execute(p, def)) return;

        // Kakuja ids the handlers did not take go to their line's kakuja class. An unmatched id
        // does nothing, although cast has already taken the RC and the charge.
        switch (def.id()) {
            case "kakuja_bite" -> NishikiKakuja.spinHook(p);
            case "kakuja_heel_wave" -> NishikiKakuja.risingHeel(p);
            case "kakuja_tremor"      -> NishikiKakuja.slide(p);
            case "kakuja_ayato_volley"   -> AyatoKakuja.volley(p);
            case "kakuja_ayato_hook"      -> AyatoKakuja.hook(p);
            case "kakuja_ayato_plant"       -> AyatoKakuja.plant(p);
            case "kakuja_ayato_tear"    -> AyatoKakuja.tear(p);
            case "kakuja_ayato_hundred"       -> AyatoKakuja.hundred(p);
            case "kakuja_crescent" -> ToukaKakuja.crescent(p);
            case "kakuja_hare"  -> ToukaKakuja.tornado(p);
            case "kakuja_thorns"  -> ToukaKakuja.scissors(p);
            case "kakuja_somersault"                       -> ToukaKakuja.somersault(p);
            case "kakuja_whirl"                        -> ToukaKakuja.barrage(p);
            case "kakuja_lacerate"           -> NishikiKakuja.boulder(p);
            case "kakuja_carapace"   -> NishikiKakuja.breaker(p);
            case "kakuja_scorpion" -> NishikiKakuja.wallSpring(p);
            case "kakuja_rize_ram"  -> RizeKakuja.swallow(p);
            case "kakuja_rize_snatch"  -> RizeKakuja.lash(p);
            case "kakuja_rize_reap"  -> RizeKakuja.gouge(p);
            case "kakuja_rize_feast" -> RizeKakuja.ambush(p);
            default -> {}
        }
    }

    /** The Nishiki kakuja's charged thrust. */
    public static void clawThrust(class_3222 player, float charge, boolean charged) {
        // Passes the charge amount and the fully-charged flag straight to NishikiKakuja.heavy.
        NishikiKakuja.heavy(player, charge, charged);
    }

    /** The Nishiki kakuja's dropkick. */
    public static void guillotine(class_3222 player) {
        NishikiKakuja.dropkick(player);
    }

    /** The look's level direction, or the body's yaw when looking straight up or down. */
    static class_243 facing(class_3222 player) {
        // Keeps the horizontal part of the look and normalises it. When its squared length is
        // under 0.0001, as when looking straight up or down, the body's yaw gives the direction
        // instead, so the result is never a zero vector.
        class_243 look = player.method_5720();
        class_243 flat = new class_243(look.field_1352, 0.0, look.field_1350);
        return flat.method_1027() < 0.0001 ? class_243.method_1030(0.0F, player.method_36454()) : flat.method_1029();
    }

    /** Keeps a body from moving sideways or rising for a while; pinned also stops it falling. */
    static void hold(class_3218 level, class_1309 target, int ticks, boolean pinned) {
        // Runs every tick until the body dies or the given ticks pass. Horizontal velocity is
        // zeroed. Vertical velocity is kept only when downward: a body rising at 0.4 stops, and
        // one falling at -0.3 keeps falling unless pinned, which zeroes it too.
        Tasks.schedule(level, (l, age) -> {
            if (!target.method_5805() || age >= ticks) return true;
            class_243 v = target.method_18798();
            target.method_18800(0.0, pinned ? 0.0 : Math.min(0.0, v.field_1351), 0.0);
            target.field_6037 = true;
            return false;
        });
    }

    /** Whether a bleed is running on this body. */
    public static boolean bleeding(class_1309 e) {
        // True strictly before the stored deadline. A body that was never bled has no entry and
        // reads false.
        Long until = BLEEDING.get(e.method_5667());
        return until != null && until > e.method_37908().method_8510();
    }

    /** Damages every second until the bleed runs out. Renewing it never runs two of them. */
    public static void bleed(class_3222 p, class_1309 e, float perBeat) {
        // Each call pushes the deadline to now + 80 ticks, but only the first call starts a task.
        // A renewal while a bleed is running only lengthens that task, which keeps the damage it
        // started with.
        class_3218 level = p.method_51469();
        boolean running = bleeding(e);
        BLEEDING.put(e.method_5667(), level.method_8510() + 80);
        if (running) return;
        // The damage per beat is fixed here, using the caster's damage multiplier at this moment.
        float amount = perBeat * Kagune.data(p).damageMultiplier();
        Tasks.schedule(level, (l, age) -> {
            // The task ends and drops the entry once the body dies or the deadline passes.
            if (!e.method_5805() || !bleeding(e)) {
                BLEEDING.remove(e.method_5667());
                return true;
            }
            // Particles appear every 5 ticks. Damage lands at ages 19, 39, 59 and 79, so a bleed
            // that is not renewed hits four times.
            if (age % 5 == 0) {
                l.method_14199(Kagune.dust(0xFF7A0812, 1.1F),
                        e.method_23317(), e.method_23323(0.5), e.method_23321(),
                        3, 0.2, 0.3, 0.2, 0);
            }
            if (age % 20 == 19) {
                // The invulnerability window is cleared so each beat lands even right after
                // another hit.
                e.field_6008 = 0;
                e.method_5643(ModDamageTypes.kagune(l, p), amount);
                sound(l, e.method_19538(), ModSounds.YAMORI_BLEED, 0.7F,
                        0.9F + 0.2F * l.field_9229.method_43057());
            }
            return false;
        });
    }

    /** A gash effect on the hit body at a random roll. */
    static void gash(class_3218 level, class_3222 p, class_1309 hit, float lift) {
        // The roll is random between 0 and 360 degrees, and the player's yaw orients the gash.
        Fx.cast(level, KaguneKind.YAMORI, 10, hit.method_5829().method_1005(), p.method_36454(),
                0F, level.field_9229.method_43057() * 360F, lift, 7);
    }

    /** Shows radial cracks on the ground around a point, deepest in the middle, fading over {@code ticks}. */
    static void crack(class_3218 level, class_243 center, double radius, int ticks) {
        // Walks the square of half-width ceil(radius) around the column and keeps cells within
        // radius + 0.3 that have ground. It stops at 48 cells, which stays under the 64 ids
        // crackAt gives one pattern.
        class_2338 column = class_2338.method_49638(center);
        int r = (int) Math.ceil(radius);
        List<class_2338> at = new ArrayList<>();
        List<Integer> depth = new ArrayList<>();
        for (int dx = -r; dx <= r && at.size() < 48; dx++)
            for (int dz = -r; dz <= r && at.size() < 48; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d > radius + 0.3) continue;
                class_2338 top = ground(level, column.method_10069(dx, 0, dz));
                if (top == null) continue;
                at.add(top);
                // Depth falls from 9 at the centre to 3 at the rim, less 0 or 1 at random, bounded
                // to 2 through 9. With radius 3, a cell 1.5 away gets round(9 - 3) = 6, then 5 or
                // 6.
                depth.add(class_3532.method_15340(
                        (int) Math.round(9.0 - 6.0 * d / Math.max(radius, 0.5))
                                - level.field_9229.method_43048(2), 2, 9));
            }
        crackAt(level, at, depth, ticks);
    }

    /** Cracks the given blocks to one depth, then heals the whole pattern together. */
    static void crackAt(class_3218 level, List<class_2338> at, int stage, int ticks) {
        // Gives every block the same depth.
        List<Integer> depth = new ArrayList<>();
        for (int i = 0; i < at.size(); i++) depth.add(stage);
        crackAt(level, at, depth, ticks);
    }

    static void crackAt(class_3218 level, List<class_2338> at, List<Integer> depth, int ticks) {
        // An empty list has nothing to show, so no task is scheduled.
        if (at.isEmpty()) return;
        // Break-progress ids of their own, far above entity ids; each pattern gets its own block of 64.
        int first = 0x6A000000 + ((crackSeq++ & 0x3FFF) << 6);
        // Block i uses id first + i, so later updates and the final clear reach the same crack.
        for (int i = 0; i < at.size(); i++) level.method_8517(first + i, at.get(i), depth.get(i));
        Tasks.schedule(level, (l, age) -> {
            // The task only refreshes every 10 ticks and on the final tick; on other ticks it
            // waits.
            if (age < ticks && age % 10 != 0) return false;
            for (int i = 0; i < at.size(); i++) {
                // Depth shrinks in a straight line by integer division. Depth 9 over 60 ticks
                // shows 9 × 30 / 60 = 4 at age 30. A result of 0, like the final tick, sends -1
                // for that block.
                int left = age >= ticks ? -1 : depth.get(i) * (ticks - age) / ticks;
                l.method_8517(first + i, at.get(i), left <= 0 ? -1 : left);
            }
            return age >= ticks;
        });
    }
    /**
     * Incremented once per pattern and masked to 14 bits, so the blocks of ids come round again
     * after 16384 patterns.
     */
    private static int crackSeq;

    /** The top of a column near the given height: a block sturdy on top with nothing sturdy
     *  resting on it. */
    static class_2338 ground(class_3218 level, class_2338 column) {
        // Tries heights from one above the column down to three below, top first. It returns the
        // first block that is sturdy on its upper face and whose block above is not sturdy on its
        // lower face, and null if none of the five qualifies.
        for (int dy = 1; dy >= -3; dy--) {
            class_2338 p = column.method_10069(0, dy, 0);
            if (level.method_8320(p).method_26206(level, p, class_2350.field_11036)
                    && !level.method_8320(p.method_10084())
                    .method_26206(level, p.method_10084(), class_2350.field_11033)) return p;
        }
        return null;
    }

    /** Breaks brittle blocks in a cylinder, at most 24, when mob griefing is on and the
     *  player may change the world. */
    static int shatter(class_3222 p, class_243 center, double radius, double height) {
        // Returns 0 and breaks nothing unless the game rule class_1928.field_19388 is on and
        // p.method_7294 is true.
        class_3218 level = p.method_51469();
        if (!level.method_8450().method_8355(class_1928.field_19388)
                || !p.method_7294()) return 0;
        class_2338 base = class_2338.method_49638(center);
        // Layers run from one below the centre's block up to ceil(height). Columns must fall
        // within radius squared plus 0.5: radius 2 reaches offsets (1,1) and (2,0) but not (2,1).
        int r = (int) Math.ceil(radius), up = (int) Math.ceil(height), broken = 0;
        for (int dy = -1; dy <= up; dy++)
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dz * dz > radius * radius + 0.5) continue;
                    class_2338 cur = base.method_10069(dx, dy, dz);
                    class_2680 state = level.method_8320(cur);
                    // A block counts only if it is brittle, the player may change it there, and
                    // breaking it succeeds.
                    if (!brittle(level, cur, state)
                            || !level.method_8505(p, cur)
                            || !level.method_8651(cur, true, p)) continue;
                    // Stops as soon as 24 blocks are broken and returns that count.
                    if (++broken >= 24) return broken;
                }
        return broken;
    }

    /** Whether a block gives way to a kagune: breakable, dry, and of the light kinds. */
    static boolean brittle(class_3218 level, class_2338 p, class_2680 state) {
        // Rejects empty states, states with a negative method_26214 result and states holding
        // fluid. It then accepts the three tags, one named block, class_2389 blocks other than
        // class_2246.field_10576, or states passing method_45474.
        return !state.method_26215() && !(state.method_26214(level, p) < 0F)
                && state.method_26227().method_15769()
                && (state.method_26164(class_3481.field_15503)
                    || state.method_26164(class_3481.field_15490)
                    || state.method_26164(class_3481.field_15470)
                    || state.method_27852(class_2246.field_10477)
                    || (state.method_26204() instanceof class_2389 && !state.method_27852(class_2246.field_10576))
                    || state.method_45474());
    }

    static void shard(class_3222 p, float yaw, float pitch,
                      float damage, float speed, float spray, int pierce) {
        // Builds the shard in the player's world with its damage and pierce. It is aimed along the
        // player's pitch and yaw offset by the given angles, with the given speed and spray, then
        // added to the world.
        UkakuShardEntity s = new UkakuShardEntity(p.method_37908(), p, damage, pierce);
        s.method_24919(p, p.method_36455() + pitch, p.method_36454() + yaw, 0F, speed, spray);
        p.method_37908().method_8649(s);
    }

    /** The flurry's RC cost, a little lower at every stage. */
    public static float flurryCost(GhoulData data) {
        // Eight percent off per stage ordinal, before KaguneTraits.cost: 24 at I, 22.08 at II,
        // 20.16 at III and 18.24 at IV.
        return KaguneTraits.cost(data, FLURRY_RC * (1F - 0.08F * data.getStage().ordinal()));
    }

    /** The held flurry: a line's own version where it has one, else a run of strikes in a cone. */
    public static boolean flurry(class_3222 p) {
        // The order matters. The checks run first, then RC is taken and the flurry cooldown is set
        // and sent on slot 7. Only after that is the press handed to a line's own flurry, so those
        // versions carry the same cost and cooldown.
        GhoulData d = Kagune.data(p);
        class_3218 level = p.method_51469();
        long now = level.method_8510();
        boolean free = NO_COOLDOWN.contains(p.method_5667());
        // Free players skip only the cooldown test; the level requirement and every other check
        // still apply.
        if (!usable(p) || !d.isGhoul() || p.method_7325() || d.mindLost()
                || d.getLevel() < FLURRY_LEVEL || !free && now < d.flurryReadyAt()) return false;
        // Nothing answers while the kakuja is still growing.
        if (Kagune.kakujaGrowing(p)) { Kagune.hint(p, "message.bratavo.kakuja_growing"); return false; }
        // A busy awakened Rize is refused before any RC is taken.
        if (d.getKind() == KaguneKind.RIZE && d.isKakujaActive() && RizeKakuja.busy(p)) return false;
        float cost = flurryCost(d);
        if (!Kagune.freeRc(p) && !d.tryConsumeRc(cost)) {
            Kagune.hint(p, "message.bratavo.no_rc");
            return false;
        }
        KaguneType type = d.getType();
        // The type sets the beat count and spacing from KaguneMotion. It also sets the damage per
        // beat, the reach and the cone's half-angle; types other than the three named take the
        // last value of each.
        int hits = KaguneMotion.flurryHits(type), every = KaguneMotion.flurryEvery(type);
        float part = type == KaguneType.UKAKU ? 2.2F
                : type == KaguneType.RINKAKU ? 2.8F
                : type == KaguneType.KOUKAKU ? 5.0F : 3.8F;
        double range = type == KaguneType.UKAKU ? 4.5
                : type == KaguneType.RINKAKU ? 5.0
                : type == KaguneType.KOUKAKU ? 3.8 : 5.5;
        double fan = type == KaguneType.UKAKU ? 30
                : type == KaguneType.RINKAKU ? 28
                : type == KaguneType.KOUKAKU ? 40 : 55;
        // Free players get a ready time of now, so their next flurry is open at once.
        d.setFlurryReadyAt(free ? now : now + FLURRY_COOLDOWN);
        ServerPlayNetworking.send(
                p, new CooldownPayload(7, free ? 0 : FLURRY_COOLDOWN));

        if (d.getKind() == KaguneKind.NISHIKI && !d.isKakujaActive()) return NishikiMoves.flurry(p);
        if (d.getKind() == KaguneKind.NISHIKI && d.isKakujaActive()) return NishikiKakuja.flurry(p);
        if (d.getKind() == KaguneKind.TOUKA && d.isKakujaActive()) return ToukaKakuja.flurry(p);
        if (d.getKind() == KaguneKind.RIZE && !d.isKakujaActive()) return RizeMoves.stitches(p);
        if (d.getKind() == KaguneKind.RIZE && d.isKakujaActive()) return RizeKakuja.flurry(p);
        if (d.getKind() == KaguneKind.AYATO && d.isKakujaActive()) return AyatoKakuja.flurry(p);
        // This is the generic flurry: the FLURRY motion plus a per-tick task that strikes in a
        // cone.
        Kagune.broadcastMotion(p, KaguneMotion.FLURRY);

        // The colour is fixed once, when the flurry starts.
        int color = tint(color(p));
        Tasks.schedule(level, (l, age) -> {
            // The task ends when the player can no longer use the kagune or has left the world the
            // flurry started in.
            if (!usable(p) || p.method_37908() != l) return true;
            // The first beat comes three ticks in, then one every `every` ticks. With every 4 and
            // hits 5, strikes land at ages 3, 7, 11, 15 and 19, and the task ends at age 23.
            int beat = age - 3;
            if (beat < 0 || beat % every != 0) return false;
            int i = beat / every;
            if (i >= hits) return true;
            boolean finisher = i == hits - 1;
            // The hand point sits 0.45 below the eyes and 60 percent of the range along the look.
            class_243 hand = p.method_33571().method_1031(0, -0.45, 0)
                    .method_1019(p.method_5720().method_1021(range * 0.6));
            if (type == KaguneType.KOUKAKU) {
                class_243 strike = p.method_33571().method_1031(0, -0.45, 0)
                        .method_1019(p.method_5720().method_1021(range));
                Fx.streak(l, color, p.method_33571().method_1031(0, -0.45, 0), strike);
                l.method_14199(Kagune.dust(color, 1.3F),
                        strike.field_1352, strike.field_1351, strike.field_1350, 6, 0.2, 0.2, 0.2, 0.02);
            } else if (type == KaguneType.RINKAKU) {
                class_243 maw = p.method_33571().method_1031(0, -0.45, 0)
                        .method_1019(p.method_5720().method_1021(range));
                Fx.streak(l, color, p.method_33571().method_1031(0, -0.45, 0), maw);
                l.method_14199(ModParticles.BLOOD_DROP,
                        maw.field_1352, maw.field_1351, maw.field_1350, 3, 0.15, 0.15, 0.15, 0.1);
            } else if (type == KaguneType.UKAKU) {
                // Alternating slash angles per beat.
                Fx.slash(l, color, hand, p.method_36454(), i % 2 == 0 ? 30F : 150F,
                        (float) range * 0.7F);
                l.method_14199(class_2398.field_11205,
                        hand.field_1352, hand.field_1351, hand.field_1350, 4, 0.2, 0.2, 0.2, 0.1);
            } else {
                Fx.slash(l, color, hand, p.method_36454(), i % 2 == 0 ? 15F : 165F,
                        (float) range * 0.9F);
            }
            // The finisher always plays the heavy sound. Other beats rise in pitch by 0.06 per
            // beat plus a little noise, except Koukaku, which stays at 1.6.
            sound(l, p.method_19538(), finisher ? ModSounds.KAGUNE_HEAVY
                            : type == KaguneType.KOUKAKU ? class_3417.field_14833 : ModSounds.KAGUNE_SWING,
                    0.7F, type == KaguneType.KOUKAKU ? 1.6F : 1F + i * 0.06F + l.method_8409().method_43057() * 0.1F);
            boolean landed = false;
            for (class_1309 hit : cone(p, range, fan)) {
                // Rinkaku's finisher doubles its damage from 2.8 to 5.6. Every beat clears the
                // invulnerability window, so consecutive beats land.
                float dmg = finisher && type == KaguneType.RINKAKU ? part * 2F : part;
                if (hurt(p, p, hit, dmg, true)) {
                    landed = true;
                    // Finishers knock bodies away from the player, harder for Koukaku, and Ukaku's
                    // finisher does not push.
                    if (finisher && type != KaguneType.UKAKU) push(p, hit, p.method_19538(),
                            type == KaguneType.KOUKAKU ? 1.0 : 0.8, 0.35);
                }
            }
            // The camera shakes only when at least one hit landed, and harder on the finisher.
            if (landed) Impact.shake(p, finisher ? 0.4F : 0.1F);
            return false;
        });
        return true;
    }

    /** Block dust from the ground just below a point. */
    static void debris(class_3218 level, class_243 at, int count, double spread) {
        // Samples the block 0.2 below the point and shows nothing if its state fails
        // method_26215's opposite test. Particles rise from 0.2 above the point and spread half
        // the given width sideways.
        class_2338 under = class_2338.method_49637(at.field_1352, at.field_1351 - 0.2, at.field_1350);
        class_2680 state = level.method_8320(under);
        if (state.method_26215()) return;
        level.method_14199(new class_2388(class_2398.field_11217, state), at.field_1352, at.field_1351 + 0.2,
                at.field_1350, count, spread * 0.5, 0.25, spread * 0.5, 0.25);
    }

    /* ─── Tools ─── */

    static class_2394 color(class_3222 p) {
        // Dust in the player's kind glow colour at size 1.1; flurry and others pass it through
        // tint.
        return Kagune.dust(Kagune.data(p).getKind().glowColor(), 1.1F);
    }

    /** Blood-coloured block particles at the body's centre. */
    public static void blood(class_3218 level, class_1309 target) {
        class_243 c = target.method_5829().method_1005();
        level.method_14199(new class_2388(class_2398.field_11217, class_2246.field_10002.method_9564()),
                c.field_1352, c.field_1351, c.field_1350, 10, 0.2, 0.3, 0.2, 0.05);
    }

    static void stun(class_1309 target, int ticks) {
        // Both effects run for the same ticks, at amplifiers 9 and 2, with both boolean flags
        // false.
        target.method_6092(new class_1293(class_1294.field_5909, ticks, 9, false, false));
        target.method_6092(new class_1293(class_1294.field_5911, ticks, 2, false, false));    }

    static class_243 ahead(class_3222 p, double d) {
        // The point d blocks along the look's level direction from the player's position.
        var look = p.method_5720();
        class_243 flat = new class_243(look.field_1352, 0, look.field_1350).method_1029();
        return p.method_19538().method_1019(flat.method_1021(d));
    }

    /* ─── Shells ─── */

    /** Gives a body a carapace for {@code ticks}. */
    public static void shell(class_1309 entity, int ticks) {
        // A new call replaces the previous deadline rather than extending it, so a shorter shell
        // can cut a longer one short.
        CARAPACE.put(entity.method_5667(), entity.method_37908().method_8510() + ticks);
    }

    /** Whether this body's carapace is still up. */
    public static boolean carapace(class_1309 entity) {
        Long until = CARAPACE.get(entity.method_5667());
        // The carapace lapses on the deadline tick itself.
        return until != null && entity.method_37908().method_8510() < until;
    }

    /** Breaks a player's kagune block and puts a raised shield on cooldown. */
    static void breakGuard(class_3218 level, class_1309 target) {
        // Only players are touched. A kagune block still up at this tick is dropped and blocking
        // is refused for 40 ticks. Separately, a player for whom method_6039 is true has it ended,
        // gets a 100-tick item cooldown on class_1802.field_8255, and status 30 is sent.
        if (target instanceof class_1657 blocking) {
            long now = level.method_8510();
            GhoulData data = Kagune.data(blocking);
            if (data != null && data.isBlocking(now)) {
                data.setBlockUntil(0L);
                data.setGuardBrokenUntil(now + 40L);
                sound(level, blocking.method_19538(), ModSounds.GUARD_BREAK, 1.2F, 1.0F);
            }
            if (blocking.method_6039()) {
                blocking.method_7357().method_7906(class_1802.field_8255, 100);
                blocking.method_6021();
                level.method_8421(blocking, (byte) 30);
            }
        }
    }

    /** A short effect on the frenzying player, unless the moult is soft. */
    public static void orochiFrenzy(class_3222 p) {
        // Skipped entirely when ScorpionMoult reports a soft moult; otherwise the effect lasts 40
        // ticks at amplifier 0.
        if (ScorpionMoult.soft(p)) return;
        p.method_6092(new class_1293(class_1294.field_5907, 40, 0, false, false, true));
    }

    /* ─── Plumbing ─── */

    /** Alive, still connected, and with the kagune out. */
    static boolean usable(class_3222 p) {
        // The flurry task checks this every tick, so sheathing the kagune stops a running flurry.
        return p.method_5805() && !p.method_14239() && Kagune.data(p).isKaguneActive();
    }

    public static boolean canHit(class_3222 p, class_1309 e) {
        // Every target query goes through in(), so this decides who any move can touch. It never
        // accepts the caster itself, a body failing method_5805 or passing method_7325, or a
        // class_1531.
        if (e == p || !e.method_5805() || e.method_7325()) return false;
        if (e instanceof class_1531) return false;
        if (e instanceof class_1657 other) {
            if (other.method_7337()) return false;
            // Players only with PvP on and when the caster may attack them.
            return p.field_13995.method_3852() && p.method_7256(other);
        }
        // A class_1321 for which method_6171 is true with the caster is left out.
        if (e instanceof class_1321 pet && pet.method_6171(p)) return false;
        return true;
    }

    /** Whether a clear line runs from {@code origin} to the body's centre, eyes or feet. */
    public static boolean seen(class_1297 from, class_243 origin, class_1309 hit) {
        // Returns on the first of three endpoints, the centre, the eyes or a point 0.2 above the
        // box bottom, that the ray reaches with nothing in between.
        class_243 eye = origin;
        class_238 b = hit.method_5829();
        class_243 centre = b.method_1005();
        // Start the ray a little toward the target, so a block right at the origin does not stop it.
        eye = eye.method_1019(centre.method_1020(eye).method_1029()
                .method_1021(Math.min(0.3, centre.method_1022(eye) * 0.5)));
        // The nudge is the smaller of 0.3 and half the distance, so a target 0.4 away moves the
        // start 0.2 toward it.
        class_243[] aim = {
            centre,
            hit.method_33571(),
            new class_243(centre.field_1352, b.field_1322 + 0.2, centre.field_1350),
        };
        for (class_243 to : aim) {
            class_3959 ctx = new class_3959(eye, to,
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, from);
            if (from.method_37908().method_17742(ctx).method_17783()
                    == class_239.class_240.field_1333) return true;
        }
        return false;
    }

    /** Whether the striker can see the target from its eyes, its centre or low on its body. */
    public static boolean reaches(class_1309 me, class_1309 wolf) {
        // Tries three starting points on the striker: its eyes, its centre, and a point above its
        // box bottom by 30 percent of method_17940, capped at 0.6.
        class_238 b = me.method_5829();
        return seen(me, me.method_33571(), wolf)
            || seen(me, b.method_1005(), wolf)
            || seen(me, new class_243(b.method_1005().field_1352,
                        b.field_1322 + Math.min(0.6, b.method_17940() * 0.3),
                        b.method_1005().field_1350), wolf);
    }

    /** Every body in the box the caster may hit. */
    static List<class_1309> in(class_3222 caster, class_238 box) {
        // Only canHit filters here; callers apply their own shape and sight tests.
        return caster.method_51469().method_8390(class_1309.class, box, e -> canHit(caster, e));
    }

    /** Every hittable body within a radius that can be seen from the centre. */
    static List<class_1309> around(class_3222 caster, class_243 center, double radius) {
        List<class_1309> result = new ArrayList<>();
        // Searches the cube around the centre, then keeps bodies whose centre lies within radius
        // plus half their width and that can be seen from the centre. A body 0.6 wide counts up to
        // radius + 0.3.
        for (class_1309 e : in(caster, new class_238(center, center).method_1014(radius))) {
            if (e.method_5829().method_1005().method_1022(center) <= radius + e.method_17681() * 0.5
                    && seen(caster, center, e)) {
                result.add(e);
            }
        }
        return result;
    }

    /** Every hittable, visible body within range and inside the half-angle of the look. */
    static List<class_1309> cone(class_3222 p, double range, double fan) {
        class_243 eye = p.method_33571();
        class_243 look = p.method_5720();
        // fan is a half-angle. At 55 degrees, a body is accepted when its direction from the eye
        // has a dot with the look of at least cos 55 ≈ 0.574, which makes a 110-degree wedge.
        double cos = Math.cos(Math.toRadians(fan));
        List<class_1309> hit = new ArrayList<>();
        // Candidates come from the player's box grown by range; the exact distance to each body's
        // centre is tested next.
        for (class_1309 e : in(p, p.method_5829().method_1014(range))) {
            class_243 to = e.method_5829().method_1005().method_1020(eye);
            double d = to.method_1033();
            if (d > range) continue;
            // Bodies right up close count whatever the angle.
            if (d < 0.7 || to.method_1029().method_1026(look) >= cos) {
                if (!seen(p, eye, e)) continue;
                hit.add(e);
            }
        }
        return hit;
    }

    static class_243 lookPoint(class_3222 caster, double range) {
        // The point where a look ray of length range first meets a block, or the ray's end when it
        // meets none.
        class_243 eye = caster.method_33571();
        class_243 end = eye.method_1019(caster.method_5720().method_1021(range));
        class_239 hit = caster.method_51469().method_17742(
                new class_3959(eye, end, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, caster));
        return hit.method_17783() == class_239.class_240.field_1333 ? end : hit.method_17784();
    }

    static class_1309 aimed(class_3222 caster, double range) {
        // The nearest hittable body along that ray, each body's box grown by 0.45; null when there
        // is none.
        List<class_1309> hits = along(caster, caster.method_33571(), lookPoint(caster, range), 0.45);
        return hits.isEmpty() ? null : hits.get(0);
    }

    /** Kagune damage; multi-hit strikes clear the target's invulnerability window first. */
    public static boolean hurt(class_3222 caster, class_1297 direct,
                                class_1309 target, float amount, boolean multiHit) {
        return hurt(caster, direct, target, amount, multiHit, false);
    }

    /** Like {@link #hurt(class_3222, class_1297, class_1309, float, boolean)}, but never kills. */
    public static boolean hurtAlive(class_3222 caster, class_1297 direct,
                                class_1309 target, float amount, boolean multiHit) {
        return hurt(caster, direct, target, amount, multiHit, true);
    }

    /**
     * Scales amount by the caster's damage multiplier, then by the type edge against a player
     * ghoul with kagune drawn or a KaguneBearer with kagune out, then by 1.35 from behind. For
     * example, 10 with a multiplier of 1.2 and a backstab gives 16.2 before any edge.
     */
    private static boolean hurt(class_3222 caster, class_1297 direct,
                                class_1309 target, float amount, boolean multiHit, boolean spare) {
        GhoulData me = Kagune.data(caster);
        float dmg = amount * me.damageMultiplier();
        // Kagune type matchups against a drawn kagune.
        if (target instanceof class_1657 other) {
            GhoulData them = Kagune.data(other);
            if (them.isGhoul() && them.isKaguneActive()) {
                dmg *= me.getType().edgeOver(them.getType());
            }
        }
        if (target instanceof KaguneBearer out && out.kaguneOut()) {
            dmg *= me.getType().edgeOver(out.kaguneKind().type());
        }
        boolean behind = behind(caster, target);
        if (behind) dmg *= 1.35F;

        // Weakened humans that are not players are finished outright.
        if (target.method_5864().method_20210(ModTags.HUMANS)
                && !(target instanceof class_1657)
                && target.method_6032() <= target.method_6063() * FINISH_BELOW) {
            // Non-player humans at or below 30 percent of max health take at least four times
            // their max health.
            dmg = Math.max(dmg, target.method_6063() * 4F);
        }

        // spare caps the damage at one below current health, and never below 0.01. Health 5 allows
        // at most 4, and health 1 allows 0.01.
        if (spare) dmg = Math.min(dmg, Math.max(0.01F, target.method_6032() - 1F));
        // The window is cleared after all scaling, just before the damage call.
        if (multiHit) target.field_6008 = 0;
        boolean hit = target.method_5643(
                ModDamageTypes.kagune(caster.method_37908(), direct, caster), dmg);
        // The burst grows with the damage: 6 gives 1.5, and 24 or more reaches the cap of 2.2.
        if (hit && caster.method_37908() instanceof class_3218 burstLevel) {
            Fx.burst(burstLevel, me.getKind().glowColor() & 0xFFFFFF, target.method_5829().method_1005(),
                    1F + Math.min(1.2F, dmg / 12F));
        }
        if (hit) {
            caster.method_37908().method_43128(null, target.method_23317(), target.method_23323(0.5),
                    target.method_23321(), ModSounds.hit(me.getKind()), class_3419.field_15248,
                    0.8F, 0.9F + caster.method_59922().method_43057() * 0.25F);
            AbilityFx.landed(caster, target.method_5829().method_1005(), dmg);
        }
        // Mobs stagger; players answer with their own decisions.
        if (hit && target.method_5805() && !(target instanceof class_1657)) {
            // Surviving non-player targets get a 9-tick effect at amplifier 3.
            target.method_6092(new class_1293(class_1294.field_5909, 9, 3, false, false));
        }
        // Backstabs that land add their own particles and sound.
        if (hit && behind && caster.method_37908() instanceof class_3218 sl) {
            sl.method_14199(class_2398.field_11205,
                    target.method_23317(), target.method_23323(0.6),
                    target.method_23321(), 10, 0.25, 0.3, 0.25, 0.3);
            sl.method_43128(null, target.method_23317(), target.method_23318(), target.method_23321(),
                    class_3417.field_15016, class_3419.field_15248, 0.9F, 0.8F);
        }
        // True only when the damage call accepted the hit. The flurry uses this to decide
        // knockback and camera shake.
        return hit;
    }

    /** Is the victim looking away from the attacker (the backstab test)? */
    public static boolean behind(class_1309 p, class_1309 sp) {
        // Uses the victim's body yaw and the level direction from victim to attacker. A dot under
        // -0.35 means the attacker stands more than about 110 degrees from where the victim faces,
        // and two bodies at the same spot give false.
        class_243 look = class_243.method_1030(0, sp.field_6283);
        class_243 to = p.method_19538().method_1020(sp.method_19538());
        to = new class_243(to.field_1352, 0, to.field_1350);
        return to.method_1027() > 1e-4 && look.method_1026(to.method_1029()) < -0.35;
    }

    /** Launches a body away from a point. */
    static void push(class_3222 by, class_1309 e, class_243 from, double strength, double lift) {
        // The push direction runs from the given point to the body; Impact.launch receives the
        // strength and the lift.
        Impact.launch(by, e, e.method_19538().method_1020(from), strength, lift);
    }

    public static final double LIMB      = 0.5;

    public static final double OVERLAP   = 0.7;

    /** Damage multiplier for a hit from behind. */
    public static final float  BACKSTAB  = 1.35F;

    /** Health fraction at or below which a non-player human is finished outright. */
    public static final float  FINISH_BELOW = 0.3F;

}
