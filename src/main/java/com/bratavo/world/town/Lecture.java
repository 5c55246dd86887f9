package com.bratavo.world.town;

import com.bratavo.ccg.Wanted;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.Kagune;
import com.bratavo.util.Tr;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Lectures given by tagged lecturers: a seated player hears a line every LINE_TICKS ticks and,
 * once the lecture ends, a ghoul with heat has some of it taken off.
 */
public final class Lecture {
    private Lecture() {}

    public static final String TAG = "bratavo.lecturer";
    public static final String ID = "lecture";

    /** Ticks between lecture lines. */
    static final int LINE_TICKS = 200;
    /**
     * A lecture ends on part LINES, so it lasts 6 * 200 = 1200 ticks and shows parts 1..5. Part 0
     * is never sent.
     */
    static final int LINES = 6;
    /** How far from the lecturer a seated player may be. */
    static final double ROOM = 14.0;
    public static final int ALIBI = 12;

    private record Seat(UUID lecturer, long start, int topic) {}

    /**
     * Both maps are held only in memory, keyed by player UUID across all levels.
     */
    private static final Map<UUID, Seat> SEATED = new HashMap<>();
    private static final Map<UUID, Long> LAST_DAY = new HashMap<>();

    public static boolean isLecturer(class_1309 e) {
        return e.method_5752().contains(TAG);
    }

    /** Lectures run from time 2000 to 11000 of each day. */
    public static boolean inSession(class_1937 level) {
        long time = level.method_8532() % 24000L;
        return time >= 2000L && time < 11000L;
    }

    public static boolean attending(class_3222 player) {
        return SEATED.containsKey(player.method_5667());
    }

    public static void openFor(class_3222 player, class_1309 source) {
    }

    public static void handle(class_3222 player, String action) {
    }

    /** Why the player can't attend now, or null if they can. */
    static String refusal(class_3222 player, class_1309 e) {
        if (e == null) {
            return Tr.t("text.bratavo.lecture.no_lecturer");
        }
        if (attending(player)) {
            return Tr.t("text.bratavo.lecture.greet_seated");
        }
        if (!inSession(player.method_37908())) {
            return Tr.t("text.bratavo.lecture.greet_closed");
        }
        // The day number comes from the same clock as inSession. LAST_DAY holds the day of the
        // last finished lecture, which allows one per day.
        long day = player.method_37908().method_8532() / 24000L;
        Long last = LAST_DAY.get(player.method_5667());
        if (last != null && last == day) {
            return Tr.t("text.bratavo.lecture.done_today");
        }
        if (Wanted.masked(player)) {
            return Tr.t("text.bratavo.lecture.mask");
        }
        GhoulData data = Kagune.data(player);
        if (data.isKaguneActive() || data.isKakujaActive()) {
            return Tr.t("text.bratavo.lecture.kagune");
        }
        return null;
    }

    /** Advances a seated player's lecture; acts once every 20 ticks. */
    public static void tick(class_3222 player) {
        Seat seat = SEATED.get(player.method_5667());
        if (seat == null) {
            return;
        }
        long age = player.method_37908().method_8510() - seat.start();
        // Age is counted from the seat's start, so checks run on every 20th tick after sitting
        // down.
        if (age % 20L != 0L) {
            return;
        }
        class_1297 lecturer = player.method_51469().method_14190(seat.lecturer());
        GhoulData data = Kagune.data(player);
        // The lecturer is gone or dead, or the player died.
        if (lecturer == null || !lecturer.method_5805() || !player.method_5805()) {
            SEATED.remove(player.method_5667());
            say(player, Tr.t("text.bratavo.lecture.cut_short"));
            return;
        }
        // Walked out of the room, or wore a mask or showed a kagune.
        if (player.method_5858(lecturer) > ROOM * ROOM || Wanted.masked(player)
                || data.isKaguneActive() || data.isKakujaActive()) {
            SEATED.remove(player.method_5667());
            say(player, Tr.t("text.bratavo.lecture.left"));
            return;
        }
        // Lines come at age 200, 400 ... 1000 as parts 1..5, and age 1200 finishes. Age 0 is
        // skipped, so nothing is said on sitting down.
        if (age % LINE_TICKS == 0 && age != 0) {
            int part = (int) (age / LINE_TICKS);
            if (part >= LINES) {
                finish(player, data);
                return;
            }
            String who = lecturer.method_16914()
                    ? lecturer.method_5797().getString() : Tr.t("text.bratavo.lecture.name");
            // Keys take the form text.bratavo.lecture.t<topic>.<part>, so each topic needs parts
            // 1 to 5.
            String line = Tr.t("text.bratavo.lecture.t" + seat.topic() + "." + part);
            player.method_7353(class_2561.method_43470(who + ": ").method_27692(class_124.field_1065)
                    .method_10852(class_2561.method_43470(line).method_27692(class_124.field_1068)), true);
        }
    }

    /** Ends the lecture: marks today as done and lowers a ghoul's heat. */
    public static void finish(class_3222 player, GhoulData data) {
        SEATED.remove(player.method_5667());
        LAST_DAY.put(player.method_5667(), player.method_37908().method_8532() / 24000L);
        // A ghoul with heat gets 12 taken off it.
        boolean alibi = data.isGhoul() && data.getHeat() > 0;
        if (alibi) {
            data.addHeat(false, -12);
        }
        say(player, Tr.t(alibi ? "text.bratavo.lecture.end_alibi" : "text.bratavo.lecture.end"));
        player.method_17356(class_3417.field_17482, class_3419.field_15254, 0.8f, 1.0f);
    }

    /** Drops the player from any lecture. */
    public static void forget(class_3222 player) {
        // The day is not recorded here, so a player dropped here, or cut short or walking out in
        // tick(), may sit again the same day.
        SEATED.remove(player.method_5667());
    }

    /** Nearest living lecturer within range. */
    private static class_1309 nearest(class_3222 player) {
        class_1309 best = null;
        double bestDist = Double.MAX_VALUE;
        // The box reaches ROOM sideways and 4 up and down. The closest living lecturer by squared
        // distance wins, or null if there is none.
        for (class_1309 e : player.method_37908().method_8390(class_1309.class,
                player.method_5829().method_1009(ROOM, 4.0, ROOM), Lecture::isLecturer)) {
            if (e.method_5805() && e.method_5858(player) < bestDist) {
                best = e;
                bestDist = e.method_5858(player);
            }
        }
        return best;
    }

    private static void say(class_3222 player, String text) {
        // Sent to the action bar (true), like the lecture lines.
        player.method_7353(class_2561.method_43470(text).method_27692(class_124.field_1068), true);
    }
}
