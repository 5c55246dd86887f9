/*
 * Checks the ward structure against world generation in the shared game's overworld. start asks a
 * structure for its start at one chunk and gathers the pieces it emits. place then writes those
 * pieces into the world one chunk at a time, and WorldDataTest reuses world and start. One test
 * builds and places the cafe sector by hand and scans the result. The other lets the server
 * generate around a teleported player and finds the cafe through /locate.
 */
package com.bratavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratavo.registry.ModBlocks;
import com.bratavo.entity.YoshimuraEntity;
import com.bratavo.world.district.District;
import com.bratavo.world.district.Districts;
import com.bratavo.world.town.WardStructure;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2794;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3449;
import net.minecraft.class_5819;
import net.minecraft.class_6626;
import org.junit.jupiter.api.Test;

class WorldGenTest {
    static class_3218 world() throws Exception {
        return Host.game().server.overworld();
    }

    /** The structure's start at a chunk, its pieces collected as the structure generation collects them. */
    static List<class_3443> start(class_3195 structure, class_1923 chunk) throws Exception {
        class_3218 w = world();
        class_2794 gen = w.method_14178().method_12129();
        long seed = w.method_8412();
        // The random is seeded with the world seed, and the same seed is passed along, so the same
        // chunk always gives the same start.
        Optional<class_3195.class_7150> start = structure.method_47932(new class_3195.class_7149(w.method_30349(), gen,
                gen.method_12098(), w.method_14178().method_41248(), class_5819.method_43049(seed), seed, chunk, w));
        List<class_3443> pieces = new ArrayList<>();
        // With no start at the chunk, the Optional is empty and the returned list stays empty. The
        // tests use that empty list to mean "nothing here".
        start.ifPresent(s -> s.generator().accept(new class_6626() {
            @Override
            public void method_35462(class_3443 piece) {
                pieces.add(piece);
            }
        }));
        return pieces;
    }

    /** Every piece places its blocks chunk by chunk, clipped to the chunk as the generation hands it. */
    static void place(List<class_3443> pieces, class_2338 pivot) throws Exception {
        class_3218 w = world();
        for (class_3443 piece : pieces) {
            class_3341 box = piece.method_14935();
            // Shifting by 4 turns block coordinates into chunk coordinates, rounding down, also
            // below zero: a box from x 290 to 305 visits chunks 18 and 19, and -1 >> 4 is -1.
            for (int cx = box.method_35415() >> 4; cx <= box.method_35418() >> 4; cx++) {
                for (int cz = box.method_35417() >> 4; cz <= box.method_35420() >> 4; cz++) {
                    class_1923 at = new class_1923(cx, cz);
                    // The random for each chunk depends only on its coordinates, cx * 31 + cz, so
                    // chunk (18, 18) always places with seed 576.
                    piece.method_14931(w, w.method_27056(), w.method_14178().method_12129(), class_5819.method_43049(cx * 31L + cz),
                            new class_3341(at.method_8326(), w.method_31607(), at.method_8328(), at.method_8327(), w.method_31600() - 1,
                                    at.method_8329()), at, pivot);
                }
            }
        }
    }

