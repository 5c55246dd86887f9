package com.bratavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratavo.client.hud.AwakeningOverlay;
import com.bratavo.client.hud.CaptureOverlay;
import com.bratavo.entity.CitizenEntity;
import com.bratavo.entity.CorpseEntity;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.Grabs;
import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.registry.ModAttachments;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_1297;
import net.minecraft.class_1642;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The ghoul's body in play: defence, grabs, movement, diet, growth and capture, through the player's keys and commands. */
class GhoulBodyTest {
    static final List<class_1297> SPAWNED = new ArrayList<>();

    @AfterEach
    void leave() throws Exception {
        SPAWNED.forEach(class_1297::method_31472);
        SPAWNED.clear();
        Host.type("tick 160", "/ghoul reset", "/gamemode survival", "tick 1");
        home();
    }

    static class_3222 player() throws Exception { return Host.game().player; }

    static GhoulData client() throws Exception {
        return Host.game().client.field_1724.getAttachedOrCreate(ModAttachments.GHOUL);
    }

    /** On a stone floor at the spawn, looking south, still, fed and whole. */
    static void home() throws Exception { PlayingTest.ground(); }

    /** A fresh record of the given kind, its kagune brought out with R. */
    static GhoulData out(String kind) throws Exception { return PlayingTest.out(kind); }

    /** An entity summoned by command at x 0.5, y 100 and the given z. */
    static <T extends class_1297> T summon(String id, Class<T> type, double z, String nbt) throws Exception {
        Host.type("/summon " + id + " 0.5 100 " + z + " " + nbt);
        T e = player().method_51469().method_18467(type, new class_238(0, 99, z - 0.5, 1, 102, z + 0.5)).stream()
                .filter(x -> !SPAWNED.contains(x)).findFirst().orElseThrow();
        SPAWNED.add(e);
        return e;
    }

    static class_1642 zombie(double z) throws Exception {
        return summon("minecraft:zombie", class_1642.class, z, "{NoAI:1b}");
    }

    /** A zombie free to move (it falls and is knocked back); the player turns creative, so it never strikes. */
    static class_1642 body(double z) throws Exception {
        Host.type("/gamemode creative");
        return summon("minecraft:zombie", class_1642.class, z, "");
    }

    /** A zombie free to move, summoned a block south of the player, once its own blow has landed on them. */
    static class_1642 striker() throws Exception {
        class_3222 p = player();
        Host.type("/summon minecraft:zombie ~ ~ ~1");
        class_1642 z = p.method_51469().method_18467(class_1642.class, p.method_5829().method_1014(2)).stream()
                .filter(x -> !SPAWNED.contains(x)).findFirst().orElseThrow();
        SPAWNED.add(z);
        for (int i = 0; i < 20 && z.method_6052() != p; i++) Host.type("tick 1");
        assertEquals(p, z.method_6052(), "no blow");
        return z;
    }

    /** The text the HUD drew in one frame. */
    static String frame() throws Exception {
        return Host.type("frame");
    }

    @Test
    void flurryDodgeRegenerationAndBlock() throws Exception {
        GhoulData s = out("yamori");
        class_3222 p = player();
        class_1642 z = zombie(2.0);
        Host.type("press key.bratavo.flurry", "tick 20");
        assertTrue(z.method_6032() < z.method_6063(), "flurry " + z.method_6032());
        // dodge (Left Alt, steering left): a sidestep, then a grace window in which an attacker's blow misses
        home();
        Host.type("hold key.left", "press key.bratavo.dodge", "let key.left");
        assertTrue(p.method_23317() > 1.0, "dodge " + p.method_19538());
        float hp = p.method_6032();
        striker().method_31472();
        assertEquals(hp, p.method_6032());
        // regeneration (G) spends RC to heal a hurt ghoul, and refuses at full health
        home();
        Host.type("tick 40");
        float rc = s.getRc();
        Host.type("press key.bratavo.regen", "tick 1");
        assertTrue(s.getRc() >= rc);
        p.method_6033(8F);
        Host.type("press key.bratavo.regen", "tick 30");
        assertTrue(p.method_6032() > 8F);
        assertTrue(s.getRc() < rc);
        // block: F held keeps the guard up, and a zombie striking it is knocked back; let go, it drops
        Host.type("hold key.bratavo.block", "tick 20");
        try {
            assertTrue(s.isBlocking(p.method_37908().method_8510()));
            class_1642 hitter = striker();
            Host.type("tick 1");
            assertTrue(hitter.method_23321() > 2.5, "guard " + hitter.method_19538());
            hitter.method_31472();
        } finally {
            Host.type("let key.bratavo.block", "tick 10");
        }
        assertFalse(s.isBlocking(p.method_37908().method_8510()));
    }

