package com.bratavo.world.town;

import com.bratavo.entity.CitizenEntity;
import com.bratavo.entity.CitizenLooks;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.entity.SeatEntity;
import com.bratavo.entity.YoshimuraEntity;
import com.bratavo.registry.ModEntities;
import com.bratavo.util.Tr;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1474;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3730;
import net.minecraft.class_5281;
import net.minecraft.class_5819;

/** Households, counter staff and animals that the settlements spawn. Each {@link Spec}
 *  becomes one {@link CitizenEntity} through {@link #citizen}. */
final class Residents {

    /** One townsperson to spawn as a {@link CitizenEntity}.
     *  @param name full name shown as the custom name; blank for none */
    record Spec(boolean female, String outfit, int age, String name) {
        /**
         * Three-argument form leaves the name empty, so citizen() sets no custom name for it.
         */
        Spec(boolean female, String outfit, int age) { this(female, outfit, age, ""); }
    }

    /** Family names; given names are drawn from {@link #MEN} or {@link #WOMEN}. */
    private static final String[] FAMILIES = {
        Tr.t("text.bratavo.residents.1"), Tr.t("text.bratavo.residents.2"), Tr.t("text.bratavo.residents.3"), Tr.t("text.bratavo.residents.4"),
        Tr.t("text.bratavo.residents.5"), Tr.t("text.bratavo.residents.6"), Tr.t("text.bratavo.residents.7"), Tr.t("text.bratavo.residents.8"),
        Tr.t("text.bratavo.residents.9"), Tr.t("text.bratavo.residents.10"), Tr.t("text.bratavo.residents.11"), Tr.t("text.bratavo.residents.12"),
        Tr.t("text.bratavo.residents.13"), Tr.t("text.bratavo.residents.14"), Tr.t("text.bratavo.residents.15"), Tr.t("text.bratavo.residents.16")
    };
    /**
     * Each of FAMILIES, MEN and WOMEN may have any length but must not be empty, because pick has
     * no index to return from an empty array.
     */
    private static final String[] MEN = {
        Tr.t("text.bratavo.residents.17"), Tr.t("text.bratavo.residents.18"), Tr.t("text.bratavo.residents.19"),
        Tr.t("text.bratavo.residents.20"), Tr.t("text.bratavo.residents.21"), Tr.t("text.bratavo.residents.22"),
        Tr.t("text.bratavo.residents.23"), Tr.t("text.bratavo.residents.24"), Tr.t("text.bratavo.residents.25"),
        Tr.t("text.bratavo.residents.26")
    };
    private static final String[] WOMEN = {
        Tr.t("text.bratavo.residents.27"), Tr.t("text.bratavo.residents.28"), Tr.t("text.bratavo.residents.29"),
        Tr.t("text.bratavo.residents.30"), Tr.t("text.bratavo.residents.31"), Tr.t("text.bratavo.residents.32"),
        Tr.t("text.bratavo.residents.33"), Tr.t("text.bratavo.residents.34"), Tr.t("text.bratavo.residents.35"),
        Tr.t("text.bratavo.residents.36")
    };

    private Residents() {}

    /** A {@link Spec} with a random family name and a given name matching its sex. */
    static Spec named(class_5819 random, boolean female, String outfit, int age) {
        // The name is the family name, one space, then the given name. citizen() gets the family
        // back through CitizenEntity.extractFamilyName, so a change to this layout must match that
        // call.
        return new Spec(female, outfit, age, pick(random, FAMILIES) + " " + pick(random, female ? WOMEN : MEN));
    }

    /** Give every member of a household the same random family name and their own given name. */
    private static List<Spec> namedHousehold(class_5819 random, List<Spec> people) {
        // Drawn once before the loop so every member shares it; given names are drawn per person.
        String family = pick(random, FAMILIES);
        List<Spec> named = new ArrayList<>();
        for (Spec person : people) {
            named.add(new Spec(person.female(), person.outfit(), person.age(),
                    family + " " + pick(random, person.female() ? WOMEN : MEN)));
        }
        return named;
    }

