/*
 * Exercises the mod's items in the shared game: static helpers turn actions into typed lines
 * (holding an item by command, teleporting, turning the view, pressing keys) and the tests then
 * read the player's stack, effects, RC and the mod's own accessors to check the outcome.
 * MixinsTest reuses use, and the helpers run through Host so they work in any test order. Each
 * test puts back what it changed (species, effects, held item, floors, summoned mobs) so the next
 * test starts from the same player, and the item tests work far from spawn at x 3100 to 3300.
 */
package com.bratavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratavo.entity.GhoulEntity;
import com.bratavo.entity.QBulletEntity;
import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.Species;
import com.bratavo.item.QPistolItem;
import com.bratavo.registry.ModCreativeTabs;
import com.bratavo.registry.ModItems;
import java.util.List;
import net.minecraft.class_1761;
import net.minecraft.class_1294;
import net.minecraft.class_1642;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

class ItemsTest {
    /**
     * Host.game starts the shared game on its first call, so any helper may run first.
     */
    static class_3222 player() throws Exception {
        return Host.game().player;
    }

    static String useKey() { return "key.use"; }

    static String attackKey() { return "key.attack"; }

    /** The key held for the given ticks and let go; returns what was shown. */
    static String press(String key, int ticks) throws Exception {
        // A press of 0 ticks still sends hold, 'tick 0' and let in one call; the tests use that as
        // a single click.
        return Host.type("hold " + key, "tick " + ticks, "let " + key);
    }

