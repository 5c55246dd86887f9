package com.bratavo.world.town;

import com.bratavo.entity.SeatEntity;

import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

/**
 * Anteiku cafe. Around each living Yoshimura this keeps the coffee bar alive: seats
 * customers on free stools, has staff serve waiting customers, and rolls a seated
 * patron to order a coffee when the place is quiet. {@link #init()} registers the
 * per-world tick.
 *
 * Scans every 40 ticks around each Yoshimura near a player and prunes dead/gone
 * brew jobs; newcomer spawning is capped.
 */
public final class AnteikuCafe {
    private AnteikuCafe() {}

    public static void init() {
        ServerTickEvents.END_WORLD_TICK.register(AnteikuCafe::tickLevel);
    }

    // ---- scheduled staff coffee duty ----
    // a one-shot "make coffee for this player" task assigned to a specific staff
    // member. while brewing the staff member periodically pours (sound + steam) for
    // ~8 seconds, then waves and hands a coffee to the requester.
    public static final class BrewJob {
        public final UUID playerUuid;
        /**
         * Counted down in place by tickActiveBrews; the job is removed once it reaches 0 or below.
         */
        public int ticksRemaining;
        /**
         * World the job was started in; only that world's tick advances it.
         */
        public net.minecraft.class_1937 level;
        public BrewJob(UUID playerUuid, int ticksRemaining) {
            this.playerUuid = playerUuid;
            this.ticksRemaining = ticksRemaining;
        }
    }

    /**
     * Keyed by staff UUID, so each staff member holds at most one job. A second startBrewOrder for
     * the same staff replaces the first order.
     */
    private static final java.util.Map<UUID, BrewJob> ACTIVE_BREWS = new java.util.concurrent.ConcurrentHashMap<>();

    public static boolean isStaffBrewing(UUID staffUuid) {
        return ACTIVE_BREWS.containsKey(staffUuid);
    }

    public static void startBrewOrder(net.minecraft.class_1309 staff, net.minecraft.class_3222 player) {
        BrewJob job = new BrewJob(player.method_5667(), 160);
        job.level = staff.method_37908();
        ACTIVE_BREWS.put(staff.method_5667(), job);
        com.bratavo.entity.Anim.play(staff, "pour");
        staff.method_37908().method_8396(null, staff.method_24515(), net.minecraft.class_3417.field_14978, net.minecraft.class_3419.field_15254, 0.7f, 1.2f);
    }

    private static void tickActiveBrews(net.minecraft.class_3218 level) {
        if (ACTIVE_BREWS.isEmpty()) return;
        java.util.Iterator<java.util.Map.Entry<UUID, BrewJob>> it = ACTIVE_BREWS.entrySet().iterator();
        while (it.hasNext()) {
            java.util.Map.Entry<UUID, BrewJob> entry = it.next();
            UUID staffUuid = entry.getKey();
            BrewJob job = entry.getValue();
            if (job.level != null && job.level != level) continue;

            // The job is dropped as soon as the staff UUID does not resolve, in the ticking level,
            // to a living class_1309.
            net.minecraft.class_1297 staffEntity = level.method_14190(staffUuid);
            // A dead or missing staff member drops the job silently, with no coffee handed over.
            if (!(staffEntity instanceof net.minecraft.class_1309 staff) || !staff.method_5805()) {
                it.remove();
                continue;
            }

            net.minecraft.class_3222 player = level.method_8503().method_3760().method_14602(job.playerUuid);
            if (player == null || player.method_5858(staff) > 256.0) {
                it.remove(); // player left or walked too far away; cancel order
                continue;
            }

            // The counter drops before the checks, so a 160-tick job pours at 150, 125, 100, 75,
            // 50, 25 and 0, seven times. On its final tick the pour effects and the hand-over both
            // run.
            job.ticksRemaining--;

            // conduct the brew while it runs; end it with a little "wave" + the coffee
            if (job.ticksRemaining % 25 == 0) {
                level.method_14199(net.minecraft.class_2398.field_11204,
                    staff.method_23317(), staff.method_23318() + 1.2, staff.method_23321(),
                    2, 0.08, 0.12, 0.08, 0.02);
                level.method_8396(null, staff.method_24515(), net.minecraft.class_3417.field_14978, net.minecraft.class_3419.field_15254, 0.5f, 1.3f);
                com.bratavo.entity.Anim.play(staff, "pour");
            }
            if (job.ticksRemaining <= 0) {
                it.remove();
                // a happy little wave before presenting the cup
                com.bratavo.entity.Anim.play(staff, "wave");
                level.method_8396(null, player.method_24515(), net.minecraft.class_3417.field_14793.comp_349(), net.minecraft.class_3419.field_15254, 0.8f, 1.5f);
                level.method_8396(null, player.method_24515(), net.minecraft.class_3417.field_15197, net.minecraft.class_3419.field_15254, 0.8f, 1.2f);
                net.minecraft.class_1799 cup = new net.minecraft.class_1799(com.bratavo.registry.ModItems.COFFEE);
                if (!player.method_31548().method_7394(cup)) {
                    player.method_7328(cup, false);
                }
            }
        }
    }

