/*
 * Loads body animation clips on every resource reload into one shared name-to-clip map, and plays
 * them per entity id through blend slots that cross-fade from the outgoing pose to the incoming
 * one. Each client tick, tick picks a stance clip for every player from its kagune visual and
 * parkour state, starts or retires it, advances all slots and the locomotion layer, and prunes
 * slots that are inactive or whose id no longer resolves to a class_1309. Render-time methods
 * (pose, turnBody, poseGeo, joints, elbow, the arm readers and cameraRide) read the same slots
 * with a partial tick, with procedural locomotion applied first so clip values replace it. A
 * separate smoothed lameness map drives the hurt limp on legs, head, arms and trunk. All state is
 * static and keyed by entity id, and a reload empties both the clip map and the slots.
 */
package com.bratavo.client.anim;

import com.bratavo.BrataVo;
import com.bratavo.client.Parkour;
import com.bratavo.client.geo.GeoModel;
import com.bratavo.client.kagune.ClientKagune;
import com.bratavo.client.kagune.KaguneVisual;
import com.bratavo.client.mask.KakujaPhysics;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.ghoul.Body;
import com.bratavo.ghoul.KaguneBody;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneMotion;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.class_7833;

/*
 * Ghoul body animation. Clips are loaded from the body_clips resource folder,
 * either as plain clip JSON or as Bedrock/Blockbench animation files carrying
 * "animations". Each entity plays clips in a slot that cross-fades from the
 * outgoing pose to the new one.
 *
 * Parts: 0 whole body (waist), 1 head, 2 right arm, 3 left arm, 4 right leg,
 * 5 left leg, 6..9 elbow/knee bends, 10 extra joint rotations.
 */
@Environment(EnvType.CLIENT)
public final class GhoulAnimations {
    // Stance clip names picked by the per-tick state machine.
    private static final String IDLE = "kagune_idle";
    private static final String WALK = "kagune_walk";
    private static final String RUN = "kagune_run";
    private static final String CROUCH = "kagune_crouch";
    private static final String AIR = "kagune_air";
    private static final String KOUKAKU_IDLE = "koukaku_idle", KOUKAKU_WALK = "koukaku_walk",
            KOUKAKU_RUN = "koukaku_run", KOUKAKU_CROUCH = "koukaku_crouch", KOUKAKU_AIR = "koukaku_air";
    private static final String UKAKU_IDLE = "ukaku_idle", UKAKU_WALK = "ukaku_walk",
            UKAKU_RUN = "ukaku_run", UKAKU_CROUCH = "ukaku_crouch", UKAKU_AIR = "ukaku_air";
    private static final String BLOCK = "kagune_block";
    private static final String KOUKAKU_BLOCK = "koukaku_block";
    private static final String UKAKU_BLOCK = "ukaku_block";
    private static final String CRAWL = "kagune_crawl";
    private static final String CLIMB = "kagune_climb";
    private static final String WALL_CLING = "kagune_wall_cling";
    /**
     * Entity id to the stance clip started for it. An entry marks the slot's current clip as a
     * stance rather than a one-shot; it is removed when play starts a one-shot, when no stance is
     * wanted any more, or when the entity's slot is gone.
     */
    private static final Map<Integer, String> STANCE = new HashMap<>();


    private GhoulAnimations() {}

    /**
     * Clip name to parsed clip, rebuilt on every reload. A name ending in "_fp" holds the
     * first-person variant that start attaches to the clip of the same base name.
     */
    private static final Map<String, Clip> CLIPS = new HashMap<>();
    /**
     * Entity id (method_5628) to blend slot. Only start creates entries; tick removes them once
     * inactive or once the id no longer resolves to a class_1309 in the world.
     */
    private static final Map<Integer, Slot> SLOTS = new HashMap<>();
    /**
     * While true, joints returns null and pose and limp return at once, leaving the model as it
     * is.
     */
    public static boolean firstPersonHand;
    /**
     * 0.31415927 rad is 18 degrees; elbow returns it when no clip plays, and passes it as the
     * current value otherwise.
     */
    public static final float REST_ELBOW = 0.31415927F;

    /** Per-entity blend state: the active clip plus the pose being eased out of. */
    @Environment(EnvType.CLIENT)
    private static final class Slot {
        /**
         * now is the clip blended toward and from the outgoing one, kept only while fading. Either
         * may be null; a null now makes the blend end at the caller's current value, which is how
         * a slot eases back to rest.
         */
        Clip.Playing now, from;
        /**
         * fade counts ticks since replace and stops at fadeLength; value turns fade plus partial
         * into the blend progress.
         */
        int fade, fadeLength;

        /**
         * The old now becomes from whether or not it was still running, and the fade restarts.
         * Example: replace(null, 5) eases from the old pose to the model's own pose over 5 ticks.
         */
        void replace(Clip.Playing next, int length) {
            from = now;
            now = next;
            fade = 0;
            fadeLength = length;
        }

        boolean fading() {
            return fade < fadeLength;
        }

        /**
         * A slot whose new clip has finished and whose fade is over or whose outgoing clip has
         * stopped counts as inactive, and tick then removes it.
         */
        boolean active() {
            return (now != null && now.running) || (fading() && from != null && from.running);
        }

        /**
         * Both clips advance every tick, including the outgoing one, so it keeps moving while it
         * fades out. With fadeLength 5, fade climbs 1..5 over five ticks and the sixth tick drops
         * from.
         */
        void tick() {
            if (now != null) now.tick();
            if (from != null) from.tick();
            if (fade < fadeLength) fade++;
            else from = null;
        }