    /** Casual outfit ids, as passed to {@link CitizenLooks#of}. */
    static final String[] MALE_CASUAL = {"m_cardigan_0", "m_bomber_0", "m_parka_0", "m_tee_0", "m_tee_1", "m_tee_2", "m_tee_3", "m_hoodie_0", "m_hoodie_1", "m_hoodie_2", "m_hoodie_3", "m_track_0", "m_track_1", "m_track_2", "m_polo_0", "m_polo_1", "m_denim", "m_jacket_0", "m_jacket_1"};
    static final String[] FEMALE_CASUAL = {"f_cardigan_0", "f_mori_0", "f_knit_0", "f_peacoat_0", "f_sweater_0", "f_sweater_1", "f_sweater_2", "f_sweater_3", "f_blouse_0", "f_blouse_1", "f_blouse_2", "f_blouse_3", "f_dress_0", "f_dress_1", "f_dress_2", "f_dress_3", "f_long_0", "f_long_1", "f_denim", "f_hoodie_0", "f_hoodie_1"};

    /** Work outfit ids; wearing one makes an adult resident an office worker. */
    static final String[] MALE_WORK = {"m_trench_0", "m_chester_0", "m_suit_0", "m_suit_1", "m_suit_2", "m_shirt_0", "m_shirt_1", "m_worker"};
    static final String[] FEMALE_WORK = {"f_trench_0", "f_peacoat_0", "f_office_0", "f_office_1", "f_long_0", "f_long_1", "f_blouse_0"};

    /**
     * Shared by every outfit and name choice. The varargs form lets callers pass short inline
     * lists, which must hold at least one id.
     */
    static String pick(class_5819 random, String... ids) {
        return ids[random.method_43048(ids.length)];
    }

    /** A random household of one to three people sharing one family name. */
    static List<Spec> household(class_5819 random) {
        List<Spec> out = new ArrayList<>();
        // Each branch takes a band of kind: below 4, 4 to 5, 6 to 7, 8, and the rest.
        int kind = random.method_43048(10);
        if (kind < 4) {            // couple, maybe plus an elder
            // These men start at 34 and the roll adds under 18, so they are never STUDENT or
            // ELDER; their role comes from the outfit alone.
            out.add(new Spec(false, random.method_43048(3) == 0 ? pick(random, MALE_CASUAL) : pick(random, MALE_WORK), 34 + random.method_43048(18)));
            out.add(new Spec(true, pick(random, FEMALE_CASUAL), 32 + random.method_43048(16)));
            if (random.method_43048(6) == 0) {
                boolean granny = random.method_43056();
                // The outfit list must follow the same coin as the sex. A granny's casual pick
                // still uses women's ids.
                out.add(new Spec(granny, granny ? pick(random, "f_elder_0", "f_elder_1", "f_yukata_2") : pick(random, "m_elder_0", "m_elder_1", "m_yukata_2"), 66 + random.method_43048(15)));
            }
        } else if (kind < 6) {     // young couple
            // At 24 and under inferRole returns STUDENT before it looks at the outfit, so a
            // 24-year-old in a suit is a student.
            out.add(new Spec(false, pick(random, random.method_43056() ? MALE_WORK : MALE_CASUAL), 24 + random.method_43048(10)));
            out.add(new Spec(true, pick(random, random.method_43056() ? FEMALE_WORK : FEMALE_CASUAL), 23 + random.method_43048(10)));
        } else if (kind < 8) {     // an old man, usually with his wife
            // Starting at 62 keeps every old man at ELDER. His wife starts at 60, the ELDER
            // threshold.
            out.add(new Spec(false, pick(random, "m_elder_0", "m_elder_1", "m_yukata_0", "m_yukata_2"), 62 + random.method_43048(18)));
            if (random.method_43048(3) != 0) out.add(new Spec(true, pick(random, "f_elder_0", "f_elder_1", "f_yukata_2"), 60 + random.method_43048(18)));
        } else if (kind < 9) {       // flatmates
            // Always two. Each sex is rolled on its own, so same-sex pairs occur.
            int flatmates = 2;
            for (int i = 0; i < flatmates; i++) {
                boolean f = random.method_43056();
                out.add(new Spec(f, pick(random, f ? FEMALE_CASUAL : MALE_CASUAL), 19 + random.method_43048(6)));
            }
        } else {                   // a single worker
            boolean f = random.method_43056();
            // Ages 23 and 24 land on STUDENT despite the work outfit.
            out.add(new Spec(f, f ? pick(random, FEMALE_WORK) : pick(random, MALE_WORK), 23 + random.method_43048(30)));
        }
        // Names are given last so the whole household shares one family name.
        return namedHousehold(random, out);
    }

