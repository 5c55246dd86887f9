/*
 * Scripts a sequence of in-game scenes and saves a screenshot at chosen moments, for a client
 * started with the bratavo.devshots property. At init the whole script is built as an ordered list
 * of steps, each holding an action, a tick delay and an optional shot name; scene decides from
 * bratavo.devshots.only which blocks get added. On each client tick, tick first creates a fresh
 * world from the class_442 screen, then walks the list: it runs a step's action, waits the step's
 * delay, saves its shot and moves on. Actions change the world through cmd and server, which queue
 * work on the integrated server thread, and they set static view state (hideGui, camera, the orbit
 * values, located) that tick applies or the public getters expose. The last step stops the client.
 */
package com.bratavo.client.dev;

import com.bratavo.BrataVo;
import com.bratavo.client.FeedView;
import com.bratavo.client.GhoulClient;
import com.bratavo.client.Parkour;
import com.bratavo.client.Perf;
import com.bratavo.client.anim.GhoulAnimations;
import com.bratavo.client.kagune.Chain;
import com.bratavo.client.kagune.ClientKagune;
import com.bratavo.client.kagune.KaguneVisual;
import com.bratavo.entity.CitizenEntity;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.entity.InvestigatorEntity;
import com.bratavo.entity.YoshimuraEntity;
import com.bratavo.ghoul.Abilities;
import com.bratavo.ghoul.Body;
import com.bratavo.ghoul.Capture;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.GhoulEvents;
import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneStage;
import com.bratavo.ghoul.Species;
import com.bratavo.item.QPistolItem;
import com.bratavo.registry.ModEntities;
import com.bratavo.world.town.Anteiku;
import com.bratavo.world.town.GourmetChurch;
import com.bratavo.world.town.JasonLair;
import com.bratavo.world.town.TownBuilder;
import com.mojang.datafixers.util.Pair;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1132;
import net.minecraft.class_1267;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_1940;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2902;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_442;
import net.minecraft.class_5285;
import net.minecraft.class_5317;
import net.minecraft.class_5321;
import net.minecraft.class_5498;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7145;
import net.minecraft.class_7712;
import net.minecraft.class_7924;

/**
 * Automated screenshot sequencer, active only with the {@code bratavo.devshots}
 * system property. From the title screen it creates a fresh dev world, then
 * walks a scripted list of scenes, running each step's action and saving a
 * screenshot for every named step.
 */
@Environment(EnvType.CLIENT)
public final class DevShots {

    /** Gate: only active with the {@code bratavo.devshots} property. */
    private static final boolean ENABLED = Boolean.getBoolean("bratavo.devshots");
    /**
     * Serves both as the folder name under saves and as the name of the world created there.
     * createWorld deletes that folder before creating the world, so each run starts from a new
     * world of this name and whatever an earlier run left in it is gone.
     */
    private static final String WORLD = "ghoul_devshots";
    /**
     * Capture only the listed scenes (comma-separated), for fast iteration;
     * empty runs the whole list.
     */
    private static final String ONLY = System.getProperty("bratavo.devshots.only", "");

    /**
     * One entry of the script. shot is the screenshot name, or null for a step that only acts.
     * delay is the number of client ticks tick waits between running action and saving the shot.
     * action receives the client object and runs on the client thread; it reaches the world
     * through cmd and server.
     */
    @Environment(EnvType.CLIENT)
    private record Step(String shot, int delay, Consumer<class_310> action) {
    }

    /**
     * Filled once by buildScenes in the order the step calls are made, and read by tick with stage
     * as the index. Nothing removes or reorders entries, so the order of step calls in buildScenes
     * is exactly the order in which the scenes play.
     */
    private static final List<Step> STEPS = new ArrayList<>();

    /**
     * Set on the first tick that finds no world while the class_442 screen is open. Several ticks
     * pass before the new world exists, so without this flag createWorld would be called again on
     * each of them.
     */
    private static boolean requested;
    /**
     * Index into STEPS of the step in progress. -1 means no world has been seen yet. When it
     * reaches STEPS.size() the script is over and tick does nothing beyond applying the view
     * settings.
     */
    private static int stage = -1;
    /**
     * Client ticks still to skip before the current phase may continue. tick sets it to 60 on the
     * first tick with a world, then to each step's delay right after that step's action.
     */
    private static int wait;
    /**
     * Phase of the current step. false means its action has not run; true means it has, and the
     * next tick with wait at zero saves the shot, increments stage and clears the flag.
     */
    private static boolean acted;

    /** Orbit-camera mode, read through {@link #orbiting()}. */
    private static boolean orbit;

    /**
     * Holds only static state and is never instantiated.
     */
    private DevShots() {}

    /**
     * With the property off, init returns before anything is built or registered, so tick never
     * runs and orbiting() stays false. A second call with the property on would append a second
     * copy of every step and register tick a second time.
     */
    public static void init() {
        if (!ENABLED) return;
        // The whole script is built before tick is registered, so the first tick already sees the
        // complete STEPS list.
        buildScenes();
        ClientTickEvents.END_CLIENT_TICK.register(DevShots::tick);
    }

    // ---- scene building -----------------------------------------------------

