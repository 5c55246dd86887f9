package com.bratavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratavo.client.GhoulClient;
import com.bratavo.client.hud.GhoulHud;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.Kagune;
import com.bratavo.network.AbilityPayload;
import com.bratavo.network.ManoeuvrePayload;
import com.bratavo.network.SweepPayload;
import com.bratavo.item.QPistolItem;
import com.bratavo.registry.ModAttachments;
import com.bratavo.registry.ModComponents;
import com.bratavo.registry.ModItems;
import java.util.List;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1642;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_304;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Playing a ghoul: client payloads in, server state, and what comes back to the client. */
class PlayingTest {
    /** The start's world is empty: a stone floor at y 99 keeps the player from falling out of it. */
    static class_3222 ground() throws Exception {
        class_3222 p = Host.game().player;
        for (int x = -40; x <= 40; x++)
            for (int z = -40; z <= 40; z++)
                p.method_51469().method_8501(new class_2338(x, 99, z), class_2246.field_10340.method_9564());
        home();
        return p;
    }

    static void home() throws Exception {
        class_3222 p = Host.game().player;
        p.method_5814(0.5, 100, 0.5);
        p.method_18799(class_243.field_1353);
        p.method_36456(0);
        p.method_36457(0);
        p.method_38785();
        p.method_6033(p.method_6063());
        p.method_7344().method_7580(20);
    }

    /** A fresh record of the given kind, its kagune out, cooldowns free. */
    static GhoulData out(String kind) throws Exception {
        ground();
        Host.type("tick 30", "/ghoul reset", "/ghoul kagune " + kind, "/ghoul rc");
        press(GhoulClient.RELEASE_KEY);
        String shown = Host.type("tick 45");
        letGo(GhoulClient.RELEASE_KEY);
        assertTrue(server().isKaguneActive(), kind + shown);
        return server();
    }

    static GhoulData server() throws Exception { return Kagune.data(Host.game().player); }

    static GhoulData client() throws Exception {
        return Host.game().client.field_1724.getAttachedOrCreate(ModAttachments.GHOUL);
    }

    static void send(net.minecraft.class_8710 payload) { ClientPlayNetworking.send(payload); }

    /** A key press as the window reports it: the binding counts a press and stays down until let go. */
    static void press(class_304 key) {
        class_304.method_1416(key.field_1655, true);
        class_304.method_1420(key.field_1655);
    }

    static void letGo(class_304 key) { class_304.method_1416(key.field_1655, false); }

    /** Presses and lets go of a key over one tick, then runs the given ticks; returns what was shown. */
    static String tap(class_304 key, int ticks) throws Exception {
        press(key);
        String shown = Host.type("tick 0");
        letGo(key);
        return shown + Host.type("tick " + ticks);
    }

    static class_1642 zombie(double z) throws Exception {
        class_3222 p = Host.game().player;
        class_1642 zombie = class_1299.field_6051.method_5883(p.method_51469());
        zombie.method_5814(0.5, 100, z);
        p.method_51469().method_8649(zombie);
        SPAWNED.add(zombie);
        return zombie;
    }

    static final List<net.minecraft.class_1297> SPAWNED = new java.util.ArrayList<>();

