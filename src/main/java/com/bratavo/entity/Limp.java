package com.bratavo.entity;

import com.bratavo.BrataVo;
import com.bratavo.ghoul.Body;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_2960;
import net.minecraft.class_5134;

/** Slows wounded mobs with a movement-speed modifier that grows with how badly they are hurt. */
public final class Limp {
    private static final class_2960 SLOW = BrataVo.id("wound_limp");
    /** Largest share of movement speed a wound can take away. */
    public static final double MAX_SLOW = 0.35;

    private Limp() {}

    /** How lame the body is, from Body.lameness; zero when dead or for boss ghouls. */
    public static float severity(class_1309 body) {
        if (!body.method_5805()) return 0f;
        if (body instanceof GhoulEntity ghoul && ghoul.isBoss()) return 0f;
        // Zero when alive at full health; the value comes from current and maximum health.
        return Body.lameness(body.method_6032(), body.method_6063());
    }

    /** Reconciled every 10 ticks on the server; the amount is snapped to eighths so small healing changes don't churn the modifier. */
    public static void tick(class_1308 mob) {
        if (mob.method_37908().field_9236 || mob.field_6012 % 10 != 0) return;
        class_1324 speed = mob.method_5996(class_5134.field_23719);
        // A mob without a movement-speed attribute is left alone.
        if (speed == null) return;
        // Severity is rounded to eighths and scaled by MAX_SLOW. A severity of 0.3 gives 2/8, so
        // -0.0875; a severity of 1 gives -0.35.
        double amount = -Math.round(severity(mob) * 8f) / 8d * MAX_SLOW;
        class_1322 current = speed.method_6199(SLOW);
        // Exact equality holds because the value is always built the same way; an unchanged amount
        // skips the rewrite.
        if (current != null && current.comp_2449() == amount) return;
        // The old modifier is removed before the new one is added, since one id can be present
        // only once. At zero, no modifier is left.
        speed.method_6200(SLOW);
        if (amount != 0) speed.method_26835(new class_1322(SLOW, amount, class_1322.class_1323.field_6331));
    }
}