        /** Eased blend between the outgoing pose and this frame's pose. */
        float value(int part, int axis, float current, float partial) {
            // Without an incoming clip the target is the caller's current value, so the blend ends
            // on the model's own pose.
            float to = now != null ? now.sample(part, axis, current, partial) : current;
            if (!fading()) return to;
            float source = from != null ? from.sample(part, axis, current, partial) : current;
            // Example: fadeLength 5, fade 2, partial 0.5 gives progress 0.5; the clamp keeps
            // partial ticks from pushing progress past 1.
            float progress = Math.min((fade + partial) / fadeLength, 1f);
            // Rotations blend along the shortest way round.
            if (axis >= 3 && axis < 6) to = source + Clip.shortest(to - source);
            // The progress is shaped by Clip.Ease curve 2 before the blend weight is applied
            // between source and target.
            return class_3532.method_16439(Clip.Ease.apply(2, progress), source, to);
        }
    }

    /**
     * Must run once at client start-up; CLIPS is filled only by the reload listener registered
     * here, so before the first reload every clip lookup finds nothing.
     */
    public static void init() {
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(
                new SimpleSynchronousResourceReloadListener() {
                    @Override public class_2960 getFabricId() {
                        return BrataVo.id("body_clips");
                    }

                    @Override public void method_14491(class_3300 manager) {
                        // Clearing SLOTS with CLIPS means no entity keeps playing a clip object
                        // from the previous load.
                        CLIPS.clear();
                        SLOTS.clear();
                        // Exported clips are gathered apart and merged after all files are read,
                        // so one overrides a plain clip of the same name whatever the file order.
                        Map<String, Clip> bedrock = new HashMap<>();
                        manager.method_14488("body_clips", id -> id.method_12832().endsWith(".json"))
                                .forEach((id, resource) -> {
                                    // Only the bratavo namespace is read. Files from other
                                    // namespaces in body_clips are ignored.
                                    if (!id.method_12836().equals("bratavo")) return;
                                    String path = id.method_12832();
                                    // The clip name is the file's base name; for example
                                    // body_clips/extra/kagune_run.json gives kagune_run.
                                    String name = path.substring(path.lastIndexOf('/') + 1,
                                            path.length() - ".json".length());
                                    // A file with "animations" is a Bedrock/Blockbench export:
                                    // each animation id's last dotted segment is the clip name.
                                    // Otherwise the file itself is one clip named after it.
                                    try (Reader reader = resource.method_43039()) {
                                        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                                        if (root.has("animations")) {
                                            for (Map.Entry<String, JsonElement> animation
                                                    : root.getAsJsonObject("animations").entrySet()) {
                                                String key = animation.getKey();
                                                // For example an animation key
                                                // "animation.model.kagune_run" is stored as
                                                // kagune_run; a later key with the same last segment
                                                // replaces the earlier one.
                                                bedrock.put(key.substring(key.lastIndexOf('.') + 1),
                                                        Clip.parseBedrock(animation.getValue().getAsJsonObject()));
                                            }
                                        } else {
                                            CLIPS.put(name, Clip.parse(root));
                                        }
                                    } catch (Exception e) {
                                        // A read or parse failure skips only that file; the rest
                                        // of the folder still loads.
                                        BrataVo.LOGGER.warn("Bad body clip {}: {}", id, e.toString());
                                    }
                                });
                        // putAll lets a Bedrock clip replace a plain clip with the same name.
                        CLIPS.putAll(bedrock);
                        if (!bedrock.isEmpty()) BrataVo.LOGGER.info("Blockbench body clips: {}", bedrock.keySet());
                    }
                });
    }

    /** The active clip's arm stretch, or NaN when no clip drives it this frame. */
    public static float armStretch(class_1309 player, float partial) {
        // Only the incoming clip counts, and only if it keys part 2 on axis 6; a slot that is only
        // fading out gives NaN, so callers must test with Float.isNaN. The 1f passed as current is
        // the neutral stretch.
        Slot slot = slot(player, false);
        if (slot == null || !slot.active() || slot.now == null || !slot.now.keys(2, 6)) return Float.NaN;
        return slot.value(2, 6, 1f, partial);
    }

    /** The active clip's arm swell, or NaN when no clip drives it this frame. */
    public static float armSwell(class_1309 player, float partial) {
        Slot slot = slot(player, false);
        // Same rule as armStretch, read from part 2 on axis 7.
        if (slot == null || !slot.active() || slot.now == null || !slot.now.keys(2, 7)) return Float.NaN;
        return slot.value(2, 7, 1f, partial);
    }

    /** The active clip's elbow angle; otherwise the rest bend. */
    public static float elbow(class_1309 player, float partial) {
        Slot slot = slot(player, false);
        // The elbow is part 6 on axis 3, the same channel joints writes to own[0].
        return slot != null && slot.active() ? slot.value(6, 3, REST_ELBOW, partial) : REST_ELBOW;
    }

    /**
     * Part numbers of the four bends; joints writes them to own[0] through own[3] in this order.
     */
    private static final int[] BENDS = {6, 7, 8, 9};