    /** Ticks left on a cooldown the HUD shows, read from its own table (ability slots, or combat arcs from 100). */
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
    void lifeTickRefillsRcAndSyncsTheRecordToTheClient() throws Exception {
        ground();
        Host.type("tick 1", "/ghoul reset", "/ghoul kagune touka", "/ghoul rc 10", "tick 40");
        GhoulData s = server();
        assertTrue(s.getRc() > 10, "rc " + s.getRc());
        assertEquals(s.getRc(), client().getRc());
        assertEquals(s.getKind(), client().getKind());
        assertEquals(s.getStability(), client().getStability());
        // a ghoul at food 2 or less gains no RC
        Host.game().player.method_7344().method_7580(2);
        Host.type("/ghoul rc 10", "tick 40");
        assertEquals(10F, s.getRc());
        assertEquals(10F, client().getRc());
        // a fed ghoul heals by itself each second, a starving one does not
        class_3222 p = Host.game().player;
        p.method_6033(10F);
        Host.type("tick 40");
        assertEquals(10F, p.method_6032());
        p.method_7344().method_7580(10);
        Host.type("tick 40");
        assertTrue(p.method_6032() > 10F);
        p.method_7344().method_7580(2);
        // stability comes back while fed, not while starving
        s.setStability(50F);
        Host.type("tick 40");
        assertEquals(50F, s.getStability());
        Host.game().player.method_7344().method_7580(20);
        Host.type("tick 40");
        assertTrue(s.getStability() > 50F);
        assertEquals(s.getStability(), client().getStability());
        s.setStability(100F);
    }

    @Test
    void aStarvingGhoulNearAHumanLosesHold() throws Exception {
        class_3222 p = ground();
        Host.type("tick 30", "/ghoul reset", "/ghoul kagune touka", "tick 40");
        p.method_7344().method_7580(2);
        Host.type("tick 40");
        assertFalse(server().isKaguneActive());
        var citizen = com.bratavo.registry.ModEntities.CITIZEN.method_5883(p.method_51469());
        citizen.method_5814(0.5, 100, 3);
        p.method_51469().method_8649(citizen);
        SPAWNED.add(citizen);
        assertTrue(Host.type("tick 40").contains("message.bratavo.frenzy"));
        assertTrue(server().isKaguneActive());
        assertTrue(client().isKaguneActive());
    }

    @Test
    void releaseGathersSettlesAndRetracts() throws Exception {
        ground();
        Host.type("tick 1", "/ghoul reset", "/ghoul kagune yamori", "/ghoul rc");
        assertTrue(tap(GhoulClient.RELEASE_KEY, 20).contains("message.bratavo.kagune_gather"));
        assertFalse(server().isKaguneActive());
        Host.type("tick 25");
        assertTrue(server().isKaguneActive());
        assertTrue(client().isKaguneActive());
        // a fresh release has to settle before it goes back in
        assertTrue(tap(GhoulClient.RELEASE_KEY, 1).contains("message.bratavo.kagune_settling"));
        assertTrue(server().isKaguneActive());
        // Yamori's J arms the impalement only from stage II
        assertTrue(tap(GhoulClient.LANCE_KEY, 1).contains("message.bratavo.impale_locked"));
        Host.type("tick 40");
        class_3222 p = Host.game().player;
        double armed = p.method_45325(net.minecraft.class_5134.field_23721);
        tap(GhoulClient.RELEASE_KEY, 1);
        assertFalse(server().isKaguneActive());
        assertFalse(client().isKaguneActive());
        assertTrue(p.method_45325(net.minecraft.class_5134.field_23721) < armed, "the kagune's damage stayed");
        // out of RC the kagune is forced in and the ghoul is exhausted for a while
        Host.type("tick 30", "/ghoul rc");
        tap(GhoulClient.RELEASE_KEY, 45);
        assertTrue(server().isKaguneActive());
        Host.type("/ghoul rc 0");
        assertTrue(Host.type("tick 20").contains("message.bratavo.rc_depleted"));
        assertFalse(server().isKaguneActive());
        Host.type("tick 30", "/ghoul rc");
        assertTrue(tap(GhoulClient.RELEASE_KEY, 1).contains("message.bratavo.exhausted"));
        Host.type("/ghoul reset");
        // no key reaches the server while a screen is open
        Host.game().client.field_1755 = new net.minecraft.class_437(null) {};
        try {
            tap(GhoulClient.RELEASE_KEY, 45);
            assertFalse(server().isKaguneActive());
        } finally {
            Host.game().client.field_1755 = null;
        }
    }

