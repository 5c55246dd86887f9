/*
 * Shows a client-side board of wanted cards built from a WantedBoardPayload and lets the player
 * take one down to read it. The layout method fills the board rectangle, the card scale and the
 * per-card slot centres, which both drawing and hit-testing read. Each frame draws the fading
 * backdrop, the cork board and every card not in hand. If a card is held, the frame then animates
 * it from its slot to the left half and draws a dossier beside it. Clicks, scrolls and keys set
 * held, heldAt, puttingBack and inspect, and the draw pass turns those into animation progress,
 * clearing held when a return flight ends.
 */
package com.bratavo.client.dialogue;

import com.bratavo.BrataVo;
import com.bratavo.client.hud.HudShapes;
import com.bratavo.network.WantedBoardPayload;
import com.bratavo.util.Tr;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1044;
import net.minecraft.class_1068;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_156;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_490;
import net.minecraft.class_5481;
import net.minecraft.class_640;
import net.minecraft.class_7833;
import net.minecraft.class_7923;

import org.lwjgl.opengl.GL11;

/**
 * 指名手配板：软木板上钉着一排卡片。
 *
 * <ul>
 *   <li><b>悬停</b>一张卡片 → 抬起一点、投下影子；</li>
 *   <li><b>左键</b>取下它 → 飞到屏幕左半边并放大，墙面被压暗；</li>
 *   <li>能找到实体时，卡片肖像框里画出这个人的 3D 模型，跟着鼠标转动；</li>
 *   <li>右侧立一页<b>档案夹</b>：代号、命名来源、姓名、等级、危险度、赫子、身高、活动区、来源与备注；</li>
 *   <li>鼠标滚轮凑近细看，<b>再点、Esc 或 E 放回</b>，它沿原来的路线飞回图钉。</li>
 * </ul>
 *
 * <p>没有卡片拿在手上时按 E 关屏。</p>
 */
@Environment(EnvType.CLIENT)
public class WantedBoardScreen extends class_437 {

	/**
	 * The cork texture is sampled as a 128×128 sheet stretched over the board; SKETCH is read as a
	 * 320×80 strip of five 64×80 portrait cells.
	 */
	private static final class_2960 CORK = BrataVo.id("textures/gui/wanted_cork.png");
	private static final class_2960 SKETCH = BrataVo.id("textures/gui/wanted_sketch.png");

	// 卡片的基准尺寸（60×80），缩放一次即最终屏幕尺寸。
	private static final int CW = 60, CH = 80;
	// 肖像框。
	private static final int PX = 4, PY = 4, PW = 52, PH = 65;

	// 纸色。
	private static final int PAPER = 0xFFF3F0E6;
	private static final int INK = 0xFF26221E;
	private static final int INK_SOFT = 0xFF6E665C;
	private static final int RED = 0xFFB01A20;

	/**
	 * Duration of the fly-out and fly-back, measured on the same clock as openedAt and heldAt;
	 * drawHeld and putBack both divide elapsed time by it.
	 */
	private static final long ZOOM_MS = 280;

	private final int ward;
	private final String status;
	private final List<WantedBoardPayload.Card> cards;
	/**
	 * Start of the opening fade; the draw method measures its 260-unit fade-in from here.
	 */
	private final long openedAt = class_156.method_658();

	/**
	 * Written by the layout method and read by drawing and hit tests; cardScale never exceeds 1
	 * because the layout clamps it.
	 */
	private float boardX, boardY, boardW, boardH, cardScale = 1f;
	/**
	 * Screen-space centre of each card's slot, indexed like cards and rebuilt by the layout
	 * method.
	 */
	private float[] slotX = new float[0], slotY = new float[0];

	/**
	 * -1 when no card is in hand; otherwise an index into cards and into slotX/slotY.
	 */
	private int held = -1; // 被取下来的卡片下标
	private long heldAt; // 飞出 / 飞回的起点
	/**
	 * While true, progress runs backwards, and the draw pass clears held once the flight finishes.
	 */
	private boolean puttingBack; // 正在飞回

	/**
	 * Kept in 1..2.2 by the scroll handler and reset to 1 on pick-up and put-back.
	 */
	private float inspect = 1f; // 滚轮细看的加成

	public WantedBoardScreen(WantedBoardPayload data) {
		super(class_2561.method_43470(Tr.t("text.bratavo.wanted_board_screen.1")));
		this.ward = data.ward();
		this.status = data.status();
		this.cards = data.cards();
	}

	/** 不暂停游戏。 */
	@Override
	public boolean method_25421() {
		return false;
	}

