/*
 * Checks the ward structures as data. boxes looks up a registered structure by key, casts it to
 * WardStructure and collects its piece boxes at one chunk through WorldGenTest.start. One test
 * compares the shipped anteiku and other wards with a hand-built cafe sector. The other builds a
 * ward by command and reads the items out of every container it finds.
 */
package com.bratavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratavo.world.town.DistrictBuildings;
import com.bratavo.world.town.TownStructures;
import com.bratavo.world.town.WardStructure;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.class_1263;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_3195;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_5321;
import net.minecraft.class_3222;
import net.minecraft.class_7924;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;

class WorldDataTest {
    private static List<class_3341> boxes(class_5321<class_3195> key, class_1923 chunk) throws Exception {
        class_2378<class_3195> structures = WorldGenTest.world().method_30349().method_30530(class_7924.field_41246);
        // The cast requires the key to name a WardStructure; any other structure type ends in a
        // ClassCastException.
        class_3195 structure = structures.method_40290(key).comp_349();
        return WorldGenTest.start((WardStructure) structure, chunk).stream().map(class_3443::method_14935).toList();
    }

    /** The shipped ward structures decode through the ward codec: anteiku builds the cafe sector, the others leave it. */
    @Test
    void shippedWardStructuresDecodeToTheirLayouts() throws Exception {
        // Chunk (18, 18) is the chunk WorldGenTest uses for its cafe, so both tests check the same
        // start.
        class_1923 chunk = new class_1923(18, 18);
        List<class_3341> cafe = WorldGenTest.start(new WardStructure(new class_3195.class_7302(), WardStructure.CAFE), chunk)
                .stream().map(class_3443::method_14935).toList();
        assertFalse(cafe.isEmpty());
        // Equal lists of boxes show that the shipped anteiku decodes to the CAFE layout, piece by
        // piece and in the same order.
        assertEquals(cafe, boxes(TownStructures.ANTEIKU, chunk));
        assertTrue(boxes(TownStructures.TOKYO_WARD, chunk).isEmpty());
        assertTrue(boxes(DistrictBuildings.CCG_OFFICE_KEY, chunk).isEmpty());
    }

    /** A ward built with /ghoul ward fills its chests from their loot tables when they are looked into: the konbini's goods among them. */
    @Test
    void wardChestsHoldTheirLoot() throws Exception {
        class_3222 p = Host.game().player;
        // The player stands at 6000.5, 100, 6000.5, and the scan below covers 150 blocks to each
        // side of that, from y 90 to 130.
        p.method_5814(6000.5, 100, 6000.5);
        Host.type("/ghoul ward", "tick 1");
        Set<String> goods = new HashSet<>();
        for (class_2338 at : class_2338.method_10094(5850, 90, 5850, 6150, 130, 6150)) {
            if (p.method_51469().method_8321(at) instanceof class_1263 chest) {
                for (int i = 0; i < chest.method_5439(); i++)
                    if (!chest.method_5438(i).method_7960()) goods.add(class_7923.field_41178.method_10221(chest.method_5438(i).method_7909()).toString());
            }
        }
        // The player goes home before the assertion, so a failure does not leave it in the ward.
        PlayingTest.home();
        // canned coffee and sandwiches are the konbini's alone
        assertTrue(goods.contains("bratavo:canned_coffee") || goods.contains("bratavo:sandwich"), goods.toString());
    }
}
