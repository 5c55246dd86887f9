package com.bratavo.ghoul;

import com.bratavo.BrataVo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * The numbers behind kagune combat, read from and written back to {@code bratavo-kagune.json}.
 */
public final class KaguneConfig {

    /** One swing: how many blows it runs to, its reach, its arc, its pace and its blows. */
    public static final class Swing {
        public int combo;          // blows in a chain
        public double reach;       // blocks
        public float arc;          // width of the cut, degrees
        public Phases phases;      // ticks per phase, one blow's worth
        public float[] blows;      // damage multiple for the nth blow; the last repeats if the chain is longer

        public Swing() { }

        Swing(int combo, double reach, float arc, Phases phases, float... blows) {
            this.combo = combo;
            this.reach = reach;
            this.arc = arc;
            this.phases = phases;
            this.blows = blows;
        }

        /** Multiple for the nth blow of the chain; the last repeats. */
        public float blow(int n) {
            // n must not be negative. Past the end the last multiple repeats: Yamori's 1.15, 1.15,
            // 1.3 gives 1.3 for blow(5). A null or empty array gives 1.
            return blows == null || blows.length == 0 ? 1f : blows[Math.min(n, blows.length - 1)];
        }
    }

    /** Phase lengths for one blow, in ticks. */
    public static final class Phases {
        /**
         * The phases run in this order: windup, accel, contact, recovery. With Rize's 3, 1, 2, 5,
         * contact covers ticks 4 and 5, contactUntil is 6 and the blow lasts 11 ticks.
         */
        public int windup;
        public int accel;
        public int contact;
        public int recovery;

        public Phases() { }

        Phases(int windup, int accel, int contact, int recovery) {
            this.windup = windup;
            this.accel = accel;
            this.contact = contact;
            this.recovery = recovery;
        }
        /** First tick of contact. */
        public int contactFrom() { return windup + accel; }
        /** One past the last tick of contact. */
        public int contactUntil() { return windup + accel + contact; }
        /** Total blow length. */
        public int total() { return windup + accel + contact + recovery; }
    }

    /** Combat numbers, including the swing of each kagune. */
    public static final class Combat {
        public int comboWindow = 24;
        public int buffer = 8;
        public float finisherBonus = 0.5f;
        public double finisherLaunch = 1.0;
        public double lungeReach = 1.0;
        public float lungeDamage = 1.15f;
        public double lungeStep = 0.55;
        public boolean wallKicks = false;
        public float aerialDamage = 1.25f;
        public double aerialRadius = 1.6;
        public float sweepDamage = 0.8f;
        public int sweepSlow = 30;

        public int parryTicks = 6;
        public int parryMissCooldown = 24;
        public int parryStun = 30;
        public int riposteTicks = 30;
        public float riposte = 1.5f;
        public int chargeTicks = 16;
        public float chargedDamage = 1.6f;

        public float doubleRc = 4f;
        public float doubleWait = 2f;

        public Map<KaguneKind, Swing> swings = defaultSwings();

        /**
         * The kind's swing, falling back to the default for the same kagune when it is missing or
         * has no phases.
         */
        public Swing swing(KaguneKind kind) {
            Swing s = swings == null ? null : swings.get(kind);
            // A swing with no phases is replaced whole, so its reach, arc and blows are ignored
            // too. The fallback is a fresh copy each call, so changing it changes nothing stored.
            return s == null || s.phases == null ? defaultSwings().get(kind) : s;
        }
    }

