/*
 * Drives the mod's furniture and street blocks the way a player would, through the one host game.
 * Each test lays a stone floor block far from spawn and places or sets blocks on it. It then uses
 * click and hit to walk the player beside a block, aim and press use or attack. Finally it checks
 * block states, dropped item entities, held stacks and the text a press returned. Every helper
 * acts on the same player and overworld, so tests share state. Each test clears the columns it
 * built. hit always ends with stand, and click ends with it unless the player is riding.
 */
package com.bratavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratavo.block.AnteikuLanternBlock;
import com.bratavo.block.CoffeeSiphonBlock;
import com.bratavo.block.HomeDecorBlock;
import com.bratavo.block.HomeStorageBlockEntity;
import com.bratavo.block.GinkgoSaplingBlock;
import com.bratavo.block.LampPostBlock;
import com.bratavo.block.ShojiScreenBlock;
import com.bratavo.block.TrafficLightBlock;
import com.bratavo.entity.SeatEntity;
import com.bratavo.registry.ModBlocks;
import com.bratavo.registry.ModItems;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_238;
import net.minecraft.class_265;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

class BlocksTest {
    /**
     * The overworld of the host's server, the same level for every test.
     */
    static class_3218 world() throws Exception {
        return Host.game().server.overworld();
    }

    /**
     * The single player of the host game; every helper moves, aims or heals this one player.
     */
    static class_3222 player() throws Exception {
        return Host.game().player;
    }

    /** The stand-in level has no terrain: a block under the spawn keeps the player from falling out of the world while ticks run. */
    static void stand() throws Exception {
        class_3222 p = player();
        // The stone must exist before the teleport, so the player lands standing at y 64 on top of
        // it, in the middle of block 0, 0.
        Host.type("/setblock 0 63 0 minecraft:stone", "/tp @s 0.5 64 0.5 0 0");
        // Drops any motion left over from an earlier press or fall, so the player does not keep
        // sliding after the teleport.
        p.method_18799(class_243.field_1353);
        p.method_38785();
        // Back to full health, so damage taken in one test does not carry into the next.
        p.method_6033(p.method_6063());
    }

    /** A right click on the top of the block with the item in the main hand: the player steps beside it, looks at it and presses use; returns what was shown. */
    static String click(class_2338 pos, class_1792 held) throws Exception {
        class_3222 p = player();
        ItemsTest.hold(held);
        // The player stands on this stone one block above the target's level. For pos (3000, 100,
        // 3000) the stone goes to (3000, 100, 2998) and the player to (3000.5, 101, 2998.5), one
        // and a half blocks north of the target's centre.
        world().method_8652(pos.method_10069(0, 0, -2), class_2246.field_10340.method_9564(), 3);
        ItemsTest.place(pos.method_10263() + 0.5, pos.method_10264() + 1, pos.method_10260() - 1.5);
        class_265 shape = world().method_8320(pos).method_26218(world(), pos);
        // A block with an empty outline has no bounding box, so the full cube is used and the aim
        // still lands on the block's top centre.
        class_238 box = shape.method_1110() ? new class_238(0, 0, 0, 1, 1, 1) : shape.method_1107();
        // Aims at the middle of the outline in x and z and at its top face. For the lantern's
        // lower half, the POST box spans 6 to 10 pixels and the full height, which gives (x + 0.5,
        // y + 1, z + 0.5).
        ItemsTest.aim(new class_243(pos.method_10263() + (box.field_1323 + box.field_1320) / 2, pos.method_10264() + box.field_1325,
                pos.method_10260() + (box.field_1321 + box.field_1324) / 2));
        String shown = ItemsTest.press(ItemsTest.useKey(), 0);
        // A click that seats the player, as the bench does, must leave them riding so the bench
        // test can check the seat. Any other click puts the player back on the spawn block.
        if (p.method_5854() == null) stand();
        return shown;
    }

