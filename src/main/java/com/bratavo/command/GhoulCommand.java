/*
 * Registers the `/ghoul` command tree and a top-level `boost` alias on a Brigadier dispatcher, and
 * turns each branch into a call on a player's ghoul state. Handlers fetch the player's `GhoulData`
 * through `Kagune.data`, change it, and usually end by calling `info` so the caller sees the
 * result. Growth changes (cells, rank, kakuhou, kakuja) share one order: snapshot the kagune
 * stage, mutate, then let `afterGrowth` compare stages. Other branches build town structures,
 * toggle a shared no-cooldown set, dash the player, or print debug cards for NPCs that implement
 * `NpcDebugInfo`.
 */
package com.bratavo.command;

import com.bratavo.ghoul.Abilities;
import com.bratavo.ghoul.Fx;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.GhoulEvents;
import com.bratavo.ghoul.GhoulRating;
import com.bratavo.ghoul.Growth;
import com.bratavo.ghoul.Impact;
import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneMotion;
import com.bratavo.ghoul.KaguneStage;
import com.bratavo.ghoul.Species;
import com.bratavo.world.town.Anteiku;
import com.bratavo.world.town.AnteikuDialogue;
import com.bratavo.world.town.MaskShop;
import com.bratavo.world.town.TownBuilder;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Arrays;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2561;

/**
 * {@code /ghoul} &mdash; demo &amp; debug tooling. Management subcommands require op level 2 or the
 * singleplayer host.
 *
 * <p>Grants a species, forces a kakuja shift, sets RC and jumps to any growth level, all without grinding.
 *
 * <pre>
 *   /ghoul info [target]         show full status
 *   /ghoul species &lt;human|ghoul|one_eyed&gt;
 *   /ghoul rc [amount]           set RC to the given amount (default: a full tank)
 *   /ghoul cells &lt;amount&gt;        jump to the growth level reaching that RC cell factor
 *   /ghoul kakuja [full|half|arm|off] [player]   force / release Kakuja
 *   /ghoul kagune &lt;kind&gt;         switch kagune type
 *   /ghoul reset                 reset growth, kakuja and cooldowns
 * </pre>
 */
public final class GhoulCommand {
    /**
     * Only static members live here; the private constructor prevents instances.
     */
    private GhoulCommand() {
    }

    /**
     * Used as the `requires` predicate on each management branch; `help`, `info`, `npc` and
     * `dialog` carry no gate, so any player may run them.
     */
    private static boolean canManage(net.minecraft.class_2168 source) {
        // Singleplayer worlds without cheats leave the source at level 0; the integrated
        // server's host may still manage, while dedicated servers keep the normal op check.
        if (source.method_9259(2)) return true;
        // A source with no player behind it gets null here and can only pass through the level-2
        // check above.
        net.minecraft.class_3222 player = source.method_44023();
        return player != null && !source.method_9211().method_3860()
                && source.method_9211().method_19466(player.method_7334());
    }