    /** Overrides the elbow/knee bends and extra joint rotations in {@code own} while a clip plays. */
    public static float[] joints(class_1657 player, float partial, float[] own) {
        // Unlike every other path, this returns null rather than own, so callers must handle null
        // while firstPersonHand is set.
        if (firstPersonHand) return null;
        Slot slot = slot(player, false);
        if (slot != null && slot.active()) {
            for (int i = 0; i < BENDS.length; i++) {
                // own is changed in place: [0..3] are bends for parts 6..9 on axis 3, and [4..6]
                // are part 10 on axes 3, 4 and 5. own needs at least seven entries.
                own[i] = slot.value(BENDS[i], 3, own[i], partial);
            }
            own[4] = slot.value(10, 3, own[4], partial);
            own[5] = slot.value(10, 4, own[5], partial);
            own[6] = slot.value(10, 5, own[6], partial);
            return own;
        }
        // With no active slot own comes back unchanged.
        return own;
    }

    public static boolean has(String name) {
        return CLIPS.containsKey(name);
    }

    /**
     * Package-level lookup; null when no clip of that name was loaded.
     */
    static Clip clip(String name) {
        return CLIPS.get(name);
    }

    private static Slot slot(class_1297 player, boolean create) {
        // Only start passes create as true, so reading methods never allocate a slot for an entity
        // that has none.
        return create ? SLOTS.computeIfAbsent(player.method_5628(), id -> new Slot())
                : SLOTS.get(player.method_5628());
    }

    /**
     * Unknown names do nothing. The "_fp" variant is attached when loaded and is null otherwise,
     * and fade is the cross-fade length in ticks.
     */
    private static void start(class_1309 player, String name, int fade) {
        Clip clip = CLIPS.get(name);
        if (clip == null) return;
        Clip.Playing playing = new Clip.Playing(clip);
        playing.fp = CLIPS.get(name + "_fp");
        slot(player, true).replace(playing, fade);
    }

    /** Play a clip on an entity, easing out whatever was mid-flight. */
    public static void play(class_1309 player, String name) {
        // Checked here as well as in start so that an unknown name leaves the current stance entry
        // in place instead of removing it.
        if (!CLIPS.containsKey(name)) return;
        start(player, name, 2);
        // With no stance entry and an active slot, tick treats the clip as a one-shot and lets a
        // stance interrupt it only under canInterruptOneShot.
        STANCE.remove(player.method_5628()); // a played clip is a one-shot, not a stance
    }