    @Test
    void kakujaKeyNeedsTheKaguneOutAndEnoughKakuhou() throws Exception {
        ground();
        Host.type("tick 1", "/ghoul reset", "/ghoul kagune kaneki", "/ghoul rc");
        assertTrue(tap(GhoulClient.KAKUJA_KEY, 1).contains("message.bratavo.release_first"));
        GhoulData s = out("kaneki");
        assertTrue(tap(GhoulClient.KAKUJA_KEY, 1).contains("message.bratavo.kakuja_locked"));
        s.setKakuja(GhoulData.KAKUJA_FULL);
        tap(GhoulClient.KAKUJA_KEY, 80);
        assertTrue(s.isKakujaActive());
        assertTrue(client().isKakujaActive());
        // the kakuja wheel answers on the ability keys, with its cooldown shown
        long before = hudCooldown(0);
        tap(GhoulClient.ABILITY_KEYS[0], 1);
        assertTrue(hudCooldown(0) > Math.max(0, before), "kakuja slot 0 cooldown " + hudCooldown(0));
        // a fresh half kakuja holds its ghoul for 300 ticks
        assertTrue(tap(GhoulClient.KAKUJA_KEY, 1).contains("message.bratavo.half_kakuja_holds"));
        assertTrue(s.isKakujaActive());
        Host.type("/ghoul rc", "tick 300", "/ghoul rc");
        tap(GhoulClient.KAKUJA_KEY, 1);
        assertFalse(s.isKakujaActive());
        assertFalse(client().isKakujaActive());
    }

    @Test
    void everyKindCastsAnAbilityAndTheCooldownReachesTheHud() throws Exception {
        for (String kind : new String[] {"kaneki", "yamori", "touka", "ayato", "tsukiyama", "nishiki"}) {
            GhoulData s = out(kind);
            float rc = s.getRc();
            tap(GhoulClient.ABILITY_KEYS[0], 1);
            assertTrue(s.getRc() < rc, kind + " paid no RC");
            long cd = hudCooldown(0);
            assertTrue(cd > 0, kind + " cooldown " + cd);
        }
        // on cooldown the slot refuses and costs nothing
        home();
        float rc = server().getRc();
        tap(GhoulClient.ABILITY_KEYS[0], 1);
        assertTrue(server().getRc() >= rc, "paid on cooldown");
        // slots past the seven keys and closed slots do nothing; with the kagune in, a hint
        GhoulData s = out("touka");
        rc = s.getRc();
        send(new AbilityPayload(7));
        send(new AbilityPayload(6));
        Host.type("tick 1");
        assertTrue(s.getRc() >= rc);
        Host.type("tick 40");
        tap(GhoulClient.RELEASE_KEY, 1);
        assertTrue(tap(GhoulClient.ABILITY_KEYS[0], 1).contains("message.bratavo.release_first"));
    }

    @Test
    void strikesHitWhatTheClientSweptAndTheHeavyHasACooldown() throws Exception {
        out("yamori");
        class_1642 near = zombie(2.0);
        // a left click sends the blow, then the client's sweep names what it hit
        send(new ManoeuvrePayload(9, 0, 0));
        for (int i = 0; i < 10; i++) {
            Host.type("tick 0");
            send(new SweepPayload(List.of(near.method_5628())));
        }
        assertTrue(near.method_6032() < near.method_6063(), "swept " + near.method_6032());
        // the right click: press (mode 3) then release (mode 0) strikes the body in front
        class_1642 front = zombie(2.0);
        near.method_31472();
        Host.type("tick 20");
        send(new ManoeuvrePayload(7, 0, 3));
        send(new ManoeuvrePayload(7, 0, 0));
        Host.type("tick 20");
        assertTrue(front.method_6032() < front.method_6063(), "heavy " + front.method_6032());
        assertTrue(hudCooldown(100) > 0);
        // a second heavy inside the cooldown does nothing
        float hp = front.method_6032();
        home();
        send(new ManoeuvrePayload(7, 0, 0));
        Host.type("tick 5");
        assertEquals(hp, front.method_6032());
        float tap = front.method_6063() - hp;
        // a release marked charged without a long enough hold lands as a tap; a held one harder
        assertEquals(tap, heavy(0), 0.01F);
        assertTrue(heavy(20) > tap * 1.3F, "charged " + heavy(20) + " against " + tap);
    }

