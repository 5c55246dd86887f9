package com.bratavo.ghoul;

import java.util.function.Predicate;

import net.minecraft.class_1657;

/**
 * Hook deciding whether a player's offhand is blocked.
 */
public final class KakujaHands {
    /**
     * Whether the given player's offhand is blocked. {@code null} until assigned.
     */
    public static Predicate<class_1657> offHandBlocked;

    /**
     * Holds only the static hook and is never instantiated.
     */
    private KakujaHands() {}
}
