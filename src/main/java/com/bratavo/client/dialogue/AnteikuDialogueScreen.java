/*
 * Shows a dialogue overlay for one staff member, built from a DialoguePayload whose three option
 * lists are copied into this screen. Each call to method_25394 works out the layout from the
 * screen size and the time since the screen opened, and animates the quote, the option cards and
 * the footer. It also stores the grid geometry, the hovered option and the selected option, which
 * the mouse and key handlers read later. Picking an option, or pressing Escape, sends a
 * DialogueActionPayload carrying staffId and an action string, then calls method_25419.
 */
package com.bratavo.client.dialogue;

import com.bratavo.client.hud.HudShapes;
import com.bratavo.client.hud.InkText;
import com.bratavo.entity.AnteikuStaff;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.entity.YoshimuraEntity;
import com.bratavo.network.DialogueActionPayload;
import com.bratavo.network.DialoguePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1309;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_490;
import net.minecraft.class_7833;
import org.lwjgl.glfw.GLFW;

/**
 * Dialogue screen for café staff: speaker portrait with a name seal, a typewriter-style quote
 * and a numbered option grid.
 *
 * Options can be picked with the mouse, the number keys 1-9 or Numpad 1-9; the grid is navigated
 * with WASD or the arrow keys and confirmed with Enter or Space.
 */
@Environment(EnvType.CLIENT)
public class AnteikuDialogueScreen extends class_437 {

    private final String staffId;
    private final String staffName;
    private final String role;
    private final String line;
    private final String mode;

    private final List<String> actions;
    private final List<String> labels;
    private final List<String> hints;

    /**
     * Start time for every animation. Each draw measures age as the current method_658 value minus
     * this one.
     */
    private final long openedAt = class_156.method_658();
    /**
     * Set once the whole quote has been typed out, or when a click or Enter/Space skips the
     * typing. Once set, it is never cleared.
     */
    private boolean revealed;
    /**
     * Shared by the mouse and keyboard paths: hovering over an option moves it, and arrow or WASD
     * navigation steps it through the grid.
     */
    private int selectedIndex = 0;
    /**
     * Recomputed on every draw; it is -1 when the pointer is over no card. The click handler only
     * trusts it as of the last draw.
     */
    private int hoveredOption = -1;

    // grid state
    private int numCols = 1;
    /**
     * Written by each draw and read by the arrow-key navigation. Until the first draw, the
     * one-column defaults apply.
     */
    private int numRows = 1;
    private int gridStartX;
    private int gridStartY;
    private int cardWidth;
    private int cardHeight = 22;
    private int colGap = 8;
    private int rowGap = 3;

    private static final int GOLD  = 0xFFD4AF37; // Muted Gold
    private static final int GLOW  = 0xFFE3B45A; // Glowing Gold


    public AnteikuDialogueScreen(DialoguePayload payload) {
        super(class_2561.method_43471("gui.bratavo.dialogue.title"));
        this.staffId = payload.staffId();
        this.staffName = payload.staffName();
        this.role = payload.role();
        this.line = payload.line();
        this.mode = payload.mode();
        this.actions = new ArrayList<>(payload.optionActions());
        this.labels = new ArrayList<>(payload.optionLabels());
        this.hints = new ArrayList<>(payload.optionHints());
    }

    @Override
    public boolean method_25421() { return false; }

