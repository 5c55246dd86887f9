package com.bratavo.client.dialogue;

import com.bratavo.client.hud.HudShapes;
import com.bratavo.client.hud.InkText;
import com.bratavo.network.MenuPayload;
import com.bratavo.world.town.MenuBoard;

import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_156;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * The menu board: a paper page listing the place's dishes on the left and the
 * focused dish shown on a plate on the right. Clicking a dish, or the order
 * button, sends the order to the server and starts a local cooldown clock.
 * Diners answer an order with a reply line; the café closes the screen.
 */
@Environment(EnvType.CLIENT)
public class MenuBoardScreen extends class_437 {

    // Design space; the whole board scales to fit the window.
    private static final int W = 360, H = 214;

    // Layout of the paper page and the plate panel.
    private static final float PAPER_X = 0, PAPER_W = 196, SMOKE_X = PAPER_W + 6,
            SMOKE_Y = 6, SMOKE_W = W - SMOKE_X, SMOKE_H = H - 12;
    private static final float LIST_TOP = 80, LIST_BOTTOM = 184;
    private static final float BUTTON_W = 120, BUTTON_H = 16, BUTTON_Y = 182;
    private static final int INK = 0xFFF3EDE2, INK_SOFT = 0xFFA89C88, SEAL = 0xFFB3242E,
            GOLD = 0xFFE3B45A, CREAM = 0xFFF3EDE2;

    private final MenuPayload payload;
    private final boolean diner;
    private final int place;       // payload place clamped to the MenuBoard.DISHES range
    private long readyAt;          // ms; when ordering is possible again
    private final long openedAt = class_156.method_658();

    private final class_1799[] dishes;

    // Geometry of the current frame (design units), refreshed in render, read by the handlers.
    private float originX, originY, scale = 1;

    private int ordered = -1;             // the row ordered this session
    private long orderedAt;
    private int focus;                    // the row shown on the plate
    private long focusAt = class_156.method_658();

