package com.bratavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratavo.client.hud.GhoulHud;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.Kagune;
import com.bratavo.registry.ModAttachments;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.class_1297;
import net.minecraft.class_1642;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Playing a ghoul through the start's lines: keys and clicks in, server state and the HUD's frame out. */
class PlayingTest {
    /** A stone floor at y 99 under the spot the tests play on. */
    static class_3222 ground() throws Exception {
        Host.type("/fill -40 99 -40 40 99 40 minecraft:stone");
        home();
        return Host.game().player;
    }

    /** The player back on the spot facing south (+z), still, whole and fed (no command heals or feeds). */
    static void home() throws Exception {
        Host.type("/tp @s 0.5 100 0.5 0 0");
        class_3222 p = Host.game().player;
        p.method_18799(class_243.field_1353);
        p.method_38785();
        p.method_6033(p.method_6063());
        p.method_7344().method_7580(20);
    }

    /** A fresh record of the given kind with a full RC pool, its kagune brought out with R. */
    static GhoulData out(String kind) throws Exception {
        ground();
        String shown = Host.type("tick 30", "/ghoul reset", "/ghoul kagune " + kind, "/ghoul rc",
                "press key.bratavo.release", "tick 45");
        assertTrue(server().isKaguneActive(), kind + shown);
        return server();
    }

    static GhoulData server() throws Exception { return Kagune.data(Host.game().player); }

    static GhoulData client() throws Exception {
        return Host.game().client.field_1724.getAttachedOrCreate(ModAttachments.GHOUL);
    }

    /** A zombie summoned on the spot's line, z blocks ahead; standing still when still is true. */
    static class_1642 zombie(double x, double z, boolean still) throws Exception {
        Host.type("/summon minecraft:zombie " + x + " 100 " + z + (still ? " {NoAI:1b}" : ""));
        class_1642 zombie = Host.game().player.method_51469()
                .method_18467(class_1642.class, new class_238(x - 0.5, 99, z - 0.5, x + 0.5, 102, z + 0.5)).getLast();
        SPAWNED.add(zombie);
        return zombie;
    }

    static class_1642 zombie(double z, boolean still) throws Exception { return zombie(0.5, z, still); }

    static class_1642 zombie(double z) throws Exception { return zombie(z, false); }

    static final List<class_1297> SPAWNED = new java.util.ArrayList<>();

    /** The seconds the HUD's cooling ability tiles and combat arcs show in a frame. */
    static List<Double> cooldowns() throws Exception {
        Matcher m = Pattern.compile("\\[text] \\d+ \\d+ (\\d+\\.\\d)\n").matcher(Host.type("frame"));
        List<Double> shown = new java.util.ArrayList<>();
        while (m.find()) shown.add(Double.parseDouble(m.group(1)));
        return shown;
    }

    /** A key of the mod pressed, and the tick the server takes to answer; returns what the player was shown. */
    static String key(String name) throws Exception { return Host.type("press key.bratavo." + name, "tick 1"); }

    static long hudCooldown(int slot) throws Exception {
        var f = GhoulHud.class.getDeclaredField(slot >= 100 ? "COMBAT_END" : "COOLDOWN_END");
        f.setAccessible(true);
        return ((long[]) f.get(null))[slot % 100] - Host.game().client.field_1687.method_8510();
    }

    @AfterEach
    void leave() throws Exception {
        SPAWNED.forEach(e -> e.method_31472());
        SPAWNED.clear();
        Host.type("/ghoul reset", "tick 1");
        home();
    }

