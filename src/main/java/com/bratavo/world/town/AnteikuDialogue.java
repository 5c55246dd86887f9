/*
 * Routes dialogue actions for the cafe staff and builds the choice menus they show, keyed by a
 * staff id string such as "yoshimura", "touka" or "nishiki". The action handler first forwards ids
 * owned by other talkable NPCs, then finds a live staff entity near the player, reads the player's
 * GhoulData, and runs the chosen action. Most actions end by rebuilding the menu through sendMenu,
 * which decides which choices appear from ghoul status, per-staff affinity, wanted heat and coffee
 * in the inventory. Daily limits store a day index (world time divided by 24000) in GhoulData, and
 * gifts go through give so a full inventory drops items instead of losing them.
 */
package com.bratavo.world.town;

import com.bratavo.ccg.Wanted;
import com.bratavo.entity.AnteikuStaff;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.entity.YoshimuraEntity;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.Kagune;
import com.bratavo.registry.ModItems;
import com.bratavo.util.Tr;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5819;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/** Dialogue menus and actions for the Anteiku cafe staff. */
public final class AnteikuDialogue {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private AnteikuDialogue() {}

    public static void openStaffDialogue(class_3222 player, class_1309 staffEntity, String staffId, class_2561 staffName) {
    }

    public static void handleDialogAction(class_3222 player, String staffId, String action) {
    }

