/*
 * Builds a mask shop from a dialogue payload: the constructor keeps only options whose action
 * starts with "buy_", pairing each with its hint text, an owned flag and an item stack looked up
 * from the action. Each render recomputes the panel geometry from the window size, animates the
 * entrance from the opening time, and records which ware row and which button the mouse is over.
 * Clicks, scrolling and keys read that recorded hover state or move the selected index. Buying and
 * leaving both go through send, which plays a sound, sends the staff id and action to the server,
 * and closes the screen.
 */
package com.bratavo.client.dialogue;

import com.bratavo.client.hud.HudShapes;
import com.bratavo.entity.CitizenEntity;
import com.bratavo.network.DialogueActionPayload;
import com.bratavo.network.DialoguePayload;
import com.bratavo.util.Tr;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1309;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_490;
import net.minecraft.class_5481;
import net.minecraft.class_7833;
import net.minecraft.class_7923;
import org.lwjgl.glfw.GLFW;

/**
 * The mask shop: a list of wares down the left, the chosen one turned slowly on a pedestal to
 * the right, drawn with the HUD shapes rather than vanilla widgets.
 *
 * <p>It never decides a purchase on its own. It only sends the chosen action to the server and
 * closes.
 */
@Environment(EnvType.CLIENT)
public class MaskShopScreen extends class_437 {

    /**
     * Colours are packed ARGB; fade scales only their top alpha byte, so these stay fully opaque
     * until faded.
     */
    private static final int GOLD       = 0xFFD4AF37;
    private static final int RED        = 0xFFE0524A;
    private static final int CREAM      = 0xFFFAF0DC;

    /**
     * One purchasable entry: action is sent back unchanged on purchase, owned comes from the
     * second field of the option hint, and stack is what both the list row and the pedestal draw.
     */
    @Environment(EnvType.CLIENT)
    private record Ware(String action, String label, String description, boolean owned,
                        class_1799 stack) {}

    private final String staffId;
    private final String staffName;
    private final String line;
    private final List<Ware> wares = new ArrayList<>();
    /**
     * Start time for every entrance animation; render subtracts it from the current
     * class_156.method_658 value to get t.
     */
    private final long openedAt = class_156.method_658();

    /**
     * Index into wares of the ware shown on the pedestal; it starts at 0, move wraps it, and
     * render and buy clamp it again before use.
     */
    private int selected;
    /**
     * Row and button under the mouse as found by the last render, or -1 for none; render resets
     * both each frame, and method_25402 reads them instead of hit-testing on its own.
     */
    private int hovered = -1;
    private int hoveredButton = -1;

    // geometry, resolved in render so it tracks the window
    private int px, py, pw, ph, listX, listY, rowH;
    /**
     * buyY is shared by both buttons, since they sit on one row; button uses it for its hit test
     * and its drawing.
     */
    private int buyX, buyY, byeX, btnW, btnH;

    public MaskShopScreen(DialoguePayload payload) {
        super(class_2561.method_43470("HYOSY"));
        this.staffId = payload.staffId();
        this.staffName = payload.staffName();
        // Each section sign is removed together with the character after it, so formatting codes
        // don't count toward the characters that render types in.
        this.line = payload.line() == null ? "" : payload.line().replaceAll("\u00a7.", "");

        for (int i = 0; i < payload.optionActions().size(); i++) {
            String action = payload.optionActions().get(i);
            if (!action.startsWith("buy_")) continue;
            // The hint is split at its first pipe only: "A carved mask|true" gives that
            // description and owned true, while a hint with no pipe is all description and not
            // owned.
            String[] parts = i < payload.optionHints().size()
                    ? payload.optionHints().get(i).split("\\|", 2) : new String[0];
            String desc = parts.length > 0 ? parts[0] : "";
            boolean owned = parts.length > 1 && Boolean.parseBoolean(parts[1]);
            // The item id is the action minus its "buy_" prefix, in the bratavo namespace, so
            // "buy_oni_mask" looks up bratavo:oni_mask.
            class_2960 id = class_2960.method_60655("bratavo", action.substring(4));
            wares.add(new Ware(action, payload.optionLabels().get(i), desc, owned,
                    new class_1799(class_7923.field_41178.method_10223(id))));
        }
    }

