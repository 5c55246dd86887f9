package com.bratavo.entity.ai;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1343;
import net.minecraft.class_238;

/**
 * Door handling: opens doors while passing through and only closes a door once
 * no living entity is standing in its doorway.
 */
public final class CitizenDoorGoal extends class_1343 {
    /**
     * Hard cap in ticks. After 160 ticks the goal ends no matter how close the mob still is.
     */
    private static final int GIVE_UP = 160;
    private int ticks;

    public CitizenDoorGoal(class_1308 mob) {
        super(mob);
    }

    @Override
    public void method_6269() {
        super.method_6269();
        // Reset on every start so each pass gets its own 20-tick minimum and its own give-up
        // window.
        this.ticks = 0;
        if (NpcPerception.isLoaded(this.field_6413.method_37908(), this.field_6414)) {
            this.method_19995(true);
        }
    }

    @Override
    public boolean method_6266() {
        if (!this.field_6412 || this.ticks >= GIVE_UP
                || !NpcPerception.isLoaded(this.field_6413.method_37908(), this.field_6414)) {
            return false;
        }
        // The mob's own Y is passed as the target height, so only the horizontal offset to the
        // door's block centre (+0.5) counts.
        double d = this.field_6413.method_5649(this.field_6414.method_10263() + 0.5,
                this.field_6413.method_23318(), this.field_6414.method_10260() + 0.5);
        // Keep going for a short minimum time, then only while still close to the door.
        return this.ticks < 20 || d < 4.0;
    }

    @Override
    public void method_6268() {
        super.method_6268();
        this.ticks++;
        if (NpcPerception.isLoaded(this.field_6413.method_37908(), this.field_6414) && !this.method_6256()) {
            this.method_19995(true);
        }
    }

    @Override
    public void method_6270() {
        // Close the door only once the doorway is verifiably clear of living
        // entities, so nobody gets a door shut on top of them.
        if (!NpcPerception.isLoaded(this.field_6413.method_37908(), this.field_6414)) return;
        // The door block is widened 0.1 sideways and extended one block up, so a body standing in
        // the two-block doorway overlaps it.
        class_238 doorway = new class_238(this.field_6414).method_1009(0.1, 0.0, 0.1).method_1012(0.0, 1.0, 0.0);
        boolean clear = this.field_6413.method_37908()
                .method_8390(class_1309.class, doorway, class_1309::method_5805).isEmpty();
        // If anyone alive is in the doorway, the door is simply left open.
        if (clear) {
            this.method_19995(false);
        }
    }
}