    /**
     * Handles one action string for one staff id; every branch either replies on the action bar,
     * reopens a menu, or plays a sound.
     */
    private static void handleDialogActionLegacyUnused(class_3222 player, String staffId, String action) {
        // --- Dispatch to dedicated handlers for other talkable NPCs ---
        if (ShopDialogue.isTalkId(staffId)) {
            // The staff id is lowercased with Locale.ROOT so the shop handler receives a stable
            // key whatever case the client sent.
            ShopDialogue.handle(player, action, staffId.toLowerCase(Locale.ROOT));
            return;
        }
        if ("lecture".equalsIgnoreCase(staffId)) {
            Lecture.handle(player, action);
            return;
        }
        if ("maskshop".equalsIgnoreCase(staffId)) {
            MaskShopDialogue.handle(player, action);
            return;
        }

        // The staff entity is looked up around the player's block, so it is null when no matching
        // live staff member stands within range; name then falls back to a translated default.
        class_3218 level = player.method_51469();
        class_1309 staffEntity = findStaffEntity(level, player.method_24515(), staffId);
        String name = getStaffDisplayName(staffId, staffEntity);
        String role = roleOf(staffId);
        GhoulData data = Kagune.data(player);
        // Actions are matched after lowercasing with Locale.ROOT, so "Order" and "ORDER" both
        // reach the "order" case; unknown actions fall through to default and reopen the dialogue.
        switch (action.toLowerCase(Locale.ROOT)) {
            case "order" -> {
                // Brewing is tracked per staff UUID, so an order needs a real entity; without one
                // the player only gets a reply.
                if (staffEntity == null) {
                    reply(player, name, Tr.t("text.bratavo.anteiku_dialogue.44"));
                    return;
                }
                // A staff member already brewing refuses a second order until AnteikuCafe clears
                // that UUID.
                if (AnteikuCafe.isStaffBrewing(staffEntity.method_5667())) {
                    reply(player, name, Tr.t("text.bratavo.anteiku_dialogue.45"));
                    return;
                }
                AnteikuCafe.startBrewOrder(staffEntity, player);
                reply(player, name, Tr.t("text.bratavo.anteiku_dialogue.46"));
            }
            case "board" -> MenuBoard.open(player, 0);
            case "watch" -> reply(player, name, ShopDialogue.watch(player));
            case "shelter" -> {
                // Day index from world time, for example time 50000 gives day 2; comparing it to
                // the stored day allows one use per in-game day.
                long day = level.method_8532() / 24000L;
                // Shelter only applies to ghouls whose current heat is above zero; everyone else
                // gets the plain reply.
                if (data.isGhoul() && Wanted.heat(player, data) > 0) {
                    // lastChatDay gates shelter: on the second try the same day the player is
                    // refused and heat stays untouched.
                    if (data.getLastChatDay() == day) {
                        reply(player, name, Tr.t("text.bratavo.anteiku_dialogue.105"));
                        return;
                    }
                    data.setLastChatDay(day);
                    // Heat is halved rather than cleared, and affinity with this staff id rises by
                    // 2 per successful shelter.
                    data.halveHeat();
                    data.addAffinity(staffId, 2);
                    player.method_17356(class_3417.field_14627, class_3419.field_15254, 0.6F, 0.9F);
                    reply(player, name, Tr.t("text.bratavo.anteiku_dialogue.106"));
                } else {
                    reply(player, name, Tr.t("text.bratavo.anteiku_dialogue.104"));
                }
            }
            case "charity" -> {
                // Humans are turned away before the day check, so their lastParcelDay is never
                // written.
                if (!data.isGhoul()) {
                    sendMenu(player, staffId, name, role, Tr.t("text.bratavo.anteiku_dialogue.47"), data);
                    return;
                }
                long day = level.method_8532() / 24000L;
                if (data.getLastParcelDay() == day) {
                    sendMenu(player, staffId, name, role, Tr.t("text.bratavo.anteiku_dialogue.48"), data);
                    return;
                }
                // The day is stored before the two meat packages are given, making the parcel once
                // per day.
                data.setLastParcelDay(day);
                give(player, new class_1799(ModItems.MEAT_PACKAGE, 2));
                player.method_17356(class_3417.field_15197, class_3419.field_15254, 0.8F, 1.1F);
                sendMenu(player, staffId, name, role, Tr.t("text.bratavo.anteiku_dialogue.49"), data);
            }
            case "guide" -> send(player, staffId, name, role,
                Tr.t("text.bratavo.anteiku_dialogue.108") + Tr.t("text.bratavo.anteiku_dialogue.109")
                    + Tr.t("text.bratavo.anteiku_dialogue.110"),
                "guide", List.of("bye"), List.of(Tr.t("text.bratavo.anteiku_dialogue.111")), List.of(Tr.t("text.bratavo.anteiku_dialogue.107")));
            case "favor_yoshimura" -> {
                int aff = data.getAffinity(staffId);
                // Favors need affinity of at least 50, the same threshold sendMenu uses to show
                // them.
                if (aff < 50) { sendMenu(player, staffId, name, role, Tr.t("text.bratavo.anteiku_dialogue.112"), data); return; }
                long day = level.method_8532() / 24000L;
                // Refused while either holds: a parcel was taken today or the coffee cooldown
                // is still running.
                if (data.getLastParcelDay() == day || player.method_7357().method_7904(ModItems.COFFEE)) {
                    sendMenu(player, staffId, name, role, Tr.t("text.bratavo.anteiku_dialogue.113") + player.method_5476().getString() + ".", data); return;
                }
                // Setting a 600-tick (30 second) coffee cooldown before giving makes a repeat
                // click within that window hit the refusal above; this branch never writes
                // lastParcelDay, so charity stays available the same day.
                player.method_7357().method_7906(ModItems.COFFEE, 600);
                give(player, new class_1799(class_1802.field_8116, 4));
                give(player, new class_1799(ModItems.COFFEE, 1));
                player.method_17356(class_3417.field_14709, class_3419.field_15254, 0.7F, 1.4F);
                sendMenu(player, staffId, name, role, Tr.t("text.bratavo.anteiku_dialogue.114") + player.method_5476().getString() + Tr.t("text.bratavo.anteiku_dialogue.115"), data);
            }
            case "favor_touka" -> {
                int aff = data.getAffinity(staffId);
                if (aff < 50) { sendMenu(player, staffId, name, role, Tr.t("text.bratavo.anteiku_dialogue.116"), data); return; }
                // Applies a status effect for 1200 ticks (60 seconds) at amplifier 1.
                player.method_6092(new class_1293(class_1294.field_5904, 1200, 1));
                player.method_17356(class_3417.field_14709, class_3419.field_15254, 0.7F, 1.4F);
                sendMenu(player, staffId, name, role, Tr.t("text.bratavo.anteiku_dialogue.117"), data);
            }
            case "favor_nishiki" -> {
                int aff = data.getAffinity(staffId);
                if (aff < 50) { sendMenu(player, staffId, name, role, Tr.t("text.bratavo.anteiku_dialogue.118"), data); return; }
                give(player, new class_1799(class_1802.field_8116, 6));
                player.method_17356(class_3417.field_15197, class_3419.field_15254, 0.8F, 1.2F);
                sendMenu(player, staffId, name, role, Tr.t("text.bratavo.anteiku_dialogue.119"), data);
            }
            case "gift_coffee" -> {
                // Creative players skip both the count check and the removal below, so they can
                // gift without holding coffee.
                if (!player.method_31549().field_7477 && player.method_31548().method_18861(ModItems.COFFEE) < 1) {
                    sendMenu(player, staffId, name, role, Tr.t("text.bratavo.anteiku_dialogue.100"), data); return;
                }
                if (!player.method_31549().field_7477) player.method_31548().method_29280(s -> s.method_31574(ModItems.COFFEE), 1, player.field_7498.method_29281());
                // Each gift adds 5 affinity; from 0, ten gifts reach the 50 needed for favors.
                data.addAffinity(staffId, 5);
                player.method_17356(class_3417.field_14709, class_3419.field_15254, 0.6F, 1.4F);
                // Touka and Nishiki get their own thanks; any other id gets the generic line.
                String thankYou = "touka".equalsIgnoreCase(staffId) ? Tr.t("text.bratavo.anteiku_dialogue.101")
                    : "nishiki".equalsIgnoreCase(staffId) ? Tr.t("text.bratavo.anteiku_dialogue.102")
                    : Tr.t("text.bratavo.anteiku_dialogue.103");
                sendMenu(player, staffId, name, role, thankYou, data);
            }
            case "menu" -> openStaffDialogue(player, staffEntity, staffId, class_2561.method_43470(name));
            // Goodbye only plays a sound; no menu is reopened, which ends the conversation.
            case "bye" -> player.method_17356(class_3417.field_14815, class_3419.field_15254, 0.6F, 1.0F);
            default -> openStaffDialogue(player, staffEntity, staffId, class_2561.method_43470(name));
        }
    }