    @Test
    void attackingAnEntityWithTheKaguneOut() throws Exception {
        out("tsukiyama");
        class_1642 z = zombie(2.0);
        // bare-handed the swing is a kagune strike
        Host.type("hold key.attack", "tick 15", "let key.attack");
        assertTrue(z.method_6032() < z.method_6063(), "struck " + z.method_6032());
        // with a held item the vanilla attack goes on, once per recovery
        Host.type("/kill @e[type=minecraft:zombie,distance=..4]", "/item replace entity @s weapon.mainhand with bratavo:coffee", "tick 30");
        home();
        z = zombie(2.0);
        Host.type("press key.attack", "tick 1");
        float first = z.method_6063() - z.method_6032();
        assertTrue(first > 0, "vanilla blow");
        z.method_6033(z.method_6063());
        z.field_6008 = 0;
        Host.type("press key.attack", "tick 1");
        assertEquals(z.method_6063(), z.method_6032(), "a second blow inside the recovery");
        // those blows run a combo whose third lands again as the finisher
        Host.type("tick 30");
        float[] lost = new float[3];
        for (int i = 0; i < 3; i++) {
            home();
            z.method_6033(z.method_6063());
            z.field_6008 = 0;
            Host.type("/tp @e[type=minecraft:zombie,limit=1,sort=nearest] 0.5 100 2", "press key.attack", "tick 1");
            lost[i] = z.method_6063() - z.method_6032();
            Host.type("tick 10");
        }
        assertEquals(lost[0], lost[1], 0.01F);
        assertTrue(lost[2] > lost[0] * 1.3F, java.util.Arrays.toString(lost));
        Host.type("/item replace entity @s weapon.mainhand with minecraft:air", "tick 40", "/ghoul kagune yamori");
        // with the kagune in, Yamori's bare fist launches what it hits
        Host.type("press key.bratavo.release", "tick 1");
        assertFalse(Kagune.data(player()).isKaguneActive());
        home();
        class_1642 hit = body(1.5);
        Host.type("press key.attack", "tick 1");
        assertTrue(hit.method_23321() > 2.5, "fist " + hit.method_19538());
    }

    @Test
    void grabThrowSlamAndFinisher() throws Exception {
        out("yamori");
        class_3222 p = player();
        class_1642 z = body(2.0);
        Host.type("press key.bratavo.grab", "tick 5");
        assertTrue(Grabs.holding(p));
        assertTrue(z.method_23318() > 100.2, "lifted " + z.method_19538());
        // looking ahead the second press throws it
        Host.type("press key.bratavo.grab", "tick 10");
        assertFalse(Grabs.holding(p));
        assertTrue(z.method_23321() > 6, "thrown " + z.method_19538());
        // looking down it is slammed
        Host.type("tick 160");
        home();
        class_1642 slammed = body(2.0);
        Host.type("press key.bratavo.grab", "tick 5");
        assertTrue(Grabs.holding(p));
        float hp = slammed.method_6032();
        Host.type("look 0 60", "press key.bratavo.grab", "tick 20");
        assertFalse(Grabs.holding(p));
        assertTrue(slammed.method_6032() < hp, "slam " + slammed.method_6032());
        // a heavy (right click) while holding is the finisher
        Host.type("tick 160");
        home();
        class_1642 finished = body(2.0);
        Host.type("press key.bratavo.grab", "tick 5");
        hp = finished.method_6032();
        Host.type("press key.use", "tick 30");
        assertFalse(Grabs.holding(p));
        assertTrue(finished.method_6032() < hp, "finisher " + finished.method_6032());
    }

