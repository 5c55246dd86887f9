package com.bratavo.entity;

import com.bratavo.BrataVo;

import net.minecraft.class_1308;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_5134;
import net.minecraft.class_5819;
import net.minecraft.class_6880;

/**
 * A ghoul's innate talents, rolled once and fixed for life.
 *
 * <p>Three axes in [-1, 1]: talent, quickness and wits. {@link #roll} draws
 * each axis as the difference of two uniforms, so most ghouls are ordinary;
 * talent alone may instead land far out in either tail.
 */
public record Traits(float talent, float quick, float wits) {

	public static final Traits NONE = new Traits(0, 0, 0);
	private static final class_2960 HEALTH = BrataVo.id("trait_talent_health");
	private static final class_2960 DAMAGE = BrataVo.id("trait_talent_damage");
	private static final class_2960 SPEED = BrataVo.id("trait_quick");

	public static Traits roll(class_5819 r) {
		// A difference of two uniforms is triangular on (-1, 1) and peaks at 0.
		float talent = spread(r);
		// About 1 in 8 is born gifted, and 1 in 8 born weak.
		int luck = r.method_43048(8);
		// Gifted talent lands in [0.55, 1.0] and weak talent in [-1.0, -0.55], so standout()
		// always labels them.
		if (luck == 0) talent = 0.55f + 0.45f * r.method_43057();
		else if (luck == 1) talent = -0.55f - 0.45f * r.method_43057();
		// The draws run in a fixed order: talent, luck, quick, wits. Reordering them changes the
		// traits rolled from the same random sequence.
		return new Traits(talent, spread(r), spread(r));
	}

	private static float spread(class_5819 r) {
		return r.method_43057() - r.method_43057();
	}

	/**
	 * A base intelligence lifted by wits and a little by talent, clamped to
	 * [0.08, 0.98].
	 */
	public float iq(float base) {
		// For example, base 0.5 with wits 1 and talent 1 gives 0.5 + 0.18 + 0.05 = 0.73.
		return class_3532.method_15363(base + 0.18f * wits + 0.05f * talent, 0.08f, 0.98f);
	}

	/** Stamp this ghoul's talents onto its attributes and heal it to full. */
	public void apply(class_1308 mob) {
		modify(mob, class_5134.field_23716, HEALTH, 0.25 * talent);
		modify(mob, class_5134.field_23721, DAMAGE, 0.22 * talent);
		modify(mob, class_5134.field_23719, SPEED, 0.14 * quick);
		// Healing comes after the modifiers so it fills the new maximum health.
		mob.method_6033(mob.method_6063());
	}

	private static void modify(class_1308 mob, class_6880<class_1320> attribute, class_2960 id, double amount) {
		class_1324 instance = mob.method_5996(attribute);
		if (instance == null) return;
		// Idempotent: repeated calls replace the modifier rather than stack it.
		instance.method_6200(id);
		// A zero amount leaves the attribute with no modifier at all.
		if (amount != 0) instance.method_26837(new class_1322(id, amount, class_1322.class_1323.field_6330));
	}

	// == packing: one byte per axis ==

	public int pack() {
		// The three axes fill 24 bits. -1 maps to 0 and 1 maps to 255. 0 maps to round(127.5) =
		// 128, which unpacks as about 0.0039, so values round-trip only approximately.
		return byte8(talent) << 16 | byte8(quick) << 8 | byte8(wits);
	}

	public static Traits unpack(int packed) {
		// Each axis is masked to its own byte, so bits above 24 and the sign of the shift don't
		// matter.
		return new Traits(unbyte(packed >> 16), unbyte(packed >> 8), unbyte(packed));
	}

	private static int byte8(float v) {
		return Math.round((class_3532.method_15363(v, -1, 1) + 1) * 127.5f) & 0xFF;
	}

	private static float unbyte(int b) {
		return ((b & 0xFF) / 127.5f) - 1f;
	}

	/** A name with its standout trait as a suffix. */
	public static class_2561 label(class_2561 name, Traits traits) {
		String key = traits.standout();
		if (key == null) return name;
		return class_2561.method_43473().method_10852(name).method_27693(" \u00b7 ")
				.method_10852(class_2561.method_43471("trait.bratavo." + key));
	}

	/** The one legible perk per ghoul, or null for an ordinary one. */
	public String standout() {
		// The checks run in priority order: talent outranks quickness, which outranks wits.
		if (talent > 0.5f) return "gifted";
		if (talent < -0.5f) return "weak";
		if (quick > 0.55f) return "fast";
		if (quick < -0.6f) return "slow";
		if (wits > 0.6f) return "cunning";
		return null;
	}
}
