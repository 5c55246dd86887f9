package com.bratavo.entity.ai;

import com.bratavo.entity.Anim;
import com.bratavo.entity.AnteikuStaff;
import com.bratavo.entity.CitizenEntity;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.ghoul.Kagune;
import com.bratavo.registry.ModBlocks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.class_11;
import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

/**
 * Idle routine for Anteiku staff ghouls.
 *
 * <h2>Player interaction</h2>
 * Every ten ticks the ghoul looks for players within {@link #SEE} blocks that it can see. A player
 * it has not seen for {@link #GREET_AGAIN} ticks gets a greeting with an animation. If any of them
 * has an active kagune, the ghoul stops its chore, returns to the post state and watches the
 * nearest one, warning them now and then.
 *
 * Otherwise the ghoul does chores near its post. Nishiki fetches from barrels and jar shelves and
 * carries to the grinder or counter, wipes the counter and grinder, sweeps or takes a break; the
 * others wipe tables, sweep or take a break.
 */
public final class StaffRoutine {

    /**
     * Horizontal range in blocks within which players are noticed.
     */
    private static final double SEE = 12.0;

    /**
     * Ticks since the last sighting after which a player is greeted again.
     */
    private static final long GREET_AGAIN = 2400L;

    /**
     * Walking budget in ticks, 300 in all. It counts down by 5 per run, so a walk gets 60 runs
     * before the ghoul gives up and heads back to its post.
     */
    private static final int WALK_LIMIT = 60 * 5;

    /**
     * The animation a ghoul is playing. Looked up by ordinal in {@link #byId(int)}.
     */
    public enum Activity {
        NONE(null, null),
        SWEEP("sweep", null),
        WIPE("wipe", null),
        CARRY("carry", "carry_walk"),
        STRETCH("stretch", null),
        DRINK("drink", null),
        WATCH("arms_crossed", null);

        @Nullable
        private final String still;
        @Nullable
        private final String walking;

        Activity(@Nullable String still, @Nullable String walking) {
            this.still = still;
            this.walking = walking;
        }

        /**
         * The animation id to play, or {@code null} for none.
         */
        @Nullable
        public String anim(boolean moving) {
            return moving ? walking : still;
        }

        /**
         * Ids outside the range fall back to NONE instead of throwing. Reordering the constants
         * changes what each stored id means.
         */
        public static Activity byId(int id) {
            Activity[] all = values();
            return id >= 0 && id < all.length ? all[id] : NONE;
        }
    }

    private enum Task {POST, SWEEP, WIPE, FETCH, DELIVER, BREAK}

    private final GhoulEntity ghoul;
    private Task task = Task.POST;
    @Nullable
    private class_2338 dest;
    private boolean arrived;
    private int ticks;
    /**
     * The first chore can start only after 60 ticks at the post.
     */
    private int rest = 60;

    /**
     * Player uuid to the game time they were last seen.
     */
    private final Map<UUID, Long> seen = new HashMap<>();
    /**
     * Starts at zero, so the first armed player is warned at once.
     */
    private long nextWarn;

    public StaffRoutine(GhoulEntity ghoul) {
        this.ghoul = ghoul;
    }

    /**
     * Where we are headed, or {@code null} while at the post.
     */
    @Nullable
    public class_2338 dest() {
        return task == Task.POST ? null : dest;
    }

    public boolean walking() {
        return task != Task.POST && !arrived && dest != null;
    }

    /**
     * The chore for the /ghoul npc report, for example "Sweep(walking)" or "Post".
     */
    public String describeTask() {
        String name = task.name().charAt(0) + task.name().substring(1).toLowerCase();
        return walking() ? name + "(walking)" : name;
    }