    private static void buildScenes() {
        // One-time world setup: no mob spawning, frozen clear day, creative.
        step(null, 40, mc -> {
            // Commands from cmd are queued on the integrated server and run there after this
            // lambda returns. The 40-tick delay of this setup step leaves room for them to take
            // effect before the first scene starts.
            cmd(mc, "gamerule doMobSpawning false");
            cmd(mc, "gamerule doDaylightCycle false");
            cmd(mc, "time set 6000");
            cmd(mc, "weather clear");
            cmd(mc, "gamemode creative @s");
            cmd(mc, "tp @s 0.5 -60 0.5 0 0");
            // hideGui and camera are only stored by the steps. tick copies them into the client
            // settings on every tick, so a value set in one step holds for all later steps until
            // some step sets it again.
            hideGui = true;
            mc.field_1690.field_1837 = false;
        });

        for (KaguneKind type : KaguneKind.values()) {
            // Each kagune kind is its own scene, selected by its id, so naming one kind in the
            // filter builds only that kind's block of steps.
            if (!scene(type.id())) continue;
            // Release: shots right after the kagune comes out, side view.
            step(null, 3, mc -> {
                hideGui = true;
                sideCamera(mc, true);
                face(mc, 0f, 6f, 0f);
                // become retracts any kagune already out, sets kind and level, and releases again,
                // so the release shots below show a fresh release at level 15.
                server(mc, sp -> become(sp, type, 15));
            });
            // Timing follows tick: a step's shot is saved delay + 1 ticks after its action, and
            // the next step's action runs one tick after that. If the release action above runs at
            // tick t, release_1 is saved at t + 9, release_2 at t + 15 and release_3 at t + 22.
            step(type.id() + "_release_1", 3, mc -> {});
            step(type.id() + "_release_2", 4, mc -> {});
            step(type.id() + "_release_3", 5, mc -> {});
            // Standing form from behind, a quarter turn, then the front.
            step(null, 24, mc -> {
                // sideCamera(false) only turns orbit mode off and leaves camera untouched, so the
                // next line sets camera explicitly for the standing shots.
                sideCamera(mc, false);
                camera = class_5498.field_26665;
                face(mc, 0f, 12f, 0f);
            });
            step(type.id() + "_back", 6, mc -> {});
            // Only the first angle changes to 48; the body angle passed to face stays at 0, so the
            // view turns while the body does not.
            step(type.id() + "_quarter", 12, mc -> face(mc, 48f, 12f, 0f));
            step(type.id() + "_front", 12, mc -> {
                face(mc, 0f, 8f, 0f);
                // camera is changed inside the front shot's own action, and tick applies it on the
                // following tick, so the shot saved 13 ticks later is already in the new view.
                camera = class_5498.field_26666;
            });
            // Run forward with walk and sprint held, side view.
            step(null, 6, mc -> {
                sideCamera(mc, true);
                face(mc, 0f, 4f, 0f);
                // Both keys stay pressed across steps. The player keeps running through the run
                // shot's empty step and stops only when the step after it releases both keys.
                mc.field_1690.field_1894.method_23481(true);
                mc.field_1690.field_1867.method_23481(true);
            });
            step(type.id() + "_run", 16, mc -> {});
            // Releasing both keys and teleporting back to the start point here means the villager
            // and ability shots that follow begin from the same spot for every kind.
            step(null, 20, mc -> {
                mc.field_1690.field_1894.method_23481(false);
                mc.field_1690.field_1867.method_23481(false);
                cmd(mc, "tp @s 0.5 -60 0.5");
            });
            // Stationary villagers as targets for the abilities.
            step(null, 12, mc -> {
                sideCamera(mc, true);
                face(mc, 0f, 6f, 0f);
                // Three villagers with AI off, at x = -1.5 + 2i for i = 0, 1, 2, which gives -1.5,
                // 0.5 and 2.5, all at z 4.5 in front of the player, with Rotation 180 and
                // PersistenceRequired set.
                for (int i = 0; i < 3; i++) {
                    cmd(mc, "summon minecraft:villager " + (-1.5 + i * 2) + " -60 4.5 "
                            + "{NoAI:1b,Rotation:[180f,0f],PersistenceRequired:1b}");
                }
            });
            // Every ability of the kind casts and plays out, one at a time;
            // the shot lands a few ticks after the ability's impact.
            for (int slot = 0; slot < Abilities.kit(type, KaguneStage.I).size(); slot++) {
                // The loop runs over as many slots as kit(type, KaguneStage.I) holds and fetches
                // each definition with Abilities.get(type, slot). s is an effectively final copy
                // of slot, which the lambda needs because slot itself keeps changing.
                int s = slot;
                Abilities.Def def = Abilities.get(type, slot);
                // impact comes from the ability's motion. With delay t + 4 the shot is saved t + 5
                // ticks after the cast action; for an impact of 10 that is 15 ticks after the cast
                // is queued.
                int t = def.motion().impact();
                step(type.id() + "_" + def.id(),
                        t + 4, mc -> server(mc, sp -> {
                            // Cooldowns are cleared right before each cast, so an ability used
                            // earlier in the loop cannot block this one.
                            Kagune.data(sp).clearCooldowns();
                            Abilities.cast(sp, s);
                        }));
                // After every ability, 50 ticks pass and the player is put back at the start
                // facing forward, which undoes any movement the ability caused before the next
                // cast.
                step(null, 50, mc -> {
                    cmd(mc, "tp @s 0.5 -60 0.5");
                    face(mc, 0f, 6f, 0f);
                });
            }
            // A three-hit combo with the targets cleared.
            step(null, 5, mc -> cmd(mc, "kill @e[type=!player]"));
            // The unnamed step just before this loop kills every entity that is not a player,
            // which removes the villagers and anything the abilities left. Each hit is an action
            // step followed by an empty 7-tick step, so hits start 16 ticks apart (5 + 2, then 7 +
            // 2).
            for (int hit = 1; hit <= 3; hit++) {
                step(type.id() + "_attack_" + hit, 5, mc -> {
                    // Calls method_6104 with class_1268.field_5808 on the client player once per
                    // hit. tick runs no action while that player is null, so the check here only
                    // matters for calls made elsewhere.
                    if (mc.field_1724 != null) mc.field_1724.method_6104(class_1268.field_5808);
                });
                step(null, 7, mc -> {});
            }
            // A 30-tick pause lets the last hit play out before the camera switches to first
            // person.
            step(null, 30, mc -> {});
            // First-person view, idle and striking.
            step(null, 20, mc -> {
                sideCamera(mc, false);
                // After sideCamera(false), camera is set here to the first-person value that tick
                // applies from the next tick on.
                camera = class_5498.field_26664;
                face(mc, 0f, 5f, 0f);
            });
            step(type.id() + "_first_person", 4, mc -> {});
            step(type.id() + "_first_person_attack", 5, mc -> {
                if (mc.field_1724 != null) mc.field_1724.method_6104(class_1268.field_5808);
            });
            step(null, 20, mc -> {});
            // Retracting at the end of each kind means every kind's block, and every later scene,
            // starts from a withdrawn kagune.
            step(null, 12, mc -> server(mc, sp -> Kagune.retract(sp, false)));
        }

        // Close-up of the kagune roots per kind, a strike series, and the
        // kagune growing out after release.
        if (scene("roots")) {
            // The close-ups cover only these four kinds, not all of KaguneKind.values().
            for (KaguneKind kind : new KaguneKind[] { KaguneKind.RIZE, KaguneKind.TOUKA,
                    KaguneKind.NISHIKI, KaguneKind.YAMORI }) {
                step(null, 40, mc -> {
                    hideGui = true;
                    sideCamera(mc, false);
                    camera = class_5498.field_26665;
                    // The field of view drops to 30 for the close-up and goes back to 70 after the
                    // four kinds. tick never restores it, so any scene that changes the field of
                    // view has to reset it itself.
                    mc.field_1690.method_41808().method_41748(30);
                    cmd(mc, "tp @s 0.5 -60 0.5");
                    face(mc, 0f, 4f, 0f);
                    server(mc, sp -> become(sp, kind, 12));
                });
                step("roots_" + kind.id(), 6, mc -> {});
                // Turns the view to 38 degrees while the body angle stays 0, then leaves 8 ticks
                // for the turn before the quarter shot.
                step(null, 8, mc -> face(mc, 38f, 4f, 0f));
                step("roots_" + kind.id() + "_quarter", 6, mc -> {});
                step(null, 10, mc -> server(mc, sp -> Kagune.retract(sp, false)));
            }
            step(null, 40, mc -> {
                mc.field_1690.method_41808().method_41748(70);
                sideCamera(mc, true);
                face(mc, 0f, 6f, 0f);
                server(mc, sp -> become(sp, KaguneKind.RIZE, 12));
            });
            // Three strikes, each shot at three moments.
            for (int hit = 1; hit <= 3; hit++) {
                // Each strike is one action step of delay 2 followed by three shot steps. If the
                // strike runs at tick t, shot a is saved at t + 7, b at t + 12 and c at t + 22.
                step(null, 2, mc -> {
                    if (mc.field_1724 != null) mc.field_1724.method_6104(class_1268.field_5808);
                });
                step("strike_" + hit + "_a", 2, mc -> {});
                step("strike_" + hit + "_b", 3, mc -> {});
                step("strike_" + hit + "_c", 8, mc -> {});
            }
            // A 30-tick retract step lets the third strike finish before the kagune is withdrawn.
            step(null, 30, mc -> server(mc, sp -> Kagune.retract(sp, false)));
            // Growth: a quick series of shots right after release.
            step(null, 3, mc -> {
                sideCamera(mc, false);
                camera = class_5498.field_26665;
                mc.field_1690.method_41808().method_41748(40);
                face(mc, 40f, 6f, 0f);
                // The growth series follows right after this release. With delays 3, 4, 4, 4, 5
                // and 20, grow_1 to grow_4 are saved 10, 16, 22 and 29 ticks after the release
                // action, and grow_5 after 51.
                server(mc, sp -> become(sp, KaguneKind.RIZE, 12));
            });
            step("grow_1", 4, mc -> {});
            step("grow_2", 4, mc -> {});
            step("grow_3", 4, mc -> {});
            step("grow_4", 5, mc -> {});
            step("grow_5", 20, mc -> {});
            // The field of view goes back to 70 inside grow_6's own action, so that last shot
            // already uses the wider view.
            step("grow_6", 2, mc -> mc.field_1690.method_41808().method_41748(70));
            step(null, 12, mc -> server(mc, sp -> Kagune.retract(sp, false)));
        }

        // Kagune physics per kind: a hard turn, a run and stop, a jump and landing.
        if (scene("physics")) {
            for (KaguneKind kind : KaguneKind.values()) {
                // Prefix shared by every shot name of this kind, for example physics_ followed by
                // the kind id.
                String id = "physics_" + kind.id();
                step(null, 40, mc -> {
                    hideGui = true;
                    sideCamera(mc, true);
                    cmd(mc, "tp @s 0.5 -60 0.5");
                    face(mc, 0f, 6f, 0f);
                    server(mc, sp -> become(sp, kind, 15));
                });
                // Turns view and body from 0 to 110 degrees at once. turn_a and turn_b are saved 6
                // and 13 ticks after this sudden turn.
                step(null, 1, mc -> face(mc, 110f, 6f, 110f));
                step(id + "_turn_a", 2, mc -> {});
                step(id + "_turn_b", 5, mc -> {});
                // Walk and sprint pressed here stay held through the run shot. They are released
                // in the stop shot's action, so the stop shot is saved 4 ticks after the release.
                step(null, 30, mc -> {
                    cmd(mc, "tp @s 0.5 -60 0.5");
                    face(mc, 0f, 4f, 0f);
                    mc.field_1690.field_1894.method_23481(true);
                    mc.field_1690.field_1867.method_23481(true);
                });
                step(id + "_run", 14, mc -> {});
                step(id + "_stop", 3, mc -> {
                    mc.field_1690.field_1894.method_23481(false);
                    mc.field_1690.field_1867.method_23481(false);
                });
                step(null, 25, mc -> cmd(mc, "tp @s 0.5 -60 0.5"));
                // The jump key goes down here and is released in the air shot's action three ticks
                // later. The air shot is saved 6 ticks and the land shot 16 ticks after that
                // release.
                step(null, 1, mc -> mc.field_1690.field_1903.method_23481(true));
                step(id + "_air", 5, mc -> mc.field_1690.field_1903.method_23481(false));
                step(id + "_land", 8, mc -> {});
                step(null, 12, mc -> server(mc, sp -> Kagune.retract(sp, false)));
            }
        }

        // Logs the grip of every kagune chain while running, one line per shot.
        if (scene("grip") && !ONLY.isEmpty()) {
            // Opt-in: this block runs only when grip is named in the filter, so a full run never
            // prints GRIP lines. Only two kinds are logged, at level 25.
            for (KaguneKind kind : new KaguneKind[] { KaguneKind.RIZE, KaguneKind.YAMORI }) {
                step(null, 40, mc -> {
                    hideGui = true;
                    sideCamera(mc, true);
                    cmd(mc, "tp @s 0.5 -60 0.5");
                    face(mc, 0f, 4f, 0f);
                    server(mc, sp -> become(sp, kind, 25));
                });
                step(null, 10, mc -> {
                    mc.field_1690.field_1894.method_23481(true);
                    mc.field_1690.field_1867.method_23481(true);
                });
                // Six log steps while running, with shot steps starting 5 ticks apart. They carry
                // shot names, so tick also saves a screenshot for each of them. shot is a final
                // copy of i for the lambda.
                for (int i = 0; i < 6; i++) {
                    int shot = i;
                    step("grip_" + kind.id() + "_" + i, 3, mc -> {
                        // mc.field_1724 needs no check here because tick runs no action while it
                        // is null. When ClientKagune.get gives null the printed line ends right
                        // after the colon; otherwise each chain's grip is appended with a trailing
                        // space.
                        KaguneVisual v = ClientKagune.get(mc.field_1724.method_5628());
                        StringBuilder held = new StringBuilder();
                        if (v != null) for (Chain c : v.chains) held.append(c.grip).append(' ');
                        System.out.println("GRIP " + kind.id() + " " + shot + ": " + held);
                    });
                }
                step(null, 5, mc -> {
                    mc.field_1690.field_1894.method_23481(false);
                    mc.field_1690.field_1867.method_23481(false);
                    server(mc, sp -> Kagune.retract(sp, false));
                });
            }
        }

        // Body stance with the kagune out: idle, walk, run, crouch, airborne,
        // landing and seated in a minecart.
        if (scene("stance")) {
            step(null, 40, mc -> {
                hideGui = true;
                mc.field_1690.method_41808().method_41748(70);
                sideCamera(mc, true);
                cmd(mc, "tp @s 0.5 -60 0.5");
                face(mc, 0f, 4f, 0f);
                // Stance uses STRIKE_KIND, which is chosen by a system property, instead of a
                // fixed kind.
                server(mc, sp -> become(sp, STRIKE_KIND, 12));
            });
            step("stance_idle", 4, mc -> {});
            // Walk is held for 14 ticks before the walk shot. Sprint is then pressed on top
            // without releasing walk, and the step after the run shot releases both together.
            step(null, 14, mc -> mc.field_1690.field_1894.method_23481(true));
            step("stance_walk", 4, mc -> {});
            step(null, 16, mc -> mc.field_1690.field_1867.method_23481(true));
            step("stance_run", 4, mc -> {});
            step(null, 4, mc -> {
                mc.field_1690.field_1894.method_23481(false);
                mc.field_1690.field_1867.method_23481(false);
            });
            // The crouch key stays pressed through the crouch shots and is released in
            // crouch_back's own action, so that shot is saved 5 ticks after the release.
            step(null, 20, mc -> { cmd(mc, "tp @s 0.5 -60 0.5"); mc.field_1690.field_1832.method_23481(true); });
            step("stance_crouch", 4, mc -> {
                mc.field_1690.method_41808().method_41748(34);
                sideCamera(mc, false);
                camera = class_5498.field_26665;
                face(mc, 32f, 4f, 0f);
            });
            step(null, 10, mc -> {});
            step("stance_crouch_back", 4, mc -> {
                mc.field_1690.method_41808().method_41748(70);
                sideCamera(mc, true);
                face(mc, 0f, 4f, 0f);
                mc.field_1690.field_1832.method_23481(false);
            });
            // Teleports the player 8 blocks above the start point so the player falls. The air
            // shot is saved 10 ticks after the teleport action, and the two land shots follow.
            step(null, 16, mc -> cmd(mc, "tp @s 0.5 -52 0.5"));
            step("stance_air", 9, mc -> {});
            step(null, 4, mc -> {});
            step("stance_land", 3, mc -> {});
            step("stance_land_2", 20, mc -> {});
            // Seated: ride a freshly summoned minecart.
            step(null, 4, mc -> {
                cmd(mc, "tp @s 0.5 -60 0.5");
                // The minecart is summoned at the player's feet one step before the ride command
                // looks for the nearest minecart, so the cart already exists when it is mounted.
                cmd(mc, "summon minecraft:minecart 0.5 -60 0.5");
            });
            // 30 ticks after mounting, the sit shots change the camera and field of view inside
            // their own actions.
            step(null, 30, mc -> cmd(mc, "ride @s mount @e[type=minecart,limit=1,sort=nearest]"));
            step("stance_sit", 4, mc -> {
                mc.field_1690.method_41808().method_41748(60);
                sideCamera(mc, false);
                camera = class_5498.field_26665;
                face(mc, 32f, 8f, 0f);
            });
            step(null, 10, mc -> {});
            step("stance_sit_side", 4, mc -> {
                sideCamera(mc, true);
                face(mc, 0f, 4f, 0f);
            });
            // Dismounting and then killing every minecart undoes the seated setup before the
            // kagune is retracted.
            step(null, 4, mc -> { cmd(mc, "ride @s dismount"); cmd(mc, "kill @e[type=minecart]"); });
            step(null, 12, mc -> server(mc, sp -> Kagune.retract(sp, false)));
        }

        // Named player animations played directly on the client player.
        if (scene("anims") && !ONLY.isEmpty()) {
            // Opt-in like grip: the named animations are shot only when anims is in the filter.
            step(null, 40, mc -> {
                hideGui = true;
                mc.field_1690.method_41808().method_41748(60);
                sideCamera(mc, true);
                cmd(mc, "tp @s 0.5 -60 0.5");
                face(mc, 0f, 4f, 0f);
                server(mc, sp -> become(sp, KaguneKind.RIZE, 12));
            });
            step(null, 20, mc -> {});
            // The animations are started by name on the client player directly, with no server
            // round trip. Each one gets 20 idle ticks before it so the previous animation has
            // ended.
            step("anim_feed", 8, mc -> GhoulAnimations.play(mc.field_1724, "ghoul_feed"));
            step(null, 20, mc -> {});
            step("anim_devour", 10, mc -> GhoulAnimations.play(mc.field_1724, "devour_kaneki"));
            step(null, 20, mc -> {});
            step("anim_attack", 5, mc -> GhoulAnimations.play(mc.field_1724, "kagune_attack_1"));
            step(null, 30, mc -> server(mc, sp -> Kagune.retract(sp, false)));
        }

        // Kagune size across levels (every level for RIZE, first and last for
        // the others), then a level-up evolving the kagune on screen.
        if (scene("growth")) {
            // One level list for all kinds; only RIZE uses all four entries.
            int[] levels = { 1, 12, 30, 45 };
            for (KaguneKind kind : new KaguneKind[] { KaguneKind.RIZE, KaguneKind.YAMORI,
                    KaguneKind.NISHIKI, KaguneKind.TOUKA }) {
                for (int i = 0; i < levels.length; i++) {
                    int level = levels[i];
                    // Skips indices 1 and 2 for every kind except RIZE, so the others get only
                    // levels 1 and 45. Their shots are numbered _1 and _4, because the name uses i
                    // + 1.
                    if (kind != KaguneKind.RIZE && i != 0 && i != 3) continue;
                    step(null, 34, mc -> {
                        hideGui = true;
                        sideCamera(mc, false);
                        camera = class_5498.field_26665;
                        cmd(mc, "tp @s 0.5 -60 0.5");
                        face(mc, 24f, 10f, 0f);
                        server(mc, sp -> become(sp, kind, level));
                    });
                    // become runs 34 ticks before this shot, and the shot's own delay adds 7 more,
                    // so each level is shown about 43 ticks after its release was queued.
                    step("growth_" + kind.id() + "_" + (i + 1), 6, mc -> {});
                    step(null, 10, mc -> {
                        sideCamera(mc, true);
                        face(mc, 0f, 6f, 0f);
                    });
                    step("growth_" + kind.id() + "_" + (i + 1) + "_side", 6, mc -> {});
                    step(null, 12, mc -> server(mc, sp -> Kagune.retract(sp, false)));
                }
            }
            step(null, 40, mc -> {
                sideCamera(mc, false);
                camera = class_5498.field_26665;
                face(mc, 24f, 10f, 0f);
                server(mc, sp -> become(sp, KaguneKind.RIZE, 9));
            });
            step("evolve_before", 2, mc -> {});
            // Exactly enough XP to go from level 9 to the next level.
            step(null, 9, mc -> server(mc, sp -> GhoulEvents.gainXp(sp, Kagune.data(sp),
                    GhoulData.xpToNextLevel(9))));
            // The step before this one gives exactly xpToNextLevel(9) while become has left the
            // level at 9. evolve_1, evolve_2 and evolve_3 are saved 20, 36 and 78 ticks after that
            // XP is queued.
            step("evolve_1", 8, mc -> {});
            step("evolve_2", 14, mc -> {});
            step("evolve_3", 40, mc -> {});
            step(null, 12, mc -> server(mc, sp -> Kagune.retract(sp, false)));
        }

        // Anteiku built alone, toured outside and in, then the placed
        // structure seen from above.
        if (scene("cafe")) {
            // The tour is shot in first person. Any kagune out is withdrawn before the building is
            // placed.
            step(null, 40, mc -> {
                hideGui = true;
                sideCamera(mc, false);
                camera = class_5498.field_26664;
                server(mc, sp -> {
                    // Retracts only when a kagune is active, so the call is skipped when nothing
                    // is out.
                    if (Kagune.data(sp).isKaguneActive()) Kagune.retract(sp, false);
                    // Sets field_7479 on method_31549() and then calls method_7355. The last step
                    // of this scene clears the flag and calls method_7355 again.
                    sp.method_31549().field_7479 = true;
                    sp.method_7355();
                    // Built at (47, -60, 40) with direction class_2350.field_11043. Every teleport
                    // below uses absolute coordinates chosen around this origin, so moving the
                    // origin means moving every viewpoint with it.
                    Anteiku.buildAlone(sp.method_51469(), new class_2338(47, -60, 40),
                            class_2350.field_11043);
                });
                cmd(mc, "tp @s 43.5 -50 27.5 facing 43 -57 42");
            });
            step("cafe_outside", 20, mc -> {});
            step(null, 20, mc -> cmd(mc, "tp @s 54.5 -55 31.5 facing 43 -56 44"));
            step("cafe_outside_corner", 20, mc -> {});
            step(null, 20, mc -> cmd(mc, "tp @s 44.5 -59.4 34.5 facing 46.5 -58 41"));
            step("cafe_street", 20, mc -> {});
            // Inside, with a wider field of view.
            step(null, 30, mc -> {
                // The inside shots use a field of view of 90, which is set back to 70 before the
                // roof shot.
                mc.field_1690.method_41808().method_41748(90);
                cmd(mc, "tp @s 42.5 -54.4 48.5 180 10");
            });
            step("cafe_reference", 20, mc -> {});
            step(null, 20, mc -> cmd(mc, "tp @s 42.5 -54.4 43.5 0 8"));
            step("cafe_bar", 20, mc -> {});
            step(null, 20, mc -> cmd(mc, "tp @s 39.5 -54.4 47.5 facing 45 -55 42"));
            step("cafe_guests", 30, mc -> {});
            step(null, 20, mc -> cmd(mc, "tp @s 46.5 -59.4 40.2 0 -25"));
            step("cafe_upstairs", 20, mc -> {});
            step(null, 20, mc -> {
                mc.field_1690.method_41808().method_41748(70);
                cmd(mc, "tp @s 43.5 -42 30.5 facing 43 -51 45");
            });
            step("cafe_roof", 20, mc -> {});
            step(null, 20, mc -> cmd(mc, "tp @s 40.5 -54.4 47.5 facing 46 -55 52"));
            step("cafe_upstairs_back", 20, mc -> {});
            // The structure placed through the place command, seen from two corners.
            step(null, 40, mc -> cmd(mc, "tp @s 120.5 -60 120.5 0 0"));
            // The player was moved to (120.5, -60, 120.5) 40 ticks before this place command, and
            // 60 more ticks pass before the first overview teleport.
            step(null, 60, mc -> cmd(mc, "place structure bratavo:anteiku 120 -60 120"));
            step(null, 30, mc -> cmd(mc, "tp @s 92.5 -34 92.5 -45 22"));
            step("cafe_block", 30, mc -> {});
            step(null, 30, mc -> cmd(mc, "tp @s 150.5 -34 150.5 135 22"));
            step("cafe_block_2", 30, mc -> {});
            // Flying off again.
            step(null, 10, mc -> {
                // Undoes the flag set at the start of the tour and returns the player to the start
                // point.
                server(mc, sp -> { sp.method_31549().field_7479 = false; sp.method_7355(); });
                cmd(mc, "tp @s 0.5 -60 0.5 0 0");
            });
        }

        // Citizens in each mood from front, side and back, then walking and
        // panicking when a kagune is released.
        if (scene("citizens")) {
            // The row index doubles as the Mood value passed in the summon tag (0, 1 or 2 as a
            // byte), so this array must stay in this order.
            String[] moods = { "idle", "phone", "cower" };
            // Look variants per mood row.
            int[][] looks = { { 24, 105, 58, 117, 15, 138 },
                    { 97, 4, 130, 26, 141, 69 },
                    { 35, 12, 160, 80, 118, 50 } };
            for (int row = 0; row < moods.length; row++) {
                // r is a final copy of row for the lambda. Existing citizens are killed first, so
                // every row starts with an empty line.
                int r = row;
                step(null, 30, mc -> {
                    hideGui = true;
                    sideCamera(mc, false);
                    camera = class_5498.field_26664;
                    cmd(mc, "kill @e[type=bratavo:citizen]");
                    cmd(mc, "tp @s 0.5 -60 0.5 0 4");
                    // A line of citizens 1.3 blocks apart, facing the camera.
                    for (int i = 0; i < looks[r].length; i++) {
                        // x = -2.75 + 1.3i for i = 0 to 5 places the six citizens at about -2.75,
                        // -1.45, -0.15, 1.15, 2.45 and 3.75. The row's length in looks sets how
                        // many are summoned.
                        cmd(mc, "summon bratavo:citizen " + (-2.75 + i * 1.3)
                                + " -60 4.0 {NoAI:1b,Rotation:[180f,0f],Look:" + looks[r][i] + ",Mood:" + r + "b}");
                    }
                });
                step("citizens_" + moods[row], 20, mc -> {});
                step(null, 15, mc -> cmd(mc, "tp @s -3.6 -60 2.2 -62 6"));
                step("citizens_" + moods[row] + "_side", 15, mc -> {});
                step(null, 15, mc -> cmd(mc, "tp @s 0.5 -60 7.5 180 4"));
                step("citizens_" + moods[row] + "_back", 15, mc -> {});
            }
            // Free-walking citizens, then the panic at a released kagune.
            step(null, 70, mc -> {
                cmd(mc, "kill @e[type=bratavo:citizen]");
                cmd(mc, "tp @s 0.5 -60 0.5 0 4");
                // Eight citizens with AI at x -3.5 to 3.5. z cycles through 4, 5 and 6 by i % 3,
                // and Look takes the values i * 21 + 3, from 3 up to 150.
                for (int i = 0; i < 8; i++) {
                    cmd(mc, "summon bratavo:citizen " + (-3.5 + i) + " -60 "
                            + (4.0 + (i % 3)) + " {Look:" + (i * 21 + 3) + "}");
                }
            });
            step("citizens_walk", 10, mc -> {});
            // The kagune comes out 16 ticks before the first run shot's action, so citizens_run is
            // saved 25 ticks and citizens_run_2 37 ticks after the release is queued.
            step(null, 16, mc -> server(mc, sp -> become(sp, KaguneKind.RIZE, 20)));
            step("citizens_run", 6, mc -> {});
            step("citizens_run_2", 10, mc -> {});
            step(null, 10, mc -> {
                server(mc, sp -> Kagune.retract(sp, false));
                cmd(mc, "kill @e[type=bratavo:citizen]");
                // Items dropped during the scene are removed together with the citizens.
                cmd(mc, "kill @e[type=item]");
            });
        }

        // A whole generated town: overview, streets, the park, its people,
        // and their panic at a released kagune.
        if (scene("ward")) {
            // 60 ticks for the flag and the teleport to the town origin, before the town is built
            // one step later.
            step(null, 60, mc -> {
                hideGui = true;
                sideCamera(mc, false);
                camera = class_5498.field_26664;
                server(mc, sp -> {
                    if (Kagune.data(sp).isKaguneActive()) Kagune.retract(sp, false);
                    sp.method_31549().field_7479 = true;
                    sp.method_7355();
                });
                cmd(mc, "tp @s 300.5 -60 300.5 0 0");
            });
            // buildTown runs on the server thread with origin (300, -60, 300) and the argument
            // 20L, and the step gives it 100 ticks before the first viewpoint.
            step(null, 100, mc -> server(mc, sp ->
                    TownBuilder.buildTown(sp.method_51469(), new class_2338(300, -60, 300), 20L)));
            step(null, 40, mc -> cmd(mc, "tp @s 300.5 -8 236.5 0 52"));
            step("ward_above", 40, mc -> {});
            step(null, 40, mc -> cmd(mc, "tp @s 253.5 -32 253.5 -45 35"));
            step("ward_corner", 40, mc -> {});
            step(null, 40, mc -> cmd(mc, "tp @s 284.5 -60 254.5 0 2"));
            step("ward_street", 40, mc -> {});
            step(null, 40, mc -> cmd(mc, "tp @s 284.5 -60 284.5 -45 0"));
            step("ward_crossing", 40, mc -> {});
            step(null, 40, mc -> cmd(mc, "tp @s 300.5 -59 290.5 0 8"));
            step("ward_park", 40, mc -> {});
            // Gather the nearest citizens in front of the camera.
            step(null, 10, mc -> {
                cmd(mc, "tp @s 315.5 -60 284.5 90 4");
                // Sends the seven nearest citizens to one point, then spreadplayers scatters every
                // citizen within 9 blocks around (310.5, 284.5), so they stand apart in front of
                // the camera placed 5 blocks east.
                cmd(mc, "tp @e[type=bratavo:citizen,sort=nearest,limit=7] 310.5 -60 284.5");
                cmd(mc, "spreadplayers 310.5 284.5 1.6 3 false @e[type=bratavo:citizen,distance=..9]");
            });
            step("ward_people", 60, mc -> {});
            // camera changes in the same action that releases the kagune, so the panic shots are
            // taken from the third-person view set here.
            step(null, 5, mc -> { camera = class_5498.field_26665;
                server(mc, sp -> become(sp, KaguneKind.RIZE, 20)); });
            step("ward_panic", 28, mc -> {});
            step("ward_panic_2", 30, mc -> {});
            step(null, 10, mc -> {
                camera = class_5498.field_26664;
                server(mc, sp -> { Kagune.retract(sp, false); sp.method_31549().field_7479 = false; sp.method_7355(); });
                cmd(mc, "tp @s 0.5 -60 0.5 0 0");
            });
        }

        // Every mask worn on the head, front view, then one from the side.
        if (scene("masks")) {
            step(null, 30, mc -> {
                hideGui = true;
                sideCamera(mc, false);
                camera = class_5498.field_26666;
                mc.field_1690.method_41808().method_41748(30);
                cmd(mc, "tp @s 0.5 -60 0.5 0 0");
                face(mc, 0f, 4f, 0f);
                // Only a retract is needed here; the masks are worn by a player with no kagune
                // out.
                server(mc, sp -> Kagune.retract(sp, false));
            });
            // Each name is used both as the item id after bratavo: and as the shot name.
            for (String mask : new String[] { "mask_kaneki", "mask_touka", "mask_ayato",
                    "mask_tsukiyama", "mask_yamori" }) {
                // Each mask gets 8 ticks in the head slot, then the shot step's own 11 ticks.
                step(null, 8, mc -> cmd(mc, "item replace entity @s armor.head with bratavo:" + mask));
                step(mask, 10, mc -> {});
            }
            step(null, 6, mc -> {
                face(mc, 40f, 4f, 40f);
                cmd(mc, "item replace entity @s armor.head with bratavo:mask_kaneki");
            });
            step("mask_kaneki_side", 10, mc -> {});
            step(null, 6, mc -> {
                // Empties the head slot and restores the 70 field of view, undoing this scene's
                // setup.
                cmd(mc, "item replace entity @s armor.head with minecraft:air");
                mc.field_1690.method_41808().method_41748(70);
                face(mc, 0f, 4f, 0f);
            });
        }

        // Movement with the kagune out: idle, walk, run (side and back) and a jump.
        if (scene("moves")) {
            step(null, 30, mc -> {
                hideGui = true;
                sideCamera(mc, true);
                cmd(mc, "tp @s 0.5 -60 0.5 0 0");
                face(mc, 0f, 4f, 0f);
                // RIZE at level 12, the same setup as the stance scene's standing pose but with a
                // fixed kind.
                server(mc, sp -> become(sp, KaguneKind.RIZE, 12));
            });
            step("move_idle_1", 30, mc -> {});
            step("move_idle_2", 20, mc -> {});
            // Walk is pressed here and sprint 14 ticks after the third walk shot. Neither is
            // released until the last step of this scene.
            step(null, 14, mc -> mc.field_1690.field_1894.method_23481(true));
            step("move_walk_1", 4, mc -> {});
            step("move_walk_2", 5, mc -> {});
            step("move_walk_3", 5, mc -> {});
            step(null, 14, mc -> mc.field_1690.field_1867.method_23481(true));
            step("move_run_1", 20, mc -> {});
            step("move_run_2", 4, mc -> {});
            step("move_run_3", 4, mc -> {});
            step("move_run_4", 4, mc -> {});
            // The run from behind.
            step(null, 2, mc -> camera = class_5498.field_26665);
            // camera was set to the back view a step earlier. sideCamera(false) leaves camera
            // alone, so the back view stays while orbit mode turns off.
            step(null, 1, mc -> sideCamera(mc, false));
            step("move_run_back_1", 6, mc -> {});
            step("move_run_back_2", 5, mc -> {});
            // Side again for a jump out of the run.
            step(null, 1, mc -> sideCamera(mc, true));
            // sideCamera(true) in the step before switched camera back to field_26665 with orbit
            // on. Jump is held 3 ticks and released in move_jump_1's action while walk and sprint
            // stay pressed.
            step(null, 3, mc -> mc.field_1690.field_1903.method_23481(true));
            step("move_jump_1", 4, mc -> mc.field_1690.field_1903.method_23481(false));
            step("move_jump_2", 4, mc -> {});
            // Walk and sprint, pressed since the walk and run phases, are released only here,
            // together with the teleport back and the retract.
            step(null, 20, mc -> {
                mc.field_1690.field_1894.method_23481(false);
                mc.field_1690.field_1867.method_23481(false);
                cmd(mc, "tp @s 0.5 -60 0.5");
                server(mc, sp -> Kagune.retract(sp, false));
            });
        }

        // The Q pistol in survival: shots from the side, front and first
        // person, recoil, and the reload in first and third person.
        if (scene("pistol")) {
            step(null, 30, mc -> {
                hideGui = true;
                sideCamera(mc, true);
                mc.field_1690.method_41808().method_41748(30);
                // Turning command feedback off keeps the many commands of this scene from adding
                // chat lines to the shots.
                cmd(mc, "gamerule sendCommandFeedback false");
                cmd(mc, "tp @s 0.5 -60 0.5 0 0");
                face(mc, 0f, 4f, 0f);
                cmd(mc, "gamemode survival @s");
                cmd(mc, "clear @s");
                cmd(mc, "time set noon");
                server(mc, sp -> Kagune.retract(sp, false));
                cmd(mc, "item replace entity @s hotbar.1 with bratavo:q_bullet 16");
                // QPistolItem.loaded(0) goes into the main hand through method_6122 on the server
                // thread, while the commands around it fill hotbar.1 with 16 bullets and hotbar.2
                // with a q_pistol.
                server(mc, sp -> sp.method_6122(class_1268.field_5808, QPistolItem.loaded(0)));
                cmd(mc, "item replace entity @s hotbar.2 with bratavo:q_pistol");
            });
            // Shots are fired through the client interaction manager, like real input.
            step("pistol_side", 20, mc -> {});
            // Firing goes through mc.field_1761.method_2919 with the client player and the main
            // hand. With delay 0 the shot is saved one tick after the call.
            step("pistol_side_shot", 0, mc ->
                    mc.field_1761.method_2919(mc.field_1724, class_1268.field_5808));
            step("pistol_side_case", 5, mc -> {});
            step(null, 6, mc -> {
                sideCamera(mc, false);
                camera = class_5498.field_26666;
            });
            step("pistol_front", 20, mc -> {});
            step(null, 6, mc -> {
                camera = class_5498.field_26664;
                hideGui = false;
                mc.field_1690.method_41808().method_41748(70);
            });
            step("pistol_first", 20, mc -> {});
            step("pistol_first_shot", 0, mc ->
                    mc.field_1761.method_2919(mc.field_1724, class_1268.field_5808));
            // A second shot fired 10 ticks after the first-person one. pistol_kick is saved 14
            // ticks after this call (10 + 2 ticks to the next step, then 1 + 1).
            step(null, 10, mc -> mc.field_1761.method_2919(
                    mc.field_1724, class_1268.field_5808));
            step("pistol_kick", 1, mc -> {});
            // startReload gets the player and sp.method_6047(). pistol_reload is saved 16 ticks
            // after the reload is queued.
            step(null, 12, mc -> server(mc, sp -> QPistolItem.startReload(sp, sp.method_6047())));
            step("pistol_reload", 1, mc -> {});
            step(null, 40, mc -> {});
            // Fire again, then reload seen in third person from the front.
            step(null, 10, mc -> mc.field_1761.method_2919(
                    mc.field_1724, class_1268.field_5808));
            // The reload starts and the camera switches in the same action. pistol_reload_tp is
            // saved 18 ticks later (2 + 2, then 10 + 2, then 1 + 1).
            step(null, 2, mc -> {
                server(mc, sp -> QPistolItem.startReload(sp, sp.method_6047()));
                camera = class_5498.field_26666;
                hideGui = true;
            });
            step(null, 10, mc -> {});
            step("pistol_reload_tp", 1, mc -> {});
            // Clears the inventory filled for this scene and hides the GUI again for the scenes
            // that follow.
            step(null, 20, mc -> { cmd(mc, "clear @s"); hideGui = true; });
        }

        // The kakuja gauge before and after toggling, then the quinque and an
        // iron sword held in third and first person.
        if (scene("kakuja")) {
            step(null, 30, mc -> {
                hideGui = false;
                sideCamera(mc, false);
                camera = class_5498.field_26666;
                mc.field_1690.method_41808().method_41748(50);
                cmd(mc, "gamerule sendCommandFeedback false");
                cmd(mc, "tp @s 0.5 -60 0.5 0 0");
                face(mc, 0f, 4f, 0f);
                cmd(mc, "gamemode survival @s");
                cmd(mc, "clear @s");
                cmd(mc, "time set noon");
                server(mc, sp -> {
                    become(sp, KaguneKind.RIZE, 26);
                    // become always ends with a release, so the retract right after it leaves the
                    // kagune withdrawn for the asleep shot, with the gauge at the 60 added below.
                    Kagune.retract(sp, false);
                    Kagune.data(sp).clearHeat();
                    Kagune.data(sp).addKakuja(60);
                });
            });
            step("kakuja_asleep", 20, mc -> {});
            // Fill the gauge and RC, then toggle the kakuja.
            step(null, 40, mc -> server(mc, sp -> {
                // Gauge and RC are filled first and the kakuja toggle comes last, in this order
                // within one server task.
                Kagune.data(sp).addKakuja(100);
                Kagune.data(sp).addRc(1000f);
                Kagune.toggleKakuja(sp);
            }));
            step("kakuja_front", 20, mc -> {});
            step(null, 10, mc -> camera = class_5498.field_26665);
            step("kakuja_back", 20, mc -> {});
            // Quinque in hand.
            step(null, 20, mc -> {
                hideGui = true;
                camera = class_5498.field_26666;
                server(mc, sp -> Kagune.retract(sp, false));
                // The quinque replaces the main hand after the kagune is withdrawn, so the quinque
                // shots show no kagune.
                cmd(mc, "item replace entity @s weapon.mainhand with bratavo:quinque");
            });
            step("quinque_third", 20, mc -> {});
            step(null, 10, mc -> {
                sideCamera(mc, true);
                camera = class_5498.field_26665;
            });
            step("quinque_side", 20, mc -> {});
            step(null, 10, mc -> {
                sideCamera(mc, false);
                hideGui = false;
                camera = class_5498.field_26664;
                mc.field_1690.method_41808().method_41748(70);
            });
            step("quinque_first", 20, mc -> {});
            // An iron sword for comparison.
            step(null, 10, mc -> cmd(mc, "item replace entity @s weapon.mainhand with minecraft:iron_sword"));
            step("sword_first", 10, mc -> {});
            step(null, 10, mc -> { hideGui = true; sideCamera(mc, true); camera = class_5498.field_26665; });
            step("sword_side", 20, mc -> {});
            step(null, 2, mc -> sideCamera(mc, false));
            step(null, 10, mc -> { cmd(mc, "clear @s"); cmd(mc, "gamemode creative @s"); });
        }

        // Mask, quinque and pistol worn together with a released kagune, then
        // the pistol alone from the side and in first person.
        if (scene("plain")) {
            step(null, 30, mc -> {
                hideGui = true;
                sideCamera(mc, false);
                camera = class_5498.field_26666;
                mc.field_1690.method_41808().method_41748(50);
                cmd(mc, "gamerule sendCommandFeedback false");
                cmd(mc, "tp @s 0.5 -60 0.5 0 0");
                face(mc, 0f, 4f, 0f);
                cmd(mc, "clear @s");
                cmd(mc, "time set noon");
                cmd(mc, "item replace entity @s armor.head with bratavo:mask_kaneki");
                cmd(mc, "item replace entity @s weapon.mainhand with bratavo:quinque");
                cmd(mc, "item replace entity @s weapon.offhand with bratavo:q_pistol");
                server(mc, sp -> {
                    // YAMORI at level 12, with the mask, quinque and pistol already placed by the
                    // commands above, all queued to the server in this order.
                    become(sp, KaguneKind.YAMORI, 12);
                    Kagune.release(sp);
                });
            });
            step("plain_front", 30, mc -> {});
            step(null, 10, mc -> camera = class_5498.field_26665);
            step("plain_back", 20, mc -> {});
            // Switches to RIZE at level 26 while the equipment stays worn; 32 ticks later the
            // kaneki shot is taken.
            step(null, 30, mc -> server(mc, sp -> become(sp, KaguneKind.RIZE, 26)));
            step("plain_kaneki", 20, mc -> {});
            step(null, 10, mc -> {
                sideCamera(mc, true);
                server(mc, sp -> Kagune.retract(sp, false));
                cmd(mc, "item replace entity @s weapon.mainhand with bratavo:q_pistol");
                cmd(mc, "item replace entity @s weapon.offhand with minecraft:air");
            });
            step("plain_pistol_side", 20, mc -> {});
            step(null, 10, mc -> {
                sideCamera(mc, false);
                hideGui = false;
                camera = class_5498.field_26664;
                mc.field_1690.method_41808().method_41748(70);
            });
            step("plain_pistol_first", 20, mc -> {});
            step(null, 6, mc -> { cmd(mc, "clear @s"); hideGui = true; });
        }

        // Checks the kagune stays drawn wherever the orbit camera looks:
        // at the screen edge, outside it, from behind, far away, across a
        // stage change, in first person, and at four yaws.
        if (scene("vanish")) {
            step(null, 30, mc -> {
                hideGui = true;
                sideCamera(mc, true);
                mc.field_1690.method_41808().method_41748(70);
                cmd(mc, "tp @s 0.5 -60 0.5 0 0");
                face(mc, 0f, 6f, 0f);
                server(mc, sp -> become(sp, KaguneKind.RIZE, 26));
                // orbitYawDeg and orbitFar are set here and read back through orbitYaw() and
                // orbitDistance(). The last step of this scene returns them to their defaults.
                orbitYawDeg = 0f;
                orbitFar = 5.5f;
            });
            step("vanish_centre", 20, mc -> {});
            // Positive and negative look offsets cover both sides. Each shot is saved 9 ticks
            // after the action that sets its own offset.
            step("vanish_edge_left", 8, mc -> orbitLookDeg = 62f);
            step("vanish_edge_right", 8, mc -> orbitLookDeg = -62f);
            step("vanish_out_left", 8, mc -> orbitLookDeg = 78f);
            step("vanish_out_right", 8, mc -> orbitLookDeg = -78f);
            // Close behind the player, looking away.
            step(null, 4, mc -> { orbitYawDeg = 90f; orbitFar = 1.2f; orbitLookDeg = 180f; });
            // Set by the step before: orbit yaw 90, distance 1.2 and look offset 180. The step
            // after returns the yaw to 0 before the far shot.
            step("vanish_behind", 8, mc -> {});
            step(null, 4, mc -> orbitYawDeg = 0f);
            // Far away.
            step(null, 4, mc -> { orbitLookDeg = 0f; orbitFar = 34f; });
            step("vanish_far", 10, mc -> {});
            step(null, 4, mc -> orbitFar = 5.5f);
            // Stage change: down to a low level and back up.
            step("vanish_stage_down", 3, mc -> server(mc, sp -> become(sp, KaguneKind.RIZE, 3)));
            // vanish_stage_down is saved 4 ticks after become at level 3 is queued. This step's
            // become runs on the next tick, and its shot comes 7 ticks later.
            step("vanish_stage_up", 6, mc -> server(mc, sp -> become(sp, KaguneKind.RIZE, 26)));
            step(null, 4, mc -> { sideCamera(mc, false); camera = class_5498.field_26664; });
            step("vanish_first", 6, mc -> {});
            step("vanish_third_again", 3, mc -> camera = class_5498.field_26665);
            step(null, 10, mc -> {
                camera = class_5498.field_26664;
                // TSUKIYAMA at 26 in first person, for the four-yaw sweep that follows.
                server(mc, sp -> become(sp, KaguneKind.TSUKIYAMA, 26));
            });
            // First person at four yaws, body turned the same way.
            for (int yaw = 0; yaw < 360; yaw += 90) {
                // Yaw takes the values 0, 90, 180 and 270. y is a float copy captured by the
                // lambda and passed as both the view and the body angle.
                float y = yaw;
                step("vanish_blade_" + yaw, 6, mc -> face(mc, y, 10f, y));
            }
            step(null, 6, mc -> {
                orbitLookDeg = 0f;
                // orbitLookDeg 0 and orbitYawDeg 68 equal the field initialisers, so later scenes
                // start from the default orbit.
                orbitYawDeg = 68f;
                face(mc, 0f, 6f, 0f);
                server(mc, sp -> Kagune.retract(sp, false));
            });
        }

        // The Yamori boss: calm, targeting the player, turned away, and
        // wounded to 55% health.
        if (scene("yamori")) {
            step(null, 30, mc -> {
                hideGui = false;
                sideCamera(mc, false);
                camera = class_5498.field_26664;
                mc.field_1690.method_41808().method_41748(60);
                cmd(mc, "gamerule sendCommandFeedback false");
                cmd(mc, "tp @s 0.5 -60 0.5 0 2");
                face(mc, 0f, 2f, 0f);
                cmd(mc, "gamemode survival @s");
                // Resistance 255 for 600 seconds, with particles hidden, keeps the survival-mode
                // player alive through the boss shots.
                cmd(mc, "effect give @s minecraft:resistance 600 255 true");
                cmd(mc, "time set noon");
                // The boss is summoned with AI off so it stays in place. Boss, Rotation and Look
                // go in the summon tag.
                cmd(mc, "summon bratavo:ghoul 0.5 -60 5.0 "
                        + "{Boss:\"yamori\",NoAI:1b,Rotation:[180f,0f],Look:8}");
                server(mc, sp -> { Kagune.retract(sp, false); Kagune.data(sp).clearHeat(); });
            });
            step(null, 30, mc -> server(mc, sp -> {
                // method_5980(sp) is called on every GhoulEntity in the player's box grown by 16,
                // which takes in the boss standing 4.5 blocks away.
                for (GhoulEntity one : sp.method_51469().method_18467(
                        GhoulEntity.class, sp.method_5829().method_1014(16))) one.method_5980(sp);
            }));
            step("yamori_front", 20, mc -> {});
            // Drop the target and turn the boss 70 degrees.
            step(null, 6, mc -> server(mc, sp -> {
                for (GhoulEntity one : sp.method_51469().method_18467(
                        GhoulEntity.class, sp.method_5829().method_1014(16))) {
                    one.method_5980(null);
                    // method_5847 is given field_6283 plus 70, and field_6259 then takes
                    // method_5791(), so both hold the new value after the target is cleared.
                    one.method_5847(one.field_6283 + 70f);
                    one.field_6259 = one.method_5791();
                }
            }));
            step("yamori_turn", 4, mc -> {});
            // Health down to 55%, then a hit from the player.
            step(null, 20, mc -> server(mc, sp -> {
                for (GhoulEntity one : sp.method_51469().method_18467(
                        GhoulEntity.class, sp.method_5829().method_1014(16))) {
                    // method_6033 sets the value to 55 percent of method_6063(), then method_5643
                    // deals another 10 percent of it from the player. For 200 that means 110, then
                    // a 20-point hit before any reduction.
                    one.method_6033(one.method_6063() * 0.55f);
                    one.method_5643(sp.method_48923().method_48802(sp), one.method_6063() * 0.1f);
                }
            }));
            // Moves the player 2 blocks back, and the kakuja shot follows 42 ticks after this
            // move.
            step(null, 40, mc -> cmd(mc, "tp @s 0.5 -60 -1.5 0 2"));
            step("yamori_kakuja", 20, mc -> {});
            step(null, 10, mc -> {
                cmd(mc, "kill @e[type=bratavo:ghoul]");
                cmd(mc, "kill @e[type=minecraft:item]");
                cmd(mc, "gamemode creative @s");
                cmd(mc, "effect clear @s");
                mc.field_1690.method_41808().method_41748(70);
            });
        }

        // CCG investigators: one calm, then targeting the player, then two
        // drawn against a player with raised heat, fighting a released kagune.
        if (scene("ccg")) {
            step(null, 30, mc -> {
                hideGui = false;
                sideCamera(mc, false);
                camera = class_5498.field_26665;
                face(mc, 0, 6, 0);
                cmd(mc, "tp @s 0.5 -60 0.5 0 6");
                cmd(mc, "gamemode survival @s");
                cmd(mc, "effect give @s minecraft:resistance 600 255 true");
                cmd(mc, "time set noon");
                server(mc, sp -> {
                    // become releases, so the retract and clearHeat after it leave a withdrawn
                    // kagune with no heat for the calm shot.
                    become(sp, KaguneKind.RIZE, 22);
                    Kagune.retract(sp, false);
                    Kagune.data(sp).clearHeat();
                });
            });
            step(null, 20, mc -> {
                hideGui = true;
                camera = class_5498.field_26664;
                mc.field_1690.method_41808().method_41748(50);
                cmd(mc, "gamerule sendCommandFeedback false");
                cmd(mc, "tp @s 0.5 -60 0.5 0 4");
                // A single rank 3 investigator, with AI off, 2.9 blocks in front of the player.
                cmd(mc, "summon bratavo:investigator 0.5 -60 3.4 "
                        + "{Rank:3,Face:0,NoAI:1b,Rotation:[180f,0f]}");
            });
            step("ccg_calm", 20, mc -> {});
            step(null, 12, mc -> server(mc, sp -> {
                for (InvestigatorEntity one : sp.method_51469().method_18467(
                        InvestigatorEntity.class, sp.method_5829().method_1014(16))) one.method_5980(sp);
            }));
            step("ccg_quinque", 12, mc -> {});
            step(null, 4, mc -> cmd(mc, "tp @s 3.6 -60 2.9 90 4"));
            step("ccg_quinque_side", 12, mc -> {});
            step(null, 10, mc -> {
                hideGui = false;
                camera = class_5498.field_26665;
                mc.field_1690.method_41808().method_41748(70);
                cmd(mc, "tp @s 0.5 -60 0.5 0 6");
                cmd(mc, "kill @e[type=bratavo:investigator]");
                // Two investigators with AI this time, rank 4 and rank 1, summoned 8 to 10 blocks
                // away after the calm one is removed.
                cmd(mc, "summon bratavo:investigator 1.5 -60 8.5 {Rank:4,Face:1,Rotation:[180f,0f]}");
                cmd(mc, "summon bratavo:investigator -1.5 -60 10.5 {Rank:1,Face:2,Rotation:[180f,0f]}");
                // Heat is added in the same action that spawns them, with false and 58 as the
                // arguments.
                server(mc, sp -> Kagune.data(sp).addHeat(false, 58));
            });
            step("ccg_drawn", 22, mc -> {});
            step("ccg_near", 14, mc -> {});
            // The release runs in the fight shot's own action, so that shot is saved 31 ticks
            // after it.
            step("ccg_fight", 30, mc -> server(mc, Kagune::release));
            step(null, 10, mc -> {
                cmd(mc, "kill @e[type=bratavo:investigator]");
                cmd(mc, "kill @e[type=bratavo:q_bullet]");
                cmd(mc, "kill @e[type=minecraft:item]");
                cmd(mc, "gamemode creative @s");
                cmd(mc, "effect clear @s");
                server(mc, sp -> { Kagune.retract(sp, false); Kagune.data(sp).clearHeat(); });
            });
        }

        // Hostile ghouls at night, a citizen's corpse, and Yoshimura provoked
        // into a fight and then frozen for a front view.
        if (scene("enemies")) {
            step(null, 30, mc -> {
                hideGui = true;
                sideCamera(mc, false);
                camera = class_5498.field_26665;
                face(mc, 0f, 6f, 0f);
                cmd(mc, "tp @s 0.5 -60 0.5 0 6");
                cmd(mc, "gamemode survival @s");
                cmd(mc, "effect give @s minecraft:resistance 600 255 true");
                cmd(mc, "time set midnight");
                // Midnight, survival with resistance and a released RIZE kagune at 22 set the
                // stage for the hostile ghouls.
                server(mc, sp -> { become(sp, KaguneKind.RIZE, 22); Kagune.release(sp); });
            });
            // A ghoul with the yamori kagune at RcLevel 26, spawned 9 blocks in front. The three
            // shots that follow are spaced 24, 18 and 32 ticks apart.
            step(null, 30, mc -> cmd(mc, "summon bratavo:ghoul 0.5 -60 9.5 "
                    + "{Kagune:\"yamori\",RcLevel:26,Look:24}"));
            step("enemy_ghoul_far", 22, mc -> {});
            step("enemy_ghoul_near", 16, mc -> {});
            step("enemy_ghoul_strike", 30, mc -> {});
            step(null, 5, mc -> cmd(mc, "kill @e[type=bratavo:ghoul]"));
            step(null, 30, mc -> cmd(mc, "summon bratavo:ghoul 4.5 -60 7.5 "
                    + "{Kagune:\"touka\",RcLevel:14,Look:100}"));
            step("enemy_ghoul_wings", 40, mc -> {});
            step(null, 5, mc -> cmd(mc, "kill @e[type=bratavo:ghoul]"));
            // A citizen spawned and killed by the player, leaving a corpse.
            step(null, 20, mc -> { cmd(mc, "time set noon"); hideGui = false; camera = class_5498.field_26664;
                server(mc, sp -> { Kagune.retract(sp, false);
                    // method_5883 on the CITIZEN type can give null, which the check covers. The
                    // citizen is placed at (0.5, -60, 2.6) facing 180, given Look 40, added with
                    // method_8649, then hit for 100 by the player.
                    CitizenEntity victim = ModEntities.CITIZEN.method_5883(sp.method_51469());
                    if (victim != null) {
                        victim.method_5808(0.5, -60, 2.6, 180f, 0f);
                        victim.setLook(40);
                        sp.method_51469().method_8649(victim);
                        victim.method_5643(sp.method_48923().method_48802(sp), 100f);
                    } }); });
            // 40 ticks after the hit, the player looks down at pitch 48 for the body shot.
            step(null, 40, mc -> cmd(mc, "tp @s 0.5 -60 0.5 0 48"));
            step("enemy_body", 20, mc -> {});
            step(null, 10, mc -> { camera = class_5498.field_26665; face(mc, 0f, 30f, 0f); });
            step("enemy_body_third", 20, mc -> {});
            // Yoshimura, provoked by a light hit from the player.
            step(null, 20, mc -> {
                hideGui = true;
                // The corpse is removed before Yoshimura is summoned, so it stays out of the shots
                // that follow.
                cmd(mc, "kill @e[type=bratavo:corpse]");
                cmd(mc, "tp @s 0.5 -60 0.5 0 2");
                cmd(mc, "summon bratavo:yoshimura 0.5 -60 10.5 {Rotation:[180f,0f]}");
                server(mc, sp -> { Kagune.release(sp); });
            });
            step(null, 30, mc -> server(mc, sp -> {
                for (YoshimuraEntity manager : sp.method_51469().method_18467(
                        YoshimuraEntity.class, sp.method_5829().method_1014(16))) {
                    // A 1-point hit from the player on every YoshimuraEntity within 16 blocks.
                    manager.method_5643(sp.method_48923().method_48802(sp), 1f);
                }
            }));
            step("enemy_owl_far", 26, mc -> {});
            step("enemy_owl_near", 30, mc -> {});
            step("enemy_owl_fight", 40, mc -> {});
            // Spectator view of Yoshimura, frozen in place.
            step(null, 20, mc -> {
                camera = class_5498.field_26664;
                server(mc, sp -> Kagune.retract(sp, false));
                cmd(mc, "gamemode spectator @s");
                cmd(mc, "tp @s 0.5 -58.5 2.5 0 8");
                // AI is switched off with a data merge before the teleport, so Yoshimura stays at
                // the fixed spot facing 180 for the front shot.
                cmd(mc, "data merge entity @e[type=bratavo:yoshimura,limit=1] {NoAI:1b}");
                cmd(mc, "tp @e[type=bratavo:yoshimura] 0.5 -60 10.5 180 0");
            });
            step("enemy_owl_front", 20, mc -> {});
            step(null, 10, mc -> {
                cmd(mc, "kill @e[type=bratavo:yoshimura]");
                cmd(mc, "kill @e[type=bratavo:ukaku_shard]");
                cmd(mc, "gamemode creative @s");
                cmd(mc, "effect clear @s");
                cmd(mc, "time set noon");
                server(mc, sp -> Kagune.retract(sp, false));
            });
        }

        // Finds each structure in real terrain, flies above it, then frames
        // it from four corners and four sides.
        for (String what : scene("locate") && !ONLY.isEmpty()
                ? new String[] { "anteiku", "ccg_office" } : new String[0]) {
            // When locate is not named, the loop runs over an empty array and adds no steps.
            // Otherwise anteiku and ccg_office each get this full sequence, starting with the
            // player at y 120 and a 60-tick wait for the locate command's answer shot.
            step(null, 100, mc -> {
                hideGui = false;
                sideCamera(mc, false);
                camera = class_5498.field_26664;
                mc.field_1690.method_41808().method_41748(70);
                cmd(mc, "gamemode creative @s");
                cmd(mc, "time set noon");
                cmd(mc, "weather clear");
                cmd(mc, "tp @s 0 120 0");
                cmd(mc, "locate structure bratavo:" + what);
            });
            step("locate_" + what + "_answer", 60, mc -> {});
            step(null, 20, mc -> server(mc, sp -> {
                class_3218 world = sp.method_51469();
                class_2378<class_3195> structures = world.method_30349().method_30530(class_7924.field_41246);
                // The structure entry is found through class_7924.field_41246 by BrataVo.id(what),
                // so each name in the array has to be a structure id of the mod.
                class_6880.class_6883<class_3195> structure = structures.method_40290(
                        class_5321.method_29179(class_7924.field_41246, BrataVo.id(what)));
                // method_12103 searches from the player's block position with 100 and false as its
                // last arguments, and gives null when nothing is found.
                Pair<class_2338, class_6880<class_3195>> found = world.method_14178().method_12129()
                        .method_12103(world, class_6885.method_40246(structure), sp.method_24515(), 100, false);
                // When found, located keeps its x and z with y 200, and the player is moved there
                // at y 200 with pitch 60. When not found, located becomes null and every later
                // step for this structure skips its teleport but still saves its shot.
                if (found != null) {
                    class_2338 at = found.getFirst();
                    located = new class_2338(at.method_10263(), 200, at.method_10260());
                    sp.method_31549().field_7479 = true;
                    sp.method_7355();
                    sp.method_14251(world, at.method_10263() + 0.5, 200.0, at.method_10260() + 0.5, 0f, 60f);
                    System.out.println("LOCATED " + what + " at " + located);
                } else {
                    located = null;
                    System.out.println("LOCATED no " + what);
                }
            }));
            // Wait for the chunks to generate, then take the ground height.
            step(null, 240, mc -> hideGui = true);
            // The GUI, left shown so the answer shot includes the locate message, was hidden in
            // the 240-tick wait before this step, so the view shots are taken without it.
            step(null, 20, mc -> server(mc, sp -> {
                if (located != null) {
                    // The height is sampled 12 blocks toward negative x and z from the located
                    // point, not at the point itself, and replaces the y of located.
                    int ground = sp.method_51469().method_8624(class_2902.class_2903.field_13203,
                            located.method_10263() - 12, located.method_10260() - 12);
                    located = new class_2338(located.method_10263(), ground, located.method_10260());
                    System.out.println("LOCATED ground at " + located);
                }
            }));
            // Four corners 30 blocks out on both axes. The camera stands 14 above the ground value
            // and faces a point 2 above it at the located x and z. For located (100, 64, 200),
            // corner 0 gives tp @s 70 78 170 facing 100 66 200.
            int[][] corners = { { -30, -30 }, { 30, -30 }, { 30, 30 }, { -30, 30 } };
            for (int i = 0; i < corners.length; i++) {
                int[] corner = corners[i];
                step(null, 30, mc -> {
                    if (located != null) {
                        cmd(mc, "tp @s " + (located.method_10263() + corner[0]) + " " + (located.method_10264() + 14)
                                + " " + (located.method_10260() + corner[1]) + " facing " + located.method_10263() + " "
                                + (located.method_10264() + 2) + " " + located.method_10260());
                    }
                });
                step("locate_" + what + "_view_" + i, 40, mc -> {});
            }
            // Four sides 22 blocks out. The camera sits 3 above the ground value and faces 6 above
            // it, so these views look slightly up at the structure.
            int[][] sides = { { 0, -22 }, { 22, 0 }, { 0, 22 }, { -22, 0 } };
            for (int i = 0; i < sides.length; i++) {
                int[] side = sides[i];
                step(null, 30, mc -> {
                    if (located != null) {
                        cmd(mc, "tp @s " + (located.method_10263() + side[0]) + " " + (located.method_10264() + 3) + " "
                                + (located.method_10260() + side[1]) + " facing " + located.method_10263() + " "
                                + (located.method_10264() + 6) + " " + located.method_10260());
                    }
                });
                step("locate_" + what + "_side_" + i, 40, mc -> {});
            }
        }

        // A ghoul chasing the player, who stands on a pillar.
        if (scene("chase")) {
            step(null, 30, mc -> {
                hideGui = true;
                sideCamera(mc, true);
                mc.field_1690.method_41808().method_41748(80);
                cmd(mc, "gamerule sendCommandFeedback false");
                cmd(mc, "gamemode survival @s");
                cmd(mc, "effect give @s minecraft:resistance 6000 255 true");
                cmd(mc, "time set noon");
                cmd(mc, "kill @e[type=bratavo:ghoul]");
                // A four-block stone-brick pillar from y -60 to -57 at (0, 0). The player stands
                // on top at y -56, and the final step of the scene turns the pillar back into air.
                cmd(mc, "fill 0 -60 0 0 -57 0 minecraft:stone_bricks");
                cmd(mc, "tp @s 0.5 -56 0.5 0 20");
                server(mc, sp -> Kagune.retract(sp, false));
            });
            step(null, 20, mc -> cmd(mc, "summon bratavo:ghoul 0.5 -60 9.5 {Tier:\"aogiri\",Look:1}"));
            // Targeting comes 20 ticks after the summon and uses a 24-block box, wider than the 16
            // used by the other scenes.
            step(null, 10, mc -> server(mc, sp -> {
                for (GhoulEntity one : sp.method_51469().method_18467(
                        GhoulEntity.class, sp.method_5829().method_1014(24))) one.method_5980(sp);
            }));
            // Twelve shots 7 ticks apart: delay 5 plus the two ticks every step takes.
            for (int i = 0; i < 12; i++) {
                step("chase_" + i, 5, mc -> {});
            }
            step(null, 10, mc -> {
                cmd(mc, "kill @e[type=bratavo:ghoul]");
                cmd(mc, "kill @e[type=minecraft:item]");
                cmd(mc, "fill 0 -60 0 0 -57 0 minecraft:air");
                cmd(mc, "tp @s 0.5 -60 0.5 0 0");
                cmd(mc, "gamemode creative @s");
                cmd(mc, "effect clear @s");
                mc.field_1690.method_41808().method_41748(70);
            });
        }

        // Jump height per level, measured by Parkour and logged against the
        // height Body promises.
        if (scene("leap")) {
            step(null, 30, mc -> {
                hideGui = true;
                sideCamera(mc, true);
                cmd(mc, "gamerule sendCommandFeedback false");
                cmd(mc, "gamemode survival @s");
                cmd(mc, "effect give @s minecraft:resistance 6000 255 true");
                cmd(mc, "time set noon");
            });
            // Each level gets 50 ticks after become before the jump. level is captured by the
            // lambdas as a loop variable of the enhanced for.
            for (int level : new int[] { 1, 10, 25, 45 }) {
                step(null, 50, mc -> {
                    cmd(mc, "tp @s 0.5 -60 0.5 0 0");
                    face(mc, 0f, 4f, 0f);
                    server(mc, sp -> become(sp, KaguneKind.RIZE, level));
                });
                step(null, 22, mc -> {
                    // Parkour.bestHeight is set to 0.0 in the same action that presses jump, so
                    // the value printed two steps later is what was recorded after this point.
                    Parkour.bestHeight = 0.0;
                    mc.field_1690.field_1903.method_23481(true);
                });
                // With delay 0 this shot is saved 25 ticks after the jump key goes down. The next
                // step keeps the key held for another 60 ticks before releasing it.
                step("leap_" + level, 0, mc -> {});
                step(null, 60, mc -> mc.field_1690.field_1903.method_23481(false));
                // Prints the recorded height and Body.leapHeight(level, true, false), both with
                // two decimals. This String.format has no Locale argument, unlike the perf lines.
                step(null, 2, mc -> System.out.println("LEAP level " + level + ": "
                        + String.format("%.2f", Parkour.bestHeight)
                        + " blocks (a plain jump is 1.25; promised over it "
                        + String.format("%.2f", Body.leapHeight(level, true, false)) + ")"));
            }
            step(null, 10, mc -> {
                cmd(mc, "gamemode creative @s");
                cmd(mc, "effect clear @s");
                server(mc, sp -> Kagune.retract(sp, false));
            });
        }

        // Every kind at every stage against a lime backdrop, plus an empty
        // backdrop shot with the player invisible.
        if (scene("forms") && !ONLY.isEmpty()) {
            // Opt-in: the lime backdrop forms are built only when forms is named. The orbit camera
            // is moved to yaw 25 at distance 9.5 for this scene.
            step(null, 30, mc -> {
                hideGui = true;
                sideCamera(mc, true);
                orbitYawDeg = 25f;
                orbitFar = 9.5f;
                mc.field_1690.method_41808().method_41748(50);
                cmd(mc, "gamerule sendCommandFeedback false");
                cmd(mc, "gamerule doDaylightCycle false");
                cmd(mc, "gamerule doMobSpawning false");
                cmd(mc, "kill @e[type=!minecraft:player]");
                cmd(mc, "weather clear");
                cmd(mc, "time set noon");
                cmd(mc, "tp @s 0.5 -60 0.5 0 0");
                face(mc, 0f, 4f, 0f);
                cmd(mc, "gamemode survival @s");
                // A lime wall at z 8 spanning x -20 to 20 and y -60 to -40, and a lime floor at y
                // -61 from z -14 to 8. The scene's last step turns them back into air and
                // grass_block.
                cmd(mc, "fill -20 -60 8 20 -40 8 minecraft:lime_concrete");
                cmd(mc, "fill -20 -61 -14 20 -61 8 minecraft:lime_concrete");
            });
            for (KaguneKind kind : KaguneKind.values()) {
                for (KaguneStage formStage : KaguneStage.values()) {
                    step(null, 70, mc -> {
                        cmd(mc, "tp @s 0.5 -60 0.5 0 0");
                        cmd(mc, "kill @e[type=!minecraft:player]");
                        face(mc, 0f, 4f, 0f);
                        // Each kind and stage gets a become at the stage's minLevel and 70 ticks
                        // to settle. Shot names number the stages from 1 through ordinal() + 1.
                        server(mc, sp -> become(sp, kind, formStage.minLevel()));
                    });
                    step("form_" + kind.id() + "_" + (formStage.ordinal() + 1), 2, mc -> {});
                }
            }
            step(null, 30, mc -> {
                server(mc, sp -> Kagune.retract(sp, false));
                // Invisibility for 60 seconds with the kagune withdrawn gives the empty backdrop
                // shot.
                cmd(mc, "effect give @s minecraft:invisibility 60 0 true");
                cmd(mc, "kill @e[type=!minecraft:player]");
                cmd(mc, "tp @s 0.5 -60 0.5 0 0");
                face(mc, 0f, 4f, 0f);
            });
            step("form_bg", 2, mc -> face(mc, 0f, 4f, 0f));
            step(null, 10, mc -> {
                cmd(mc, "effect clear @s");
                cmd(mc, "fill -20 -60 8 20 -40 8 minecraft:air");
                cmd(mc, "fill -20 -61 -14 20 -61 8 minecraft:grass_block");
                cmd(mc, "gamemode creative @s");
                orbitYawDeg = 68f;
                orbitFar = 5.5f;
                mc.field_1690.method_41808().method_41748(70);
            });
        }

        // Performance: fps and kagune render timings while fighting eight
        // ghouls, then while fighting Yoshimura, logged to stdout.
        if (scene("perf") && !ONLY.isEmpty()) {
            step(null, 30, mc -> {
                hideGui = false;
                sideCamera(mc, true);
                cmd(mc, "gamerule sendCommandFeedback false");
                cmd(mc, "time set noon");
                cmd(mc, "tp @s 0.5 -60 0.5 0 0");
                face(mc, 0f, 4f, 0f);
                cmd(mc, "gamemode survival @s");
                cmd(mc, "effect give @s minecraft:resistance 6000 255 true");
                cmd(mc, "effect give @s minecraft:regeneration 6000 255 true");
                // The fight setup uses RIZE at level 30 with resistance and regeneration at 255,
                // so the measurement is not cut short.
                server(mc, sp -> become(sp, KaguneKind.RIZE, 30));
                // Eight ghouls in a circle of radius 5 around the player.
                for (int i = 0; i < 8; i++) {
                    // The angle is a = i·π/4, so the eight ghouls sit 45 degrees apart at radius 5
                    // around (0.5, 0.5); i = 0 gives (5.5, 0.5) and i = 2 gives (0.5, 5.5).
                    // Locale.ROOT keeps a dot as the decimal separator in the command text.
                    double a = i * Math.PI / 4.0;
                    cmd(mc, String.format(Locale.ROOT, "summon bratavo:ghoul %.1f -60 %.1f {Tier:\"aogiri\"}",
                            0.5 + Math.cos(a) * 5.0, 0.5 + Math.sin(a) * 5.0));
                }
            });
            // The Perf counters are reset after 100 ticks of fighting, so the figures printed
            // cover only what follows the reset.
            step(null, 100, mc -> Perf.reset());
            // One-element arrays let the lambdas below add to them, since a lambda may only
            // capture effectively final locals.
            int[] fps = new int[1];
            int[] samples = new int[1];
            // Ten samples 22 ticks apart (delay 20 plus 2), each adding mc.method_47599() to
            // fps[0] and counting one sample.
            for (int s = 0; s < 10; s++) {
                step(null, 20, mc -> {
                    fps[0] += mc.method_47599();
                    samples[0]++;
                });
            }
            step("perf_fight", 2, mc -> {
                // Math.max with 1 keeps the divisions from dividing by zero when Perf counted no
                // draws or ticks. With 500 draws and drawNanos of 250,000,000, the draw figure
                // reads 0.500 ms each.
                long draws = Math.max(1L, Perf.draws);
                long ticks = Math.max(1L, Perf.ticks);
                // Without an integrated server the server tick column prints -1.00 instead.
                class_1132 server = mc.method_1576();
                System.out.println(String.format(Locale.ROOT,
                        "PERF fps %.1f | kagune draw %.3f ms each, %d draws | emit %.3f ms, finish %.3f ms, %d vertices each | kagune tick %.3f ms | particles %s | server tick %.2f ms",
                        (float) fps[0] / Math.max(1, samples[0]),
                        Perf.drawNanos / 1E06 / draws, draws,
                        Perf.emitNanos / 1E06 / draws, Perf.finishNanos / 1E06 / draws,
                        Perf.vertices / draws, Perf.tickNanos / 1E06 / ticks,
                        mc.field_1713.method_3052(),
                        server == null ? -1.0 : server.method_54834() / 1E06));
            });
            // The eight ghouls are killed, become runs again at 30, and Yoshimura is summoned 6
            // blocks in front, with AI, for the second measurement.
            step(null, 10, mc -> {
                cmd(mc, "kill @e[type=bratavo:ghoul]");
                server(mc, sp -> become(sp, KaguneKind.RIZE, 30));
                cmd(mc, "summon bratavo:yoshimura 0.5 -60 6.5 {Rotation:[180f,0f]}");
            });
            step(null, 30, mc -> server(mc, sp -> {
                for (YoshimuraEntity manager : sp.method_51469().method_18467(
                        YoshimuraEntity.class, sp.method_5829().method_1014(16))) {
                    manager.method_5643(sp.method_48923().method_48802(sp), 1f);
                }
            }));
            // The counters are reset again 60 ticks after the hit, so the owl figures do not
            // include the ghoul fight.
            step(null, 60, mc -> Perf.reset());
            // [0] summed fps, [1] sample count
            int[] owlFps = new int[2];
            // The same sampling as above: ten samples 22 ticks apart, summed into owlFps[0] and
            // counted in owlFps[1].
            for (int s = 0; s < 10; s++) {
                step(null, 20, mc -> {
                    owlFps[0] += mc.method_47599();
                    owlFps[1]++;
                });
            }
            step("perf_owl", 2, mc -> {
                long draws = Math.max(1L, Perf.draws);
                long ticks = Math.max(1L, Perf.ticks);
                class_1132 server = mc.method_1576();
                // The entity count comes from mc.field_1687.method_18120(), or -1 when there is no
                // world.
                System.out.println(String.format(Locale.ROOT,
                        "PERF owl fps %.1f | kagune draw %.3f ms each, %d draws | %d vertices each | kagune tick %.3f ms | particles %s | entities %d | server tick %.2f ms",
                        (float) owlFps[0] / Math.max(1, owlFps[1]),
                        Perf.drawNanos / 1E06 / draws, draws,
                        Perf.vertices / draws, Perf.tickNanos / 1E06 / ticks,
                        mc.field_1713.method_3052(),
                        mc.field_1687 == null ? -1 : mc.field_1687.method_18120(),
                        server == null ? -1.0 : server.method_54834() / 1E06));
            });
            step(null, 10, mc -> {
                cmd(mc, "kill @e[type=bratavo:yoshimura]");
                cmd(mc, "kill @e[type=bratavo:ukaku_shard]");
                cmd(mc, "effect clear @s");
                cmd(mc, "gamemode creative @s");
                server(mc, sp -> Kagune.retract(sp, false));
            });
        }

        // The gourmet church built alone: outside, nave, gallery, and at night.
        if (scene("church")) {
            step(null, 30, mc -> {
                hideGui = true;
                sideCamera(mc, false);
                camera = class_5498.field_26664;
                mc.field_1690.method_41808().method_41748(80);
                cmd(mc, "gamerule sendCommandFeedback false");
                cmd(mc, "gamerule doMobSpawning false");
                cmd(mc, "gamemode spectator @s");
                cmd(mc, "time set noon");
                // Built at (140, -60, 40) facing class_2350.field_11043 while the player is in
                // spectator mode, with mob spawning off.
                server(mc, sp -> GourmetChurch.buildAlone(sp.method_51469(), new class_2338(140, -60, 40),
                        class_2350.field_11043));
            });
            step(null, 40, mc -> cmd(mc, "tp @s 165 -48 22 facing 152 -54 50"));
            step("church_outside", 30, mc -> {});
            step(null, 30, mc -> cmd(mc, "tp @s 151.9 -58.4 45.5 0 4"));
            step("church_nave", 30, mc -> {});
            step(null, 30, mc -> cmd(mc, "tp @s 152 -53 46 0 25"));
            step("church_gallery", 30, mc -> {});
            step(null, 30, mc -> {
                cmd(mc, "time set midnight");
                cmd(mc, "gamemode creative @s");
                cmd(mc, "tp @s 152 -59 52 0 0");
                // GourmetChurch.tick runs once here with the player, at midnight and in creative,
                // 42 ticks before the night shot.
                server(mc, sp -> GourmetChurch.tick(sp));
            });
            step("church_night", 40, mc -> {});
            step(null, 30, mc -> {
                cmd(mc, "kill @e[type=bratavo:ghoul]");
                cmd(mc, "kill @e[type=bratavo:citizen]");
                cmd(mc, "time set noon");
                mc.field_1690.method_41808().method_41748(70);
            });
        }

        // The Tsukiyama boss, calm in creative, then fighting in survival.
        if (scene("tsukiyama")) {
            step(null, 30, mc -> {
                hideGui = true;
                sideCamera(mc, true);
                mc.field_1690.method_41808().method_41748(60);
                cmd(mc, "gamerule sendCommandFeedback false");
                cmd(mc, "time set noon");
                cmd(mc, "tp @s 0.5 -60 0.5 0 0");
                face(mc, 0f, 4f, 0f);
                cmd(mc, "gamemode creative @s");
                cmd(mc, "kill @e[type=bratavo:ghoul]");
                // Summoned with AI and PersistenceRequired. The player is in creative first, for
                // the calm shot.
                cmd(mc, "summon bratavo:ghoul 0.5 -60 5.5 {Boss:\"tsukiyama\",Rotation:[180f,0f],PersistenceRequired:1b}");
            });
            step("tsukiyama_calm", 40, mc -> {});
            step(null, 2, mc -> {
                // Survival with resistance 255 for 600 seconds, 2 ticks after the calm shot, for
                // the fight shots that follow.
                cmd(mc, "gamemode survival @s");
                cmd(mc, "effect give @s minecraft:resistance 600 255 true");
            });
            for (int f = 0; f < 6; f++) {
                // The first fight shot waits 50 ticks, and the other five come 10 ticks apart.
                step("tsukiyama_fight_" + f, f == 0 ? 50 : 8, mc -> {});
            }
            step(null, 10, mc -> {
                cmd(mc, "kill @e[type=bratavo:ghoul]");
                cmd(mc, "effect clear @s");
                cmd(mc, "gamemode creative @s");
            });
        }

        // Jason's lair built alone, toured in spectator mode.
        if (scene("lair")) {
            step(null, 30, mc -> {
                hideGui = true;
                sideCamera(mc, false);
                camera = class_5498.field_26664;
                mc.field_1690.method_41808().method_41748(80);
                cmd(mc, "gamerule sendCommandFeedback false");
                cmd(mc, "gamerule doMobSpawning false");
                cmd(mc, "gamemode spectator @s");
                cmd(mc, "time set noon");
                // The same origin (40, -60, 40) as the capture scene, and every teleport in the
                // tour is an absolute position around it.
                server(mc, sp -> JasonLair.buildAlone(sp.method_51469(), new class_2338(40, -60, 40),
                        class_2350.field_11043));
            });
            step(null, 40, mc -> cmd(mc, "tp @s 51.5 -50 24 0 18"));
            step("lair_front", 30, mc -> {});
            step(null, 30, mc -> cmd(mc, "tp @s 30 -38 30 -40 38"));
            step("lair_above", 30, mc -> {});
            step(null, 30, mc -> cmd(mc, "tp @s 51.5 -60 39.5 0 4"));
            step("lair_lobby", 30, mc -> {});
            step(null, 30, mc -> cmd(mc, "tp @s 51.5 -60 45.5 0 2"));
            step("lair_hall", 30, mc -> {});
            step(null, 30, mc -> cmd(mc, "tp @s 51.5 -56 61.5 180 14"));
            step("lair_cage", 30, mc -> {});
            step(null, 30, mc -> cmd(mc, "tp @s 51.5 -60 50 160 -38"));
            step("lair_chair", 30, mc -> {});
            step(null, 30, mc -> cmd(mc, "tp @s 45.5 -56 49.5 -56 25"));
            step("lair_jason", 30, mc -> {});
            step(null, 30, mc -> {
                cmd(mc, "gamemode creative @s");
                cmd(mc, "kill @e[type=bratavo:ghoul]");
                mc.field_1690.method_41808().method_41748(70);
            });
        }

        // Logo art: masked players with full-size kagune against a lime
        // backdrop, plus an empty backdrop shot.
        if (scene("logo") && !ONLY.isEmpty()) {
            step(null, 30, mc -> {
                hideGui = true;
                sideCamera(mc, true);
                orbitYawDeg = 200f;
                orbitFar = 4.6f;
                // method_42435() is set to false for the logo shots and back to true in the
                // scene's last step.
                mc.field_1690.method_42435().method_41748(false);
                mc.field_1690.method_41808().method_41748(55);
                cmd(mc, "gamerule sendCommandFeedback false");
                cmd(mc, "gamerule doDaylightCycle false");
                cmd(mc, "gamerule doMobSpawning false");
                cmd(mc, "kill @e[type=!minecraft:player]");
                cmd(mc, "weather clear");
                cmd(mc, "time set noon");
                cmd(mc, "gamemode survival @s");
                cmd(mc, "fill -20 -60 8 20 -40 8 minecraft:lime_concrete");
                cmd(mc, "fill -20 -61 -14 20 -61 8 minecraft:lime_concrete");
            });
            for (KaguneKind kind : new KaguneKind[] { KaguneKind.RIZE, KaguneKind.YAMORI }) {
                step(null, 80, mc -> {
                    cmd(mc, "tp @s 0.5 -60 0.5 180 0");
                    face(mc, 180f, -4f, 180f);
                    // The mask item is bratavo:mask_ followed by the kind id, and become uses
                    // level 60 for full-size kagune.
                    cmd(mc, "item replace entity @s armor.head with bratavo:mask_" + kind.id());
                    server(mc, sp -> become(sp, kind, 60));
                });
                // face is called again in the shot's own action, so the angles are set anew 3
                // ticks before the shot.
                step("logo_" + kind.id(), 2, mc -> face(mc, 180f, -4f, 180f));
            }
            step(null, 30, mc -> {
                server(mc, sp -> Kagune.retract(sp, false));
                cmd(mc, "item replace entity @s armor.head with minecraft:air");
                cmd(mc, "effect give @s minecraft:invisibility 60 0 true");
                cmd(mc, "kill @e[type=!minecraft:player]");
                cmd(mc, "tp @s 0.5 -60 0.5 180 0");
                face(mc, 180f, -4f, 180f);
            });
            step("logo_bg", 2, mc -> face(mc, 180f, -4f, 180f));
            step(null, 10, mc -> {
                cmd(mc, "effect clear @s");
                cmd(mc, "fill -20 -60 8 20 -40 8 minecraft:air");
                cmd(mc, "fill -20 -61 -14 20 -61 8 minecraft:grass_block");
                cmd(mc, "gamemode creative @s");
                orbitYawDeg = 68f;
                orbitFar = 5.5f;
                mc.field_1690.method_42435().method_41748(true);
            });
        }

        // The strike kind from the front, the side, and mid-strike.
        if (scene("front")) {
            step(null, 30, mc -> {
                hideGui = true;
                sideCamera(mc, true);
                orbitYawDeg = 200f;
                orbitFar = 4.2f;
                mc.field_1690.method_41808().method_41748(60);
                cmd(mc, "gamerule sendCommandFeedback false");
                cmd(mc, "time set noon");
                cmd(mc, "tp @s 0.5 -60 0.5 180 0");
                face(mc, 180f, 0f, 180f);
                // STRIKE_KIND at level 40, with the orbit camera at yaw 200 and distance 4.2,
                // facing 180.
                server(mc, sp -> become(sp, STRIKE_KIND, 40));
            });
            step("front_" + STRIKE_KIND.id(), 20, mc -> face(mc, 180f, 0f, 180f));
            // Only the orbit yaw changes for the side shot; distance and look stay as set in the
            // setup.
            step(null, 10, mc -> orbitYawDeg = 270f);
            step("front_" + STRIKE_KIND.id() + "_side", 5, mc -> face(mc, 180f, 0f, 180f));
            // One strike with class_1268.field_5808; the strike shot is saved 8 ticks after it.
            step(null, 3, mc -> mc.field_1724.method_6104(class_1268.field_5808));
            step("front_" + STRIKE_KIND.id() + "_strike", 5, mc -> {});
            step(null, 5, mc -> {
                orbitYawDeg = 68f;
                orbitFar = 5.5f;
            });
        }

        // The Nishiki boss beside a citizen, then turning on the player.
        if (scene("people")) {
            step(null, 30, mc -> {
                hideGui = true;
                sideCamera(mc, false);
                camera = class_5498.field_26664;
                mc.field_1690.method_41808().method_41748(60);
                cmd(mc, "gamerule sendCommandFeedback false");
                cmd(mc, "gamerule doMobSpawning false");
                cmd(mc, "time set noon");
                cmd(mc, "gamemode creative @s");
                cmd(mc, "tp @s 0.5 -60 0.5 0 4");
                // Nishiki with AI off and a citizen 3 blocks to its right, both in front of a
                // creative-mode player.
                cmd(mc, "summon bratavo:ghoul 0.5 -60 4.5 {Boss:\"nishiki\",NoAI:1b,Rotation:[180f,0f]}");
                cmd(mc, "summon bratavo:citizen 3.5 -60 4.5 {NoAI:1b}");
            });
            step("people_nishiki", 20, mc -> {});
            step(null, 40, mc -> {
                cmd(mc, "gamemode survival @s");
                cmd(mc, "effect give @s minecraft:resistance 600 255 true");
                server(mc, sp -> {
                    // Each GhoulEntity near the player gets method_5980(sp) after the switch to
                    // survival with resistance, and the citizen is killed in the same action.
                    for (GhoulEntity one : sp.method_51469().method_18467(
                            GhoulEntity.class, sp.method_5829().method_1014(16))) one.method_5980(sp);
                });
                cmd(mc, "kill @e[type=bratavo:citizen]");
            });
            step(null, 30, mc -> cmd(mc, "tp @s -2.5 -59 0.5 -35 12"));
            step("people_nishiki_tail", 10, mc -> {});
            step(null, 10, mc -> cmd(mc, "tp @s 3.5 -57 1.5 0 50"));
            step("people_corpse", 10, mc -> {});
            step(null, 10, mc -> {
                cmd(mc, "kill @e[type=!minecraft:player]");
                cmd(mc, "gamemode creative @s");
                cmd(mc, "effect clear @s");
            });
        }

        // Released kagune per kind, side view at normal and narrow field of view.
        if (scene("meat")) {
            step(null, 30, mc -> {
                hideGui = true;
                sideCamera(mc, true);
                mc.field_1690.method_41808().method_41748(60);
                cmd(mc, "gamerule sendCommandFeedback false");
                cmd(mc, "tp @s 0.5 -60 0.5 0 0");
                face(mc, 0f, 6f, 0f);
                cmd(mc, "clear @s");
                cmd(mc, "time set noon");
            });
            for (KaguneKind kind : new KaguneKind[] { KaguneKind.RIZE, KaguneKind.YAMORI, KaguneKind.TOUKA,
                    KaguneKind.AYATO, KaguneKind.TSUKIYAMA, KaguneKind.NISHIKI }) {
                step(null, 50, mc -> server(mc, sp -> {
                    // Each kind at level 40 gets 52 ticks after become and release before its
                    // normal shot.
                    become(sp, kind, 40);
                    Kagune.release(sp);
                }));
                step("meat_" + kind.id(), 5, mc -> {});
                // The close shot uses a field of view of 30, and the next step, with delay 0,
                // returns it to 60 before the next kind.
                step(null, 5, mc -> mc.field_1690.method_41808().method_41748(30));
                step("meat_" + kind.id() + "_close", 5, mc -> {});
                step(null, 0, mc -> mc.field_1690.method_41808().method_41748(60));
            }
        }

        // Capture by Jason in his lair, shot through the screen effect.
        if (scene("capture")) {
            step(null, 40, mc -> {
                hideGui = false;
                sideCamera(mc, false);
                camera = class_5498.field_26664;
                mc.field_1690.method_41808().method_41748(80);
                cmd(mc, "gamerule sendCommandFeedback false");
                cmd(mc, "gamerule doMobSpawning false");
                cmd(mc, "time set noon");
                server(mc, sp -> JasonLair.buildAlone(sp.method_51469(), new class_2338(40, -60, 40),
                        class_2350.field_11043));
            });
            step(null, 10, mc -> {
                cmd(mc, "gamemode survival @s");
                // Removes the bratavo.taken_by_jason tag, switches to survival and places the
                // player facing 180 inside the lair.
                cmd(mc, "tag @s remove bratavo.taken_by_jason");
                cmd(mc, "tp @s 52 -58 50 180 0");
            });
            // Clear the chat so it stays out of the shots.
            step(null, 2, mc -> mc.field_1705.method_1743().method_1808(false));
            // Takes the first GhoulEntity within 40 blocks for which isYamori holds and passes
            // Capture.spares the player and a source built by method_48812 from it. With no match
            // nothing is called and the capture shots still run.
            step(null, 10, mc -> server(mc, sp -> sp.method_51469()
                    .method_8390(GhoulEntity.class, sp.method_5829().method_1014(40), GhoulEntity::isYamori).stream()
                    .findFirst().ifPresent(jason -> Capture.spares(sp, sp.method_48923().method_48812(jason)))));
            // Four shots at 23, 50, 66 and 78 ticks after the capture call (22 + 1, then 26 + 2,
            // then 14 + 2, then 10 + 2).
            step("capture_close", 22, mc -> {});
            step("capture_dark", 26, mc -> {});
            step("capture_open", 14, mc -> {});
            step("capture_after", 10, mc -> {});
            step(null, 5, mc -> camera = class_5498.field_26665);
            // camera goes back to first person in this shot's own action, so the shot itself is
            // saved in first person 21 ticks after the third-person switch.
            step("capture_third", 20, mc -> camera = class_5498.field_26664);
            step(null, 10, mc -> {
                cmd(mc, "gamemode creative @s");
                cmd(mc, "kill @e[type=bratavo:ghoul]");
                mc.field_1690.method_41808().method_41748(70);
            });
        }

        // The HUD with XP and a part-filled kakuja gauge, then the kakuja toggled.
        if (scene("ranks")) {
            step(null, 30, mc -> {
                hideGui = false;
                camera = class_5498.field_26665;
                sideCamera(mc, false);
                cmd(mc, "gamerule sendCommandFeedback false");
                cmd(mc, "tp @s 0.5 -60 0.5 0 0");
                face(mc, 0f, 4f, 0f);
                cmd(mc, "gamemode survival @s");
                cmd(mc, "time set noon");
                server(mc, sp -> {
                    become(sp, KaguneKind.RIZE, 15);
                    GhoulData data = Kagune.data(sp);
                    // addXp(120) and addKakuja(62) on the level-15 data, so the HUD shot shows
                    // part-filled values.
                    data.addXp(120);
                    data.addKakuja(62);
                });
            });
            step("ranks_hud", 50, mc -> {});
            // The toggle runs 2 ticks after the HUD shot, and the two half shots follow 43 and 75
            // ticks after it.
            step(null, 2, mc -> server(mc, sp -> Kagune.toggleKakuja(sp)));
            step("ranks_half_1", 40, mc -> {});
            step("ranks_half_2", 30, mc -> {});
            step(null, 10, mc -> {
                cmd(mc, "gamemode creative @s");
                server(mc, sp -> Kagune.retract(sp, false));
            });
        }

        // Kagune against the world: open space, a wall, a ceiling, a ledge,
        // strikes into a wall, and the reaction to taking damage.
        if (scene("physics")) {
            // The name physics also selects the earlier per-kind physics block, so naming it runs
            // both, that one first.
            step(null, 30, mc -> {
                hideGui = true;
                sideCamera(mc, true);
                mc.field_1690.method_41808().method_41748(60);
                cmd(mc, "gamerule sendCommandFeedback false");
                cmd(mc, "tp @s 0.5 -60 0.5 0 0");
                face(mc, 0f, 4f, 0f);
                cmd(mc, "gamemode survival @s");
                cmd(mc, "time set noon");
                cmd(mc, "clear @s");
                server(mc, sp -> {
                    become(sp, STRIKE_KIND, 30);
                    Kagune.data(sp).addRc(1000f);
                });
            });
            step("phys_open", 60, mc -> {});
            // A smooth-stone wall at x -2, from z -4 to 5 and y -60 to -55, beside the player.
            step(null, 2, mc -> cmd(mc, "fill -2 -60 -4 -2 -55 5 minecraft:smooth_stone"));
            step("phys_wall_1", 30, mc -> {});
            step("phys_wall_2", 20, mc -> {});
            step(null, 2, mc -> {
                cmd(mc, "fill -2 -60 -4 -2 -55 5 minecraft:air");
                // The wall is replaced by a 7-by-9 ceiling at y -57, three blocks above the floor
                // the player stands on.
                cmd(mc, "fill -3 -57 -4 3 -57 4 minecraft:smooth_stone");
            });
            step("phys_ceiling_1", 30, mc -> {});
            step("phys_ceiling_2", 20, mc -> {});
            step(null, 2, mc -> {
                cmd(mc, "fill -3 -57 -4 3 -57 4 minecraft:air");
                // A three-block pillar at (0, 0), with the player moved on top of it at y -57 for
                // the ledge shots.
                cmd(mc, "fill 0 -60 0 0 -58 0 minecraft:smooth_stone");
                cmd(mc, "tp @s 0.5 -57 0.5 0 0");
                face(mc, 0f, 4f, 0f);
            });
            step("phys_ledge_1", 30, mc -> {});
            step("phys_ledge_2", 20, mc -> {});
            step(null, 2, mc -> {
                cmd(mc, "fill 0 -60 0 0 -58 0 minecraft:air");
                cmd(mc, "tp @s 0.5 -60 0.5 0 0");
                face(mc, 0f, 4f, 0f);
                // A wall at z 3 from x -3 to 4 and y -60 to -56, in front of the player, for the
                // strikes into it.
                cmd(mc, "fill -3 -60 3 4 -56 3 minecraft:smooth_stone");
            });
            step(null, 40, mc -> {});
            for (int blow = 0; blow < 3; blow++) {
                int which = blow;
                // Each blow is followed by five shots 4 ticks apart, the first saved 5 ticks after
                // the blow.
                step(null, 0, mc -> mc.field_1724.method_6104(class_1268.field_5808));
                for (int f = 0; f < 5; f++) {
                    step("phys_into_wall" + which + "_" + f, 2, mc -> {});
                }
            }
            step(null, 30, mc -> cmd(mc, "fill -3 -60 3 4 -56 3 minecraft:air"));
            step(null, 20, mc -> {});
            // The player takes 2 points with method_48830() as the source. The eight hurt shots
            // are 4 ticks apart, the first 7 ticks after the damage.
            step(null, 2, mc -> server(mc, sp -> sp.method_5643(sp.method_48923().method_48830(), 2f)));
            for (int f = 0; f < 8; f++) {
                step("phys_hurt_" + f, 2, mc -> {});
            }
            step(null, 10, mc -> {
                cmd(mc, "gamemode creative @s");
                mc.field_1690.method_41808().method_41748(70);
                server(mc, sp -> Kagune.retract(sp, false));
            });
        }

        // Strikes and the first two abilities against a sturdy husk, frame by
        // frame; from the side, and in first person when filtered for.
        for (boolean fp : new boolean[] { false, true }) {
            // Two passes share this body. fp false gives the strike scene in the orbit side view;
            // fp true gives fpstrike in first person, with shot names beginning with fpstrike.
            String tag = fp ? "fpstrike" : "strike";
            // fpstrike is opt-in and runs only when named, while strike also runs in a full run.
            if (scene(tag) && (!fp || !ONLY.isEmpty())) {
                step(null, 30, mc -> {
                    hideGui = true;
                    // With fp true, orbit goes off and the next line sets first person. With fp
                    // false, orbit goes on, and sideCamera sets the back view itself.
                    sideCamera(mc, !fp);
                    if (fp) camera = class_5498.field_26664;
                    mc.field_1690.method_41808().method_41748(48);
                    cmd(mc, "gamerule sendCommandFeedback false");
                    cmd(mc, "tp @s 0.5 -60 0.5 0 0");
                    face(mc, 0f, 4f, 0f);
                    cmd(mc, "gamemode survival @s");
                    cmd(mc, "effect give @s minecraft:resistance 6000 255 true");
                    cmd(mc, "time set noon");
                    cmd(mc, "clear @s");
                    cmd(mc, "kill @e[type=minecraft:husk]");
                    // A husk with AI off, 400 health and full knockback resistance, so it stays in
                    // place through every blow and ability.
                    cmd(mc, "summon minecraft:husk 0.5 -60 3.6 {NoAI:1b,Rotation:[180f,0f],PersistenceRequired:1b,Health:400f,attributes:[{id:\"minecraft:generic.max_health\",base:400d},{id:\"minecraft:generic.knockback_resistance\",base:1d}]}");
                    server(mc, sp -> {
                        become(sp, STRIKE_KIND, 12);
                        Kagune.data(sp).addRc(1000f);
                    });
                });
                // 50 ticks after the setup so the release has finished before the first blow.
                step(null, 50, mc -> {});
                for (int blow = 0; blow < 3; blow++) {
                    int which = blow;
                    // Six shots 4 ticks apart follow each blow, the first 5 ticks after it.
                    step(null, 0, mc -> mc.field_1724.method_6104(class_1268.field_5808));
                    for (int f = 0; f < 6; f++) {
                        step(tag + "_hit" + which + "_" + f, 2, mc -> {});
                    }
                }
                // Only slots 0 and 1 are cast. Cooldowns and RC are refilled 30 ticks before each
                // cast, and the eight shots follow 4 ticks apart, the first 5 ticks after the
                // cast.
                for (int slot = 0; slot < 2; slot++) {
                    int which = slot;
                    step(null, 30, mc -> server(mc, sp -> {
                        Kagune.data(sp).clearCooldowns();
                        Kagune.data(sp).addRc(1000f);
                    }));
                    step(null, 0, mc -> server(mc, sp -> Abilities.cast(sp, which)));
                    for (int f = 0; f < 8; f++) {
                        step(tag + "_skill" + which + "_" + f, 2, mc -> {});
                    }
                }
                step(null, 10, mc -> {
                    cmd(mc, "kill @e[type=minecraft:husk]");
                    cmd(mc, "gamemode creative @s");
                    cmd(mc, "effect clear @s");
                    mc.field_1690.method_41808().method_41748(70);
                    server(mc, sp -> Kagune.retract(sp, false));
                });
            }
        }

        // Every ability open at level 45, per kind, cast at a fresh husk.
        if (scene("skills")) {
            step(null, 30, mc -> {
                hideGui = true;
                sideCamera(mc, true);
                mc.field_1690.method_41808().method_41748(70);
                cmd(mc, "gamerule sendCommandFeedback false");
                cmd(mc, "tp @s 0.5 -60 0.5 0 0");
                face(mc, 0f, 4f, 0f);
                cmd(mc, "gamemode survival @s");
                cmd(mc, "effect give @s minecraft:resistance 6000 255 true");
                cmd(mc, "time set noon");
                cmd(mc, "clear @s");
            });
            for (KaguneKind kind : KaguneKind.values()) {
                step(null, 40, mc -> {
                    cmd(mc, "kill @e[type=minecraft:husk]");
                    cmd(mc, "kill @e[type=bratavo:ukaku_shard]");
                    cmd(mc, "tp @s 0.5 -60 0.5 0 0");
                    face(mc, 0f, 4f, 0f);
                    cmd(mc, "summon minecraft:husk 0.5 -60 4.2 {NoAI:1b,Rotation:[180f,0f],PersistenceRequired:1b,Health:200f,attributes:[{id:\"minecraft:generic.max_health\",base:200d}]}");
                    server(mc, sp -> {
                        become(sp, kind, 45);
                        Kagune.data(sp).addRc(1000f);
                    });
                });
                for (Abilities.Def def : Abilities.pool(kind)) {
                    // Only the definitions in the kind's pool for which openAt(45) holds get
                    // steps. id is captured as a string, not a slot.
                    if (!def.openAt(45)) continue;
                    String id = def.id();
                    step(null, 30, mc -> {
                        cmd(mc, "tp @s 0.5 -60 0.5 0 0");
                        face(mc, 0f, 4f, 0f);
                        cmd(mc, "kill @e[type=minecraft:husk]");
                        // Each ability gets a freshly summoned 200-health husk, so the damage from
                        // the previous one does not carry over.
                        cmd(mc, "summon minecraft:husk 0.5 -60 4.2 {NoAI:1b,Rotation:[180f,0f],PersistenceRequired:1b,Health:200f,attributes:[{id:\"minecraft:generic.max_health\",base:200d}]}");
                        server(mc, sp -> {
                            Kagune.data(sp).clearCooldowns();
                            Kagune.data(sp).addRc(1000f);
                        });
                    });
                    // The slot is looked up by id through slotOf at cast time, after become has
                    // set level 45. Shots a, b and c are saved 10, 20 and 32 ticks after the cast.
                    step(null, 3, mc -> server(mc, sp -> Abilities.cast(sp, Abilities.slotOf(Kagune.data(sp), id))));
                    step("skill_" + kind.id() + "_" + id + "_a", 4, mc -> {});
                    step("skill_" + kind.id() + "_" + id + "_b", 8, mc -> {});
                    step("skill_" + kind.id() + "_" + id + "_c", 10, mc -> {});
                }
            }
            step(null, 10, mc -> {
                cmd(mc, "kill @e[type=minecraft:husk]");
                cmd(mc, "kill @e[type=bratavo:ukaku_shard]");
                cmd(mc, "gamemode creative @s");
                cmd(mc, "effect clear @s");
                server(mc, sp -> Kagune.retract(sp, false));
            });
        }

        // Kagune wrapping around the body while moving, in first and third person.
        if (scene("wrap")) {
            for (KaguneKind kind : new KaguneKind[] { KaguneKind.TSUKIYAMA, KaguneKind.NISHIKI }) {
                for (boolean first : new boolean[] { true, false }) {
                    // Shot prefix such as wrap_ plus the kind id with _fp or _tp.
                    String id = "wrap_" + kind.id() + (first ? "_fp" : "_tp");
                    step(null, 40, mc -> {
                        hideGui = true;
                        sideCamera(mc, !first);
                        // In third person, sideCamera(true) on the line before has already set
                        // camera to field_26665, so keeping camera keeps that value.
                        camera = first ? class_5498.field_26664 : camera;
                        mc.field_1690.method_41808().method_41748(70);
                        cmd(mc, "gamerule sendCommandFeedback false");
                        cmd(mc, "time set noon");
                        cmd(mc, "tp @s 0.5 -60 0.5");
                        // First person looks down at pitch 20 so the wrapped kagune is in view;
                        // third person uses 4.
                        face(mc, 0f, first ? 20f : 4f, 0f);
                        server(mc, sp -> become(sp, kind, 25));
                    });
                    step(id + "_idle", 2, mc -> {});
                    // Walk goes down 3 ticks after the idle shot, sprint 5 ticks after the step
                    // shot, and jump 16 ticks later; walk and sprint are both released in the land
                    // shot's action.
                    step(null, 1, mc -> mc.field_1690.field_1894.method_23481(true));
                    step(id + "_step", 3, mc -> {});
                    step(null, 1, mc -> mc.field_1690.field_1867.method_23481(true));
                    step(id + "_run", 14, mc -> {});
                    step(null, 1, mc -> mc.field_1690.field_1903.method_23481(true));
                    step(id + "_jump", 4, mc -> mc.field_1690.field_1903.method_23481(false));
                    step(id + "_air", 6, mc -> {});
                    step(id + "_land", 6, mc -> {
                        mc.field_1690.field_1894.method_23481(false);
                        mc.field_1690.field_1867.method_23481(false);
                    });
                    step(null, 12, mc -> server(mc, sp -> Kagune.retract(sp, false)));
                }
            }
        }

        // Every kind at a low and a high level, from behind and the front.
        if (scene("kinds")) {
            step(null, 30, mc -> {
                hideGui = true;
                sideCamera(mc, false);
                mc.field_1690.method_41808().method_41748(60);
                cmd(mc, "gamerule sendCommandFeedback false");
                cmd(mc, "tp @s 0.5 -60 0.5 0 0");
                face(mc, 0f, 4f, 0f);
                cmd(mc, "clear @s");
                cmd(mc, "time set noon");
            });
            for (KaguneKind kind : KaguneKind.values()) {
                for (int level : new int[] { 5, 45 }) {
                    String tag = kind.id() + "_" + (level < 10 ? "I" : "IV");
                    step(null, 40, mc -> {
                        camera = class_5498.field_26665;
                        cmd(mc, "tp @s 0.5 -60 0.5 0 0");
                        face(mc, 0f, 4f, 0f);
                        server(mc, sp -> become(sp, kind, level));
                    });
                    step("kind_" + tag + "_back", 4, mc -> {});
                    // The front camera is set in this shot's own action; the next iteration's
                    // setup switches back to the back view.
                    step("kind_" + tag + "_front", 10, mc -> camera = class_5498.field_26666);
                }
            }
            step(null, 6, mc -> server(mc, sp -> Kagune.retract(sp, false)));
        }

        // The Anteiku staff lined up, then the ghouls turning on the player.
        if (scene("staff")) {
            String[] who = { "touka", "nishiki" };
            step(null, 30, mc -> {
                hideGui = true;
                sideCamera(mc, false);
                camera = class_5498.field_26664;
                mc.field_1690.method_41808().method_41748(60);
                cmd(mc, "gamerule sendCommandFeedback false");
                cmd(mc, "tp @s 0.5 -59 -3.5 0 8");
                face(mc, 0f, 8f, 0f);
                cmd(mc, "clear @s");
                cmd(mc, "gamemode survival @s");
                cmd(mc, "effect give @s minecraft:resistance 600 255 true");
                cmd(mc, "time set noon");
                server(mc, sp -> Kagune.retract(sp, false));
                for (int i = 0; i < who.length; i++) {
                    // Touka at x -1.5 and Nishiki at 1.5, three blocks apart, followed by
                    // Yoshimura at 3.5 and a villager at 5.0, all with AI off in one row at z 4.5.
                    cmd(mc, "summon bratavo:ghoul " + (-1.5 + i * 3.0) + " -60 4.5 {Boss:\"" + who[i]
                            + "\",NoAI:1b,Rotation:[180f,0f]}");
                }
                cmd(mc, "summon bratavo:yoshimura 3.5 -60 4.5 {NoAI:1b,Rotation:[180f,0f]}");
                cmd(mc, "summon minecraft:villager 5.0 -60 4.5 {NoAI:1b,Rotation:[180f,0f]}");
            });
            step("staff_calm", 30, mc -> {});
            step(null, 5, mc -> {
                // A narrow 40 field of view from in front of Yoshimura for the manager shot; the
                // following step restores 60 and the first position.
                cmd(mc, "tp @s 3.5 -59 1.0 0 6");
                face(mc, 0f, 6f, 0f);
                mc.field_1690.method_41808().method_41748(40);
            });
            step("staff_manager", 15, mc -> {});
            step(null, 5, mc -> {
                mc.field_1690.method_41808().method_41748(60);
                cmd(mc, "tp @s 0.5 -59 -3.5 0 8");
                face(mc, 0f, 8f, 0f);
            });
            // method_5980(sp) on each GhoulEntity only; the Yoshimura and villager in the row are
            // left alone.
            step(null, 10, mc -> server(mc, sp -> {
                for (GhoulEntity one : sp.method_51469().method_18467(
                        GhoulEntity.class, sp.method_5829().method_1014(16))) one.method_5980(sp);
            }));
            step("staff_kagune", 40, mc -> {});
            step(null, 10, mc -> {
                // The player moves behind the row and faces 180 for the back shot, then moves to a
                // closer angle at 150.
                cmd(mc, "tp @s 0.5 -59 12.5 180 8");
                face(mc, 180f, 8f, 180f);
            });
            step("staff_kagune_back", 20, mc -> {});
            step(null, 10, mc -> {
                cmd(mc, "tp @s -2.0 -59 9.0 150 10");
                face(mc, 150f, 10f, 150f);
                mc.field_1690.method_41808().method_41748(40);
            });
            step("staff_kagune_close", 20, mc -> {});
            step(null, 10, mc -> {
                cmd(mc, "kill @e[type=bratavo:ghoul]");
                cmd(mc, "kill @e[type=bratavo:yoshimura]");
                cmd(mc, "kill @e[type=minecraft:villager]");
                cmd(mc, "kill @e[type=minecraft:item]");
                cmd(mc, "gamemode creative @s");
                cmd(mc, "effect clear @s");
                mc.field_1690.method_41808().method_41748(70);
            });
        }

        // The feeding view at fixed poses.
        if (scene("feed") && !ONLY.isEmpty()) {
            step(null, 30, mc -> {
                hideGui = false;
                sideCamera(mc, false);
                camera = class_5498.field_26664;
                mc.field_1690.method_41808().method_41748(70);
                cmd(mc, "gamerule sendCommandFeedback false");
                cmd(mc, "tp @s 0.5 -60 0.5 0 30");
                face(mc, 0f, 30f, 0f);
                cmd(mc, "time set noon");
                server(mc, sp -> {
                    become(sp, KaguneKind.RIZE, 10);
                    Kagune.retract(sp, false);
                });
            });
            // Four fixed poses. Chat is cleared in every pose's action so it stays out of each
            // shot.
            for (int t : new int[] { 1, 3, 4, 6 }) {
                step("feed_" + t, 6, mc -> {
                    mc.field_1705.method_1743().method_1808(false);
                    FeedView.devPose(t);
                });
            }
            // FeedView.devPose(-1) is the last call of the scene, made after the four poses.
            step(null, 2, mc -> FeedView.devPose(-1));
        }

        // Touka's wings at a low and a high level, both ghouls targeting a
        // distant armor stand.
        if (scene("wings")) {
            String[] boss = { "touka", "touka" };
            // level[i] goes to the i-th ghoul once sorted west to east, so the left one gets 5 and
            // the right one 45.
            int[] level = { 5, 45 };
            step(null, 30, mc -> {
                hideGui = true;
                sideCamera(mc, false);
                camera = class_5498.field_26664;
                mc.field_1690.method_41808().method_41748(70);
                cmd(mc, "gamerule sendCommandFeedback false");
                cmd(mc, "tp @s 0.5 -57 14.5 180 14");
                face(mc, 180f, 14f, 180f);
                cmd(mc, "clear @s");
                cmd(mc, "gamemode creative @s");
                cmd(mc, "time set noon");
                server(mc, sp -> Kagune.retract(sp, false));
                // An invulnerable armor stand with no gravity 40 blocks behind, tagged
                // wings_target, as the distant target.
                cmd(mc, "summon minecraft:armor_stand 0.5 -60 -40 {Invulnerable:1b,NoGravity:1b,Tags:[\"wings_target\"]}");
                for (int i = 0; i < boss.length; i++) {
                    // Two Touka ghouls at x -10 and -3 (-10 + 7i), both with AI off.
                    cmd(mc, "summon bratavo:ghoul " + (-10.0 + i * 7.0) + " -60 4.5 {Boss:\"" + boss[i]
                            + "\",NoAI:1b,Rotation:[180f,0f]}");
                }
            });
            // Ghouls sorted west to east get the levels in order.
            step(null, 10, mc -> server(mc, sp -> {
                // The target is the first armor stand within 64 blocks, or null when none is
                // found, in which case method_5980 receives null.
                class_1309 target = sp.method_51469()
                        .method_18467(class_1531.class, sp.method_5829().method_1014(64)).stream().findFirst()
                        .orElse(null);
                List<GhoulEntity> row = new ArrayList<>(sp.method_51469()
                        .method_18467(GhoulEntity.class, sp.method_5829().method_1014(32)));
                row.sort(Comparator.comparingDouble(class_1297::method_23317));
                // Both bounds are checked, so extra ghouls are left untouched and a missing one
                // only shortens the loop. setKagune keeps each ghoul's own kaguneKind and changes
                // only the level.
                for (int i = 0; i < row.size() && i < level.length; i++) {
                    row.get(i).setKagune(row.get(i).kaguneKind(), level[i]);
                    row.get(i).method_5980(target);
                }
            }));
            step("wings_back", 50, mc -> {});
            step(null, 10, mc -> {
                cmd(mc, "tp @s -6.5 -59 9.5 180 6");
                face(mc, 180f, 6f, 180f);
                mc.field_1690.method_41808().method_41748(50);
            });
            step("wings_touka", 20, mc -> {});
            step(null, 10, mc -> {
                cmd(mc, "kill @e[type=bratavo:ghoul]");
                cmd(mc, "kill @e[type=minecraft:armor_stand]");
                mc.field_1690.method_41808().method_41748(70);
            });
        }

        // The factions: Aogiri ghouls, CCG investigators, the Yamori boss in
        // a fight, and Yoshimura provoked.
        if (scene("factions")) {
            step(null, 30, mc -> {
                hideGui = true;
                sideCamera(mc, false);
                camera = class_5498.field_26664;
                mc.field_1690.method_41808().method_41748(50);
                cmd(mc, "gamerule sendCommandFeedback false");
                cmd(mc, "tp @s 0.5 -60 0.5 0 2");
                face(mc, 0f, 2f, 0f);
                cmd(mc, "clear @s");
                cmd(mc, "gamemode survival @s");
                cmd(mc, "effect give @s minecraft:resistance 600 255 true");
                cmd(mc, "time set noon");
                server(mc, sp -> Kagune.retract(sp, false));
                // Three Aogiri ghouls with AI off and Look 0, 1 and 2; the middle one has Officer
                // set.
                cmd(mc, "summon bratavo:ghoul -2.0 -60 6.0 "
                        + "{Tier:\"aogiri\",NoAI:1b,Rotation:[180f,0f],Look:0}");
                cmd(mc, "summon bratavo:ghoul 0.5 -60 5.5 "
                        + "{Tier:\"aogiri\",Officer:1b,NoAI:1b,Rotation:[180f,0f],Look:1}");
                cmd(mc, "summon bratavo:ghoul 3.0 -60 6.0 "
                        + "{Tier:\"aogiri\",NoAI:1b,Rotation:[180f,0f],Look:2}");
            });
            step("faction_aogiri", 30, mc -> {});
            step(null, 10, mc -> server(mc, sp -> {
                for (GhoulEntity one : sp.method_51469().method_18467(
                        GhoulEntity.class, sp.method_5829().method_1014(16))) one.method_5980(sp);
            }));
            step("faction_aogiri_out", 40, mc -> {});
            step(null, 10, mc -> {
                cmd(mc, "kill @e[type=bratavo:ghoul]");
                // Three investigators of rank 0, 3 and 5 with AI off; the rightmost is turned to
                // 150 instead of 180.
                cmd(mc, "summon bratavo:investigator -1.5 -60 5.0 "
                        + "{Rank:0,NoAI:1b,Rotation:[180f,0f],Face:0}");
                cmd(mc, "summon bratavo:investigator 1.0 -60 5.0 "
                        + "{Rank:3,NoAI:1b,Rotation:[180f,0f],Face:1}");
                cmd(mc, "summon bratavo:investigator 3.5 -60 5.0 "
                        + "{Rank:5,NoAI:1b,Rotation:[150f,0f],Face:2}");
            });
            step(null, 10, mc -> server(mc, sp -> {
                for (InvestigatorEntity one : sp.method_51469().method_18467(
                        InvestigatorEntity.class, sp.method_5829().method_1014(16))) one.method_5980(sp);
            }));
            step("faction_ccg", 30, mc -> {});
            // The Yamori boss fighting the player, side view.
            step(null, 10, mc -> {
                cmd(mc, "kill @e[type=bratavo:investigator]");
                cmd(mc, "kill @e[type=minecraft:item]");
                cmd(mc, "tp @s 0.5 -60 0.5 0 2");
                sideCamera(mc, true);
                mc.field_1690.method_41808().method_41748(70);
                // The Yamori boss with AI, 8 blocks away, side view at field of view 70; it is
                // targeted at the player one step later.
                cmd(mc, "summon bratavo:ghoul 0.5 -60 8.0 "
                        + "{Boss:\"yamori\",Rotation:[180f,0f],Look:8}");
            });
            step(null, 10, mc -> server(mc, sp -> {
                for (GhoulEntity one : sp.method_51469().method_18467(
                        GhoulEntity.class, sp.method_5829().method_1014(16))) one.method_5980(sp);
            }));
            // Eight fight shots 11 ticks apart.
            for (int i = 0; i < 8; i++) {
                step("faction_jason_" + i, 9, mc -> {});
            }
            // Yoshimura, provoked by a light hit from the player.
            step(null, 10, mc -> {
                cmd(mc, "kill @e[type=bratavo:ghoul]");
                cmd(mc, "kill @e[type=minecraft:item]");
                sideCamera(mc, false);
                camera = class_5498.field_26664;
                mc.field_1690.method_41808().method_41748(50);
                cmd(mc, "tp @s 0.5 -60 0.5 0 2");
                cmd(mc, "summon bratavo:yoshimura 0.5 -60 9.0 "
                        + "{Rotation:[180f,0f],NoAI:1b}");
            });
            step(null, 20, mc -> server(mc, sp -> {
                for (YoshimuraEntity manager : sp.method_51469().method_18467(
                        YoshimuraEntity.class, sp.method_5829().method_1014(16))) {
                    // A 1-point hit from the player on each YoshimuraEntity within 16 blocks; this
                    // Yoshimura was summoned with AI off.
                    manager.method_5643(sp.method_48923().method_48802(sp), 1f);
                }
            }));
            step("faction_owl", 50, mc -> {});
            step(null, 10, mc -> {
                cmd(mc, "kill @e[type=bratavo:yoshimura]");
                cmd(mc, "kill @e[type=bratavo:ukaku_shard]");
                cmd(mc, "gamemode creative @s");
                cmd(mc, "effect clear @s");
                mc.field_1690.method_41808().method_41748(70);
            });
        }

        // The HUD in its states: withdrawn, released, casting, a locked
        // ability at a low level, a high level, and starving.
        if (scene("hud")) {
            step(null, 30, mc -> {
                hideGui = false;
                sideCamera(mc, false);
                camera = class_5498.field_26664;
                face(mc, 0f, 10f, 0f);
                cmd(mc, "gamemode survival @s");
                cmd(mc, "gamerule sendCommandFeedback false");
                // The cleared inventory is filled with the items below so the hotbar in the HUD
                // shots is the same on every run.
                cmd(mc, "clear @s");
                // A sample hotbar of the mod's items.
                cmd(mc, "give @s bratavo:human_flesh 5");
                cmd(mc, "give @s bratavo:coffee 2");
                cmd(mc, "give @s bratavo:kakuhou");
                cmd(mc, "give @s bratavo:mask_kaneki");
                cmd(mc, "give @s bratavo:quinque");
                cmd(mc, "give @s bratavo:q_bullet 12");
                // Seven experience levels fill the vanilla bar in the HUD shots.
                cmd(mc, "experience set @s 7 levels");
                server(mc, sp -> {
                    become(sp, KaguneKind.RIZE, 22);
                    Kagune.retract(sp, false);
                    Kagune.data(sp).clearHeat();
                });
            });
            step("hud_withdrawn", 20, mc -> {});
            step(null, 25, mc -> server(mc, sp -> {
                Kagune.release(sp);
                Kagune.data(sp).addRc(-200f); // show RC below max
            }));
            step("hud_released", 6, mc -> {});
            // Casts slot 1, 8 ticks after the released shot; the cast shot follows 32 ticks later.
            step(null, 6, mc -> server(mc, sp -> Abilities.cast(sp, 1)));
            step("hud_cast", 30, mc -> {});
            // TOUKA at level 4 for the locked-ability shot, then RIZE at 45 for the kakuja shot.
            step(null, 30, mc -> server(mc, sp -> become(sp, KaguneKind.TOUKA, 4)));
            step("hud_locked", 20, mc -> {});
            step(null, 50, mc -> server(mc, sp -> become(sp, KaguneKind.RIZE, 45)));
            step("hud_kakuja", 20, mc -> {});
            // Calls method_7580(3) on sp.method_7344() for the starving shot.
            step(null, 20, mc -> server(mc, sp -> sp.method_7344().method_7580(3)));
            step("hud_starving", 30, mc -> {});
            step(null, 10, mc -> cmd(mc, "gamemode creative @s"));
        }

        // Over-the-shoulder view: bare, with the RIZE kagune, and with Yamori's.
        if (scene("shoulder") && !ONLY.isEmpty()) {
            step(null, 30, mc -> {
                hideGui = false;
                sideCamera(mc, false);
                camera = class_5498.field_26665;
                face(mc, 0f, 8f, 0f);
                // become releases, so the retract right after it gives the bare shot with nothing
                // out.
                server(mc, sp -> { become(sp, KaguneKind.RIZE, 22); Kagune.retract(sp, false); });
            });
            step("shoulder_bare", 30, mc -> {});
            step(null, 40, mc -> server(mc, sp -> Kagune.release(sp)));
            step("shoulder_kagune", 10, mc -> {});
            // become switches to YAMORI at 22 and releases, the step after releases again, and the
            // Yamori shot follows 11 ticks later.
            step(null, 30, mc -> server(mc, sp -> become(sp, KaguneKind.YAMORI, 22)));
            step(null, 40, mc -> server(mc, sp -> Kagune.release(sp)));
            step("shoulder_yamori", 10, mc -> {});
        }

        // Stop the client once every scene has run.
        step(null, 10, mc -> mc.method_1592());
    }

