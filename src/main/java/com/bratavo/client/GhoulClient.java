/*
 * Sets up the mod's client side once at startup: key bindings held as static fields, animation
 * clip tables, entity renderers, particle factories, block render layers, player feature layers
 * and receivers for server payloads. Every receiver shown hands its work to the client thread
 * through execute, then passes the payload to a kagune visual, HUD piece or screen. Two tick hooks
 * read the keys. The start-of-tick hook keeps the block guard and filters presses of field_1831.
 * The end-of-tick hook turns key presses into payloads for the server and advances the client
 * effect helpers. Static counters and held-state arrays carry edge and pacing state from one tick
 * to the next.
 */
package com.bratavo.client;

import com.bratavo.client.anim.GhoulAnimations;
import com.bratavo.client.anim.Knockdowns;
import com.bratavo.client.dialogue.AnteikuDialogueScreen;
import com.bratavo.client.dialogue.MaskShopScreen;
import com.bratavo.client.dialogue.MenuBoardScreen;
import com.bratavo.client.dialogue.WantedBoardScreen;
import com.bratavo.client.geo.Animator;
import com.bratavo.client.hud.AwakeningOverlay;
import com.bratavo.client.hud.CaptureOverlay;
import com.bratavo.client.hud.GainToasts;
import com.bratavo.client.hud.GhoulHud;
import com.bratavo.client.hud.OverheardOverlay;
import com.bratavo.client.hud.Pace;
import com.bratavo.client.kagune.ClientKagune;
import com.bratavo.client.kagune.ClientSling;
import com.bratavo.client.kagune.FirstPersonKagune;
import com.bratavo.client.kagune.FpClips;
import com.bratavo.client.kagune.KaguneClips;
import com.bratavo.client.kagune.KaguneGpu;
import com.bratavo.client.kagune.KaguneHits;
import com.bratavo.client.kagune.KaguneLayer;
import com.bratavo.client.kagune.KaguneQuality;
import com.bratavo.client.kagune.KaguneVisual;
import com.bratavo.client.kagune.KakujaHand;
import com.bratavo.client.mask.AyatoKakujaClips;
import com.bratavo.client.mask.MaskLayer;
import com.bratavo.client.mask.RizeKakujaClips;
import com.bratavo.client.mask.ToukaKakujaClips;
import com.bratavo.client.particle.FxParticle;
import com.bratavo.client.particle.GoreParticle;
import com.bratavo.client.particle.GunParticle;
import com.bratavo.client.particle.RcMoteParticle;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneMotion;
import com.bratavo.ghoul.KakujaHands;
import com.bratavo.ghoul.MobMotions;
import com.bratavo.network.AbilityPayload;
import com.bratavo.network.AnimPayload;
import com.bratavo.network.CapturePayload;
import com.bratavo.network.CooldownPayload;
import com.bratavo.network.DialoguePayload;
import com.bratavo.network.GainPayload;
import com.bratavo.network.ImpactPayload;
import com.bratavo.network.KaguneHookPayload;
import com.bratavo.network.KaguneMotionPayload;
import com.bratavo.network.KaguneSpearPayload;
import com.bratavo.network.KaguneStatePayload;
import com.bratavo.network.KakujaPayload;
import com.bratavo.network.KnockdownPayload;
import com.bratavo.network.LancePayload;
import com.bratavo.network.ManoeuvrePayload;
import com.bratavo.network.MenuPayload;
import com.bratavo.network.OverheardPayload;
import com.bratavo.network.PacePayload;
import com.bratavo.network.ReleasePayload;
import com.bratavo.network.RevealPayload;
import com.bratavo.network.RizeHoldPayload;
import com.bratavo.network.SyncGhoulPayload;
import com.bratavo.network.WantedBoardPayload;
import com.bratavo.registry.ModAttachments;
import com.bratavo.registry.ModBlocks;
import com.bratavo.registry.ModEntities;
import com.bratavo.registry.ModParticles;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1007;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_6344;

import org.lwjgl.glfw.GLFW;

/**
 * Client entry: key bindings, renderers, particles, block render layers, and the
 * client networking that syncs {@link GhoulData} and the kagune visuals.
 */
@Environment(EnvType.CLIENT)
public class GhoulClient implements ClientModInitializer {

