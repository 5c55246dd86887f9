/*
 * Holds two staff characters, each row passing its stats to the constructor, which copies them
 * unchanged into public final fields. byWho and byId scan every constant and return null when
 * nothing matches.
 */
package com.bratavo.entity;

import com.bratavo.ghoul.KaguneKind;

import org.jetbrains.annotations.Nullable;

/**
 * The Anteiku staff characters and their stats.
 */
public enum AnteikuStaff {

	//                    who  id           kagune            glow  mask  ctl  rc    hp    atk  arm  spd   kb    xp   size iq
	NISHIKI((byte) 3, "nishiki", KaguneKind.NISHIKI, null, 0, 0, 18, 2850, 90, 8, 6, 0.34, 0.30, 40, 1.00F, 0.82F, "pour", "wave", false),
	/**
	 * Constructor arguments follow the column header in order; the who and id values must stay
	 * unique, since each lookup returns the first match.
	 */
	TOUKA ((byte) 4, "touka",  KaguneKind.TOUKA,  null, 0, 2, 26, 4850, 125, 9, 7, 0.36, 0.35, 50, 0.93F, 0.88F, "polite", "wave", true);

	public final byte who;

	/** Lookup key, see {@link #byId(String)}. */
	public final String id;

	public final KaguneKind kind;

	/** Model override, or null. */
	@Nullable
	public final String model;

	public final int glow;

	public final int mask;

	public final int level;

	public final int rcCells;
	/**
	 * Filled from the hp, atk, arm, spd and kb columns respectively.
	 */
	public final double health, damage, armor, speed, knockback;

	public final int xp;

	public final float size;

	public final float iq;

	public final String idle;

	public final String gesture;

	public final boolean serves;

	AnteikuStaff(byte who, String id, KaguneKind kind, @Nullable String model,
	             int glow, int mask, int level, int rcCells, double hp, double atk, double arm,
	             double spd, double kb, int xp, float size, float iq, String idle, String gesture, boolean serves) {
		this.who = who;
		this.id = id;
		this.kind = kind;
		this.model = model;
		this.glow = glow;
		this.mask = mask;
		this.level = level;
		this.rcCells = rcCells;
		this.health = hp;
		this.damage = atk;
		this.armor = arm;
		this.speed = spd;
		this.knockback = kb;
		this.xp = xp;
		this.size = size;
		this.iq = iq;
		this.idle = idle;
		this.gesture = gesture;
		this.serves = serves;
	}

	@Nullable
	public static AnteikuStaff byWho(byte who) {
		// Linear scan over values(); an unknown byte yields null.
		for (AnteikuStaff staff : values()) if (staff.who == who) return staff;
		return null;
	}

	@Nullable
	public static AnteikuStaff byId(String id) {
		// The call is staff.id.equals(id), so a null argument matches nothing and returns null
		// rather than throwing.
		for (AnteikuStaff staff : values()) if (staff.id.equals(id)) return staff;
		return null;
	}

	public static final int LINES = 4;
}