    public static void register(CommandDispatcher<net.minecraft.class_2168> dispatcher) {
        // Every executable node returns the handler's int: 1 on success, 0 on the rejected cases
        // handled below. Branches without a player argument act on the source's own player through
        // `method_9207`.
        dispatcher.register(class_2170.<class_2168>method_9247("ghoul")
                .executes(ctx -> info(ctx.getSource(), ctx.getSource().method_9207()))
                .then(class_2170.method_9247("help").executes(ctx -> help(ctx.getSource())))
                .then(class_2170.method_9247("info")
                        .executes(ctx -> info(ctx.getSource(), ctx.getSource().method_9207()))
                        .then(class_2170.method_9244("target", net.minecraft.class_2186.method_9309())
                                .executes(ctx -> infoEntity(ctx.getSource(),
                                        net.minecraft.class_2186.method_9313(ctx, "target")))))
                .then(class_2170.method_9247("npc")
                        .executes(ctx -> npcNearest(ctx.getSource(), ctx.getSource().method_9207()))
                        .then(class_2170.method_9244("target", net.minecraft.class_2186.method_9309())
                                .executes(ctx -> npcInspect(ctx.getSource(),
                                        net.minecraft.class_2186.method_9313(ctx, "target")))))
                .then(class_2170.method_9247("cells").requires(GhoulCommand::canManage)
                        .then(class_2170.method_9244("cells",
                                        IntegerArgumentType.integer(Growth.rcFactorForLevel(1),
                                                Growth.rcFactorForLevel(999)))
                                .executes(ctx -> grow(ctx.getSource(), ctx.getSource().method_9207(),
                                        levelForCells(IntegerArgumentType.getInteger(ctx, "cells"))))))
                .then(class_2170.method_9247("rank").requires(GhoulCommand::canManage)
                        .then(class_2170.method_9244("rank", StringArgumentType.word())
                                .suggests((ctx, b) -> class_2172.method_9264(Arrays.stream(GhoulRating.values())
                                        .map(GhoulRating::label), b))
                                .executes(ctx -> rank(ctx.getSource(), ctx.getSource().method_9207(),
                                        StringArgumentType.getString(ctx, "rank")))))
                .then(class_2170.method_9247("kakuhou").requires(GhoulCommand::canManage)
                        .then(class_2170.method_9244("amount", IntegerArgumentType.integer(0, 100))
                                .executes(ctx -> kakuhou(ctx.getSource(), ctx.getSource().method_9207(),
                                        IntegerArgumentType.getInteger(ctx, "amount")))))
                .then(class_2170.method_9247("kakuja").requires(GhoulCommand::canManage)
                        .executes(ctx -> kakuja(ctx.getSource(), ctx.getSource().method_9207(), "full"))
                        .then(class_2170.method_9244("mode", StringArgumentType.word())
                                .suggests((ctx, b) -> class_2172.method_9253(
                                        new String[]{"full", "half", "arm", "off"}, b))
                                .executes(ctx -> kakuja(ctx.getSource(), ctx.getSource().method_9207(),
                                        StringArgumentType.getString(ctx, "mode")))
                                .then(class_2170.method_9244("player", net.minecraft.class_2186.method_9305())
                                        .executes(ctx -> kakuja(ctx.getSource(),
                                                net.minecraft.class_2186.method_9315(ctx, "player"),
                                                StringArgumentType.getString(ctx, "mode"))))))
                .then(class_2170.method_9247("kagune").requires(GhoulCommand::canManage)
                        .then(class_2170.method_9244("kagune", StringArgumentType.word())
                                .suggests((ctx, b) -> class_2172.method_9264(Arrays.stream(KaguneKind.values())
                                        .map(k -> k == KaguneKind.RIZE ? "rize" : k.id()), b))
                                .executes(ctx -> kagune(ctx.getSource().method_9207(),
                                        StringArgumentType.getString(ctx, "kagune")))))
                .then(class_2170.method_9247("species").requires(GhoulCommand::canManage)
                        .then(class_2170.method_9244("species", StringArgumentType.word())
                                .suggests((ctx, b) -> class_2172.method_9264(Arrays.stream(Species.values())
                                        .map(Species::id), b))
                                .executes(ctx -> species(ctx.getSource(), ctx.getSource().method_9207(),
                                        StringArgumentType.getString(ctx, "species")))))
                .then(class_2170.method_9247("rc").requires(GhoulCommand::canManage)
                        .executes(ctx -> rc(ctx.getSource().method_9207(), -1))
                        .then(class_2170.method_9244("amount", IntegerArgumentType.integer(0))
                                .executes(ctx -> rc(ctx.getSource().method_9207(),
                                        IntegerArgumentType.getInteger(ctx, "amount")))))
                .then(class_2170.method_9247("reset").requires(GhoulCommand::canManage)
                        .executes(ctx -> reset(ctx.getSource().method_9207())))
                .then(class_2170.method_9247("cafe").requires(GhoulCommand::canManage)
                        .executes(ctx -> cafe(ctx.getSource(), ctx.getSource().method_9207())))
                .then(class_2170.method_9247("ward").requires(GhoulCommand::canManage)
                        .executes(ctx -> ward(ctx.getSource(), ctx.getSource().method_9207())))
                .then(class_2170.method_9247("maskshop").requires(GhoulCommand::canManage)
                        .executes(ctx -> maskshop(ctx.getSource(), ctx.getSource().method_9207())))
                .then(class_2170.method_9247("dialog")
                        .then(class_2170.method_9244("staff", StringArgumentType.word())
                                .then(class_2170.method_9244("action", StringArgumentType.word())
                                        .executes(ctx -> {
                                            // No permission gate here, unlike the management
                                            // branches, so any player can drive the dialogue with
                                            // a staff word and an action word.
                                            net.minecraft.class_3222 player = ctx.getSource().method_9207();
                                            String staff = StringArgumentType.getString(ctx, "staff");
                                            String action = StringArgumentType.getString(ctx, "action");
                                            AnteikuDialogue.handleDialogAction(player, staff, action);
                                            return 1;
                                        }))))
                .then(class_2170.method_9247("nocd").requires(GhoulCommand::canManage)
                        .executes(ctx -> noCooldown(ctx.getSource(), ctx.getSource().method_9207(), null))
                        .then(class_2170.method_9244("on", BoolArgumentType.bool())
                                .executes(ctx -> noCooldown(ctx.getSource(), ctx.getSource().method_9207(),
                                        BoolArgumentType.getBool(ctx, "on")))))
                .then(class_2170.method_9247("compass").requires(GhoulCommand::canManage)
                        .executes(ctx -> {
                            // Gated like the other management branches; it hands the compass to
                            // the caller and always reports success.
                            net.minecraft.class_3222 player = ctx.getSource().method_9207();
                            AnteikuDialogue.giveAnteikuCompass(player);
                            return 1;
                        }))
                .then(class_2170.method_9247("boost").requires(GhoulCommand::canManage)
                        .executes(ctx -> boost(ctx.getSource(), ctx.getSource().method_9207(), 1.5f))
                        .then(class_2170.method_9244("power", FloatArgumentType.floatArg(0.2f, 5.0f))
                                .executes(ctx -> boost(ctx.getSource(), ctx.getSource().method_9207(),
                                        FloatArgumentType.getFloat(ctx, "power"))))));

        // top-level alias for /ghoul boost
        dispatcher.register(class_2170.<class_2168>method_9247("boost")
                .requires(GhoulCommand::canManage)
                .executes(ctx -> boost(ctx.getSource(), ctx.getSource().method_9207(), 1.5f))
                .then(class_2170.method_9244("power", FloatArgumentType.floatArg(0.2f, 5.0f))
                        .executes(ctx -> boost(ctx.getSource(), ctx.getSource().method_9207(),
                                FloatArgumentType.getFloat(ctx, "power")))));
    }