    /**
     * Every binding below shares this category key, so they are grouped together in the controls
     * list.
     */
    private static final String CATEGORY = "key.categories.bratavo";
    /**
     * Each binding is registered by a static initializer, so registration happens when the class
     * loads, before onInitializeClient runs. The GLFW constant is only the default key, and the
     * player can rebind it.
     */
    public static final class_304 RELEASE_KEY = KeyBindingHelper.registerKeyBinding(
            new class_304("key.bratavo.release", class_3675.class_307.field_1668, GLFW.GLFW_KEY_R, CATEGORY));
    /**
     * This binding is also exposed as TRAVERSE_KEY. In the end-of-tick hook, a press goes to
     * Parkour first, and a dodge is sent only when neither Parkour check claims it.
     */
    public static final class_304 DODGE_KEY = KeyBindingHelper.registerKeyBinding(
            new class_304("key.bratavo.dodge", class_3675.class_307.field_1668, GLFW.GLFW_KEY_LEFT_ALT, CATEGORY));
    public static final class_304 REGEN_KEY = KeyBindingHelper.registerKeyBinding(
            new class_304("key.bratavo.regen", class_3675.class_307.field_1668, GLFW.GLFW_KEY_G, CATEGORY));
    public static final class_304 FLURRY_KEY = KeyBindingHelper.registerKeyBinding(
            new class_304("key.bratavo.flurry", class_3675.class_307.field_1668, GLFW.GLFW_KEY_H, CATEGORY));

    /** Block: hold to guard while the kagune is out. */
    public static final class_304 BLOCK_KEY = KeyBindingHelper.registerKeyBinding(
            new class_304("key.bratavo.block", class_3675.class_307.field_1668, GLFW.GLFW_KEY_F, CATEGORY));
    /**
     * Counts consecutive ticks with the guard held. It returns to 0 whenever the guard drops, a
     * screen opens or there is no player, so a new hold always reports on its first tick.
     */
    private static int blockTicks;

    /** Ability key down-state, for the release edge. */
    private static final boolean[] ABILITY_HELD = new boolean[7];
    /**
     * The previous tick's jump state, kept so that only a false-to-true change counts.
     * ABILITY_HELD must stay as long as ABILITY_KEYS, because the end-of-tick loop indexes both
     * arrays with the same i.
     */
    private static final boolean[] JUMP_HELD = new boolean[1];

    /** Combat ability keys, slots 0 to 6. */
    public static final class_304[] ABILITY_KEYS = {
            KeyBindingHelper.registerKeyBinding(new class_304("key.bratavo.ability_1", class_3675.class_307.field_1668, GLFW.GLFW_KEY_Z, CATEGORY)),
            KeyBindingHelper.registerKeyBinding(new class_304("key.bratavo.ability_2", class_3675.class_307.field_1668, GLFW.GLFW_KEY_X, CATEGORY)),
            KeyBindingHelper.registerKeyBinding(new class_304("key.bratavo.ability_3", class_3675.class_307.field_1668, GLFW.GLFW_KEY_C, CATEGORY)),
            KeyBindingHelper.registerKeyBinding(new class_304("key.bratavo.ability_4", class_3675.class_307.field_1668, GLFW.GLFW_KEY_B, CATEGORY)),
            KeyBindingHelper.registerKeyBinding(new class_304("key.bratavo.ability_5", class_3675.class_307.field_1668, GLFW.GLFW_KEY_N, CATEGORY)),
            KeyBindingHelper.registerKeyBinding(new class_304("key.bratavo.ability_6", class_3675.class_307.field_1668, GLFW.GLFW_KEY_M, CATEGORY)),
            KeyBindingHelper.registerKeyBinding(new class_304("key.bratavo.ability_7", class_3675.class_307.field_1668, GLFW.GLFW_KEY_K, CATEGORY)),
    };

    /** Over-the-shoulder camera toggle. */
    public static final class_304 SHOULDER_KEY = KeyBindingHelper.registerKeyBinding(
            new class_304("key.bratavo.shoulder_cam", class_3675.class_307.field_1668, GLFW.GLFW_KEY_O, CATEGORY));

    /** The traverse key shares the dodge binding. */
    public static final class_304 TRAVERSE_KEY = DODGE_KEY;