    /** The player steps beside the block, looks at its middle and holds attack for the given ticks; returns what was shown. */
    static String hit(class_2338 pos, int ticks) throws Exception {
        // Here the player stands level with the target, so their footing goes one block lower than
        // in click.
        world().method_8652(pos.method_10069(0, -1, -2), class_2246.field_10340.method_9564(), 3);
        ItemsTest.place(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() - 1.5);
        ItemsTest.aim(class_243.method_24953(pos));
        // The tick count decides whether the block breaks. The lamp post test shows 10 ticks is
        // too few and 50 enough, and a bare-handed paver is given 160.
        String shown = ItemsTest.press(ItemsTest.attackKey(), ticks);
        // Unlike click, hit always returns the player to the spawn block, even if a blow seated or
        // moved them.
        stand();
        return shown;
    }

    static class_2338 floor(int x, int z) throws Exception {
        // Sites sit at y 100, thousands of blocks from spawn and a few blocks apart on x, so one
        // test's blocks never touch another's.
        class_2338 ground = new class_2338(x, 100, z);
        world().method_8652(ground, class_2246.field_10340.method_9564(), 3);
        return ground;
    }

    static void clear(class_2338 from, int height) throws Exception {
        // Sets air from height blocks above down to from itself, topmost first. So clear(ground,
        // 2) empties the floor stone and the two blocks over it.
        for (int y = height; y >= 0; y--) world().method_8652(from.method_10086(y), class_2246.field_10124.method_9564(), 3);
    }

    @org.junit.jupiter.api.BeforeAll
    static void ready() throws Exception {
        // Runs once before any test, so the first click already has a player on solid ground.
        stand();
        // a fresh record: a released kagune takes the bare hands
        Host.type("/ghoul reset");
    }

    @Test
    void lanternAndLampPostStandWholeAndComeDownWhole() throws Exception {
        // The lantern is placed on the floor stone, so its post is at ground + 1 and its lamp at
        // ground + 2.
        class_2338 ground = floor(3000, 3000);
        click(ground, ModItems.ANTEIKU_LANTERN);
        class_2680 top = world().method_8320(ground.method_10086(2));
        assertTrue(top.method_27852(ModBlocks.ANTEIKU_LANTERN) && top.method_11654(AnteikuLanternBlock.HALF) == class_2756.field_12609, top.toString());
        // Only the lamp half is hit. AnteikuLanternBlock turns a half whose partner is gone into
        // air, so the post below must be gone too.
        hit(ground.method_10086(2), 50);
        assertTrue(world().method_8320(ground.method_10084()).method_26215());
        clear(ground, 2);

        ground = floor(3004, 3000);
        click(ground, ModItems.LAMP_POST);
        assertEquals(LampPostBlock.Part.TOP, world().method_8320(ground.method_10086(5)).method_11654(LampPostBlock.PART));
        // Ten ticks of attack are not enough to break the middle part; 50 ticks must break it, and
        // all five parts with it.
        hit(ground.method_10086(3), 10);
        assertTrue(world().method_8320(ground.method_10086(3)).method_27852(ModBlocks.LAMP_POST), "let go too early");
        hit(ground.method_10086(3), 50);
        for (int y = 1; y <= 5; y++) assertTrue(world().method_8320(ground.method_10086(y)).method_26215(), "lamp post part " + y);
        // the whole post drops its item once
        class_238 around = new class_238(ground).method_1014(3);
        assertEquals(1, world().method_18467(class_1542.class, around).stream().filter(e -> e.method_6983().method_31574(ModItems.LAMP_POST)).mapToInt(e -> e.method_6983().method_7947()).sum());
        // The counted drops are removed so later checks and pick-ups do not see them.
        world().method_18467(class_1542.class, around).forEach(class_1297::method_31472);
        clear(ground, 5);
    }