	/**
	 * This override and the two that follow have empty bodies, so the base class draws nothing
	 * here; the backdrop comes from the gradient at the start of each frame.
	 */
	@Override
	public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
	}

	@Override
	protected void method_57734(float delta) {
	}

	@Override
	public void method_57735(class_332 ctx) {
	}

	@Override
	protected void method_25426() {
		// 不超过 5 张时排一行，否则分两行（每行至多 6 张）。
		int n = Math.max(1, cards.size());
		// Example: 7 cards give cols = min(6, 4) = 4 and rows = 2, while 3 cards give one row of
		// 3; n is floored at 1, so an empty list still has one column and no division by zero.
		int cols = n <= 5 ? n : Math.min(6, (n + 1) / 2);
		int rows = (n + cols - 1) / cols;
		float gap = 18f, vgap = 16f;
		float wantW = cols * CW + (cols - 1) * gap + 40f;
		float wantH = rows * CH + (rows - 1) * vgap + 54f;
		// The board plus a 12-unit margin per side must fit the screen, and the outer min(1, …)
		// lets it only shrink; for 7 cards wantW = 240 + 54 + 40 = 334, so a 300-wide screen gives
		// s = 276/334 ≈ 0.83.
		float s = Math.min(1f, Math.min((field_22789 - 24f) / wantW, (field_22790 - 24f) / wantH));
		cardScale = s;
		boardW = wantW * s;
		boardH = wantH * s;
		boardX = (field_22789 - boardW) / 2f;
		boardY = (field_22790 - boardH) / 2f;

		slotX = new float[cards.size()];
		slotY = new float[cards.size()];
		for (int i = 0; i < cards.size(); i++) {
			int r = i / cols;
			// Only the last row can be short: the second row of 7 cards holds 3, so rowW = 180 +
			// 36 = 216 and startX = (334 − 216)/2 = 59.
			int inRow = Math.min(cols, cards.size() - r * cols);
			float rowW = inRow * CW + (inRow - 1) * gap;
			float startX = (wantW - rowW) / 2f; // 不满一行时居中
			// Positions are worked out in unscaled board units, with 36 units kept above the first
			// row for the header, then scaled and offset, and they mark the card centre rather
			// than its corner.
			slotX[i] = boardX + (startX + (i % cols) * (CW + gap) + CW / 2f) * s;
			slotY[i] = boardY + (36f + r * (CH + vgap) + CH / 2f) * s;
		}
	}

	@Override
	public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
		// HudShapes.pixel is a shared static, reset every frame to the reciprocal of the window
		// value floored at 1, so it never exceeds 1.
		HudShapes.pixel = 1f / Math.max(1f,
				(float) class_310.method_1551().method_22683().method_4495());
		long now = class_156.method_658();

		// 1. 软化的底幕 —— 世界还看得见，只是让出前台。
		float open = ease(class_3532.method_15363((now - openedAt) / 260f, 0f, 1f));
		ctx.method_25296(0, 0, field_22789, field_22790,
				HudShapes.fade(0xB0050407, open),
				HudShapes.fade(0xE0080609, open));
		// This push covers only the board and the wall cards; it is popped before drawHeld, so the
		// held card ignores the slide-in offset.
		ctx.method_51448().method_22903();
		ctx.method_51448().method_46416(0, (1f - open) * 30f, 0);

		// 软木板与木框。
		drawBoard(ctx);

		// 悬停 = 微微抬起；被取走的那张不画在墙上。
		int hovered = held >= 0 ? -1 : cardAt(mouseX, mouseY);
		for (int i = 0; i < cards.size(); i++) {
			if (i == held) continue;
			float lift = i == hovered ? 1.07f : 1f;
			ctx.method_51448().method_22903();
			// The hovered card sits at z 60 instead of 10 and is scaled up 7%, so it draws over
			// its neighbours; the last translate by half a card lets drawCard work from the
			// top-left corner.
			ctx.method_51448().method_46416(slotX[i], slotY[i], 10f + (i == hovered ? 50f : 0f));
			ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees(tilt(i)));
			ctx.method_51448().method_22905(cardScale * lift, cardScale * lift, 1f);
			ctx.method_51448().method_46416(-CW / 2f, -CH / 2f, 0);
			drawCard(ctx, cards.get(i), i == hovered);
			ctx.method_51448().method_22909();
		}
		ctx.method_51448().method_22909();

		if (held >= 0) drawHeld(ctx, mouseX, mouseY, now);
	}

	// ───────────────────────────── 墙 ─────────────────────────────

	private void drawBoard(class_332 ctx) {
		float s = cardScale;
		HudShapes.shadow(ctx, boardX, boardY, boardW, boardH, 3, 10, 0x90000000);
		HudShapes.fill(ctx, boardX - 5 * s, boardY - 5 * s,
				boardW + 10 * s, boardH + 10 * s, 3, 0xFF3B2616); // 板外的木框
		HudShapes.fill(ctx, boardX - 2 * s, boardY - 2 * s,
				boardW + 4 * s, boardH + 4 * s, 2, 0xFF5A3A22);
		ctx.method_25293(CORK, Math.round(boardX), Math.round(boardY),
				Math.round(boardW), Math.round(boardH),
				0f, 0f, 128, 128, 128, 128);

		// 板头标签：微微倾斜，左边一条深色边，顶上一枚图钉。
		ctx.method_51448().method_22903();
		ctx.method_51448().method_46416(boardX + 12 * s, boardY + 9 * s, 5);
		ctx.method_51448().method_22905(s, s, 1f);
		ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees(-1.2f));
		// The label width is the text width plus 16; the pin sits at its middle and the status
		// starts 10 units past its right edge.
		String head = "CCG  第" + ward + "区  指名手配";
		int headW = field_22793.method_1727(head) + 16;
		HudShapes.fill(ctx, 0, 0, headW, 15, 0, 0xFFF4F1E8);
		HudShapes.fill(ctx, 0, 0, 4, 15, 0, 0xFF1C2A44);
		ctx.method_51433(field_22793, head, 9, 4, 0xFF1C2A44, false);
		HudShapes.disc(ctx, headW / 2f, 1.5f, 2f, 0xFFC8262C);
		if (!status.isEmpty()) {
			// 状态文字画在标签右侧。
			ctx.method_51433(field_22793, status, headW + 10, 4, 0xC0F4F1E8, false);
		}
		ctx.method_51448().method_22909();
	}

	// ───────────────────────────── 卡片 ─────────────────────────────

	/** 以卡片左上角为原点画一张（已被外层变换摆到位）。 */
	private void drawCard(class_332 ctx, WantedBoardPayload.Card card, boolean hot) {
		// 纸面：阴影 + 纸色。
		HudShapes.shadow(ctx, 1, 2, CW, CH, 1, hot ? 6 : 3, 0x70000000);
		HudShapes.fill(ctx, 0, 0, CW, CH, 0, PAPER);

		drawPortrait(ctx, card);

		// 星列：五枚小圆点。
		for (int s = 0; s < 5; s++) {
			HudShapes.disc(ctx, 7 + s * 5, 74, 1.6f,
					s < card.stars() ? RED : 0xFFC9C2B6);
		}

		// 等级 = 倾斜的小印章。
		ctx.method_51448().method_22903();
		ctx.method_51448().method_46416(CW - 13, CH - 11.5f, 1);
		ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees(-8f));
		HudShapes.stroke(ctx, 0, 0, 11, 9, 1, 1, RED);
		// Worked through: "B~A" keeps "A", "SSS" is cut to "S" while "SS" stays, and a guessed
		// card becomes e.g. "A?"; two-character text is drawn at 0.75 scale, and tk = 4/3 converts
		// the 11×9 box coordinates into that scaled space so the text stays centred.
		String r = card.rating();
		if (r.contains("~")) r = r.substring(r.indexOf('~') + 1); // 猜测档取上限
		r = r.length() > 2 ? r.substring(0, 1) : r; // 超过两个字只留首字
		if (guessed(card)) r = r + "?"; // 推测的等级带问号
		ctx.method_51448().method_22905(r.length() > 1 ? 0.75f : 1f, r.length() > 1 ? 0.75f : 1f, 1f);
		float tk = r.length() > 1 ? 4f / 3f : 1f;
		ctx.method_51433(field_22793, r, Math.round(5.5f * tk - field_22793.method_1727(r) / 2f),
				Math.round(1 * tk + (tk - 1) * 3), RED, false);
		ctx.method_51448().method_22909();

		// 图钉：投影、钉帽、高光。
		HudShapes.disc(ctx, 30.6f, 3.6f, 2.6f, 0x60000000);
		HudShapes.disc(ctx, 30f, 3f, 2.6f, 0xFFD02A30);
		HudShapes.disc(ctx, 29.2f, 2.2f, 0.9f, 0xFFFF8C8C);
	}

	private void drawPortrait(class_332 ctx, WantedBoardPayload.Card card) {
		class_310 mc = class_310.method_1551();
		class_2960 skin = null;
		// Face 0 gets a skin through the key as a UUID, and face 3 parses the key as an entity id
		// and takes that entity's renderer texture, with a bad number ignored; a face-3 card whose
		// entity is missing ends in the sketch branch.
		if (card.face() == 0) {
			skin = skinOf(card.key());
		} else if (card.face() == 3 && mc.field_1687 != null) {
			try {
				class_1297 e = mc.field_1687.method_8469(Integer.parseInt(card.key()));
				if (e != null) skin = mc.method_1561().method_3953(e).method_3931(e);
			} catch (NumberFormatException ignored) {}
		}
		if (skin != null) {
			ctx.method_25296(PX, PY, PX + PW, PY + PH, 0xFF4A5560, 0xFF22282E); // 肖像底色
			// live3d is true only while drawHeld draws a card whose living body was found, so the
			// flat bust is skipped just when a 3D model will fill the frame.
			if (!live3d) bust(ctx, skin); // 有 3D 模型时不画平面胸像
			ctx.method_25294(PX, PY, PX + PW, PY + PH, 0x106A90B0);
		} else if (card.face() == 1) {
			// 面具卡：深色底 + 人影剪影 + 面具物品图标。
			ctx.method_25296(PX, PY, PX + PW, PY + PH, 0xFF1E2024, 0xFF0C0D10);

			HudShapes.fill(ctx, 12, 46, 36, 23, 6, 0xFF050506);
			HudShapes.fill(ctx, 17, 13, 26, 36, 12, 0xFF060607);

			// 物品不存在（空气）时换成备用物品。
			class_1792 mask = class_7923.field_41178.method_10223(class_2960.method_12829(card.key()));
			class_1799 maskStack = new class_1799(
					mask == class_1802.field_8162 ? class_1802.field_17519 : mask);
			float cs = 26f / 16f;
			ctx.method_51448().method_22903();
			ctx.method_51448().method_46416(17, 17, 0);
			ctx.method_51448().method_22905(cs, cs, 1f);
			ctx.method_51427(maskStack, 0, 0);
			ctx.method_51448().method_22909();
			ctx.method_25294(PX, PY, PX + PW, PY + PH, 0x10FFFFFF);
		} else {
			// 素描像：按 sketch 取贴图里五格之一。
			int v = class_3532.method_15340(card.sketch(), 0, 4);
			ctx.method_25293(SKETCH, PX, PY, PW, PH, v * 64f, 0f, 64, 80, 320, 80);
		}
	}

	/** 用皮肤贴图拼出一个平面胸像，画进肖像框。 */
	private void bust(class_332 ctx, class_2960 skin) {
		// Textures 128 or wider switch to a 128 sheet and to different layer and left-limb
		// coordinates; skinK carries the sheet size into part, so it must be set before any part
		// call.
		boolean geo = skinSize(skin) >= 128;
		skinK = geo ? 128 : 64;
		int u = 3; // 1 模型像素 = 3 屏幕像素
		// cx = 4 + 26 = 30, the same x as the card's pin, and each model pixel is 3 units, so the
		// head is 24×24 and the body 24×36.
		int cx = PX + PW / 2; // 身体中轴
		int top = PY + 8; // 头顶

		RenderSystem.enableBlend();
		part(ctx, skin, cx - 4 * u, top + 8 * u, 8 * u, 12 * u, 20, 20, 8, 12); // 身体
		part(ctx, skin, cx - 4 * u, top + 8 * u, 8 * u, 12 * u, 20, geo ? 84 : 36, 8, 12); // 外套层
		part(ctx, skin, cx - 8 * u, top + 8 * u, 4 * u, 12 * u, 44, 20, 4, 12); // 右臂
		part(ctx, skin, cx - 8 * u, top + 8 * u, 4 * u, 12 * u, 44, geo ? 84 : 36, 4, 12); // 右袖
		part(ctx, skin, cx + 4 * u, top + 8 * u, 4 * u, 12 * u, geo ? 44 : 36, geo ? 20 : 52, 4, 12); // 左臂
		part(ctx, skin, cx + 4 * u, top + 8 * u, 4 * u, 12 * u, geo ? 44 : 52, geo ? 84 : 52, 4, 12); // 左袖
		// 脑袋：头和帽子层，帽子层略大一圈
		part(ctx, skin, cx - 4 * u, top, 8 * u, 8 * u, 8, 8, 8, 8);
		// Since u is 3, the hat layer extends one unit past the head on every side.
		part(ctx, skin, cx - 4 * u - (u >= 2 ? 1 : 0), top - (u >= 2 ? 1 : 0),
				8 * u + (u >= 2 ? 2 : 0), 8 * u + (u >= 2 ? 2 : 0), 40, 8, 8, 8);
		RenderSystem.disableBlend();
	}

	/**
	 * 贴一段皮肤：超出肖像框下沿的部分截掉，贴图的取样高度按比例一起缩。
	 */
	private void part(class_332 ctx, class_2960 skin, int x, int y, int w, int h,
					  int u, int v, int uw, int vh) {
		// Example: the body starts at y 36 with height 36 and would end at 72; clipped to 69 it
		// shows 33 rows and samples 12·33/36 = 11 texel rows, so it is cut rather than squashed.
		int y1 = Math.min(y + h, PY + PH);
		if (y1 <= y) return;
		int shownH = y1 - y;
		float vh2 = vh * (float) shownH / h;
		int sheet = skinK;
		ctx.method_25293(skin, x, y, w, shownH, u, v,
				uw, Math.max(1, Math.round(vh2)), sheet, sheet);
	}

	private int skinK = 64;
	// 皮肤贴图宽度的缓存（64 或 128 等）。
	private static final Map<class_2960, Integer> SKIN_SIZE = new HashMap<>();

	/**
	 * Raised only around the held card's drawCard call in drawHeld.
	 */
	private boolean live3d;

	/** 先问 GL 纹理宽度，拿不到再读 PNG 头；都失败按 64 算。 */
	private static int skinSize(class_2960 skin) {
		return SKIN_SIZE.computeIfAbsent(skin, id -> {
			try {
				class_1044 tex = class_310.method_1551().method_1531().method_4619(id);
				// Binds the texture to read its level-0 width; a width under 64 counts as unusable
				// and falls through to reading the file.
				GlStateManager._bindTexture(tex.method_4624());
				int w = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
				if (w >= 64) return w;
			} catch (Exception ignored) {}
			try (InputStream is = class_310.method_1551().method_1478().open(id)) {
				// In a PNG, bytes 16–19 hold the image width as a big-endian int; a file shorter
				// than 24 bytes gives 64.
				byte[] hdr = is.readNBytes(24);
				return hdr.length < 24 ? 64                       // PNG：16..19 字节为宽
						: ((hdr[16] & 0xFF) << 24) | ((hdr[17] & 0xFF) << 16)
						| ((hdr[18] & 0xFF) << 8) | (hdr[19] & 0xFF);
			} catch (Exception e) {
				return 64;
			}
		});
	}

	/**
	 * Face 0 resolves the key as a player UUID in the client world, and face 3 as an entity id
	 * that must be a living entity; no world, other faces or a bad key give null, and one catch
	 * covers both parses because NumberFormatException is an IllegalArgumentException.
	 */
	private static class_1309 bodyOf(WantedBoardPayload.Card card) {
		class_310 mc = class_310.method_1551();
		if (mc.field_1687 == null) return null;
		try {
			if (card.face() == 0) return mc.field_1687.method_18470(
					UUID.fromString(card.key()));
			if (card.face() == 3 && mc.field_1687.method_8469(Integer.parseInt(card.key()))
					instanceof class_1309 le) return le;
		} catch (IllegalArgumentException ignored) {}
		return null;
	}

	// ───────────────────── 被取下来的卡片 + 档案夹 ─────────────────────

	private static boolean guessed(WantedBoardPayload.Card card) {
		// Only "canon", or "photo" with a known kagune, counts as certain; "witness", for example,
		// is always guessed.
		return !card.how().equals("canon") && (!card.how().equals("photo") || card.kagune().isEmpty());
	}

	private static final String[] RANKS = {"C", "B", "A", "S", "SS", "SSS"};

	/** 猜测档：写成「低一档~当前档」（最低档 C 原样返回）。 */
	private static String guessRange(String rating) {
		// Examples: "A" becomes "B~A" and "SSS" becomes "SS~SSS", while "C", unknown ratings and
		// existing ranges are returned unchanged.
		if (rating.contains("~")) return rating;
		for (int i = 0; i < RANKS.length; i++) {
			if (RANKS[i].equals(rating)) {
				return i == 0 ? rating : RANKS[i - 1] + "~" + rating;
			}
		}
		return rating;
	}

	private static String namedBy(WantedBoardPayload.Card card) {
		// Numbered codes choose by whether the source is "witness"; named codes map to fixed
		// strings, and any other code depends on whether the card is a mask card (face 1).
		if (card.code().startsWith("#")) {
			return card.how().equals("witness") ? Tr.t("text.bratavo.wanted_board_screen.2") : Tr.t("text.bratavo.wanted_board_screen.3");
		}
		String who = switch (card.code()) {
			case "kaneki" -> Tr.t("text.bratavo.wanted_board_screen.4");
			case "touka" -> Tr.t("text.bratavo.wanted_board_screen.5");
			case "tsukiyama" -> Tr.t("text.bratavo.wanted_board_screen.6");
			case "yamori" -> Tr.t("text.bratavo.wanted_board_screen.7");
			case "nishiki" -> Tr.t("text.bratavo.wanted_board_screen.8");
			default -> card.face() == 1 ? Tr.t("text.bratavo.wanted_board_screen.9") : Tr.t("text.bratavo.wanted_board_screen.10");
		};
		return who;
	}

	/**
	 * 按 UUID 取皮肤：在线玩家用玩家列表里的皮肤，否则用该 UUID 的默认皮肤；
	 * key 不是 UUID 时退回默认皮肤。
	 */
	private class_2960 skinOf(String key) {
		class_310 mc = class_310.method_1551();
		try {
			UUID id = UUID.fromString(key);
			// With no connection handler, the player-list lookup is skipped and the UUID's default
			// skin is used.
			class_640 e =
					mc.method_1562() == null ? null : mc.method_1562().method_2871(id);
			return e != null ? e.method_52810().comp_1626()
					: class_1068.method_4648(id).comp_1626();
		} catch (IllegalArgumentException notAPlayer) {
			return class_1068.method_4649();
		}
	}

	private void drawHeld(class_332 ctx, int mouseX, int mouseY, long now) {
		float t = class_3532.method_15363((now - heldAt) / (float) ZOOM_MS, 0f, 1f);
		// While returning, e runs from 1 back to 0, so the same interpolations replay the fly-out
		// in reverse; halfway through (t 0.5) e is 0.875 on either leg.
		float e = ease(puttingBack ? 1f - t : t);
		if (puttingBack && t >= 1f) {
			// The wall loop already skipped this card this frame, so it is missing for one frame
			// and reappears on its pin on the next.
			held = -1;
			puttingBack = false;
			return;
		}
		WantedBoardPayload.Card card = cards.get(held);

		ctx.method_25294(0, 0, field_22789, field_22790, HudShapes.fade(0xC0000000, e)); // 墙继续沉下去

		// —— 目标位：卡片在左半边，档案夹在右半边。
		float big = Math.min(field_22790 * 0.80f / CH, field_22789 * 0.42f / CW) * inspect;
		float dossierW = Math.min(230f, field_22789 * 0.42f);
		float tx = class_3532.method_16439(e, slotX[held], field_22789 * 0.5f - dossierW * 0.5f - 8f);
		float ty = class_3532.method_16439(e, slotY[held], field_22790 * 0.5f);
		float scale = class_3532.method_16439(e, cardScale, big);
		// 滚轮细看时卡片朝鼠标反方向平移，放大了也看得到边。
		float nx = class_3532.method_15363((mouseX - tx) / (field_22789 * 0.5f), -1f, 1f);
		float ny = class_3532.method_15363((mouseY - ty) / (field_22790 * 0.5f), -1f, 1f);
		float pan = inspect > 1f ? 1f : 0f;
		// At inspect 2.2, with the mouse half a screen to the right, the card shifts left by
		// 1.2·60·big·0.35 ≈ 25·big.
		float panX = -nx * (inspect - 1f) * CW * big * 0.35f * pan;
		float panY = -ny * (inspect - 1f) * CH * big * 0.35f * pan;

		ctx.method_51448().method_22903();
		ctx.method_51448().method_46416(tx + panX * e, ty + panY * e, 300f);
		ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees(
				class_3532.method_16439(e, tilt(held), 0f)));
		ctx.method_51448().method_22905(scale, scale, 1f);
		ctx.method_51448().method_46416(-CW / 2f, -CH / 2f, 0);
		// The body is looked up only once the card is more than 97% of the way out.
		class_1309 body = e > 0.97f ? bodyOf(card) : null;
		live3d = body != null;
		drawCard(ctx, card, true);
		live3d = false;
		ctx.method_51448().method_22909();

		// 活体模型：画在卡片的肖像框（52×65）里。
		if (body != null) {
			// Rebuilds the portrait frame's screen rectangle from the same centre, pan and scale
			// used for the card, ignoring any tilt that remains.
			float l = tx + panX * e - CW / 2f * scale;
			float tPx = ty + panY * e - CH / 2f * scale;
			int x0 = Math.round(l + PX * scale);
			int y0 = Math.round(tPx + PY * scale);
			int x1 = Math.round(l + (PX + PW) * scale);
			int y1 = Math.round(tPx + (PY + PH) * scale);
			ctx.method_51448().method_22903();
			int cx = (x0 + x1) / 2, cy = (y0 + y1) / 2;
			// The look-at point is the mouse clamped to ±60 across and ±30 up and down around the
			// frame centre, which limits how far the model turns.
			float mx = cx + class_3532.method_15363(mouseX - cx, -60f, 60f);
			float my = cy + class_3532.method_15363(mouseY - cy, -30f, 30f);
			// A body taller than 1.8 is scaled down by that ratio to fit the frame, with a floor
			// of 30; the z offset grows with size to keep the model above the card drawn at z 300.
			int size = Math.max(30, Math.round((y1 - y0) * 1.15f
					/ Math.max(1f, body.method_17682() / 1.8f)));
			ctx.method_51448().method_46416(0, 0, 360f + size * 1.5f);
			class_490.method_2486(ctx,
					x0, y0, x1, y1, size, 0.7f, mx, my, body);
			ctx.method_51448().method_22909();
		}

		// 档案夹：卡片快到位、且没有放得太大时才显示。
		if (e > 0.05f && inspect < 1.3f) {
			drawDossier(ctx, card, e, field_22789 * 0.5f + 8f, dossierW);
		}
	}

	private void drawDossier(class_332 ctx, WantedBoardPayload.Card card, float e,
							 float left, float w) {
		List<String[]> rows = new ArrayList<>();
		// Numbered codes drop the leading #, and named ones are translated under the
		// ccg.bratavo.codename key and wrapped in «».
		String code = card.code().startsWith("#") ? card.code().substring(1)
				: "«" + class_2561.method_43471("ccg.bratavo.codename." + card.code()).getString() + "»";
		rows.add(new String[]{Tr.t("text.bratavo.wanted_board_screen.11"),
				code});
		rows.add(new String[]{Tr.t("text.bratavo.wanted_board_screen.12"),
				namedBy(card)});
		rows.add(new String[]{Tr.t("text.bratavo.wanted_board_screen.13"),
				card.name().isEmpty() ? Tr.t("text.bratavo.wanted_board_screen.14") : card.name()});
		if (!card.name().isEmpty()) rows.add(new String[]{Tr.t("text.bratavo.wanted_board_screen.15"),
				Tr.t("text.bratavo.wanted_board_screen.16")});
		rows.add(new String[]{Tr.t("text.bratavo.wanted_board_screen.17"),
				guessed(card) ? Tr.t("text.bratavo.wanted_board_screen.18")
						+ guessRange(card.rating())
						: card.rating() + Tr.t("text.bratavo.wanted_board_screen.19")});
		rows.add(new String[]{Tr.t("text.bratavo.wanted_board_screen.20"),
				"★".repeat(card.stars()) + "☆".repeat(Math.max(0, 5 - card.stars()))});
		rows.add(new String[]{Tr.t("text.bratavo.wanted_board_screen.21"),
				card.kagune().isEmpty() ? Tr.t("text.bratavo.wanted_board_screen.22")
						: class_2561.method_43471("kagune.bratavo." + card.kagune()).getString()});
		// Exact heights are printed as they are; otherwise a ±5 range is shown, e.g. 170 gives "≈
		// 165–175".
		rows.add(new String[]{Tr.t("text.bratavo.wanted_board_screen.23"),
				card.exact() ? card.height() + Tr.t("text.bratavo.wanted_board_screen.24")
						: "≈ " + (card.height() - 5) + "–" + (card.height() + 5)
						+ Tr.t("text.bratavo.wanted_board_screen.25")});
		rows.add(new String[]{Tr.t("text.bratavo.wanted_board_screen.26"),
				card.ward() > 0 ? card.ward() + Tr.t("text.bratavo.wanted_board_screen.27") : Tr.t("text.bratavo.wanted_board_screen.28")});
		rows.add(new String[]{Tr.t("text.bratavo.wanted_board_screen.29"), switch (card.how()) {
			case "photo" -> Tr.t("text.bratavo.wanted_board_screen.30");
			case "mask" -> Tr.t("text.bratavo.wanted_board_screen.31");
			case "canon" -> Tr.t("text.bratavo.wanted_board_screen.32");
			default -> Tr.t("text.bratavo.wanted_board_screen.33");
		}});
		String note = switch (card.how()) {
			case "photo" -> Tr.t("text.bratavo.wanted_board_screen.34");
			case "mask" -> Tr.t("text.bratavo.wanted_board_screen.35");
			case "canon" -> Tr.t("text.bratavo.wanted_board_screen.36");
			default -> Tr.t("text.bratavo.wanted_board_screen.37");
		};

		// 高度自适应：值先折行，再按行数布局。
		int valW = (int) w - 98;
		List<List<class_5481>> wrapped =
				new ArrayList<>();
		int rowsH = 0;
		for (String[] r : rows) {
			var lines = field_22793.method_1728(class_2561.method_43470(r[1]), valW);
			wrapped.add(lines);
			rowsH += 10 * Math.max(1, lines.size()); // 值行
			rowsH += 12 - 10; // 行距
		}
		// The height adds 34 above the rows, 8 before the note, the note's wrapped height and 30
		// for the stamp; the panel is centred vertically, slides in 40 units from the right and
		// fades with e.
		float h = 34 + rowsH + 8 + field_22793.method_1713(note, (int) w - 20) + 30;
		float top = field_22790 * 0.5f - h * 0.5f;
		float slide = (1f - e) * 40f;
		int a = Math.round(255 * e);
		// Below alpha 8, which is e under about 0.03, nothing is drawn.
		if (a < 8) return;

		ctx.method_51448().method_22903();
		ctx.method_51448().method_46416(left + slide, top, 320f);
		ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees(0.8f));
		HudShapes.shadow(ctx, 0, 0, w, h, 1, 8, HudShapes.fade(0x80000000, e));
		HudShapes.fill(ctx, 0, 0, w, h, 0, HudShapes.fade(PAPER, e));
		HudShapes.fill(ctx, 0, 0, w, 3, 0, HudShapes.fade(0xFF1C2A44, e)); // 档案夹顶条
		ctx.method_51433(field_22793, Tr.t("text.bratavo.wanted_board_screen.38"),
				10, 10, HudShapes.fade(0xFF1C2A44, e), false);
		// 编号：区号-序号。
		String num = "№ " + ward + "-" + String.format("%03d", held + 1);
		ctx.method_51433(field_22793, num, Math.round(w - 10 - field_22793.method_1727(num)), 10,
				HudShapes.fade(INK_SOFT, e), false);
		HudShapes.fill(ctx, 10, 22, w - 20, 1, 0, HudShapes.fade(0x40000000, e));

		int y = 30;
		for (int i = 0; i < rows.size(); i++) {
			String[] r = rows.get(i);
			ctx.method_51433(field_22793, r[0], 10, y, HudShapes.fade(INK_SOFT, e), false);
			var vlines = wrapped.get(i);
			for (int l = 0; l < vlines.size(); l++) {
				ctx.method_51430(field_22793, vlines.get(l), 88, y + l * 10,
						HudShapes.fade(INK, e), false);
			}
			y += 12 + Math.max(0, vlines.size() - 1) * 10;
		}
		y += 6;
		ctx.method_51440(field_22793, class_2561.method_43470(note),
				10, y, (int) w - 20, HudShapes.fade(0xFF8A2A24, e));

		// 右下角的 CCG 印章。
		ctx.method_51448().method_22903();
		ctx.method_51448().method_46416(w - 34, h - 26, 1);
		ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees(-12f));
		HudShapes.stroke(ctx, 0, 0, 26, 16, 2, 1, HudShapes.fade(0xA0B01A20, e));
		ctx.method_51433(field_22793, "CCG", 4, 4, HudShapes.fade(0xA0B01A20, e), false);
		ctx.method_51448().method_22909();
		ctx.method_51448().method_22909();
	}

	/**
	 * Tests the untilted, unlifted slot rectangle with inclusive edges and returns -1 when no card
	 * contains the point.
	 */
	private int cardAt(double mx, double my) {
		float s = cardScale;
		float hw = CW * s / 2, hh = CH * s / 2;
		for (int i = cards.size() - 1; i >= 0; i--) {
			if (Math.abs(mx - slotX[i]) <= hw && Math.abs(my - slotY[i]) <= hh) return i;
		}
		return -1;
	}

	@Override
	public boolean method_25402(double mx, double my, int button) {
		// While a card is in hand, any button anywhere starts the return.
		if (held >= 0) {
			putBack();
			return true;
		}
		int hit = cardAt(mx, my);
		// Only the left button picks a card up; resetting heldAt, puttingBack and inspect starts a
		// fresh fly-out.
		if (hit >= 0 && button == 0) {
			held = hit;
			heldAt = class_156.method_658();
			puttingBack = false;
			inspect = 1f;
			class_310.method_1551().method_1483().method_4873(
					class_1109.method_4757(
							class_3417.field_17481, 1.1f, 0.9f));
			return true;
		}
		return super.method_25402(mx, my, button);
	}

	@Override
	public boolean method_25401(double mx, double my, double h, double v) {
		if (held >= 0 && !puttingBack) {
			// Each scroll unit adds 0.15, clamped to 1..2.2; scrolling is ignored while the card
			// flies back.
			inspect = class_3532.method_15363(inspect + (float) v * 0.15f, 1f, 2.2f);
			return true;
		}
		return super.method_25401(mx, my, h, v);
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		// 256 and 69 are the GLFW key codes for Escape and E.
		if (held >= 0 && (keyCode == 256 || keyCode == 69)) {
			putBack();
			return true;
		}
		// 没拿着卡片时 E 键关屏。
		if (keyCode == 69) {
			method_25419();
			return true;
		}
		return super.method_25404(keyCode, scanCode, modifiers);
	}

	private void putBack() {
		// A second put-back during the return is ignored.
		if (puttingBack) return;
		// 飞到一半被放回 → 从当前进度倒着飞回图钉。
		long now = class_156.method_658();
		float t = class_3532.method_15363((now - heldAt) / (float) ZOOM_MS, 0f, 1f);
		// Shifting heldAt mirrors the progress: 40% into the fly-out (t 0.4), heldAt becomes now −
		// 168, so the next frame reads t 0.6 and eases from 1 − 0.6 = 0.4, the same spot; a fully
		// arrived card starts the return at t 0.
		heldAt = now - Math.round((1f - t) * ZOOM_MS);
		puttingBack = true;
		inspect = 1f;
		class_310.method_1551().method_1483().method_4873(
				class_1109.method_4757(
						class_3417.field_17481, 0.9f, 0.7f));
	}

	/** 确定性的一点歪度：每张都不正，但同一板每次都一样。 */
	private float tilt(int i) {
		// Maps the index to one of nine steps from −4 to 4, times 0.9 degrees: card 0 gets 0°,
		// card 1 gets −0.9° and card 2 gets −1.8°; a held card eases from this tilt to 0.
		return (((i * 7919 + 13) % 9) - 4) * 0.9f;
	}

	/** 三次缓出。 */
	private static float ease(float t) {
		// Fast start, slow finish: t 0.5 gives 0.875.
		return 1f - (1f - t) * (1f - t) * (1f - t);
	}

}