    /** U — kakuja. */
    public static final class_304 KAKUJA_KEY = KeyBindingHelper.registerKeyBinding(
            new class_304("key.bratavo.kakuja", class_3675.class_307.field_1668, GLFW.GLFW_KEY_U, CATEGORY));

    /** J — kagune lance. */
    public static final class_304 LANCE_KEY = KeyBindingHelper.registerKeyBinding(
            new class_304("key.bratavo.lance", class_3675.class_307.field_1668, GLFW.GLFW_KEY_J, CATEGORY));

    /** Y — grab. */
    public static final class_304 GRAB_KEY = KeyBindingHelper.registerKeyBinding(
            new class_304("key.bratavo.grab", class_3675.class_307.field_1668, GLFW.GLFW_KEY_Y, CATEGORY));

    /** Is the block key physically down? Polls the window directly when it is bound
     *  to a keyboard key, otherwise falls back to the key mapping's own state. */
    private static boolean blockHeld(class_310 mc) {
        // Reads the key the player actually bound, not the default F.
        class_3675.class_306 k = KeyBindingHelper.getBoundKeyOf(BLOCK_KEY);
        // The window is polled only for a field_1668 binding whose code differs from the one held
        // by field_16237. Any other binding takes the method_1434 fallback below.
        if (k.method_1442() == class_3675.class_307.field_1668
                && k.method_1444() != class_3675.field_16237.method_1444()) {
            // Queries the key through the window handle from method_22683().method_4490(), using
            // the bound key's code.
            return class_3675.method_15987(mc.method_22683().method_4490(), k.method_1444());
        }
        return BLOCK_KEY.method_1434();
    }