    @Override public boolean method_25421() { return false; }

    // The shop paints its own backdrop.
    @Override public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {}
    @Override protected void method_57734(float delta) {}
    @Override protected void method_57735(class_332 ctx) {}

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        class_310 mc = class_310.method_1551();
        // Set from the window's method_4495 value on every frame, so shapes drawn afterward follow
        // any change to it.
        HudShapes.pixel = 1f / (float) mc.method_22683().method_4495();
        float t = class_156.method_658() - openedAt;
        // opening eases from 0 to 1 over the first 260 time units; at t = 130 it is 0.875, leaving
        // the panel 0.125 × 18 = 2 units below its final position.
        float opening = ease(class_3532.method_15363(t / 260f, 0f, 1f));

        pw = Math.min(380, field_22789 - 24);
        // Height grows 22 per ware above 84, with a floor of 232 and a cap of window height minus
        // 24: 8 wares give 84 + 176 = 260, while 3 wares take the floor of 232.
        ph = Math.min(Math.max(232, 84 + wares.size() * 22), field_22790 - 24);
        px = (field_22789 - pw) / 2;
        py = (field_22790 - ph) / 2 + (int) ((1f - opening) * 18);

        ctx.method_25296(0, 0, field_22789, field_22790, fade(0x90000000, opening), fade(0xC0000000, opening));

        // ---- panel --------------------------------------------------------------------------
        float[] pts = HudShapes.chamfer(px, py, pw, ph, 10);
        HudShapes.shadow(ctx, px, py + 3, pw, ph, 4, 8, fade(0xA0000000, opening));
        HudShapes.polygon(ctx, pts, fade(0xF41A141C, opening), fade(0xF40A080C, opening), true);
        HudShapes.polygonStroke(ctx, pts, 1f, fade(GOLD, opening));

        // ---- his head, and the line he is selling the mask with ------------------------------
        int headS = 30;
        int headX = px + 8, headY = py + 8;
        renderPortrait(ctx, headX, headY, headS, headS, mouseX, mouseY);

        int tx = headX + headS + 8;
        ctx.method_51433(field_22793, "\u00a7l" + (staffName == null ? Tr.t("text.bratavo.mask_shop.1") : staffName),
                tx, py + 9, CREAM, false);
        small(ctx, Tr.t("text.bratavo.mask_shop_screen.1"), tx, py + 20,
                0.75f, 0xFFB89A6A);

        // The line is typed in a character at a time
        int chars = (int) class_3532.method_15363((t - 160f) / 18f, 0f, line.length());
        int lineW = pw - (tx - px) - 10;
        int ly = py + 29;
        for (class_5481 seg : field_22793.method_1728(
                class_2561.method_43470("\u00ab" + line.substring(0, chars) + "\u00bb"), lineW)) {
            // Lines start at py + 29 and step by 9, so py + 38 is the last to pass this check and
            // at most two wrapped lines appear.
            if (ly > py + 46) break;
            ctx.method_51430(field_22793, seg, tx, ly, 0xFFD8CCBC, false);
            ly += 9;
        }

        int bodyTop = py + 52;
        HudShapes.bar(ctx, px + 8, bodyTop - 4, pw - 16, 1f, fade(0x608A6A42, opening));

        // ---- the wares list -----------------------------------------------------------------
        int listW = (int) (pw * 0.46f);
        listX = px + 8;
        listY = bodyTop;
        // The space left after 84 units is shared among the rows and clamped to 18–24; Math.max
        // keeps the division valid with no wares. With ph 232 and 8 wares, 148 / 8 = 18.
        rowH = class_3532.method_15340((ph - 84) / Math.max(1, wares.size()), 18, 24);
        hovered = -1;