    /**
     * Maps the three known ids case-insensitively to a role label, with a generic role for any
     * other id.
     */
    private static String roleOf(String staffId) {
        if ("yoshimura".equalsIgnoreCase(staffId)) return Tr.t("text.bratavo.anteiku_dialogue.1");
        if ("touka".equalsIgnoreCase(staffId)) return Tr.t("text.bratavo.anteiku_dialogue.2");
        if ("nishiki".equalsIgnoreCase(staffId)) return Tr.t("text.bratavo.anteiku_dialogue.3");
        return Tr.t("text.bratavo.anteiku_dialogue.4");
    }

    /**
     * Picks a greeting by affinity tier, checked from highest down: 75, 50, 25, then below. For
     * example affinity 60 with "yoshimura" skips the 75 tier and returns the 50-tier line with the
     * player's name spliced in.
     */
    private static String greeting(GhoulData data, String staffId, String playerName) {
        int aff = data.getAffinity(staffId);
        if ("yoshimura".equalsIgnoreCase(staffId)) {
            if (aff >= 75) return Tr.t("text.bratavo.anteiku_dialogue.5") + playerName + Tr.t("text.bratavo.anteiku_dialogue.6");
            if (aff >= 50) return Tr.t("text.bratavo.anteiku_dialogue.7") + playerName + Tr.t("text.bratavo.anteiku_dialogue.8");
            if (aff >= 25) return Tr.t("text.bratavo.anteiku_dialogue.9") + playerName + Tr.t("text.bratavo.anteiku_dialogue.10");
            return Tr.t("text.bratavo.anteiku_dialogue.11");
        }
        if ("touka".equalsIgnoreCase(staffId)) {
            if (aff >= 75) return Tr.t("text.bratavo.anteiku_dialogue.12") + playerName + Tr.t("text.bratavo.anteiku_dialogue.13");
            if (aff >= 50) return Tr.t("text.bratavo.anteiku_dialogue.14") + playerName + Tr.t("text.bratavo.anteiku_dialogue.15");
            if (aff >= 25) return Tr.t("text.bratavo.anteiku_dialogue.16");
            return Tr.t("text.bratavo.anteiku_dialogue.17");
        }
        if ("nishiki".equalsIgnoreCase(staffId)) {
            if (aff >= 75) return Tr.t("text.bratavo.anteiku_dialogue.18");
            if (aff >= 50) return Tr.t("text.bratavo.anteiku_dialogue.19") + playerName + Tr.t("text.bratavo.anteiku_dialogue.20");
            if (aff >= 25) return Tr.t("text.bratavo.anteiku_dialogue.21");
            return Tr.t("text.bratavo.anteiku_dialogue.22");
        }
        return Tr.t("text.bratavo.anteiku_dialogue.23");
    }

