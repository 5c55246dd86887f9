/*
 * Registers the mod's play payloads with their codecs for the direction each travels, then
 * installs the server receivers for client-to-server packets. Each receiver that does something
 * takes the sending player from the context and queues its work with ctx.server().execute, so game
 * state is changed in a task on the server rather than inside the callback. The receivers only
 * read fields from the already-decoded payload and route them to the ghoul, ability, strike,
 * traversal or item code. All payload types are registered before any receiver is installed.
 */
package com.bratavo.network;

import com.bratavo.ghoul.Abilities;
import com.bratavo.ghoul.Body;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.Grabs;
import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.KaguneAttacks;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.Manoeuvres;
import com.bratavo.ghoul.Strikes;
import com.bratavo.ghoul.ToukaMoves;
import com.bratavo.ghoul.Traversal;
import com.bratavo.item.QPistolItem;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

/** Play payload wiring + the server-authoritative packet receivers. */
public final class ModNetwork {

    private ModNetwork() {}

    /**
     * All wiring happens here in one pass: payload types first, then server receivers keyed by the
     * same TYPE objects.
     */
    public static void init() {
        // playS2C registrations let the server encode these payloads for clients, and playC2S ones
        // let it decode what clients send.
        PayloadTypeRegistry.playS2C().register(SyncGhoulPayload.TYPE, SyncGhoulPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(KaguneStatePayload.TYPE, KaguneStatePayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(KaguneMotionPayload.TYPE, KaguneMotionPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(KaguneHookPayload.TYPE, KaguneHookPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(RizeHoldPayload.TYPE, RizeHoldPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(KaguneSpearPayload.TYPE, KaguneSpearPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(KnockdownPayload.TYPE, KnockdownPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(CooldownPayload.TYPE, CooldownPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(GainPayload.TYPE, GainPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(RevealPayload.TYPE, RevealPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(OverheardPayload.TYPE, OverheardPayload.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(ReleasePayload.TYPE, ReleasePayload.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(AbilityPayload.TYPE, AbilityPayload.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(KakujaPayload.TYPE, KakujaPayload.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(LancePayload.TYPE, LancePayload.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(ManoeuvrePayload.TYPE, ManoeuvrePayload.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(SweepPayload.TYPE, SweepPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(ImpactPayload.TYPE, ImpactPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(AnimPayload.TYPE, AnimPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(ShotPayload.TYPE, ShotPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(CapturePayload.TYPE, CapturePayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(DialoguePayload.TYPE, DialoguePayload.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(DialogueActionPayload.TYPE, DialogueActionPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(WantedBoardPayload.TYPE, WantedBoardPayload.STREAM_CODEC);
        // Pace is registered in both directions with one TYPE and one codec, so the same record
        // carries the setting from server to client and back; Menu below is registered the same
        // way.
        PayloadTypeRegistry.playS2C().register(PacePayload.TYPE, PacePayload.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(PacePayload.TYPE, PacePayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(MenuPayload.TYPE, MenuPayload.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(MenuPayload.TYPE, MenuPayload.STREAM_CODEC);
        // menu payloads need no server-side handling
        ServerPlayNetworking.registerGlobalReceiver(MenuPayload.TYPE, (p, c) -> {});
        // Non-ghouls are ignored, so a pace packet from a human player changes nothing; for a
        // ghoul, setPace runs before Body.fit, which is handed the already updated GhoulData.
        ServerPlayNetworking.registerGlobalReceiver(PacePayload.TYPE, (p, ctx) -> {
            class_3222 sp = ctx.player();
            ctx.server().execute(() -> {
                GhoulData g = Kagune.data(sp);
                if (!g.isGhoul()) return;
                g.setPace(p.pace());
                Body.fit(sp, g);
            });
        });
        ServerPlayNetworking.registerGlobalReceiver(DialogueActionPayload.TYPE, (p, ctx) -> {});

        // kind selects the action, and strafe and forward are passed on where a handler needs
        // them. Kind 9 first drops any held strike with Strikes.dropHold, then starts the kagune
        // attack with strafe.
        ServerPlayNetworking.registerGlobalReceiver(ManoeuvrePayload.TYPE, (p, ctx) -> {
            class_3222 sp = ctx.player();
            ctx.server().execute(() -> {
                // The chain is tested top to bottom and the first match wins. Kind 16 calls
                // kakujaLeap only when strafe is 1; with strafe 0 it fails every test down to the
                // last branch, where 16 is neither 17 nor 18, so Manoeuvres.moved(sp, 16) runs.
                // Kinds 2, 3, 4, negative kinds and kinds of 20 or more also reach moved.
                if (p.kind() == 0)
                    Manoeuvres.dodge(sp, p.strafe(), p.forward());
                else if (p.kind() == 1)
                    Manoeuvres.regenerate(sp);
                else if (p.kind() == 10)
                    Manoeuvres.parry(sp);
                else if (p.kind() == 5)
                    Manoeuvres.block(sp);
                else if (p.kind() == 6)
                    Abilities.flurry(sp);
                else if (p.kind() == 7)
                    Strikes.fromClient(sp, p.strafe(), p.forward());
                else if (p.kind() == 9)
                    { Strikes.dropHold(sp); KaguneAttacks.fromClient(sp, p.strafe()); }
                else if (p.kind() == 8)
                    Grabs.press(sp);
                else if (p.kind() == 11)
                    Traversal.climb(sp);
                else if (p.kind() == 14)
                    Traversal.ceilingClimb(sp);
                else if (p.kind() == 15)
                    Traversal.wallRun(sp);
                else if (p.kind() == 12)
                    Traversal.glide(sp);
                else if (p.kind() == 16 && p.strafe() == 1)
                    Manoeuvres.kakujaLeap(sp);
                else if (p.kind() == 13)
                    Traversal.wing(sp);
                else if (p.kind() == 19)
                    Grabs.struggle(sp);
                else if (p.kind() != 18 && p.kind() != 17)   // kinds 17 and 18 are ignored here
                    Manoeuvres.moved(sp, p.kind());
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(SweepPayload.TYPE, (p, ctx) -> {
            class_3222 sp = ctx.player();
            // The list of entity ids from the payload is passed straight to KaguneAttacks.swept.
            ctx.server().execute(() -> KaguneAttacks.swept(sp, p.ids()));
        });

        ServerPlayNetworking.registerGlobalReceiver(LancePayload.TYPE, (p, ctx) -> {
            class_3222 sp = ctx.player();
            ctx.server().execute(() -> {
                // A Yamori kind toggles impale and every other kind toggles the lance; the kind is
                // read without an isGhoul check.
                if (Kagune.data(sp).getKind() == KaguneKind.YAMORI) Kagune.toggleImpale(sp);
                else Kagune.toggleLance(sp);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(KakujaPayload.TYPE, (p, ctx) -> {
            class_3222 sp = ctx.player();
            // No payload fields are read; the key press alone goes to Kagune.kakujaKey.
            ctx.server().execute(() -> Kagune.kakujaKey(sp));
        });

        ServerPlayNetworking.registerGlobalReceiver(ReleasePayload.TYPE, (p, ctx) -> {
            class_3222 sp = ctx.player();
            // Order matters: a reload is tried first, so a player holding a Q pistol that can
            // start reloading reloads instead of pressing the kagune key. If startReload returns
            // false, a ghoul still falls through to Kagune.press while a non-ghoul stops.
            ctx.server().execute(() -> {
                // a Q pistol in the main hand reloads first, if it can
                if (sp.method_6047().method_7909() instanceof QPistolItem
                        && QPistolItem.startReload(sp, sp.method_6047()))
                    return;
                // a non-ghoul holding a Q pistol does not use the kagune key
                if (sp.method_6047().method_7909() instanceof QPistolItem
                        && !Kagune.data(sp).isGhoul())
                    return;
                // Reached with any main-hand item other than a Q pistol, or by a ghoul whose
                // pistol could not start a reload.
                Kagune.press(sp);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(AbilityPayload.TYPE, (p, ctx) -> {
            class_3222 sp = ctx.player();
            ctx.server().execute(() -> {
                // Slot 100 is tested first because it would otherwise fall into cast. Negative
                // slots mean a release, mapped by -1 - slot: slot -1 releases ability 0 and slot
                // -3 releases ability 2. Slot 0 and other positive slots are cast directly.
                if (p.slot() == 100)
                    ToukaMoves.beat(sp);
                else if (p.slot() < 0)
                    Abilities.release(sp, -1 - p.slot());
                else
                    Abilities.cast(sp, p.slot());
            });
        });
    }
}