    /**
     * Toggles membership of the caller's UUID in the shared `Abilities.NO_COOLDOWN` set. `on` is
     * boxed so that null can mean "flip the current state".
     */
    private static int noCooldown(class_2168 source, net.minecraft.class_3222 player, Boolean on) {
        // With no argument: a player not in the set gives `now = true` and is added; running it
        // again gives false and removes them.
        boolean now = on != null ? on : !Abilities.NO_COOLDOWN.contains(player.method_5667());
        if (now) {
            Abilities.NO_COOLDOWN.add(player.method_5667());
        } else {
            Abilities.NO_COOLDOWN.remove(player.method_5667());
        }

        // The message key and colour both follow `now`, so the feedback always matches the state
        // just stored.
        source.method_9226(() -> net.minecraft.class_2561.method_43471(
                now ? "command.bratavo.nocd.on" : "command.bratavo.nocd.off")
                .method_27692(now ? net.minecraft.class_124.field_1060 : net.minecraft.class_124.field_1080), false);

        return 1;
    }

    /**
     * Reads the stage, rating, kakuja, RC and flesh counters from the player's `GhoulData` and
     * sends them as one translated line. `Locale.ROOT` pins the grouping separator to a comma,
     * which is why the later `replace(',', ' ')` reliably yields spaces.
     */
    private static int info(class_2168 source, net.minecraft.class_3222 player) {
        GhoulData data = Kagune.data(player);
        int rcFactor = Growth.rcFactor(data);
        KaguneStage stage = data.getStage();
        // Thousands grouped with spaces for readability.
        String factorStr = String.format(java.util.Locale.ROOT, "%,d", rcFactor).replace(',', ' ');

        // RC is rounded for display, e.g. 37.6 shows as 38, while the max RC is passed through
        // unchanged.
        source.method_9226(() -> net.minecraft.class_2561.method_43469("command.bratavo.info",
                        data.getSpecies().displayName(),
                        data.getKind().displayName(),
                        stage.numeral(),
                        data.getRating().label(),
                        data.getKakuja(),
                        factorStr,
                        Math.round(data.getRc()),
                        data.getMaxRc(),
                        data.getFleshEaten())
                .method_27692(net.minecraft.class_124.field_1061), false);

        return 1;
    }