    /**
     * Builds the menu as three parallel lists kept in step by add; choices appear in a fixed
     * order: cafe, charity, favor, shelter, talk, gift.
     */
    private static void sendMenu(class_3222 player, String staffId, String name, String role, String line, GhoulData data) {
        List<String> actions = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        List<String> hints = new ArrayList<>();
        // Cafe choices first
        add(actions, labels, hints, "board", Tr.t("text.bratavo.anteiku_dialogue.24"), Tr.t("text.bratavo.anteiku_dialogue.25"));
        add(actions, labels, hints, "order", Tr.t("text.bratavo.anteiku_dialogue.26"), Tr.t("text.bratavo.anteiku_dialogue.27"));
        // Ghoul-only freebie
        if (data.isGhoul()) add(actions, labels, hints, "charity", Tr.t("text.bratavo.anteiku_dialogue.28"), Tr.t("text.bratavo.anteiku_dialogue.29"));
        // Affinity rewards, one per staff member
        int aff = data.getAffinity(staffId);
        // At most one favor is added, and only for the three named ids; other ids get none even at
        // high affinity.
        if (aff >= 50) {
            if ("yoshimura".equalsIgnoreCase(staffId)) add(actions, labels, hints, "favor_yoshimura", Tr.t("text.bratavo.anteiku_dialogue.30"), Tr.t("text.bratavo.anteiku_dialogue.31"));
            else if ("touka".equalsIgnoreCase(staffId)) add(actions, labels, hints, "favor_touka", Tr.t("text.bratavo.anteiku_dialogue.32"), Tr.t("text.bratavo.anteiku_dialogue.33"));
            else if ("nishiki".equalsIgnoreCase(staffId)) add(actions, labels, hints, "favor_nishiki", Tr.t("text.bratavo.anteiku_dialogue.34"), Tr.t("text.bratavo.anteiku_dialogue.35"));
        }
        // Yoshimura sheltering a wanted ghoul
        if ("yoshimura".equalsIgnoreCase(staffId) && data.isGhoul() && Wanted.heat(player, data) > 0)
            add(actions, labels, hints, "shelter", Tr.t("text.bratavo.anteiku_dialogue.36"), Tr.t("text.bratavo.anteiku_dialogue.37"));
        // Universal conversational options
        add(actions, labels, hints, "watch", Tr.t("text.bratavo.anteiku_dialogue.38"), Tr.t("text.bratavo.anteiku_dialogue.39"));
        add(actions, labels, hints, "guide", Tr.t("text.bratavo.anteiku_dialogue.40"), Tr.t("text.bratavo.anteiku_dialogue.41"));
        // Gift mechanic  (offer a Coffee item for affinity boost)
        if (player.method_31548().method_18861(ModItems.COFFEE) > 0)
            add(actions, labels, hints, "gift_coffee", Tr.t("text.bratavo.anteiku_dialogue.42"), Tr.t("text.bratavo.anteiku_dialogue.43"));
        // The mode "menu" distinguishes this full menu from the one-choice "guide" screen sent by
        // the guide action.
        send(player, staffId, name, role, line, "menu", actions, labels, hints);
    }

    /**
     * Callers pass actions, labels and hints as parallel lists where one index describes one
     * choice.
     */
    static void send(class_3222 player, String staffId, String name, String role, String line, String mode, List<String> actions, List<String> labels, List<String> hints) {
    }

    /**
     * Appending to all three lists together keeps their indices aligned; a null hint becomes an
     * empty string so the hint list never holds null.
     */
    private static void add(List<String> actions, List<String> labels, List<String> hints, String action, String label, String hint) {
        actions.add(action);
        labels.add(label);
        hints.add(hint == null ? "" : hint);
    }

    /**
     * Sends "name: line" with the name and line styled separately; the true flag puts it on the
     * action bar instead of chat.
     */
    private static void reply(class_3222 player, String name, String line) {
        player.method_7353(class_2561.method_43470(name + ": ").method_27692(class_124.field_1065)
            .method_10852(class_2561.method_43470(line).method_27692(class_124.field_1068)), true);
    }

    /**
     * Chooses a lore line by staff id and affinity tier; at 75 or more a coin flip from the given
     * random picks between two lines, and any id other than touka or nishiki uses the Yoshimura
     * set.
     */
    private static String getLoreLine(String staffId, int aff, class_5819 random) {
        if ("touka".equalsIgnoreCase(staffId)) {
            if (aff >= 75) return random.method_43056() ? Tr.t("text.bratavo.anteiku_dialogue.120") : Tr.t("text.bratavo.anteiku_dialogue.121");
            if (aff >= 50) return Tr.t("text.bratavo.anteiku_dialogue.122");
            return Tr.t("text.bratavo.anteiku_dialogue.123");
        }
        if ("nishiki".equalsIgnoreCase(staffId)) {
            if (aff >= 75) return random.method_43056() ? Tr.t("text.bratavo.anteiku_dialogue.124") : Tr.t("text.bratavo.anteiku_dialogue.125");
            if (aff >= 50) return Tr.t("text.bratavo.anteiku_dialogue.126");
            return Tr.t("text.bratavo.anteiku_dialogue.127");
        }
        // Yoshimura / generic
        if (aff >= 75) return random.method_43056() ? Tr.t("text.bratavo.anteiku_dialogue.128") : Tr.t("text.bratavo.anteiku_dialogue.129");
        if (aff >= 50) return Tr.t("text.bratavo.anteiku_dialogue.130");
        return Tr.t("text.bratavo.anteiku_dialogue.131");
    }

