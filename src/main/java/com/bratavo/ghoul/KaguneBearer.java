package com.bratavo.ghoul;

/** What the animation/render layer needs to know about a kagune carrier. */
public interface KaguneBearer {
    KaguneKind kaguneKind();
    int kaguneLevel();
    boolean kaguneOut();

    /**
     * Defaults to false, so only carriers that override it report the kakuja form.
     */
    default boolean kaguneKakuja() { return false; }

    /** Custom build name, or null for the type's default. */
    default String kaguneModel() { return null; }

    /** Colour override, zero for kind/stage defaults. */
    default int kaguneGlow() { return 0; }

    /** Render scale of the kagune. */
    default float kaguneScale() { return 1.0F; }
}
