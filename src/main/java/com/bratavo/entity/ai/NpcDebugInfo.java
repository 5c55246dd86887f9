/*
 * Builds a debug readout of an NPC's brain. Implementers supply one-line summaries of archetype,
 * mode, goal, mood, home, route, danger, social ties and last event. The default report method
 * joins them into colored text components: a header plus eight labelled lines. Static helpers turn
 * a navigation path or a block position into strings that implementers can use inside those
 * summaries.
 */
package com.bratavo.entity.ai;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_11;
import net.minecraft.class_124;
import net.minecraft.class_1308;
import net.minecraft.class_2338;
import net.minecraft.class_2561;

import org.jetbrains.annotations.Nullable;

/** Debug view of an NPC's brain: summaries of its state, formatted into a report. */
public interface NpcDebugInfo {

    String npcArchetype();

    NpcBrainMode npcBrainMode();

    String npcCurrentGoal();

    String npcMoodSummary();

    String npcHomeSummary();

    String npcRouteSummary();

    String npcDangerSummary();

    String npcSocialSummary();

    String npcLastEvent();

    /** The full report, one component per line. */
    default List<class_2561> formatDebugReport(class_1308 self) {
        List<class_2561> lines = new ArrayList<>();
        // The first eight characters of a UUID string are its first hex group, shown so that NPCs
        // with the same name can be told apart.
        String shortId = self.method_5667().toString().substring(0, 8);
        lines.add(class_2561.method_43470("══ NPC [" + self.method_5476().getString() + " #" + shortId + "] ══")
                .method_27695(class_124.field_1065, class_124.field_1067));
        lines.add(field("Archetype", npcArchetype(), class_124.field_1068));
        // Emergency modes, fleeing or fighting, get a different color from every other mode, so
        // they stand out in the report.
        lines.add(field("Mode / Goal", npcBrainMode().label() + " -> " + npcCurrentGoal(),
                npcBrainMode().isEmergency() ? class_124.field_1061 : class_124.field_1075));
        lines.add(field("Mood & Stress", npcMoodSummary(), class_124.field_1054));
        lines.add(field("Home / Post", npcHomeSummary(), class_124.field_1060));
        lines.add(field("Route", npcRouteSummary(), class_124.field_1080));
        lines.add(field("Danger Memory", npcDangerSummary(), class_124.field_1076));
        lines.add(field("Social", npcSocialSummary(), class_124.field_1068));
        lines.add(field("Last Event", npcLastEvent(), class_124.field_1080));
        return lines;
    }

    /* ── shared formatters ──────────────────────── */

    /** Path destination, distance and stuck signals, or "idle" (with stuck signals if any). */
    static String describeNavigation(class_1308 mob, int stuckSignals) {
        class_11 path = mob.method_5942().method_6345();
        // With no path, or when the navigation's method_6357 check holds, the mob reads as idle;
        // stuck signals are still appended when positive.
        if (path == null || mob.method_5942().method_6357()) {
            return stuckSignals > 0 ? "idle (stuck=" + stuckSignals + ")" : "idle";
        }
        class_2338 dest = path.method_48();
        // Distance is taken to the center of the destination block at its base height. For
        // example, a mob at (0, 64, 0) with a destination of (3, 64, 4) measures to (3.5, 64,
        // 4.5), giving sqrt(32.5), which prints as 5.7b.
        double dist = Math.sqrt(mob.method_5649(dest.method_10263() + 0.5, dest.method_10264(), dest.method_10260() + 0.5));
        // Locale.ROOT keeps the decimal separator a period whatever the default locale is.
        return String.format(Locale.ROOT, "(%d, %d, %d) [%.1fb, stuck=%d]",
                dest.method_10263(), dest.method_10264(), dest.method_10260(), dist, stuckSignals);
    }

    static String formatPos(@Nullable class_2338 pos) {
        return pos == null ? "none" : "(" + pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260() + ")";
    }

    /**
     * Each line is an indented label in one fixed color, with the value appended as a child
     * component in the caller's color.
     */
    private static class_2561 field(String label, String value, class_124 valueColor) {
        return class_2561.method_43470("  " + label + ": ").method_27692(class_124.field_1063)
                .method_10852(class_2561.method_43470(value).method_27692(valueColor));
    }
}