    /**
     * These three overrides do nothing. All drawing happens in method_25394.
     */
    @Override public void method_25420(class_332 g, int mx, int my, float delta) { }
    @Override protected void method_57734(float delta) { }
    @Override public void method_57735(class_332 g) { }
    @Override public void method_25394(class_332 g, int mx, int my, float delta) {
        int w = this.field_22789, h = this.field_22790;
        // Sets the shared static HudShapes.pixel to the reciprocal of the method_4495 value. The
        // value is floored at 1, so pixel never exceeds 1.
        com.bratavo.client.hud.HudShapes.pixel = 1f / Math.max(1f, (float) class_310.method_1551().method_22683().method_4495());

        long age = class_156.method_658() - openedAt;
        // Entry animation over the first 260 units of age. At age 0, rise is 1 and show is 0, so
        // everything is transparent and sits 10 pixels lower. At age 130, t is 0.5, ease gives
        // 0.875, rise is 0.125 and show is 0.875.
        float rise = 1f - ease(class_3532.method_15363(age / 260f, 0f, 1f));
        float show = 1f - rise;
        int marginX = Math.max(16, (int)(w * 0.07f));
        int availW = w - (marginX * 2);

        // grid
        int numOpts = actions.size();
        // More than four options switches to two columns. With 5 options, numRows = (5+1)/2 = 3
        // and totalGridH = 3*(15+1)-1 = 47.
        numCols = numOpts > 4 ? 2 : 1;
        numRows = (numOpts + numCols - 1) / numCols;
        // These overwrite the field initialisers on every draw, so the initial values of colGap,
        // rowGap and cardHeight are never used for layout.
        colGap = 14;
        rowGap = 1;
        cardHeight = 15;

        // Portrait side is 17% of the height, clamped to 40..54. For h = 240 it gives 40; for h =
        // 400, 68 is capped to 54.
        int portSize = Math.min(54, Math.max(40, (int)(h * 0.17f)));
        int textLeftX = marginX + portSize + 16;
        int textAvailW = (marginX + availW) - textLeftX;

        // Two columns split the text width minus the gap. A single column uses the full width,
        // capped at 320.
        cardWidth = numCols > 1 ? (textAvailW - colGap) / 2 : Math.min(textAvailW, 320);
        int totalGridH = numRows * (cardHeight + rowGap) - rowGap;

        // 1. dialogue block
        String formattedLine = line == null ? "" : line.trim();
        // A line that already starts with «, a double quote or [ is used as it is. Anything else,
        // including an empty or null line, is wrapped through the gui.bratavo.dialogue.quote
        // translation.
        if (!formattedLine.startsWith("«") && !formattedLine.startsWith("\"") && !formattedLine.startsWith("[")) {
            formattedLine = class_2561.method_43469("gui.bratavo.dialogue.quote", formattedLine).getString();
        }
        float lineScale = 0.9f;
        float lineStep = 11.5f;
        java.util.List<String> replica = InkText.wrap(field_22793, formattedLine, Math.max(80, textAvailW), lineScale, 0);
        // The speaker area is at least as tall as the portrait. With three wrapped lines, 20 + 34
        // = 54 beats a 40-pixel portrait.
        int speakerH = Math.max(portSize, 20 + (int)(replica.size() * lineStep));
        int blockH = speakerH + 12 + totalGridH;
        // block sits at the bottom, but never above the upper third of the screen
        int top = Math.max((int)(h * 0.32f), h - blockH - 18) + Math.round(rise * 10f);

        // 2. dark ink-bleed scrim 
        int fadeTop = Math.max(0, top - 110);
        int fadeMid = Math.max(fadeTop, top - 40);
        g.method_25296(0, fadeTop, w, fadeMid, 0x00080606, fade(0x30080606, show));
        g.method_25296(0, fadeMid, w, top, fade(0x30080606, show), fade(0x96080606, show));
        int deep = top + (h - top) / 2;
        g.method_25296(0, top, w, deep, fade(0x96080606, show), fade(0xDC080606, show));
        g.method_25296(0, deep, w, h, fade(0xDC080606, show), fade(0xF6080606, show));

        // 3. top shade and brush rule above the block
        g.method_25296(0, 0, w, 24, fade(0x50080606, show), 0x00080606);
        // The rule grows from the left, starting at age 60 and reaching full width at age 480.
        float stroke = ease(class_3532.method_15363((age - 60f) / 420f, 0f, 1f));
        com.bratavo.client.hud.HudShapes.brush(g, marginX, top - 7f, marginX + availW * stroke, top - 7.6f, 1.6f, 3f, fade(GLOW, 0.75f * show));

        // 4. speaker portrait
        renderSpeakerPortrait(g, marginX, top, portSize, portSize, mx, my);

        // 5. name + small role label
        int curY = top;
        InkText.draw(g, field_22793, staffName, textLeftX, curY, 1.15f, fade(0xFFF3EDE2, show), 2);
        float after = textLeftX + InkText.width(field_22793, staffName, 1.15f, 2) + 7f;
        if (role != null && !role.isBlank()) {
            InkText.draw(g, field_22793, role.toLowerCase(Locale.ROOT), after, curY + 3.5f, 0.72f, fade(GLOW, show), 1);
        }
        // contextual seal on right
        String brand = "shop".equalsIgnoreCase(staffId) ? "よろず屋" : ("maskshop".equalsIgnoreCase(staffId) ? "HYOSY" : ("lecture".equalsIgnoreCase(staffId) || "campus_cafe".equalsIgnoreCase(staffId) ? "上井大学" : ("big_girl".equalsIgnoreCase(staffId) ? "ビッグガール" : "あんていく")));
        g.method_51448().method_22903();
        // The text is later drawn at 0.8 scale, so its width is multiplied by 0.8 to right-align
        // it at the edge of the block.
        g.method_51448().method_46416(marginX + availW - field_22793.method_1727(brand) * 0.8f, curY + 3f, 0f);
        g.method_51448().method_22905(0.8f, 0.8f, 1f);
        g.method_51433(field_22793, brand, 0, 0, fade(0x90E3B45A, show), false);
        g.method_51448().method_22909();

        // 6. quote
        curY += 18;
        // Typewriter budget of one character per 18 units of age. Each wrapped line spends its
        // length from the budget, and lines after the budget runs out are skipped.
        int shown = revealed ? Integer.MAX_VALUE : (int)(age / 18L);
        float ly = curY;
        for (String ln : replica) {
            if (shown <= 0) break;
            String part = shown >= ln.length() ? ln : ln.substring(0, shown);
            InkText.draw(g, field_22793, part, textLeftX, ly, lineScale, fade(0xFFF6EEDC, show), 0);
            shown -= ln.length();
            ly += lineStep;
        }
        // A budget left over after every line means all characters were drawn. Example: lines of
        // 10 and 8 characters at age 360 give 20 - 10 - 8 = 2, which is greater than 0, so
        // revealed is set.
        if (shown > 0) revealed = true;
        // The caret dot blinks, showing for one 450-unit window of age and hiding for the next. It
        // sits 4 pixels after the last wrapped line.
        if (revealed && !replica.isEmpty() && (age / 450L % 2 == 0)) {
            String ll = replica.get(replica.size() - 1);
            float caretX = textLeftX + InkText.width(field_22793, ll, lineScale, 0) + 4f;
            float caretY = curY + (replica.size() - 1) * lineStep + 4f;
            HudShapes.disc(g, caretX, caretY, 1.3f, fade(GLOW, show));
        }

        curY = (int)(curY + replica.size() * lineStep + 3f);

        // 7. option grid
        gridStartX = textLeftX;
        // Grid placement comes from speakerH, not from curY, so the grid starts 12 pixels below
        // the speaker area.
        gridStartY = top + speakerH + 12;

        hoveredOption = -1;
        for (int i = 0; i < numOpts; i++) {
            int col = numCols > 1 ? (i % 2) : 0;
            int row = numCols > 1 ? (i / 2) : i;
            int itemX = gridStartX + col * (cardWidth + colGap);
            int itemY = gridStartY + row * (cardHeight + rowGap);

            // The hit area reaches 12 pixels left of the card, to cover the number and brush mark.
            // Hovering also moves selectedIndex. Hit-testing runs before the visibility check, so
            // a card still waiting to appear can already be hovered.
            if (mx >= itemX - 12 && mx <= itemX + cardWidth && my >= itemY && my < itemY + cardHeight) {
                hoveredOption = i;
                selectedIndex = i;
            }

            // staggered print delay
            float cardShow = ease(class_3532.method_15363((age - 140f - i * 55f) / 200f, 0f, 1f));
            if (cardShow <= 0.02f) continue;
            option(g, i, itemX - Math.round((1f - cardShow) * 10f), itemY, i == selectedIndex, show * cardShow);
        }

        // 8. footer hint
        float footShow = ease(class_3532.method_15363((age - 200f - numOpts * 55f) / 250f, 0f, 1f));
        if (footShow > 0.02f) {
            String foot = class_2561.method_43469("gui.bratavo.dialogue.footer", numOpts).getString();
            float fw = InkText.width(field_22793, foot, 0.62f, 1);
            InkText.draw(g, field_22793, foot, marginX + availW - fw, h - 11f, 0.62f, fade(0x90F3EDE2, footShow * show), 1);
        }
    }