    /**
     * Dispatches on the runtime type in order, and the first matching branch wins: players get the
     * full `info` report, `GhoulEntity` gets a combat summary plus its NPC card, and any other
     * `class_1309` gets a short report.
     */
    private static int infoEntity(class_2168 source, net.minecraft.class_1297 target) {
        if (target instanceof net.minecraft.class_3222 targetPlayer) {
            return info(source, targetPlayer);
        } else if (target instanceof com.bratavo.entity.GhoulEntity ghoul) {
            int rcFactor = Growth.rcFactor(ghoul);
            String factorStr = String.format(java.util.Locale.ROOT, "%,d", rcFactor).replace(',', ' ');
            // Stage and rating are both derived from the entity's kagune level, because the entity
            // has no `GhoulData` to read them from.
            KaguneStage stage = KaguneStage.forLevel(ghoul.kaguneLevel());
            com.bratavo.ghoul.GhoulRating rating = GhoulRating.forLevel(ghoul.kaguneLevel());
            class_2561 name = ghoul.method_5476();
            // Battle IQ is scaled and rounded to a percent, e.g. 0.734 shows as 73; the first
            // attribute value is printed with one decimal, the second is rounded.
            source.method_9226(() -> net.minecraft.class_2561.method_43469("command.bratavo.info.entity",
                    name,
                    ghoul.kaguneKind().displayName(),
                    stage.numeral(),
                    rating.label(),
                    factorStr,
                    Math.round(ghoul.method_6032()),
                    Math.round(ghoul.method_6063()),
                    String.format(java.util.Locale.ROOT, "%.1f", ghoul.method_45325(net.minecraft.class_5134.field_23721)),
                    Math.round(ghoul.method_45325(net.minecraft.class_5134.field_23724)),
                    Math.round(ghoul.battleIq() * 100.0f)
            ).method_27692(net.minecraft.class_124.field_1061), false);
            // `sendNpcCard` prints nothing if this ghoul does not implement `NpcDebugInfo`.
            sendNpcCard(source, ghoul);
            return 1;
        } else if (target instanceof net.minecraft.class_1309 living) {
            int rcFactor = Growth.rcFactor(living);
            String factorStr = String.format(java.util.Locale.ROOT, "%,d", rcFactor).replace(',', ' ');
            source.method_9226(() -> net.minecraft.class_2561.method_43469("command.bratavo.info.human",
                    living.method_5476(),
                    factorStr,
                    Math.round(living.method_6032()),
                    Math.round(living.method_6063())).method_27692(net.minecraft.class_124.field_1080), false);
            // Only entities that are both a `class_1308` and an `NpcDebugInfo` have a card, so a
            // plain living entity gets just the one line above.
            if (living instanceof net.minecraft.class_1308 mob && living instanceof com.bratavo.entity.ai.NpcDebugInfo) {
                sendNpcCard(source, mob);
            }
            return 1;
        }
        // Non-living targets fall through every branch and report failure without sending a
        // message.
        return 0;
    }

    /**
     * Picks the NPC the player is most likely aiming at. Distance is weighed against how closely
     * the NPC lines up with the look vector, then the winner is handed to `npcInspect`.
     */
    private static int npcNearest(class_2168 source, net.minecraft.class_3222 player) {
        net.minecraft.class_243 look = player.method_5720();
        net.minecraft.class_1308 best = null;
        double bestScore = Double.MAX_VALUE;
        // The search box is the player's bounding box grown by 12 horizontally and 5 vertically.
        // Only living entities implementing `NpcDebugInfo` qualify.
        for (net.minecraft.class_1308 mob : player.method_51469().method_8390(net.minecraft.class_1308.class,
                player.method_5829().method_1009(12.0, 5.0, 12.0),
                m -> m.method_5805() && m instanceof com.bratavo.entity.ai.NpcDebugInfo)) {
            net.minecraft.class_243 to = mob.method_33571().method_1020(player.method_33571());
            double dist = to.method_1033();
            // `align` is the dot product of the look vector with the unit direction to the mob, in
            // -1..1. A mob at the player's own eye point counts as fully aligned, which avoids
            // dividing by zero.
            double align = dist > 0.0001 ? look.method_1026(to.method_1021(1.0 / dist)) : 1.0;
            // Lower is better. A mob 6 blocks dead ahead scores 6 − 4.5 = 1.5, and one 3 blocks
            // behind scores 3 + 4.5 = 7.5, so the one in view wins despite being farther away.
            double score = dist - align * 4.5;
            if (score < bestScore) {
                bestScore = score;
                best = mob;
            }
        }
        if (best == null) {
            source.method_9213(net.minecraft.class_2561.method_43470("No Ward 20 NPC found within 12 blocks.")
                    .method_27692(net.minecraft.class_124.field_1061));
            return 0;
        }
        return npcInspect(source, best);
    }

    /**
     * Both type checks are needed: `mob` supplies the `class_1308` passed to `formatDebugReport`,
     * and `NpcDebugInfo` supplies the report itself.
     */
    private static int npcInspect(class_2168 source, net.minecraft.class_1297 target) {
        if (!(target instanceof net.minecraft.class_1308 mob) || !(target instanceof com.bratavo.entity.ai.NpcDebugInfo)) {
            source.method_9213(net.minecraft.class_2561.method_43470("Target is not an inspectable Ward 20 NPC.")
                    .method_27692(net.minecraft.class_124.field_1061));
            return 0;
        }
        sendNpcCard(source, mob);
        return 1;
    }