    /**
     * Copied by tick into mc.field_1690.field_1842 on every tick once the world is up, so a step
     * that sets it affects all later frames until another step changes it.
     */
    private static boolean hideGui = true;
    /**
     * Wanted perspective. tick calls method_31043 only when method_31044() differs from it, so a
     * step only assigns this field and the change shows from the next tick.
     */
    private static class_5498 camera = class_5498.field_26664;

    /**
     * Reports the gate read once from the property when the class loads.
     */
    public static boolean enabled() {
        return ENABLED;
    }

    /**
     * True only when the property is on and the current scene has turned orbit mode on through
     * sideCamera.
     */
    public static boolean orbiting() {
        return ENABLED && orbit;
    }

    /** Current camera yaw (deg) of the orbit camera. */
    public static float orbitYaw() {
        // Set by the vanish, forms, logo and front scenes and returned to 68 at the end of each.
        return orbitYawDeg;
    }

    /**
     * Default 68, which the scenes that change the yaw restore before they end.
     */
    private static float orbitYawDeg = 68f;
    /**
     * Default 5.5. vanish takes it to 1.2 and 34, forms to 9.5, logo to 4.6 and front to 4.2, and
     * each returns it to 5.5.
     */
    private static float orbitFar = 5.5f;

    /** Fixed downward tilt of the orbit camera. */
    public static float orbitPitch() {
        // A constant; unlike yaw, distance and look offset, no scene changes the pitch.
        return 8f;
    }