    /** One numbered option: number, label and an optional right-aligned hint; the selected option
     *  gets a wash and a brush mark, the others a thin rule underneath. */
    private void option(class_332 g, int i, int x, int y, boolean selected, float show) {
        // labels.get(i) below has no size check, so labels must have at least as many entries as
        // actions. Hints are optional per index.
        String act = i < actions.size() ? actions.get(i) : "";
        // The actions bye, quit and leave get a different mark colour from the usual gold.
        boolean leaveKey = "bye".equals(act) || "quit".equals(act) || "leave".equals(act);
        int mark = leaveKey ? 0xFFE8796B : GLOW;

        // highlight wash + brush mark left of the number
        if (selected) {
            com.bratavo.client.hud.HudShapes.wash(g, x - 14f, y + 0.5f, cardWidth + 20f, cardHeight - 1f, i * 2.3f + 1f, fade(0xC8140E0A, show));
            com.bratavo.client.hud.HudShapes.brush(g, x - 11f, y + cardHeight / 2f, x - 3f, y + cardHeight / 2f - 0.6f, 2.2f, i + 1f, fade(mark, show));
        }

        // option number
        String num = String.valueOf(i + 1);
        float ty = y + (cardHeight - 9f) / 2f;
        InkText.draw(g, field_22793, num, x, ty, 0.8f, fade(selected ? mark : com.bratavo.client.hud.HudShapes.fade(mark, 0.7f), show), 2);

        // label
        String label = sanitize(labels.get(i));
        float textX = x + 10f;
        float labelScale = 0.82f;
        InkText.draw(g, field_22793, label, textX, ty, labelScale, fade(selected ? 0xFFFFFFFF : 0xFFDDD6C6, show), 0);

        // hint, right-aligned and trimmed to the remaining width
        float labelW = InkText.width(field_22793, label, labelScale, 0);
        if (i < hints.size() && hints.get(i) != null && !hints.get(i).isBlank()) {
            // Space left after the number column, the label and a 10-pixel gap. A hint is drawn
            // only when more than 20 pixels remain, trimmed by InkText.fit.
            float maxHintW = cardWidth - (textX - x) - labelW - 10f;
            if (maxHintW > 20f) {
                String hint = InkText.fit(field_22793, sanitize(hints.get(i)), maxHintW, 0.66f, 1);
                float hw = InkText.width(field_22793, hint, 0.66f, 1);
                InkText.draw(g, field_22793, hint, x + cardWidth - hw, ty + 1.2f, 0.66f, fade(selected ? GLOW : 0xFF8F8070, show), 1);
            }
        }
        if (!selected) {
            com.bratavo.client.hud.HudShapes.bar(g, textX, y + cardHeight - 0.6f, cardWidth - (textX - x), 0.5f, fade(0x18F3EDE2, show));
        }
    }