    @Test
    void wallSlideAirBeatAndPace() throws Exception {
        GhoulData s = out("touka");
        class_3222 p = player();
        // a wall slide (sneak and forward against a wall while falling) cuts the fall
        Host.type("/fill -1 100 2 1 112 2 minecraft:stone", "/tp @s 0.5 111 1.5 0 0");
        try {
            String shown = Host.type("hold key.sneak", "hold key.forward", "tick 8");
            assertTrue(p.field_6017 < 3F, "at the wall " + p.field_6017 + " " + p.method_19538() + shown);
        } finally {
            Host.type("let key.sneak", "let key.forward", "/fill -1 100 2 1 112 2 minecraft:air");
        }
        // Touka beats her wings once a fall at stage I
        home();
        Host.type("tick 5", "/tp @s 0.5 106 0.5 0 0", "press key.jump", "tick 1");
        double y = p.method_23318();
        assertTrue(y > 106, "beat " + p.method_19538());
        y = Host.type("tick 10").isEmpty() ? p.method_23318() : 0;
        Host.type("press key.jump", "tick 1");
        assertTrue(p.method_23318() < y, "second beat " + p.method_19538());
        // pace (Ctrl+Shift+scroll) slows a ghoul whose kagune is in; a human's pace is dropped
        home();
        Host.type("tick 40", "press key.bratavo.release", "tick 1");
        double full = p.method_45325(net.minecraft.class_5134.field_23719);
        String pace = "hold key.keyboard.left.control,hold key.keyboard.left.shift,scroll -8,let key.keyboard.left.control,let key.keyboard.left.shift,tick 1";
        Host.type(pace.split(","));
        assertTrue(s.getPace() < 100, "pace " + s.getPace());
        assertTrue(p.method_45325(net.minecraft.class_5134.field_23719) < full);
        int slowed = s.getPace();
        Host.type("/ghoul species human");
        Host.type(pace.replace("-8", "8").split(","));
        assertEquals(slowed, s.getPace());
        Host.type("/ghoul species ghoul");
    }

    @Test
    void yamoriClimbsAWallWithAltAndSpaceOntoItsTop() throws Exception {
        GhoulData s = out("yamori");
        class_3222 p = player();
        p.method_7344().method_7580(2); // no RC refills meanwhile
        float rc = s.getRc();
        Host.type("/fill -2 100 1 2 102 2 minecraft:stone", "hold key.bratavo.dodge", "hold key.jump");
        try {
            for (int i = 0; i < 30 && !(p.method_24828() && p.method_23318() >= 103); i++) Host.type("tick 0");
            assertTrue(p.method_24828() && p.method_23318() >= 103 && p.method_23321() > 1, "stands at " + p.method_19538());
            assertTrue(s.getRc() < rc, "the climb spends RC");
        } finally {
            Host.type("let key.bratavo.dodge", "let key.jump", "/fill -2 100 1 2 102 2 minecraft:air");
        }
    }

    @Test
    void aYoungGhoulWalksPastACitizenUnnoticedButNotSprinting() throws Exception {
        home();
        Host.type("/ghoul reset", "/gamemode survival", "/tp @s -12.5 100 0.5 -90 0");
        summon("bratavo:citizen", CitizenEntity.class, 8.5, "{NoAI:1b,Rotation:[180f,0f]}");
        try {
            String shown = Host.type("hold key.forward", "tick 60");
            assertFalse(shown.contains("message.bratavo.suspicion"), shown + player().method_19538());
            shown = Host.type("let key.forward", "/tp @s -12.5 100 0.5 -90 0", "hold key.sprint", "hold key.forward");
            for (int i = 0; i < 60 && !shown.contains("message.bratavo.suspicion"); i++) shown += Host.type("tick 0");
            assertTrue(shown.contains("message.bratavo.suspicion"), shown + player().method_19538());
        } finally {
            Host.type("let key.forward", "let key.sprint");
        }
    }

