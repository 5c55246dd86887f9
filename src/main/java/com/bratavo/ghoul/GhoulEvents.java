/*
 * Wires the ghoul gameplay into the server by registering every Fabric callback in one place and
 * running a per-player update each tick. Tick, connection, respawn, damage, death and input events
 * all read and change the per-player `GhoulData` returned by `Kagune.data`, and then hand work to
 * the movesets, combat, wanted and growth helpers. The per-tick update runs every tick and also a
 * once-a-second pass, staggered across players by entity id. That pass drives hunger,
 * regeneration, RC refill and stability. Growth flows from kills and healing into experience and
 * kakuja points, which may change the stage or rank and trigger announcements and evolution
 * effects. Visible state is packed into an integer and rebroadcast to the player and their
 * trackers only when that integer changes.
 */
package com.bratavo.ghoul;

import com.bratavo.ccg.CcgCareer;
import com.bratavo.ccg.Director;
import com.bratavo.ccg.Suspicion;
import com.bratavo.ccg.Wanted;
import com.bratavo.command.GhoulCommand;
import com.bratavo.entity.CorpseEntity;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.entity.InvestigatorEntity;
import com.bratavo.entity.Nishiki;
import com.bratavo.network.KaguneStatePayload;
import com.bratavo.network.PacePayload;
import com.bratavo.network.RevealPayload;
import com.bratavo.network.SyncGhoulPayload;
import com.bratavo.registry.ModDamageTypes;
import com.bratavo.registry.ModParticles;
import com.bratavo.registry.ModSounds;
import com.bratavo.registry.ModTags;
import com.bratavo.world.town.JasonLair;
import com.bratavo.world.town.Lecture;

import java.util.Locale;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1282;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1657;
import net.minecraft.class_1702;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5134;
import net.minecraft.class_8103;
import net.minecraft.class_8111;
import net.minecraft.server.MinecraftServer;

/**
 * Static holder for the event wiring and the ghoul rules; the private constructor keeps it from
 * being instantiated.
 */
public final class GhoulEvents {

    private GhoulEvents() {}