    /**
     * Cubic ease-out: slope 3 at the start, flat at t = 1. For example, ease(0.5) = 1 - 0.125 =
     * 0.875.
     */
    private static float ease(float t) { float u = 1f - t; return 1f - u * u * u; }
    private static int fade(int color, float alpha) { return com.bratavo.client.hud.HudShapes.fade(color, alpha); }

    private void renderSpeakerPortrait(class_332 g, int px, int py, int pw, int ph, int mx, int my) {
        // The dark blot behind the portrait is drawn even when no entity is found, so the frame
        // and seal still show.
        com.bratavo.client.hud.HudShapes.blot(g, px + pw / 2f, py + ph / 2f, pw * 0.78f, 5f, 0xB0080606);
        class_1309 staffEntity = findStaffEntity();
        if (staffEntity != null) {
            int scale = Math.max(38, (int)(ph * 1.15f));
            int midX = px + pw / 2, midY = py + ph / 2;
            // The look target is clamped to ±45 pixels horizontally and ±25 vertically around the
            // portrait centre, so a far-away pointer does not over-turn the model.
            float lookMouseX = midX + class_3532.method_15363(mx - midX, -45f, 45f);
            float lookMouseY = midY + class_3532.method_15363(my - midY, -25f, 25f);
            class_490.method_2486(g, px + 2, py + 2, px + pw - 2, py + ph - 2, scale, 0.7f, lookMouseX, lookMouseY, staffEntity);
        }
        com.bratavo.client.hud.HudShapes.stroke(g, px, py, pw, ph, 1f, 0.6f, 0xB0E3B45A);
        String kanji = getStaffKanji(staffId);
        // Uses at most the first two code points. Splitting by code point rather than by char
        // keeps characters outside the basic plane whole.
        String[] chars = kanji.codePoints().limit(2).mapToObj(Character::toString).toArray(String[]::new);
        // seal stamp at the bottom-right corner, characters stacked vertically
        float seal = 16f;
        float sx = px + pw - seal + 5f, sy = py + ph - seal + 5f;
        // Outer push: the seal centre is moved to depth 50 and tilted by -5 degrees. The inner
        // push per character is matched by a pop inside the loop, and this one by the final pop.
        g.method_51448().method_22903();
        g.method_51448().method_46416(sx + seal / 2f, sy + seal / 2f, 50f);
        g.method_51448().method_22907(class_7833.field_40718.rotationDegrees(-5f));
        com.bratavo.client.hud.HudShapes.fill(g, -seal / 2f, -seal / 2f, seal, seal, 1.6f, 0xFFB3242E);
        com.bratavo.client.hud.HudShapes.stroke(g, -seal / 2f + 1f, -seal / 2f + 1f, seal - 2f, seal - 2f, 1f, 0.4f, 0x70F7EFE6);
        float gs = 0.78f;
        for (int c = 0; c < chars.length; c++) {
            float cw = field_22793.method_1727(chars[c]) * gs;
            g.method_51448().method_22903();
            // One character is centred vertically. Two are stacked at -7.2 and 0.
            g.method_51448().method_46416(-cw / 2f, chars.length == 1 ? -3.5f : -7.2f + c * 7.2f, 0f);
            g.method_51448().method_22905(gs, gs, 1f);
            g.method_51433(field_22793, chars[c], 0, 0, 0xFFF7EFE6, false);
            g.method_51448().method_22909();
        }
        g.method_51448().method_22909();
    }