    @Test
    void siphonBrewsAndPoursThreeCups() throws Exception {
        class_2338 ground = floor(3008, 3000);
        click(ground, ModItems.COFFEE_SIPHON);
        class_2338 siphon = ground.method_10084();
        // The first click fills the siphon to WATER and trades the held item for the one checked
        // next.
        click(siphon, class_1802.field_8705);
        assertEquals(CoffeeSiphonBlock.WATER, world().method_8320(siphon).method_11654(CoffeeSiphonBlock.STAGE));
        assertTrue(player().method_5998(class_1268.field_5808).method_31574(class_1802.field_8550));
        click(siphon, ModItems.GROUND_COFFEE);
        assertEquals(CoffeeSiphonBlock.BREWING, world().method_8320(siphon).method_11654(CoffeeSiphonBlock.STAGE));
        // 210 ticks give the brew time to finish, so the stage must read FULL afterwards.
        Host.type("tick 210");
        assertEquals(CoffeeSiphonBlock.FULL, world().method_8320(siphon).method_11654(CoffeeSiphonBlock.STAGE));
        String poured = "";
        // Three cups empty a full siphon. After each click the main hand must hold coffee, and the
        // pour message must appear somewhere in the three.
        for (int cup = 3; cup > 0; cup--) {
            poured += click(siphon, ModItems.COFFEE_CUP);
            assertTrue(player().method_5998(class_1268.field_5808).method_31574(ModItems.COFFEE));
        }
        assertEquals(CoffeeSiphonBlock.EMPTY, world().method_8320(siphon).method_11654(CoffeeSiphonBlock.STAGE));
        assertTrue(poured.contains("anteiku.bratavo.siphon.poured"), poured);
        ItemsTest.hold(null);
        clear(ground, 1);

        class_2338 table = floor(3010, 3000).method_10084();
        // The table is set directly over the floor stone. Held coffee clicked on it becomes a
        // COFFEE_CUP block above the table, and an empty-handed click takes it back.
        world().method_8652(table, ModBlocks.CAFE_TABLE.method_9564(), 3);
        click(table, ModItems.COFFEE);
        assertTrue(player().method_6047().method_7960() && world().method_8320(table.method_10084()).method_27852(ModBlocks.COFFEE_CUP));
        click(table.method_10084(), null);
        assertTrue(player().method_6047().method_31574(ModItems.COFFEE) && world().method_8320(table.method_10084()).method_26215());
        class_2338 grinder = table.method_10069(0, 0, 1);
        world().method_8652(grinder, ModBlocks.COFFEE_GRINDER.method_9564(), 3);
        click(grinder, ModItems.COFFEE_BEANS);
        // 45 ticks let the grinder finish, and its ground coffee must then lie as an item within
        // two blocks.
        Host.type("tick 45");
        class_238 around = new class_238(grinder).method_1014(2);
        assertTrue(world().method_18467(class_1542.class, around).stream().anyMatch(e -> e.method_6983().method_31574(ModItems.GROUND_COFFEE)));
        world().method_18467(class_1542.class, around).forEach(class_1297::method_31472);
        ItemsTest.hold(null);
        // Each clear starts one block lower, at the floor stone, so the floor goes too.
        clear(table.method_10074(), 2);
        clear(grinder.method_10074(), 1);
    }