    /** Distance of the orbit camera from the player. */
    public static float orbitDistance() {
        return orbitFar;
    }

    /** Look offset (deg) of the orbit camera. */
    public static float orbitLook() {
        return orbitLookDeg;
    }

    /**
     * Default 0; only the vanish scene sets other values, from -78 up to 180.
     */
    private static float orbitLookDeg = 0f;

    /**
     * Carries the structure position between locate steps: set with y 200 when found, then given
     * the ground height, and null when the search found nothing.
     */
    private static class_2338 located;

    /**
     * mc is not used. Turning on also sets camera to field_26665; turning off clears only orbit,
     * so callers that turn it off and want another view set camera themselves.
     */
    private static void sideCamera(class_310 mc, boolean on) {
        // Orbit mode goes with the third-person back view.
        orbit = on;
        if (on) camera = class_5498.field_26665;
    }

    /**
     * Does nothing without a client player. yaw goes to method_36456 and field_5982, pitch to
     * method_36457 and field_6004, yaw again to method_5847 and field_6259, and bodyYaw to
     * field_6283 and field_6220. This split lets the quarter view pass yaw 48 with body 0, while
     * face(mc, 110f, 6f, 110f) turns all of them together.
     */
    private static void face(class_310 mc, float yaw, float pitch, float bodyYaw) {
        if (mc.field_1724 == null) return;
        mc.field_1724.method_36456(yaw);
        mc.field_1724.field_5982 = yaw;
        mc.field_1724.method_36457(pitch);
        mc.field_1724.field_6004 = pitch;
        mc.field_1724.method_5847(yaw);
        mc.field_1724.field_6259 = yaw;
        mc.field_1724.field_6283 = bodyYaw;
        mc.field_1724.field_6220 = bodyYaw;
    }