    public MenuBoardScreen(MenuPayload payload) {
        super(class_2561.method_43471("menu.bratavo." + key(payload.place()) + ".title"));
        this.payload = payload;
        // Place 0 is the café; every other place is a diner that answers orders with a reply
        // instead of closing.
        this.diner = payload.place() != 0;
        // The index into DISHES is clamped, but key() and the outgoing order still use the raw
        // payload place.
        this.place = class_3532.method_15340(payload.place(), 0, MenuBoard.DISHES.length - 1);
        // The cooldown from the server is in seconds, counted from when the screen opened.
        this.readyAt = openedAt + payload.cooldown() * 1000L;
        class_1792[] comes = MenuBoard.DISHES[place];
        this.dishes = new class_1799[comes.length];
        for (int i = 0; i < comes.length; i++) dishes[i] = new class_1799(comes[i]);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private static String key(int place) {
        return MenuBoard.key(place);
    }

    private String key() {
        return key(payload.place());
    }

    private int secondsLeft() {
        // Rounds up so a partial second still counts: 1 ms left gives 1, 1000 ms gives 1, 1001 ms
        // gives 2. Once readyAt has passed, the max holds the result at 0, so "left == 0" means
        // ready.
        return (int) Math.max(0, (readyAt - class_156.method_658() + 999) / 1000);
    }

    /** Row height for this menu's length — short menus breathe, long ones tuck in. */
    private float rowH() {
        // The list has 104 design units (LIST_TOP to LIST_BOTTOM), shared by the rows and capped
        // at 26 each. Three dishes get 26, six get about 17.3. The max guards an empty menu
        // against dividing by zero.
        return Math.min(26f, 104f / Math.max(1, dishes.length));
    }

    private String brand() {
        return switch (key()) {
            case "ramen" -> "ラーメン";
            case "shop" -> "よろず屋";
            case "big_girl" -> "ビッグガール";
            default -> "あんていく";
        };
    }

    /**
     * These map window pixels into design space using the geometry from the last render. Before
     * the first frame that is scale 1 at origin 0.
     */
    private float bx(double mx) { return (float) ((mx - originX) / scale); }
    private float by(double my) { return (float) ((my - originY) / scale); }

    private int hovered(double mx, double my) {
        float x = bx(mx), y = by(my);
        // This keeps a 10-unit margin inside the paper. No bottom check is needed because the rows
        // never run past LIST_BOTTOM, and indexes past the last dish are rejected below.
        if (x < PAPER_X + 10 || x > PAPER_X + PAPER_W - 10 || y < LIST_TOP) return -1;
        int i = (int) ((y - LIST_TOP) / rowH());
        return (i >= 0 && i < dishes.length) ? i : -1;
    }

    private boolean overButton(double mx, double my) {
        float x = bx(mx), y = by(my);
        float cx = SMOKE_X + SMOKE_W / 2;
        return x >= cx - BUTTON_W / 2 && x <= cx + BUTTON_W / 2
                && y >= BUTTON_Y && y <= BUTTON_Y + BUTTON_H;
    }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Nothing here: render draws its own dimming.
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        long now = class_156.method_658();
        float open = ease(class_3532.method_15363((now - openedAt) / 260f, 0f, 1f));

        // Dim the world behind the board.
        ctx.method_25294(0, 0, field_22789, field_22790, HudShapes.fade(0xA0000000, open));

        // One screen pixel expressed in GUI units, so thin strokes stay crisp at any GUI scale.
        HudShapes.pixel = 1f / Math.max(1f, (float) class_310.method_1551().method_22683().method_4495());
        // This leaves 12 px on each side and never grows past double size. In an 800×480 window,
        // 776/360≈2.16 and 456/214≈2.13, so the scale is capped at 2.
        scale = Math.min(2f, Math.min((field_22789 - 24f) / W, (field_22790 - 24f) / H));
        originX = (field_22789 - W * scale) / 2;
        originY = (field_22790 - H * scale) / 2;

        int hover = hovered(mouseX, mouseY);
        // Focus only moves while a row is hovered, so the plate keeps the last dish pointed at.
        // Resetting focusAt replays its rise.
        if (hover >= 0 && hover != focus) {
            focus = hover;
            focusAt = now;
        }
        boolean button = overButton(mouseX, mouseY);
        int left = secondsLeft();

        class_4587 pose = ctx.method_51448();
        pose.method_22903();
        pose.method_46416(originX, originY, 0);
        pose.method_22905(scale, scale, 1f);

        // Paper enters from the left; the plate leans in from the right.
        pose.method_22903();
        // Both halves slide 18 units toward the centre as "open" eases from 0 to 1 over 260 ms.
        pose.method_46416(-(1f - open) * 18, 0, 0);
        HudShapes.wash(ctx, PAPER_X - 8, 2, PAPER_W + 14, H - 4, 2, 0xE40A0807); // paper backing
        page(ctx, hover, left, now);
        pose.method_22909();
        pose.method_22903();
        pose.method_46416((1f - open) * 18, 0, 0);
        HudShapes.wash(ctx, SMOKE_X - 4, 10, SMOKE_W + 6, SMOKE_H - 8, 5, 0xB00A0807); // plate panel
        plate(ctx, button, left, now, delta);
        pose.method_22909();

        // This pops the outer origin/scale push. Every push in render must be matched here.
        pose.method_22909();
    }

    // ---- The paper page -------------------------------------------------------