    @Test
    void lifeTickRefillsRcHealsAndSyncsTheRecordToTheClient() throws Exception {
        class_3222 p = ground();
        Host.type("tick 1", "/ghoul reset", "/ghoul kagune touka", "/ghoul rc 10", "tick 40");
        GhoulData s = server();
        assertTrue(s.getRc() > 10, "rc " + s.getRc());
        assertEquals(s.getRc(), client().getRc());
        assertEquals(s.getKind(), client().getKind());
        // a ghoul at food 2 or less gains no RC and does not heal; fed, it heals by itself
        p.method_7344().method_7580(2);
        p.method_6033(10F);
        Host.type("/ghoul rc 10", "tick 40");
        assertEquals(10F, s.getRc());
        assertEquals(10F, client().getRc());
        assertEquals(10F, p.method_6032());
        p.method_7344().method_7580(20);
        Host.type("tick 40");
        assertTrue(p.method_6032() > 10F);
    }

    @Test
    void aStarvingGhoulNearAHumanLosesHold() throws Exception {
        class_3222 p = ground();
        Host.type("tick 30", "/ghoul reset", "/ghoul kagune touka", "tick 40");
        p.method_7344().method_7580(2);
        Host.type("tick 40");
        assertFalse(server().isKaguneActive());
        String shown = Host.type("/summon bratavo:citizen 0.5 100 3", "tick 40");
        SPAWNED.addAll(p.method_51469().method_18467(com.bratavo.entity.CitizenEntity.class, p.method_5829().method_1014(8)));
        assertTrue(shown.contains("message.bratavo.frenzy"), shown);
        assertTrue(server().isKaguneActive());
        assertTrue(client().isKaguneActive());
    }

    @Test
    void releaseGathersSettlesAndRetracts() throws Exception {
        class_3222 p = ground();
        Host.type("tick 1", "/ghoul reset", "/ghoul kagune yamori", "/ghoul rc");
        assertTrue(Host.type("press key.bratavo.release", "tick 20").contains("message.bratavo.kagune_gather"));
        assertFalse(server().isKaguneActive());
        Host.type("tick 25");
        assertTrue(server().isKaguneActive());
        assertTrue(client().isKaguneActive());
        // a fresh release has to settle before it goes back in
        assertTrue(key("release").contains("message.bratavo.kagune_settling"));
        assertTrue(server().isKaguneActive());
        // Yamori's J arms the impalement only from stage II
        assertTrue(key("lance").contains("message.bratavo.impale_locked"));
        Host.type("tick 40");
        double armed = p.method_45325(class_5134.field_23721);
        Host.type("press key.bratavo.release", "tick 1");
        assertFalse(server().isKaguneActive());
        assertFalse(client().isKaguneActive());
        assertTrue(p.method_45325(class_5134.field_23721) < armed, "the kagune's damage stayed");
        // out of RC the kagune is forced in and the ghoul is exhausted for a while
        Host.type("tick 30", "/ghoul rc", "press key.bratavo.release", "tick 45");
        assertTrue(server().isKaguneActive());
        assertTrue(Host.type("/ghoul rc 0", "tick 20").contains("message.bratavo.rc_depleted"));
        assertFalse(server().isKaguneActive());
        assertTrue(Host.type("tick 30", "/ghoul rc", "press key.bratavo.release", "tick 1").contains("message.bratavo.exhausted"));
    }

    @Test
    void kakujaKeyNeedsTheKaguneOutAndEnoughKakuhou() throws Exception {
        ground();
        Host.type("tick 1", "/ghoul reset", "/ghoul kagune kaneki", "/ghoul rc");
        assertTrue(key("kakuja").contains("message.bratavo.release_first"));
        GhoulData s = out("kaneki");
        assertTrue(key("kakuja").contains("message.bratavo.kakuja_locked"));
        Host.type("/ghoul kakuja full", "press key.bratavo.kakuja", "tick 80");
        assertTrue(s.isKakujaActive());
        assertTrue(client().isKakujaActive());
        // the kakuja wheel answers on the ability keys, with its cooldown shown
        assertTrue(cooldowns().isEmpty());
        key("ability_1");
        Host.type("tick 10"); // its 10.5 s show in whole seconds until under 10
        assertFalse(cooldowns().isEmpty());
        // a fresh half kakuja holds its ghoul for 300 ticks
        assertTrue(key("kakuja").contains("message.bratavo.half_kakuja_holds"));
        assertTrue(s.isKakujaActive());
        Host.type("/ghoul rc", "tick 300", "/ghoul rc", "press key.bratavo.kakuja", "tick 1");
        assertFalse(s.isKakujaActive());
        assertFalse(client().isKakujaActive());
    }