    private static void sendNpcCard(class_2168 source, net.minecraft.class_1308 mob) {
        if (!(mob instanceof com.bratavo.entity.ai.NpcDebugInfo debug)) return;
        // Each report line is sent as its own feedback message. The lambda captures that
        // iteration's `line`, so every message keeps its own text.
        for (class_2561 line : debug.formatDebugReport(mob)) {
            source.method_9226(() -> line, false);
        }
    }

    /**
     * Smallest growth level whose RC meter factor reaches {@code cells}; 999 if none does.
     */
    static int levelForCells(int cells) {
        // A linear scan from level 1 upward returns the first level whose factor meets the
        // request. The `cells` argument is bounded by the factors at levels 1 and 999, the same
        // range scanned here.
        for (int level = 1; level <= 999; level++) {
            if (Growth.rcFactorForLevel(level) >= cells) return level;
        }
        return 999;
    }

    /**
     * Labels match case-insensitively, and the first matching rating wins. The player is moved to
     * that rating's minimum level through `grow`, so stage-up effects fire as for any other
     * growth.
     */
    private static int rank(class_2168 source, net.minecraft.class_3222 player, String label) {
        for (com.bratavo.ghoul.GhoulRating rating : GhoulRating.values()) {
            if (!rating.label().equalsIgnoreCase(label)) continue;
            return grow(source, player, rating.minLevel());
        }
        source.method_9213(net.minecraft.class_2561.method_43469("command.bratavo.no_rank", label));
        return 0;
    }

    /**
     * Resolves the species id case-insensitively; an unknown id is reported and returns 0 without
     * touching the player.
     */
    private static int species(class_2168 source, net.minecraft.class_3222 player, String id) {
        Species target = null;
        for (Species s : Species.values()) {
            if (s.id().equalsIgnoreCase(id)) {
                target = s;
                break;
            }
        }
        if (target == null) {
            source.method_9213(net.minecraft.class_2561.method_43469("command.bratavo.no_species", id));
            return 0;
        }

        // Human is handled by `bornHuman`; both ghoul species go through `turnIntoGhoul` with a
        // kagune kind chosen below.
        GhoulData data = Kagune.data(player);
        if (target == Species.HUMAN) {
            GhoulEvents.bornHuman(player, data);
        } else {
            // One-eyed ghouls get the Rize kagune; other ghouls keep their current kind.
            KaguneKind kind = target == Species.ONE_EYED ? KaguneKind.RIZE : data.getKind();
            GhoulEvents.turnIntoGhoul(player, data, target, kind);
        }
        // The status is sent after the conversion, so it shows the new species and kind.
        return info(source, player);
    }

    /**
     * Sets the kakuja amount directly; the argument node limits it to 0..100.
     */
    private static int kakuhou(class_2168 source, net.minecraft.class_3222 player, int amount) {
        GhoulData data = Kagune.data(player);
        // The stage must be read before the mutation, because `afterGrowth` compares against it to
        // decide whether an evolution happened.
        KaguneStage stage = data.getStage();
        data.setKakuja(amount);
        afterGrowth(player, data, stage);
        return info(source, player);
    }

    /**
     * Same snapshot-mutate-compare order as `kakuhou`, but on the growth level. Used by `cells`
     * and `rank`.
     */
    private static int grow(class_2168 source, net.minecraft.class_3222 player, int level) {
        GhoulData data = Kagune.data(player);
        KaguneStage stage = data.getStage();
        data.setLevel(level);
        afterGrowth(player, data, stage);
        return info(source, player);
    }