    private void page(class_332 ctx, int hover, int left, long now) {
        float x0 = PAPER_X + 16;

        // Shop brand in the corner.
        class_4587 pose = ctx.method_51448();
        pose.method_22903();
        pose.method_46416(x0, 13, 0);
        pose.method_22905(0.95f, 0.95f, 1f);
        ctx.method_51433(field_22793, brand(), 0, 0, SEAL, false);
        pose.method_22909();

        // Title, underlined with a gold stroke that draws in.
        String title = method_25440().getString();
        ink(ctx, title, x0, 25, 1.9f, INK, 2);
        float tw = InkText.width(field_22793, title, 1.9f, 2);
        // The underline starts 120 ms after opening and takes 380 ms to draw in. It is at least 30
        // units long even for short titles.
        float stroke = ease(class_3532.method_15363((now - openedAt - 120) / 380f, 0f, 1f));
        HudShapes.brush(ctx, x0 - 1, 47, x0 - 1 + Math.max(30, tw * 0.7f) * stroke, 46.4f, 1.6f, 3,
                HudShapes.fade(GOLD, 0.85f));

        // Sub line — diners: a fixed line; the café: two numbers from the payload.
        class_2561 sub = diner
                ? class_2561.method_43471("menu.bratavo." + key() + ".sub")
                : class_2561.method_43469("menu.bratavo.anteiku.sub", payload.a(), payload.b());
        ink(ctx, InkText.fit(field_22793, sub.getString(), PAPER_W - 32, 0.68f, 1), x0, 53, 0.68f, INK_SOFT, 1);

        HudShapes.brush(ctx, x0 - 4, 68, PAPER_X + PAPER_W - 14, 68.6f, 0.7f, 7, 0x30F3EDE2);

        // The dish rows. With enough height each row gets its description on a
        // second line; otherwise the description sits beside the name.
        float rh = rowH();
        // Two-line rows need 22 units or more, so only menus of up to four dishes get them. Five
        // dishes give 20.8.
        boolean two = rh >= 22;
        for (int i = 0; i < dishes.length; i++) {
            float y = LIST_TOP + i * rh;
            // Rows appear one after another: row i starts at 160 + 45·i ms and eases in over 220
            // ms.
            float rowShow = ease(class_3532.method_15363((now - openedAt - 160 - i * 45L) / 220f, 0f, 1f));
            // Rows that are still almost invisible are skipped entirely.
            if (rowShow <= 0.02f) continue;
            float dx = (1f - rowShow) * -8;

            boolean lit = i == hover;
            boolean on = i == focus;
            boolean dim = left > 0 && i != ordered; // on cooldown: only the ordered row stays bright
            if (lit && !dim)
                HudShapes.wash(ctx, x0 - 8, y + 1, PAPER_W - 20, rh - 2, i * 2.1f + 1,
                        0xC8201812);

            float cy = y + (two ? 7.5f : rh / 2f);
            // a diamond bullet, red for the focused row
            float d = on ? 2.6f : 2f;
            HudShapes.polygon(ctx, new float[]{x0 + 2 + dx, cy - d, x0 + 2 + dx + d, cy,
                    x0 + 2 + dx, cy + d, x0 + 2 + dx - d, cy}, HudShapes.fade(on ? SEAL : GOLD, dim ? 0.45f : 1f));
            String name = class_2561.method_43471("menu.bratavo." + key() + ".dish." + i).getString();
            int nameC = dim ? 0xFF7A7064 : (on ? 0xFFFFFFFF : INK);
            ink(ctx, name, x0 + 9 + dx, cy - 4, 0.86f, nameC, on ? 2 : 0);
            String about = class_2561.method_43471("menu.bratavo." + key() + ".about." + i).getString();
            if (two) {
                ink(ctx, InkText.fit(field_22793, about, PAPER_W - 44, 0.62f, 1),
                        x0 + 9 + dx, cy + 5.5f, 0.62f, dim ? 0xFF6E665C : INK_SOFT, 1);
            } else {
                // short rows: the note sits right-aligned beside the name
                float nw = InkText.width(field_22793, name, 0.86f, on ? 2 : 0);
                // The note gets whatever width the name leaves, so a long name shrinks or empties
                // it. ink() skips empty text.
                String fitted = InkText.fit(field_22793, about, PAPER_W - 50 - nw, 0.6f, 1);
                float aw = InkText.width(field_22793, fitted, 0.6f, 1);
                ink(ctx, fitted, x0 + PAPER_W - 34 - aw + dx, cy - 2.8f, 0.6f,
                        dim ? 0xFF6E665C : INK_SOFT, 1);
            }
        }

        HudShapes.brush(ctx, x0 - 4, LIST_BOTTOM + 8, PAPER_X + PAPER_W - 14, LIST_BOTTOM + 8.5f, 0.7f, 11, 0x30F3EDE2);

        // Hint line, centred under the list.
        String hint = class_2561.method_43471("menu.bratavo.hint").getString();
        float hs = 0.58f;
        String fitted = InkText.fit(field_22793, hint, PAPER_W - 28, hs, 1);
        ink(ctx, fitted, PAPER_X + (PAPER_W - InkText.width(field_22793, fitted, hs, 1)) / 2,
                LIST_BOTTOM + 14, hs, INK_SOFT, 1);
    }