    @Test
    void aCeilingClingHoldsUnderAThreeHighCeiling() throws Exception {
        out("yamori");
        class_3222 p = player();
        // a jump to the ceiling of a room three blocks high, Alt held at its top
        Host.type("/fill -3 103 -3 3 103 3 minecraft:stone", "hold key.jump", "tick 1", "hold key.bratavo.dodge", "let key.jump");
        try {
            Host.type("tick 30");
            assertTrue(p.method_23318() > 101, "clings at " + p.method_19538());
        } finally {
            Host.type("let key.bratavo.dodge", "/fill -3 103 -3 3 103 3 minecraft:air", "tick 20");
        }
    }

    @Test
    void mobsLeaveACreativePlayerAlone() throws Exception {
        home();
        class_1642 z = body(4.0);
        GhoulEntity jason = summon("bratavo:ghoul", GhoulEntity.class, 10.0, "{Boss:\"yamori\"}");
        Host.type("tick 60");
        assertTrue(z.method_23321() > 3.5, "came at " + z.method_19538());
        assertTrue(jason.method_5968() == null, "hunted by " + jason.method_19538());
        jason.method_31472();
        Host.type("/gamemode survival", "tick 60");
        assertEquals(player(), z.method_6052(), "struck from " + z.method_19538());
    }

    @Test
    void speedWidensTheViewAndTheKaguneCapsIt() throws Exception {
        home();
        Host.type("/ghoul reset", "tick 1");
        double plain = fov();
        try {
            Host.type("/effect give @s minecraft:speed 30 1", "tick 1");
            assertTrue(fov() > plain + 10, plain + " " + fov());
            out("touka");
            assertEquals(74.9, fov(), 0.01);
        } finally {
            Host.type("/effect clear @s");
        }
    }

    /** The field of view a frame was drawn with. */
    static double fov() throws Exception {
        String f = frame();
        return Double.parseDouble(f.substring(f.indexOf("[fov] ") + 6).trim());
    }

    @Test
    void yamorisKakujaLeapLandsOnWhatIsNear() throws Exception {
        out("yamori");
        class_3222 p = player();
        class_1642 z = zombie(4.0);
        // the leap is the kakuja's alone: Alt held and let go without it lands nothing
        String leap = "look 0 30,hold key.bratavo.dodge,tick 5,let key.bratavo.dodge,tick 30";
        Host.type(leap.split(","));
        assertEquals(z.method_6063(), z.method_6032());
        home();
        Host.type("/ghoul kakuhou 100", "press key.bratavo.kakuja", "tick 80");
        assertTrue(Kagune.data(p).isKakujaActive());
        Host.type(leap.split(","));
        assertTrue(z.method_6032() < z.method_6063(), "landing " + z.method_6032() + " " + p.method_19538());
        assertTrue(p.method_6032() == p.method_6063(), "the leap hurt its ghoul " + p.method_6032());
    }

    @Test
    void aDeadGhoulRespawnsWithItsRecordAndTheKaguneIn() throws Exception {
        out("touka");
        class_3222 dead = player();
        Host.type("/kill", "respawn");
        class_3222 fresh = player();
        assertTrue(fresh != dead && fresh.method_5805(), "respawned");
        GhoulData d = Kagune.data(fresh);
        assertTrue(d.isGhoul() && d.getKind() == KaguneKind.TOUKA && !d.isKaguneActive(), d.getKind() + " " + d.isKaguneActive());
        assertTrue(Host.type("/ghoul info").contains("kagune_kind.bratavo.touka"));
    }