    /** The default swing of each kagune. */
    private static Map<KaguneKind, Swing> defaultSwings() {
        // Each call builds new Swing objects. No two configs share a swing, so the migrations in
        // filled() can edit reach and arc in place.
        Map<KaguneKind, Swing> m = new EnumMap<>(KaguneKind.class);
        m.put(KaguneKind.RIZE, new Swing(4, 4.2, 68f, new Phases(3, 1, 2, 5), 1.0f, 1.0f, 1.15f, 1.0f));
        m.put(KaguneKind.YAMORI, new Swing(3, 3.3, 50f, new Phases(5, 2, 2, 7), 1.15f, 1.15f, 1.3f));
        m.put(KaguneKind.TOUKA, new Swing(3, 2.6, 45f, new Phases(2, 1, 2, 4), 0.85f, 0.85f, 1.0f));
        m.put(KaguneKind.AYATO, new Swing(3, 1.9, 45f, new Phases(2, 1, 2, 4), 0.85f, 0.9f, 1.0f));
        m.put(KaguneKind.TSUKIYAMA, new Swing(3, 3.0, 30f, new Phases(3, 1, 2, 5), 0.75f, 0.75f, 0.9f));
        m.put(KaguneKind.NISHIKI, new Swing(3, 3.7, 78f, new Phases(3, 1, 2, 5), 0.95f, 1.0f, 1.25f));
        return m;
    }

    /** The levels at which the kagune stages are reached. */
    public static final class Progression {
        public int stageTwoLevel = 13;
        public int stageThreeLevel = 31;
        public int stageFourLevel = 41;
    }

    /** The kakuja and the sanity it is paid from. */
    public static final class Stability {
        public float max = 100f;
        public float perGhoulMeal = 4f;
        public float perKakuhouEaten = 12f;
        public float halfKakujaDrain = 0.5f;

        public float recoverPerMinute = 6f;
        public int satiety = 10;

        public float psychosisBelow = 30f;
        public float frenzyBelow = 10f;

        public float formDrain = 1.5f;
        public float formDrainPerBlow = 0.5f;

        public float slippingBelow = 50f;
        public int lapseSeconds = 8;
        public float afterLapse = 35f;

        public float mealInForm = 15f;
    }

    /** Where the triangle budget goes, and how fine the blade render is. */
    public static final class Render {
        public int limbTriangles = 4200;
        public int rinkakuTriangles = 4500;
        public int featherTriangles = 1100;
        public int armTriangles = 1600;
        public int rootTriangles = 2200;
        public float farFraction = 0.35f;
        public int kaguneTriangles = 32000;
        public int maxChainNodes = 14;
        public float strikeStiffness = 1.45f;
    }

    public int version;

    public Combat combat = new Combat();
    public Progression progression = new Progression();
    public Stability stability = new Stability();
    public Render render = new Render();

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE = "bratavo-kagune.json";
    private static final int VERSION = 7;

    private static KaguneConfig current;

    public static KaguneConfig get() {
        // Until load runs, this hands out defaults. Load then swaps in a new instance, so callers
        // should not keep the result across a load.
        if (current == null) current = new KaguneConfig();
        return current;
    }

    public static void load(Path configDir) {
        Path path = configDir.resolve(FILE);
        KaguneConfig loaded = new KaguneConfig();
        // Defaults count as the current version, so a config built without a file is never
        // migrated.
        loaded.version = VERSION;
        if (Files.exists(path)) {
            try (Reader r = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                KaguneConfig read = GSON.fromJson(r, KaguneConfig.class);
                // Gson yields null for an empty file. A file without a version field reads as
                // version 0, so every migration below runs on it.
                if (read != null) loaded = read.filled();
            } catch (IOException | RuntimeException e) {
                // Malformed JSON lands here too. The defaults are then used, and the write below
                // replaces the unreadable file with them.
                BrataVo.LOGGER.warn("Could not read {}, using the defaults: {}", path, e.toString());
            }
        }
        // Set before writing, so a failed write still leaves these values in use.
        current = loaded;
        // Write what we are actually using, so every tunable is discoverable in the file.
        try {
            Files.createDirectories(configDir);
            try (Writer w = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(loaded, w);
            }
        } catch (IOException e) {
            BrataVo.LOGGER.warn("Could not write {}: {}", path, e.toString());
        }
    }