    /**
     * Called inside server() actions, on the server thread. Any active kagune is retracted first;
     * then born, species, kind and level are set, exhaustion and cooldowns are cleared, and the
     * kagune is released last, so each call ends with a fresh release at the given kind and level.
     */
    private static void become(class_3222 sp, KaguneKind type, int level) {
        GhoulData data = Kagune.data(sp);
        if (data.isKaguneActive()) Kagune.retract(sp, false);
        data.setBorn(true);
        data.setSpecies(Species.GHOUL);
        data.setKind(type);
        data.setLevel(level);
        data.setExhaustedUntil(0);   // clear any exhaustion
        data.clearCooldowns();
        Kagune.release(sp);
    }

    /** Which kagune the strike and stance shots wear (-Dbratavo.devshots.kind). */
    private static final KaguneKind STRIKE_KIND = KaguneKind
            .byId(System.getProperty("bratavo.devshots.kind", "kaneki"));

    /**
     * With no filter, every scene is built. Otherwise the property is split on commas and each
     * name must match exactly, so names are listed without spaces, as in
     * -Dbratavo.devshots.only=cafe,ward. An unknown name builds nothing beyond the setup step and
     * the final step. Scenes that also test !ONLY.isEmpty() are opt-in: they run only when named
     * and never in a full run.
     */
    private static boolean scene(String name) {
        // The property is split anew on each call; calls happen while the script is built and once
        // more from createWorld.
        return ONLY.isEmpty() || List.of(ONLY.split(",")).contains(name);
    }