        for (int i = 0; i < wares.size(); i++) {
            Ware w = wares.get(i);
            int ry = listY + i * rowH;
            // Rows slide in from 14 to the left, staggered by 45 per index after an 80 delay, each
            // over 220 units; row 2 starts at t = 170 and settles at t = 390.
            float lift = ease(class_3532.method_15363((t - 80f - i * 45f) / 220f, 0f, 1f));
            int rx = listX - (int) ((1f - lift) * 14);
            // The hit test uses the row's current slid position and excludes the 3-unit gap below
            // each row, so clicks land only where a row is drawn.
            boolean hot = mouseX >= rx && mouseX < rx + listW && mouseY >= ry
                    && mouseY < ry + rowH - 3;
            if (hot) hovered = i;
            boolean sel = i == selected;

            float[] row = HudShapes.chamfer(rx, ry, listW, rowH - 3, 4);
            if (sel) {
                HudShapes.polygon(ctx, row, fade(0xF0503416, lift), fade(0xF0241608, lift), false);
                HudShapes.polygonStroke(ctx, row, 0.9f, fade(GOLD, lift));
            } else {
                HudShapes.polygon(ctx, row, fade(hot ? 0xE02A2230 : 0xE01C1620, lift),
                        fade(0xE00E0B11, lift), false);
                HudShapes.polygonStroke(ctx, row, 0.7f, fade(0x708A6A42, lift));
            }

            // The translation allows the fractional y offset; popping afterward restores the
            // matrix for the label drawn next.
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(rx + 3, ry + 2.5f, 0);
            ctx.method_51427(w.stack(), 0, 0);
            ctx.method_51448().method_22909();

            ctx.method_51433(field_22793, w.label(), rx + 22, ry + 6,
                    fade(sel ? 0xFFFFE7A8 : 0xFFFAF0DC, lift), false);

            if (w.owned()) {
                int bw = 22;
                HudShapes.fill(ctx, rx + listW - bw - 4, ry + 4, bw, 9f, 2f, fade(0xFF2E5A34, lift));
                small(ctx, Tr.t("text.bratavo.mask_shop_screen.2"), rx + listW - bw,
                        ry + 6, 0.7f, fade(0xFFBFF2C2, lift));
            }
        }

        // ---- the pedestal: the chosen mask, turning -----------------------------------------
        int cx = listX + listW + 10;
        int cw = (px + pw - 8) - cx;
        // The stage stops 36 above the panel bottom, which leaves room for the button row that
        // begins 28 above it.
        int ch = (ph - (bodyTop - py) - 36);
        float[] stage = HudShapes.chamfer(cx, bodyTop, cw, ch, 6);
        HudShapes.polygon(ctx, stage, fade(0xFF221A14, opening), fade(0xFF0C0908, opening), true);
        HudShapes.polygonStroke(ctx, stage, 0.8f, fade(0x908A6A42, opening));

        // With no wares, cur is null; that skips the pedestal and disables the buy button below.
        Ware cur = wares.isEmpty() ? null : wares.get(class_3532.method_15340(selected, 0, wares.size() - 1));
        if (cur != null) {
            float midX = cx + cw / 2f;
            float midY = bodyTop + 40f;
            HudShapes.disc(ctx, midX, midY + 26, 26, fade(0x50000000, opening));

            // Bobbing and swaying use absolute time rather than t. The item is raised to depth 150
            // and scaled 4.2 times, and the −8 offset centres its 16-wide drawing on the pivot
            // while it swings up to 28 degrees either way.
            float spin = class_156.method_658() / 1000f;
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(midX, midY + class_3532.method_15374(spin * 1.6f) * 1.5f, 150f);
            float sc = 4.2f;
            ctx.method_51448().method_22905(sc, sc, sc);
            ctx.method_51448().method_22907(class_7833.field_40716.rotationDegrees(
                    class_3532.method_15374(spin * 0.9f) * 28f));
            ctx.method_51427(cur.stack(), -8, -8);
            ctx.method_51448().method_22909();

            int ny = bodyTop + 82;
            ctx.method_25300(field_22793, "\u00a7l" + cur.label(),
                    (int) midX, ny, 0xFFFFE7A8);
            ny += 12;
            for (class_5481 seg : field_22793.method_1728(class_2561.method_43470(cur.description()), cw - 12)) {
                // Description lines stop 10 above the stage bottom, so long text is cut off rather
                // than overflowing the stage.
                if (ny > bodyTop + ch - 10) break;
                ctx.method_51430(field_22793, seg, (int) midX - field_22793.method_30880(seg) / 2, ny,
                        0xFFC8BCAC, false);
                ny += 9;
            }
        }