    /** Per-client-tick: pick stance clips and advance every slot. */
    public static void tick(class_310 mc) {
        // Without a world only locomotion ticks; slots are neither advanced nor pruned until a
        // world is back.
        if (mc.field_1687 == null) {
            STANCE.clear();
            Locomotion.tick(mc);
            return;
        }
        for (class_742 player : mc.field_1687.method_18456()) {
            // want is assigned only inside the following branch, which requires visual to be
            // non-null, so later reads of visual behind want != null cannot hit null.
            KaguneVisual visual = ClientKagune.get(player.method_5628());
            String want = null;
            // Stances are chosen only while the kagune is shown with no kagune motion and none of
            // the four player checks holds; otherwise want stays null and any stance is released
            // below.
            if (visual != null && visual.active && visual.motion == KaguneMotion.NONE
                    && !player.method_5681() && !player.method_6128() && !player.method_6113()
                    && !player.method_5765()) {
                // Kakuja forms use their own kakuja_<kind>_ clips where they exist.
                boolean koukaku = visual.kind == KaguneKind.TSUKIYAMA;
                boolean ukaku = visual.kind == KaguneKind.TOUKA || visual.kind == KaguneKind.AYATO;
                boolean nishiki = !visual.kakuja && visual.kind == KaguneKind.NISHIKI;
                // Example: a kakuja visual whose kind id is "k" looks for "kakuja_k_block" and
                // "kakuja_k_idle"; for non-kakuja visuals form is null and those lookups are
                // skipped.
                String form = visual.kakuja ? "kakuja_" + visual.kind.id() + "_" : null;
                if (visual.guarding()) {
                    // The guard chain tries the kakuja form's block, then per-kind block clips if
                    // loaded, then the group fallbacks; the fallbacks are not checked here, and
                    // the CLIPS check before starting skips one that is missing.
                    want = form != null && CLIPS.containsKey(form + "block") ? form + "block"
                            : visual.kind == KaguneKind.RIZE && CLIPS.containsKey("block_kaneki")
                                    ? "block_kaneki"
                            : visual.kind == KaguneKind.YAMORI && CLIPS.containsKey("block_yamori")
                                    ? "block_yamori"
                            : !visual.kakuja && visual.kind == KaguneKind.AYATO && CLIPS.containsKey("block_ayato")
                                    ? "block_ayato"
                            : nishiki && CLIPS.containsKey("kagune_block_nishiki") ? "kagune_block_nishiki"
                            : koukaku ? KOUKAKU_BLOCK : ukaku ? UKAKU_BLOCK : BLOCK;
                } else if (form != null && CLIPS.containsKey(form + "idle") && player.method_24828()
                        && !player.method_18276() && visual.kind != KaguneKind.YAMORI
                        && visual.kind != KaguneKind.NISHIKI
                        && visual.gait <= 0.2f && visual.flow <= 0.2f && player.field_42108.method_48566() < 0.1f) {
                    // Kakuja idle only while standing still on the ground.
                    want = form + "idle";
                } else if ((player == mc.field_1724 && Parkour.wallRunning())
                        || (visual != null && visual.wallRunning)) {
                    // Wall running reuses the run stance, with a Nishiki-specific run when loaded.
                    want = nishiki && CLIPS.containsKey("kagune_run_nishiki") ? "kagune_run_nishiki"
                            : koukaku ? KOUKAKU_RUN : ukaku ? UKAKU_RUN : RUN;
                } else if ((player == mc.field_1724 && Parkour.ceilingClimbing())
                        || (visual != null && visual.ceilingClimbing)) {
                    // Ceiling climbing prefers the crawl clip when loaded; pose also skips the
                    // walk-swing blend for the crawl stance.
                    want = CLIPS.containsKey(CRAWL) ? CRAWL : CLIMB;
                } else if ((player == mc.field_1724 && Parkour.climbing())
                        || visual != null && visual.climbing || player.method_6101()) {
                    // Climb while moving on the wall, cling while held still.
                    boolean movingOnWall = player == mc.field_1724 && mc.field_1724 != null
                            ? Math.abs(mc.field_1724.field_3913.field_3905) > 0.01f
                                    || mc.field_1724.field_3913.field_3904 || mc.field_1724.field_3913.field_3903
                                    || Math.abs(mc.field_1724.field_3913.field_3907) > 0.01f
                            : visual.gait > 0.05f || Math.abs(player.method_23318() - player.field_5971) > 0.02;
                    // For the local player, moving means any input axis above 0.01 or one of the
                    // two input flags; for others it means gait above 0.05 or a vertical change
                    // over 0.02 between method_23318 and field_5971. A still entity falls back to
                    // climb when no cling clip is loaded.
                    want = movingOnWall ? CLIMB
                            : CLIPS.containsKey(WALL_CLING) ? WALL_CLING : CLIMB;
                }
                if (AIR.equals(want) && (visual.kind == KaguneKind.RIZE
                        || (visual.kakuja && visual.kind == KaguneKind.NISHIKI))) want = null;
                // These forms only keep guard and climbing stances.
                if ((nishiki || (visual.kakuja && (visual.kind == KaguneKind.TOUKA
                        || visual.kind == KaguneKind.AYATO)))
                        && !visual.guarding() && want != null && !want.equals(CLIMB) && !want.equals(CRAWL) && !want.equals(WALL_CLING))
                    want = null;
            }
            Slot slot = slot(player, false);
            boolean active = slot != null && slot.active();
            // current is the stance recorded on a previous tick, compared with want to decide
            // whether to switch.
            String current = STANCE.get(player.method_5628());
            // A stance whose slot stopped playing is forgotten.
            if (current != null && !active) current = null;
            // A running one-shot yields to a stance once the entity moves and the
            // clip has played a while (clamped 4..10 ticks).
            boolean canInterruptOneShot = active && current == null && visual != null
                    && visual.motion == KaguneMotion.NONE
                    && (visual.gait > 0.35f || visual.flow > 0.35f
                    || player.field_42108.method_48566() > 0.2f)
                    && (slot.now == null || slot.now.tick >= Math.min(10,
                    Math.max(4, slot.now.clip.end - 4)));
            // A new stance starts only when it differs from the current one. Over a one-shot it
            // must also pass canInterruptOneShot; example: a clip ending at 20 can be cut after
            // min(10, max(4, 16)) = 10 ticks, one ending at 6 after max(4, 2) = 4.
            if (want != null && !want.equals(current) && visual.motion == KaguneMotion.NONE
                    && (current == null && active ? canInterruptOneShot : true)) {
                if (CLIPS.containsKey(want)) {
                    // Stances fade in over 5 ticks and are recorded so the next tick sees them as
                    // current and does not restart them.
                    start(player, want, 5);
                    STANCE.put(player.method_5628(), want);
                }
            } else if (want == null && current != null) {
                // slot is non-null here: current survives only when the slot is active.
                slot.replace(null, 5); // settle back to the rest pose
                STANCE.remove(player.method_5628());
            } else if (want == null && active && slot.now != null && slot.now.clip.loop) {
                // Loops end as soon as nothing wants them; one-shots play out.
                slot.replace(null, 5);
            }
        }
        // Ghoul mobs: kakuja Nishiki guard stance.
        for (class_1297 e : mc.field_1687.method_18112()) {
            // Only GhoulEntity instances take part; other entities keep whatever their slots
            // already play.
            if (!(e instanceof GhoulEntity ghoul)) continue;
            KaguneVisual visual = ClientKagune.get(ghoul.method_5628());
            String want = null;
            // Mobs get one stance only: the kakuja Nishiki guard, while guarding with no kagune
            // motion.
            if (visual != null && visual.active && visual.kakuja
                    && visual.kind == KaguneKind.NISHIKI && visual.motion == KaguneMotion.NONE)
                want = visual.guarding() ? "kakuja_nishiki_block" : null;
            Slot slot = slot(ghoul, false);
            boolean active = slot != null && slot.active();
            String current = STANCE.get(ghoul.method_5628());
            // Unlike the player loop, a stale entry is removed here at once.
            if (current != null && !active) { current = null; STANCE.remove(ghoul.method_5628()); }
            // A new stance starts only over another stance or an idle slot, so a one-shot on a mob
            // is never interrupted.
            if (want != null && !want.equals(current) && (current != null || !active)
                        && CLIPS.containsKey(want)) {
                start(ghoul, want, 5);
                STANCE.put(ghoul.method_5628(), want);
            } else if (want == null && current != null) {
                slot.replace(null, 5);
                STANCE.remove(ghoul.method_5628());
            }
        }

        // Slots and locomotion advance only while mc.method_1493() is false; stance selection
        // above and pruning below still run.
        if (!mc.method_1493()) {
            SLOTS.values().forEach(Slot::tick);
            Locomotion.tick(mc);
            Locomotion.tickMobs(mc);
        }
        // Removes slots that went inactive this tick and those whose id no longer resolves to a
        // class_1309.
        SLOTS.entrySet().removeIf(e -> !e.getValue().active()
                || !(mc.field_1687.method_8469(e.getKey()) instanceof class_1309));
        // A stance with no backing slot is forgotten.
        STANCE.keySet().removeIf(id -> !SLOTS.containsKey(id));
    }