    // ---- The plate ------------------------------------------------------------

    private void plate(class_332 ctx, boolean button, int left, long now, float partial) {
        float cx = SMOKE_X + SMOKE_W / 2;
        int i = class_3532.method_15340(focus, 0, dishes.length - 1);

        // The focused dish, bobbing above its shadow.
        float rise = ease(class_3532.method_15363((now - focusAt) / 240f, 0f, 1f));
        // The modulo keeps the sine's argument small, so float precision holds however long the
        // game has run.
        float bob = class_3532.method_15374((now * 7 / 5 % 6283) / 1000f) * 1.6f; // slow bob
        // The dish grows from 86% to 100% of 4.2× as it rises.
        float s = 4.2f * (0.86f + 0.14f * rise);
        float iy = 76f + bob;
        HudShapes.blot(ctx, cx, 76, 44, 3, 0xC0060504); // the shadow under the item
        HudShapes.brushArc(ctx, cx, 76, 40, 1.6f, -2.2f + rise * 0.3f, 0.86f * (0.6f + 0.4f * rise), 4,
                HudShapes.fade(GOLD, 0.7f));

        class_4587 pose = ctx.method_51448();
        pose.method_22903();
        // z 50 lifts the item above the washes drawn earlier. The -8 shift centres the 16×16 item
        // on (cx, iy) after scaling.
        pose.method_46416(cx, iy, 50);
        pose.method_22905(s, s, 1f);
        pose.method_46416(-8, -8, 0);
        ctx.method_51427(dishes[i], 0, 0);
        pose.method_22909();

        String name = class_2561.method_43471("menu.bratavo." + key() + ".dish." + i).getString();
        // Names too wide for the panel at 1.35 drop to 1.05.
        float ns = InkText.width(field_22793, name, 1.35f, 2) > SMOKE_W - 24 ? 1.05f : 1.35f;
        float nameA = 0.35f + 0.65f * rise;
        InkText.centered(ctx, field_22793, name, cx, 130, ns,
                HudShapes.fade(INK, nameA), 2);
        float nw = Math.min(SMOKE_W - 30, InkText.width(field_22793, name, ns, 2));
        HudShapes.brush(ctx, cx - nw / 2, 145, cx + nw / 2, 145.4f, 0.8f, 9, HudShapes.fade(GOLD, 0.6f));

        String about = class_2561.method_43471("menu.bratavo." + key() + ".about." + i).getString();
        List<String> lines = InkText.wrap(field_22793, about, SMOKE_W - 30, 0.68f, 1);
        // At most two wrapped lines are shown; the rest of the description is dropped.
        for (int l = 0; l < Math.min(2, lines.size()); l++) {
            InkText.centered(ctx, field_22793, lines.get(l), cx, 151 + l * 8, 0.68f,
                    HudShapes.fade(0xFFD8D0C2, nameA), 1);
        }

        // Diners answer an order with a reply line in place of the button.
        boolean answered = ordered >= 0 && diner;
        float bx0 = cx - BUTTON_W / 2;
        if (answered) {
            String reply = class_2561.method_43471("menu.bratavo." + key() + ".reply." + ordered).getString();
            // The reply fades in over 220 ms, starting at 5% alpha rather than fully transparent.
            float a = class_3532.method_15363((now - orderedAt) / 220f, 0.05f, 1f);
            InkText.centered(ctx, field_22793, InkText.fit(field_22793, reply, SMOKE_W - 20, 0.72f, 1),
                    cx, BUTTON_Y + 4, 0.72f, HudShapes.fade(GOLD, a), 1);
            return;
        }

        // The order button, or the cooldown clock.
        boolean ready = left == 0;
        boolean lit = button && ready;
        HudShapes.glass(ctx, bx0, BUTTON_Y, BUTTON_W, BUTTON_H, 2,
                ready ? (lit ? 1f : 0.8f) : 0.8f, ready ? (lit ? 0xC0E3B45A : 0x50E3B45A) : 0x50E3B45A);
        if (lit)
            HudShapes.brush(ctx, bx0 - 9, BUTTON_Y + 8, bx0 - 2, BUTTON_Y + 7.5f, 2, 2, GOLD);
        if (!ready) {
            // Still cooling down: show the time left above the button.
            String wait = class_2561.method_43469("menu.bratavo.wait", MenuBoard.clock(left)).getString();
            InkText.centered(ctx, field_22793, InkText.fit(field_22793, wait, SMOKE_W - 20, 0.64f, 1),
                    cx, BUTTON_Y - 10, 0.64f, 0xFFE8796B, 1);
        }
        // While cooling down, the button label shows the clock instead of the order text.
        String label = ready ? class_2561.method_43471("menu.bratavo.order").getString() : MenuBoard.clock(left);
        float ls = 0.82f;
        label = InkText.fit(field_22793, label.toUpperCase(Locale.ROOT), BUTTON_W - 10, ls, 2);
        InkText.centered(ctx, field_22793, label, cx, BUTTON_Y + 4.2f, ls,
                ready ? (lit ? 0xFFFFFFFF : INK) : 0xFFE8796B, 2);
    }