    @Override
    public void onInitializeClient() {
        // Clip tables are filled first, before any receiver or tick hook registered below can ask
        // for a clip.
        GhoulAnimations.init();
        KaguneClips.init();
        RizeKakujaClips.init();
        ToukaKakujaClips.init();
        AyatoKakujaClips.init();
        FpClips.init();
        // Reports the off hand as blocked only for an active Touka visual in kakuja. An entity
        // with no visual, looked up by the id from method_5628, counts as not blocked.
        KakujaHands.offHandBlocked = p -> {
            var v = ClientKagune.get(p.method_5628());
            return v != null && v.active && v.kakuja && v.kind == KaguneKind.TOUKA;
        };

        // Mob kagune motions drive the client-side visual.
        MobMotions.sink = (e, m) -> {
            // Motions for entities that have no client visual are dropped. Otherwise the visual
            // always starts the motion, whatever the entity's kind.
            KaguneVisual v = ClientKagune.get(e.method_5628());
            if (v == null) return;
            v.startMotion(m);
            // Non-player Nishiki users also play the matching body clip.
            if (v.kind == KaguneKind.NISHIKI && e instanceof class_1309 le
                    && !(e instanceof class_1657)) {
                // For a non-player Nishiki user, NONE stops the body clip. A motion whose
                // animation string is empty leaves the current clip running. Any other motion
                // plays the clip that ClientKagune.clipFor picks for this visual.
                if (m == KaguneMotion.NONE) {
                    GhoulAnimations.stop(le);
                } else if (!m.animation().isEmpty()) {
                    GhoulAnimations.play(le, ClientKagune.clipFor(v, m));
                }
            }
        };

        FirstPersonKagune.init();

        KaguneHits.init();

        KaguneGpu.init();
        DevBridge.init();

        // SEAT uses the game's own class_6344 renderer, while the other entities get this mod's
        // renderer classes.
        EntityRendererRegistry.register(ModEntities.UKAKU_SHARD, UkakuShardRenderer::new);
        EntityRendererRegistry.register(ModEntities.FX_MESH, FxMeshRenderer::new);
        EntityRendererRegistry.register(ModEntities.YOSHIMURA, YoshimuraRenderer::new);
        EntityRendererRegistry.register(ModEntities.CITIZEN, CitizenRenderer::new);
        EntityRendererRegistry.register(ModEntities.GHOUL, GhoulRenderer::new);
        EntityRendererRegistry.register(ModEntities.CORPSE, CorpseRenderer::new);
        EntityRendererRegistry.register(ModEntities.INVESTIGATOR, InvestigatorRenderer::new);
        EntityRendererRegistry.register(ModEntities.Q_BULLET, QBulletRenderer::new);
        EntityRendererRegistry.register(ModEntities.SEAT, class_6344::new);

        // The gore and gun particles each share one Provider class. The Kind passed in the lambda
        // picks the variant, so a new kind also needs its own registration here.
        ParticleFactoryRegistry.getInstance().register(ModParticles.RC_MOTE, RcMoteParticle.Provider::new);
        ParticleFactoryRegistry.getInstance().register(ModParticles.FX, FxParticle.Provider::new);
        ParticleFactoryRegistry.getInstance().register(ModParticles.BLOOD_DROP, s -> new GoreParticle.Provider(s, GoreParticle.Kind.DROP));
        ParticleFactoryRegistry.getInstance().register(ModParticles.FLESH_BIT, s -> new GoreParticle.Provider(s, GoreParticle.Kind.BIT));
        ParticleFactoryRegistry.getInstance().register(ModParticles.SCENT, s -> new GoreParticle.Provider(s, GoreParticle.Kind.SCENT));
        ParticleFactoryRegistry.getInstance().register(ModParticles.BLOOD_MIST, s -> new GoreParticle.Provider(s, GoreParticle.Kind.MIST));
        ParticleFactoryRegistry.getInstance().register(ModParticles.GUN_SMOKE, s -> new GunParticle.Provider(s, GunParticle.Kind.SMOKE));
        ParticleFactoryRegistry.getInstance().register(ModParticles.SHELL_CASE, s -> new GunParticle.Provider(s, GunParticle.Kind.CASE));
        ParticleFactoryRegistry.getInstance().register(ModParticles.MAGAZINE, s -> new GunParticle.Provider(s, GunParticle.Kind.MAGAZINE));

        GunShots.init();

        // Blocks left out of this map keep the game's default layer. GINKGO_LEAVES is the only
        // block given method_23579; the rest use method_23583 or method_23581.
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.COFFEE_SIPHON, class_1921.method_23583());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.HOLO_SIGN, class_1921.method_23583());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.SHOP_WINDOW, class_1921.method_23583());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.TOKYO_WINDOW, class_1921.method_23583());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.FROSTED_WINDOW, class_1921.method_23583());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.SLAT_WINDOW, class_1921.method_23583());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.HANGING_PLANTER, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.ANTEIKU_LANTERN, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.TOKYO_LAMP, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.TERRACOTTA_AWNING, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.DINER_AWNING, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.NEON_SIGN, class_1921.method_23583());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.STOP_MARK, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.ROAD_LINE, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.STREET_PLANTER, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.GINKGO_LEAVES, class_1921.method_23579());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.GINKGO_SAPLING, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.BICYCLE, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.BIKE_RACK, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.NOREN, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.CURVE_MIRROR, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.PAPER_LANTERN, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.COFFEE_JARS, class_1921.method_23583());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.SHOJI_SCREEN, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.POTTED_PLANT, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.CCG_CURTAIN_GLASS, class_1921.method_23583());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.RC_BARRIER, class_1921.method_23583());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.EVIDENCE_SHELF, class_1921.method_23583());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.OFFICE_CHAIR, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.DOSSIER_STACK, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.DESK_LAMP, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.CASE_PINBOARD, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.QUINQUE_RACK, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.QUINQUE_WORKBENCH, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.INTERCOM_CONSOLE, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.TARGET_DUMMY, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.KAKUHOU_JAR, class_1921.method_23583());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.SECURITY_MONITOR, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.LUNCH_TRAY, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.CANTEEN_COUNTER, class_1921.method_23583());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.PUNCHING_BAG, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.PISTOL_RACK, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.KAMIDANA, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.BONSAI, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.TEA_SET, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.UMBRELLA_STAND, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.BOOK_STACK, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.TORO_LANTERN, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.ALLEY_CRATES, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.POST_BOX, class_1921.method_23581());

        // The callback is offered every living-entity renderer. Only those that are instances of
        // class_1007 get the kagune, kakugan, mask and apron layers.
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register((type, renderer, registrationHelper, context) -> {
            if (renderer instanceof class_1007 playerRenderer) {
                registrationHelper.register(new KaguneLayer(playerRenderer));
                registrationHelper.register(new KakuganLayer(playerRenderer));
                registrationHelper.register(new MaskLayer(playerRenderer));
                registrationHelper.register(new BaristaApronLayer(playerRenderer));
            }
        });

        // A sync that arrives while ctx.player() is null is dropped, not queued.
        // getAttachedOrCreate creates the attachment on the first sync, so applySync always has
        // data to write into.
        ClientPlayNetworking.registerGlobalReceiver(SyncGhoulPayload.TYPE, (payload, ctx) ->
                ctx.client().execute(() -> {
                    if (ctx.player() != null) {
                        GhoulData data = ctx.player().getAttachedOrCreate(ModAttachments.GHOUL);
                        data.applySync(payload);
                    }
                }));

        // All the kagune receivers defer to ClientKagune on the client thread, the same thread the
        // tick hooks run on. So the per-entity visuals are only touched from one thread.
        ClientPlayNetworking.registerGlobalReceiver(KaguneStatePayload.TYPE, (payload, ctx) ->
                ctx.client().execute(() -> ClientKagune.onState(payload)));

        ClientPlayNetworking.registerGlobalReceiver(KaguneMotionPayload.TYPE, (payload, ctx) ->
                ctx.client().execute(() -> ClientKagune.onMotion(ctx.client(), payload)));

        ClientPlayNetworking.registerGlobalReceiver(KaguneHookPayload.TYPE, (payload, ctx) ->
                ctx.client().execute(() -> ClientKagune.onHook(payload)));

        // Rize hold payloads bypass ClientKagune and go straight to the Rize kakuja clip table.
        ClientPlayNetworking.registerGlobalReceiver(RizeHoldPayload.TYPE, (payload, ctx) ->
                ctx.client().execute(() -> RizeKakujaClips.hold(payload)));

        ClientPlayNetworking.registerGlobalReceiver(KaguneSpearPayload.TYPE, (payload, ctx) ->
                ctx.client().execute(() -> ClientKagune.onSpear(payload)));

        ClientPlayNetworking.registerGlobalReceiver(KnockdownPayload.TYPE, (payload, ctx) ->
                ctx.client().execute(() -> Knockdowns.on(ctx.client(), payload)));

        ClientPlayNetworking.registerGlobalReceiver(GainPayload.TYPE, (payload, ctx) ->
                ctx.client().execute(() -> GainToasts.on(payload)));

        ClientPlayNetworking.registerGlobalReceiver(OverheardPayload.TYPE, (payload, ctx) ->
                ctx.client().execute(() -> OverheardOverlay.on(payload)));

        ClientPlayNetworking.registerGlobalReceiver(RevealPayload.TYPE, (payload, ctx) ->
                ctx.client().execute(() -> AwakeningOverlay.on(payload)));

        // The slot and tick count are passed through unchanged. GhoulHud.startCooldown is static,
        // so the HUD instance created below is not needed to receive them.
        ClientPlayNetworking.registerGlobalReceiver(CooldownPayload.TYPE, (payload, ctx) ->
                ctx.client().execute(() -> GhoulHud.startCooldown(ctx.client(), payload.slot(), payload.ticks())));

        // Adds the payload strength to the shake. ScreenShake.tick in the end-of-tick hook
        // advances it.
        ClientPlayNetworking.registerGlobalReceiver(ImpactPayload.TYPE, (payload, ctx) ->
                ctx.client().execute(() -> ScreenShake.add(payload.strength())));

        // One HUD instance serves the whole session; its render method is bound as the HUD
        // callback.
        GhoulHud hud = new GhoulHud();
        HudRenderCallback.EVENT.register(hud::render);

        ClientPlayNetworking.registerGlobalReceiver(AnimPayload.TYPE, (payload, ctx) ->
                ctx.client().execute(() -> {
                    // field_1687 is null before a world loads, and an id that does not resolve
                    // gives null. In both cases the animation is dropped.
                    var entity = ctx.client().field_1687 == null ? null
                            : ctx.client().field_1687.method_8469(payload.entity());
                    if (entity != null) Animator.play(entity, payload.name());
                }));

        ClientPlayNetworking.registerGlobalReceiver(CapturePayload.TYPE, (payload, ctx) ->
                ctx.client().execute(() -> CaptureOverlay.start(payload.ticks())));

        // Only a mode equal to MODE_MASKSHOP opens the mask shop. Any other mode, null included,
        // opens AnteikuDialogueScreen; calling equals on the constant keeps a null mode from
        // throwing.
        ClientPlayNetworking.registerGlobalReceiver(DialoguePayload.TYPE, (payload, ctx) ->
                ctx.client().execute(() -> ctx.client().method_1507(DialoguePayload.MODE_MASKSHOP.equals(payload.mode())
                        ? new MaskShopScreen(payload) : new AnteikuDialogueScreen(payload))));

        ClientPlayNetworking.registerGlobalReceiver(PacePayload.TYPE, (payload, ctx) ->
                ctx.client().execute(() -> Pace.set(payload.pace())));

        ClientPlayNetworking.registerGlobalReceiver(MenuPayload.TYPE, (payload, ctx) ->
                ctx.client().execute(() -> ctx.client().method_1507(new MenuBoardScreen(payload))));

        ClientPlayNetworking.registerGlobalReceiver(WantedBoardPayload.TYPE, (payload, ctx) ->
                ctx.client().execute(() -> ctx.client().method_1507(new WantedBoardScreen(payload))));

        // Block key: swallow use-item clicks while the off hand is taken or the block
        // shares the use binding, and report the held guard every fourth tick.
        ClientTickEvents.START_CLIENT_TICK.register(mc -> {
            // With no player or with a screen open, the counter resets and guardHeld is cleared,
            // so the guard pose cannot stay on behind a menu.
            if (mc.field_1724 == null || mc.field_1755 != null) {
                blockTicks = 0;
                if (mc.field_1724 != null) {
                    var cv = ClientKagune.get(mc.field_1724.method_5628());
                    if (cv != null) cv.guardHeld = false;
                }
                return;
            }
            var visual = ClientKagune.get(mc.field_1724.method_5628());
            boolean out = visual != null && visual.active;
            // guardHeld is rewritten every tick: true only while the visual is active and the
            // block key is down, and false again once either stops.
            if (visual != null) visual.guardHeld = out && blockHeld(mc);

            // The empty loop drains every queued press of field_1831 this tick, so none is left
            // for the game to act on. This happens when the off hand is taken, or when the kagune
            // is out and field_1831 is bound to the same key as BLOCK_KEY. In that second case,
            // holding the shared key guards instead of using the item.
            if (Kagune.offHandTaken(mc.field_1724)
                    || (out && KeyBindingHelper.getBoundKeyOf(mc.field_1690.field_1831)
                            .equals(KeyBindingHelper.getBoundKeyOf(BLOCK_KEY)))) {
                while (mc.field_1690.field_1831.method_1436()) {
                }
            }

            // The post-increment makes the first held tick send. For example, blockTicks 0 sends
            // and becomes 1, 1 to 3 send nothing, 4 sends again. So a hold reports code 5 on ticks
            // 0, 4, 8 and so on.
            if (out && blockHeld(mc)) {
                if ((blockTicks++ % 4) == 0) {
                    ClientPlayNetworking.send(new ManoeuvrePayload(5, 0, 0));
                }
            } else {
                // Releasing the key, or putting the kagune away, resets the counter so the next
                // hold sends at once.
                blockTicks = 0;
            }
        });

        ClientTickEvents.END_CLIENT_TICK.register(FeedView::tick);

        ClientTickEvents.END_CLIENT_TICK.register(ScentTrail::tick);
        // Runs at the start of every world render, so per frame rather than per tick.
        WorldRenderEvents.START.register(ctx -> KakujaHand.pull());

        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // GPU warm-up and quality watching run only while a world is loaded. The key handling
            // below runs either way.
            if (mc.field_1687 != null) {
                KaguneGpu.warm(ClientKagune.kinds());
                KaguneQuality.watch(mc.method_47599());
            }
            // Each loop drains all presses queued since the last tick, so two quick taps act
            // twice. Presses made with no player, or with a screen open, are consumed and
            // discarded, not kept for later.
            while (SHOULDER_KEY.method_1436()) {
                if (mc.field_1724 != null && mc.field_1755 == null) ShoulderCam.toggle(mc);
            }
            while (RELEASE_KEY.method_1436()) {
                if (mc.field_1724 != null && mc.field_1755 == null) ClientPlayNetworking.send(ReleasePayload.INSTANCE);
            }
            while (LANCE_KEY.method_1436()) {
                if (mc.field_1724 != null && mc.field_1755 == null) ClientPlayNetworking.send(LancePayload.INSTANCE);
            }
            while (KAKUJA_KEY.method_1436()) {
                if (mc.field_1724 != null && mc.field_1755 == null) ClientPlayNetworking.send(KakujaPayload.INSTANCE);
            }
            while (DODGE_KEY.method_1436()) {
                // kakujaVault is checked first, and if it returns true, Parkour.press is never
                // called. A dodge is sent only when both return false.
                if (mc.field_1724 != null && mc.field_1755 == null && !Parkour.kakujaVault(mc) && !Parkour.press(mc)) {
                    // Signum then round gives -1, 0 or 1 on each axis. For example, field_3907 at
                    // -0.3 gives -1, field_3905 at 0.98 gives 1, and no input gives 0 0.
                    int strafe = Math.round(Math.signum(mc.field_1724.field_3913.field_3907));
                    int forward = Math.round(Math.signum(mc.field_1724.field_3913.field_3905));
                    ClientPlayNetworking.send(new ManoeuvrePayload(0, strafe, forward));
                }
            }
            // The first ManoeuvrePayload argument selects the move: 0 dodge, 1 here, 5 guard from
            // the start-of-tick hook, and 6 for flurry.
            while (REGEN_KEY.method_1436()) {
                if (mc.field_1724 != null && mc.field_1755 == null) ClientPlayNetworking.send(new ManoeuvrePayload(1, 0, 0));
            }
            while (FLURRY_KEY.method_1436()) {
                if (mc.field_1724 != null && mc.field_1755 == null) ClientPlayNetworking.send(new ManoeuvrePayload(6, 0, 0));
            }
            while (GRAB_KEY.method_1436()) {
                if (mc.field_1724 != null && mc.field_1755 == null) ClientKagune.grab(mc);
            }
            // These helpers advance every end tick, with no player or screen check at this level.
            ScreenShake.tick();
            CaptureOverlay.tick();
            Parkour.tick(mc);
            ClientSling.tick(mc);

            // Ability keys send their slot on press and -1 - slot on release.
            for (int i = 0; i < ABILITY_KEYS.length; i++) {
                // A press sends slot i, from 0 to 6. Presses made with a screen open are drained
                // without sending.
                while (ABILITY_KEYS[i].method_1436()) {
                    if (mc.field_1724 != null && mc.field_1755 == null) {
                        ClientPlayNetworking.send(new AbilityPayload(i));
                    }
                }
                // The release edge is the held state from last tick with the key now up. It needs
                // only a player, not a closed screen. For example, slot 2 sends 2 on press and -3
                // on release, so the two ranges, 0..6 and -1..-7, never overlap.
                boolean down = ABILITY_KEYS[i].method_1434();
                if (ABILITY_HELD[i] && !down && mc.field_1724 != null) {
                    ClientPlayNetworking.send(new AbilityPayload(-1 - i));
                }
                // The held state is updated every tick whether or not anything was sent, so each
                // release edge is reported once.
                ABILITY_HELD[i] = down;
            }
            // A fresh airborne jump press by a Touka kagune user outside kakuja sends ability 100.
            boolean jumpDown = mc.field_1690.field_1903.method_1434();
            // Besides the fresh press, this needs a player, no open screen, and method_24828,
            // field_7479 and method_5799 all false. The code 100 lies outside both the press range
            // and the release range.
            if (jumpDown && !JUMP_HELD[0] && mc.field_1724 != null && mc.field_1755 == null
                    && !mc.field_1724.method_24828() && !mc.field_1724.method_31549().field_7479
                    && !mc.field_1724.method_5799()) {
                var kv = ClientKagune.get(mc.field_1724.method_5628());
                if (kv != null && kv.kind == KaguneKind.TOUKA && !kv.kakuja) {
                    ClientPlayNetworking.send(new AbilityPayload(100));
                }
            }
            // Stored unconditionally, so holding jump sends 100 at most once per press.
            JUMP_HELD[0] = jumpDown;
            // Kagune visuals and body animations advance last, after this tick's input has been
            // handled and sent.
            ClientKagune.tick(mc);
            GhoulAnimations.tick(mc);
        });
    }
}