    /** An elderly couple, sometimes with a young relative. */
    static List<Spec> elders(class_5819 random) {
        List<Spec> out = new ArrayList<>();
        out.add(new Spec(false, pick(random, "m_elder_0", "m_elder_1", "m_yukata_0", "m_yukata_1", "m_yukata_2"), 64 + random.method_43048(16)));
        out.add(new Spec(true, pick(random, "f_elder_0", "f_elder_1", "f_yukata_0", "f_yukata_2"), 62 + random.method_43048(16)));
        // The relative starts at 19, so most are STUDENT; the oldest, being in casual clothes,
        // fall to RESIDENT.
        if (random.method_43048(3) == 0) {
            boolean f = random.method_43056();
            out.add(new Spec(f, pick(random, f ? FEMALE_CASUAL : MALE_CASUAL), 19 + random.method_43048(8)));
        }
        return namedHousehold(random, out);
    }

    @FunctionalInterface
    interface Spawner {
        void spawn(class_5281 level, double x, double y, double z, float yaw);
    }

    /** An unnamed resident standing at the spawn point, homed there. */
    static Spawner citizen(boolean female, String outfit, int age) {
        return citizen(new Spec(female, outfit, age));
    }

    /** A resident homed at the spawn point, named if the spec carries a name. */
    static Spawner citizen(Spec spec) {
        // A null tag means no clerk tag, CLERK is not forced, and the home radius is 56.
        return citizen(spec, null, "");
    }

    /** A resident registered at the given address; nearby citizens at the same address
     *  get to know them. */
    static Spawner citizen(Spec spec, String address) {
        return citizen(spec, null, address);
    }

    /**
     * ShopDialogue.TAG is one of the three tags that ShopDialogue.isClerk recognises.
     */
    static Spawner shopkeeper(Spec spec) {
        return citizen(spec, ShopDialogue.TAG, "");
    }

    /** The campus café's counter clerk. */
    static Spawner campusBarista(Spec spec) {
        return citizen(spec, ShopDialogue.CAMPUS_TAG, "");
    }

    /** A lecturer; being tagged makes them a clerk by role. */
    static Spawner lecturer(Spec spec) {
        // This tag and the mask clerk's are not among isClerk's three, so isClerk is false for
        // them even though inferRole makes them CLERK.
        return citizen(spec, "bratavo.lecturer", "");
    }

    /** Staff of the Big Girl diner. */
    static Spawner dinerStaff(Spec spec) {
        // This literal equals ShopDialogue.BIG_GIRL_TAG, and isClerk matches on it; both must
        // change together.
        return citizen(spec, "bratavo.big_girl", "");
    }

    /** The mask shop's clerk. */
    static Spawner maskClerk(Spec spec) {
        return citizen(spec, "bratavo.maskmaker", "");
    }

    /** Spawns the citizen, then links them to nearby relatives and housemates. Tagged
     *  citizens keep to a small home radius. */
    private static Spawner citizen(Spec spec, String tag, String address) {
        return (level, x, y, z, yaw) -> {
            CitizenEntity citizen = ModEntities.CITIZEN.method_5883(level.method_8410());
            // With no entity created, nothing is spawned and no links are made.
            if (citizen == null) return;
            class_2338 homePos = class_2338.method_49637(x, y, z);
            citizen.method_5808(x, y, z, yaw, 0.0F);
            citizen.method_5847(yaw);
            citizen.method_5636(yaw);
            citizen.method_5943(level, level.method_8404(homePos), class_3730.field_16474, null);
            citizen.setLook(CitizenLooks.of(spec.female(), spec.outfit(), citizen.method_59922()));
            if (!spec.name().isEmpty()) {
                citizen.method_5665(class_2561.method_43470(spec.name()));
                citizen.method_5880(false);
            }
            if (tag != null) citizen.method_5780(tag);
            citizen.setRole(inferRole(spec, tag));
            String family = CitizenEntity.extractFamilyName(spec.name());
            // Tagged staff keep to a radius of 2 around their counter, while everyone else gets
            // 56.
            if (tag != null) citizen.setHomeIdentity(homePos, 2, address, family);
            else citizen.setHomeIdentity(homePos, 56, address, family);
            citizen.method_5971();
            level.method_30771(citizen);
            // With neither a family name nor an address there is nothing to match, so the search
            // is skipped.
            if (family.isEmpty() && (address == null || address.isEmpty())) return;
            // The search runs after the citizen is added; the filter excludes the citizen itself.
            // Only citizens spawned earlier, within 10 blocks sideways and 6 up or down, are
            // linked.
            for (CitizenEntity mate : level.method_8410().method_8390(CitizenEntity.class,
                    new class_238(homePos).method_1009(10.0, 6.0, 10.0), c -> c != citizen && c.method_5805())) {
                boolean sameAddr = address != null && !address.isEmpty() && address.equals(mate.getHomeAddress());
                boolean sameFamily = !family.isEmpty() && family.equals(mate.getFamilyName());
                // A shared family takes precedence. Relatives at the same address become relatives
                // only and are not also remembered as housemates. Every link is set on both sides.
                if (sameFamily) {
                    citizen.addRelative(mate);
                    mate.addRelative(citizen);
                } else if (sameAddr) {
                    citizen.remember(mate, 2);
                    mate.remember(citizen, 2);
                }
            }
        };
    }

