package com.bratavo.client.hud;

import com.bratavo.BrataVo;
import com.bratavo.ccg.Wanted;
import com.bratavo.client.GhoulClient;
import com.bratavo.client.kagune.ClientKagune;
import com.bratavo.entity.CitizenEntity;
import com.bratavo.entity.CorpseEntity;
import com.bratavo.entity.InvestigatorEntity;
import com.bratavo.ghoul.Abilities;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.GhoulRating;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneStage;
import com.bratavo.ghoul.KaguneTraits;
import com.bratavo.item.QPistolItem;
import com.bratavo.registry.ModAttachments;
import com.bratavo.world.district.District;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.minecraft.class_156;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_408;
import net.minecraft.class_5253;
import net.minecraft.class_746;
import net.minecraft.class_7532;
import net.minecraft.class_9779;

/**
 * The ghoul HUD, drawn as rounded glass shapes (see {@link HudShapes}) at a fixed density of physical
 * pixels per HUD unit. Ghouls get the vitals capsule, the hotbar / kagune ability dock, the combat arcs
 * around the crosshair, the identity plate, the ammo plate, the CCG wanted panel and the banners;
 * humans get the identity plate, the ammo plate and the ward banner.
 */
@Environment(EnvType.CLIENT)
public class GhoulHud {
    private static final class_2960 ICONS = tex("abilities");
    private static final class_2960 KANJI = tex("kanji");
    // Screen-edge darkening, tinted per kagune or by starvation.
    private static final class_2960 VIGNETTE = tex("vignette");

    // One typeface for the whole HUD; every string on screen routes through this.
    private static final class_2583 FONT = class_2583.field_24360;

    private static class_2960 tex(String name) {
        return BrataVo.id("textures/gui/" + name + ".png");
    }

    // Each kagune's abilities are one horizontal row in the icon sheet.
    private static final int ICON = 128;
    public static final int ICON_COLUMNS = 11;
    private static final int ICON_SHEET_W = ICON * ICON_COLUMNS;
    /**
     * One 128-pixel row per KaguneKind; adding a kind requires a matching row in the texture.
     */
    private static final int ICON_SHEET_H = ICON * KaguneKind.values().length;

    // Vitals capsule.
    private static final float VITALS_H = 44f;
    private static final float VITALS_CORNER = 11f;
    private static final float BARS_MIN_W = 116f;

    /** Screen height in physical pixels per step of HUD density. */
    private static final float UNIT = 225f;

    private static final float DOCK_H = 38f;

    // The ability tiles.
    private static final float TILE = 27f;
    private static final float TILE_GAP = 5f;
    private static final float TILE_CORNER = 6f;

    /** How long a freshly learned ability stays highlighted in the dock. */
    private static final long FRESH_MILLIS = 6000L;

    // The idle hotbar strip.
    private static final float SLOT = 20f;
    private static final float SLOT_GAP = 2f;
    /**
     * 6 + 9 × 20 + 8 × 2 + 6 = 208: nine slots, eight gaps and 6 units of padding on each side.
     */
    private static final float HOTBAR_W = 208f;
    private static final float HOTBAR_H = 30f;

    private static final int EXPERIENCE = 0xFF86E06A;

    /** How long the name of a cast ability stays above the dock. */
    private static final int CAST_MILLIS = 1300;

    /** The kagune banner: the kagune's kanji bursts in, then its name settles. */
    private static final int BANNER_MILLIS = 1700;

    /** How long the ward name stays at the top of the screen. */
    private static final int WARD_BANNER_MILLIS = 2600;

    /** Z offset that keeps the HUD in front of everything else drawn. */
    private static final float FRONT = 4000f;

    // Glass palette.
    private static final int WHITE = 0xFFFFFFFF;
    private static final int TEXT_DIM = 0xFFDCD8DE;
    private static final int PANEL = 0xE60C090E;
    private static final int PANEL_SOLID = 0xF4141118;
    private static final int RIM = 0xD9FFFFFF;
    private static final int RIM_DIM = 0x64F0B4BC;
    private static final int TRACK = 0x38FFFFFF;

    // Semantic bar hues.
    private static final int LOW = 0xFFFF4A5A;
    private static final int ABSORPTION = 0xFFFFD24A;
    private static final int ARMOUR = 0xFF9FC4E8;
    private static final int HUNGER = 0xFFE9A77C;
    private static final int AIR = 0xFF7AD8FF;
    /** Coffee gold — Anteiku. */
    private static final int COFFEE_GOLD = 0xFFF2B866;
    /** Emerald green — money carried. */
    private static final int EMERALD_GREEN = 0xFF5CE68B;

    private static final float FLURRY_GAP = 7f;

    // Ability cooldowns as sent by the server; index 7 is the flurry.
    private static final long[] COOLDOWN_END = new long[8];
    private static final int[] COOLDOWN_TOTAL = new int[8];
    private static int castSlot = -1;

    // The three combat timers drawn as arcs around the crosshair.
    private static final long[] COMBAT_END = new long[3];
    private static final int[] COMBAT_TOTAL = new int[3];

    private static long castAt;

    // Per-frame state.
    private float width;
    private float height;
    /** How far the dock has replaced the hotbar (0 = hotbar, 1 = dock). */
    private float fight;
    private long fightAt;
    private float density = 2f;
    private float shownRc = -1f;
    private float shownHealth = -1f;
    private boolean wasActive;
    /**
     * Starts one full duration in the past, so age is already past BANNER_MILLIS and no banner
     * shows at startup. Line 159 does the same for the ward banner.
     */
    private long bannerStart = -BANNER_MILLIS;
    /** Last biome-derived ward we saw (null outside any ward), and the ward the banner last showed. */
    private District lastBiomeWard;
    private District shownWard;
    private long wardBannerStart = -WARD_BANNER_MILLIS;
    private long lastWardSampleAt;
    private KaguneKind seenKind;