    @Test
    void homeStorageFutonAndWashingMachine() throws Exception {
        class_2338 ground = floor(3012, 3000);
        class_2338 fridge = ground.method_10084();
        world().method_8652(fridge, ModBlocks.FRIDGE.method_9564(), 3);
        String shown = click(fridge, null);
        // The shown text names the opened screen's class, and the fridge's own state must turn
        // OPEN as well.
        assertTrue(shown.contains("[screen] class_476") && world().method_8320(fridge).method_11654(HomeDecorBlock.OPEN), shown);
        HomeStorageBlockEntity storage = (HomeStorageBlockEntity) world().method_8321(fridge);
        int stocked = 0, slot = -1;
        // stocked sums every slot's count. slot is the first non-empty slot, or -1 if there is
        // none, which the stocked > 0 check rules out.
        for (int i = 0; i < storage.method_5439(); i++) {
            stocked += storage.method_5438(i).method_7947();
            if (slot < 0 && !storage.method_5438(i).method_7960()) slot = i;
        }
        assertTrue(stocked > 0);
        // a click on a stocked slot picks its stack up; a click on the player's last inventory slot puts it down there
        class_1799 taken = storage.method_5438(slot).method_7972();
        // Slot i sits in column i % 9 and row i / 9, 18 screen pixels apart, from 141, 71. Slot 10
        // is at 159, 89. The second click lands on the player's inventory slot 35.
        Host.type("click " + (141 + slot % 9 * 18) + " " + (71 + slot / 9 * 18), "click 285 156");
        assertTrue(storage.method_5438(slot).method_7960());
        assertEquals(taken.toString(), player().method_31548().method_5438(35).toString());
        // Slot 35 is emptied so the taken stack does not count again or stay in later tests.
        player().method_31548().method_5447(35, class_1799.field_8037);
        // escape closes the screen and the fridge
        Host.type("press key.keyboard.escape");
        assertFalse(world().method_8320(fridge).method_11654(HomeDecorBlock.OPEN));
        // What is left in the fridge is what must drop when it breaks, plus the fridge item
        // itself.
        stocked -= taken.method_7947();
        hit(fridge, 50);
        class_238 around = new class_238(fridge).method_1014(1);
        // its stock and the fridge itself drop
        assertEquals(stocked + 1, world().method_18467(class_1542.class, around).stream().mapToInt(e -> e.method_6983().method_7947()).sum());
        assertTrue(world().method_18467(class_1542.class, around).stream().anyMatch(e -> e.method_6983().method_31574(ModItems.FRIDGE)));
        world().method_18467(class_1542.class, around).forEach(class_1297::method_31472);

        // A fridge placed from the item must open with every slot empty.
        click(ground, ModItems.FRIDGE);
        click(fridge, null);
        storage = (HomeStorageBlockEntity) world().method_8321(fridge);
        assertTrue(world().method_8320(fridge).method_11654(HomeDecorBlock.OPEN));
        for (int i = 0; i < storage.method_5439(); i++) assertTrue(storage.method_5438(i).method_7960());
        Host.type("press key.keyboard.escape");
        clear(ground, 1);

        class_2338 futon = floor(3014, 3000).method_10084();
        // The futon is set directly in its OPEN state before it is clicked.
        world().method_8652(futon, ModBlocks.FUTON.method_9564().method_11657(HomeDecorBlock.OPEN, true), 3);
        String said = click(futon, null);
        assertTrue(said.contains("block.minecraft.bed.no_sleep"), said);
        clear(futon.method_10074(), 1);
        stand();

        class_2338 washer = floor(3016, 3000).method_10084();
        world().method_8652(washer, ModBlocks.WASHING_MACHINE.method_9564(), 3);
        click(washer, null);
        assertTrue(world().method_8320(washer).method_11654(HomeDecorBlock.LIT));
        // 600 ticks must be enough for the washing machine's LIT state to clear on its own.
        Host.type("tick 600");
        assertFalse(world().method_8320(washer).method_11654(HomeDecorBlock.LIT));
        clear(washer.method_10074(), 1);
    }

