package com.bratavo.util;

import net.minecraft.class_2477;

/**
 * Translation helper for strings built server-side.
 */
public final class Tr {

    private Tr() {
    }

    /** The raw translated string, for embedding a key's output inside another message's arguments. */
    public static String t(String key) {
        // The result depends only on the key, never on a player.
        return class_2477.method_10517().method_48307(key);
    }
}
