package com.bratavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratavo.entity.CitizenEntity;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.entity.QBulletEntity;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.Species;
import com.bratavo.item.QPistolItem;
import com.bratavo.registry.ModCreativeTabs;
import com.bratavo.registry.ModEntities;
import com.bratavo.registry.ModItems;
import java.util.List;
import net.minecraft.class_1268;
import net.minecraft.class_1761;
import net.minecraft.class_1294;
import net.minecraft.class_1642;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import org.junit.jupiter.api.Test;

class ItemsTest {
    static class_3222 player() throws Exception {
        return Host.game().player;
    }

    static String useKey() { return "key.use"; }

    static String attackKey() { return "key.attack"; }

    /** The key held for the given ticks and let go, once the client player has stood a tick where the player was put; returns what was shown. */
    static String press(String key, int ticks) throws Exception {
        class_3222 p = player();
        Host.game().client.field_1724.method_5808(p.method_23317(), p.method_23318(), p.method_23321(), p.method_36454(), p.method_36455());
        Host.type("tick 0");
        return Host.type("hold " + key, "tick " + ticks, "let " + key);
    }

    /** The player's view turned onto the point, as the mouse turns it. */
    static void aim(class_243 at) throws Exception {
        player().method_5702(net.minecraft.class_2183.class_2184.field_9851, at);
    }

    /** The player stands at the point, still. */
    static void place(double x, double y, double z) throws Exception {
        player().method_5808(x, y, z, 0f, 0f);
        player().method_18799(class_243.field_1353);
    }

    /** The stack in the main hand, on the server and on the client copy that follows it. */
    static void hold(class_1799 stack) throws Exception {
        player().method_6122(class_1268.field_5808, stack);
        Host.game().client.field_1724.method_6122(class_1268.field_5808, stack.method_7972());
    }

    /** A right click with the stack in the main hand, the use key held the given ticks. */
    static String use(class_1799 stack, int ticks) throws Exception {
        hold(stack);
        return press(useKey(), ticks);
    }

    @org.junit.jupiter.api.BeforeAll
    static void ready() throws Exception {
        BlocksTest.stand();
        // a fresh record: a released kagune takes the bare hands
        Host.type("/ghoul reset");
    }

    @Test
    void coffeeIsDrunkToAnEmptyCupAndKakuhouTurnsAHuman() throws Exception {
        class_3222 p = player();
        Host.type("/ghoul species ghoul");
        GhoulData data = Kagune.data(p);
        data.addRc(-50f);
        float rc = data.getRc();
        use(new class_1799(ModItems.COFFEE), 3);
        assertTrue(p.method_6047().method_31574(ModItems.COFFEE), "a sip let go of early drinks nothing");
        use(p.method_6047(), 40);
        assertTrue(p.method_6047().method_31574(ModItems.COFFEE_CUP), p.method_6047().toString());
        assertTrue(p.method_6059(class_1294.field_5904));
        assertTrue(Kagune.data(p).getRc() >= rc + 25f);

        rc = Kagune.data(p).getRc();
        p.method_7344().method_7580(10);
        use(new class_1799(ModItems.CANNED_COFFEE), 40);
        assertTrue(p.method_6047().method_7960());
        assertTrue(Kagune.data(p).getRc() >= rc + 12.5f && Kagune.data(p).getRc() < rc + 25f);

        Host.type("/ghoul species human");
        use(new class_1799(ModItems.KAKUHOU), 40);
        assertTrue(p.method_6047().method_7960());
        assertEquals(Species.ONE_EYED, Kagune.data(p).getSpecies());
        Host.type("/ghoul reset");
        p.method_6016(class_1294.field_5904);
    }

    @Test
    void masksAndApronAreWorn() throws Exception {
        class_3222 p = player();
        use(new class_1799(ModItems.MASK_KANEKI), 0);
        use(new class_1799(ModItems.BARISTA_APRON), 0);
        assertTrue(p.method_6118(class_1304.field_6169).method_31574(ModItems.MASK_KANEKI));
        assertTrue(p.method_6118(class_1304.field_6174).method_31574(ModItems.BARISTA_APRON));
        p.method_5673(class_1304.field_6169, class_1799.field_8037);
        p.method_5673(class_1304.field_6174, class_1799.field_8037);
    }