    /** Gives a compass pointing to the Anteiku cafe and tells the player where it is. */
    public static void giveAnteikuCompass(class_3222 player) {
        class_3218 level = player.method_51469();
        // Finds the cafe relative to the player's block; the same position is used for the printed
        // coordinates and the distance.
        class_2338 anteikuPos = Anteiku.findAnteiku(level, player.method_24515());
        // Square root of the squared block distance gives straight-line distance in blocks, for
        // example a cafe 30 east and 40 north is 50 blocks away.
        double dist = Math.sqrt(player.method_24515().method_10262(anteikuPos));
        // The compass is built by Anteiku from the player's position rather than from anteikuPos.
        class_1799 compass = Anteiku.createAnteikuCompass(level, player.method_24515());
        give(player, compass);
        player.method_17356(class_3417.field_15197, class_3419.field_15254, 0.7F, 1.2F);
        // The message goes to chat with the coordinates and the distance rounded to a whole
        // number.
        player.method_43496(class_2561.method_43470(Tr.t("text.bratavo.anteiku_dialogue.135")
            + anteikuPos.method_10263() + " " + anteikuPos.method_10264() + " " + anteikuPos.method_10260()
            + "\u00A7f, \u00A7a" + Math.round(dist) + Tr.t("text.bratavo.anteiku_dialogue.136")));
    }

    /** Creates the barista apron item with its name and lore. */
    public static class_1799 createBaristaApron() {
        // Name and lore are stored as item data components on a fresh one-item stack, so each call
        // returns a new apron.
        class_1799 apron = new class_1799(ModItems.BARISTA_APRON);
        apron.method_57379(class_9334.field_49631, class_2561.method_43470(Tr.t("text.bratavo.anteiku_dialogue.137"))
            .method_27695(new class_124[]{class_124.field_1065, class_124.field_1067}));
        apron.method_57379(class_9334.field_49632, new class_9290(List.of(
            class_2561.method_43470(Tr.t("text.bratavo.anteiku_dialogue.138")),
            class_2561.method_43470(Tr.t("text.bratavo.anteiku_dialogue.139")),
            class_2561.method_43470(Tr.t("text.bratavo.anteiku_dialogue.140"))
        )));
        return apron;
    }


    /** Finds a living staff entity with the given id near the given position. */
    private static class_1309 findStaffEntity(class_3218 level, class_2338 near, String staffId) {
        // The search box starts at one block and grows 16 blocks horizontally and 8 vertically on
        // each side, giving 33 by 17 by 33 blocks.
        class_238 box = new class_238(near).method_1009(16.0, 8.0, 16.0);
        // YoshimuraEntity
        if ("yoshimura".equalsIgnoreCase(staffId)) {
            // Yoshimura has his own entity class; the first live one found is returned, which need
            // not be the nearest.
            List<YoshimuraEntity> list = level.method_8390(YoshimuraEntity.class, box, e -> e.method_5805());
            return list.isEmpty() ? null : list.get(0);
        }
        // GhoulEntity by staff id
        AnteikuStaff kind = AnteikuStaff.byId(staffId.toLowerCase(Locale.ROOT));
        if (kind != null) {
            List<GhoulEntity> list = level.method_8390(GhoulEntity.class, box, e -> e.staff() == kind && e.method_5805());
            return list.isEmpty() ? null : list.get(0);
        }
        return null;
    }

    /** Get the display name for a staff member, using custom entity if available. */
    private static String getStaffDisplayName(String staffId, class_1309 entity) {
        // A found entity's own name wins, so a renamed staff member is addressed by that name.
        if (entity != null) return entity.method_5476().getString();
        // Fallback names from translations
        if ("yoshimura".equalsIgnoreCase(staffId)) return Tr.t("text.bratavo.anteiku_dialogue.152");
        if ("touka".equalsIgnoreCase(staffId)) return Tr.t("text.bratavo.anteiku_dialogue.153");
        if ("nishiki".equalsIgnoreCase(staffId)) return Tr.t("text.bratavo.anteiku_dialogue.154");
        return Tr.t("text.bratavo.anteiku_dialogue.155");
    }

    private static void give(class_1657 player, class_1799 stack) {
        // If insertion fails the stack is dropped at the player instead, so gifts are not lost on
        // a full inventory.
        if (!player.method_31548().method_7394(stack)) player.method_7328(stack, false);
    }
}