    /**
     * Rejects non-ghouls before parsing the mode, so a human target gets the not-ghoul error even
     * with a bad mode.
     */
    private static int kakuja(class_2168 source, net.minecraft.class_3222 player, String mode) {
        GhoulData data = Kagune.data(player);
        if (!data.isGhoul()) {
            source.method_9213(net.minecraft.class_2561.method_43469("command.bratavo.kakuja.not_ghoul", player.method_5476()));
            return 0;
        }
        // Maps the mode word to a kakuja amount; -1 marks an unknown word so it can be rejected
        // below without a second lookup.
        int amount = switch (mode) {
            case "full" -> 100;
            case "half" -> 50;
            case "arm" -> 25;
            case "off" -> 0;
            default -> -1;
        };
        if (amount < 0) {
            source.method_9213(net.minecraft.class_2561.method_43469("command.bratavo.kakuja.no_mode", mode));
            return 0;
        }

        // Leave an active Kakuja when dropping below full.
        if (amount < 100 && data.isKakujaActive()) Kagune.toggleKakuja(player);

        // Route kakuja changes through the same stage-up pipeline used by RC/ Kakuhou growth.
        KaguneStage stage = data.getStage();
        // Stored after any active kakuja has been released, so the stage comparison in
        // `afterGrowth` sees the new amount.
        data.setKakuja(amount);
        afterGrowth(player, data, stage);

        // Amounts of 50 and above, which includes full at 100, get the half message; only arm at
        // 25 gets the arm message. Off sends neither the message nor the heartbeat.
        if (amount > 0) {
            player.method_43496(net.minecraft.class_2561.method_43471(
                    amount >= 50 ? "message.bratavo.half_kakuja_awake" : "message.bratavo.arm_kakuja_awake")
                    .method_27692(net.minecraft.class_124.field_1079));
            player.method_51469().method_43128(null, player.method_23317(), player.method_23318(),
                    player.method_23321(), com.bratavo.registry.ModSounds.HEARTBEAT,
                    net.minecraft.class_3419.field_15248, 2.0f, 0.8f);
        }

        // The feedback key is built from the mode word; by this point it can only be one of the
        // four words accepted above.
        source.method_9226(() -> net.minecraft.class_2561.method_43469(
                        "command.bratavo.kakuja." + mode,
                        player.method_5476(),
                        net.minecraft.class_2561.method_43472("key.bratavo.kakuja")
                                .method_27692(net.minecraft.class_124.field_1054))
                .method_27692(net.minecraft.class_124.field_1061), true);

        // The amount has already been stored even when the kind cannot use kakuja; this line only
        // warns about it.
        if (amount > 0 && !data.getKind().canKakuja()) {
            source.method_9226(() -> net.minecraft.class_2561.method_43469(
                            "command.bratavo.kakuja.cant", data.getKind().id())
                    .method_27692(net.minecraft.class_124.field_1080), false);
        }
        return 1;
    }

    /** Help groups: the group id, then pairs of subcommand and usage. */
    private static final String[][] HELP = {
            {"char", "info", "info [target]", "cells", "cells <1000-8000>", "rank", "rank <C..SSS>",
                    "kakuhou", "kakuhou <0-100>", "kakuja", "kakuja [full|half|off] [player]",
                    "kagune", "kagune <kind>", "species", "species <human|ghoul|one_eyed>",
                    "rc", "rc [amount]", "reset", "reset"},
            {"world", "cafe", "cafe", "ward", "ward", "maskshop", "maskshop"},
            {"misc", "npc", "npc [target]", "compass", "compass", "boost", "boost [0.2-5]", "nocd", "nocd [true|false]"}
    };

    /**
     * Prints a title, then each `HELP` group with one clickable line per subcommand, then a
     * footer. All of it is sent through `method_45068` rather than the feedback call used
     * elsewhere.
     */
    private static int help(class_2168 source) {
        source.method_45068(net.minecraft.class_2561.method_43471("command.bratavo.help.title")
                .method_27695(net.minecraft.class_124.field_1079, net.minecraft.class_124.field_1067));
        for (String[] group : HELP) {
            source.method_45068(net.minecraft.class_2561.method_43471("command.bratavo.help.group." + group[0])
                    .method_27692(net.minecraft.class_124.field_1065));
            // Starts at 1 and steps by 2, reading `group[i + 1]`, so every group must hold an even
            // number of entries after its id or this index overruns.
            for (int i = 1; i < group.length; i += 2) {
                // Clicking suggests the command; hovering shows its description.
                String typed = "/ghoul " + group[i] + (group[i].equals(group[i + 1]) ? "" : " ");
                // The description key comes from the subcommand name, e.g.
                // `command.bratavo.help.cells`, and the same component is used for the hover and
                // for the trailing text.
                net.minecraft.class_2561 what = net.minecraft.class_2561.method_43471("command.bratavo.help." + group[i]);
                // `typed` keeps a trailing space only when the usage differs from the bare name.
                // For example, `cells <1000-8000>` suggests "/ghoul cells " ready for an argument,
                // while `reset` suggests "/ghoul reset".
                net.minecraft.class_5250 line = net.minecraft.class_2561.method_43470("  /ghoul " + group[i + 1])
                        .method_27694(style -> style
                                .method_10977(net.minecraft.class_124.field_1054)
                                .method_10958(new net.minecraft.class_2558(
                                        net.minecraft.class_2558.class_2559.field_11745, typed))
                                .method_10949(new net.minecraft.class_2568(
                                        net.minecraft.class_2568.class_5247.field_24342, what)));
                source.method_45068(line
                        .method_10852(net.minecraft.class_2561.method_43470(" - ")
                                .method_27692(net.minecraft.class_124.field_1063))
                        .method_10852(what.method_27661()
                                .method_27692(net.minecraft.class_124.field_1080)));
            }
        }
        source.method_45068(net.minecraft.class_2561.method_43471("command.bratavo.help.footer")
                .method_27695(net.minecraft.class_124.field_1063, net.minecraft.class_124.field_1056));
        return 1;
    }