    /** Stop an entity's clip and settle back to the rest pose. */
    public static void stop(class_1309 player) {
        // The stance entry is left alone; the slot fades out over 4 ticks, and if tick still wants
        // that stance it starts again once the slot has been pruned.
        Slot slot = slot(player, false);
        if (slot != null) slot.replace(null, 4);
    }

    /** True while a clip is playing (or easing out of one) on this entity. */
    public static boolean isAnimating(class_1309 player) {
        Slot slot = slot(player, false);
        return slot != null && slot.active();
    }

    /** Apply procedural locomotion, then the active clip, to the player model. */
    public static void pose(class_1657 player, class_591<?> model, float partial) {
        if (firstPersonHand) return;

        // Procedural gait goes first, so clips override it.
        float[] loco = Locomotion.pose(player, partial);
        // Locomotion writes the model first; part then blends clip values from those angles.
        if (loco != null) Locomotion.apply(player, model, loco, partial);
        Slot slot = slot(player, false);
        if (slot == null || !slot.active()) {
            // Headwear is copied from the head on both paths, since the head may have been moved
            // by locomotion.
            model.field_3394.method_17138(model.field_3398);
            return;
        }
        // Leg pitches after vanilla posing and locomotion but before the clip; they are added back
        // below as the walk swing.
        float walkSwingR = model.field_3392.field_3654, walkSwingL = model.field_3397.field_3654;
        // Parts 1..5 are head, right arm, left arm, right leg and left leg; the waist, part 0, is
        // applied in turnBody.
        part(slot, 1, model.field_3398, partial);
        // While formArmStrides holds the arms keep their pose before the clip.
        if (!formArmStrides(player)) {
            part(slot, 2, model.field_3401, partial);
            part(slot, 3, model.field_27433, partial);
        }
        part(slot, 4, model.field_3392, partial);
        part(slot, 5, model.field_3397, partial);
        // While walking on the ground, blend the vanilla walk swing back into the legs.
        if (player.method_24828() && !"kagune_crawl".equals(STANCE.get(player.method_5628()))) {
            float walkSpeed = player.field_42108.method_48570(partial);
            float ground = (float) player.method_18798().method_37267();
            // Speed is the larger of the limb speed and a ramp on the velocity length from
            // method_37267: 0.03 gives 0, 0.1 gives 0.42, and 0.2 or more clamps to 1.
            walkSpeed = Math.max(walkSpeed, class_3532.method_15363((ground - 0.03f) * 6f, 0f, 1f));
            // Stances and looping clips always take the walk swing; a one-shot only while both leg
            // pitches stay under 0.72 rad, so large kicks are not flattened.
            boolean stance = STANCE.containsKey(player.method_5628())
                    || (slot.now != null && slot.now.clip.loop);
            if (walkSpeed > 0.02f && (stance
                    || (Math.abs(model.field_3392.field_3654) < 0.72f
                            && Math.abs(model.field_3397.field_3654) < 0.72f))) {
                // Example: walkSpeed 0.5 gives stride 0.8, keeping 1 - 0.704 = 29.6% of the clip's
                // leg pitch plus the full walk swing; from 0.625 up stride is 1 and 12% is kept.
                float stride = class_3532.method_15363(walkSpeed * 1.6f, 0f, 1f);
                model.field_3392.field_3654 = model.field_3392.field_3654 * (1 - 0.88f * stride) + walkSwingR;
                model.field_3397.field_3654 = model.field_3397.field_3654 * (1 - 0.88f * stride) + walkSwingL;
                // Leg yaw and roll shrink by up to 75% with the stride, and get nothing added
                // back.
                model.field_3392.field_3675 *= 1 - 0.75f * stride;
                model.field_3397.field_3675 *= 1 - 0.75f * stride;
                model.field_3392.field_3674 *= 1 - 0.75f * stride;
                model.field_3397.field_3674 *= 1 - 0.75f * stride;
            }
        }
        // Headwear follows the head.
        model.field_3394.method_17138(model.field_3398);
    }

    /** Smoothed lameness per entity id, from health. */
    private static final Map<Integer, Float> LAME = new HashMap<>();

    private static float lame(class_1309 player) {
        // want is Body.lameness of method_6032 and method_6063.
        float want = Body.lameness(player.method_6032(), player.method_6063());
        if (player instanceof class_1657 p
                && (p.method_7337() || p.method_7325())) want = 0; // no limp in creative or spectator
        float was = LAME.getOrDefault(player.method_5628(), 0f);
        // Eases 8% of the way per call, so the rate follows how often limp calls it; from 0 toward
        // 1 it goes 0.08, then 0.1536.
        float now = was + (want - was) * 0.08f;
        // Removing the entry lets limpTrunk return null once the limp has faded.
        if (now < 0.002f && want == 0) { LAME.remove(player.method_5628()); return 0; }
        LAME.put(player.method_5628(), now);
        return now;
    }

