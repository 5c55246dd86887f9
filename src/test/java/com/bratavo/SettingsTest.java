/*
 * Checks the mod's two config files in the running game. The first test points KaguneConfig.load
 * at a temporary directory three times: for a missing file, an older partial file and broken JSON.
 * Each time it reads the values back through KaguneConfig.get and checks the file as rewritten,
 * then loads the real config directory again. The second test reads bratavo-client.properties
 * directly and checks that an automatic kagune quality follows the graphics mode. It then presses
 * the shoulder-camera key twice, watching the stored flag and the perspective, and restores both
 * video settings at the end.
 */
package com.bratavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratavo.client.kagune.KaguneQuality;
import com.bratavo.ghoul.KaguneConfig;
import com.bratavo.ghoul.KaguneKind;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_5365;
import net.minecraft.class_5498;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsTest {
    @Test
    void kaguneConfigIsReadFilledAndWrittenBack(@TempDir Path dir) throws Exception {
        Host.game();
        Path real = FabricLoader.getInstance().getConfigDir();
        assertTrue(Files.readString(real.resolve("bratavo-kagune.json")).contains("\"stageTwoLevel\""));
        Path file = dir.resolve("bratavo-kagune.json");
        try {
            // The temporary directory starts empty, so this load gives the defaults (comboWindow
            // 24) and writes a fresh file stamped version 7.
            KaguneConfig.load(dir);
            assertEquals(24, KaguneConfig.get().combat.comboWindow);
            assertTrue(Files.readString(file).contains("\"version\": 7"));

            // An old file keeps its own values, gets what it lacks and has old defaults moved on.
            Files.writeString(file, "{\"combat\":{\"comboWindow\":30,\"swings\":{\"TSUKIYAMA\":{\"combo\":3,\"reach\":3.0,"
                    + "\"arc\":30,\"phases\":{\"windup\":1,\"accel\":1,\"contact\":1,\"recovery\":1},\"blows\":[1.0,1.0,1.2]},"
                    + "\"AYATO\":{\"combo\":2,\"reach\":2.5,\"arc\":40,\"blows\":[2.0]}}},\"progression\":{\"stageTwoLevel\":9}}");
            // Traced through the checks below: comboWindow 30 and stageTwoLevel 9 come from the
            // file, and the absent stageThreeLevel and RIZE swing get 31 and reach 4.2.
            // TSUKIYAMA's first blow of 1.0 reads back as 0.75, and AYATO's reach of 2.5 as 1.9.
            KaguneConfig.load(dir);
            KaguneConfig read = KaguneConfig.get();
            assertEquals(30, read.combat.comboWindow);
            assertEquals(9, read.progression.stageTwoLevel);
            assertEquals(31, read.progression.stageThreeLevel);
            assertEquals(0.75f, read.combat.swing(KaguneKind.TSUKIYAMA).blow(0));
            assertEquals(1.9, read.combat.swing(KaguneKind.AYATO).reach);
            assertEquals(4.2, read.combat.swing(KaguneKind.RIZE).reach);
            assertEquals(100f, read.stability.max);
            String written = Files.readString(file);
            assertTrue(written.contains("\"version\": 7") && written.contains("\"comboWindow\": 30"), written);

            // Unparseable text is not an error for load: the defaults come back and the file is
            // overwritten with them.
            Files.writeString(file, "{ not json");
            KaguneConfig.load(dir);
            assertEquals(24, KaguneConfig.get().combat.comboWindow);
            assertTrue(Files.readString(file).contains("\"comboWindow\": 24"));
        } finally {
            // KaguneConfig.get returns whatever the last load produced, so the real directory is
            // loaded again even when an assertion fails, for the tests that follow.
            KaguneConfig.load(real);
        }
    }

    @Test
    void clientPropertiesHoldQualityAndShoulderCamera() throws Exception {
        var game = Host.game();
        Path file = FabricLoader.getInstance().getConfigDir().resolve("bratavo-client.properties");
        // read opens the file without any fallback, so a missing file here would end the test with
        // a NoSuchFileException.
        KaguneQuality.current();
        // A file without the key (written first by the shoulder camera) reads as auto too.
        String quality = read(file).getProperty("kagune_quality", "auto");
        // auto follows the video settings' graphics mode.
        assertEquals("auto", quality);
        // The current graphics mode is kept so that it can be put back after the two forced modes.
        var graphics = game.client.field_1690.method_42534();
        class_5365 mode = graphics.method_41753();
        graphics.method_41748(class_5365.field_25427);
        assertEquals(KaguneQuality.LOW, KaguneQuality.current());
        graphics.method_41748(class_5365.field_25429);
        assertEquals(KaguneQuality.HIGH, KaguneQuality.current());
        graphics.method_41748(mode);

        class_5498 view = game.client.field_1690.method_31044();
        String was = read(file).getProperty("shoulder_camera", "true");
        Host.type("press key.bratavo.shoulder_cam");
        String now = read(file).getProperty("shoulder_camera");
        // One press flips the stored flag and also switches the perspective: "true" must give
        // field_26665, anything else field_26664. The quality key is left as it was.
        assertNotEquals(was, now);
        assertEquals(now.equals("true") ? class_5498.field_26665 : class_5498.field_26664, game.client.field_1690.method_31044());
        assertEquals(quality, read(file).getProperty("kagune_quality", "auto"));

        Host.type("press key.bratavo.shoulder_cam");
        assertEquals(was, read(file).getProperty("shoulder_camera"));
        // The perspective is restored directly, since the second press is only checked against the
        // file.
        game.client.field_1690.method_31043(view);
    }

    /**
     * A new Properties is loaded on every call, so each check sees the file as it is on disk at
     * that moment.
     */
    private static Properties read(Path file) throws Exception {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(file)) {
            p.load(r);
        }
        return p;
    }
}