    private static void tickLevel(net.minecraft.class_3218 level) {
        // Brews advance on every tick, ahead of the 40-tick gate. A job's 160 ticks are real
        // ticks, not scans.
        tickActiveBrews(level);

        long time = level.method_8510();
        // Every cafe period below (80, 120, 200, 240, 360) is a multiple of 40. A new period that
        // is not a multiple of 40 would never fire behind this gate.
        if (time % 40 != 0) return;   // cafe scan only every 40 ticks

        java.util.Set<com.bratavo.entity.YoshimuraEntity> handled = new java.util.HashSet<>();
        for (net.minecraft.class_3222 player : level.method_18456()) {
            if (player.method_7325()) continue;
            java.util.List<com.bratavo.entity.YoshimuraEntity> managers = level.method_8390(
                com.bratavo.entity.YoshimuraEntity.class,
                player.method_5829().method_1009(36, 18, 36),
                y -> y.method_5805());
            // A Yoshimura within range of several players is handled only once per scan.
            for (com.bratavo.entity.YoshimuraEntity y : managers) {
                if (handled.add(y)) tickCafeAround(level, y, time);
            }
        }
    }

    private static void tickCafeAround(net.minecraft.class_3218 level,
                                       com.bratavo.entity.YoshimuraEntity yoshimura, long time) {
        net.minecraft.class_2338 barPos = yoshimura.method_24515();
        if (!level.method_8477(barPos)) return;
        // The cafe box reaches 16 out on x and z and 8 on y from the bar. Customers, staff,
        // baristas and visiting Ghouls are all gathered from it.
        net.minecraft.class_238 cafeBox = new net.minecraft.class_238(barPos).method_1009(16, 8, 16);

        // wisps rising from any placed siphons near the bar (throttled)
        if (time % 80 == 0) {
            for (net.minecraft.class_2338 p : net.minecraft.class_2338.method_10097(
                    barPos.method_10069(-5, -1, -3), barPos.method_10069(5, 2, 3))) {
                if (level.method_8320(p).method_27852(com.bratavo.registry.ModBlocks.COFFEE_SIPHON)) {
                    level.method_14199(net.minecraft.class_2398.field_11204,
                        p.method_10263() + 0.5, p.method_10264() + 0.9, p.method_10260() + 0.5,
                        1, 0.03, 0.04, 0.03, 0.004);
                }
            }
        }

        // managed cafe customers: present, seated ones, and any waiting for a coffee
        java.util.List<com.bratavo.entity.CitizenEntity> customers = level.method_8390(
            com.bratavo.entity.CitizenEntity.class, cafeBox,
            c -> c.method_5805() && !c.method_52546());

        java.util.List<com.bratavo.entity.CitizenEntity> seated = new java.util.ArrayList<>();
        java.util.List<com.bratavo.entity.CitizenEntity> waiting = new java.util.ArrayList<>();
        int drinkingCount = 0;
        // Seated and waiting are tracked separately, so a seated customer can be in both lists.
        // drinkingCount only counts customers who are not waiting.
        for (com.bratavo.entity.CitizenEntity c : customers) {
            if (c.method_5765()) seated.add(c);
            if (c.isWaitingForCoffee()) {
                waiting.add(c);
            } else if (c.isDrinkingCoffee()) {
                drinkingCount++;
            }
        }

        // when the place is quiet, a seated customer may start a coffee order
        if (waiting.isEmpty() && !seated.isEmpty() && drinkingCount < 2 && time % 360 == 0
                && level.method_8409().method_43057() < 0.65f) {
            for (com.bratavo.entity.CitizenEntity c : seated) {
                if (c.canOrderCoffee()) {
                    c.startCoffeeOrder();
                    // The new order joins waiting so staff can pick it up in this same pass. Only
                    // the first seated customer who can order is asked.
                    waiting.add(c);
                    break;
                }
            }
        }

        // workers serve the bar: a staff ghoul walks to a waiting customer and
        // delivers. nobody tends the bar during rabbit hours.
        boolean playerBaristaNear = !level.method_8390(net.minecraft.class_3222.class, cafeBox,
                p -> !p.method_7325()
                        && com.bratavo.ghoul.Kagune.data(p).isAnteikuWorker()).isEmpty();
        // staff skip orders that have waited longer than this; with a player barista
        // nearby the limit is lower, leaving more of the old orders to the player.
        int autoServeThreshold = playerBaristaNear ? 1050 : 1480;
        java.util.List<com.bratavo.entity.GhoulEntity> staffList = level.method_8390(
            com.bratavo.entity.GhoulEntity.class, cafeBox,
            g -> g.method_5805() && g.staff() != null && g.staff().serves && g.isAnteikuStaff() && !g.rabbitHours()
                && !g.kaguneOut() // no serving with the kagune out
                && g.method_5968() == null);   // staff mid-attack don't get pulled off a target
        for (com.bratavo.entity.GhoulEntity staff : staffList) {
            com.bratavo.entity.CitizenEntity candidate = null;
            double best = Double.MAX_VALUE;
            // Candidate is the nearest waiting customer within the age limit and within 2.5 of the
            // staff's height. Several staff may choose the same customer while walking.
            for (com.bratavo.entity.CitizenEntity item : waiting) {
                if (item.getOrderWaitTicks() <= autoServeThreshold
                        && Math.abs(item.method_23318() - staff.method_23318()) <= 2.5) {
                    double d = staff.method_5858(item);
                    if (d < best) {
                        best = d;
                        candidate = item;
                    }
                }
            }
            if (candidate == null) continue;

            // The looser 10.0 limit applies only when method_31267 holds on the staff's
            // navigation.
            if (best <= 7.0 || (staff.method_5942().method_31267() && best <= 10.0)) {
                staff.startServing(0);
                staff.method_5942().method_6340();
                // a small wave as the drink goes over
                com.bratavo.entity.Anim.play(staff, "wave");
                candidate.serveFromStaff();
                level.method_8396(null, candidate.method_24515(), net.minecraft.class_3417.field_14978,
                    net.minecraft.class_3419.field_15254, 0.5f, 1.3f);
                // Removing the served customer stops later staff in this loop from serving them
                // again.
                waiting.remove(candidate);
                if (staff.post() != null) {
                    staff.method_5942().method_6337(staff.post().method_10263() + 0.5,
                        staff.post().method_10264(), staff.post().method_10260() + 0.5, 0.75);
                }
            } else if (time % 120 == 0) {
                staff.startServing(90); // walk to the customer
                staff.method_5942().method_6335(candidate, 0.8);
            }
        }

        // (re)seat a customer on a free stool if one is walking about
        if (!level.method_23886() && seated.size() < 5 && time % 200 == 0) {
            net.minecraft.class_2338 freeStool = findFreeStool(level, barPos);
            if (freeStool != null) {
                com.bratavo.entity.CitizenEntity walker = null;
                for (com.bratavo.entity.CitizenEntity c : customers) {
                    // Only the first idle customer is considered, and that may be one still
                    // waiting for coffee. If they are farther than 64.0, a newcomer is spawned
                    // instead.
                    if (!c.method_5765() && !c.isDrinkingCoffee()) { walker = c; break; }
                }
                if (walker != null && walker.method_5649(freeStool.method_10263() + 0.5,
                        freeStool.method_10264(), freeStool.method_10260() + 0.5) <= 64.0) {
                    walker.method_5942().method_6337(freeStool.method_10263() + 0.5, freeStool.method_10264(),
                        freeStool.method_10260() + 0.5, 0.75);
                } else if (customers.size() < 7) {
                    // no idle customer nearby — spawn a fresh patron seated on the free stool
                    com.bratavo.entity.CitizenEntity newcomer =
                        com.bratavo.registry.ModEntities.CITIZEN.method_5883(level);
                    if (newcomer != null) {
                        // face the way the placed stool is facing
                        net.minecraft.class_2680 seatState = level.method_8320(freeStool);
                        // Stools without the facing property spawn their newcomer at yaw 0.
                        float yaw = seatState.method_28498(com.bratavo.block.CafeDecorBlock.field_11177)
                            ? seatState.method_11654(
                                com.bratavo.block.CafeDecorBlock.field_11177).method_10144() : 0.0f;
                        newcomer.method_5808(freeStool.method_10263() + 0.5, freeStool.method_10264(),
                            freeStool.method_10260() + 0.5, yaw, 0.0f);
                        newcomer.method_5847(yaw);
                        newcomer.method_5636(yaw);
                        newcomer.method_5943(level, level.method_8404(freeStool),
                            net.minecraft.class_3730.field_16467, null);
                        newcomer.setLook(com.bratavo.entity.CitizenLooks.random(level.method_8409()));
                        newcomer.setHome(freeStool, 10); // a visitor wanders back to their stool
                        // ~1 in 4 newcomers are secret ghouls
                        if (level.method_8409().method_43048(4) == 0) {
                            newcomer.setSecretGhoul(true);
                        }
                        SeatEntity.seatNew(level, freeStool, newcomer);
                        if (level.method_8409().method_43056()) {
                            newcomer.initReadingAtSpawn();
                        }
                    }
                }
            }
        }

        // when a secret ghoul is near the bar — or a visiting patron Ghoul is —
        // Yoshimura bows in greeting.
        if (time % 240 == 0) {
            for (com.bratavo.entity.CitizenEntity c : customers) {
                if (c.isSecretGhoul()
                        && c.method_5649(barPos.method_10263() + 0.5, barPos.method_10264(),
                            barPos.method_10260() + 0.5) <= 49.0) {
                    com.bratavo.entity.Anim.play(yoshimura, "bow");
                    com.bratavo.entity.Anim.play(c, "bow");
                    level.method_8396(null, c.method_24515(), net.minecraft.class_3417.field_15197,
                        net.minecraft.class_3419.field_15254, 0.7f, 1.1f);
                    break;
                }
            }

            // visiting Ghouls of tier PATRON that are not staff and have no target
            java.util.List<com.bratavo.entity.GhoulEntity> visitingGhouls = level.method_8390(
                com.bratavo.entity.GhoulEntity.class, cafeBox,
                g -> g.method_5805() && g.tier() == com.bratavo.entity.GhoulEntity.Tier.PATRON
                        && !g.isAnteikuStaff() && g.method_5968() == null);
            // At most one citizen and one visiting Ghoul trigger a bow per pass, and both can
            // happen in the same pass.
            for (com.bratavo.entity.GhoulEntity vg : visitingGhouls) {
                if (vg.method_5649(barPos.method_10263() + 0.5, barPos.method_10264(),
                        barPos.method_10260() + 0.5) <= 49.0) {
                    com.bratavo.entity.Anim.play(yoshimura, "bow");
                    com.bratavo.entity.Anim.play(vg, "bow");
                    level.method_8396(null, vg.method_24515(), net.minecraft.class_3417.field_15197,
                        net.minecraft.class_3419.field_15254, 0.7f, 1.1f);
                    break;
                }
            }
        }
    }