    /** Hurt limp: the right leg drags short, the head dips and the left arm holds the side. */
    public static void limp(class_1657 player, class_591<?> model,
                            float limbSwing, float amount, float age) {
        // Smoothing runs before the early returns, so lameness keeps easing while the limp is not
        // drawn.
        float lame = lame(player);
        if (lame <= 0 || firstPersonHand || player.method_5765() || player.method_5681()
                || player.method_6128()) return;
        Slot slot = slot(player, false);
        // A playing non-looping clip owns the arms, so the arm hold below is skipped for it.
        boolean blow = slot != null && slot.active() && slot.now != null && !slot.now.clip.loop;
        float walk = class_3532.method_15363(amount * 1.4f, 0f, 1f);
        float phase = limbSwing * 0.6662f;
        // The right leg's pitch is cut by up to 60% and given a small forward offset, so its
        // stride is short.
        model.field_3392.field_3654 *= 1 - 0.6f * lame;
        model.field_3392.field_3654 += 0.12f * lame * walk;
        model.field_3392.field_3674 += 0.09f * lame * (0.4f + 0.6f * walk);
        model.field_3397.field_3654 *= 1 + 0.25f * lame;
        // Only non-negative values of class_3532.method_15362(phase) count, scaled by walk and
        // lame, so the dip is 0 when standing still.
        float dip = Math.max(0f, class_3532.method_15362(phase)) * walk * lame;
        model.field_3397.field_3674 -= 0.05f * dip;
        model.field_3398.field_3654 += 0.18f * lame + 0.08f * dip;
        model.field_3398.field_3674 += 0.06f * dip;
        // Arms only when no one-shot clip, swing or item use owns them.
        if (!blow && player.field_6251 <= 0f && !player.method_6115()) {
            // The left arm is pulled toward the fixed pose (-0.65, 0.55, -0.12) with weight 0.75
            // times lame; at lame 1 it goes 75% of the way.
            model.field_27433.field_3654 = class_3532.method_16439(0.75f * lame, model.field_27433.field_3654, -0.65f);
            model.field_27433.field_3675 = class_3532.method_16439(0.75f * lame, model.field_27433.field_3675, 0.55f);
            model.field_27433.field_3674 = class_3532.method_16439(0.75f * lame, model.field_27433.field_3674, -0.12f);
            model.field_3401.field_3654 *= 1 - 0.6f * lame;
            model.field_3401.field_3674 += 0.07f * lame;
        }
        // The breathing sway fades out with walk, so it shows mainly when standing.
        float breath = class_3532.method_15374(age * 0.11f) * (1 - walk) * lame;
        model.field_27433.field_3674 -= 0.03f * breath;
        model.field_3401.field_3674 += 0.03f * breath;
        // Copied again because the limp moved the head after pose did.
        model.field_3394.method_17138(model.field_3398);
    }

    /** Trunk roll and pitch from the limp, or null when not lame. */
    private static float[] limpTrunk(class_1309 player, float partial) {
        // Reads the map only; the value comes from lame, called by limp.
        Float lame = LAME.get(player.method_5628());
        // The negated test also rejects NaN. Example: lame 0.5 with dip 0 gives roll -0.025 and
        // pitch 0.05; turnBody subtracts the pitch.
        if (lame != null && !(lame <= 0f)) {
            float walk = class_3532.method_15363(player.field_42108.method_48570(partial) * 1.4f, 0f, 1f);
            float phase = player.field_42108.method_48572(partial) * 0.6662f;
            float dip = Math.max(0f, class_3532.method_15362(phase)) * walk;
            return new float[]{-(0.05f + 0.12f * dip) * lame, (0.1f + 0.06f * dip) * lame};
        }
        return null;
    }

    /** Apply the active clip to a geo rig. */
    public static void poseGeo(class_1309 entity, GeoModel rig, float partial) {
        Slot slot = slot(entity, false);
        // Only the four limbs and their lower parts are posed on a geo rig; head and waist parts
        // are not applied.
        if (slot != null && slot.active()) {
            class_630 body = rig.part("body");
            // The body part is reset to its rest pose whenever a clip is active.
            if (body != null) body.method_32085(rig.rest("body"));
            turn(slot, 2, rig.part("right_arm"), partial);
            turn(slot, 3, rig.part("left_arm"), partial);
            turn(slot, 4, rig.part("right_leg"), partial);
            turn(slot, 5, rig.part("left_leg"), partial);
            // Arm bends take sign -1 so arms and legs share one clip convention: the current pitch
            // is flipped into clip space, blended and flipped back; for example -0.3 is passed as
            // 0.3.
            bendGeo(slot, 6, rig.lower("right_arm"), -1f, partial);
            bendGeo(slot, 7, rig.lower("left_arm"), -1f, partial);
            bendGeo(slot, 8, rig.lower("right_leg"), 1f, partial);
            bendGeo(slot, 9, rig.lower("left_leg"), 1f, partial);
        }
    }

    private static void bendGeo(Slot slot, int part, class_630 lower, float sign, float partial) {
        if (lower != null) {
            lower.field_3654 = sign * slot.value(part, 3, sign * lower.field_3654, partial);
        }
    }

    private static void turn(Slot slot, int part, class_630 model, float partial) {
        if (model == null) return;
        // Each angle is turned into degrees, passed through class_3532.method_15393 and turned
        // back into radians before the blend; geo limbs get no translation.
        model.field_3654 = slot.value(part, 3, class_3532.method_15393(model.field_3654 * 57.295776f) * 0.017453292f,
                partial);
        model.field_3675 = slot.value(part, 4, class_3532.method_15393(model.field_3675 * 57.295776f) * 0.017453292f,
                partial);
        model.field_3674 = slot.value(part, 5, class_3532.method_15393(model.field_3674 * 57.295776f) * 0.017453292f,
                partial);
    }