    private static String getStaffKanji(String id) {
        if (id == null) return "喫茶";
        String lower = id.toLowerCase(Locale.ROOT);
        // Substring checks in a fixed order, so an id like maskshop also matches the shop branch.
        // Null and unmatched ids share the last return.
        if (lower.contains("yoshimura")) return "芳村";
        if (lower.contains("touka")) return "董香";
        if (lower.contains("nishiki")) return "西尾";
        if (lower.contains("shop")) return "店";
        return "喫茶";
    }

    private class_1309 findStaffEntity() {
        class_310 mc = class_310.method_1551();
        // Without a world or a player there is nothing to search, and the portrait falls back to
        // the blot and frame only.
        if (mc.field_1687 == null || mc.field_1724 == null) return null;
        List<class_1309> nearby = mc.field_1687.method_8390(
                class_1309.class,
                mc.field_1724.method_5829().method_1009(16, 8, 16),
                e -> {
                    if (!e.method_5805()) return false;
                    // Any live entity matches if its type string contains staffId, or its display
                    // name contains staffName, both case handled as written. The remaining checks
                    // bind specific staff ids to entity classes.
                    if (staffId != null && e.method_5864().toString().toLowerCase(Locale.ROOT).contains(staffId.toLowerCase(Locale.ROOT)))
                        return true;
                    if (staffName != null && e.method_5476().getString().contains(staffName)) return true;
                    if ("yoshimura".equalsIgnoreCase(staffId) && e instanceof YoshimuraEntity) return true;
                    if ("touka".equalsIgnoreCase(staffId) && e instanceof GhoulEntity g
                            && g.staff() == AnteikuStaff.TOUKA) return true;
                    if ("nishiki".equalsIgnoreCase(staffId) && e instanceof GhoulEntity g
                            && g.staff() == AnteikuStaff.NISHIKI) return true;
                    return false;
                });
        // When several entities match, the first element of the returned list is used.
        if (!nearby.isEmpty()) return nearby.get(0);
        // Yoshimura fallback: search wider radius
        if ("yoshimura".equalsIgnoreCase(staffId)) {
            // Only yoshimura gets a second, larger search: 24, 10, 24 instead of 16, 8, 16, with
            // any live YoshimuraEntity accepted.
            List<YoshimuraEntity> yoshimuras = mc.field_1687.method_8390(
                    YoshimuraEntity.class,
                    mc.field_1724.method_5829().method_1009(24, 10, 24),
                    e -> e.method_5805());
            if (!yoshimuras.isEmpty()) return yoshimuras.get(0);
        }
        return null;
    }