    /** Total emeralds in a player's inventory, counting a block as nine. */
    public static int countEmeralds(class_1657 player) {
        if (player == null) return 0;
        int total = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 st = player.method_31548().method_5438(i);
            if (st.method_7960()) continue;
            if (st.method_31574(class_1802.field_8687)) total += st.method_7947();
            else if (st.method_31574(class_1802.field_8733)) total += st.method_7947() * 9;
        }
        return total;
    }

    /** Starts a cooldown display for an ability slot or a combat timer. */
    public static void startCooldown(class_310 mc, int slot, int ticks) {
        // Slots 100 and up address the combat arcs around the crosshair.
        int combat = slot - 100;
        // Slots 100–102 map to combat timers 0–2. Slots from 103 up, negative slots and calls made
        // without a world fall through both checks and are ignored.
        if (mc.field_1687 != null && combat >= 0 && combat < COMBAT_END.length) {
            COMBAT_END[combat] = mc.field_1687.method_8510() + ticks;
            // A floor of 1 keeps the later span and charge divisions off zero. A 0-tick cooldown
            // ends at once.
            COMBAT_TOTAL[combat] = Math.max(1, ticks);
            return;
        }
        if (mc.field_1687 != null && slot >= 0 && slot < COOLDOWN_END.length) {
            COOLDOWN_END[slot] = mc.field_1687.method_8510() + ticks;
            COOLDOWN_TOTAL[slot] = Math.max(1, ticks);
            // Only ability slots start the cast-name display; combat timers return before this.
            castSlot = slot;
            castAt = class_156.method_658();
        }
    }

    /**
     * Physical pixels per HUD unit: half steps with a floor of 1.5, from the window's height in
     * physical pixels.
     */
    private static float density(class_310 mc) {
        return Math.max(1.5f, Math.round(mc.method_22683().method_4506() / UNIT) / 2f);
    }

    /**
     * How far the vitals capsule's top sits above the bottom edge, in HUD units. It starts at the
     * capsule's usual place and follows it up when it moves above the hotbar.
     */
    private static float vitalsRise = 8f + VITALS_H;

    /**
     * How far vanilla text drawn with its lower edge {@code bottom} GUI units above the screen's
     * foot must move up to clear a HUD piece whose top is {@code rise} HUD units above it, with a
     * 4-unit gap. Never negative: text that already clears the piece stays where it is.
     */
    private static float lift(int screenHeight, float bottom, float rise) {
        class_310 mc = class_310.method_1551();
        // GUI units per HUD unit, the same scale render draws with.
        float s = density(mc) / (float) mc.method_22683().method_4495();
        float top = screenHeight - (rise + 4f) * s;
        return Math.max(0f, (screenHeight - bottom) - top);
    }

    /** How far to move the chat up so its last line sits above the vitals capsule. */
    public static float chatLift(int screenHeight) {
        // Vanilla's chat ends 40 GUI units above the foot of the screen.
        return lift(screenHeight, 40f, vitalsRise);
    }

    /**
     * How far to move the overlay message up so it clears the dock and the ability name that rises
     * above it.
     */
    public static float overlayLift(int screenHeight) {
        // Vanilla draws the overlay line from 72 to 63 above the foot. The cast name climbs to
        // 13 + 27 + 18 + 5 = 63 HUD units.
        return lift(screenHeight, 63f, 13f + TILE + 23f);
    }

    /** How far to move the held item's name up so it clears the dock tiles and their cost labels. */
    public static float selectedItemLift(int screenHeight) {
        // Vanilla's item name ends 50 GUI units above the foot. The RC cost above a tile reaches
        // 13 + 27 + 7 = 47 HUD units.
        return lift(screenHeight, 50f, 13f + TILE + 7f);
    }

    /** The serif banks, picked by {@link #pick}: the upright face and the bold one for titles. */
    public static final int SERIF = InkText.REGULAR, UI_BOLD = InkText.BOLD;

    /**
     * The style of the {@code family} bank nearest a nominal glyph size, the GUI scale times the
     * text scale.
     */
    public static class_2583 pick(int family, float nominal) {
        return InkText.bank(family, nominal);
    }

    /** {@link #lettered(class_332, class_327, class_2561, float, float, float, int, float)} with one device pixel. */
    public static void lettered(class_332 g, class_327 font, class_2561 text, float x, float y,
                                float scale, int color) {
        lettered(g, font, text, x, y, scale, color,
                1f / Math.max(1f, (float) class_310.method_1551().method_22683().method_4495()));
    }

    /**
     * Serif lettering at any scale: the text over a soft shadow offset by {@code pixel} GUI units,
     * rather than vanilla's shadow one font pixel away, which spreads with the scale.
     */
    public static void lettered(class_332 g, class_327 font, class_2561 text, float x, float y,
                                float scale, int color, float pixel) {
        // Nearly transparent text and a non-positive scale draw nothing.
        if (color >>> 24 < 4 || scale <= 0f) return;
        // The shadow is the colour darkened to a quarter, at 70% of its alpha.
        int shadow = ((int) ((color >>> 24) * 0.7f) << 24)
                | (((color >> 16) & 0xFF) / 4 << 16) | (((color >> 8) & 0xFF) / 4 << 8) | ((color & 0xFF) / 4);
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0f);
        g.method_51448().method_22905(scale, scale, 1f);
        float d = pixel / scale;
        g.method_51448().method_46416(d, d, 0f);
        g.method_51439(font, text, 0, 0, shadow, false);
        g.method_51448().method_46416(-d, -d, 0f);
        g.method_51439(font, text, 0, 0, color, false);
        g.method_51448().method_22909();
    }

    /** True while this HUD draws the hotbar in place of vanilla's. */
    public static boolean replacesHotbar() {
        class_310 mc = class_310.method_1551();
        // Repeats render's early-return checks, so both must change together. The field_1724
        // dereference is reached only after replacesVanillaVitals has checked it for null.
        return replacesVanillaVitals() && mc.field_1687 != null && !mc.field_1724.method_7325()
                && !mc.method_53526().method_53536()
                && (mc.field_1755 == null || mc.field_1755 instanceof class_408);
    }

    public static boolean replacesVanillaVitals() {
        class_310 mc = class_310.method_1551();
        // Creates the ghoul attachment when it is absent, so the result is false rather than a
        // null dereference for a player without one.
        return mc.field_1724 != null && !mc.field_1690.field_1842
                && mc.field_1724.getAttachedOrCreate(ModAttachments.GHOUL).isGhoul();
    }

    public void render(class_332 g, class_9779 deltaTracker) {
        if (CaptureOverlay.active()) return;
        class_310 mc = class_310.method_1551();
        class_746 player = mc.field_1724;
        if (player == null || mc.field_1687 == null || (mc.field_1755 != null && !(mc.field_1755 instanceof class_408))
                || mc.field_1690.field_1842 || player.method_7325() || mc.method_53526().method_53536()
                ) { return; }
        long now = class_156.method_658();
        // Runs for humans and ghouls alike, because both draw the ward banner.
        updateContextSensors(mc, player, now);
        class_327 font = mc.field_1772;

        // Draw at a fixed density of physical pixels per HUD unit, independent of the GUI scale.
        float guiScale = (float) mc.method_22683().method_4495();
        // Density moves in half steps with a floor of 1.5. A 1080-pixel-tall screen gives 1080 /
        // 225 = 4.8, rounded to 5 and halved to 2.5; 720 gives 3.2, rounded to 3, which is 1.5;
        // 1440 gives 3.0.
        density = density(mc);
        // Converts HUD units to GUI units. At density 2.5 and a GUI scale of 3, s is about 0.833,
        // so one HUD unit is 2.5 physical pixels whatever the GUI scale.
        final float s = density / guiScale;
        // One physical pixel expressed in HUD units. It is set here, ahead of every HudShapes call
        // in this frame.
        HudShapes.pixel = 1f / density;
        // Screen size in HUD units. A 1920-pixel-wide window at GUI scale 3 is 640 GUI units wide,
        // giving 640 / 0.833 = 768 HUD units, the same as 1920 / 2.5.
        width = g.method_51421() / s;
        height = g.method_51443() / s;

        GhoulData data = player.getAttachedOrCreate(ModAttachments.GHOUL);
        if (!data.isGhoul()) {
            // Humans get the identity plate, the ammo plate and the ward banner only.
            shownRc = -1f;
            shownHealth = -1f;
            wasActive = false;
            RenderSystem.disableDepthTest();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            g.method_51448().method_22903();
            g.method_51448().method_46416(0, 0, FRONT);
            g.method_51448().method_22905(s, s, 1f);
            // Sets plateTop for this frame; ammo reads it next, so this call has to stay ahead of
            // it.
            humanBadge(g, font, player, data);
            ammo(g, font, player);
            wardTopBanner(g, font, now);
            g.method_51452();
            g.method_51448().method_22909();
            return;
        }

        float partial = deltaTracker.method_60637(false);
        // Starving at 6 food or less out of the 20 shown on the hunger gauge.
        boolean starving = player.method_7344().method_7586() <= 6;

        // Restart the banner whenever the kagune comes out.
        if (data.isKaguneActive() && !wasActive) {
            bannerStart = now;
        }
        wasActive = data.isKaguneActive();

        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Drawn before the matrix push, so the vignette covers the full screen in GUI units and
        // sits behind everything that follows.
        haze(g, data, starving, now);

        // Everything else draws in front, scaled to HUD units.
        float slotsLeft = (width - HOTBAR_W) / 2f - SLOT - 14f;
        float slotsRight = (width + HOTBAR_W) / 2f + 14f;
        // 8 units of margin, plus the 38-unit dock, plus a 6-unit gap.
        float hotbarTop = height - 8f - DOCK_H - 6f;
        g.method_51448().method_22903();
        g.method_51448().method_46416(0, 0, FRONT);
        g.method_51448().method_22905(s, s, 1f);
        vitals(g, font, mc, player, data, starving, now, slotsLeft, hotbarTop);
        centre(g, font, mc, player, data, partial, now);
        crosshair(g, font, mc, data, partial);
        // Must run before ammo in this frame: it sets plateTop, which the ammo plate stacks above.
        identity(g, font, player, data, slotsRight, hotbarTop);
        ammo(g, font, player);
        wanted(g, font, mc, player, data, now);
        wardTopBanner(g, font, now);
        banner(g, font, data, now);
        corpse(g, font, mc);
        gains(g, font, now);
        g.method_51452();
        g.method_51448().method_22909();
    }

    /**
     * Announces the ward the player walks into. Sampled every 250 ms rather than per frame; re-entering
     * the ward just announced stays quiet unless the last banner is more than 4.5 s old.
     */
    private void updateContextSensors(class_310 mc, class_746 player, long now) {
        // The biome is looked up at most every 250 ms.
        if (now - lastWardSampleAt >= 250L) {
            lastWardSampleAt = now;
            District current = District.fromBiome(mc.field_1687.method_23753(player.method_24515())).orElse(null);
            // Leaving a ward records null, so walking back in counts as a change.
            if (current != lastBiomeWard) {
                lastBiomeWard = current;
                // Walking back into the ward just announced stays quiet until more than 4500 ms
                // have passed since that banner. A banner lasts only 2600 ms.
                if (current != null && (current != shownWard || now - wardBannerStart > 4500L)) {
                    shownWard = current;
                    wardBannerStart = now;
                }
            }
        }
    }

    /** A small capsule at the top of the screen naming the ward, fading in and out. */
    private void wardTopBanner(class_332 g, class_327 font, long now) {
        long age = now - wardBannerStart;
        if (shownWard == null || age < 0 || age >= WARD_BANNER_MILLIS) return;
        float t = age / (float) WARD_BANNER_MILLIS;
        // Fades in over the first 14% (about 364 ms) and out over the last 24% (about 624 ms).
        float alpha = t < 0.14f ? t / 0.14f : t > 0.76f ? (1f - t) / 0.24f : 1f;
        alpha = class_3532.method_15363(alpha, 0.02f, 1f);
        String label = shownWard.title().getString().toUpperCase(Locale.ROOT);
        float textW = textWidth(font, label, 0.85f);
        float pw = textW + 28f;
        float ph = 16f;
        float px = (width - pw) / 2f;
        float py = 7f;
        // A colour without an RGB value gives null here; white is used instead. The OR forces full
        // alpha.
        Integer rgb = shownWard.color().method_532();
        int accent = (rgb != null ? rgb : 0xFFFFFF) | 0xFF000000;
        HudShapes.fill(g, px, py, pw, ph, ph / 2f, HudShapes.fade(PANEL, 0.92f * alpha));
        HudShapes.stroke(g, px, py, pw, ph, ph / 2f, 0.85f, HudShapes.fade(accent, 0.75f * alpha));
        HudShapes.bar(g, px + 10f, py + ph - 1.5f, pw - 20f, 1f, HudShapes.fade(accent, 0.85f * alpha));
        centered(g, font, label, width / 2f, py + 4.2f, 0.85f, HudShapes.fade(WHITE, alpha));
    }

    /** The vitals capsule in the bottom-left corner; it moves up when it would overlap the hotbar. */
    private void vitals(class_332 g, class_327 font, class_310 mc, class_746 player, GhoulData data,
                        boolean starving, long now, float slotsLeft, float hotbarTop) {
        // The health ring and its 49-unit column appear only when method_2908 holds; otherwise the
        // bars start 12 units in.
        boolean mortal = mc.field_1761 != null && mc.field_1761.method_2908();
        float column = mortal ? 49f : 12f;
        // At least 116 units, widened to fit the key hints.
        float bars = Math.max(BARS_MIN_W, keysWidth(font, data, starving) + 14f);
        float w = column + bars;
        float x = 8f, y = height - 8f - VITALS_H;
        // The 4-unit gap is kept from the offhand chip zone; when it can't be, the capsule sits 4
        // units above the hotbar instead.
        if (x + w + 4f > slotsLeft) y = hotbarTop - 4f - VITALS_H;
        // chatLift keeps the chat above the capsule, wherever it sits this frame.
        vitalsRise = height - y;

        // The OR forces full alpha whether or not glowColor carries any.
        int accent = data.getKind().glowColor() | 0xFF000000;
        HudShapes.fill(g, x, y, w, VITALS_H, VITALS_CORNER, PANEL);
        HudShapes.stroke(g, x, y, w, VITALS_H, VITALS_CORNER, 0.85f,
                data.isKaguneActive() ? HudShapes.fade(accent, 0.75f) : RIM_DIM);
        HudShapes.bar(g, x + 2.5f, y + 6f, 2f, VITALS_H - 12f, accent);
        glassHighlight(g, x, y, w, VITALS_CORNER, 1f);

        if (mortal) {
            float r = 22f;
            // A radius of 22 centres the ring vertically in the 44-unit capsule; the drawn ring
            // has radius 17.5.
            healthRing(g, font, player, x + r + 2f, y + r, r - 4.5f, now);
        }
        bars(g, font, player, data, x + column, y, bars - 10f, starving, now);
    }

    /**
     * Health as a ring, with a fading wash of recently lost health behind it, plus thin outer and inner
     * rings for absorption and armour. The ring pulses red when health is low.
     */
    private void healthRing(class_332 g, class_327 font, class_746 player,
                            float cx, float cy, float radius, long now) {
        float health = player.method_6032();
        // The floor of 1 keeps the ratios below finite when the maximum reads 0.
        float max = Math.max(1f, player.method_6063());
        // The shown value snaps up on healing or on the first draw and only eases downward. The
        // gap between the two is the lost-health wash.
        if (shownHealth < 0 || shownHealth < health) shownHealth = health;
        // Eases 7% of the gap per frame, so the wash drains faster at higher frame rates.
        shownHealth += (health - shownHealth) * 0.07f;

        float ratio = class_3532.method_15363(health / max, 0f, 1f);
        boolean low = ratio <= 0.3f;
        // Pulses at 30% health or less, with a period of 2π × 90 ≈ 565 ms.
        int base = low ? lerpColor(0.5f + 0.5f * class_3532.method_15374(now / 90f), LOW, WHITE) : WHITE;
        HudShapes.arc(g, cx, cy, radius, 3f, 0f, 1f, TRACK);
        // The 0.05 margin hides the wash once it has nearly caught up.
        if (shownHealth > health + 0.05f) {
            HudShapes.arc(g, cx, cy, radius, 3f, 0f, class_3532.method_15363(shownHealth / max, 0f, 1f),
                    0x80FF6A78);
        }
        HudShapes.arc(g, cx, cy, radius, 3f, 0f, ratio, base);

        float absorption = player.method_6067();
        if (absorption > 0f) {
            HudShapes.arc(g, cx, cy, radius + 2.6f, 1f, 0f, class_3532.method_15363(absorption / max, 0f, 1f),
                    ABSORPTION);
        }
        int armor = player.method_6096();
        if (armor > 0) {
            // Armour fills the inner ring at 20 points.
            HudShapes.arc(g, cx, cy, radius - 2.8f, 1f, 0f, class_3532.method_15363(armor / 20f, 0f, 1f), ARMOUR);
        }

        centered(g, font, "HP", cx, cy - 12f, 0.55f, TEXT_DIM);
        centered(g, font, String.valueOf(class_3532.method_15386(health)), cx, cy - 6f, 1.35f, base);
        centered(g, font, "/" + class_3532.method_15386(max), cx, cy + 6f, 0.58f, TEXT_DIM);
    }

    /** RC and hunger (or air) gauges, followed by the key hints. */
    private void bars(class_332 g, class_327 font, class_746 player, GhoulData data,
                      float bx, float by, float availW, boolean starving, long now) {
        KaguneKind kind = data.getKind();
        int accent = kind.glowColor();
        boolean active = data.isKaguneActive();

        float rc = data.getRc();
        // The floor of 1 keeps the ratio finite when the maximum RC is 0.
        int maxRc = Math.max(1, data.getMaxRc());
        // Snaps instead of easing on the first draw or when the jump exceeds half the maximum.
        // With a maximum of 1000, a drop from 900 to 300 snaps; otherwise the gauge moves 15% of
        // the gap per frame.
        if (shownRc < 0 || Math.abs(shownRc - rc) > maxRc * 0.5f) shownRc = rc;
        shownRc += (rc - shownRc) * 0.15f;
        float rcRatio = class_3532.method_15363(shownRc / maxRc, 0f, 1f);
        // The gauge only asks for attention when there is nearly none of it left.
        int rcColor = rcRatio < 0.2f
                ? lerpColor(0.5f + 0.5f * class_3532.method_15374(now / 110f), accent, WHITE)
                : accent;
        // Shimmers while the kagune is out.
        gauge(g, font, class_2561.method_43471("hud.bratavo.rc_short").getString(),
                bx, by + 6.5f,
                availW, rcRatio, rcColor, Math.round(shownRc) + "/" + maxRc, active ? now : -1);

        // Air takes the second row while the player is short of breath; otherwise hunger.
        int air = player.method_5669();
        int maxAir = player.method_5748();
        if (air < maxAir) {
            gauge(g, font, class_2561.method_43471("hud.bratavo.air_short").getString(),
                    bx, by + 16.5f,
                    availW, class_3532.method_15363((float) air / maxAir, 0f, 1f), AIR,
                    String.valueOf(Math.max(0, air / 20)), -1);
        } else {
            int food = player.method_7344().method_7586();
            int foodColor = starving
                    ? lerpColor(0.5f + 0.5f * class_3532.method_15374(now / 140f), LOW, 0xFF8C0E22) : HUNGER;
            gauge(g, font, class_2561.method_43471("hud.bratavo.food_short").getString(),
                    bx, by + 16.5f,
                    availW, food / 20f, foodColor, food + "/20", -1);
        }

        // keysWidth repeats this spacing (5.5 after each separator, 2.5 on each side of the
        // action) to size the capsule, so both must change together.
        float at = bx;
        String[][] keys = keys(data, starving, active);
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                text(g, font, "\u00B7", at + 1f, by + 28.5f, 0.7f, RIM_DIM);
                at += 5.5f;
            }
            float kx = keycap(g, font, keys[i][0], at, by + 26.8f, 1f, WHITE);
            text(g, font, keys[i][1], kx + 2.5f, by + 28.5f, 0.66f, i == 0 && starving ? LOW : TEXT_DIM);
            at = kx + 2.5f + textWidth(font, keys[i][1], 0.66f) + 2.5f;
        }
    }

    /** Uppercase bind label for keycaps, with long modifier names shortened. */
    private static String shortKeyLabel(class_304 mapping) {
        String raw = Keys.label(mapping).toUpperCase(Locale.ROOT);
        return raw.replace("LEFT ALT", "L.ALT").replace("RIGHT ALT", "R.ALT")
                .replace("LEFT SHIFT", "SHIFT").replace("RIGHT SHIFT", "R.SHIFT")
                .replace("LEFT CONTROL", "CTRL").replace("RIGHT CONTROL", "R.CTRL");
    }

    /**
     * One {key, action} pair per hint under the vitals bars, re-read every frame so rebinds show up
     * immediately. The block hint only appears while the kagune is out.
     */
    private static String[][] keys(GhoulData data, boolean starving, boolean active) {
        String release = class_2561.method_43471(
                starving ? "hud.bratavo.hunger" : active ? "hud.bratavo.withdraw" : "hud.bratavo.release")
                .getString();
        String[][] all = {
                {shortKeyLabel(GhoulClient.RELEASE_KEY), release},
                {shortKeyLabel(GhoulClient.REGEN_KEY),
                        class_2561.method_43471("hud.bratavo.regen").getString()},
                {shortKeyLabel(GhoulClient.DODGE_KEY),
                        class_2561.method_43471("hud.bratavo.dodge").getString()},
                {shortKeyLabel(GhoulClient.BLOCK_KEY),
                        class_2561.method_43471("hud.bratavo.block").getString()},
        };
        // The block hint is last so that dropping it only shortens the array.
        return active ? all : new String[][] {all[0], all[1], all[2]};
    }

    /** Total width of the key hints row. */
    private float keysWidth(class_327 font, GhoulData data, boolean starving) {
        float w = 0;
        String[][] keys = keys(data, starving, data.isKaguneActive());
        for (int i = 0; i < keys.length; i++) {
            w += (i > 0 ? 5.5f : 0) + Math.max(11f, textWidth(font, keys[i][0], 0.72f) + 6f) + 2.5f + textWidth(font, keys[i][1], 0.66f) + 2.5f;
        }
        return w;
    }

    /** A labelled bar on a rounded track, with its value after it. */
    private void gauge(class_332 g, class_327 font, String label,
                       float x, float y, float totalW, float ratio, int color, String value, long shimmerAt) {
        text(g, font, label, x, y, 0.68f, WHITE);
        // The label column is at least 22 wide so that the bars of both rows line up.
        float labelW = Math.max(22f, textWidth(font, label, 0.68f) + 4f);
        float valW = textWidth(font, value, 0.66f);
        float bx = x + labelW, by = y + 2f;
        // At least 42 wide, even if that runs past totalW.
        float barW = Math.max(42f, totalW - labelW - valW - 6f);
        HudShapes.bar(g, bx, by, barW, 3.2f, TRACK);
        float filled = barW * class_3532.method_15363(ratio, 0f, 1f);
        if (filled > 0.5f) {
            HudShapes.bar(g, bx, by, filled, 3.2f, color);
            if (shimmerAt >= 0) {
                // A highlight sweeping across the filled part.
                float sweep = bx + ((shimmerAt / 14) % (long) (barW + 20)) - 10f;
                float sx0 = Math.max(bx, sweep), sx1 = Math.min(bx + filled, sweep + 8f);
                // Drawn only where it overlaps the fill by more than 3 units.
                if (sx1 - sx0 > 3f) HudShapes.bar(g, sx0, by, sx1 - sx0, 3.2f, 0xA0FFFFFF);
            }
        }
        text(g, font, value, bx + barW + 4f, y, 0.66f, TEXT_DIM);
    }

    /**
     * While the kagune is out: the three combat timers as arcs around the crosshair with their seconds
     * left, and the charge as a small ring at the centre.
     */
    private void crosshair(class_332 g, class_327 font, class_310 mc, GhoulData data, float partial) {
        if (!data.isKaguneActive() || mc.field_1687 == null) {
            return;
        }

        float cx = width / 2f, cy = height / 2f;
        int accent = data.getKind().glowColor() | 0xFF000000;
        long time = mc.field_1687.method_8510();
        // Each arc starts at its own turn and is 0.2 turns long, so the three never overlap.
        float[] preferredTurn = {0.15f, 0.4f, 0.65f};
        float[] labelX = {cx + 17f, cx, cx - 17f};
        float[] labelY = {cy - 3f, cy + 13f, cy - 3f}; // above, under, above — clear of both axes
        for (int i = 0; i < 3; i++) {
            // Ticks left, including the partial tick so the arcs shrink smoothly between ticks.
            float left = COMBAT_END[i] - time - partial;
            if (left <= 0f) {
                continue;
            }
            float from = preferredTurn[i];
            // COMBAT_TOTAL is only 0 for a timer that was never started. Its end of 0 is already
            // past, so the loop continues before reaching this division.
            float span = class_3532.method_15363(left / COMBAT_TOTAL[i], 0f, 1f) * 0.2f;
            HudShapes.arc(g, cx, cy, 10f, 1.6f, from, 0.2f, TRACK);
            HudShapes.arc(g, cx, cy, 10f, 1.6f, from, span, HudShapes.fade(accent, 0.9f));
            // Ticks shown as seconds at 20 per second.
            centered(g, font, String.format(Locale.ROOT, "%.1f", left / 20f), labelX[i], labelY[i], 0.6f, HudShapes.fade(WHITE, 0.85f));
        }

        float charge = ClientKagune.charge();
        // Hidden below 5%; it turns white once full.
        if (charge > 0.05f) {
            HudShapes.arc(g, cx, cy, 6f, 1.2f, 0f, 1f, TRACK);
            HudShapes.arc(g, cx, cy, 6f, 1.2f, 0f, charge, charge >= 1f ? WHITE : accent);
        }
    }

    /**
     * Crossfades between the hotbar and the ability dock as the kagune comes out or goes back, timed on
     * the wall clock with a smoothstep.
     */
    private void centre(class_332 g, class_327 font, class_310 mc, class_746 player,
                        GhoulData data, float partial, long now) {
        float target = data.isKaguneActive() ? 1f : 0f;
        // The frame time is capped at 0.1 s and multiplied by 9, giving a step of about 15% of the
        // gap per frame at 60 fps and at most 90% after a stall.
        float rate = class_3532.method_15363((now - fightAt) / 1000f, 0f, 0.1f) * 9f;
        fightAt = now;
        fight += (target - fight) * Math.min(1f, rate);
        // Snaps to the target so fight reaches exactly 0 or 1.
        if (Math.abs(target - fight) < 0.004f) fight = target;
        // Smoothstep 3f² − 2f³, for an eased start and end.
        float e = fight * fight * (3f - 2f * fight);
        // Both are drawn during the crossfade; near-invisible ones are skipped.
        if (e < 0.995f) {
            hotbar(g, font, player, 1f - e);
        }
        if (e > 0.005f) {
            dock(g, font, mc, player, data, partial, now, e);
        }
    }

    /** The glass hotbar with the offhand chip and the experience track. */
    private void hotbar(class_332 g, class_327 font, class_746 player, float shown) {
        // The strip slides down 14 units as it fades.
        float x = (width - HOTBAR_W) / 2f, y = height - 8f - HOTBAR_H + (1f - shown) * 14f;
        HudShapes.fill(g, x, y, HOTBAR_W, HOTBAR_H, 15f, HudShapes.fade(PANEL, shown));
        HudShapes.stroke(g, x, y, HOTBAR_W, HOTBAR_H, 15f, 0.75f, HudShapes.fade(RIM_DIM, shown));
        glassHighlight(g, x, y, HOTBAR_W, 15f, shown);

        int selected = player.method_31548().field_7545;
        float sx = x + 6f;
        float sy = y + 5f;
        for (int i = 0; i < 9; i++) {
            float tx = sx + i * (SLOT + SLOT_GAP);
            boolean active = i == selected;
            HudShapes.fill(g, tx, sy, SLOT, SLOT, 6f, HudShapes.fade(active ? 0x3CFFFFFF : 0x14FFFFFF, shown));
            if (active) HudShapes.stroke(g, tx, sy, SLOT, SLOT, 6f, 1.1f, HudShapes.fade(WHITE, shown));
            // Items are drawn without the fade, so they appear only once the strip is mostly
            // visible. The chips at 563 and 684 follow the same rule.
            if (shown > 0.6f) item(g, font, player.method_31548().field_7547.get(i), tx + 2f, sy + 2f);
        }

        class_1799 offhand = player.method_6079();
        if (!offhand.method_7960() && shown > 0.6f) {
            chip(g, font, offhand, x - SLOT - 12f, sy, null, shown);
        }

        // The experience track under the strip, with the level at its right end.
        if (player.field_7510 > 0 || player.field_7520 > 0) {
            float ex = x + 15f;
            float ey = y + HOTBAR_H + 2.5f;
            // 178 = 208 − 2 × 15, inset 15 units on each side.
            float ew = 178f;
            HudShapes.bar(g, ex, ey, ew, 1.5f, HudShapes.fade(TRACK, shown));
            HudShapes.bar(g, ex, ey, ew * class_3532.method_15363(player.field_7510, 0f, 1f), 1.5f,
                    HudShapes.fade(EXPERIENCE, shown));
            if (player.field_7520 > 0) {
                text(g, font, String.valueOf(player.field_7520), x + HOTBAR_W + TILE_GAP, y + HOTBAR_H - 5f, 0.7f, HudShapes.fade(EXPERIENCE, shown));
            }
        }
    }

    /**
     * The kagune ability dock: one tile per ability (plus the flurry from level 1), each showing its
     * icon, a cooldown wipe and seconds, charge pips, its RC cost when unaffordable, and its key. Newly
     * learned abilities get a pulsing rim and their name shown above the dock.
     */
    private void dock(class_332 g, class_327 font, class_310 mc, class_746 player,
                      GhoulData data, float partial, long now, float shown) {
        KaguneKind kind = data.getKind();
        KaguneStage stage = data.getStage();
        int accent = kind.glowColor() | 0xFF000000;
        var kit = Abilities.kit(data);
        noticeFresh(kind, kit, now);

        // The dock grows a flurry cell from level 1 and recentres.
        boolean quick = data.getLevel() >= 1;
        int moves = kit.size();
        int cells = moves + (quick ? 1 : 0);
        // Five moves plus the flurry give 6 × 27 + 5 × 5 + 7 = 194 units.
        float rowW = cells * TILE + (cells - 1) * TILE_GAP + (quick ? FLURRY_GAP : 0);
        float ax0 = (width - rowW) / 2f;
        float ay = height - 13f - TILE + (1f - shown) * 16f;
        long time = mc.field_1687.method_8510();

        for (int i = 0; i < cells; i++) {
            boolean flurry = i == moves;
            Abilities.Def def = flurry ? null : kit.get(i);
            // Abilities use slots 0–6 and the flurry owns slot 7 in COOLDOWN_END and in the key
            // lookup. A kit with eight or more entries would share the flurry's slot.
            int slot = flurry ? 7 : Abilities.keySlot(def, i);
            float tx = ax0 + i * (TILE + TILE_GAP) + (flurry ? FLURRY_GAP : 0);
            float cxT = tx + TILE / 2f, cyT = ay + TILE / 2f;

            // The flurry has a fixed base cost of 28, passed through the same adjustment as
            // ability costs.
            float cost = KaguneTraits.cost(data, flurry ? 28f : def.cost(stage));
            float remainingTicks = Math.max(0f, COOLDOWN_END[slot] - time - partial);
            int maxCharges = flurry ? 1 : def.chargesAt(stage);
            // The flurry's charge length is whatever the server last sent; abilities take their
            // own cooldown for the stage.
            float chargeTotal = flurry ? Math.max(1f, COOLDOWN_TOTAL[slot]) : def.cooldownAt(stage);
            // Counts the charges still returning. With 100-tick charges and 150 ticks remaining, 2
            // are pending, none are available, and the one returning now has 150 - 100 = 50 ticks
            // left. With 60 ticks remaining, 1 is pending and 1 is available.
            int pending = remainingTicks <= 0f ? 0 : class_3532.method_15386(remainingTicks / chargeTotal);
            int availableCharges = Math.max(0, maxCharges - pending);
            // Ticks left on the charge returning now, not on the whole queue.
            float recharging = pending == 0 ? 0f : (remainingTicks - (pending - 1) * chargeTotal);

            boolean coolingDown = availableCharges == 0;
            boolean affordable = data.getRc() >= cost;
            boolean live = !coolingDown && affordable;
            boolean fresh = def != null && def.id().equals(freshId) && now - freshAt < FRESH_MILLIS;

            // Tile background, tinted and breathing in the kagune colour while castable.
            HudShapes.fill(g, tx, ay, TILE, TILE, TILE_CORNER, HudShapes.fade(PANEL_SOLID, shown));
            if (live) {
                // A per-slot phase of 1.3 radians keeps tiles from breathing in unison. The period
                // is 2π × 420 ≈ 2.6 s.
                float breath = 0.5f + 0.5f * class_3532.method_15374(now / 420f + slot * 1.3f);
                HudShapes.fill(g, tx, ay, TILE, TILE, TILE_CORNER, HudShapes.fade(accent, (0.14f + 0.07f * breath) * shown));
            }

            // A tile that is still cooling down never counts as unaffordable, so it shows no red
            // cost or rim.
            boolean unaffordable = !affordable && !coolingDown;
            float brightness = live ? 1f : coolingDown ? 0.45f : 0.75f;
            if (unaffordable) {
                // A move you can't afford right now is tinted red.
                icon(g, cxT, cyT, TILE - 5f, flurry ? 5 : Abilities.iconColumn(def), kind.ordinal(), 1f, 0.4f, 0.45f, shown);
            } else {
                icon(g, cxT, cyT, TILE - 5f, flurry ? 5 : Abilities.iconColumn(def), kind.ordinal(), brightness, brightness, brightness, shown);
            }

            // Recharging: a dark mask rising from the bottom, shrinking as the charge returns.
            if (pending > 0) {
                float rem = class_3532.method_15363(recharging / chargeTotal, 0f, 1f);
                float maskH = TILE * rem;
                // Masks under 0.6 units are skipped. The corner radius is capped at half the
                // height so short masks stay valid shapes.
                if (maskH > 0.6f) {
                    HudShapes.fill(g, tx, ay + TILE - maskH, TILE, maskH, Math.min(TILE_CORNER, maskH / 2f),
                            HudShapes.fade(0xB4000000, shown));
                }
                if (coolingDown) {
                    // Whole seconds from 10 s up, tenths below.
                    String secs = recharging >= 200f
                            ? String.valueOf(class_3532.method_15386(recharging / 20f))
                            : String.format(Locale.ROOT, "%.1f", recharging / 20f);
                    centered(g, font, secs, cxT, cyT - 4.5f, 1f, HudShapes.fade(WHITE, shown));
                }
            }

            // Rim: fresh tiles pulse, castable ones take the kagune colour, unaffordable ones go red.
            int rim = fresh
                    ? lerpColor(0.5f + 0.5f * class_3532.method_15374(now / 120f), WHITE, accent)
                    : live ? accent : unaffordable ? LOW : RIM_DIM;
            boolean quiet = !live && !fresh;
            HudShapes.stroke(g, tx, ay, TILE, TILE, TILE_CORNER, quiet ? 0.8f : 1.1f, HudShapes.fade(rim, shown));

            // Pips for abilities with several charges.
            if (maxCharges > 1) {
                float pipw = 5f;
                // Centres the pips: with 3 charges they sit at −5, 0 and +5 from the tile centre.
                float px = cxT - pipw * (maxCharges - 1) / 2f;
                for (int c = 0; c < maxCharges; c++) {
                    HudShapes.disc(g, px + c * pipw, ay + 3.2f, 1.4f,
                            HudShapes.fade(c < availableCharges ? WHITE : TRACK, shown));
                }
            }

            // The RC cost, shown on anything you're short for.
            if (unaffordable) {
                centered(g, font, Math.round(cost) + " RC", cxT, ay - 7f, 0.55f, HudShapes.fade(LOW, shown));
            }

            String key = shortKeyLabel(flurry ? GhoulClient.FLURRY_KEY : GhoulClient.ABILITY_KEYS[slot]);
            float kw = Math.max(11f, textWidth(font, key, 0.72f) + 6f);
            keycap(g, font, key, cxT - kw / 2f, ay + TILE - 3.5f, live ? shown : 0.75f * shown, live ? WHITE : TEXT_DIM);
        }

        // The held item with its hotbar number to the left of the dock, the offhand item to the right.
        if (shown > 0.6f) {
            float cy2 = ay + 3.5f;
            // The +1 turns the 0-based selected slot into hotbar numbers 1–9.
            chip(g, font, player.method_6047(), ax0 - SLOT - 8f, cy2, String.valueOf(player.method_31548().field_7545 + 1), shown);
            if (!player.method_6079().method_7960()) {
                chip(g, font, player.method_6079(), ax0 + rowW + 8f, cy2, null, shown);
            }
        }

        // The name of the ability just cast, rising and fading above the dock.
        long since = now - castAt;
        // castSlot stays −1 until the first cast.
        if (castSlot >= 0 && since >= 0 && since < CAST_MILLIS) {
            float p = since / (float) CAST_MILLIS;
            // Rises to full by 15% (195 ms), then falls linearly to 0; the alpha floor of 0.04
            // applies below that.
            float rise = p < 0.15f ? p / 0.15f : 1f - (p - 0.15f) / 0.85f;
            // Any slot other than 7 that Abilities.get does not resolve draws nothing.
            var def = castSlot == 7 ? null : Abilities.get(data, castSlot);
            if (castSlot == 7 || def != null) {
                String word = (def == null ? class_2561.method_43471("hud.bratavo.flurry") : def.displayName()).getString().toUpperCase();
                centered(g, font, word, width / 2f, ay - 18f - 5f * p, 1f, HudShapes.fade(accent, Math.max(0.04f, rise)));
            }
        } else if (freshId != null && now - freshAt < FRESH_MILLIS) {
            // Otherwise, announce a newly learned ability.
            var def = Abilities.byId(kind, freshId);
            if (def != null) {
                // Fades out over the final 600 ms of the 6-second window.
                float a = class_3532.method_15363((FRESH_MILLIS - (now - freshAt)) / 600f, 0f, 1f);
                centered(g, font, class_2561.method_43469("hud.bratavo.new_technique", def.displayName()).getString().toUpperCase(),
                        width / 2f, ay - 18f, 0.8f, HudShapes.fade(WHITE, a * shown));
            }
        }
    }

    /** Marks an ability as fresh when it appears in the kit of the same kagune kind. */
    private void noticeFresh(KaguneKind kind, List<Abilities.Def> kit, long now) {
        Set<String> ids = new HashSet<>();
        for (Abilities.Def def : kit) {
            ids.add(def.id());
        }
        // The first kit seen and the first kit after a kind change flag nothing, so switching
        // kinds doesn't mark every ability as new. If several ids appear at once, the last one in
        // kit order wins.
        if (kind == seenKind && !seenKit.isEmpty()) {
            for (Abilities.Def def : kit) {
                if (!seenKit.contains(def.id())) {
                    freshId = def.id();
                    freshAt = now;
                }
            }
        }
        seenKind = kind;
        seenKit = ids;
    }

    /**
     * Starts empty, so the first call only records the kit.
     */
    private Set<String> seenKit = Set.of();
    private String freshId;
    private long freshAt;
    private float plateTop;

    private static final int ALARM = 0xFFE23B3B;
    private long lastHuntersAt;
    private int hunters;
    private InvestigatorEntity.Rank strongest;
    /** Witnesses in range and the earliest-finishing call they've started. */
    private int witnesses;
    private byte callStep;
    private int callLeft;

    /** An item in a small glass slot, with an optional label above it. */
    private void chip(class_332 g, class_327 font, class_1799 stack,
                      float x, float y, String keycap, float shown) {
        HudShapes.fill(g, x, y, SLOT, SLOT, 6f, HudShapes.fade(PANEL, shown));
        HudShapes.stroke(g, x, y, SLOT, SLOT, 6f, 0.75f, HudShapes.fade(RIM_DIM, shown));
        // SLOT_GAP doubles as the 2-unit inset that centres a 16-unit item in a 20-unit slot.
        item(g, font, stack, x + SLOT_GAP, y + SLOT_GAP);
        if (keycap != null) {
            text(g, font, keycap, x + 2.5f, y - 7.5f, 0.6f, HudShapes.fade(TEXT_DIM, shown));
        }
    }

    private static void item(class_332 g, class_327 font, class_1799 stack, float x, float y) {
        if (stack.method_7960()) return;
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0f);
        g.method_51427(stack, 0, 0);
        g.method_51431(font, stack, 0, 0);
        g.method_51448().method_22909();
    }

    /** One ability glyph from the icon sheet (column = ability, row = kagune kind), tinted. */
    private static void icon(class_332 g, float cx, float cy, float size,
                             int column, int row, float r, float gr, float b, float alpha) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.method_51422(r, gr, b, alpha);
        g.method_51448().method_22903();
        g.method_51448().method_46416(cx - size / 2f, cy - size / 2f, 0f);
        g.method_51448().method_22905(size / ICON, size / ICON, 1f);
        // The source offset is column × 128 and row × 128, in a sheet 1408 wide and 128 per kind
        // tall.
        g.method_25293(ICONS, 0, 0, ICON, ICON, column * ICON, row * ICON, ICON, ICON, ICON_SHEET_W, ICON_SHEET_H);
        g.method_51448().method_22909();
        // Resets the tint so it does not carry into later draws.
        g.method_51422(1f, 1f, 1f, 1f);
    }

    /** A drawn padlock: an arc for the shackle over a rounded body. */
    private static void padlock(class_332 g, float cx, float cy, int color) {
        HudShapes.arc(g, cx, cy - 0.5f, 2.2f, 1.1f, -0.25f, 0.5f, color);
        HudShapes.fill(g, cx - 3.5f, cy - 0.5f, 7f, 5.5f, 1.2f, color);
    }

    /**
     * The ghoul identity plate in the bottom-right corner: rating badge, kagune type, stage, RC factor
     * and progress toward the next rating; money underneath.
     */
    private void identity(class_332 g, class_327 font, class_746 player, GhoulData data,
                          float barRight, float barTop) {
        KaguneKind kind = data.getKind();
        GhoulRating rating = data.getRating();
        String prefix = rating.label();
        String line = kind.type().displayName().getString().toUpperCase(Locale.ROOT);
        String suffix = "СТ. " + data.getStage().numeral();
        // Groups digits with spaces: 12345 becomes "RC 12 345".
        String rc = "RC " + String.format(Locale.ROOT, "%,d", data.rcFactor()).replace(',', ' ');
        // Progress toward the next rating as levels plus the fraction of the current level; full at the top rating.
        GhoulRating next = rating.ordinal() + 1 < GhoulRating.values().length
                ? GhoulRating.values()[rating.ordinal() + 1] : null;
        boolean maxed = next == null;

        float h = 21f;
        float capW = Math.max(12f, textWidth(font, prefix, 0.76f) + 7f);
        float bar = 38f;
        float numW = textWidth(font, suffix, 0.7f);
        float rcW = textWidth(font, rc, 0.68f);
        float w = 7f + capW + 6f + textWidth(font, line, 0.82f) + 6f + numW + 6f + rcW + 8f + bar + 10f;
        float x = width - 8f - w;
        float y = height - 18f - h;
        // Moves up when the plate would reach the zone right of the hotbar.
        if (x - 4f < barRight) y = barTop - h - 16f;

        plateTop = y;
        HudShapes.fill(g, x, y, w, h, h / 2f, PANEL);
        HudShapes.stroke(g, x, y, w, h, h / 2f, 0.85f, RIM_DIM);
        glassHighlight(g, x, y, w, h / 2f, 1f);

        float tx = badge(g, font, prefix, x + 6f, y + 4.5f, rating.color());
        text(g, font, line, tx + 6f, y + 6.4f, 0.82f, WHITE);
        float dx = tx + 6f + textWidth(font, line, 0.82f) + 5f;
        text(g, font, suffix, dx, y + 7.1f, 0.7f, kind.glowColor() | 0xFF000000);
        float nx = dx + numW + 6f;
        text(g, font, rc, nx, y + 7.2f, 0.68f, TEXT_DIM);

        float bx = x + w - 10f - bar;
        // The maxed check guards the dereference of next. For example, a rating from level 10 with
        // the next at 15, at level 12 with half the XP needed: (2 + 0.5) / 5 = 0.5.
        float progress = maxed ? 1f : class_3532.method_15363(
                (data.getLevel() - rating.minLevel() + (float) data.getXp() / GhoulData.xpToNextLevel(data.getLevel()))
                        / (next.minLevel() - rating.minLevel()), 0f, 1f);
        HudShapes.fill(g, bx, y + h / 2f - 1.5f, bar, 3f, 1.5f, TRACK);
        // Skipped below 2%; otherwise at least 3 units wide so the rounded ends fit.
        if (progress > 0.02f) {
            HudShapes.fill(g, bx, y + h / 2f - 1.5f, Math.max(3f, bar * progress), 3f, 1.5f, rating.color());
        }

        // Anteiku rank and orders served, or just the money carried.
        int emeralds = countEmeralds(player);
        if (data.isAnteikuWorker() || emeralds > 0) {
            String sub = data.isAnteikuWorker()
                    ? class_2561.method_43471(data.anteikuRankKey()).getString()
                        + " (" + data.getAnteikuServed() + ") · " + emeralds + " изумр."
                    : "Валюта: " + emeralds + " изумр. (" + emeralds * 1000 + " ¥)";
            caption(g, font, sub, x + w, y + h + 3f, EMERALD_GREEN);
        }
    }

    /** The identity plate for a human: CCG rank, Anteiku rank or plain human, with money underneath. */
    private void humanBadge(class_332 g, class_327 font, class_746 player, GhoulData data) {
        int emeralds = countEmeralds(player);
        String tag;
        String line;
        String sub;
        int tagColor;
        if (data.isCcgMember()) {
            tag = "CCG";
            InvestigatorEntity.Rank rank = InvestigatorEntity.Rank.forKills(data.getCcgKills());
            line = rank.displayName().getString().toUpperCase(Locale.ROOT);
            sub = class_2561.method_43469("hud.bratavo.ccg_kills", data.getCcgKills()).getString()
                    + " · " + emeralds + " изумр.";
            tagColor = AIR;
        } else if (data.isAnteikuWorker()) {
            tag = "АНТЕЙКУ";
            line = class_2561.method_43471(data.anteikuRankKey()).getString().toUpperCase(Locale.ROOT);
            sub = "Заказов: " + data.getAnteikuServed() + " · " + emeralds + " изумр. (" + emeralds * 1000 + " ¥)";
            tagColor = COFFEE_GOLD;
        } else {
            tag = null;
            line = class_2561.method_43471("hud.bratavo.human_role").getString().toUpperCase(Locale.ROOT);
            sub = emeralds > 0 ? "Валюта: " + emeralds + " изумр. (" + emeralds * 1000 + " ¥)" : null;
            tagColor = TEXT_DIM;
        }

        float h = 21f;
        // Without a tag, −6 cancels the gap that follows it.
        float capW = tag == null ? -6f : Math.max(11f, textWidth(font, tag, 0.72f) + 6f);
        float w = 7f + capW + 6f + textWidth(font, line, 0.8f) + 10f;
        float x = width - 8f - w;
        float y = height - 18f - h;
        plateTop = y;
        HudShapes.fill(g, x, y, w, h, h / 2f, PANEL);
        HudShapes.stroke(g, x, y, w, h, h / 2f, 0.85f, HudShapes.fade(tagColor, 0.65f));
        glassHighlight(g, x, y, w, h / 2f, 0.9f);
        // Without a tag, the line starts at x + 7, where the tag would have begun.
        float tx = tag == null ? x + 1f : keycap(g, font, tag, x + 7f, y + 5.5f, 1f, tagColor);

        text(g, font, line, tx + 6f, y + 6.5f, 0.8f, WHITE);
        if (sub != null) caption(g, font, sub, x + w, y + h + 3f, emeralds > 0 ? EMERALD_GREEN : TEXT_DIM);
    }

    /**
     * The ammo plate for a held Q pistol: rounds loaded over rounds carried, a tick per magazine slot,
     * and a reload bar in place of the count while reloading.
     */
    private void ammo(class_332 g, class_327 font, class_746 player) {
        class_1799 gun = player.method_6047();
        // The main hand is checked first; the offhand is used only when the main hand holds no Q
        // pistol.
        if (!(gun.method_7909() instanceof QPistolItem)) {
            gun = player.method_6079();
            if (!(gun.method_7909() instanceof QPistolItem)) return;
        }
        QPistolItem.Spec spec = QPistolItem.spec(gun);
        int rounds = QPistolItem.ammo(gun);
        int carried = QPistolItem.carried(player);
        // A negative value means not reloading; 0 and above is reload progress.
        float reload = QPistolItem.reloadProgress(gun, player.method_37908().method_8510());
        boolean empty = rounds <= 0;
        // Integer division: a magazine of 6 is low at 1 round, and a magazine under 4 is low only
        // when empty.
        boolean low = rounds <= spec.magazine() / 4;

        String keycap = shortKeyLabel(GhoulClient.RELEASE_KEY);
        String mainDigits = String.valueOf(rounds);
        String reserve = "/ " + carried;
        String tag = "Q\u00B7" + spec.mark();
        float h = 21f;
        // At least two digits wide, so the plate does not shrink when the count drops from 10 to
        // 9.
        float mainW = Math.max(textWidth(font, "88", 1.05f), textWidth(font, mainDigits, 1.05f));
        float w = 8f + textWidth(font, tag, 0.66f) + 6f + mainW + 4f + textWidth(font, reserve, 0.7f)
                + 7f + Math.max(11f, textWidth(font, keycap, 0.72f) + 6f) + 6f;
        // Stacked above the identity plate along the right edge.
        float x = width - 8f - w, y = plateTop - h - 14f;

        int accent = reload >= 0 ? 0xFFE0A040 : empty ? 0xFFE05040 : low ? 0xFFE8B060 : 0xFF9CD8F0;
        HudShapes.fill(g, x, y, w, h, h / 2f, PANEL);
        HudShapes.stroke(g, x, y, w, h, h / 2f, 0.85f, HudShapes.fade(accent, 0.7f));
        glassHighlight(g, x, y, w, h / 2f, 0.9f);

        text(g, font, tag, x + 8f, y + 7.4f, 0.66f, TEXT_DIM);

        float ax = x + 8f + textWidth(font, tag, 0.66f) + 6f;
        if (reload >= 0) {
            float barW = mainW + 4f + textWidth(font, reserve, 0.7f);
            HudShapes.fill(g, ax, y + h / 2f - 1.5f, barW, 3f, 1.5f, TRACK);
            HudShapes.fill(g, ax, y + h / 2f - 1.5f, Math.max(3f, barW * reload), 3f, 1.5f, accent);
        } else {
            text(g, font, mainDigits, ax + mainW - textWidth(font, mainDigits, 1.05f), y + 5.2f, 1.05f, empty ? accent : WHITE);
            text(g, font, reserve, ax + mainW + 4f, y + 7.4f, 0.7f, carried > 0 ? TEXT_DIM : 0xFFE05040);
        }

        // The magazine as ticks along the foot.
        float tickW = (w - 16f) / spec.magazine();
        for (int i = 0; i < spec.magazine(); i++) {
            HudShapes.bar(g, x + 8f + i * tickW, y + h - 3.4f, Math.max(0.6f, tickW - 0.7f), 1.2f,
                    i < rounds && reload < 0 ? HudShapes.fade(accent, 0.9f) : TRACK);
        }

        float kx = x + w - 6f - Math.max(11f, textWidth(font, keycap, 0.72f) + 6f);
        // Full opacity when empty or reloading; dimmed otherwise.
        keycap(g, font, keycap, kx, y + 5.5f, !empty && reload < 0 ? 0.75f : 1f, empty ? accent : WHITE);
    }

    /**
     * Counts drawn investigators and the strongest rank among them, and witnesses currently calling
     * the CCG with the call closest to finishing. Sampled every 500 ms.
     */
    private void sampleHunters(class_310 mc, class_746 player, long now) {
        // Counts are kept between samples, so the panel shows values up to 500 ms old.
        if (now - lastHuntersAt < 500) return;
        lastHuntersAt = now;
        hunters = 0;
        strongest = null;
        for (InvestigatorEntity inv : mc.field_1687.method_8390(
                InvestigatorEntity.class, player.method_5829().method_1009(40, 16, 40),
                e -> e.method_5805() && e.isDrawn())) {
            hunters++;
            // The highest ordinal is taken as the strongest, so Rank's declaration order matters.
            if (strongest == null || inv.getRank().ordinal() > strongest.ordinal()) strongest = inv.getRank();
        }
        witnesses = 0;
        callStep = 0;
        callLeft = 0;
        for (CitizenEntity c : mc.field_1687.method_8390(
                CitizenEntity.class, player.method_5829().method_1009(32, 12, 32),
                e -> e.method_5805() && e.callStep() > 0)) {
            witnesses++;
            // A callStep of 0 means none is chosen yet. The filter admits only calls above 0, so
            // the first witness always sets it; after that, the fewest seconds left wins.
            if (callStep == 0 || c.callSecondsLeft() < callLeft) {
                callStep = c.callStep();
                callLeft = c.callSecondsLeft();
            }
        }
    }

    /**
     * The CCG wanted panel in the top-right corner: portrait (mask or face), heat cells, the current
     * status with a timer, a hint line, and a caption for witnesses calling it in.
     */
    private void wanted(class_332 g, class_327 font, class_310 mc, class_746 player,
                        GhoulData data, long now) {
        sampleHunters(mc, player, now);
        long time = player.method_37908().method_8510();
        boolean masked = Wanted.masked(player);
        int heat = Wanted.heat(player, data);
        int stars = Wanted.stars(heat);
        long shadow = data.getShadowUntil() - time;
        // A squadAt of 0 means no squad; −1 keeps the squad branch off.
        long squadTime = data.getSquadAt() > 0 ? data.getSquadAt() - time : -1;
        boolean anyFile = data.getHeat() > 0 || data.getMaskHeat() > 0;
        // Hidden while there is nothing on file and nobody around.
        if (!anyFile && shadow <= 0 && squadTime < 0 && hunters == 0 && witnesses == 0 && !data.isKaguneActive()) return;

        String status;
        String detail = "";
        int color;
        String overlay = null;
        // Priority: shadow, squad, hunters, outside a ward, kagune out, cooling, clean.
        if (shadow > 0) {
            status = tr("hud.bratavo.ccg_shadow");
            // Rounds ticks up to whole seconds: 21 ticks shows 2 and 20 shows 1.
            detail = ((shadow + 19) / 20) + tr("hud.bratavo.sec");
            color = ARMOUR;
        } else if (squadTime >= 0 && data.getSquadLead() >= 0) {
            // getSquadLead is used as a Rank ordinal and must fall within Rank.values().
            InvestigatorEntity.Rank lead = InvestigatorEntity.Rank.values()[data.getSquadLead()];
            status = tr("hud.bratavo.ccg_squad", data.getSquadSize());
            overlay = tr("hud.bratavo.ccg_lead", lead.displayName().getString());
            detail = Math.max(0, (squadTime + 19) / 20) + tr("hud.bratavo.sec");
            color = COFFEE_GOLD;
        } else if (hunters > 0 && strongest != null) {
            status = tr("hud.bratavo.ccg_hunters", hunters);
            overlay = tr("hud.bratavo.ccg_strongest", strongest.displayName().getString());
            color = ALARM;
        } else if (stars > 0 && lastBiomeWard == null) {
            status = tr("hud.bratavo.ccg_offward");
            color = TEXT_DIM;
        } else if (data.isKaguneActive() && stars <= 0) {
            status = tr("hud.bratavo.ccg_kagune");
            color = 0xFFF2D25C;
        } else if (stars > 0) {
            int coolMinutes = heat - (stars - 1) * 100 / 5;
            status = tr("hud.bratavo.ccg_cooling", coolMinutes);
            color = TEXT_DIM;
        } else {
            status = tr("hud.bratavo.ccg_clean");
            color = TEXT_DIM;
        }

        // One hint line: who leads or hunts first, otherwise advice about shadowing or the mask.
        String consequence = overlay;
        if (consequence == null && shadow > 0) consequence = tr("hud.bratavo.ccg_shadow_hint");
        else if (consequence == null && masked && data.getMaskHeat() > 0 && data.getHeat() <= 0)
            consequence = tr("hud.bratavo.ccg_unmask");
        else if (consequence == null && !masked && data.getHeat() > 0 && data.getMaskHeat() <= 0)
            consequence = tr("hud.bratavo.ccg_mask_hint");

        float w = 186f;
        float x = width - 8f - w;
        float y = 8f;
        float h = consequence != null ? 55f : 45f;
        float breathe = stars > 0 ? 0.75f + 0.25f * class_3532.method_15374(now / (520f - stars * 60f)) : 1f;
        HudShapes.fill(g, x, y, w, h, 8f, PANEL);
        HudShapes.stroke(g, x, y, w, h, 8f, 1f, stars > 0 ? HudShapes.fade(ALARM, 0.55f * breathe) : RIM_DIM);
        glassHighlight(g, x, y, w, 8f, 0.8f);

        // The portrait: the worn head item when masked, the player's face otherwise; dimmed when not on file.
        float ps = 31f, px = x + 7f, py = y + 7f;
        HudShapes.fill(g, px - 1.5f, py - 1.5f, ps + 3f, ps + 3f, 3.5f, 0xFF1A1418);
        // Off file, the portrait draws at 45% alpha.
        boolean filed = (masked ? data.getMaskHeat() : data.getHeat()) > 0 || data.isKaguneActive();
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1f, 1f, 1f, filed ? 1f : 0.45f);
        g.method_51448().method_22903();
        g.method_51448().method_46416(px, py, 0);
        if (masked) {
            // The item is scaled from its 16-unit size and the face from 32, so both fill the
            // 31-unit frame.
            g.method_51448().method_22905(ps / 16f, ps / 16f, 1f);
            g.method_51427(player.method_6118(class_1304.field_6169), 0, 0);
        } else {
            g.method_51448().method_22905(ps / 32f, ps / 32f, 1f);
            class_7532.method_52722(g, player.method_52814(), 0, 0, 32);
        }
        g.method_51448().method_22909();
        // Restores the shader colour so the dimming does not carry into later draws.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        HudShapes.stroke(g, px - 1.5f, py - 1.5f, ps + 3f, ps + 3f, 3.5f, 1f,
                stars > 0 ? HudShapes.fade(ALARM, 0.8f * breathe) : RIM_DIM);
        if (stars > 0) {
            // A band across the bottom of the portrait.
            HudShapes.fill(g, px - 1f, py + ps - 6.5f, ps + 2f, 7f, 1.5f, HudShapes.fade(0xFFB01E24, 0.92f));
            String band = tr("hud.bratavo.ccg_band");
            float bw = textWidth(font, band, 0.5f);
            text(g, font, band, px + (ps - bw) / 2f, py + ps - 5f, 0.5f, WHITE);
        }

        float cx = px + ps + 8f, rightEdge = x + w - 8f;
        String file = tr(masked ? "hud.bratavo.file_mask" : "hud.bratavo.file_face");
        float fw = Math.max(12f, textWidth(font, file, 0.7f) + 7f);
        badge(g, font, file, rightEdge - fw + 1f, y + 4.5f, masked ? 0xFFB9A2D8 : 0xFFE9C9A8);
        String title = tr("hud.bratavo.ccg_title");
        text(g, font, title, cx, y + 7f, 0.8f, stars > 0 ? WHITE : TEXT_DIM);
        // The CCG codename for the player's kagune kind.
        if (data.getKind() != null) {
            String codename = '\u00AB' + tr(Wanted.codenameKey(data.getKind())) + '\u00BB';
            float codeX = cx + textWidth(font, title, 0.8f) + 5f;
            text(g, font, fit(font, codename, rightEdge - fw - 4f - codeX, 0.66f), codeX, y + 8f, 0.66f, 0xFFE9A0A0);
        }

        // Five cells that fill left to right with heat; full cells pulse with the panel.
        float cellGap = 2.5f;
        // Five cells with four gaps between them fill the width up to rightEdge.
        float cellW = ((rightEdge - cx) - 4 * cellGap) / 5f;
        // 20 heat per cell: heat 50 fills two cells and half of the third; 100 fills all five.
        float per = 100f / 5f;
        for (int i = 0; i < 5; i++) {
            float cxi = cx + i * (cellW + cellGap);
            float part = class_3532.method_15363((heat - i * per) / per, 0f, 1f);
            HudShapes.fill(g, cxi, y + 19f, cellW, 4f, 2f, TRACK);
            if (part > 0) HudShapes.fill(g, cxi, y + 19f, Math.max(4f, cellW * part), 4f, 2f,
                    HudShapes.fade(ALARM, part >= 1f ? breathe : 0.7f));
        }

        float sy = y + 29f;
        float statusRight = rightEdge;
        // Detail is right-aligned and the status is fitted into whatever width is left.
        if (!detail.isEmpty()) {
            float dw = textWidth(font, detail, 0.76f);
            text(g, font, detail, statusRight - dw, sy - 0.2f, 0.76f, WHITE);
            statusRight -= dw + 5f;
        }
        text(g, font, fit(font, status, statusRight - cx, 0.68f), cx, sy, 0.68f, color);

        if (consequence != null) {
            text(g, font, fit(font, consequence, w - 16f, 0.62f), x + 8f, y + 44f, 0.62f, TEXT_DIM);
        }

        // Witnesses calling the CCG, in a pulsing caption under the panel.
        if (witnesses > 0) {
            float p = 0.6f + 0.4f * class_3532.method_15374(now / 140f);
            String step = tr("hud.bratavo.call." + callStep);
            String logN = witnesses > 1
                    ? tr("hud.bratavo.ccg_witnesses", witnesses, step, callLeft)
                    : tr("hud.bratavo.ccg_witness", step, callLeft);
            caption(g, font, logN, x + w, y + h + 4f, HudShapes.fade(ABSORPTION, p));
        }
    }

    /** Translated string for a key with arguments. */
    private static String tr(String key, Object... args) {
        return class_2561.method_43469(key, args).getString();
    }

    /** Cuts text down to fit maxW, ending in an ellipsis. */
    private String fit(class_327 font, String text, float maxW, float scale) {
        if (textWidth(font, text, scale) <= maxW) return text;
        String cut = text;
        while (cut.length() > 1 && textWidth(font, cut + "…", scale) > maxW) cut = cut.substring(0, cut.length() - 1);
        return cut + "…";
    }

    /** Around the crosshair when aiming at a corpse: how much is eaten, bites left, and the use-key prompt. */
    private void corpse(class_332 g, class_327 font, class_310 mc) {
        if (!(mc.field_1692 instanceof CorpseEntity corpse)) return;
        float cx = width / 2f;
        float cy = height / 2f;
        HudShapes.arc(g, cx, cy, 9f, 1.2f, 0f, 1f, TRACK);
        HudShapes.arc(g, cx, cy, 9f, 1.2f, 0f, corpse.chewed(), 0xFFE0202A);
        for (int i = 0; i < 4; i++) {
            HudShapes.disc(g, cx - 9f + i * 6f, cy + 15f, 1.6f, i < corpse.left() ? 0xFFE0202A : TRACK);
        }
        String key = shortKeyLabel(mc.field_1690.field_1904);
        boolean canCut = mc.field_1724 != null && !mc.field_1724.method_7344().method_7587() && !corpse.ofGhoul();
        String label = class_2561.method_43471(canCut ? "hud.bratavo.cut" : "hud.bratavo.feed").getString();
        float y = cy + 21f;
        float kw = keyWidth(font, key);
        float total = kw + 4f + textWidth(font, label, 0.74f);
        float kx = cx - total / 2f;
        float after = keycap(g, font, key, kx, y, 1f, WHITE);
        text(g, font, label, after + 4f, y + 1.8f, 0.74f, WHITE);
    }

    /** The live gain toasts, one line per gained amount, stacked above the crosshair; spent toasts are dropped first. */
    private void gains(class_332 g, class_327 font, long now) {
        GainToasts.expire(now);
        float y = height * 0.36f;
        for (GainToasts.Toast t : GainToasts.LIVE) {
            String[] keys = {"rc", "reserve", "kakuhou"};
            int[] gained = {t.rc, t.reserve, t.kakuhou};
            for (int i = 0; i < 3; i++) {
                if (gained[i] <= 0) continue;
                centered(g, font, tr("hud.bratavo.gain_" + keys[i], gained[i]), width / 2f, y, 0.9f, WHITE);
                y += 10f;
            }
        }
    }

    /** Width of a keycap for the given label. */
    private float keyWidth(class_327 font, String key) {
        return Math.max(11f, textWidth(font, key, 0.72f) + 6f);
    }

    /** When the kagune comes out, its kanji bursts in and its name settles beneath it. */
    private void banner(class_332 g, class_327 font, GhoulData data, long now) {
        long age = now - bannerStart;
        if (age < 0 || age >= BANNER_MILLIS) return;

        float t = age / (float) BANNER_MILLIS;
        // Fades in over the first 12% (204 ms) and out over the last 30% (510 ms).
        float fade = t < 0.12f ? t / 0.12f : t > 0.7f ? (1f - t) / 0.3f : 1f;
        // The floor of 5 stays above text's skip threshold of 4, so the name draws for the
        // banner's whole life.
        int a = class_3532.method_15340((int) (fade * 255f), 5, 255);
        KaguneKind kind = data.getKind();
        float cx = width / 2f, cy = height * 0.22f;

        // The kanji shrinks from large to its settled size, then holds.
        float settle = 0.12f;
        // Scales from 1.6 down to 1 during the first 12%.
        float bloom = 1f + 0.6f * (1f - class_3532.method_15363(t / settle, 0f, 1f));
        float half = 34f * bloom;
        int glow = kind.glowColor();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.method_51422(((glow >> 16) & 0xFF) / 255f, ((glow >> 8) & 0xFF) / 255f, (glow & 0xFF) / 255f, a / 255f);
        g.method_51448().method_22903();
        g.method_51448().method_46416(cx - half, cy - half / 2f, 0f);
        // The 512 × 256 strip comes out 2 × half wide and half tall; at the settled half of 34
        // that is 68 × 34 units, centred by the translation above.
        g.method_51448().method_22905(half / 256f, half / 256f, 1f);
        // Sheet is 512x1024: one 512x256 strip per kagune type.
        g.method_25293(KANJI, 0, 0, 512, 256, 0f, kind.type().ordinal() * 256f, 512, 256, 512, 1024);
        g.method_51448().method_22909();
        g.method_51422(1f, 1f, 1f, 1f);

        // A line sweeps out under the kanji, with the kagune's name below it.
        float wipe = 70f * class_3532.method_15363(t / 0.2f, 0f, 1f);
        float ay = cy + 22f;
        HudShapes.bar(g, cx - wipe, ay, wipe * 2f, 0.8f, (a << 24) | 0xFFFFFF);
        centered(g, font, kind.displayName().getString().toUpperCase(Locale.ROOT), cx, ay + 5f, 1.2f, (a << 24) | 0xFFFFFF);
    }

    /** A screen-edge vignette: breathing in the kagune colour while it is out, or red while starving. */
    private void haze(class_332 g, GhoulData data, boolean starving, long now) {
        float a = 0f;
        int rgb = data.getKind().color();
        if (data.isKaguneActive()) {
            a = 0.26f + 0.05f * class_3532.method_15374(now / 420f);
        }
        // Starvation overrides the kagune tint.
        if (starving) {
            a = 0.6f + 0.22f * class_3532.method_15374(now / 260f);
            rgb = 0xFFB00010;
        }
        if (a <= 0f) return;

        // Colour channels are darkened to 60%.
        g.method_51422(((rgb >> 16) & 0xFF) / 255f * 0.6f, ((rgb >> 8) & 0xFF) / 255f * 0.6f, (rgb & 0xFF) / 255f * 0.6f, a);
        // Stretched over the unscaled GUI size, because haze runs before the HUD scale is pushed.
        g.method_25293(VIGNETTE, 0, 0, g.method_51421(), g.method_51443(), 0f, 0f, 256, 256, 256, 256);
        g.method_51422(1f, 1f, 1f, 1f);
    }

    // Text helpers, all drawn in HUD units through the scaled matrix.

    /** A filled capsule with a dark centred label; returns its right edge. */
    private float badge(class_332 g, class_327 font, String label, float x, float y, int color) {
        float w = Math.max(12f, textWidth(font, label, 0.76f) + 7f);
        float h = 12f;
        HudShapes.fill(g, x, y, w, h, h / 2f, color);
        // A light sheen over the top half.
        HudShapes.fill(g, x, y, w, h / 2f, h / 4f, 0x30FFFFFF);
        centered(g, font, label, x + w / 2f, y + 2.3f, 0.76f, 0xFF120E12);
        return x + w;
    }

    /** A keycap with its label; returns the cap's right edge so labels can follow it. */
    private float keycap(class_332 g, class_327 font, String key,
                         float x, float y, float alpha, int textColor) {
        float w = Math.max(11f, textWidth(font, key, 0.72f) + 6f);
        float h = 10f;
        HudShapes.fill(g, x, y, w, h, 2.6f, HudShapes.fade(PANEL_SOLID, alpha));
        HudShapes.stroke(g, x, y, w, h, 2.6f, 0.75f, HudShapes.fade(RIM, alpha));
        centered(g, font, key, x + w / 2f, y + 1.8f, 0.72f, HudShapes.fade(textColor, alpha));
        return x + w;
    }

    /** HUD text is intentionally one typeface; see {@link #FONT}. */
    static class_2583 face(float scale) {
        return FONT;
    }

    private class_2583 typeface(float scale) { return face(density * scale); }

    /** Rounds a text scale to a whole number of physical pixels per font pixel. */
    static float snapScale(float pixelsPerUnit, float scale) {
        // At density 2.5, a scale of 0.68 gives 1.7 pixels, rounded to 2, so 0.8. The result is
        // never under one physical pixel per font pixel.
        float ppu = Math.max(0.5F, pixelsPerUnit);
        return Math.max(1, Math.round(ppu * scale)) / ppu;
    }

    private float textWidth(class_327 font, String text, float scale) {
        // Uses the same snapped scale as text, so measured widths match what is drawn.
        float s = snapScale(density, scale);
        return font.method_27525(class_2561.method_43470(text).method_27696(typeface(scale))) * s;
    }

    private void text(class_332 g, class_327 font, String text,
                      float x, float y, float scale, int color) {
        // Text with an alpha under 4 of 255 is not drawn.
        if (color >>> 24 < 4) return; // nearly transparent text is skipped
        float s = snapScale(density, scale);
        // Snaps the position to whole physical pixels.
        float sx = Math.round(x * density) / density;
        float sy = Math.round(y * density) / density;
        RenderSystem.disableDepthTest();
        g.method_51448().method_22903();
        g.method_51448().method_46416(sx, sy, 0.5f);
        g.method_51448().method_22905(s, s, 1f);
        g.method_51439(font, class_2561.method_43470(text).method_27696(typeface(scale)), 0, 0, color, true);
        g.method_51448().method_22909();
    }

    /** A dark chip behind small secondary text, right-aligned at {@code right}. */
    private void caption(class_332 g, class_327 font, String line, float right, float y, int color) {
        float w = textWidth(font, line, 0.74f);
        // 5 units of padding on each side of the text.
        HudShapes.fill(g, right - w - 10f, y - 1.6f, w + 10f, 11f, 5.5f, 0xD80B0A0D);
        text(g, font, line, right - w - 5f, y + 0.6f, 0.74f, color);
    }

    private void centered(class_332 g, class_327 font, String line, float cx, float y, float scale, int color) {
        text(g, font, line, cx - textWidth(font, line, scale) / 2f, y, scale, color);
    }

    /** A thin highlight just under the top rim of a glass plate. */
    private static void glassHighlight(class_332 g, float x, float y, float w, float r, float alpha) {
        float inset = r * 1.4f;
        // Skipped on plates too narrow for the highlight.
        if (w - inset > 4f) HudShapes.bar(g, x + r * 0.7f, y + 1f, w - inset, 0.85f, HudShapes.fade(0x40FFFFFF, alpha));
    }

    private static int lerpColor(float t, int from, int to) {
        return class_5253.class_5254.method_48780(class_3532.method_15363(t, 0f, 1f), from, to);
    }
}
