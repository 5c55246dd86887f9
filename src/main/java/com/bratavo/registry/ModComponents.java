/*
 * Registers three item stack component types, ammo, reload and grade, into the registry
 * class_7923.field_49658 under mod ids while the static fields initialise. Each type is built with
 * a codec and a stream codec. init has an empty body; calling it loads the class, which runs the
 * registration.
 */
package com.bratavo.registry;

import com.bratavo.BrataVo;
import com.mojang.serialization.Codec;

import net.minecraft.class_2378;
import net.minecraft.class_5699;
import net.minecraft.class_7923;
import net.minecraft.class_9135;
import net.minecraft.class_9331;

/**
 * One-off data components for item stacks.
 */
public final class ModComponents {

    /**
     * Remaining ammunition; never negative.
     */
    public static final class_9331<Integer> AMMO = register(
            "ammo",
            class_9331.<Integer>method_57873()
                    .method_57881(class_5699.field_33441)
                    .method_57882(class_9135.field_48550)
                    .method_57880());

    /**
     * Reload state of the weapon.
     */
    public static final class_9331<Long> RELOAD = register(
            "reload",
            class_9331.<Long>method_57873()
                    .method_57881(Codec.LONG)
                    .method_57882(class_9135.field_48551)
                    .method_57880());

    /**
     * The Quinque's grade, from 0 to 2.
     */
    public static final class_9331<Integer> GRADE = register(
            "grade",
            class_9331.<Integer>method_57873()
                    .method_57881(class_5699.method_48766(0, 2))
                    .method_57882(class_9135.field_48550)
                    .method_57880());

    /**
     * Not instantiable; every member is static.
     */
    private ModComponents() {
    }

    /**
     * Returns whatever class_2378.method_10230 gives back for the passed type, so each static
     * field holds the value produced by registration; BrataVo.id turns the name into an id.
     */
    private static <T> class_9331<T> register(String name, class_9331<T> type) {
        return class_2378.method_10230(class_7923.field_49658, BrataVo.id(name), type);
    }

    /** Trigger class loading — call once from the mod initialiser. */
    public static void init() {
    }
}
