package com.bratavo.entity;

import net.minecraft.class_5819;

/**
 * Citizen looks: an outfit and a texture variant packed into one int
 * ({@code outfit * VARIANTS + variant}).
 */
public final class CitizenLooks {

	/**
	 * A look stores the index into this list. Reordering or inserting entries changes existing
	 * looks, and male entries must stay before MALE_OUTFITS.
	 */
	public static final String[] OUTFITS = {
			"m_tee_0", "m_tee_1", "m_tee_2", "m_tee_3", "m_hoodie_0", "m_hoodie_1", "m_hoodie_2", "m_hoodie_3",
			"m_suit_0", "m_suit_1", "m_suit_2", "m_track_0", "m_track_1", "m_track_2", "m_yukata_0", "m_yukata_1",
			"m_yukata_2", "m_doctor", "m_worker", "m_elder_0", "m_elder_1", "m_apron_0", "m_apron_1", "m_police",
			"m_polo_0", "m_polo_1", "m_shirt_0", "m_shirt_1", "m_denim", "m_jacket_0", "m_jacket_1", "f_blouse_0",
			"f_blouse_1", "f_blouse_2", "f_blouse_3", "f_dress_0", "f_dress_1", "f_dress_2", "f_dress_3", "f_office_0",
			"f_office_1", "f_sweater_0", "f_sweater_1", "f_sweater_2", "f_sweater_3", "f_yukata_0", "f_yukata_1",
			"f_yukata_2", "f_nurse", "f_track_0", "f_track_1", "f_track_2", "f_elder_0", "f_elder_1", "f_long_0",
			"f_long_1", "f_denim", "f_hoodie_0", "f_hoodie_1"
	};

	/** Outfits in {@link #OUTFITS} before this index are male, the rest female. */
	public static final int MALE_OUTFITS = 31;

	/** Further outfits, numbered after {@link #OUTFITS}. */
	public static final String[] EXTRA_OUTFITS = {
			"m_trench_0", "m_cardigan_0", "m_bomber_0", "m_parka_0", "m_chester_0",
			"f_trench_0", "f_cardigan_0", "f_mori_0", "f_knit_0", "f_peacoat_0"
	};

	/** Outfits in {@link #EXTRA_OUTFITS} before this index are male, the rest female. */
	public static final int EXTRA_MALE = 5;

	/** Texture variants per outfit. */
	public static final int VARIANTS = 3;

	private CitizenLooks() {
	}

	/** How many distinct looks there are. */
	public static int count() {
		// 59 + 10 outfits × 3 variants = 207 looks, numbered 0 to 206.
		return (OUTFITS.length + EXTRA_OUTFITS.length) * VARIANTS;
	}

	/**
	 * Index 59 and above goes to EXTRA_OUTFITS, so 60 gives m_cardigan_0.
	 */
	private static String outfit(int i) {
		return i < OUTFITS.length ? OUTFITS[i] : EXTRA_OUTFITS[i - OUTFITS.length];
	}

	private static boolean femaleOutfit(int i) {
		return i < OUTFITS.length ? i >= MALE_OUTFITS : i - OUTFITS.length >= EXTRA_MALE;
	}

	/** Whether this look wears a female outfit. */
	public static boolean female(int look) {
		return femaleOutfit(look / VARIANTS);
	}

	/**
	 * Expects a look from 0 to count() - 1. Look 100 gives outfit 33, variant 1: "f_blouse_2_1".
	 */
	public static String texture(int look) {
		return outfit(look / VARIANTS) + "_" + (look % VARIANTS);
	}

	public static int random(class_5819 random) {
		// Uniform over all looks, whatever the sex.
		return random.method_43048(count());
	}

	/** A look wearing the named outfit, or a random outfit of the given sex if the name is
	 *  unknown; the variant is always random. */
	public static int of(boolean female, String outfit, class_5819 random) {
		// A matching name wins and female is ignored. The first match counts, and a null or
		// unknown name falls through to the random pick.
		int group = -1;
		int total = OUTFITS.length + EXTRA_OUTFITS.length;
		for (int i = 0; i < total; i++) {
			if (outfit(i).equals(outfit)) { group = i; break; }
		}
		if (group < 0) {
			// Rejection sampling: each sex must keep at least one outfit, or this loop never ends.
			do group = random.method_43048(total); while (femaleOutfit(group) != female);
		}
		return group * VARIANTS + random.method_43048(VARIANTS);
	}
}