    /** True while a kakuja's locomotion stance leaves the arms to the form. */
    private static boolean formArmStrides(class_1657 player) {
        // Only the plain RUN, WALK and AIR names count, so kakuja stances stored under other names
        // keep the clip's arms.
        KaguneVisual visual = ClientKagune.get(player.method_5628());
        if (visual != null && visual.kakuja && visual.motion == KaguneMotion.NONE && !visual.guarding()) {
            String stance = STANCE.get(player.method_5628());
            return RUN.equals(stance) || WALK.equals(stance) || AIR.equals(stance);
        }
        return false;
    }

    private static void part(Slot slot, int part, class_630 model, float partial) {
        // Axes 0..2 carry translation on field_3657, field_3656 and field_3655; rotations use the
        // same degree round-trip as turn.
        model.field_3657 = slot.value(part, 0, model.field_3657, partial);
        model.field_3656 = slot.value(part, 1, model.field_3656, partial);
        model.field_3655 = slot.value(part, 2, model.field_3655, partial);
        model.field_3654 = slot.value(part, 3, class_3532.method_15393(model.field_3654 * 57.295776f) * 0.017453292f,
                partial);
        model.field_3675 = slot.value(part, 4, class_3532.method_15393(model.field_3675 * 57.295776f) * 0.017453292f,
                partial);
        model.field_3674 = slot.value(part, 5, class_3532.method_15393(model.field_3674 * 57.295776f) * 0.017453292f,
                partial);
    }

    /** Turn the whole rendered body around the waist from clips, locomotion, load, limp and parkour. */
    public static void turnBody(class_1309 player, class_4587 pose, float partial) {
        Slot slot = slot(player, false);
        boolean on = slot != null && slot.active();
        float load = loadLean(player, partial);
        boolean wallRun = player == class_310.method_1551().field_1724 && Parkour.wallRunning();
        boolean ceilClimb = player == class_310.method_1551().field_1724 && Parkour.ceilingClimbing();
        float[] give = KakujaPhysics.trunk(player);
        float[] limp = limpTrunk(player, partial);
        float[] loco = locoWaist(player, partial);
        // When nothing contributes the matrix is left untouched.
        if (!on && load == 0f && !wallRun && !ceilClimb && give == null && limp == null && loco == null) return;
        // Clip and locomotion waist translations are scaled by 1/16 before use.
        float x = waist(slot, on, loco, 0, partial) / 16f;
        float y = waist(slot, on, loco, 1, partial) / 16f;
        float z = waist(slot, on, loco, 2, partial) / 16f;
        // Rotate around the waist.
        pose.method_46416(x, y + 0.7f, z);
        // Waist rotations on axes 5 and 4 apply only when a clip or locomotion supplies them.
        if (on || loco != null) {
            pose.method_22907(class_7833.field_40718.rotation(waist(slot, on, loco, 5, partial)));
            pose.method_22907(class_7833.field_40716.rotation(waist(slot, on, loco, 4, partial)));
        }
        if (give != null) pose.method_22907(class_7833.field_40716.rotation(give[1]));
        if (limp != null) pose.method_22907(class_7833.field_40718.rotation(limp[0]));
        // The roll is 12 degrees, its sign set by Parkour.wallRunSide.
        if (wallRun) {
            pose.method_22907(class_7833.field_40718.rotation((Parkour.wallRunSide() < 0 ? 12f : -12f)
                    * 0.017453292f));
        }
        // The ceiling climb tilt is a fixed 15 degrees.
        if (ceilClimb) pose.method_22907(class_7833.field_40714.rotation(-0.2617994f));
        // Pitch combines the waist's axis 3, minus the load lean, plus the kakuja give, minus the
        // limp pitch; for example waist 0.2, load 0.1 and limp 0.05 give 0.05.
        pose.method_22907(class_7833.field_40714.rotation(waist(slot, on, loco, 3, partial) - load
                + (give != null ? give[0] : 0f) - (limp != null ? limp[1] : 0f)));
        pose.method_46416(0f, -0.7f, 0f);
    }

    /** Locomotion pose for the waist, skipped for the camera entity in first person. */
    private static float[] locoWaist(class_1309 player, float partial) {
        class_310 mc = class_310.method_1551();
        // Returns null for the camera entity under this option check, so the waist gets no
        // locomotion there.
        if (player == mc.method_1560() && mc.field_1690.method_31044().method_31034()) return null;
        return Locomotion.pose(player, partial);
    }

    private static float waist(Slot slot, boolean on, float[] loco, int axis, float partial) {
        // The locomotion value is the base even when loco is null; a running clip then blends away
        // from it.
        float base = Locomotion.waist(loco, axis);
        return on ? slot.value(0, axis, base, partial) : base;
    }

    /** Forward lean from carrying a deployed kagune while moving on the ground. */
    private static float loadLean(class_1309 player, float partial) {
        // Non-players get no lean. Example: lean 0.2, full deploy, gait 1, flow 0 and air 0 give
        // 0.2 times 0.5 = 0.1 rad.
        if (!(player instanceof class_1657)) return 0f;
        KaguneVisual v = ClientKagune.get(player.method_5628());
        if (v == null) return 0f;
        float out = v.deploy(partial);
        if (out <= 0f) return 0f;
        return KaguneBody.lean(v.kind, v.rankStage()) * out * (0.5f * v.gait + 0.5f * v.flow) * (1f - v.air);
    }