    @Test
    void feedingOnACorpseAndCoffee() throws Exception {
        GhoulData s = out("touka");
        class_3222 p = player();
        p.method_7344().method_7580(10);
        Host.type("/ghoul rc 20");
        summon("bratavo:corpse", CorpseEntity.class, 1.5, "");
        int eaten = s.getFleshEaten();
        // four bites make a mouthful: food, RC and flesh eaten; use held bites again every four ticks
        Host.type("look 0 50", "hold key.use", "tick 12", "let key.use", "tick 4");
        assertEquals(eaten + 1, s.getFleshEaten());
        assertEquals(eaten + 1, client().getFleshEaten());
        // the RC gained shows as a toast on the HUD, gone once its life is over
        assertTrue(frame().contains("hud.bratavo.gain_rc"));
        Host.type("tick 60");
        assertFalse(frame().contains("hud.bratavo.gain_"));
        assertTrue(s.getRc() >= 50F, "rc " + s.getRc());
        assertEquals(14, p.method_7344().method_7586());
        // a coffee right after washes the meal down and gives RC back
        home();
        String shown = Host.type("/ghoul rc 20", "/item replace entity @s weapon.mainhand with bratavo:coffee", "hold key.use", "tick 40", "let key.use");
        assertTrue(shown.contains("message.bratavo.wash_coffee"), shown);
        assertTrue(s.getRc() > 20F);
        // a kakuhou eaten by a ghoul: RC, stability lost, and the kakuja grows; the one that fills it wakes the kakuja
        Host.type("/ghoul kagune yamori", "/ghoul rc 20", "/ghoul kakuhou 99", "tick 1");
        float stability = s.getStability();
        shown = Host.type("/item replace entity @s weapon.mainhand with bratavo:kakuhou", "hold key.use", "tick 40", "let key.use");
        assertTrue(s.getRc() > 20F);
        assertTrue(s.getStability() < stability);
        assertTrue(s.isCannibal());
        assertEquals(GhoulData.KAKUJA_FULL, client().getKakuja());
        assertTrue(shown.contains("message.bratavo.kakuja_awake"), shown);
    }

    @Test
    void killsGrowTheGhoulAndJasonCapturesInsteadOfKilling() throws Exception {
        GhoulData s = out("tsukiyama");
        class_3222 p = player();
        int xp = s.getXp();
        summon("minecraft:zombie", class_1642.class, 2, "{NoAI:1b,Health:1f}");
        Host.type("hold key.attack", "tick 15", "let key.attack");
        assertTrue(s.getXp() > xp, "xp " + s.getXp());
        assertEquals(s.getXp(), client().getXp());
        // a human killed by a ghoul leaves a corpse
        home();
        summon("bratavo:citizen", com.bratavo.entity.CitizenEntity.class, 2, "{NoAI:1b,Health:1f}");
        Host.type("hold key.attack", "tick 15", "let key.attack");
        var corpses = p.method_51469().method_8390(CorpseEntity.class, p.method_5829().method_1014(8), e -> true);
        SPAWNED.addAll(corpses);
        assertEquals(1, corpses.size());
        // a new record is born a ghoul, and the awakening reaches the HUD
        Host.type("/ghoul reset", "tick 1");
        var title = AwakeningOverlay.class.getDeclaredField("title");
        title.setAccessible(true);
        assertTrue(AwakeningOverlay.active());
        assertTrue(((String) title.get(null)).startsWith("KAGUNE.BRATAVO."), (String) title.get(null));
        // Jason, struck, fights back; his lethal blow spares the player once, at 1 health, and takes them
        s = out("tsukiyama");
        summon("bratavo:ghoul", GhoulEntity.class, 2, "{Boss:\"yamori\"}");
        try {
            String shown = Host.type("press key.attack");
            for (int i = 0; i < 40 && !CaptureOverlay.active(); i++) shown += Host.type("tick 5");
            assertTrue(p.method_5805());
            assertEquals(1F, p.method_6032());
            assertFalse(s.isKaguneActive());
            assertTrue(CaptureOverlay.active());
            shown += Host.type("tick 120");
            assertTrue(shown.contains("message.bratavo.capture.jason"), shown);
        } finally {
            p.method_5738("bratavo.taken_by_jason");
            SPAWNED.forEach(class_1297::method_31472);
            Host.type("/effect clear @s");
            p.method_6033(p.method_6063());
        }
    }

    @Test
    void aDodgedBlowLeavesTheGuardsRcAsItWas() throws Exception {
        GhoulData s = out("yamori");
        player().method_7344().method_7580(2); // no RC refills meanwhile
        Host.type("hold key.bratavo.block", "tick 5", "/ghoul rc 100", "hold key.left", "press key.bratavo.dodge", "let key.left");
        try {
            striker();
            assertEquals(100F, s.getRc());
        } finally {
            Host.type("let key.bratavo.block", "tick 10");
        }
    }
}