    /**
     * Registers all listeners. Fabric events keep every registration, so this must run exactly
     * once during mod setup or each handler would fire twice. Within one event, listeners run in
     * registration order, and an ALLOW_DAMAGE or ALLOW_DEATH chain stops at the first listener
     * that returns false. Moving a registration can therefore change which later checks, and their
     * side effects, still run.
     */
    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Every online player gets the full per-tick update at the end of each server tick.
            for (class_3222 player : server.method_3760().method_14571()) {
                tick(server, player);
            }
        });

        // Per-player state held elsewhere is dropped when they leave.
        ServerPlayConnectionEvents.DISCONNECT
                .register((handler, server) -> {
                    // Each helper keyed by player drops that player's entry here; a helper added
                    // later that keeps per-player state needs its own line in this list.
                    Grabs.forget(handler.field_14140);
                    Strikes.forget(handler.field_14140);
                    Manoeuvres.forget(handler.field_14140);
                    KakujaMind.forget(handler.field_14140);
                    KaguneAttacks.forget(handler.field_14140);
                    NishikiMoves.forget(handler.field_14140);
                    ToukaMoves.forget(handler.field_14140);
                    AyatoMoves.forget(handler.field_14140);
                    RizeKakuja.forget(handler.field_14140);
                    Director.forget(handler.field_14140);
                    // Clears the squad on the player's persistent record, using 0 as the id and -1
                    // and 0 as the other two values.
                    Kagune.data(handler.field_14140).setSquad(0L, -1, 0);
                });

        // Push the current state to a joining client.
        ServerPlayConnectionEvents.JOIN
                .register((handler, sender, server) -> {
                    // The join handler rebuilds everything the client cannot know on connect: the
                    // full data sync, which goes out on the next tick because the record is marked
                    // dirty, the body fit, the pace and the kagune reveal.
                    GhoulData data = Kagune.data(handler.field_14140);
                    data.markDirty();
                    // Force a rebroadcast of the tracked state.
                    data.setLastTrackedState(-1);
                    Body.fit(handler.field_14140, data);
                    sender.sendPacket(new PacePayload(
                            data.getPace()));
                    // 1200 ticks is one minute of world time from the moment of joining.
                    data.setShadowUntil(handler.field_14140.method_51469()
                            .method_8510() + 1200L);
                    if (data.isBorn() && !data.isGhoul()) {
                        // A player who comes back human is made a ghoul again;
                        // a CCG membership does not survive that.
                        data.setCcgMember(false);
                        // Starts over with a plain ghoul of a random kind drawn from the player's
                        // own random source, as on first birth.
                        turnIntoGhoul(handler.field_14140, data, Species.GHOUL,
                                KaguneKind.random(handler.field_14140.method_59922()));
                    } else if (data.isBorn() && data.isGhoul()
                            && data.getKind() != null) {
                        // Carry their kagune to the client as well.
                        sender.sendPacket(new RevealPayload(4, data.getKind().ordinal(),
                                data.getSpecies().ordinal()));
                    }
                });

        // Keep everyone who can already see the player in sync.
        EntityTrackingEvents
                .START_TRACKING.register((tracked, watcher) -> {
                    // Only players carry ghoul state, so watching any other entity sends nothing.
                    // The newcomer receives the full payload at once rather than waiting for the
                    // next change of the tracked bits.
                    if (tracked instanceof class_3222 target) {
                        ServerPlayNetworking
                                .send(watcher, statePayload(target,
                                        Kagune.data(target)));
                    }
                });

        // Respawning retracts the kagune and clears cooldowns.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            // Each respawn retracts the kagune and clears cooldowns. The -1 tracked state makes
            // the next tick broadcast the new entity's state to its watchers.
            GhoulData data = Kagune.data(newPlayer);
            data.setKaguneActive(false);
            data.clearCooldowns();
            data.setLastTrackedState(-1);
            // The branch runs only when `alive` is false, that is after an actual death; it halves
            // heat, dissolves the squad, drops the Nishiki and director state and grants a fresh
            // minute of shadow.
            if (!alive) {
                data.halveHeat();
                data.setSquad(0L, -1, 0);
                data.clearNishikiHint();
                NishikiMoves.forget(newPlayer);
                Director.forget(newPlayer);
                data.setShadowUntil(newPlayer.method_51469().method_8510()
                        + 1200L);
            }
            Body.respawned(oldPlayer, newPlayer, data, alive);
        });

        ServerLivingEntityEvents.AFTER_DEATH.register(GhoulEvents::onDeath);

        // ----- input -------------------------------------------------------

        // A swing with the kagune out is a kagune attack.
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            // Attacks are judged only on the logical server; the client's callback always passes.
            if (world.method_8608()) {
                return class_1269.field_5811;
            }
            // A non-player, a spectator, a human or a ghoul with the kagune retracted gets the
            // ordinary attack unchanged.
            if (!(player instanceof class_3222 striker) || striker.method_7325()
                    || !Kagune.data(striker).isGhoul()
                    || !Kagune.data(striker).isKaguneActive()) {
                return class_1269.field_5811;
            }
            // An empty main hand turns the swing into kagune strike 0, and FAIL cancels the
            // vanilla attack so the target is not hit twice.
            if (striker.method_6047().method_7960()) {
                KaguneAttacks.strike(striker, 0);
                return class_1269.field_5814;
            }
            // With an item in hand, `vanillaStrike` decides: true lets the vanilla hit through
            // with PASS, false cancels it with FAIL.
            return KaguneAttacks.vanillaStrike(striker)
                    ? class_1269.field_5811 : class_1269.field_5814;
        });

        // A hand taken by the kakuja blade cannot use items, blocks or entities.
        UseItemCallback.EVENT.register((player, world, hand) ->
                bladeHand(player, hand)
                        ? class_1271.method_22431(player.method_5998(hand))
                        : class_1271.method_22430(player.method_5998(hand)));
        // All three use callbacks share the same test; a blade hand is refused with FAIL and any
        // other hand passes on to vanilla handling.
        UseBlockCallback.EVENT.register((player, world, hand, hit) ->
                bladeHand(player, hand) ? class_1269.field_5814 : class_1269.field_5811);
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) ->
                bladeHand(player, hand) ? class_1269.field_5814 : class_1269.field_5811);

        // Every completed hit on any living entity is passed to `KakujaMind.blow` with the damage
        // actually dealt, whatever the source.
        ServerLivingEntityEvents
                .AFTER_DAMAGE.register((entity, source, baseDamage, damage,
                        blocked) -> KakujaMind.blow(entity, source, damage));

        // ----- balance -----------------------------------------------------

        // Rize's second heart may refuse a death.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) ->
                !(entity instanceof class_3222 player)
                        || !RizeMoves.secondHeart(player));

        // A holder struck by someone else may lose the grab.
        ServerLivingEntityEvents.AFTER_DAMAGE.register(
                (entity, source, baseDamage, damage, blocked) -> {
            // Only a real, unblocked hit from someone other than the holder counts; self-damage
            // and hits with no attacker never break a grab.
            if (!blocked && damage > 0.0F
                    && entity instanceof class_3222 holder
                    && source.method_5529() != null
                    && source.method_5529() != holder) {
                Grabs.struck(holder, damage);
            }
        });

        // Yamori's bare fists launch what they hit while the kagune is away.
        ServerLivingEntityEvents.AFTER_DAMAGE.register(
                (entity, source, baseDamage, damage, blocked) -> {
            // The launch needs every condition: an unblocked positive hit from a player who is the
            // direct source, of the same damage type the combo below checks, with an empty main
            // hand, a Yamori ghoul and the kagune retracted. If any one fails, the hit is left
            // alone.
            if (blocked || damage <= 0.0F
                    || !(source.method_5526()
                            instanceof class_3222 attacker)
                    || attacker == entity
                    || !source.method_49708(class_8111.field_42320)
                    || !attacker.method_6047().method_7960()
                    || !Kagune.data(attacker).isGhoul()
                    || Kagune.data(attacker).getKind() != KaguneKind.YAMORI
                    || Kagune.data(attacker).isKaguneActive()) {
                return;
            }
            // The launch direction runs from the attacker's position to the target's, so the
            // target is thrown away from the attacker.
            Impact.launch(attacker, entity,
                    entity.method_19538().method_1020(attacker.method_19538()),
                    1.1, 0.3);
        });

        // ----- combat legibility ------------------------------------------

        // A blow landed by an open kagune throws blood, may plunge, and counts
        // toward the melee combo.
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseDamage, damage, blocked) -> {
            // The handler skips zero or blocked damage and anything outside a server world,
            // because particles must be spawned on the server world.
            if (blocked || !(damage > 0.0F)
                    || !(entity.method_37908() instanceof class_3218 world)) {
                return;
            }
            // The attacker here is the credited attacker, not necessarily the direct source, so a
            // kagune-out player's projectile still throws blood; the combo step below additionally
            // requires a direct hit.
            if (!(source.method_5529() instanceof class_3222 attacker)
                    || attacker == entity
                    || !Kagune.data(attacker).isKaguneActive()) {
                return;
            }
            // Blood starts at 60% of the target's height and spreads over 35% of its width.
            double y = entity.method_23318() + entity.method_17682() * 0.6;
            double spread = entity.method_17681() * 0.35;
            // Scaled by the damage actually dealt.
            world.method_14199(
                    ModParticles.BLOOD_DROP,
                    entity.method_23317(), y, entity.method_23321(),
                    3 + Math.min(5, Math.round(damage / 2.0F)),
                    spread, entity.method_17682() * 0.2, spread, 0.16);
            // Flesh bits scale more slowly. 7 damage gives round(1.4) = 1, so 2 bits, while the
            // blood drops above get round(3.5) = 4, so 7 drops; the cap is 3 bits and 8 drops.
            world.method_14199(
                    ModParticles.FLESH_BIT,
                    entity.method_23317(), y, entity.method_23321(),
                    1 + Math.min(2, Math.round(damage / 5.0F)),
                    spread, entity.method_17682() * 0.2, spread, 0.13);
            world.method_14199(
                    ModParticles.BLOOD_MIST,
                    entity.method_23317(), y, entity.method_23321(), 2, spread,
                    0.2, spread, 0.01);
            // An attacker falling onto a living target plunges.
            boolean plunging = attacker.field_6017 > 1.5F
                    && !attacker.method_24828()
                    && attacker.method_18798().field_1351 < 0.0;
            // The `finishing` guard stops the plunge's own damage, which fires this same listener
            // again, from starting another plunge or combo step.
            if (!finishing && plunging && entity instanceof class_1309 living
                    && living.method_5805()) {
                plunge(attacker, living);
            }
            // Direct melee hits advance the combo; the last blow of the chain
            // lands again with the finisher bonus.
            if (!finishing && !KaguneAttacks.landing()
                    && source.method_49708(class_8111.field_42320)
                    && source.method_5526() == attacker
                    && entity instanceof class_1309 hitEntity) {
                // The swing table is looked up per kagune kind. `Math.max(1, …)` keeps the combo
                // length passed to the counter at least 1 even if the config sets 0.
                KaguneConfig.Swing swing = KaguneConfig.get().combat
                        .swing(Kagune.data(attacker).getKind());
                // The blow is the last when the counter's index equals combo - 1. With combo 3,
                // indices 0, 1 and 2 come back, and the third hit is the finisher.
                boolean last = Kagune.data(attacker).nextMeleeBlow(
                        world.method_8510(), Math.max(1, swing.combo))
                        == swing.combo - 1;
                if (last) {
                    // The flag is set before the second damage call so its nested AFTER_DAMAGE
                    // does not count again or chain another finisher; `finally` clears it even if
                    // damage throws.
                    finishing = true;
                    try {
                        // Zeroing this timer lets the second hit land at once instead of being
                        // absorbed by the invulnerability just granted by the first.
                        entity.field_6008 = 0;
                        entity.method_5643(source, damage * KaguneConfig.get().combat.finisherBonus);
                    } finally {
                        finishing = false;
                    }
                }
                // This runs for every counted blow, not only the last, and tells the attack module
                // whether this one finished the chain.
                KaguneAttacks.landed(attacker, hitEntity, last);
            }
        });

        // A hurt player takes a wound, loses any manoeuvre, and a heavy blow
        // shakes the view.
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseDamage, damage, blocked) -> {
            // Only unblocked, positive damage to a player takes effect. A wound needs a living
            // attacker other than the player, and it is flagged deep when health is below 35% of
            // max, for example under 7 of 20.
            if (entity instanceof class_3222 hurt && damage > 0.0F && !blocked) {
                if (source.method_5529() instanceof class_1309 by && by != hurt) {
                    Kagune.data(hurt).wound(damage,
                            hurt.method_6032() < hurt.method_6063() * 0.35F, hurt.method_6063());
                }
                Manoeuvres.interrupted(hurt);
                // Shake strength is damage / 14, capped at 1: a 7-damage hit gives 0.5 and 14 or
                // more gives full strength. Hits under 6 or without an attacker do not shake.
                if (damage >= 6.0F && source.method_5529() != null) {
                    Impact.shake(hurt, Math.min(1.0F, damage / 14.0F));
                }
            }
        });

        // ----- training ---------------------------------------------------

        // A sparring bout ends instead of killing either side; otherwise a
        // capture may spare the player.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            // A sparring ghoul's killing blow on a player ends the bout with the first flag false
            // and refuses the death. The ghoul's own death ends it with the flag true. Only when
            // neither applies does `Capture.spares` get a say for players.
            if (entity instanceof class_3222
                    && source.method_5529() instanceof GhoulEntity g
                    && g.isSparring()) {
                g.stopSparring(false, false);
                return false;
            }
            if (entity instanceof GhoulEntity g && g.isSparring()) {
                g.stopSparring(true, false);
                return false;
            }
            return !(entity instanceof class_3222 player)
                    || !Capture.spares(player, source);
        });

        // ----- combat -----------------------------------------------------

        // Melee and kagune hits from within 24 blocks must be within the
        // attacker's reach.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            // The reach rule applies only to a living attacker who is also the direct source, in
            // the same world, within 24 blocks (576 squared), and not during an `Impact` slam.
            // Projectiles, self-hits and far sources are always allowed.
            if (!(source.method_5529() instanceof class_1309 attacker)
                    || source.method_5526() != attacker
                    || attacker == entity
                    || attacker.method_37908() != entity.method_37908()
                    || Impact.slamming()
                    || attacker.method_5858(entity) > 24.0 * 24.0) {
                return true;
            }
            // Only the three vanilla damage types listed and the mod's kagune type are checked
            // against reach; every other type passes.
            if (!source.method_49708(class_8111.field_42320)
                    && !source.method_49708(class_8111.field_42360)
                    && !source.method_49708(class_8111.field_42319)
                    && !source.method_49708(ModDamageTypes.KAGUNE)) {
                return true;
            }
            // Returning false cancels the hit when `Abilities.reaches` rejects the attacker's
            // distance to the target.
            return Abilities.reaches(attacker, entity);
        });

        // A sparring bout stops before either side drops below 28% health.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            // The check uses health after the pending hit. With 20 max health and 8 current, a
            // 3-damage blow would leave 5, under 5.6 (28%), so the bout stops and the hit is
            // cancelled.
            if (entity instanceof class_3222 player
                    && source.method_5529() instanceof GhoulEntity g
                    && g.isSparring()
                    && player.method_6032() - amount < player.method_6063() * 0.28F) {
                g.stopSparring(false, false);
                return false;
            }
            if (entity instanceof GhoulEntity g && g.isSparring()
                    && g.method_6032() - amount < g.method_6063() * 0.28F) {
                g.stopSparring(true, false);
                return false;
            }
            return true;
        });

        // The three defences are tried in order with short-circuiting: once a parry succeeds, the
        // counter and cocoon checks are not called for that hit. Any success cancels the damage.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> !(entity instanceof class_3222 player
                && (Manoeuvres.parried(player, source)
                        || YamoriMoves.countered(player, source)
                        || ToukaMoves.cocooned(player, source))));

        // Damage is cancelled if either Rize kakuja check claims the source; `inside` is asked
        // only when `handless` is false.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) ->
                !RizeKakuja.handless(source)
                        && !RizeKakuja.inside(entity, source));

        // A dodging player evades attacks from an attacker.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            // A dodge needs an attacker and an active dodge, and never avoids sources in the
            // `class_8103.field_42242` tag.
            if (!(entity instanceof class_3222 player)
                    || source.method_5529() == null
                    || !Manoeuvres.dodging(player)
                    || source.method_48789(class_8103.field_42242)) {
                return true;
            }
            // One particle and a high-pitched sound mark the evaded hit; returning false cancels
            // it.
            player.method_51469().method_14199(
                    class_2398.field_11227,
                    player.method_23317(), player.method_23323(0.6), player.method_23321(),
                    1, 0.0, 0.0, 0.0, 0.0);
            player.method_51469().method_43128(null, player.method_23317(),
                    player.method_23318(), player.method_23321(),
                    class_3417.field_14914,
                    class_3419.field_15248,
                    0.9F, 1.4F);
            return false;
        });

        // A guarding player knocks a close attacker back; the blow still lands.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            // Guarding never cancels damage, so every path returns true; only the knockback is
            // added.
            if (!(entity instanceof class_3222 player)) {
                return true;
            }
            // The attacker must be living, not the player, and closer than 6 blocks (36 squared)
            // while the guard window, judged by world time, is open.
            if (!(source.method_5529() instanceof class_1309 a)
                    || a == player || !Kagune.data(player).isGuarding(
                            player.method_37908().method_8510())
                    || a.method_5858(player) >= 36.0) {
                return true;
            }
            // `out` points from the player to the attacker. Knockback is given the negated vector,
            // which pushes the attacker outward, away from the player.
            class_243 out =
                    a.method_19538().method_1020(player.method_19538());
            a.method_6005(1.0, -out.field_1352, -out.field_1350);
            player.method_51469().method_43128(null, player.method_23317(),
                    player.method_23318(), player.method_23321(),
                    class_3417.field_15150,
                    class_3419.field_15248, 1.0F, 0.7F);
            return true;
        });

        // ----- commands ----------------------------------------------------

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                GhoulCommand.register(dispatcher));
    }

    /**
     * Runs for each player every server tick. Birth comes first so the kind and species exist
     * before anything below reads them. The kagune state is then corrected, subsystems are ticked,
     * and finally the dirty record and the tracked bits are pushed to clients.
     */
    private static void tick(MinecraftServer server, class_3222 player) {
        GhoulData data = Kagune.data(player);

        if (!data.isBorn()) {
            birth(player, data);
        }

        // This runs for every player every tick, ghoul or not.
        Kagune.emptyOffHand(player);

        // A dead, spectating or human player cannot keep the kagune out.
        if (data.isKaguneActive()
                && (!player.method_5805() || player.method_7325() || !data.isGhoul())) {
            // Retraction here is passed false, while running out of RC in the once-a-second pass
            // passes true.
            Kagune.retract(player, false);
        }

        KaguneAttacks.tick(player);
        Kagune.tickGather(player);
        KakujaMind.tick(player, data);
        NishikiMoves.tick(player);
        Lecture.tick(player);
        if (data.isGhoul()) {
            Suspicion.tick(player, data);
        }

        // Staggered per player so not everyone is handled on the same tick.
        if (((server.method_3780() + player.method_5628()) % 5) == 0) {
            Body.wound(player);
        }

        // The same offset gives each player one call in 20 ticks, about once a second, for the
        // body refit and either the ghoul second pass or the human-only checks.
        if (((server.method_3780() + player.method_5628()) % 20) == 0) {
            Body.fit(player, data);

            if (data.isGhoul()) {
                secondTick(player, data);
            } else if (player.method_37908().method_8510() / 20L % 5L == 0L) {
                JasonLair.tick(player);
                if (player.method_37908().method_8510() / 20L % 10L == 5L) {
                    Nishiki.tick(player);
                }
            }
        }

        // The dirty flag is cleared before sending, so each change produces one full sync to the
        // owning player only.
        if (data.isDirty()) {
            data.clearDirty();
            ServerPlayNetworking.send(player, SyncGhoulPayload.of(data));
        }

        // Anyone who can see them needs to hear about anything visible.
        int state = trackedState(player, data);
        // Watchers get an update only when the packed bits change, so a value outside them, such
        // as exact swell, does not cause a broadcast by itself.
        if (state != data.getLastTrackedState()) {
            broadcastState(player, data);
        }
    }

    // ---- finishers ---- //

    private static boolean finishing;

    /**
     * The plunge finisher: the target takes a share of the striker's attack
     * damage, everything near the landing takes a smaller share and is
     * launched away from the target.
     */
    public static void plunge(class_3222 striker,
            class_1309 target) {
        class_3218 world = striker.method_51469();
        // The share is taken from the striker's attack damage attribute, not from the hit that
        // triggered the plunge. At 10 attack damage the target takes 6 and each bystander 4.
        float blow = (float) striker.method_45325(
                class_5134.field_23721);
        // Set for the whole damage phase so that the AFTER_DAMAGE listener, fired by each hit
        // below, does not start a new plunge or combo step; `finally` clears it even if a hit
        // throws.
        finishing = true;
        try {
            if (target.method_5805()) {
                // Cleared so that the plunge lands even though the triggering blow has just made
                // the target invulnerable.
                target.field_6008 = 0;
                target.method_5643(
                        striker.method_48923()
                                .method_48802(striker),
                        blow * 0.6F);
            }
            // Bystanders are every living, non-spectating entity within the target's box grown by
            // 2.5 blocks, other than the striker and the target. Each is damaged and then launched
            // along the line from the target to itself.
            for (class_1309 near : world.method_8390(
                    class_1309.class, target.method_5829().method_1014(2.5),
                    e -> e != striker && e != target && e.method_5805()
                            && !e.method_7325())) {
                near.method_5643(
                        striker.method_48923().method_48802(striker),
                        blow * 0.4F);
                Impact.launch(striker, near,
                        near.method_19538().method_1020(
                                target.method_19538()),
                        0.6, 0.35);
            }
        } finally {
            finishing = false;
        }
        // Dust is taken from the block directly under the target's feet; an air block there
        // produces no dust.
        class_2338 under = target.method_24515().method_10074();
        class_2680 floor = world.method_8320(under);
        if (!floor.method_26215()) {
            world.method_14199(
                    new class_2388(
                            class_2398.field_11217,
                            floor),
                    target.method_23317(), target.method_23318() + 0.1, target.method_23321(),
                    40, 1.0, 0.1, 1.0, 0.2);
        }
        // The mask keeps only the low 24 RGB bits of the kind's glow colour for the ring.
        Fx.ring(world, Kagune.data(striker).getKind().glowColor()
                        & 0xFFFFFF,
                target.method_19538().method_1031(0.0, 0.1, 0.0), 2.5);
        world.method_43128(null, target.method_23317(), target.method_23318(), target.method_23321(),
                class_3417.field_15152.comp_349(),
                class_3419.field_15248, 0.6F, 1.4F);
        Impact.shake(striker, 0.55F);
    }

    /** Share of the attack damage the plunge deals to its target. */
    public static final float PLUNGE = 0.6F;

    /** Share of the attack damage dealt to everything around the landing. */
    public static final float PLUNGE_AROUND = 0.4F;

    // ---------------- the amounts ----------------

    public static final float DEEP_WOUND = 0.35F;

    public static final float GHOUL_HUNGER = 0.3F;

    /** Exhaustion paid per RC cell regained. */
    public static final float HUNGER_PER_RC = 0.02F;

    /** At or below this food level a ghoul is starving. */
    public static final int STARVING_FOOD = 6;

    public static final int FRENZY_FOOD = 2;

    public static final boolean PLAYER_ALWAYS_GHOUL = true;

    public static final float HUMAN_BIRTHS = 0.3F;

    public static final int KAKUJA_PER_KILL = 1;

    public static final int KAKUJA_PER_KAKUHOU = 5;

    public static final int KAKUJA_PER_MOUTHFUL = 1;

    // ---------------- the second tick ----------------

    /** Hunger, regeneration and stability, once a second. */
    private static void secondTick(class_3222 player, GhoulData data) {
        // The food level is read once and passed to each step, so all checks in this pass see the
        // same value even if hunger changes it midway.
        int food = player.method_7344().method_7586();
        hunger(player, data, food);
        if (data.isKaguneActive()) {
            KaguneType type = data.getType();
            // While the kakuja is out and RC is not free, each second costs the kind's kakuja
            // drain in RC and 0.4 exhaustion.
            if (!Kagune.freeRc(player) && data.isKakujaActive()) {
                data.addRc(-Kagune.kakujaDrain(data));
                player.method_7322(0.4F);
            }
            if (data.isKakujaActive() && data.getKind() == KaguneKind.NISHIKI) {
                Abilities.orochiFrenzy(player);
            }
            if (data.isHalfKakuja()) {
                KakujaMind.second(player, data, food);
            }
            // Kagune regeneration needs food above 6, a type that regenerates and missing health.
            // The rate is the type's regen times the kind's scale, times the kakuja regen factor
            // when the kakuja is out, and is cut to 40% by a fresh kagune wound.
            if (food > 6 && type.regenPerSecond() > 0.0F && player.method_6032() < player.method_6063()) {
                KaguneKind kind = data.getKind();
                float rate = type.regenPerSecond() * kind.regenScale()
                        * (data.isKakujaActive() ? kind.kakujaRegen() : 1.0F);
                mend(player, data, rate * slowWound(player, data));
            }
            // Checked after drain and healing, so a pass that empties RC retracts the kagune in
            // the same second.
            if (data.getRc() <= 0.0F) {
                Kagune.retract(player, true);
            }
        }
        stability(player, data, food);
        // RC cells refill while fed; a kagune held out refills at half pace.
        float cells = data.getRc();
        if (food > 2 && !data.isKakujaActive() && data.getRc() > 0.0F) {
            // The refill is (1 + food / 20 × 2) × level scale: 3 at full food, 2 at food 10,
            // before level scaling. A kagune held out halves it. This branch needs RC above zero
            // and the kakuja away.
            data.addRc((1.0F + food / 20.0F * 2.0F) * KaguneTraits.levelScale(data)
                    * (data.isKaguneActive() ? 0.5F : 1.0F));
        } else if (food > 2 && !data.isKaguneActive()) {
            // With RC at zero, or the kakuja out, RC refills only when the kagune is retracted,
            // and then at the full rate.
            data.addRc((1.0F + food / 20.0F * 2.0F) * KaguneTraits.levelScale(data));
        }
        if (data.getRc() > cells) {
            // Exhaustion is 0.02 per cell regained: 3 cells cost 0.06.
            player.method_7322((data.getRc() - cells) * 0.02F);
        }
        if (food > 6 && player.method_6032() < player.method_6063()
                && player.field_6012 - player.method_6117() > 100) {
            // The second regeneration source runs regardless of the kagune. It needs food above 6,
            // missing health and more than 100 ticks between the two counters compared. It heals
            // 0.2 + 0.02 per level, so level 10 gives 0.4, or 0.16 with a fresh wound.
            mend(player, data, (0.2F + data.getLevel() * 0.02F) * slowWound(player, data));
        }
        // The warning fires only when world time mod 100 falls in its first 20 ticks. With one
        // call per 20 ticks, that shows it about every fifth second.
        if (food <= 6 && player.method_37908().method_8510() % 100L < 20L) {
            player.method_7353(class_2561.method_43471("message.bratavo.starving")
                    .method_27692(class_124.field_1079), true);
        }
        // `second` is world time in seconds. Each schedule below fires when it matches the period:
        // crime every 4 s with the kagune out, heat cooling every 60 s, the director every 10 s,
        // the lair every 5 s, and Nishiki at seconds ending in 3.
        long second = player.method_37908().method_8510() / 20L;
        if (data.isKaguneActive() && second % 4L == 0L) {
            Wanted.crime(player, 1, null);
        }
        if (second % 60L == 0L) {
            data.coolHeat();
        }
        if (second % 10L == 0L) {
            Director.tick(player, data);
        }
        if (second % 5L == 0L) {
            JasonLair.tick(player);
        }
        if (second % 10L == 3L) {
            Nishiki.tick(player);
        }
    }

    /** A fresh kagune wound slows healing. */
    public static float slowWound(class_3222 player, GhoulData data) {
        // The check is made against the current world time, so whether a wound is fresh is decided
        // entirely by the record.
        return data.kaguneWound(player.method_37908().method_8510()) ? 0.4F : 1.0F;
    }

    /** Heals the player; the healing may harden the kakuhou and earn experience. */
    public static void mend(class_3222 player, GhoulData data, float amount) {
        // Healing is measured as the health actually gained. At 19 of 20, a heal of 2 counts as
        // only 1, and that is what the record converts into experience and hardening.
        float before = player.method_6032();
        player.method_6025(amount);
        int worth = data.mend(player.method_6032() - before);
        int denser = data.takeHardened();
        // Hardened points feed the kakuja only while it is still locked. Once it is unlocked,
        // `takeHardened` is still called, so its count is still taken, but nothing is fed.
        if (denser > 0 && !data.kakujaUnlocked()) {
            feedKakuja(player, data, denser);
            player.method_7353(class_2561.method_43469("message.bratavo.kakuhou_denser",
                    data.getKakuja()).method_27692(class_124.field_1061), true);
            Body.fit(player, data);
        }
        if (worth > 0) {
            gainXp(player, data, worth);
        }
    }

    /** Slows exhaustion, and a starving ghoul near humans loses control. */
    private static void hunger(class_3222 player, GhoulData data, int food) {
        // Any rise in exhaustion since the last pass is cut to 30%. From a seen value of 1.0 to
        // 2.0, exhaustion is reset to 1.3.
        class_1702 stomach = player.method_7344();
        float spent = stomach.method_35219();
        if (spent > data.hungerSeen()) {
            stomach.method_35218(data.hungerSeen() + (spent - data.hungerSeen()) * 0.3F);
        }
        // The seen value is stored after any cut. A drop in exhaustion, such as the game
        // converting it into hunger, is taken as the new baseline without scaling.
        data.setHungerSeen(stomach.method_35219());
        // The frenzy check needs food at or below 2, the kagune retracted, no exhaustion lock, and
        // survival or adventure mode.
        if (food <= 2 && !data.isKaguneActive() && !data.isExhausted(player.method_37908().method_8510())
                && !player.method_7337() && !player.method_7325()) {
            // Prey is any other living entity tagged human within 6 blocks of the player's box;
            // finding one forces the kagune out with a chat warning.
            boolean prey = !player.method_37908()
                    .method_8390(class_1309.class, player.method_5829().method_1014(6.0),
                            e -> e != player && e.method_5805()
                                    && e.method_5864().method_20210(ModTags.HUMANS))
                    .isEmpty();
            if (prey) {
                Kagune.release(player);
                player.method_7353(class_2561.method_43471("message.bratavo.frenzy")
                        .method_27692(class_124.field_1079), false);
            }
        }
    }

    /**
     * The stability rules come from the live config on every call, so config changes take effect
     * the next second.
     */
    private static void stability(class_3222 player, GhoulData data, int food) {
        KaguneConfig.Stability rules = KaguneConfig.get().stability;
        // Recovery is per minute in the config and is spread over the 60 calls a minute gets: 6
        // per minute adds 0.1 each second while fed and not in half kakuja.
        if (food >= rules.satiety && !data.isHalfKakuja() && data.getStability() < rules.max) {
            data.setStability(data.getStability() + rules.recoverPerMinute / 60.0F);
        }
        // Frenzy means the kagune is out and stability is below the frenzy line, outside half
        // kakuja. It only has effect through the psychosis call below.
        boolean frenzy = data.isKaguneActive() && !data.isHalfKakuja() && data.getStability() < rules.frenzyBelow;
        // `&&` binds tighter than `||`: psychosis runs always in half kakuja, or for a cannibal
        // whose stability is below the psychosis line.
        if (data.isHalfKakuja() || data.isCannibal() && data.getStability() < rules.psychosisBelow) {
            psychosis(player, data, frenzy);
        }
    }

    /** Heartbeats and shakes, and in frenzy a lash at the nearest living thing. */
    private static void psychosis(class_3222 player, GhoulData data, boolean frenzy) {
        class_3218 world = player.method_51469();
        // A one-in-40 chance each second of a heartbeat and a light shake, skipped in half kakuja.
        if (!data.isHalfKakuja() && player.method_59922().method_43048(40) == 0) {
            world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    ModSounds.HEARTBEAT, class_3419.field_15248, 1.2F, 0.7F);
            Impact.shake(player, 0.15F);
        }
        // In frenzy, a one-in-5 chance each second to lash out at the closest living
        // non-armour-stand entity in range.
        if (frenzy && player.method_59922().method_43048(5) == 0) {
            class_1309 nearest = null;
            // 20.25 is 4.5 squared, matching the 4.5-block box, so only targets strictly inside
            // that distance qualify.
            double best = 20.25;
            for (class_1309 other : world.method_8390(class_1309.class, player.method_5829().method_1014(4.5),
                    e -> e != player && e.method_5805() && !e.method_7325() && !(e instanceof class_1531))) {
                double d = other.method_5858(player);
                if (d < best) {
                    best = d;
                    nearest = other;
                }
            }
            if (nearest == null) {
                return;
            }
            Kagune.broadcastMotion(player, KaguneMotion.ATTACK_3);
            // The lash deals 4 damage scaled by the ghoul's damage multiplier, credited as a
            // player attack.
            nearest.method_5643(player.method_48923().method_48802(player), 4.0F * data.damageMultiplier());
            Impact.shake(player, 0.3F);
        }
    }

    // ---------------- births ----------------

    /** A new player is born a ghoul of a random kind. */
    private static void birth(class_3222 player, GhoulData data) {
        // Born is set first so the next tick does not call birth again.
        data.setBorn(true);
        turnIntoGhoul(player, data, Species.GHOUL, KaguneKind.random(player.method_59922()));
        player.method_43496(class_2561.method_43471("message.bratavo.birth_hint")
                .method_27692(class_124.field_1080));
    }

    /**
     * Marks the player born as a human and tells the client with reveal code 1 and no kind (-1).
     * The kind and RC are left untouched.
     */
    public static void bornHuman(class_3222 player, GhoulData data) {
        data.setBorn(true);
        data.setSpecies(Species.HUMAN);
        ServerPlayNetworking.send(player, new RevealPayload(1, -1, 0));
        player.method_43496(class_2561.method_43471("message.bratavo.investigator_hint")
                .method_27692(class_124.field_1080));
    }

    /**
     * Any CCG membership is cleared and the RC is topped up by the full maximum. Reveal code 0
     * carries the kind and species ordinals to the client, followed by a heartbeat and a burst of
     * particles.
     */
    public static void turnIntoGhoul(class_3222 player, GhoulData data, Species species, KaguneKind kind) {
        data.setBorn(true);
        data.setCcgMember(false);
        data.setSpecies(species);
        data.setKind(kind);
        data.addRc(data.getMaxRc());
        ServerPlayNetworking.send(player, new RevealPayload(0, kind.ordinal(), species.ordinal()));
        class_3218 world = player.method_51469();
        world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                ModSounds.HEARTBEAT, class_3419.field_15248, 2.0F, 0.8F);
        world.method_14199(class_2398.field_22248, player.method_23317(), player.method_23318() + 1.0,
                player.method_23321(), 40, 0.6, 0.8, 0.6, 0.02);
    }

    // ---------------- deaths ----------------

    /**
     * Kills leave corpses, credit CCG members for dead ghouls, and feed a
     * ghoul killer experience, heat and kakuja.
     */
    private static void onDeath(class_1309 entity, class_1282 source) {
        // A killer counts only if it is a player other than the dead entity, so suicide and
        // environmental deaths credit no one. `byGhoul` also covers mob ghouls.
        boolean human = entity.method_5864().method_20210(ModTags.HUMANS);
        class_3222 killer = source.method_5529()
                instanceof class_3222 sp && sp != entity ? sp : null;
        GhoulData data = killer != null ? Kagune.data(killer) : null;
        boolean byGhoul = source.method_5529() instanceof GhoulEntity
                || (data != null && data.isGhoul());

        // Human mobs killed by any ghoul leave a corpse; dead players never do here.
        if (human && byGhoul && !(entity instanceof class_3222)
                && entity.method_37908() instanceof class_3218 world) {
            CorpseEntity.leave(world, entity);
        }
        // A ghoul killed by a ghoul player leaves a corpse as well.
        if (entity instanceof GhoulEntity && data != null && data.isGhoul()
                && entity.method_37908() instanceof class_3218 world) {
            CorpseEntity.leave(world, entity);
        }

        // A human CCG member killing a ghoul earns merit.
        boolean wasGhoul = entity instanceof KaguneBearer
                || (entity instanceof class_3222 dead
                        && Kagune.data(dead).isGhoul());
        // Merit goes only to a human killer who is a CCG member.
        if (data != null && !data.isGhoul() && data.isCcgMember() && wasGhoul) {
            CcgCareer.credit(killer, CcgCareer.merit(entity));
        }

        // Everything below is for a ghoul player's kill: heat or crime for human mobs, experience
        // for any kill, and a cannibal meal for kagune bearers.
        if (data != null && data.isGhoul()) {
            if (human && !(entity instanceof class_3222)) {
                if (entity instanceof
                        InvestigatorEntity) {
                    // Killing an investigator adds 25 heat, marked by whether the killer wore a
                    // mask. It then leaves a shadow and raises the wanted level by 25. Other human
                    // mobs count as a crime of weight 12.
                    boolean inMask =
                            Wanted.masked(
                                    killer);
                    data.addHeat(inMask,
                            25);
                    Wanted.leaveShadow(
                            killer, data);
                    Wanted.raised(
                            killer, 25,
                            inMask);
                } else
                    Wanted.crime(
                            killer, 12,
                            entity);
            }

            boolean ghoul = entity instanceof KaguneBearer;
            gainXp(killer, data, Growth.reward(entity));
            if (ghoul) {
                cannibalism(killer, data, 1, KaguneConfig.get().stability.perGhoulMeal);
            }
        }
    }

    // ---------------- ledger hooks ----------------

    /** Adds to the kakuja and announces any form it unlocks. */
    public static void feedKakuja(
            class_3222 player,
            GhoulData data, int amount) {
        // `was`, `arm` and `half` are captured before points are added, so each announcement fires
        // only on the call that crosses its threshold.
        KaguneStage was = data.getStage();
        boolean arm =
                data.armKakujaUnlocked();
        boolean half =
                data
                        .halfKakujaUnlocked();
        boolean woke = data.addKakuja(amount);
        // The arm message needs a kind that can kakuja, arm newly unlocked, and half still locked.
        // If one feed crosses both, only the half or full message shows.
        if (data.getKind().canKakuja()
                && !arm && data
                        .armKakujaUnlocked()
                && !data
                        .halfKakujaUnlocked()) {
            player.method_7353(
                    class_2561.method_43471(
                            "message.bratavo.arm_kakuja_awake")
                            .method_27692(
                                    class_124.field_1079),
                    false);
            player.method_51469()
                    .method_43128(null,
                            player.method_23317(),
                            player.method_23318(),
                            player.method_23321(),
                            ModSounds.HEARTBEAT,
                            class_3419.field_15248,
                            1.3F, 0.9F);
        }
        // The half message shows when half is newly unlocked and `addKakuja` did not report the
        // full awakening.
        if (data.getKind().canKakuja()
                && !woke && !half
                && data
                        .halfKakujaUnlocked()) {
            player.method_7353(
                    class_2561.method_43471(
                            "message.bratavo.half_kakuja_awake")
                            .method_27692(
                                    class_124.field_1079),
                    false);
            player.method_51469()
                    .method_43128(null,
                            player.method_23317(),
                            player.method_23318(),
                            player.method_23321(),
                            ModSounds.HEARTBEAT,
                            class_3419.field_15248,
                            1.6F, 0.8F);
        }

        if (data.getKind().canKakuja()
                && woke) {
            player.method_7353(
                    class_2561.method_43471(
                            "message.bratavo.kakuja_awake")
                            .method_27692(
                                    class_124.field_1079),
                    false);
            player.method_51469()
                    .method_43128(null,
                            player.method_23317(),
                            player.method_23318(),
                            player.method_23321(),
                            ModSounds.HEARTBEAT,
                            class_3419.field_15248,
                            2.0F, 0.6F);
        }
        // A stage reached through kakuja points gets the same technique announcements and
        // evolution as one reached through experience.
        if (data.getStage() != was) {
            opened(player, data, was);
            evolve(player, data);
        }
    }

    /**
     * Cannibalism: costs stability, then settles a fraction of the amount,
     * scaled by the kind's affinity and rounded at random, into the kakuja.
     */
    public static void cannibalism(
            class_3222 player,
            GhoulData data, int amount,
            float stabilityCost) {
        // Stability is paid in full before any points are settled.
        data.loseStability(stabilityCost);
        // The fraction decides a random extra point. Affinity 0.7 on 1 meal gives 0 with a 70%
        // chance of becoming 1; affinity 1.5 gives 1 with a 50% chance of 2.
        float kept = amount
                * data.getKind()
                        .kakujaAffinity();
        int whole = (int) kept;
        if (player.method_59922()
                .method_43057() < kept - whole)
            whole++;
        Growth.toast(player, 0.0F, 0,
                whole);
        feedKakuja(player, data, whole);
    }

    public static void gainXp(class_3222 player,
            GhoulData data, int amount) {
        // Rating, stage and reserve are captured before `addXp` so the changes can be compared
        // afterwards.
        GhoulRating before = data.getRating();
        KaguneStage was = data.getStage();
        float reserveBefore =
                data.reserve();
        int levels = data.addXp(amount);
        // The toast shows the reserve gained times 10, rounded, and only for ghouls.
        if (data.isGhoul())
            Growth.toast(player, 0.0F,
                    Math.round(10.0F
                            * (data
                                    .reserve()
                                    - reserveBefore)),
                    0);
        // Without a new level, only the toast above happens.
        if (levels <= 0) {
            return;
        }
        // Techniques are announced before the stage check, so an evolution still lists what
        // opened.
        opened(player, data, was);

        // A stage change gets the full evolution instead of the level-up.
        if (data.getStage() != was) {
            evolve(player, data);

            if (data.getRating() != before) {
                told(player, data, data.getRating());
            }
            return;
        }

        class_3218 world = player.method_51469();
        world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_14709, class_3419.field_15248, 0.8F, 0.6F);
        // A level-up within the same stage gets a sound and a burst of dust in the kind's glow
        // colour.
        world.method_14199(Kagune.dust(data.getKind().glowColor(), 1.4F),
                player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
                30, 0.5, 0.7, 0.5, 0.0);

        GhoulRating after = data.getRating();
        if (after != before) {
            // A new rank is sent to the client as reveal code 3 with the kind and rank ordinals,
            // then described in chat. Otherwise the new level shows in the action bar.
            ServerPlayNetworking.send(player,
                    new RevealPayload(3,
                            data.getKind().ordinal(), after.ordinal()));
            told(player, data,
                    after);
        } else {
            player.method_7353(class_2561.method_43469(
                    "message.bratavo.level_up",
                    data.getLevel()).method_27692(class_124.field_1061), true);
        }
    }

    /**
     * Announces every technique that opened between the old stage and the
     * current one, either as an evolution of an older technique or as a
     * newly unlocked slot.
     */
    static void opened(class_3222 player, GhoulData data,
            KaguneStage was) {
        // A technique counts as opened when it was closed at the old stage and is open at the new
        // one. Ones already open, or still closed, are skipped.
        KaguneStage now = data.getStage();
        for (Abilities.Def def : Abilities.pool(data.getKind())) {
            if (def.openAt(was) || !def.openAt(now)) {
                continue;
            }
            Abilities.Def from = null;
            // The predecessor is a technique open before whose `next` names this one. If several
            // match, the last in pool order is used.
            for (Abilities.Def old : Abilities.pool(data.getKind())) {
                if (def.id().equals(old.next()) && old.openAt(was)) {
                    from = old;
                }
            }
            if (from != null) {
                player.method_43496(class_2561.method_43469(
                        "message.bratavo.technique_evolved",
                        from.displayName(), def.displayName())
                        .method_27692(class_124.field_1079));
            } else if (Abilities.slotOf(data, def.id()) >= 0) {
                player.method_43496(class_2561.method_43469(
                        "message.bratavo.slot_unlocked",
                        Abilities.slotOf(data, def.id()) + 1,
                        def.displayName())
                        .method_27692(class_124.field_1061));
            }
        }
        // Modifiers are reapplied only while the kagune is out, so the new stage takes effect
        // immediately.
        if (data.isKaguneActive()) {
            Kagune.applyModifiers(player, data);
        }
    }

    /**
     * Tells the player about a newly reached rank: its stats, what it opened
     * and what the next rank opens.
     *
     * @param player
     *            the recipient
     * @param data
     *            their ghoul record
     * @param rating
     *            the rank they just reached
     */
    private static void told(class_3222 player,
            GhoulData data, GhoulRating rating) {
        // The body is refitted first so the max health printed below already reflects the new
        // rank.
        Body.fit(player, data);
        // Figures are formatted with `Locale.ROOT` so decimals always use a dot. The leap is shown
        // as 1.25 plus the level's leap height.
        player.method_43496(
                class_2561.method_43469(
                        "message.bratavo.rank_is",
                        rating.label(),
                        Math.round(
                                player.method_6063()),
                        String.format(
                                Locale.ROOT,
                                "%.0f",
                                Body.armor(data)),
                        String.format(
                                Locale.ROOT,
                                "%.1f",
                                1.25F
                                        + Body.leapHeight(
                                                data.getLevel(),
                                                true,
                                                false)),
                        String.format(
                                Locale.ROOT,
                                "%.2f",
                                data
                                        .damageMultiplier()))
                        .method_27692(class_124.field_1061));
        player.method_43496(
                class_2561.method_43469(
                        "message.bratavo.rank_opened",
                        class_2561
                                .method_43471(
                                        Growth.opens(
                                                rating)))
                        .method_27692(class_124.field_1080));
        // The line about the next rank is skipped when `Growth.above` returns null for the top
        // rank.
        GhoulRating above = Growth
                .above(rating);
        if (above != null)
            player.method_43496(
                    class_2561.method_43469(
                            "message.bratavo.rank_then",
                            above.label(),
                            class_2561.method_43471(
                                    Growth.opens(
                                            above)))
                            .method_27692(class_124.field_1063));
    }

    /** The visible reshaping when the kagune reaches a new stage. */
    public static void evolve(class_3222 player, GhoulData data) {
        // `was` is read after the stage change and is the stage just reached; that ordinal is what
        // reveal code 2 carries.
        KaguneStage was = data.getStage();
        // A retracted kagune is forced out unless the ghoul is exhausted, so the evolve motion can
        // play on it.
        if (!data.isKaguneActive()
                && !data.isExhausted(player.method_37908().method_8510())) {
            Kagune.release(player);
        }
        if (data.isKaguneActive()) {
            Kagune.applyModifiers(player, data);
            Kagune.broadcastMotion(player, KaguneMotion.EVOLVE);
        }
        // Evolving always restores full health.
        player.method_6025(player.method_6063());
        ServerPlayNetworking.send(player,
                new RevealPayload(2,
                        data.getKind().ordinal(), was.ordinal()));

        class_3218 world = player.method_51469();
        int color = data.getKind().glowColor();
        world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_38831,
                class_3419.field_15248, 1.4F, 0.7F);
        world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                ModSounds.HEARTBEAT, class_3419.field_15248, 2.5F, 0.6F);
        world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_14733, class_3419.field_15248, 0.9F, 0.55F);
        world.method_14199(Kagune.dust(color, 1.8F), player.method_23317(),
                player.method_23318() + 1.0, player.method_23321(), 90, 0.9, 0.9, 0.9, 0.0);
        world.method_14199(class_2398.field_22248, player.method_23317(),
                player.method_23318() + 1.0, player.method_23321(), 60, 1.2, 1.0, 1.2, 0.04);
        world.method_14199(class_2398.field_38002, player.method_23317(),
                player.method_23318() + 0.6, player.method_23321(), 16, 0.5, 0.6, 0.5, 0.03);
    }

    // ---------------- tracking ----------------

    /**
     * Whether a ghoul's kakugan shows: with the kagune or kakuja out, or
     * while starving.
     */
    public static boolean kakugan(class_3222 player, GhoulData data) {
        // Only ghouls show the kakugan: with the kagune or kakuja out, or at food 6 or below.
        return data.isGhoul()
                && (data.isKaguneActive() || data.isKakujaActive()
                        || player.method_7344().method_7586()
                                <= STARVING_FOOD);
    }

    /**
     * The bits that matter for other players to see. The swell is bucketed so
     * a swelling kagune does not spam the network.
     */
    private static int trackedState(class_3222 player, GhoulData data) {
        // Swell above 1 is clamped to 0–1 and rounded to 21 bands. A swell of 1.5 gives band 10,
        // and anything from 2 up gives 20.
        int swellBand = Math.round(class_3532.method_15363(
                data.getYamoriSwell(player.method_37908().method_8510()) - 1.0F, 0.0F, 1.0F) * 20.0F);
        // Layout: species in bits 0–1, kind from bit 2, the level's low 7 bits in 5–11, kagune,
        // kakugan and kakuja flags in 12–14, kakuja phase from 15, stage from 17, lance and impale
        // in 24 and 25, and the swell band from 26. Level 130 is stored as 2.
        return data.getSpecies().ordinal()
                | (data.getKind().ordinal() << 2)
                | ((data.getLevel() & 0x7F) << 5)
                | (data.isKaguneActive() ? 1 << 12 : 0)
                | (kakugan(player, data) ? 1 << 13 : 0)
                | (data.isKakujaActive() ? 1 << 14 : 0)
                | (data.kakujaPhase() << 15)
                | (data.getStage().ordinal() << 17)
                | (data.isLance() ? 1 << 24 : 0)
                | (data.isImpale() ? 1 << 25 : 0)
                | (swellBand << 26);
    }

    /**
     * Carries the full values, including the exact swell rather than its band, plus the entity id
     * so clients can find the player.
     */
    private static KaguneStatePayload statePayload(
            class_3222 player, GhoulData data) {
        return new KaguneStatePayload(
                player.method_5628(), data.getSpecies().ordinal(), data.getKind().ordinal(),
                data.getLevel(), data.isKaguneActive(), kakugan(player, data),
                data.isKakujaActive(), data.kakujaPhase(), data.getStage().ordinal(),
                data.isLance(), data.isImpale(),
                data.getYamoriSwell(player.method_37908().method_8510()));
    }

    public static void broadcastState(class_3222 player, GhoulData data) {
        // The packed state is recorded first, so the tick's comparison stays quiet until something
        // changes again.
        data.setLastTrackedState(trackedState(player, data));
        KaguneStatePayload payload = statePayload(player, data);
        // The owner receives the same payload as watchers, since tracking lists do not include the
        // player itself.
        ServerPlayNetworking.send(player, payload);
        for (class_3222 watcher
                : PlayerLookup.tracking(player)) {
            ServerPlayNetworking.send(watcher, payload);
        }
    }

    /**
     * True when this hand is the left arm and is taken by the kakuja blade:
     * on the client by the registered check, on the server for Touka with the
     * kakuja out.
     */
    static boolean bladeHand(class_1657 player,
            class_1268 hand) {
        // The main hand maps to the main arm and the off hand to the other arm; only the left arm
        // can be taken by the blade.
        class_1306 arm = hand == class_1268.field_5808
                ? player.method_6068() : player.method_6068().method_5928();
        if (arm != class_1306.field_6182) {
            return false;
        }
        if (player.method_37908().method_8608()) {
            // On the client the answer comes from the registered predicate; with none registered,
            // no hand is blocked.
            return KakujaHands.offHandBlocked != null && KakujaHands.offHandBlocked.test(player);
        }
        // On the server, only Touka with the kakuja out loses the left-arm hand.
        return player instanceof class_3222 sp
                && (Kagune.data(sp).isKakujaActive()
                        && Kagune.data(sp).getKind() == KaguneKind.TOUKA);
    }
}