    /** The view turned onto the point from the player's eyes, as the mouse turns it. */
    static void aim(class_243 at) throws Exception {
        // d runs from the eyes to the target; yaw is atan2 of minus field_1352 over field_1350, so
        // d along field_1350 gives 0 and d = (1, 0, 0) gives -90, and pitch is minus atan2 of
        // field_1351 over the horizontal length, so a target one up and one across gives -45.
        class_243 d = at.method_1020(player().method_33571());
        double yaw = Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350));
        double pitch = Math.toDegrees(-Math.atan2(d.field_1351, Math.hypot(d.field_1352, d.field_1350)));
        // Locale.ROOT keeps a dot as the decimal mark whatever the default locale is, so the typed
        // look line parses.
        Host.type(String.format(java.util.Locale.ROOT, "look %.2f %.2f", yaw, pitch));
    }

    /** The player teleported to the point, looking south, still. */
    static void place(double x, double y, double z) throws Exception {
        Host.type(String.format(java.util.Locale.ROOT, "/tp @s %.3f %.3f %.3f 0 0", x, y, z));
        // Runs after the teleport so that no motion left from before carries the player off the
        // point.
        player().method_18799(class_243.field_1353);
    }

    /** The items put in the main hand by command (null for none). */
    static void hold(class_1792 item, int count) throws Exception {
        // The command names the item by its registry id with the count, for example
        // 'bratavo:q_pistol 1'; null writes air and the count is dropped.
        Host.type("/item replace entity @s weapon.mainhand with " + (item == null ? "minecraft:air" : net.minecraft.class_7923.field_41178.method_10221(item) + " " + count));
    }

    static void hold(class_1792 item) throws Exception {
        hold(item, 1);
    }

    /** A right click with a fresh stack of the item in the main hand, the use key held the given ticks. */
    static String use(class_1792 item, int ticks) throws Exception {
        // The stack is replaced on each call, so a stack left partly used by an earlier use cannot
        // carry over.
        hold(item);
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
        Host.type("/ghoul rc 10");
        float rc = Kagune.data(p).getRc();
        // Three ticks are too short to finish drinking, so the full coffee must still be in hand;
        // the forty-tick press below finishes it.
        use(ModItems.COFFEE, 3);
        assertTrue(p.method_6047().method_31574(ModItems.COFFEE), "a sip let go of early drinks nothing");
        press(useKey(), 40);
        assertTrue(p.method_6047().method_31574(ModItems.COFFEE_CUP), p.method_6047().toString());
        // The finished drink also leaves an effect on the player and adds at least 25 RC over the
        // value read before.
        assertTrue(p.method_6059(class_1294.field_5904));
        assertTrue(Kagune.data(p).getRc() >= rc + 25f);

        rc = Kagune.data(p).getRc();
        // The food level is set to 10 before the can is drunk.
        p.method_7344().method_7580(10);
        use(ModItems.CANNED_COFFEE, 40);
        assertTrue(p.method_6047().method_7960());
        // The can gives at least 12.5 RC but less than 25: with rc at 40 the new value must fall
        // in 52.5 up to but not including 65.
        assertTrue(Kagune.data(p).getRc() >= rc + 12.5f && Kagune.data(p).getRc() < rc + 25f);

        Host.type("/ghoul species human");
        // Used by a human, kakuhou is consumed and changes the record's species to ONE_EYED.
        use(ModItems.KAKUHOU, 40);
        assertTrue(p.method_6047().method_7960());
        assertEquals(Species.ONE_EYED, Kagune.data(p).getSpecies());
        // The record and effects are reset because the player is shared with the other tests.
        Host.type("/ghoul reset");
        Host.type("/effect clear @s");
    }

    @Test
    void masksAndApronAreWorn() throws Exception {
        class_3222 p = player();
        // A 0-tick use suffices to put each item on; the checks below read the slots that the
        // cleanup empties as armor.head and armor.chest.
        use(ModItems.MASK_KANEKI, 0);
        use(ModItems.BARISTA_APRON, 0);
        assertTrue(p.method_6118(class_1304.field_6169).method_31574(ModItems.MASK_KANEKI));
        assertTrue(p.method_6118(class_1304.field_6174).method_31574(ModItems.BARISTA_APRON));
        Host.type("/item replace entity @s armor.head with minecraft:air", "/item replace entity @s armor.chest with minecraft:air");
    }

    @Test
    void qPistolReloadsFromCarriedBulletsAndFires() throws Exception {
        class_3222 p = player();
        // away from the spawn, where other players may stand
        BlocksTest.floor(3300, 3000);
        BlocksTest.floor(3300, 3004);
        // The player stands on the first floor facing south toward the second floor four blocks
        // away, where the zombie will be summoned.
        place(3300.5, 101, 3000.5);
        String shown = use(ModItems.Q_PISTOL, 0);
        // With no bullets carried, the use only shows no_bullets and must not start a reload.
        assertTrue(shown.contains("message.bratavo.no_bullets"), shown);
        assertFalse(QPistolItem.reloading(p.method_6047()), "carried " + QPistolItem.carried(p));
        Host.type("/give @s bratavo:q_bullet 5");
        // With five carried, one click starts the reload, which must be over after 50 ticks.
        press(useKey(), 0);
        assertTrue(QPistolItem.reloading(p.method_6047()));
        Host.type("tick 50");
        assertFalse(QPistolItem.reloading(p.method_6047()));
        int ammo = QPistolItem.ammo(p.method_6047());
        assertTrue(ammo > 0, "ammo " + ammo);
        // Loaded bullets leave the carried count: if 3 were loaded, 2 remain.
        assertEquals(5 - ammo, QPistolItem.carried(p));
        Host.type("/summon minecraft:zombie 3300.5 101 3004.5 {NoAI:1b}");
        // The box around the player widened by 6 reaches the zombie four blocks south.
        class_1642 zombie = p.method_51469().method_18467(class_1642.class, p.method_5829().method_1014(6)).get(0);
        // A ten-tick press fires one round only, so the load drops by exactly one and the zombie's
        // health falls below its maximum.
        press(useKey(), 10);
        assertEquals(ammo - 1, QPistolItem.ammo(p.method_6047()));
        assertTrue(zombie.method_6032() < zombie.method_6063(), "zombie " + zombie.method_6032());
        // The zombie and any bullet still within 8 are removed so neither reaches later tests.
        zombie.method_31472();
        p.method_51469().method_18467(QBulletEntity.class, p.method_5829().method_1014(8)).forEach(class_1297::method_31472);
        Host.type("/item replace entity @s weapon.mainhand with minecraft:air");
        BlocksTest.stand();
    }

    @Test
    void spawnEggsGiveAProperGhoulAndCarryTheirBoss() throws Exception {
        class_3218 world = (class_3218) player().method_37908();
        class_2338 ground = BlocksTest.floor(3100, 3000);
        // The officer egg is used at x 3100 and the plain egg at 3102, so after the sort the
        // officer's ghoul is at index 0.
        BlocksTest.click(ground, ModItems.AOGIRI_OFFICER_SPAWN_EGG);
        BlocksTest.click(BlocksTest.floor(3102, 3000), ModItems.GHOUL_SPAWN_EGG);
        // The box around the first floor widened by 4 takes in both spawns, and exactly two ghouls
        // must be found.
        List<GhoulEntity> ghouls = world.method_18467(GhoulEntity.class, new class_238(ground).method_1014(4));
        assertEquals(2, ghouls.size());
        ghouls.sort(java.util.Comparator.comparingDouble(class_1297::method_23317));
        assertEquals(GhoulEntity.Tier.AOGIRI, ghouls.get(0).tier());
        assertTrue(ghouls.get(0).kaguneLevel() >= GhoulEntity.OFFICER_LEVEL);
        // the plain egg's ghoul gets its own spawn roll: RC 2 or more
        assertTrue(ghouls.get(1).kaguneLevel() >= 2, "plain egg RC " + ghouls.get(1).kaguneLevel());
        ghouls.forEach(class_1297::method_31472);
        // Both floors are cleared so the spot is empty for a later run.
        BlocksTest.clear(ground, 1);
        BlocksTest.clear(ground.method_10069(2, 0, 0), 1);
    }

    @Test
    void quinqueBitesGhoulsOnlyAndTabsListTheirItems() throws Exception {
        class_3222 p = player();
        class_3218 world = (class_3218) p.method_37908();
        Host.type("/ghoul species human");
        // the ghoul turned away, since a ghoul parries a blow from the front
        float[] lost = new float[2];
        // Both targets stand at 3002.5 with rotation 0, facing south like the player two blocks
        // north, so the blow lands from behind.
        String[] targets = {"bratavo:ghoul 3200.5 101 3002.5 {NoAI:1b,Rotation:[0f,0f]}", "bratavo:citizen 3200.5 101 3002.5 {NoAI:1b,Rotation:[0f,0f]}"};
        for (int i = 0; i < 2; i++) {
            // The floors and the player's spot are set up again each round; lost[0] holds the
            // ghoul's loss and lost[1] the citizen's.
            BlocksTest.floor(3200, 3000);
            BlocksTest.floor(3200, 3002);
            place(3200.5, 101, 3000.5);
            hold(ModItems.QUINQUE);
            Host.type("/summon " + targets[i], "tick 20");
            // The box from 3199 101 3001 to 3202 103 3004 covers the summon point, and the first
            // living entity found there is taken as the target.
            var target = world.method_18467(net.minecraft.class_1309.class, new class_238(3199, 100, 3001, 3202, 103, 3004)).get(0);
            float health = target.method_6032();
            aim(target.method_5829().method_1005());
            press(attackKey(), 0);
            lost[i] = health - target.method_6032();
            target.method_31472();
        }
        // The citizen must lose some health and the ghoul more than one point more: losses 9 and 3
        // pass, 4 and 3 fail.
        assertTrue(lost[1] > 0 && lost[0] > lost[1] + 1, java.util.Arrays.toString(lost));
        // The hand is emptied and the species set to ghoul for the tests that follow.
        hold(null, 1);
        BlocksTest.stand();
        Host.type("/ghoul species ghoul");

        for (class_1761 tab : List.of(ModCreativeTabs.GHOUL, ModCreativeTabs.WARD)) {
            List<class_1799> entries = tab.entries();
            // Each tab must list, among its entries, the item its own icon shows.
            assertTrue(entries.stream().anyMatch(e -> e.method_31574(tab.icon().method_7909())), tab.displayName().getString());
        }
    }
}