    @Test
    void everyKindCastsAnAbilityAndTheHudCountsItsCooldownDown() throws Exception {
        class_3222 p = Host.game().player;
        for (String kind : new String[] {"kaneki", "yamori", "touka", "ayato", "tsukiyama", "nishiki"}) {
            GhoulData s = out(kind);
            float rc = s.getRc();
            key("ability_1");
            assertTrue(s.getRc() < rc, kind + " paid no RC");
            assertTrue(hudCooldown(0) > 0, kind + " cooldown " + hudCooldown(0));
            if (kind.equals("kaneki")) {
                Host.type("tick 40");
                assertTrue(p.method_23321() > 10, "Z flew to " + p.method_19538());
            }
        }
        // on cooldown the slot refuses and costs nothing; the HUD counts down to nothing
        float rc = server().getRc();
        double seconds = cooldowns().getFirst();
        key("ability_1");
        assertTrue(server().getRc() >= rc, "paid on cooldown");
        Host.type("tick " + Math.round(seconds * 20));
        assertTrue(cooldowns().isEmpty());
        // a closed slot does nothing; with the kagune in, a hint
        GhoulData s = out("touka");
        rc = s.getRc();
        key("ability_7");
        assertTrue(s.getRc() >= rc);
        Host.type("tick 40", "press key.bratavo.release", "tick 1");
        assertTrue(key("ability_1").contains("message.bratavo.release_first"));
    }

    @Test
    void clicksStrikeWhatIsAheadAndTheHeavyChargesAndCoolsDown() throws Exception {
        out("yamori");
        // within the swing of the placeholder kagune (its measured limb paths are missing)
        class_1642 near = zombie(1.5, true);
        Host.type("tick 20");
        for (int i = 0; i < 3; i++) Host.type("press key.attack", "tick 8");
        assertTrue(near.method_6032() < near.method_6063(), "left clicks " + near.method_6032());
        // the held right click strikes the body in front and starts the heavy's cooldown arc
        Host.type("/kill @e[type=minecraft:zombie]", "tick 20");
        class_1642 front = zombie(2.0, true);
        Host.type("hold key.use", "tick 20", "let key.use", "tick 10");
        assertTrue(front.method_6032() < front.method_6063(), "heavy " + front.method_6032());
        assertFalse(cooldowns().isEmpty());
        // a second heavy inside the cooldown does nothing
        float hp = front.method_6032();
        Host.type("tick 6", "press key.use", "tick 5");
        assertEquals(hp, front.method_6032());
        // a tap lands lighter than a release held to full charge
        float tap = heavy(0), charged = heavy(25);
        assertTrue(charged > tap * 1.3F, "charged " + charged + " against " + tap);
    }

    /** The damage one right-click heavy deals to a fresh zombie ahead, the use key held the given ticks. */
    static float heavy(int held) throws Exception {
        Host.type("/kill @e[type=minecraft:zombie]", "tick 60");
        home();
        class_1642 z = zombie(2.0, true);
        Host.type(held > 0 ? "hold key.use" : "press key.use", "tick " + held, "let key.use", "tick 20");
        return z.method_6063() - z.method_6032();
    }

    /** Nishiki's B kicks along the measured reach of its clip and hurts the zombie ahead. */
    @Test
    void nishikisKickReachesAZombieAhead() throws Exception {
        out("nishiki");
        class_1642 z = zombie(2.0, true);
        Host.type("press key.bratavo.ability_4", "tick 30");
        assertTrue(z.method_6032() < z.method_6063(), "kick missed: " + z.method_6032());
    }

