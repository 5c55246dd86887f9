package com.bratavo.util;

import com.bratavo.BrataVo;
import com.bratavo.ghoul.Abilities;
import com.bratavo.ghoul.GhoulDiet;
import com.bratavo.ghoul.Grabs;
import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.KakujaMind;
import com.bratavo.ghoul.RizeMoves;
import com.bratavo.ghoul.ScorpionMoult;
import com.bratavo.ghoul.ScorpionReflex;
import com.bratavo.ghoul.Strikes;
import com.bratavo.ghoul.Traversal;
import com.bratavo.world.district.CcgHeadquarters;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_3218;

/**
 * A tiny server-side scheduler for the kagune techniques and effects that play out over time. Each
 * {@link Task} is ticked once per server tick against the level it was started in; it returns true
 * when it is finished and is then dropped.
 */
public final class Tasks {

    /** Return true to finish and be removed; false to keep ticking next server tick. */
    @FunctionalInterface
    public interface Task {
        boolean tick(class_3218 level, int age);
    }

    /**
     * Pairs a task with the level it was scheduled for. The age counts the ticks already run and
     * starts at 0.
     */
    private static final class Running {
        final class_3218 level;
        final Task task;
        int age;

        Running(class_3218 level, Task task) {
            this.level = level;
            this.task = task;
        }
    }

    /** Tasks currently ticking; a task past 1200 ticks is dropped even if it never reports done. */
    private static final List<Running> TASKS = new ArrayList<>();
    /** New tasks go here first so adding mid-iteration can't throw. */
    private static final List<Running> PENDING = new ArrayList<>();

    private Tasks() {
    }

    public static void init() {
        // A single hook runs every task once per server tick, for all levels; each task receives
        // its own stored level.
        ServerTickEvents.END_SERVER_TICK.register(server -> tick());
        // Per-world state must not carry across server starts.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            TASKS.clear();
            PENDING.clear();
            Strikes.clear();
            Traversal.clear();
            Kagune.clear();
            Grabs.clear();
            KakujaMind.clear();
            ScorpionReflex.clear();
            ScorpionMoult.clear();
            Abilities.clear();
            GhoulDiet.clear();
            RizeMoves.clear();
            CcgHeadquarters.clear();
        });
    }

    /** Schedule a task to begin ticking on the next server tick of {@code level}'s server. */
    public static void schedule(class_3218 level, Task task) {
        // Tasks scheduled while tick() is iterating wait in PENDING and first run on the following
        // tick.
        PENDING.add(new Running(level, task));
    }

    /** Run {@code action} once, {@code delayTicks} server ticks from now. */
    public static void later(class_3218 level, int delayTicks, Runnable action) {
        // The first call sees age 0, so a delay of 0 or less runs on the first tick and a delay of
        // 3 on the fourth. The last call a task receives has age 1200, so a delay above 1200 never
        // runs.
        schedule(level, (l, age) -> {
            if (age >= delayTicks) {
                action.run();
                return true;
            }
            return false;
        });
    }

    /**
     * TASKS and PENDING are unsynchronized lists, so schedule and later must be called on the
     * server thread that runs this method.
     */
    private static void tick() {
        if (!PENDING.isEmpty()) {
            TASKS.addAll(PENDING);
            PENDING.clear();
        }
        Iterator<Running> it = TASKS.iterator();
        while (it.hasNext()) {
            Running running = it.next();
            boolean done;
            try {
                // The task receives the age from before the increment, so it sees 0, 1, 2 and so
                // on.
                done = running.task.tick(running.level, running.age++);
            } catch (RuntimeException e) {
                // A failing task must not poison every other task.
                done = true;
                // A task that throws is dropped and never retried.
                BrataVo.LOGGER.error("Kagune technique effect failed", e);
            }
            // This check uses the incremented age, so a task is removed after its call with age
            // 1200, which is at most 1201 calls.
            if (done || running.age > 1200) {
                it.remove();
            }
        }
    }
}
