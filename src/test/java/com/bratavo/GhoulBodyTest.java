package com.bratavo;

import static com.bratavo.PlayingTest.client;
import static com.bratavo.PlayingTest.home;
import static com.bratavo.PlayingTest.hudCooldown;
import static com.bratavo.PlayingTest.letGo;
import static com.bratavo.PlayingTest.press;
import static com.bratavo.PlayingTest.tap;
import static com.bratavo.PlayingTest.out;
import static com.bratavo.PlayingTest.send;
import static com.bratavo.PlayingTest.server;
import static com.bratavo.PlayingTest.zombie;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratavo.client.GhoulClient;
import com.bratavo.client.hud.AwakeningOverlay;
import com.bratavo.client.hud.CaptureOverlay;
import com.bratavo.entity.CorpseEntity;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.Grabs;
import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.network.ManoeuvrePayload;
import com.bratavo.network.PacePayload;
import com.bratavo.registry.ModEntities;
import com.bratavo.registry.ModItems;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1642;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The ghoul's body in play: defence, grabs, movement, diet, growth and capture. */
class GhoulBodyTest {
    @AfterEach
    void leave() throws Exception {
        PlayingTest.SPAWNED.forEach(e -> e.method_31472());
        PlayingTest.SPAWNED.clear();
        Host.type("tick 160", "/ghoul reset", "tick 1");
        home();
    }

    static class_3222 player() throws Exception { return Host.game().player; }

    /** The text the HUD draws in one frame. */
    static java.util.List<String> hud() throws Exception {
        class_332 frame = new class_332(Host.game().client);
        Host.game().client.field_1705.method_1753(frame, Host.game().client.method_60646());
        return frame.ops().stream().map(class_332.Op::text).filter(t -> t != null).toList();
    }

    @Test
    void flurryDodgeRegenerationAndBlock() throws Exception {
        GhoulData s = out("yamori");
        class_3222 p = player();
        class_1642 z = zombie(2.0);
        tap(GhoulClient.FLURRY_KEY, 20);
        assertTrue(z.method_6032() < z.method_6063(), "flurry " + z.method_6032());
        assertTrue(hudCooldown(7) > 0);
        // dodge: a sidestep, then a grace window in which an attacker's blow misses
        home();
        send(new ManoeuvrePayload(0, 1, 0));
        Host.type("tick 1");
        assertTrue(p.method_23317() > 1.0, "dodge " + p.method_19538());
        float hp = p.method_6032();
        p.method_5643(p.method_48923().method_48812(z), 4F);
        assertEquals(hp, p.method_6032());
        // regeneration spends RC to heal a hurt ghoul, and refuses at full health
        home();
        Host.type("tick 40");
        float rc = s.getRc();
        tap(GhoulClient.REGEN_KEY, 1);
        assertTrue(s.getRc() >= rc);
        p.method_6033(8F);
        tap(GhoulClient.REGEN_KEY, 30);
        assertTrue(p.method_6032() > 8F);
        assertTrue(s.getRc() < rc);
        // block: F held keeps the guard up; let go, it drops within a few ticks
        press(GhoulClient.BLOCK_KEY);
        Host.type("tick 20");
        assertTrue(s.isBlocking(p.method_37908().method_8510()));
        // a zombie striking the raised guard is knocked back
        class_1642 hitter = zombie(2.0);
        p.method_5643(p.method_48923().method_48812(hitter), 1F);
        Host.type("tick 1");
        assertTrue(hitter.method_23321() > 2.5, "guard " + hitter.method_19538());
        letGo(GhoulClient.BLOCK_KEY);
        Host.type("tick 10");
        assertFalse(s.isBlocking(p.method_37908().method_8510()));
    }