    private static String sanitize(String value) {
        if (value == null) return "";
        // Removes every § together with the character after it, then removes one pair of
        // surrounding brackets. Example: "[§aBuy]" becomes "[Buy]" and then "Buy".
        String clean = value.replaceAll("§.", "").trim();
        if (clean.startsWith("[") && clean.endsWith("]")) clean = clean.substring(1, clean.length() - 1).trim();
        return clean;
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        // The first left click away from any option only finishes the typewriter. A click on a
        // hovered option selects it straight away, even while the quote is still typing.
        if (button == 0 && !revealed && hoveredOption < 0) {
            revealed = true;
            return true;
        }
        if (button == 0 && hoveredOption >= 0 && hoveredOption < actions.size()) {
            select(actions.get(hoveredOption));
            return true;
        }

        // With zero or one option, any other left click answers at once. An empty list sends bye.
        if (button == 0 && actions.size() <= 1) {
            select(actions.isEmpty() ? "bye" : actions.get(0));
            return true;
        }
        return super.method_25402(mx, my, button);
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // Escape always sends bye, before the empty-list check, so it works even with no options.
        if (key == GLFW.GLFW_KEY_ESCAPE) { select("bye"); return true; }
        int numOpts = actions.size();
        if (numOpts == 0) return super.method_25404(key, scan, mods);

        // Number keys pick directly. Key 1 maps to index 0, and keys beyond the option count fall
        // through to the navigation checks.
        if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_9) {
            int idx = key - GLFW.GLFW_KEY_1;
            if (idx < numOpts) { selectedIndex = idx; select(actions.get(idx)); return true; }
        }

        // numpad 1-9
        if (key >= GLFW.GLFW_KEY_KP_1 && key <= GLFW.GLFW_KEY_KP_9) {
            int idx = key - GLFW.GLFW_KEY_KP_1;
            if (idx < numOpts) { selectedIndex = idx; select(actions.get(idx)); return true; }
        }

        // Grid position is rebuilt from selectedIndex with the same row-major layout used when
        // drawing.
        int col = numCols > 1 ? (selectedIndex % 2) : 0;
        int row = numCols > 1 ? (selectedIndex / 2) : selectedIndex;

        // W / UP
        if (key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_W) {
            if (row > 0) { selectedIndex -= numCols; playNavSound(); return true; }
        // S / DOWN
        } else if (key == GLFW.GLFW_KEY_DOWN || key == GLFW.GLFW_KEY_S) {
            // Moving down needs a card below. With 5 options in two columns, index 3 cannot move
            // down because index 5 does not exist.
            if (row < numRows - 1 && selectedIndex + numCols < numOpts) { selectedIndex += numCols; playNavSound(); return true; }
        // A / LEFT (two-cols only)
        } else if (numCols > 1 && (key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_A)) {
            if (col > 0) { selectedIndex--; playNavSound(); return true; }
        // D / RIGHT (two-cols only)
        } else if (numCols > 1 && (key == GLFW.GLFW_KEY_RIGHT || key == GLFW.GLFW_KEY_D)) {
            if (col < 1 && selectedIndex + 1 < numOpts) { selectedIndex++; playNavSound(); return true; }
        // ENTER / SPACE / NUMPAD ENTER
        } else if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_SPACE || key == GLFW.GLFW_KEY_KP_ENTER) {
            // Like a click, the first Enter or Space press only reveals the quote. A second press
            // sends the selected action.
            if (!revealed) { revealed = true; return true; }
            if (selectedIndex >= 0 && selectedIndex < numOpts) { select(actions.get(selectedIndex)); return true; }
        }
        return super.method_25404(key, scan, mods);
    }

    private void playNavSound() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            // Uses the same sound as select, with smaller arguments (0.25 and 1.4 rather than 0.6
            // and 1.0).
            mc.field_1724.method_5783(class_3417.field_15015.comp_349(), 0.25f, 1.4f);
        }
    }

    private void select(String action) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            mc.field_1724.method_5783(class_3417.field_15015.comp_349(), 0.6f, 1.0f);
        }
        // The server receives only staffId and the raw action string. The label and hint text are
        // never sent.
        ClientPlayNetworking.send(new DialogueActionPayload(staffId, action));
        method_25419();
    }
}
