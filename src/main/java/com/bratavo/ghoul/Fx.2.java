package com.bratavo.ghoul;

import com.bratavo.registry.FxOptions;

import net.minecraft.class_243;
import net.minecraft.class_3218;

/**
 * Серверная рассылка своих боевых эффектов. Каждый эффект — одна частица {@link com.bratavo.registry.FxOptions}
 * с видом, цветом, поворотом и размером.
 */
public final class Fx {
	/** Цвет крови — всегда один. */
	public static final int BLOOD = 0x8E0D18;

	private Fx() {
	}

	private static void send(class_3218 level, class_243 at, FxOptions fx) {
		// One particle, with zero spread and zero speed, lands exactly on the point.
		level.method_14199(fx, at.field_1352, at.field_1351, at.field_1350, 1, 0, 0, 0, 0);
	}

	/** Полумесяц удара в точке {@code at}, повёрнутый по {@code yaw} и наклонённый на {@code tilt}. */
	public static void slash(class_3218 level, int color, class_243 at, float yaw, float tilt, float size) {
		// The first FxOptions argument picks the effect kind, and each method uses its own.
		send(level, at, new FxOptions(0, color, yaw, tilt, size));
	}

	/** Ударная волна — кольцо вокруг {@code at}. */
	public static void ring(class_3218 level, int color, class_243 at, double radius) {
		// The size carries the diameter, so a radius of 3 gives 6.
		send(level, at, new FxOptions(1, color, 0, 0, (float) radius * 2));
	}

	/** Брызги крови. Цвет игнорируется — кровь всегда {@link #BLOOD}. */
	public static void burst(class_3218 level, int color, class_243 at, float size) {
		send(level, at, new FxOptions(2, BLOOD, 0, 0, size));
	}

	/** Полоса от {@code from} до {@code to}. Слишком короткие не рисуются. */
	public static void streak(class_3218 level, int color, class_243 from, class_243 to) {
		class_243 d = to.method_1020(from);
		double len = d.method_1033();
		// Streaks shorter than 0.3 blocks are dropped.
		if (len < 0.3) return;
		// Example: a direction of (0, 0, 1) gives yaw 0 and pitch 0, and straight up gives pitch
		// -90.
		float yaw = (float) (Math.atan2(-d.field_1352, d.field_1350) * 180 / Math.PI);
		float pitch = (float) (-Math.asin(d.field_1351 / len) * 180 / Math.PI);
		// Drawn from the midpoint, with the size equal to the full length.
		send(level, from.method_1019(d.method_1021(0.5)), new FxOptions(3, color, yaw, pitch, (float) len));
	}
}