    public void tick() {
        // Runs every fifth tick; the counters below step by 5.
        if (ghoul.field_6012 % 5 != 0) return;

        class_3218 level = (class_3218) ghoul.method_37908();
        // Perception runs on every other run. While an armed player is seen, it returns true and
        // no chore logic runs.
        if (ghoul.field_6012 % 10 == 0 && perceive(level)) return;

        if (task == Task.POST) {
            atPost(level);
            return;
        }
        if (!arrived) {
            walk();
            return;
        }

        if (dest != null) {
            ghoul.method_5988().method_6230(dest.method_10263() + 0.5, dest.method_10264() + 0.5, dest.method_10260() + 0.5, 30, 30);
        }
        // Reached only once the ghoul has arrived, so here ticks is the chore length, not the
        // walking budget.
        ticks -= 5;
        if (ticks <= 0) finish(level);
    }

    /**
     * Abandon the current chore and return to the post state. Does nothing if already idle at
     * the post.
     */
    public void drop() {
        // Calling this again while already idle at the post keeps the current rest countdown.
        if (task == Task.POST && ghoul.activity() == Activity.NONE) return;
        task = Task.POST;
        dest = null;
        arrived = false;
        // Gives a short 40-tick pause before the next chore roll.
        rest = 40;
        ghoul.setActivity(Activity.NONE);
    }

    // ---- Recognition --------------------------------------------------------------------------

    /**
     * Greet anyone new, and park for anyone armed. Returns whether we should stay put.
     */
    private boolean perceive(class_3218 level) {
        long now = level.method_8510();
        class_1657 hostile = null;
        double best = Double.MAX_VALUE;

        for (class_1657 p : level.method_8390(class_1657.class, ghoul.method_5829().method_1009(SEE, 4, SEE),
            p -> p.method_5805() && !p.method_7325() && ghoul.method_6057(p))) {
            // The stored time is refreshed on every sighting. A player who stays in view is
            // greeted once and is greeted again only after being unseen for more than GREET_AGAIN
            // ticks.
            Long last = seen.put(p.method_5667(), now);
            if (last == null || now - last > GREET_AGAIN) {
                greet(p);
            }
            double d = ghoul.method_5858(p);
            if (Kagune.data(p).isKaguneActive() && d < best) {
                best = d;
                hostile = p;
            }
        }

        // Pruning only removes entries that would trigger a greeting anyway, so it never changes
        // who gets greeted.
        if (seen.size() > 32) seen.values().removeIf(t -> now - t > GREET_AGAIN);

        if (hostile != null) {
            // Stop the chore and watch the nearest player with an active kagune.
            ghoul.method_5942().method_6340();
            ghoul.method_5988().method_6226(hostile, 30, 30);
            ghoul.setActivity(Activity.WATCH);
            task = Task.POST;
            dest = null;
            arrived = false;
            rest = 40;
            // Warnings go out at most once per 600 ticks. Watching continues on every perception
            // run in between.
            if (now >= nextWarn) {
                nextWarn = now + 600;
                Anim.play(ghoul, "arms_crossed");
                say(hostile, "warn", false);
            }
            return true;
        }

        // Only the watch activity is cleared, so a chore animation that is already running is left
        // alone.
        if (ghoul.activity() == Activity.WATCH) ghoul.setActivity(Activity.NONE);

        return false;
    }

    private void greet(class_1657 player) {
        @Nullable AnteikuStaff staff = ghoul.staff();
        if (staff == null) return;

        ghoul.method_5988().method_6226(player, 30, 30);
        // Greeting animations are skipped while a chore animation is playing at its destination.
        if (task == Task.POST || !arrived) {
            Anim.play(ghoul, staff == AnteikuStaff.TOUKA ? "polite" : "wave");
        }
        // Picks one of the keys greet.0, greet.1 or greet.2.
        say(player, "greet." + ghoul.method_59922().method_43048(3), true);
    }

    private void say(class_1657 player, String line, boolean aside) {
        @Nullable AnteikuStaff staff = ghoul.staff();
        if (staff == null) return;

        // Formatted like a chat message from the ghoul, using a per-staff lang key.
        class_2561 text = class_2561.method_43469("chat.type.text", new Object[]{ghoul.method_5476(),
            class_2561.method_43471("entity.bratavo." + staff.id + "." + line)});
        // Greetings pass true here and warnings pass false.
        if (aside) {
            player.method_7353(text, true);
        } else {
            player.method_43496(text);
        }
    }