    /** Re-derive modifiers and, if the growth push carried us onto a new kagune stage, celebrate. */
    private static void afterGrowth(net.minecraft.class_3222 player, GhoulData data, KaguneStage before) {
        // Modifiers are reapplied only while the kagune is out; a retracted kagune is left alone.
        if (data.isKaguneActive()) Kagune.applyModifiers(player, data);
        // This relies on `KaguneStage` constants being declared in growth order. A stage that
        // stays the same or drops triggers no evolution, and a human never evolves.
        if (data.isGhoul() && data.getStage().ordinal() > before.ordinal()) {
            GhoulEvents.evolve(player, data);
        }
    }

    /**
     * Swaps the kagune kind while keeping its visible state: an active kagune is retracted, the
     * kind and cooldowns are reset, then it is released again. Nothing is reported back.
     */
    private static int kagune(net.minecraft.class_3222 player, String id) {
        GhoulData data = Kagune.data(player);
        boolean active = data.isKaguneActive();
        // Retracting before `setKind` means the retraction runs against the old kind.
        if (active) Kagune.retract(player, false);
        data.setKind(KaguneKind.byId(id));
        data.clearCooldowns();
        // Re-releasing spawns the kagune under the new kind, so an active player never holds a
        // stale one.
        if (active) Kagune.release(player);
        return 1;
    }

    /**
     * Moves RC to a target by adding the difference. The bare command passes -1, which the
     * argument's lower bound of 0 keeps out of typed input, to mean the maximum.
     */
    private static int rc(net.minecraft.class_3222 player, int amount) {
        GhoulData data = Kagune.data(player);
        // With RC at 25.3 and a target of 40, this adds 14.7; with the sentinel and a max of 100,
        // it adds 74.7.
        data.addRc((amount < 0 ? data.getMaxRc() : amount) - data.getRc());
        return 1;
    }

    /** Builds the Anteiku safehouse just in front of the player, facing them. */
    private static int cafe(class_2168 source, net.minecraft.class_3222 player) {
        // The origin is three blocks from the player's block in the facing direction. The opposite
        // direction is passed so that `buildAlone` orients the building toward the player.
        net.minecraft.class_2350 looking = player.method_5735();
        Anteiku.buildAlone(player.method_51469(),
                player.method_24515().method_10079(looking, 3),
                looking.method_10153());
        source.method_9226(() -> net.minecraft.class_2561.method_43471("command.bratavo.cafe")
                .method_27692(net.minecraft.class_124.field_1080), true);
        return 1;
    }

    /** Builds the Ward 20 town at the player's position. */
    private static int ward(class_2168 source, net.minecraft.class_3222 player) {
        // Builds at the player's block position itself, unlike `cafe` and `maskshop`, which offset
        // ahead of the player.
        TownBuilder.buildTown(player.method_51469(), player.method_24515(),
                player.method_59922().method_43055());
        source.method_9226(() -> net.minecraft.class_2561.method_43471("command.bratavo.ward")
                .method_27692(net.minecraft.class_124.field_1080), true);
        return 1;
    }

    /** Builds the mask shop just in front of the player, facing them. */
    private static int maskshop(class_2168 source, net.minecraft.class_3222 player) {
        net.minecraft.class_2350 looking = player.method_5735();
        MaskShop.buildAlone(player.method_51469(),
                player.method_24515().method_10079(looking, 3),
                looking.method_10153());
        source.method_9226(() -> net.minecraft.class_2561.method_43471("command.bratavo.maskshop")
                .method_27692(net.minecraft.class_124.field_1080), true);
        return 1;
    }