    @Test
    void streetFurnitureAnswersItsUse() throws Exception {
        class_3222 p = player();
        class_2338 bench = floor(3020, 3000).method_10084();
        world().method_8652(bench, ModBlocks.STREET_BENCH.method_9564(), 3);
        // click does not call stand here, because the player is left seated.
        click(bench, null);
        assertTrue(p.method_5854() instanceof SeatEntity);
        // The seat entity is kept so it can be removed after the player gets up.
        class_1297 seat = p.method_5854();
        // sneaking gets the player up
        Host.type("press key.sneak", "tick 1");
        assertTrue(p.method_5854() == null);
        seat.method_31472();

        class_2338 cooler = bench.method_10069(1, 0, 0);
        world().method_8652(cooler, ModBlocks.WATER_COOLER.method_9564(), 3);
        click(cooler, class_1802.field_8469);
        assertTrue(CoffeeSiphonBlock.isWaterBottle(p.method_6047()));

        class_2338 bin = bench.method_10069(2, 0, 0);
        world().method_8652(bin, ModBlocks.STREET_BIN.method_9564(), 3);
        click(bin, ModItems.GROUND_COFFEE);
        assertTrue(p.method_6047().method_7960());

        class_2338 stop = bench.method_10069(3, 0, 0);
        world().method_8652(stop, ModBlocks.BUS_STOP.method_9564(), 3);
        // The current time is saved and restored below, so the rest of the run keeps its time of
        // day.
        long day = world().method_8532();
        // Both times are on the tenth day plus an offset within the 24000-tick day. The bus stop
        // must give its night line for one and its next-bus line for the other.
        Host.type("/time set " + (17500L + 24000L * 10));
        String said = click(stop, null);
        Host.type("/time set " + (1000L + 24000L * 10));
        said += click(stop, null);
        Host.type("/time set " + day);
        assertTrue(said.contains("block.bratavo.bus_stop.night") && said.contains("block.bratavo.bus_stop.next"), said);

        class_2338 scanner = bench.method_10069(4, 0, 0);
        world().method_8652(scanner, ModBlocks.RC_SCANNER.method_9564(), 3);
        // The same scanner must answer a ghoul and a human with different lines.
        Host.type("/ghoul species ghoul");
        String ghoul = click(scanner, null);
        Host.type("/ghoul species human");
        String human = click(scanner, null);
        Host.type("/ghoul reset");
        assertTrue(ghoul.contains("street_decor_block.1") && human.contains("street_decor_block.4"), ghoul + human);
        class_2338 phone = bench.method_10069(5, 0, 0), board = bench.method_10069(6, 0, 0);
        world().method_8652(phone, ModBlocks.PAYPHONE.method_9564(), 3);
        world().method_8652(board, ModBlocks.WANTED_BOARD.method_9564(), 3);
        said = click(phone, null) + click(board, null);
        assertTrue(said.contains("block.bratavo.payphone.call") && said.contains("[screen] WantedBoardScreen"), said);
        // The wanted board opened a screen, and escape closes it before the blocks are cleared.
        Host.type("press key.keyboard.escape");
        ItemsTest.hold(null);
        // Clears the seven columns from bench to bench + 6, each from its floor stone up.
        for (int x = 0; x <= 6; x++) clear(bench.method_10069(x, 0, 0).method_10074(), 1);
        stand();
    }

    @Test
    void trafficLightSaplingShojiAndLamps() throws Exception {
        class_2338 ground = floor(3030, 3000);
        click(ground, ModItems.TRAFFIC_LIGHT);
        class_2338 light = ground.method_10084();
        java.util.Set<Integer> seen = new java.util.HashSet<>();
        // Over 210 single ticks the light must show exactly three distinct PHASE values.
        for (int i = 0; i < 210; i++) {
            Host.type("tick 1");
            class_2680 s = world().method_8320(light);
            seen.add(s.method_11654(TrafficLightBlock.PHASE));
        }
        assertEquals(3, seen.size(), seen.toString());
        clear(ground, 1);

        ground = floor(3032, 3000);
        world().method_8652(ground, class_2246.field_10566.method_9564(), 3);
        click(ground, ModItems.GINKGO_SAPLING);
        class_2338 sapling = ground.method_10084();
        GinkgoSaplingBlock block = (GinkgoSaplingBlock) ModBlocks.GINKGO_SAPLING;
        // At most 100 rounds, ending once the sapling block is gone. Each round calls method_9652
        // only when method_9651 and method_9650 both allow it, using the world's random.
        for (int i = 0; i < 100 && world().method_8320(sapling).method_27852(block); i++) {
            class_2680 s = world().method_8320(sapling);
            if (block.method_9651(world(), sapling, s) && block.method_9650(world(), world().field_9229, sapling, s)) {
                block.method_9652(world(), world().field_9229, sapling, s);
            }
        }
        assertTrue(world().method_8320(sapling).method_27852(ModBlocks.GINKGO_LOG));
        // The grown tree may spread, so a 7 by 7 area is cleared up to 12 blocks above the floor.
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) clear(ground.method_10069(x, 0, z), 12);