    // ---- Chores -------------------------------------------------------------------------------

    private void atPost(class_3218 level) {
        class_2338 post = ghoul.post();
        if (post != null && ghoul.method_5942().method_6357()
            && ghoul.method_5649(post.method_10263() + 0.5, post.method_10264(), post.method_10260() + 0.5) > 4) {
            ghoul.method_5942().method_6337(post.method_10263() + 0.5, post.method_10264(), post.method_10260() + 0.5, 0.6);
        }

        rest -= 5;
        if (rest > 0) return;
        // The next roll comes after 60 to 219 ticks.
        rest = 60 + ghoul.method_59922().method_43048(160);

        // For Nishiki, the odds are 40% fetch, 20% wipe, 15% sweep, 13% break and 12% nothing. For
        // the others, they are 40% wipe, 28% sweep, 10% break and 22% nothing. A failed start also
        // means nothing this round.
        int roll = ghoul.method_59922().method_43048(100);
        if (ghoul.staff() == AnteikuStaff.NISHIKI) {
            if (roll < 40) {
                start(Task.FETCH, find(level, s -> s.method_27852(class_2246.field_16328) || s.method_27852(ModBlocks.JAR_SHELF) || s.method_27852(ModBlocks.COFFEE_JARS)));
            } else if (roll < 60) {
                start(Task.WIPE, find(level, s -> s.method_27852(ModBlocks.CAFE_COUNTER) || s.method_27852(ModBlocks.COFFEE_GRINDER)));
            } else if (roll < 75) {
                start(Task.SWEEP, floor(level));
            } else if (roll < 88) {
                takeBreak();
            }
        } else {
            if (roll < 40) {
                start(Task.WIPE, find(level, s -> s.method_27852(ModBlocks.CAFE_TABLE) || s.method_27852(ModBlocks.SQUARE_TABLE)));
            } else if (roll < 68) {
                start(Task.SWEEP, floor(level));
            } else if (roll < 78) {
                takeBreak();
            }
        }
    }

    private void start(Task next, @Nullable class_2338 where) {
        // With no target or no path, all state is left as it was. Callers compare task to tell
        // whether the start worked.
        if (where == null) return;
        class_11 path = ghoul.method_5942().method_6348(where, 1);
        if (path == null) return;
        task = next;
        dest = where;
        arrived = false;
        ticks = WALK_LIMIT;
        ghoul.method_5942().method_6334(path, 0.6);
    }

    private void takeBreak() {
        task = Task.BREAK;
        dest = null;
        // Marked arrived so tick skips walking and counts down the break length at once. With dest
        // null, the ghoul also has no spot to look at.
        arrived = true;
        ticks = 80 + ghoul.method_59922().method_43048(60);
        ghoul.method_5942().method_6340();
        ghoul.setActivity(ghoul.method_59922().method_43056() ? Activity.STRETCH : Activity.DRINK);
    }

    private void walk() {
        if (dest == null) {
            task = Task.POST;
            return;
        }
        double dx = ghoul.method_23317() - (dest.method_10263() + 0.5);
        double dz = ghoul.method_23321() - (dest.method_10260() + 0.5);
        // Arrival means within 2 blocks horizontally and under 2 blocks vertically. Example: an
        // offset of 1.5 and 1.2 gives 2.25 + 1.44 = 3.69, which is below 4.
        if (dx * dx + dz * dz < 4 && Math.abs(ghoul.method_23318() - dest.method_10264()) < 2) {
            arrived = true;
            ghoul.method_5942().method_6340();
            switch (task) {
                case SWEEP -> {
                    ticks = 80 + ghoul.method_59922().method_43048(60);
                    ghoul.setActivity(Activity.SWEEP);
                }
                case WIPE -> {
                    ticks = 60 + ghoul.method_59922().method_43048(40);
                    ghoul.setActivity(Activity.WIPE);
                }
                case FETCH -> {
                    ticks = 30;
                    ghoul.setActivity(Activity.CARRY);
                }
                case DELIVER -> {
                    ticks = 30;
                    ghoul.setActivity(Activity.NONE);
                    Anim.play(ghoul, "pour");
                }
                // BREAK never gets here because it starts already arrived.
                default -> ticks = 20;
            }
            return;
        }
        ticks -= 5;
        // The ghoul also goes back when navigation stops before it has arrived.
        if (ticks <= 0 || ghoul.method_5942().method_6357()) back();
    }