    // ---- Helpers and input (design-space mouse) ---------------------------------

    private void ink(class_332 ctx, String text, float x, float y, float s, int colour, int kind) {
        if (!text.isEmpty()) InkText.draw(ctx, field_22793, text, x, y, s, colour, kind);
    }

    private static float ease(float t) {
        // ease-out cubic
        float u = 1 - t;
        // Ease-out cubic: t = 0.5 gives 1 − 0.125 = 0.875, so most of the motion happens early.
        return 1 - u * u * u;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        int i = hovered(mouseX, mouseY);
        // Once a diner has answered, the button no longer orders.
        if (i < 0 && overButton(mouseX, mouseY)
                && !(ordered >= 0 && diner))
            i = class_3532.method_15340(focus, 0, dishes.length - 1);
        // While cooling down, a left click on a row or on the button is swallowed with a sound and
        // nothing is sent.
        if (i >= 0 && button == 0 && secondsLeft() > 0) {
            if (field_22787 != null && field_22787.field_1724 != null)
                field_22787.field_1724.method_5783(class_3417.field_15008, 0.5f, 1.3f);
            return true;
        }
        if (i >= 0 && button == 0) {
            // The order carries the raw place and the dish index; the last two fields are always 0
            // from the client.
            ClientPlayNetworking.send(new MenuPayload(payload.place(), i, 0, 0));
            // Start the local cooldown clock (five minutes).
            readyAt = class_156.method_658() + 300_000L;
            focus = i;
            if (field_22787 != null && field_22787.field_1724 != null)
                field_22787.field_1724.method_5783(class_3417.field_17481, 0.8f, 1.2f);
            if (diner) {
                ordered = i;
                orderedAt = class_156.method_658();
            } else {
                // The café closes at once, so only diners ever reach the reply line.
                method_25419();
            }
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }
}