    /**
     * Dashes in the facing direction with a point-blank shockwave that launches nearby entities.
     */
    private static int boost(class_2168 source, net.minecraft.class_3222 player, float power) {
        // Turns an unborn player into a Rize ghoul and forces the kagune out first, so the dash
        // always has a kind for its sound and ring colour.
        GhoulData data = Kagune.data(player);
        if (!data.isBorn()) GhoulEvents.turnIntoGhoul(player, data, Species.GHOUL, KaguneKind.RIZE);
        if (!data.isKaguneActive()) Kagune.release(player);

        player.method_38785();
        // The shockwave covers the bounding box grown by 3.5 on each axis, skipping the player and
        // any entity for which `method_7325` is true.
        for (net.minecraft.class_1309 other : player.method_51469().method_8390(
                net.minecraft.class_1309.class,
                player.method_5829().method_1014(3.5),
                e -> e != player && !e.method_7325())) {
            // Each entity is pushed along the vector from the player to it. At the default power
            // of 1.5, the strength passed is 1.8 with a fixed 0.35.
            Impact.launch(player, other, other.method_19538().method_1020(player.method_19538()),
                    1.2 * power, 0.35);
        }

        // Clamp the horizontal length so looking straight up does not divide by zero.
        net.minecraft.class_243 look = player.method_5720();
        // Dividing the look x and z by their horizontal length gives a unit heading, so horizontal
        // speed equals `forwardSpeed` at any pitch.
        double hDist = Math.max(0.01, Math.sqrt(look.field_1352 * look.field_1352 + look.field_1350 * look.field_1350));
        double forwardSpeed = 2.35 * power;
        // Keep a minimum upward speed so the lunge always leaves the ground.
        double upwardSpeed = Math.max(0.48 * power, (look.field_1351 * 0.85 + 0.48) * power);
        // At power 1.5, forward speed is 3.525. Looking level gives an upward speed of max(0.72,
        // 0.72) = 0.72; looking straight down would give −0.555 and is raised to 0.72; looking
        // straight up gives 1.995.
        player.method_18800(look.field_1352 / hDist * forwardSpeed, upwardSpeed,
                look.field_1350 / hDist * forwardSpeed);
        player.field_6037 = true;
        player.field_6007 = true;

        Kagune.broadcastMotion(player, KaguneMotion.DASH);
        net.minecraft.class_3218 level = player.method_51469();
        // This switch expression has no default, so it only compiles while it names every constant
        // of the kind's type.
        net.minecraft.class_3414 sound = switch (data.getKind().type()) {
            case UKAKU -> com.bratavo.registry.ModSounds.UKAKU_SWING;
            case BIKAKU -> com.bratavo.registry.ModSounds.BIKAKU_WHIP;
            case KOUKAKU -> com.bratavo.registry.ModSounds.KOUKAKU_SWING;
            case RINKAKU -> com.bratavo.registry.ModSounds.RINKAKU_SWING;
        };
        level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                sound, net.minecraft.class_3419.field_15248, 1.4f, 1.1f);
        level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                com.bratavo.registry.ModSounds.KAGUNE_HEAVY, net.minecraft.class_3419.field_15248,
                1.0f, 1.3f);
        level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                com.bratavo.registry.ModSounds.KAGUNE_SWING, net.minecraft.class_3419.field_15248,
                0.95f, 1.4f);
        // Masking keeps only the low 24 bits of the glow colour, dropping the top byte before
        // `Fx.ring` uses it.
        Fx.ring(level, data.getKind().glowColor() & 0xffffff,
                player.method_19538().method_1031(0, 0.15, 0), 2.4);
        level.method_14199(com.bratavo.registry.ModParticles.BLOOD_MIST, player.method_23317(),
                player.method_23318() + 0.6, player.method_23321(), 24, 0.5, 0.5, 0.5, 0.08);
        // Three status effects: 65 ticks at amplifier 0, then two of 140 ticks at amplifier 2.
        // Only the last two pass true for their final flag.
        player.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5906, 65, 0, false, false, false));
        player.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5904, 140, 2, false, false, true));
        player.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5913, 140, 2, false, false, true));

        // Without a command source, the confirmation goes straight to the player instead.
        if (source != null) {
            source.method_9226(() -> net.minecraft.class_2561.method_43471("command.bratavo.boost")
                    .method_27692(net.minecraft.class_124.field_1061), false);
        } else {
            player.method_43496(net.minecraft.class_2561.method_43471("command.bratavo.boost")
                    .method_27692(net.minecraft.class_124.field_1061));
        }
        return 1;
    }

    /**
     * Puts the player back to level 1 with no kakuja, cooldowns or exhaustion, retracting the
     * kagune first. It does not call `afterGrowth` and sends no message.
     */
    private static int reset(net.minecraft.class_3222 player) {
        GhoulData data = Kagune.data(player);
        if (data.isKaguneActive()) Kagune.retract(player, false);
        data.setLevel(1);
        data.setKakuja(0);
        data.clearCooldowns();
        data.setExhaustedUntil(0L);
        // Clearing the born flag means a later `boost` passes its `isBorn` check again and re-runs
        // `turnIntoGhoul`.
        data.setBorn(false);
        return 1;
    }
}