    private void finish(class_3218 level) {
        if (task == Task.FETCH) {
            class_2338 to = find(level, s -> s.method_27852(ModBlocks.COFFEE_GRINDER) || s.method_27852(ModBlocks.CAFE_COUNTER));
            if (to == null) to = ghoul.post();
            // Set before start so the carry pose lasts through the delivery walk. If start fails,
            // back() resets it.
            ghoul.setActivity(Activity.CARRY);
            start(Task.DELIVER, to);
            // A failed delivery start leaves the task as FETCH, so the ghoul falls through to
            // back().
            if (task == Task.DELIVER) return;
        }
        back();
    }

    private void back() {
        task = Task.POST;
        dest = null;
        arrived = false;
        ghoul.setActivity(Activity.NONE);
        class_2338 post = ghoul.post();
        if (post != null) ghoul.method_5942().method_6337(post.method_10263() + 0.5, post.method_10264(), post.method_10260() + 0.5, 0.6);
    }

    @Nullable
    private class_2338 find(class_3218 level, Predicate<class_2680> what) {
        class_2338 center = ghoul.post() != null ? ghoul.post() : ghoul.method_24515();
        // The radius is capped by the restriction size, with a maximum of 9, or is 7 without one.
        // For example, r = 7 scans 15 × 5 × 15 = 1125 blocks.
        int r = ghoul.method_18410() ? Math.min(9, (int) ghoul.method_18413()) : 7;
        List<class_2338> found = new ArrayList<>();
        for (class_2338 pos : class_2338.method_10097(center.method_10069(-r, -2, -r), center.method_10069(r, 2, r))) {
            if (what.test(level.method_8320(pos)) && free(level, pos)) found.add(pos.method_10062());
        }
        // A random match is chosen so that ghouls sharing a post spread out.
        return found.isEmpty() ? null : found.get(ghoul.method_59922().method_43048(found.size()));
    }

    @Nullable
    private class_2338 floor(class_3218 level) {
        class_2338 center = ghoul.post() != null ? ghoul.post() : ghoul.method_24515();
        int r = ghoul.method_18410() ? Math.min(7, (int) ghoul.method_18413()) : 5;
        // Up to 12 random samples at the post's height. Returns null if none qualifies.
        for (int i = 0; i < 12; i++) {
            // Both offsets range over -r to r.
            class_2338 pos = center.method_10069(ghoul.method_59922().method_43048(2 * r + 1) - r, 0, ghoul.method_59922().method_43048(2 * r + 1) - r);
            if (level.method_8320(pos).method_26215() && level.method_8320(pos.method_10084()).method_26215()
                && level.method_8320(pos.method_10074()).method_26206(level, pos.method_10074(), class_2350.field_11036)
                && free(level, pos)) return pos;
        }
        return null;
    }

    /**
     * Whether the spot is inside the ghoul's restriction, has no riding citizen next to it, and is
     * not within three blocks of another staff ghoul's destination.
     */
    private boolean free(class_3218 level, class_2338 pos) {
        if (ghoul.method_18410() && !ghoul.method_18407(pos)) return false;

        class_238 near = new class_238(pos).method_1009(1.5, 1, 1.5);
        if (!level.method_8390(CitizenEntity.class, near, c -> c.method_5765()).isEmpty()) return false;

        for (GhoulEntity other : level.method_8390(GhoulEntity.class,
            ghoul.method_5829().method_1009(20, 6, 20), g -> g != ghoul && g.isAnteikuStaff())) {
            class_2338 theirs = other.routineDest();
            // A value below 9 means within 3 blocks, as stated above.
            if (theirs != null && theirs.method_10262(pos) < 9) return false;
        }
        return true;
    }
}