    @Test
    void clicksWithTheKaguneOutHurtAZombieAhead() throws Exception {
        var options = Host.game().client.field_1690;
        for (String kind : new String[] {"yamori", "rize", "tsukiyama"}) {
            out(kind);
            // within the swing of the placeholder kagune (its measured limb paths are missing)
            class_1642 z = zombie(1.5);
            Host.type("tick 20");
            for (int i = 0; i < 3; i++) tap(options.field_1886, 8);
            assertTrue(z.method_6032() < z.method_6063(), kind + " left clicks " + z.method_6032());
            // the blows knocked it back: a fresh one takes the held right click
            z.method_31472();
            z = zombie(2.0);
            press(options.field_1904);
            Host.type("tick 20");
            letGo(options.field_1904);
            Host.type("tick 10");
            assertTrue(z.method_6032() < z.method_6063(), kind + " held right click " + z.method_6032());
        }
    }

    @Test
    void kanekisZFliesThePlayerAndTheHudCooldownCountsDownToZero() throws Exception {
        class_3222 p = Host.game().player;
        out("kaneki");
        tap(GhoulClient.ABILITY_KEYS[0], 40);
        assertTrue(p.method_23321() > 10, "flew to " + p.method_19538());
        long cd = hudCooldown(0);
        assertTrue(cd > 0, "cooldown " + cd);
        Host.type("tick " + (cd - 1));
        assertEquals(0, hudCooldown(0));
    }

    @Test
    void theQPistolsAmmoOnTheHudFollowsAReload() throws Exception {
        class_3222 p = ground();
        class_1799 pistol = QPistolItem.loaded(0);
        pistol.method_57379(ModComponents.AMMO, 1);
        p.method_6122(class_1268.field_5808, pistol);
        p.method_31548().method_7394(new class_1799(ModItems.Q_BULLET, 5));
        try {
            Host.type("tick 1");
            assertTrue(hud().containsAll(List.of("1", "/ 5")), hud().toString());
            tap(GhoulClient.RELEASE_KEY, 50);
            assertTrue(hud().containsAll(List.of(String.valueOf(QPistolItem.ammo(pistol)), "/ 0")), hud().toString());
        } finally {
            p.method_6122(class_1268.field_5808, class_1799.field_8037);
        }
    }

    /** The texts the HUD draws this frame. */
    static List<String> hud() throws Exception {
        var client = Host.game().client;
        class_332 context = new class_332(client);
        client.field_1705.method_1753(context, client.method_60646());
        return context.ops().stream().map(op -> op.text()).filter(java.util.Objects::nonNull).toList();
    }

    /** Nishiki's B kicks along the measured reach of its clip and hurts the zombie ahead. */
    @Test
    void nishikisKickReachesAZombieAhead() throws Exception {
        out("nishiki");
        class_1642 z = zombie(2.0);
        tap(GhoulClient.ABILITY_KEYS[3], 30);
        assertTrue(z.method_6032() < z.method_6063(), "kick missed: " + z.method_6032());
    }

    /** The damage one right-click heavy deals to a fresh zombie ahead, held the given ticks and released as charged. */
    static float heavy(int held) throws Exception {
        Host.type("tick 60");
        home();
        class_1642 z = zombie(2.0);
        if (held > 0) {
            send(new ManoeuvrePayload(7, 0, 3));
            Host.type("tick " + held);
        }
        send(new ManoeuvrePayload(7, 0, 1));
        Host.type("tick 20");
        return z.method_6063() - z.method_6032();
    }
}
