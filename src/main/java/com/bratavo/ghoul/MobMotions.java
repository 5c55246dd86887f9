package com.bratavo.ghoul;

import java.util.function.BiConsumer;

import net.minecraft.class_1297;
import net.minecraft.class_1309;

/** Entity motions sent as entity events, one event id per motion. */
public final class MobMotions {
    /** First entity event id used for motions. */
    public static final int EVENT = 80;

    /** Receives decoded motions; replaced by whoever handles them. */
    public static BiConsumer<class_1297, KaguneMotion> sink = (e, m) -> {};

    private MobMotions() {}

    /** Send a motion to the entity's trackers. */
    public static void play(class_1309 mob, KaguneMotion motion) {
        // Event byte is EVENT + ordinal; ordinals above 175 would wrap past 255 and decode as
        // another motion.
        mob.method_37908().method_8421(mob, (byte) (EVENT + motion.ordinal()));
    }

    /** Decode an entity event (returns true if the event was a motion). */
    public static boolean handle(class_1297 e, byte id) {
        // The mask undoes the sign of byte values above 127; ids below 80 are left for other
        // handlers.
        int i = (id & 0xFF) - EVENT;
        KaguneMotion[] all = KaguneMotion.values();
        if (i < 0 || i >= all.length) return false;
        sink.accept(e, all[i]);
        return true;
    }
}
