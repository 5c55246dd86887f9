package com.bratavo.entity;

import com.bratavo.ghoul.Kagune;
import com.bratavo.registry.ModEntities;
import com.bratavo.world.town.TownStructures;

import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Nishiki's nightly visit. Between ticks 14000 and 22000 of the day, a player
 * inside a Tokyo ward or Anteiku gets one chance per night that Nishiki
 * appears 14 blocks behind them and goes after them.
 */
public final class Nishiki {

    /** One in this many nightly chances brings a visit. */
    private static final int CHANCE = 6;

    private Nishiki() {
    }

    public static void tick(class_3222 sp) {
        class_3218 level = sp.method_51469();
        // Day time wraps every 24000 ticks, so a world time of 38000 gives 14000, the first tick
        // of the window. Both ends of the window, 14000 and 22000, count.
        long tod = level.method_8532() % 24000L;
        if (tod < 14000L || tod > 22000L || sp.method_7337() || sp.method_7325()) return;
        // The window lies inside a single day number (ticks 24000 to 47999 are day 1), so the tag
        // stays the same all night.
        long day = level.method_8532() / 24000L;
        String tag = "bratavo.nishiki_" + day;
        if (sp.method_5752().contains(tag)) return; // once per night
        // Only inside a Tokyo ward or Anteiku.
        if (!level.method_27056()
                .method_41413(sp.method_24515(), holder -> holder.method_40225(TownStructures.TOKYO_WARD)
                        || holder.method_40225(TownStructures.ANTEIKU)).method_16657()) return;
        // Only tonight's tag is kept.
        sp.method_5752().removeIf(t -> t.startsWith("bratavo.nishiki_"));
        // The tag is set before the roll, so a miss, a missing entity or one already nearby still
        // uses up the night.
        sp.method_5780(tag); // the chance is used, hit or miss
        // The roll gives 0 to 5, so only 0 spawns him: one night in six.
        if (level.method_8409().method_43048(CHANCE) != 0) return;
        // One of him at a time.
        if (!level.method_8390(GhoulEntity.class,
                new class_238(sp.method_24515()).method_1014(96.0), GhoulEntity::isNishiki).isEmpty()) return;
        // He appears on the surface 14 blocks behind the player.
        class_243 dir = class_243.method_1030(0.0F, sp.method_36454()).method_1021(-14.0);
        // The yaw vector is scaled by -14, which gives the point opposite the way the player
        // faces.
        class_2338 roof = class_2338.method_49638(sp.method_19538().method_1019(dir));
        class_2338 top = level.method_8598(class_2902.class_2903.field_13203, roof);
        GhoulEntity ghoul = ModEntities.GHOUL.method_5883(level);
        if (ghoul == null) return;
        ghoul.becomeNishiki(true);
        // The +0.5 offsets centre him on the block, and he faces the same way as the player.
        ghoul.method_5808(top.method_10263() + 0.5, top.method_10264(), top.method_10260() + 0.5,
                sp.method_36454(), 0.0F);
        level.method_8649(ghoul);
        ghoul.method_5980(sp);
        // Ghoul players hear about his territory, humans that they are a meal.
        boolean peace = Kagune.data(sp).isGhoul();
        sp.method_7353(class_2561.method_43471(peace ? "entity.bratavo.ghoul.nishiki.territory"
                : "entity.bratavo.ghoul.nishiki.meal").method_27695(class_124.field_1075, class_124.field_1056), false);
    }
}