    @Test
    void cafeSectorOfTheWardIsPlacedWithItsPieces() throws Exception {
        // An empty JSON object decodes, so every field of the codec has a default. The structure
        // it gives is the one the checks below treat as the cafe.
        WardStructure cafe = WardStructure.CODEC.codec()
                .decode(JsonOps.INSTANCE, JsonParser.parseString("{}")).getOrThrow().getFirst();
        class_1923 chunk = new class_1923(18, 18);
        List<class_3443> pieces = start(cafe, chunk);
        assertFalse(pieces.isEmpty());
        int[] corner = Districts.corner(world().method_8412());
        assertEquals(District.WARD_20, Districts.biomeDistrictAt(world().method_8412(), corner[0], corner[1]));
        // The corner lies in WARD_20, and a point one WARD_SIZE further along x belongs to no
        // district.
        assertNull(Districts.biomeDistrictAt(world().method_8412(), corner[0] + Districts.WARD_SIZE, corner[1]));
        // LAIR has no start at this chunk, and the cafe has none 12 chunks east, at (30, 18). So
        // the start depends on both the layout and the chunk.
        assertTrue(start(new WardStructure(new class_3195.class_7302(), WardStructure.LAIR), chunk).isEmpty());
        assertTrue(start(cafe, new class_1923(chunk.field_9181 + 12, chunk.field_9180)).isEmpty());

        // get needs a value, which the non-empty pieces list asserted above provides.
        class_3341 all = class_3341.method_35413(pieces.stream().map(class_3443::method_14935).toList()).get();
        place(pieces, all.method_22874());
        class_2338 locate = WardStructure.locatePos(new class_3449(cafe, chunk, pieces));
        int lanterns = 0, mailboxes = 0;
        // Math.max keeps the scan's lowest y no lower than the value method_31607 gives for this
        // world.
        for (class_2338 p : class_2338.method_10094(all.method_35415(), Math.max(all.method_35416(), world().method_31607()), all.method_35417(),
                all.method_35418(), all.method_35419(), all.method_35420())) {
            var state = world().method_8320(p);
            if (state.method_27852(ModBlocks.ANTEIKU_LANTERN)) {
                lanterns++;
                // The lantern's own y replaces locate's y, so only x and z count: the squared
                // distance must stay under 1600, that is within 40 blocks.
                assertTrue(p.method_10262(new class_2338(locate.method_10263(), p.method_10264(), locate.method_10260())) < 40 * 40, p + " " + locate);
            }
            if (state.method_27852(ModBlocks.MAILBOX)) mailboxes++;
        }
        assertTrue(lanterns > 0 && mailboxes > 0, lanterns + " " + mailboxes);
        // The entity search spans the placed area from y -100 to 400. Players are filtered out
        // before method_31472 is called on the rest.
        world().method_18467(class_1297.class, new class_238(all.method_35415(), -100, all.method_35417(), all.method_35418(), 400,
                all.method_35420())).stream()
                .filter(e -> !(e instanceof net.minecraft.class_1657)).forEach(class_1297::method_31472);
    }

    @Test
    void theWorldGeneratesAroundThePlayerAndLocatesTheCafe() throws Exception {
        class_3218 w = world();
        Host.type("/tp @s 300 70 0", "tick 40");
        class_1657 player = Host.game().player;
        // After 40 ticks at 300, 70, 0, the player must have come to rest at y 64.0, the generated
        // ground height there.
        assertEquals(64.0, player.method_23318());
        assertTrue(player.method_24828());

        String shown = Host.type("/locate structure bratavo:anteiku");
        // The pattern takes the x and z of the located cafe; the y is printed as ~.
        Matcher at = Pattern.compile("The nearest bratavo:anteiku is at \\[(-?\\d+), ~, (-?\\d+)]").matcher(shown);
        assertTrue(at.find(), shown);
        int x = Integer.parseInt(at.group(1)), z = Integer.parseInt(at.group(2));
        assertEquals(District.WARD_20, Districts.biomeDistrictAt(w.method_8412(), x, z));
        Host.type("/tp @s " + x + " 70 " + z, "tick 20");
        // The player's box is grown by 24 blocks, and at least one YoshimuraEntity must be inside
        // it.
        class_238 near = player.method_5829().method_1014(24);
        assertFalse(w.method_18467(YoshimuraEntity.class, near).isEmpty());
        int lanterns = 0;
        // The lantern scan covers 49 × 21 × 49 blocks around the located point, from y 60 to 80.
        for (class_2338 p : class_2338.method_10097(new class_2338(x - 24, 60, z - 24), new class_2338(x + 24, 80, z + 24))) {
            if (w.method_8320(p).method_27852(ModBlocks.ANTEIKU_LANTERN)) lanterns++;
        }
        assertTrue(lanterns > 0);
        // An unknown structure id must be answered with the message, not an exception.
        assertTrue(Host.type("/locate structure bratavo:nowhere").contains("There is no structure with type \"bratavo:nowhere\""));
        Host.type("/tp @s 0.5 64 0.5");
    }
}