    @Test
    void attackingAnEntityWithTheKaguneOut() throws Exception {
        out("tsukiyama");
        class_3222 p = player();
        class_1642 z = zombie(2.0);
        // bare-handed the swing is a kagune strike
        ItemsTest.press(ItemsTest.attackKey(), 15);
        assertTrue(z.method_6032() < z.method_6063(), "struck " + z.method_6032());
        // with a held item the vanilla attack goes on, once per recovery; its blows run a combo whose third lands again as the finisher
        ItemsTest.hold(new class_1799(ModItems.COFFEE));
        try {
            Host.type("tick 30");
            z.method_6033(z.method_6063());
            z.method_5814(0.5, 100, 2.0);
            ItemsTest.press(ItemsTest.attackKey(), 0);
            assertTrue(z.method_6032() < z.method_6063(), "vanilla blow " + z.method_6032());
            z.method_6033(z.method_6063());
            z.field_6008 = 0;
            ItemsTest.press(ItemsTest.attackKey(), 0);
            assertEquals(z.method_6063(), z.method_6032(), "a second blow inside the recovery");
            // the host's vanilla blows with the kagune out run a combo; its third lands again as the finisher
            Host.type("tick 30");
            float[] lost = new float[3];
            for (int i = 0; i < 3; i++) {
                z.method_6033(z.method_6063());
                z.field_6008 = 0;
                z.method_5643(p.method_48923().method_48802(p), 4F);
                lost[i] = z.method_6063() - z.method_6032();
                Host.type("tick 5");
            }
            assertEquals(lost[0], lost[1], 0.01F);
            assertTrue(lost[2] > lost[0] * 1.3F, java.util.Arrays.toString(lost));
        } finally {
            ItemsTest.hold(class_1799.field_8037);
        }
        // with the kagune in, the vanilla attack goes on; Yamori's bare fist launches what it hits
        Host.type("tick 40", "/ghoul kagune yamori");
        tap(GhoulClient.RELEASE_KEY, 1);
        assertFalse(server().isKaguneActive());
        home();
        class_1642 hit = zombie(1.5);
        ItemsTest.press(ItemsTest.attackKey(), 1);
        assertTrue(hit.method_23321() > 2.5, "fist " + hit.method_19538());
    }
    @Test
    void grabThrowSlamAndFinisher() throws Exception {
        out("yamori");
        class_3222 p = player();
        class_1642 z = zombie(2.0);
        tap(GhoulClient.GRAB_KEY, 5);
        assertTrue(Grabs.holding(p));
        assertTrue(z.method_23318() > 100.2, "lifted " + z.method_19538());
        // looking ahead the second press throws it
        tap(GhoulClient.GRAB_KEY, 10);
        assertFalse(Grabs.holding(p));
        assertTrue(z.method_23321() > 6, "thrown " + z.method_19538());
        // looking down it is slammed
        Host.type("tick 160");
        home();
        class_1642 slammed = zombie(2.0);
        send(new ManoeuvrePayload(8, 0, 0));
        Host.type("tick 5");
        assertTrue(Grabs.holding(p));
        float hp = slammed.method_6032();
        p.method_36457(60F);
        send(new ManoeuvrePayload(8, 0, 0));
        Host.type("tick 20");
        assertFalse(Grabs.holding(p));
        assertTrue(slammed.method_6032() < hp, "slam " + slammed.method_6032());
        // a heavy press while holding is the finisher
        Host.type("tick 160");
        home();
        class_1642 finished = zombie(2.0);
        send(new ManoeuvrePayload(8, 0, 0));
        Host.type("tick 5");
        hp = finished.method_6032();
        send(new ManoeuvrePayload(7, 0, 0));
        Host.type("tick 30");
        assertFalse(Grabs.holding(p));
        assertTrue(finished.method_6032() < hp, "finisher " + finished.method_6032());
        // another ghoul holds the player: eight struggle presses break a kagune's hold
        var profile = new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "Holder");
        class_3222 holder = new class_3222(Host.game().server, p.method_51469(), profile, net.minecraft.class_8791.createDefault());
        var players = Host.game().server.method_3760();
        players.method_14570(new net.minecraft.class_2535(net.minecraft.class_2598.field_11941), holder,
                net.minecraft.class_8792.method_53824(profile, false));
        try {
            home();
            holder.method_5808(0.5, 100, -1.5, 0F, 0F);
            Host.type("tick 2");
            Kagune.data(holder).setKind(KaguneKind.YAMORI);
            Kagune.toggle(holder);
            Grabs.press(holder);
            assertTrue(Host.type("tick 1").contains("message.bratavo.grab_struggle"));
            for (int i = 0; i < 7; i++) send(new ManoeuvrePayload(19, 0, 0));
            Host.type("tick 1");
            assertTrue(Grabs.holding(holder));
            send(new ManoeuvrePayload(19, 0, 0));
            assertTrue(Host.type("tick 1").contains("message.bratavo.grab_free"));
            assertFalse(Grabs.holding(holder));
        } finally {
            players.remove(holder);
        }
    }

    @Test
    void climbAirBeatAndPace() throws Exception {
        GhoulData s = out("touka");
        class_3222 p = player();
        for (int y = 100; y < 104; y++) p.method_51469().method_8501(new class_2338(0, y, 1), class_2246.field_10340.method_9564());
        try {
            p.method_7344().method_7580(2); // no RC refills meanwhile
            float rc = s.getRc();
            p.field_6017 = 3F;
            send(new ManoeuvrePayload(11, 0, 0));
            Host.type("tick 0");
            assertEquals(0F, p.field_6017);
            assertTrue(s.getRc() < rc);
            // a wall slide (the ledge catch) cuts a fall only at a wall
            p.method_5814(0.5, 101.5, 0.5);
            p.field_6017 = 5F;
            send(new ManoeuvrePayload(4, 0, 0));
            Host.type("tick 0");
            assertTrue(p.field_6017 < 3F, "at the wall " + p.field_6017);
            p.method_5814(0.5, 101.5, -5.5);
            p.method_18799(net.minecraft.class_243.field_1353);
            p.field_6017 = 5F;
            send(new ManoeuvrePayload(4, 0, 0));
            Host.type("tick 0");
            assertTrue(p.field_6017 >= 5F, "away " + p.field_6017);
        } finally {
            for (int y = 100; y < 104; y++) p.method_51469().method_8501(new class_2338(0, y, 1), class_2246.field_10124.method_9564());
        }
        // Touka beats her wings once a fall at stage I
        p.method_5814(0.5, 106, 0.5);
        var jump = Host.game().client.field_1690.field_1903;
        tap(jump, 0);
        assertTrue(p.method_18798().field_1351 > 0.4, "beat " + p.method_18798());
        p.method_18799(net.minecraft.class_243.field_1353);
        tap(jump, 0);
        assertTrue(p.method_18798().field_1351 <= 0, "second beat " + p.method_18798());
        // pace slows a ghoul whose kagune is in; a human's pace is dropped
        home();
        Host.type("tick 40");
        tap(GhoulClient.RELEASE_KEY, 1);
        double full = p.method_45325(net.minecraft.class_5134.field_23719);
        send(new PacePayload(20));
        Host.type("tick 1");
        assertEquals(20, s.getPace());
        assertTrue(p.method_45325(net.minecraft.class_5134.field_23719) < full);
        Host.type("/ghoul species human");
        send(new PacePayload(100));
        Host.type("tick 1");
        assertEquals(20, s.getPace());
        Host.type("/ghoul species ghoul");
        s.setPace(100);
    }

    @Test
    void yamoriClimbsAWallWithAltAndSpaceOntoItsTop() throws Exception {
        out("yamori");
        class_3222 p = player();
        var jump = Host.game().client.field_1690.field_1903;
        for (int x = -2; x <= 2; x++)
            for (int y = 100; y < 103; y++)
                for (int z = 1; z <= 2; z++) p.method_51469().method_8501(new class_2338(x, y, z), class_2246.field_10340.method_9564());
        press(GhoulClient.TRAVERSE_KEY);
        press(jump);
        try {
            for (int i = 0; i < 30 && !(p.method_24828() && p.method_23318() >= 103); i++) Host.type("tick 0");
            assertTrue(p.method_24828() && p.method_23318() >= 103 && p.method_23321() > 1, "stands at " + p.method_19538());
        } finally {
            letGo(GhoulClient.TRAVERSE_KEY);
            letGo(jump);
            for (int x = -2; x <= 2; x++)
                for (int y = 100; y < 103; y++)
                    for (int z = 1; z <= 2; z++) p.method_51469().method_8501(new class_2338(x, y, z), class_2246.field_10124.method_9564());
        }
    }

    @Test
    void yamorisKakujaLeapLandsOnWhatIsNear() throws Exception {
        GhoulData s = out("yamori");
        class_3222 p = player();
        // the leap is the kakuja's alone
        class_1642 z = zombie(1.5);
        p.method_5814(0.5, 103, 0.5);
        send(new ManoeuvrePayload(16, 1, 0));
        Host.type("tick 30");
        assertEquals(z.method_6063(), z.method_6032());
        s.setKakuja(GhoulData.KAKUJA_FULL);
        tap(GhoulClient.KAKUJA_KEY, 80);
        assertTrue(s.isKakujaActive());
        p.method_5814(0.5, 103, 0.5);
        p.field_6017 = 4F;
        send(new ManoeuvrePayload(16, 1, 0));
        Host.type("tick 30");
        assertTrue(z.method_6032() < z.method_6063(), "landing " + z.method_6032());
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
        var corpse = ModEntities.CORPSE.method_5883(p.method_51469());
        corpse.method_5814(0.5, 100, 1.5);
        p.method_51469().method_8649(corpse);
        PlayingTest.SPAWNED.add(corpse);
        int eaten = s.getFleshEaten();
        // four bites make a mouthful: food, RC and flesh eaten; use held bites again every four ticks
        ItemsTest.aim(corpse.method_5829().method_1005());
        ItemsTest.press(ItemsTest.useKey(), 12);
        Host.type("tick 4");
        assertEquals(eaten + 1, s.getFleshEaten());
        assertEquals(eaten + 1, client().getFleshEaten());
        // the RC gained shows as a toast on the HUD, gone once its life is over
        assertTrue(hud().stream().anyMatch(t -> t.startsWith("hud.bratavo.gain_rc")), hud().toString());
        Thread.sleep(2900);
        assertTrue(hud().stream().noneMatch(t -> t.startsWith("hud.bratavo.gain_")), hud().toString());
        assertTrue(s.getRc() >= 50F, "rc " + s.getRc());
        assertEquals(14, p.method_7344().method_7586());
        // a coffee right after washes the meal down and gives RC back
        Host.type("/ghoul rc 20");
        home();
        assertTrue(ItemsTest.use(new class_1799(ModItems.COFFEE), 40).contains("message.bratavo.wash_coffee"));
        assertTrue(s.getRc() > 20F);
        // a kakuhou eaten by a ghoul: RC, stability lost, and the kakuja grows; the one that
        // fills it wakes the kakuja
        Host.type("/ghoul kagune yamori", "/ghoul rc 20", "tick 1");
        s.setKakuja(GhoulData.KAKUJA_FULL - 1);
        float stability = s.getStability();
        String shown = ItemsTest.use(new class_1799(ModItems.KAKUHOU), 40);
        assertTrue(s.getRc() > 20F);
        assertTrue(s.getStability() < stability);
        assertTrue(s.isCannibal());
        assertEquals(GhoulData.KAKUJA_FULL, client().getKakuja());
        assertTrue(shown.contains("message.bratavo.kakuja_awake"), shown);
        s.setStability(100F);
    }

    @Test
    void killsGrowTheGhoulAndJasonCapturesInsteadOfKilling() throws Exception {
        GhoulData s = out("yamori");
        class_3222 p = player();
        int xp = s.getXp();
        class_1642 z = zombie(2.0);
        z.method_5643(p.method_48923().method_48802(p), 100F);
        Host.type("tick 2");
        assertTrue(s.getXp() > xp);
        assertEquals(s.getXp(), client().getXp());
        // a boss killed lifts the ghoul several levels and a rating; the new rating is revealed
        GhoulEntity boss = ModEntities.GHOUL.method_5883(p.method_51469());
        boss.method_5814(0.5, 100, 3);
        p.method_51469().method_8649(boss);
        PlayingTest.SPAWNED.add(boss);
        boss.becomeYamori(true);
        boss.method_5643(p.method_48923().method_48802(p), 100000F);
        assertTrue(Host.type("tick 2").contains("message.bratavo.rank_is"));
        assertTrue(s.getLevel() > 5);
        assertEquals(s.getLevel(), client().getLevel());
        var mode = AwakeningOverlay.class.getDeclaredField("mode");
        mode.setAccessible(true);
        assertEquals(3, mode.getInt(null));
        // a ghoul killed by a ghoul leaves a corpse, and so does a human
        var boxed = p.method_5829().method_1014(8);
        assertEquals(1, p.method_51469().method_8390(CorpseEntity.class, boxed, e -> true).size());
        var citizen = ModEntities.CITIZEN.method_5883(p.method_51469());
        citizen.method_5814(0.5, 100, 2);
        p.method_51469().method_8649(citizen);
        PlayingTest.SPAWNED.add(citizen);
        citizen.method_5643(p.method_48923().method_48802(p), 1000F);
        Host.type("tick 2");
        var corpses = p.method_51469().method_8390(CorpseEntity.class, boxed, e -> true);
        PlayingTest.SPAWNED.addAll(corpses);
        assertEquals(2, corpses.size());
        // a new record is born a ghoul, and the awakening reaches the HUD
        Host.type("/ghoul reset", "tick 1");
        var title = AwakeningOverlay.class.getDeclaredField("title");
        title.setAccessible(true);
        assertTrue(AwakeningOverlay.active());
        assertTrue(((String) title.get(null)).startsWith("KAGUNE.BRATAVO."), (String) title.get(null));
        // a lethal blow from Jason spares the player once, at 1 health
        GhoulEntity jason = ModEntities.GHOUL.method_5883(p.method_51469());
        jason.method_5814(0.5, 100, 3);
        p.method_51469().method_8649(jason);
        PlayingTest.SPAWNED.add(jason);
        jason.becomeYamori(true);
        try {
            p.method_5643(p.method_48923().method_48812(jason), 1000F);
            Host.type("tick 30");
            assertTrue(p.method_5805());
            assertEquals(1F, p.method_6032());
            assertFalse(s.isKaguneActive());
            assertTrue(CaptureOverlay.active());
            assertTrue(Host.type("tick 60").contains("message.bratavo.capture.jason"));
        } finally {
            p.method_5738("bratavo.taken_by_jason");
        }
    }
}