    /** Any counter tag forces CLERK. Otherwise age 60 and up means ELDER, 24 and under
     *  STUDENT, a work outfit OFFICE_WORKER, and anyone else is a RESIDENT. */
    private static com.bratavo.entity.ai.NpcMemory.CitizenRole inferRole(Spec spec, String tag) {
        // The tag is checked first, so an elderly clerk stays CLERK. The outfit is only consulted
        // for ages 25 to 59.
        if (tag != null) return com.bratavo.entity.ai.NpcMemory.CitizenRole.CLERK;
        if (spec.age() >= 60) return com.bratavo.entity.ai.NpcMemory.CitizenRole.ELDER;
        if (spec.age() <= 24) return com.bratavo.entity.ai.NpcMemory.CitizenRole.STUDENT;
        // Some ids appear in both casual and work lists, such as f_peacoat_0, f_long_0, f_long_1
        // and f_blouse_0. A woman who picked them as casual wear still becomes OFFICE_WORKER here.
        for (String w : MALE_WORK) if (w.equals(spec.outfit())) return com.bratavo.entity.ai.NpcMemory.CitizenRole.OFFICE_WORKER;
        for (String w : FEMALE_WORK) if (w.equals(spec.outfit())) return com.bratavo.entity.ai.NpcMemory.CitizenRole.OFFICE_WORKER;
        return com.bratavo.entity.ai.NpcMemory.CitizenRole.RESIDENT;
    }

    /** A customer seated on the stool at the spawn point, with a {@link SeatEntity}
     *  under them and the stool as home. */
    static Spawner customer(boolean female, String outfit) {
        return (level, x, y, z, yaw) -> {
            CitizenEntity citizen = ModEntities.CITIZEN.method_5883(level.method_8410());
            if (citizen == null) return;
            class_2338 stool = class_2338.method_49637(x, y, z);
            citizen.method_5808(x, y, z, yaw, 0.0F);
            citizen.method_5847(yaw);
            citizen.method_5636(yaw);
            citizen.method_5943(level, level.method_8404(stool), class_3730.field_16474, null);
            citizen.setLook(CitizenLooks.of(female, outfit, citizen.method_59922()));
            // Unlike citizen(), no name, tag, role or neighbour links are set. The stool is home
            // with radius 7.
            citizen.setHome(stool, 7);
            citizen.method_5971();
            SeatEntity.seatNew(level, stool, citizen);
        };
    }

    /** A seated customer like {@link #customer} who is secretly a ghoul. */
    static Spawner patron(boolean female, String outfit) {
        return (level, x, y, z, yaw) -> {
            CitizenEntity citizen = ModEntities.CITIZEN.method_5883(level.method_8410());
            if (citizen == null) return;
            class_2338 stool = class_2338.method_49637(x, y, z);
            citizen.method_5808(x, y, z, yaw, 0.0F);
            citizen.method_5847(yaw);
            citizen.method_5636(yaw);
            citizen.method_5943(level, level.method_8404(stool), class_3730.field_16474, null);
            citizen.setLook(CitizenLooks.of(female, outfit, citizen.method_59922()));
            citizen.setHome(stool, 7);
            // This one call is the only difference from customer.
            citizen.setSecretGhoul(true);
            citizen.method_5971();
            SeatEntity.seatNew(level, stool, citizen);
        };
    }