    /** A body the kagune throws into a wall takes the throw's crash on top of the landing. */
    @Test
    void aBodyThrownIntoAWallTakesTheCrashOnTopOfTheLanding() throws Exception {
        out("rize");
        Host.type("/fill -3 100 13 3 103 13 minecraft:stone");
        class_1642 z = zombie(2.0, false);
        Host.type("/effect give @e[type=minecraft:zombie] minecraft:resistance 100 3",
                "press key.bratavo.grab", "tick 10", "press key.bratavo.grab", "tick 1");
        float thrown = z.method_6032();
        Host.type("tick 20", "/fill -3 100 13 3 103 13 minecraft:air");
        // The landing alone deals at most 12, a fifth of it through resistance IV.
        assertTrue(thrown - z.method_6032() > 2.4f, "the crash took " + (thrown - z.method_6032()));
    }

    /** Each of four left clicks cuts a zombie two blocks ahead: Touka's, Nishiki's, and Rize's whichever way she faces. */
    @Test
    void theKagunesLeftClicksCutAZombieTwoBlocksAhead() throws Exception {
        for (String[] go : new String[][] {{"touka", "0"}, {"nishiki", "0"}, {"rize", "180"}, {"rize", "-90"}}) {
            out(go[0]);
            double yaw = Math.toRadians(Double.parseDouble(go[1])), x = 0.5 - 2 * Math.sin(yaw), z = 0.5 + 2 * Math.cos(yaw);
            Host.type("look " + go[1] + " 0");
            class_1642 zombie = zombie(x, z, true);
            Host.type("/effect give @e[type=minecraft:zombie] minecraft:resistance 100 3");
            for (int i = 0; i < 4; i++) {
                float hp = zombie.method_6032();
                Host.type("press key.attack", "tick 20");
                assertTrue(zombie.method_6032() < hp, go[0] + " facing " + go[1] + ": blow " + i + " missed");
            }
            leave();
        }
    }

    /** In the kakuja the dock shows the kakuja's moves: Yamori's Z counts its own cooldown down to nothing. */
    @Test
    void theKakujaDockCountsItsOwnCooldownDown() throws Exception {
        GhoulData s = out("yamori");
        Host.type("/ghoul kakuja full", "press key.bratavo.kakuja", "tick 80", "/ghoul rc");
        assertTrue(s.isKakujaActive());
        key("ability_1");
        List<Double> shown = new java.util.ArrayList<>();
        for (List<Double> now = cooldowns(); !now.isEmpty(); now = cooldowns()) {
            shown.add(now.getFirst());
            Host.type("tick 19");
        }
        assertTrue(shown.size() >= 7, "shown " + shown);
        for (int i = 1; i < shown.size(); i++) assertTrue(shown.get(i) < shown.get(i - 1), "shown " + shown);
        // Touka's somersault and whirl answer M and K: the tiles labelled M and K count them down
        out("touka");
        Host.type("/ghoul kakuja full", "press key.bratavo.kakuja", "tick 80", "/ghoul rc");
        key("ability_6");
        key("ability_7");
        String before = Host.type("frame"), after = Host.type("tick 40", "frame");
        for (String k : new String[] {"M", "K"}) assertTrue(tile(after, k) < tile(before, k), k + before + after);
    }

    /** The seconds a frame shows on the dock's tile labelled with the given key (NaN if none). */
    static double tile(String frame, String key) {
        Matcher label = Pattern.compile("\\[text] (\\d+) \\d+ " + key + "\n").matcher(frame);
        Matcher secs = Pattern.compile("\\[text] (\\d+) \\d+ (\\d+(\\.\\d)?)\n").matcher(frame);
        if (label.find()) while (secs.find()) {
            if (Math.abs(Integer.parseInt(secs.group(1)) - Integer.parseInt(label.group(1))) < 8) return Double.parseDouble(secs.group(2));
        }
        return Double.NaN;
    }
}