        // ---- actions ------------------------------------------------------------------------
        int by = py + ph - 28;
        btnW = 84; btnH = 18;
        // The leave button sits 8 from the panel's right edge, with the buy button 6 to its left.
        byeX = px + pw - 8 - btnW;
        buyX = byeX - 6 - btnW;
        buyY = by + 1;
        hoveredButton = -1;

        boolean canBuy = cur != null;
        button(ctx, 0, buyX, Tr.t("text.bratavo.mask_shop_screen.3"), "Enter", canBuy, mouseX, mouseY);
        button(ctx, 1, byeX, Tr.t("text.bratavo.mask_shop_dialogue.12"), "Esc", true, mouseX, mouseY);

        // The parent render runs last, so anything it draws lands above the custom panel.
        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    /**
     * id 0 is buy and id 1 is leave; the id picks the palette and is stored in hoveredButton. A
     * disabled button is still hit-tested, so a click on it still reaches buy, which returns early
     * when there are no wares.
     */
    private void button(class_332 ctx, int id, int x, String text, String hint,
                        boolean enabled, int mx, int my) {
        boolean hot = mx >= x && mx < x + btnW && my >= buyY && my < buyY + btnH;
        if (hot) hoveredButton = id;
        float[] shape = HudShapes.slant(x, buyY, btnW, btnH, 4);
        int base = !enabled ? 0xE0302830
                : id == 0 ? (hot ? 0xF0806020 : 0xF0604414)
                          : (hot ? 0xF03A3040 : 0xF0241C28);
        HudShapes.polygon(ctx, shape, base, 0xF0100C10, true);
        HudShapes.polygonStroke(ctx, shape, 0.8f, enabled
                ? (id == 0 ? GOLD : 0x908A6A42) : 0x60606060);

        int tc = enabled ? CREAM : 0xFF7A7070;
        int tw = field_22793.method_1727(text);
        ctx.method_51433(field_22793, text, x + 10, buyY + 5, tc, false);
        // The key hint follows the label at its measured width plus 14, so longer labels push the
        // hint right.
        small(ctx, "[" + hint + "]", x + 14 + tw, buyY + 7, 0.7f,
                enabled ? 0xFFE8C66A : 0xFF6A6060);
    }

    /**
     * The keeper's portrait. The mouse tilts him a touch; when no keeper is near, a glyph
     * stands in for him.
     */
    private void renderPortrait(class_332 ctx, int x, int y, int w, int h, int mx, int my) {
        float[] box = HudShapes.chamfer(x, y, w, h, 5);
        HudShapes.polygon(ctx, box, 0xFF3A2A1C, 0xFF0E0A08, true);
        class_1309 keeper = findKeeper();
        if (keeper != null) {
            float cx = x + w / 2f, cy = y + h / 2f;
            // The pointer's offset from the portrait centre is clamped to ±40 across and ±20 down
            // before being passed on, so the tilt stays small wherever the mouse is.
            class_490.method_2486(ctx, x + 1, y + 1, x + w - 1, y + h - 1,
                    (int) (h * 1.2f), 0.7f,
                    cx + class_3532.method_15363(mx - cx, -40f, 40f),
                    cy + class_3532.method_15363(my - cy, -20f, 20f), keeper);
        } else {
            ctx.method_25300(field_22793, "\u00a7l\u9762", x + w / 2, y + h / 2 - 4, CREAM);
        }
        HudShapes.polygonStroke(ctx, box, 1f, GOLD);
    }

