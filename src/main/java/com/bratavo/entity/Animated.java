package com.bratavo.entity;

/**
 * A mob that plays a looping movement animation, chosen by name.
 */
public interface Animated {
    /** The looping animation for the current state, or null for none. */
    String loopAnimation(boolean moving);

    /** Playback speed for the looping animation. */
    default float loopSpeed() {
        // 1 plays at normal speed unless a mob overrides this.
        return 1.0F;
    }
}