    /**
     * Only appends. All timing comes from the order of these calls and each step's delay.
     */
    private static void step(String shot, int delay, Consumer<class_310> action) {
        STEPS.add(new Step(shot, delay, action));
    }

    /**
     * Runs at the end of each client tick. With no world or player it only watches for the
     * class_442 screen to start the world. Otherwise it closes any screen, applies hideGui and
     * camera, drains the mod's keys, then moves the script by at most one phase. A step of delay d
     * spans d + 2 ticks: action, d ticks of waiting, then shot and advance.
     */
    private static void tick(class_310 mc) {
        if (mc.field_1687 == null || mc.field_1724 == null) {
            // requested keeps createWorld from being called again on the ticks while the new world
            // is still loading.
            if (!requested && mc.field_1755 instanceof class_442) {
                requested = true;
                createWorld(mc);
            }
            return;
        }

        if (mc.field_1755 != null) mc.method_1507(null); // keep chat/menus out of frame
        mc.field_1690.field_1842 = hideGui;
        if (mc.field_1690.method_31044() != camera) mc.field_1690.method_31043(camera);
        // Drain the mod's key presses so no stray input acts mid-scene.
        while (GhoulClient.RELEASE_KEY.method_1436()) {}
        // The keys are drained every tick before the script logic runs, including the ticks spent
        // waiting.
        for (class_304 key : GhoulClient.ABILITY_KEYS) while (key.method_1436()) {}

        // Counted from the first tick that sees both world and player, 60 ticks pass before step 0
        // runs its action.
        if (stage < 0) {      // the world loads while this counts down
            stage = 0;
            wait = 60;
            return;
        }
        if (wait > 0) {
            wait--;
            return;
        }
        // Once past the last step nothing more is run here; the script's own final step stops the
        // client.
        if (stage >= STEPS.size()) return;

        // Each step first runs its action, then after its delay takes the shot.
        Step step = STEPS.get(stage);
        if (!acted) {
            acted = true;
            // The action runs on the client thread; work it hands to server() runs later on the
            // server thread, which is why the wait follows the action and not the shot.
            step.action.accept(mc);
            wait = step.delay;
        } else {
            if (step.shot != null) {
                // Saves a frame from mc.method_1522() under mc.field_1697 as devshots_ followed by
                // the shot name and .png, and ignores the message callback. Two steps with the
                // same name give the same file name.
                class_318.method_22690(mc.field_1697, "devshots_" + step.shot + ".png", mc.method_1522(), msg -> {});
            }
            // The next step's action runs on the following tick, so delay 0 still leaves one tick
            // between an action and its shot.
            stage++;
            acted = false;
        }
    }