        ground = floor(3036, 3000);
        click(ground, ModItems.SHOJI_SCREEN);
        // Copies the placed screen's state two blocks up, making a second screen stacked on the
        // first.
        world().method_8652(ground.method_10086(2), world().method_8320(ground.method_10084()), 3);
        // Clicking the upper screen must open both, and the open lower screen must have no
        // collision shape.
        click(ground.method_10086(2), null);
        assertTrue(world().method_8320(ground.method_10084()).method_11654(ShojiScreenBlock.OPEN)
                && world().method_8320(ground.method_10086(2)).method_11654(ShojiScreenBlock.OPEN));
        assertTrue(world().method_8320(ground.method_10084()).method_26220(world(), ground.method_10084()).method_1110());
        clear(ground, 2);

        class_2338 lamp = floor(3038, 3000).method_10084();
        world().method_8652(lamp, ModBlocks.TORO_LANTERN.method_9564(), 3);
        world().method_8652(lamp.method_10069(0, 0, 1), ModBlocks.COMPUTER.method_9564(), 3);
        class_2338 computer = lamp.method_10069(0, 0, 1);
        // The lantern starts giving light and the computer none; one click on each must swap that.
        assertTrue(world().method_8320(lamp).method_26213() > 0 && world().method_8320(computer).method_26213() == 0);
        click(lamp, null);
        click(computer, null);
        assertTrue(world().method_8320(lamp).method_26213() == 0 && world().method_8320(computer).method_26213() > 0);
        clear(lamp.method_10074(), 1);
        clear(lamp.method_10069(0, -1, 1), 1);
    }

    @Test
    void aPaverDropsForAPickaxeAloneAndIsPickedUpWalkingOverIt() throws Exception {
        class_2338 paver = new class_2338(3040, 101, 3000);
        // A stone strip along z is the footing for the player, who stands two blocks north of the
        // paver.
        Host.type("/fill 3040 100 2997 3040 100 3003 minecraft:stone", "/setblock 3040 101 3000 bratavo:sidewalk_paver");
        ItemsTest.hold(null);
        // Bare hands must break the paver in 160 ticks yet drop nothing near it.
        hit(paver, 160);
        assertTrue(world().method_8320(paver).method_26215() && world().method_18467(class_1542.class, new class_238(paver).method_1014(2)).isEmpty());
        Host.type("/setblock 3040 101 3000 bratavo:sidewalk_paver");
        ItemsTest.hold(class_1802.STONE_PICKAXE);
        ItemsTest.place(3040.5, 101, 2998.5);
        ItemsTest.aim(class_243.method_24953(paver));
        // With the stone pickaxe, 15 ticks of attack must break it and leave the paver item on the
        // ground.
        ItemsTest.press(ItemsTest.attackKey(), 15);
        assertTrue(world().method_8320(paver).method_26215());
        ItemsTest.hold(null);
        // Walking forward for 10 ticks carries the player over the spot, and the picked-up paver
        // must end up in the main hand.
        ItemsTest.press("key.forward", 10);
        assertTrue(player().method_6047().method_31574(ModItems.SIDEWALK_PAVER), player().method_6047().toString());
        ItemsTest.hold(null);
        stand();
    }
}