    /** Fill anything a stale file left out, and move values of older file versions to the current defaults. */
    private KaguneConfig filled() {
        KaguneConfig d = new KaguneConfig();
        if (combat == null) combat = d.combat;
        if (combat.swings == null) combat.swings = defaultSwings();
        else {
            // Kinds missing from the file, or written without phases, get the default swing.
            // Entries with a null kind are dropped.
            Map<KaguneKind, Swing> merged = defaultSwings();
            combat.swings.forEach((kind, swing) -> {
                if (kind != null && swing != null && swing.phases != null) merged.put(kind, swing);
            });
            combat.swings = merged;
        }
        // Before version 2: Tsukiyama's blows of exactly 1.0/1.0/1.2 are replaced by the default swing.
        if (version < 2) {
            Swing old = combat.swings.get(KaguneKind.TSUKIYAMA);
            // Exact float comparison of all three entries. Any other array, or a longer one, is
            // kept as the player wrote it.
            if (old != null && Arrays.equals(old.blows, new float[]{1.0f, 1.0f, 1.2f}))
                combat.swings.put(KaguneKind.TSUKIYAMA, defaultSwings().get(KaguneKind.TSUKIYAMA));
        }
        // Before version 3: the old triangle budgets are replaced by the defaults.
        if (version < 3 && render != null && render.limbTriangles == 2800 && render.featherTriangles == 560) {
            render.limbTriangles = d.render.limbTriangles;
            render.rinkakuTriangles = d.render.rinkakuTriangles;
            render.featherTriangles = d.render.featherTriangles;
            render.armTriangles = d.render.armTriangles;
            render.rootTriangles = d.render.rootTriangles;
            render.kaguneTriangles = d.render.kaguneTriangles;
        }
        // Before version 4: reaches still at these values, and a lunge reach of 1.5, go back to the defaults.
        if (version < 4 && combat != null && combat.swings != null) {
            // Exact double equality: only a reach still at the old value is reset, and any tuned
            // value stays.
            Map<KaguneKind, Double> old = Map.of(
                KaguneKind.RIZE, 5.2, KaguneKind.YAMORI, 4.8, KaguneKind.TOUKA, 4.2, KaguneKind.AYATO, 4.2,
                KaguneKind.TSUKIYAMA, 4.5, KaguneKind.NISHIKI, 4.6);
            old.forEach((kind, was) -> {
                Swing s = combat.swings.get(kind);
                if (s != null && s.reach == was) s.reach = defaultSwings().get(kind).reach;
            });
            if (combat.lungeReach == 1.5) combat.lungeReach = d.combat.lungeReach;
        }
        // Before version 5: Rize's reach of 2.7 goes back to the default.
        if (version < 5 && combat != null && combat.swings != null) {
            Swing rize = combat.swings.get(KaguneKind.RIZE);
            if (rize != null && rize.reach == 2.7) rize.reach = defaultSwings().get(KaguneKind.RIZE).reach;
        }
        // Before version 6: Rize's reach of 3.2 or 2.7 and arc of 55 go back to the defaults.
        if (version < 6 && combat != null && combat.swings != null) {
            Swing rize = combat.swings.get(KaguneKind.RIZE);
            if (rize != null && (rize.reach == 3.2 || rize.reach == 2.7))
                rize.reach = defaultSwings().get(KaguneKind.RIZE).reach;
            if (rize != null && rize.arc == 55f) rize.arc = defaultSwings().get(KaguneKind.RIZE).arc;
        }
        // Before version 7: Ayato's reach of 2.8 goes back to the default.
        if (version < 7 && combat != null && combat.swings != null) {
            Swing ayato = combat.swings.get(KaguneKind.AYATO);
            if (ayato != null && ayato.reach == 2.8) ayato.reach = defaultSwings().get(KaguneKind.AYATO).reach;
        }
        // Stamped after every step. load() writes this back, so the steps do not run again on the
        // next start.
        version = VERSION;
        // Whole missing sections fall back to defaults. Fields missing inside a section keep that
        // class's own initial values.
        if (progression == null) progression = d.progression;
        if (stability == null) stability = d.stability;
        if (render == null) render = d.render;
        return this;
    }
}
