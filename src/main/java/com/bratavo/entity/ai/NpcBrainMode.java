package com.bratavo.entity.ai;

/**
 * What an NPC's brain is currently doing, with a display label.
 */
public enum NpcBrainMode {
    /**
     * Every emergency mode is also disrupted; ALERT and RECOVER are disrupted without being
     * emergencies.
     */
    DAILY_LIFE("Daily Life"),
    SOCIAL("Social"),
    WORK("Work"),
    RETURN_HOME("Return Home"),
    ALERT("Alert"),
    FLEE("Flee"),
    RECOVER("Recover"),
    COMBAT("Combat");

    /**
     * The label is display text, used in the debug report's mode line.
     */
    private final String label;

    NpcBrainMode(String label) {
        this.label = label;
    }

    public String label() { return label; }

    /** Fleeing or fighting. */
    public boolean isEmergency() { return this == FLEE || this == COMBAT; }

    /** Any mode that pulls the NPC out of its normal routine. */
    public boolean isDisrupted() { return this == FLEE || this == ALERT || this == RECOVER || this == COMBAT; }
}
