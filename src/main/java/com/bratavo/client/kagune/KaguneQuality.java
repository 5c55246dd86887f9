package com.bratavo.client.kagune;

import com.bratavo.BrataVo;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_5365;

/**
 * Kagune rendering quality tier. {@code kagune_quality} in the client config
 * pins it; {@code auto} (the default) follows the Video Settings graphics mode
 * and {@link #watch} drops it one tier when the frame rate stays low.
 */
@Environment(EnvType.CLIENT)
public enum KaguneQuality {
    /**
     * values() runs from LOW to ULTRA, so subtracting from an ordinal lowers the tier.
     */
    LOW(3), MEDIUM(2), HIGH(1), ULTRA(0);

    public final int near;
    KaguneQuality(int near) { this.near = near; }

    private static final Path FILE = configFile();
    private static KaguneQuality fixed;
    private static boolean read;
    private static int drop; // auto-mode frame-pressure shed

    public static KaguneQuality current() {
        // The config is read once, on the first call.
        if (!read) { read = true; fixed = load(); }
        if (fixed != null) return fixed;
        // Auto mode never reaches ULTRA, which is only available by pinning it in the config.
        KaguneQuality base = switch (class_310
                .method_1551().field_1690.method_42534().method_41753()) {
            case field_25427 -> LOW;
            case field_25428 -> MEDIUM;
            case field_25429 -> HIGH;
        };
        // drop never exceeds 1, and the max keeps the index at LOW or above.
        return values()[Math.max(0, base.ordinal() - drop)];
    }

    private static int slowTicks, fastTicks;

    /**
     * One frame-rate sample: a sustained low rate sheds one tier, and it is
     * regained only after a long stretch of high rates. Auto mode only.
     */
    public static void watch(int fps) {
        // Pinned tiers and non-positive samples leave the counters alone.
        if (fixed != null || fps <= 0) return;
        // Rates between 35 and 70 reset both counters, so only unbroken runs count. That means
        // more than 60 slow samples to shed a tier, and more than 300 fast ones to regain it.
        if (fps < 35) {
            fastTicks = 0;
            if (++slowTicks > 60 && drop < 1) { drop++; slowTicks = 0; }
        } else if (fps > 70) {
            slowTicks = 0;
            if (++fastTicks > 300 && drop > 0) { drop--; fastTicks = 0; }
        } else {
            slowTicks = 0;
            fastTicks = 0;
        }
    }

    private static Path configFile() {
        try {
            return FabricLoader.getInstance()
                .getConfigDir().resolve("bratavo-client.properties");
        } catch (RuntimeException e) {
            // A null path makes load behave as auto.
            return null;
        }
    }

    /** null = follow the video setting */
    private static KaguneQuality load() {
        Properties p = new Properties();
        if (FILE == null) p.setProperty("kagune_quality", "auto");
        else if (Files.exists(FILE)) {
            try (Reader in = Files.newBufferedReader(FILE)) {
                p.load(in);
            } catch (IOException e) {
                BrataVo.LOGGER.warn("Could not read {}", FILE, e);
            }
        } else {
            // A missing file is created with auto. If writing fails, it is only logged and auto
            // still applies.
            p.setProperty("kagune_quality", "auto");
            try (Writer out = Files.newBufferedWriter(FILE)) {
                p.store(out, "Tokyo Ryse - kagune_quality: auto (follows Video Settings > Graphics: "
                    + "Fast = low, Fancy = medium, Fabulous = high), low, medium, high, ultra");
            } catch (IOException e) {
                BrataVo.LOGGER.warn("Could not write {}", FILE, e);
            }
        }
        // An unreadable file, an unknown value, or auto all yield null. Case and surrounding
        // spaces are ignored.
        String v = p.getProperty("kagune_quality", "auto").trim().toLowerCase(Locale.ROOT);
        for (KaguneQuality q : values()) if (q.name().toLowerCase(Locale.ROOT).equals(v)) return q;
        return null;
    }
}