    @Test
    void qPistolFiresEmptiesAndReloadsFromCarriedBullets() throws Exception {
        class_3222 p = player();
        class_3218 world = (class_3218) p.method_37908();
        class_1799 pistol = QPistolItem.loaded(0);
        pistol.method_57379(com.bratavo.registry.ModComponents.AMMO, 1);
        // away from the spawn, where other players may stand
        BlocksTest.floor(3300, 3000);
        BlocksTest.floor(3300, 3004);
        place(3300.5, 101, 3000.5);
        class_1642 zombie = PlayingTest.zombie(0);
        zombie.method_5814(3300.5, 101, 3004.5);
        use(pistol, 10);
        assertEquals(0, QPistolItem.ammo(pistol));
        assertTrue(zombie.method_6032() < zombie.method_6063(), "zombie " + zombie.method_6032());
        zombie.method_31472();
        world.method_18467(QBulletEntity.class, p.method_5829().method_1014(8)).forEach(class_1297::method_31472);
        BlocksTest.stand();

        Host.type("tick 20");
        String shown = use(pistol, 0);
        assertFalse(QPistolItem.reloading(pistol));
        assertTrue(shown.contains("message.bratavo.no_bullets"), shown);
        p.method_31548().method_7394(new class_1799(ModItems.Q_BULLET, 5));
        use(pistol, 0);
        assertTrue(QPistolItem.reloading(pistol));
        Host.type("tick 50");
        assertFalse(QPistolItem.reloading(pistol));
        assertEquals(5, QPistolItem.ammo(pistol));
        assertEquals(0, QPistolItem.carried(p));
        p.method_6122(class_1268.field_5808, class_1799.field_8037);
    }

    @Test
    void spawnEggsGiveAProperGhoulAndCarryTheirBoss() throws Exception {
        class_3218 world = (class_3218) player().method_37908();
        class_2338 ground = BlocksTest.floor(3100, 3000);
        BlocksTest.click(ground, ModItems.AOGIRI_OFFICER_SPAWN_EGG);
        BlocksTest.click(BlocksTest.floor(3102, 3000), ModItems.GHOUL_SPAWN_EGG);
        List<GhoulEntity> ghouls = world.method_18467(GhoulEntity.class, new class_238(ground).method_1014(4));
        assertEquals(2, ghouls.size());
        ghouls.sort(java.util.Comparator.comparingDouble(class_1297::method_23317));
        assertEquals(GhoulEntity.Tier.AOGIRI, ghouls.get(0).tier());
        assertTrue(ghouls.get(0).kaguneLevel() >= GhoulEntity.OFFICER_LEVEL);
        // the plain egg's ghoul gets its own spawn roll: RC 2 or more
        assertTrue(ghouls.get(1).kaguneLevel() >= 2, "plain egg RC " + ghouls.get(1).kaguneLevel());
        ghouls.forEach(class_1297::method_31472);
        BlocksTest.clear(ground, 1);
        BlocksTest.clear(ground.method_10069(2, 0, 0), 1);
    }

    @Test
    void quinqueBitesGhoulsOnlyAndTabsListTheirItems() throws Exception {
        class_3222 p = player();
        class_3218 world = (class_3218) p.method_37908();
        Host.type("/ghoul species human");
        class_1799 quinque = new class_1799(ModItems.QUINQUE);
        GhoulEntity ghoul = ModEntities.GHOUL.method_5883(world);
        CitizenEntity citizen = ModEntities.CITIZEN.method_5883(world);
        for (var e : List.of(ghoul, citizen)) {
            e.method_5808(3200.5, 100, 3000.5, 0f, 0f);
            world.method_8649(e);
        }
        float ghoulHealth = ghoul.method_6032(), citizenHealth = citizen.method_6032();
        quinque.method_7909().method_7873(quinque, ghoul, p);
        quinque.method_7909().method_7873(quinque, citizen, p);
        assertTrue(ghoul.method_6032() < ghoulHealth);
        assertEquals(citizenHealth, citizen.method_6032());
        ghoul.method_31472();
        citizen.method_31472();
        Host.type("/ghoul species ghoul");

        for (class_1761 tab : List.of(ModCreativeTabs.GHOUL, ModCreativeTabs.WARD)) {
            List<class_1799> entries = tab.entries();
            assertTrue(entries.stream().anyMatch(e -> e.method_31574(tab.icon().method_7909())), tab.displayName().getString());
        }
    }
}