    /**
     * Collects living CitizenEntity instances within the player's box grown by 6, 3, 6 and returns
     * the one with the smallest method_5858 from the player. It runs on every frame and never
     * compares against staffId, so the nearest citizen is shown.
     */
    private class_1309 findKeeper() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) return null;
        List<CitizenEntity> near = mc.field_1687.method_8390(CitizenEntity.class,
                mc.field_1724.method_5829().method_1009(6, 3, 6), class_1309::method_5805);
        near.sort(Comparator.comparingDouble(mc.field_1724::method_5858));
        return near.isEmpty() ? null : near.get(0);
    }

    // ---- input ------------------------------------------------------------------------------

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // A click on an unselected row selects it, and a click on the already selected row buys
        // it; rows are checked before buttons.
        if (button == 0) {
            if (hovered >= 0) {
                if (hovered == selected) buy();
                else { selected = hovered; nav(); }
                return true;
            }
            if (hoveredButton == 0) { buy(); return true; }
            if (hoveredButton == 1) { send("bye"); return true; }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double amountX, double amountY) {
        // A positive vertical amount moves the selection up, and any other amount, including zero,
        // moves it down.
        move(amountY > 0 ? -1 : 1);
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        switch (keyCode) {
            case GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_UP -> move(-1);
            case GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_DOWN -> move(1);
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER, GLFW.GLFW_KEY_SPACE -> buy();
            case GLFW.GLFW_KEY_ESCAPE -> send("bye");
            default -> {
                // Number keys map by their offset from GLFW_KEY_1: key 1 picks ware 0 and key 3
                // picks ware 2; keys beyond the ware count fall through to the parent.
                int n = keyCode - GLFW.GLFW_KEY_1;
                if (n >= 0 && n < wares.size()) { selected = n; nav(); return true; }
                return super.method_25404(keyCode, scanCode, modifiers);
            }
        }
        return true;
    }

    private void move(int delta) {
        if (wares.isEmpty()) return;
        // floorMod wraps in both directions: with 5 wares, moving −1 from 0 lands on 4.
        selected = Math.floorMod(selected + delta, wares.size());
        nav();
    }

    private void buy() {
        if (wares.isEmpty()) return;
        // The selected ware's action goes to the server as is; this screen never checks price or
        // ownership itself.
        Ware w = wares.get(class_3532.method_15340(selected, 0, wares.size() - 1));
        send(w.action());
    }

    private void nav() {
        class_310 mc = class_310.method_1551();
        // A quieter, higher-pitched tick (0.25 volume, 1.4 pitch) than the 0.6 / 1.0 sound that
        // send plays.
        if (mc.field_1724 != null) mc.field_1724.method_5783(class_3417.field_15015.comp_349(), 0.25f, 1.4f);
    }

    private void send(String action) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) mc.field_1724.method_5783(class_3417.field_15015.comp_349(), 0.6f, 1f);
        // The action is sent before the screen closes, and no local state changes either way; the
        // server decides what happens next.
        ClientPlayNetworking.send(new DialogueActionPayload(staffId, action));
        method_25419();
    }

    // ---- helpers ----------------------------------------------------------------------------

    private void small(class_332 ctx, String text, float x, float y, float s, int color) {
        // The text is scaled about its own top-left corner, so x and y stay in unscaled screen
        // units.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 0);
        ctx.method_51448().method_22905(s, s, 1f);
        ctx.method_51433(field_22793, text, 0, 0, color, false);
        ctx.method_51448().method_22909();
    }

    private static float ease(float t) {
        // A cubic ease-out: t = 0.5 gives 1 − 0.125 = 0.875, so motion is fast at first and slows
        // toward the end.
        return 1f - (1f - t) * (1f - t) * (1f - t);
    }

    private static int fade(int color, float a) {
        // Only the alpha byte is scaled, by a clamped to 0–1: fade(0x90000000, 0.5) takes 144 to
        // 72, giving 0x48000000 with the RGB unchanged.
        int alpha = (int) (((color >>> 24) & 0xFF) * class_3532.method_15363(a, 0f, 1f));
        return (alpha << 24) | (color & 0x00FFFFFF);
    }
}