    /** Clips whose waist motion is also carried by the camera. */
    private static final Set<String> CAMERA_RIDES = Set.of(
            "kakuja_ayato_plant");

    /** Set by cameraRide: the current ride weight. */
    private static float rideShare;

    public static float cameraRideShare(class_1309 player, float partial) {
        // rideShare is set as a side effect of cameraRide, so the share is recomputed here instead
        // of reading a stale value.
        return cameraRide(player, partial) != null ? rideShare : 0f;
    }

    /**
     * Matches by clip object identity against the current map.
     */
    private static boolean rides(Clip.Playing playing) {
        if (playing == null || !playing.running) return false;
        for (String name : CAMERA_RIDES) if (CLIPS.get(name) == playing.clip) return true;
        return false;
    }

    /** Camera offset and rotation from a camera-riding clip's waist, or null. */
    public static float[] cameraRide(class_1309 player, float partial) {
        Slot slot = slot(player, false);
        if (slot == null || !slot.active() || !(rides(slot.now)
                || (slot.fading() && rides(slot.from)))) return null;
        // w stays 0 when only the outgoing clip rides, so a fade-out returns zeros rather than
        // null.
        float w = 0f;
        if (rides(slot.now)) {
            float t = slot.now.tick + partial;
            // Ramp in after the start and out before the stop, smoothstepped.
            w = class_3532.method_15363((t - 2f) / 6f, 0f, 1f)
                    * class_3532.method_15363((slot.now.clip.stop - t) / 6f, 0f, 1f);
            w = w * w * (3f - 2f * w);
        }
        rideShare = w;
        // Translations are scaled by 1/16 and the rotations on axes 3, 4 and 5 are damped to 35%,
        // 70% and 50%, all times w.
        return new float[]{w * slot.value(0, 0, 0, partial) / 16f,
                w * slot.value(0, 1, 0, partial) / 16f, w * slot.value(0, 2, 0, partial) / 16f,
                w * 0.35f * slot.value(0, 3, 0, partial),
                w * 0.7f * slot.value(0, 4, 0, partial), w * 0.5f * slot.value(0, 5, 0, partial)};
    }

    /** Yamori kakuja clubbing clips. */
    private static final List<String> CLUB_CLIPS = clubClips();

    /**
     * 5 moves times 5 suffixes plus 8 single moves give 33 names, such as
     * "attack_1_low_yamori_kakuja".
     */
    private static List<String> clubClips() {
        List<String> names = new ArrayList<>();
        for (String move : new String[]{"attack_1", "attack_2", "attack_3", "heavy_one", "crush"}) {
            for (String sit : new String[]{"", "_low", "_high", "_run", "_down"}) {
                names.add(move + sit + "_yamori_kakuja");
            }
        }
        for (String move : new String[]{"titan_punch", "ram_charge", "leap", "launcher", "launcher_slam", "roar",
                "through", "quake"}) {
            names.add(move + "_yamori_kakuja");
        }
        return List.copyOf(names);
    }

    /**
     * Names that did not load map to null in CLIPS.
     */
    private static boolean club(Clip.Playing playing) {
        if (playing == null || !playing.running) return false;
        for (String name : CLUB_CLIPS) if (CLIPS.get(name) == playing.clip) return true;
        return false;
    }

    /** Does either the current or outgoing pose belong to a Yamori clubbing move? */
    public static boolean clubFromEye(class_1309 player) {
        Slot slot = slot(player, false);
        // An outgoing clubbing clip counts only while the fade lasts.
        return slot != null && slot.active() && (club(slot.now) || (slot.fading() && club(slot.from)));
    }

    /** Does either the current or outgoing pose belong to a kakuja Nishiki move? */
    public static boolean nishikiKickFromEye(class_1309 player) {
        Slot slot = slot(player, false);
        return slot != null && slot.active() && (nishikiKick(slot.now)
                || (slot.fading() && nishikiKick(slot.from)));
    }

    /** True while a playing clip has a first-person variant. */
    public static boolean eyeClip(class_1309 player) {
        // Uses the "_fp" variant that start attached; an outgoing clip counts only while fading.
        Slot slot = slot(player, false);
        return slot != null && slot.active() && ((slot.now != null && slot.now.running
                && slot.now.fp != null) || (slot.fading() && slot.from != null
                && slot.from.running && slot.from.fp != null));
    }

    /**
     * Only sets Clip.eye; its effect lies in Clip.
     */
    public static void eye(boolean on) { Clip.eye = on; }

    /**
     * The clip name is found by scanning the map for the same clip object, and the first match
     * decides by prefix and excluded suffixes.
     */
    private static boolean nishikiKick(Clip.Playing playing) {
        if (playing == null || !playing.running) return false;
        for (Map.Entry<String, Clip> e : CLIPS.entrySet()) {
            if (e.getValue() != playing.clip) continue;
            String n = e.getKey();
            return n.startsWith("kakuja_nishiki_") && !n.endsWith("_idle")
                    && !n.endsWith("_block") && !n.endsWith("_guard") && !n.endsWith("_fp")
                    && !n.endsWith("_hold") && !n.endsWith("_evolve");
        }
        return false;
    }

    /** The body's waist pitch from clips and locomotion, minus the load lean. */
    public static float bodyPitch(class_1657 player, float partial) {
        // Uses the same waist pitch and load terms as turnBody, without the kakuja give, limp or
        // parkour tilts.
        Slot slot = slot(player, false);
        return waist(slot, slot != null && slot.active(), locoWaist(player, partial), 3, partial)
                - loadLean(player, partial);
    }
}