    /**
     * Title screen -> a fresh dev world, replacing any previous one: superflat,
     * or default terrain when the locate scene is requested.
     */
    private static void createWorld(class_310 mc) {
        // The folder under mc.field_1697/saves named WORLD is deleted before the new world is
        // created, so nothing from an earlier run remains in it.
        Path dir = mc.field_1697.toPath().resolve("saves").resolve(WORLD);
        deleteRecursively(dir);
        class_1928 rules = new class_1928();
        // class_1940 gets the world name, class_1934.field_9220, false, class_1267.field_5805,
        // true, fresh rules from class_1928 and class_7712.field_40260.
        class_1940 settings = new class_1940(WORLD, class_1934.field_9220,
                false, class_1267.field_5805, true, rules, class_7712.field_40260);
        // Locate scenes need real terrain with generated structures.
        boolean real = scene("locate") && !ONLY.isEmpty();
        // Real terrain uses seed 20261009L with the flag true, and the flat world uses 42L with
        // false. The lambda picks the preset through class_7924.field_41250, and the current
        // screen mc.field_1755 is passed last.
        mc.method_41735().method_41895(WORLD, settings, new class_5285(real ? 20261009L : 42L, real, false),
            registries -> registries.method_30530(class_7924.field_41250)
                    .method_40290(real ? class_5317.field_25050 : class_5317.field_25054)
                    .comp_349().method_45546(),
                mc.field_1755);
    }

