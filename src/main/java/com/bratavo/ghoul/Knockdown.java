package com.bratavo.ghoul;

import com.bratavo.network.KnockdownPayload;
import com.bratavo.util.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Things knocked to the floor, so they stop walking to you.
 *
 * The target is stunned for the whole time it is down, and watching players are
 * told so the client can show it lying down.
 */
public final class Knockdown {

    public static final int GET_UP = 26; // ticks it takes to get back up

    // entity uuid → game time the floor lets go
    private static final Map<UUID, Long> DOWN = new HashMap<>();

    private Knockdown() {}

    /**
     * Knocks {@code target} down for {@code lying} ticks, then {@link #GET_UP}
     * more while it rises.
     *
     * Players, dead entities and bosses are not floored.
     */
    public static void floor(class_1309 target, int lying) {
        if (!(target.method_37908() instanceof class_3218 level)) {
            return;
        }
        if (target instanceof class_1657 || !target.method_5805() || Grabs.boss(target)) {
            return;
        }

        long now = level.method_8510();
        // Lying 20 ticks gives until = now + 46, and the stun covers the same 46.
        long until = now + lying + GET_UP;
        // Overwriting the entry makes any older task see a different end time and stop.
        DOWN.put(target.method_5667(), until);

        Abilities.stun(target, lying + GET_UP);

        // Watchers receive only the lying ticks, not GET_UP.
        KnockdownPayload pkt = new KnockdownPayload(target.method_5628(), lying);
        for (class_3222 watcher : PlayerLookup.tracking(target)) {
            ServerPlayNetworking.send(watcher, pkt);
        }

        // Each tick while down: hold a mob in place; once up, slow it briefly.
        // A newer knockdown or death ends this task.
        Tasks.schedule(level, (ctx, left) -> {
            Long mine = DOWN.get(target.method_5667());
            // A newer knockdown or a death ends this task, without the slow.
            if (!target.method_5805() || mine == null || mine != until) {
                DOWN.remove(target.method_5667(), until);
                return true;
            }
            if (ctx.method_8510() >= until) {
                DOWN.remove(target.method_5667());
                // Getting up adds 40 ticks of an effect at amplifier 1, with its particles and
                // icon hidden.
                target.method_6092(new class_1293(class_1294.field_5909, 40, 1, false, false));
                return true;
            }
            // A mob being dragged is left alone. Others stop pathing and lose horizontal speed but
            // keep falling.
            if (target instanceof class_1308 mob && !RizeMoves.dragged(mob)) {
                mob.method_5942().method_6340();
                mob.method_18799(mob.method_18798().method_18805(0.0, 1.0, 0.0));
            }
            return false;
        });
    }

    /** Still on the floor. */
    public static boolean down(class_1309 target) {
        Long until = DOWN.get(target.method_5667());
        // Compares against game time, so an entry past its end reads as up even before the task
        // removes it.
        return until != null && until > target.method_37908().method_8510();
    }
}