    private static net.minecraft.class_2338 findFreeStool(net.minecraft.class_3218 level, net.minecraft.class_2338 center) {
        java.util.Set<net.minecraft.class_2338> occupied = new java.util.HashSet<>();
        // This seat box spans every position scanned below, so any seat on a scanned stool is seen
        // as occupied.
        for (com.bratavo.entity.SeatEntity seat : level.method_18467(
                com.bratavo.entity.SeatEntity.class, new net.minecraft.class_238(center).method_1009(9, 2, 9))) {
            occupied.add(seat.method_24515());
        }
        java.util.List<net.minecraft.class_2338> free = new java.util.ArrayList<>();
        // The scan is lopsided around the bar: x from -8 to 8, y from -1 to 1, z from -9 to 2.
        for (net.minecraft.class_2338 p : net.minecraft.class_2338.method_10097(
                center.method_10069(-8, -1, -9), center.method_10069(8, 1, 2))) {
            if (occupied.contains(p) || !level.method_8477(p)) continue;
            net.minecraft.class_2680 s = level.method_8320(p);
            if (!(s.method_26204() instanceof com.bratavo.block.CafeDecorBlock d)) continue;
            if (d.kind().seatHeight() <= 0) continue; // only seat-type blocks
            free.add(p.method_10062());
        }
        if (free.isEmpty()) return null;
        // The stool is picked at random among the free ones, and null is returned when there are
        // none.
        return free.get(level.method_8409().method_43048(free.size()));
    }
}