    /** A student aged 19 to 23 in casual clothes. */
    static Spawner student(class_5819 random) {
        boolean f = random.method_43056();
        // Ages 19 to 23 always fall under inferRole's STUDENT threshold.
        return citizen(f, pick(random, f ? FEMALE_CASUAL : MALE_CASUAL), 19 + random.method_43048(5));
    }

    /** A persistent mob of the given type placed at the spawn point. */
    static Spawner mob(class_1299<? extends class_1308> type) {
        return (level, x, y, z, yaw) -> {
            class_1308 mob = type.method_5883(level.method_8410());
            if (mob == null) return;
            mob.method_5808(x, y, z, yaw, 0.0F);
            mob.method_5847(yaw);
            mob.method_5943(level, level.method_8404(class_2338.method_49637(x, y, z)),
                    class_3730.field_16474, null);
            mob.method_5971();
            level.method_30771(mob);
        };
    }

    /** An Aogiri guard posted at the spawn point. */
    static Spawner aogiri(boolean officer) {
        return (level, x, y, z, yaw) -> {
            GhoulEntity ghoul = ModEntities.GHOUL.method_5883(level.method_8410());
            if (ghoul == null) return;
            ghoul.method_5808(x, y, z, yaw, 0.0F);
            ghoul.method_5847(yaw);
            ghoul.method_5636(yaw);
            // The block at the spawn point becomes the guard's post.
            ghoul.becomeLairGuard(officer, class_2338.method_49637(x, y, z));
            level.method_30771(ghoul);
        };
    }

    /** An Aogiri guard posted at the spawn point and seated there on a {@link SeatEntity}. */
    static Spawner aogiriSeated(boolean officer) {
        return (level, x, y, z, yaw) -> {
            GhoulEntity ghoul = ModEntities.GHOUL.method_5883(level.method_8410());
            if (ghoul == null) return;
            class_2338 seatPos = class_2338.method_49637(x, y, z);
            ghoul.method_5808(x, y, z, yaw, 0.0F);
            ghoul.method_5847(yaw);
            ghoul.method_5636(yaw);
            ghoul.becomeLairGuard(officer, seatPos);
            SeatEntity.seatNew(level, seatPos, ghoul);
        };
    }

    /** A cat. */
    static Spawner cat() {
        return mob(class_1299.field_16281);
    }

    /** A koi: a persistent tropical fish with one of four fixed variants. */
    static Spawner koi() {
        return (level, x, y, z, yaw) -> {
            class_1474 fish = class_1299.field_6111.method_5883(level.method_8410());
            if (fish == null) return;
            fish.method_5808(x, y, z, yaw, 0.0F);
            fish.method_5847(yaw);
            // One of four fixed values, chosen with the level's random.
            int[] koiVariants = {16777472, 66048, 234882048, 67174657};
            int variant = koiVariants[level.method_8409().method_43048(koiVariants.length)];
            class_2487 tag = new class_2487();
            // The fish is written to a tag, Variant is replaced, and the tag is read back, so the
            // rest of its saved state survives the round trip.
            fish.method_5652(tag);
            tag.method_10569("Variant", variant);
            fish.method_5749(tag);
            fish.method_5971();
            level.method_30771(fish);
        };
    }

    /** A fox. */
    static Spawner shrineFox() {
        return mob(class_1299.field_17943);
    }

    /** A bee. */
    static Spawner gardenBee() {
        return mob(class_1299.field_20346);
    }

    /** Yoshimura, homed at the spawn point. */
    static Spawner yoshimura() {
        return (level, x, y, z, yaw) -> {
            YoshimuraEntity yoshimura = ModEntities.YOSHIMURA.method_5883(level.method_8410());
            if (yoshimura == null) return;
            yoshimura.method_5808(x, y, z, yaw, 0.0F);
            yoshimura.method_5847(yaw);
            yoshimura.method_5636(yaw);
            // Yaw is stored with the home as well as applied above.
            yoshimura.setHome(class_2338.method_49637(x, y, z), yaw);
            level.method_30771(yoshimura);
        };
    }
}