    /**
     * Returns at once when the folder is missing. Files.walk lists a folder before its contents;
     * sorting in reverse puts each path before its parent, so files and subfolders are deleted
     * before the folder holding them. Each IOException is swallowed, so a failed delete leaves
     * files behind with no message and world creation still goes on.
     */
    private static void deleteRecursively(Path dir) {
        if (!Files.exists(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> {
                try {
                    Files.delete(p);
                } catch (IOException ignored) {
                }
            });
        } catch (IOException ignored) {
        }
    }

    // ---- actions (run on the integrated server's thread) ----------------------

    private static void cmd(class_310 mc, String command) {
        // Queued through server() and run on the server thread with the source from
        // sp.method_5671().method_9206(4). The command therefore runs after the calling action has
        // returned, and nothing is reported back to the step.
        server(mc, sp -> sp.field_13995.method_3734().method_44252(
                sp.method_5671().method_9206(4), command));
    }

    /** Run {@code action} with the player, on the integrated server's thread. */
    private static void server(class_310 mc, Consumer<class_3222> action) {
        // Returns without doing anything when there is no integrated server or no client player.
        // Only the player's UUID crosses threads; the server looks the player up again when the
        // task runs and skips the action when that lookup gives null.
        class_1132 server = mc.method_1576();
        if (server == null || mc.field_1724 == null) return;
        UUID id = mc.field_1724.method_5667();
        server.execute(() -> {
            class_3222 sp = server.method_3760().method_14602(id);
            if (sp != null) action.accept(sp);
        });
    }
}
