/*
 * Corpse entity that a kill leaves behind: leave spawns it behind the dead entity, copies the
 * body's look, outfit texture and ghoul flag into synced tracker values, and records the killer's
 * UUID. A ghoul player either cuts flesh off it or chews it. A cut needs a human body and a full,
 * non-creative hunger bar. Chewing counts bites in CHEWED until CHEWS bites make a mouthful, and
 * NPC ghouls take a whole mouthful at once through scavengeFromNpc. Every path ends in consume,
 * which counts LEFT down and removes the corpse at zero. Each tick applies gravity and drag, and
 * on the server the tick discards the corpse after LIFETIME and clears a stalled chew count.
 */
package com.bratavo.entity;

import com.bratavo.ccg.Wanted;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.GhoulDiet;
import com.bratavo.ghoul.GhoulEvents;
import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.KaguneMotion;
import com.bratavo.registry.ModEntities;
import com.bratavo.registry.ModItems;
import com.bratavo.registry.ModParticles;
import com.bratavo.registry.ModSounds;

import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.jetbrains.annotations.Nullable;

/** A body left behind by a kill. Ghouls can cut flesh from it or eat it mouthful by mouthful, and it rots away after a while. */
public class CorpseEntity extends class_1297 implements Animated {
    /**
     * Mouthfuls a fresh corpse holds; each cut, completed chew or NPC scavenge spends one.
     */
    public static final int MOUTHFULS = 4;
    /**
     * Bites per mouthful; chewed() divides the stored bite count by this, so 3 stored bites read
     * as 0.75.
     */
    public static final int CHEWS = 4;
    /**
     * Age in ticks after which the server discards the corpse, two minutes at 20 ticks per second;
     * the saved Age carries this clock across reloads.
     */
    private static final int LIFETIME = 2400;
    /** Set on corpses left by a kill. */
    private static final class_2940<Boolean> FALLING = class_2945.method_12791(CorpseEntity.class, class_2943.field_13323);

    /** How far behind the dead body the corpse is placed. */
    public static final double BACK = 0.9375;

    /**
     * Appearance variant copied from a citizen or ghoul, or picked at random for any other body.
     */
    private static final class_2940<Integer> LOOK = class_2945.method_12791(CorpseEntity.class, class_2943.field_13327);
    /**
     * Mouthfuls remaining, starting at MOUTHFULS and counted down by consume.
     */
    private static final class_2940<Integer> LEFT = class_2945.method_12791(CorpseEntity.class, class_2943.field_13327);
    /**
     * Bites into the current mouthful, kept between 0 and CHEWS - 1; reset on the bite that
     * finishes a mouthful or when chewing stalls for over 12 ticks.
     */
    private static final class_2940<Integer> CHEWED = class_2945.method_12791(CorpseEntity.class, class_2943.field_13327);
    /**
     * Outfit texture path from skinOf, an empty string when the body had no special outfit.
     */
    private static final class_2940<String> SKIN = class_2945.method_12791(CorpseEntity.class, class_2943.field_13326);
    /**
     * True when the body was a GhoulEntity; such corpses cannot be cut and feed through the
     * cannibal mouthful path.
     */
    private static final class_2940<Boolean> GHOUL = class_2945.method_12791(CorpseEntity.class, class_2943.field_13323);

    /**
     * World time of the last accepted bite, used for the 3-tick bite gap and the 12-tick stall
     * reset; not saved.
     */
    private long lastChew;
    /**
     * Kept on the server side and in saved data only, not in the synced tracker.
     */
    @Nullable private UUID killerId;
    /**
     * Persisted in saved data and read only through found().
     */
    private boolean found;
    /**
     * World time of the last cut, enforcing a 12-tick gap between cuts; not saved.
     */
    private long lastCut;

    public CorpseEntity(class_1299<? extends CorpseEntity> type, class_1937 level) {
        super(type, level);
        field_23807 = true;
    }

    /** Spawns a corpse behind a dead entity, remembering who killed it, and removes the body unless it is a player. */
    public static void leave(class_3218 level, class_1309 dead) {
        CorpseEntity corpse = new CorpseEntity(ModEntities.CORPSE, level);
        // Mobs use their body yaw so the corpse lines up with the torso; other living entities
        // such as players use their head yaw.
        float yaw = dead instanceof class_1308 mob ? mob.field_6283 : dead.method_36454();
        // Offset opposite the facing: yaw 0 gives bx = 0, bz = -0.9375, and yaw 90 gives bx =
        // 0.9375, bz ≈ 0.
        double bx = Math.sin(yaw * Math.PI / 180.0) * BACK;
        double bz = -Math.cos(yaw * Math.PI / 180.0) * BACK;
        corpse.method_5814(dead.method_23317() + bx, dead.method_23318(), dead.method_23321() + bz);
        // If the corpse's box does not fit at the offset spot, fall back to the dead entity's own
        // position.
        if (!level.method_8587(corpse, corpse.method_5829())) corpse.method_5814(dead.method_23317(), dead.method_23318(), dead.method_23321());
        corpse.method_36456(yaw);
        // Starts at rest; tick then adds gravity.
        corpse.method_18799(class_243.field_1353);
        corpse.field_6011.method_12778(FALLING, true);
        corpse.field_6011.method_12778(LOOK, dead instanceof CitizenEntity citizen ? citizen.getLook()
            : dead instanceof GhoulEntity ghoul ? ghoul.getLook() : CitizenLooks.random(level.method_8409()));
        corpse.field_6011.method_12778(SKIN, skinOf(dead));
        corpse.field_6011.method_12778(GHOUL, dead instanceof GhoulEntity);
        class_1309 killer = dead.method_6124();
        // A null attacker leaves killerId null.
        corpse.killerId = killer != null ? killer.method_5667() : null;
        level.method_8649(corpse);
        // Non-player bodies are removed at once so only the corpse remains; a player is not
        // removed here.
        if (!(dead instanceof class_1657)) dead.method_5650(class_1297.class_5529.field_26998);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        // LEFT starts full, so a corpse loaded without a Left tag still holds MOUTHFULS.
        builder.method_56912(LOOK, 0);
        builder.method_56912(LEFT, MOUTHFULS);
        builder.method_56912(CHEWED, 0);
        builder.method_56912(SKIN, "");
        builder.method_56912(GHOUL, false);
        builder.method_56912(FALLING, false);
    }

    public boolean falling() {
        return field_6011.method_12789(FALLING);
    }

    public boolean ofGhoul() {
        return field_6011.method_12789(GHOUL);
    }

    /** Texture path for the dead entity's outfit, or empty when it has none. */
    public static String skinOf(class_1309 dead) {
        if (dead instanceof InvestigatorEntity investigator)
            return "textures/entity/ccg/investigator_" + Math.floorMod(investigator.getRank().ordinal(), 6) + "_" + Math.floorMod(investigator.getFace(), 3) + ".png";
        if (dead instanceof GhoulEntity ghoul) {
            AnteikuStaff staff = ghoul.staff();
            // Anteiku staff get their staff texture before the boss and Aogiri checks run.
            if (staff != null) return "textures/entity/ghoul/" + staff.id + ".png";
            // The boss texture depends on whether its kakuja is out at death.
            if (ghoul.isBoss()) return ghoul.kaguneKakuja() ? "textures/entity/ghoul/yamori_bare.png" : "textures/entity/ghoul/yamori.png";
            if (ghoul.tier() == GhoulEntity.Tier.AOGIRI) {
                // Aogiri ghouls at kagune level 30 or more get the officer robe; level 30 with
                // look 4 gives aogiri_officer_1.png.
                String robe = ghoul.kaguneLevel() >= 30 ? "aogiri_officer_" : "aogiri_";
                return "textures/entity/ghoul/" + robe + Math.floorMod(ghoul.getLook(), 3) + ".png";
            }
        }
        return "";
    }

    public String skin() {
        return field_6011.method_12789(SKIN);
    }

    public int getLook() {
        return field_6011.method_12789(LOOK);
    }

    public int left() {
        return field_6011.method_12789(LEFT);
    }

    public float chewed() {
        // Ranges from 0 to 0.75, since CHEWED is reset instead of being stored at CHEWS.
        return field_6011.method_12789(CHEWED) / (float) CHEWS;
    }

    @Override
    public String loopAnimation(boolean moving) {
        // Null whether moving or not, so the corpse has no looping animation.
        return null;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Adds 0.04 of downward speed per tick unless gravity is off, then moves with collision
        // and damps the speed: 60% of horizontal and 98% of vertical speed remain each tick.
        if (!method_5740()) method_18799(method_18798().method_1031(0, -0.04, 0));
        method_5784(class_1313.field_6308, method_18798());
        method_18799(method_18798().method_18805(0.6, 0.98, 0.6));
        // Movement runs on both sides; lifetime removal and the chew reset are server-only.
        if (method_37908().field_9236) return;
        if (field_6012 > LIFETIME) {
            method_31472();
            return;
        }
        // If no bite landed for more than 12 ticks, the partial mouthful is lost and counting
        // starts over.
        if (field_6011.method_12789(CHEWED) > 0 && method_37908().method_8510() - lastChew > 12) field_6011.method_12778(CHEWED, 0);
    }

    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        // Off-hand use passes, so each click is handled once, by the main hand.
        if (hand != class_1268.field_5808) return class_1269.field_5811;
        GhoulData data = Kagune.data(player);
        if (!data.isGhoul()) return class_1269.field_5811;
        // On the client, or for a non-server player, report success without acting; only the
        // server copy changes the corpse.
        if (!(player instanceof class_3222 eater) || !(method_37908() instanceof class_3218 level)) return class_1269.field_5812;

        long now = level.method_8510();
        // A ghoul that isn't hungry cuts a piece of flesh off a human body instead of eating it.
        if (!ofGhoul() && !player.method_7344().method_7587() && !player.method_7337()) {
            // Clicks inside the 12-tick gap still report consumed but do nothing.
            if (now - lastCut < 12) return class_1269.field_21466;
            lastCut = now;
            class_1799 meat = new class_1799(ModItems.HUMAN_FLESH);
            // If the inventory can't take the flesh, it is dropped at the player instead.
            if (!player.method_31548().method_7394(meat)) player.method_7328(meat, false);
            level.method_43128(null, method_23317(), method_23318(), method_23321(), ModSounds.FEED_TEAR, class_3419.field_15248, 0.8F, 1.1F);
            eater.method_7353(class_2561.method_43471("message.bratavo.cut_piece"), true);
            spatter(level, 6);
            // A cut spends a whole mouthful, the same as a finished chew.
            consume(level);
            return class_1269.field_21466;
        }
        // Otherwise the body is chewed: every CHEWS bites make one mouthful.
        if (now - lastChew < 3) return class_1269.field_21466;
        lastChew = now;
        int chewed = field_6011.method_12789(CHEWED) + 1;
        // Only the first bite of each mouthful broadcasts the FEED motion and calls horror, so
        // these don't repeat on every bite.
        if (chewed == 1) {
            Kagune.broadcastMotion(eater, KaguneMotion.FEED);
            CitizenEntity.horror(level, eater);
        }

        // The first bite plays the tearing sound and later bites play the plain feed sound, at a
        // random pitch from 0.9 to 1.1.
        level.method_43128(null, eater.method_23317(), eater.method_23320() - 0.1, eater.method_23321(), chewed == 1 ? ModSounds.FEED_TEAR : ModSounds.FEED, class_3419.field_15248, 1.0F, 0.9F + field_5974.method_43057() * 0.2F);
        spatter(level, 4);
        // Bites 1 to 3 are stored, and the method returns; the fourth falls through to finish the
        // mouthful.
        if (chewed < CHEWS) {
            field_6011.method_12778(CHEWED, chewed);
            return class_1269.field_21466;
        }
        field_6011.method_12778(CHEWED, 0);
        level.method_43128(null, eater.method_23317(), eater.method_23320(), eater.method_23321(), ModSounds.GULP, class_3419.field_15248, 0.8F, 0.9F + field_5974.method_43057() * 0.15F);
        if (ofGhoul()) GhoulDiet.cannibalMouthful(eater, data);
        else GhoulDiet.mouthful(eater, data);
        // Healing grows with ghoul level: at level 20 it mends 4 + 20 × 0.1 = 6.
        GhoulEvents.mend(eater, data, 4f + data.getLevel() * 0.1f);
        // Only finished mouthfuls register a crime; single bites and cuts do not.
        Wanted.crime(eater, 3, null);
        // Marks the last mouthful with an extra sound, played before consume removes the body.
        if (left() <= 1) level.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_19149, class_3419.field_15248, 0.6F, 0.7F);
        consume(level);
        return class_1269.field_21466;
    }

    /** Lets an NPC ghoul eat a whole mouthful at once; false if the corpse or the eater is gone. */
    public boolean scavengeFromNpc(class_3218 level, GhoulEntity eater) {
        // No cooldown or bite counting here: one call takes a full mouthful.
        if (!method_5805() || left() <= 0 || eater == null || !eater.method_5805()) return false;
        CitizenEntity.horror(level, eater);
        level.method_43128(null, eater.method_23317(), eater.method_23320() - 0.1, eater.method_23321(), ModSounds.FEED_TEAR, class_3419.field_15251, 0.85F, 0.9F + field_5974.method_43057() * 0.2F);
        spatter(level, 6);
        level.method_43128(null, eater.method_23317(), eater.method_23320(), eater.method_23321(), ModSounds.GULP, class_3419.field_15251, 0.7F, 0.9F + field_5974.method_43057() * 0.15F);
        // The NPC heals a flat 6 instead of going through the player diet and mend.
        eater.method_6025(6f);
        consume(level);
        return true;
    }

    @Nullable
    public UUID killerId() {
        return killerId;
    }

    public boolean found() {
        return found;
    }

    /** Marks the corpse as discovered. */
    public void markFound() {
        found = true;
    }

    private void consume(class_3218 level) {
        // LEFT 2 becomes 1 and is stored; LEFT 1 becomes 0, so the corpse bursts into 16 blood
        // drops, drops a stack of 1 or 2 items and is discarded.
        int left = left() - 1;
        if (left > 0) {
            field_6011.method_12778(LEFT, left);
            return;
        }
        spatter(level, 16);
        method_5775(new class_1799(class_1802.field_8606, 1 + field_5974.method_43048(2)));
        method_31472();
    }

    private void spatter(class_3218 level, int count) {
        level.method_14199(ModParticles.BLOOD_DROP, method_23317(), method_23318() + 0.3, method_23321(), count, 0.35, 0.12, 0.35, 0.12);
        // Flesh bits are a third of the blood count, at least one: 4 gives 1, 6 gives 2 and 16
        // gives 5.
        level.method_14199(ModParticles.FLESH_BIT, method_23317(), method_23318() + 0.3, method_23321(), Math.max(1, count / 3), 0.3, 0.1, 0.3, 0.1);
    }

    @Override
    public boolean method_5863() {
        return true;
    }

    @Override
    public boolean method_5732() {
        return false;
    }

    @Override
    protected void method_5749(class_2487 tag) {
        field_6011.method_12778(LOOK, tag.method_10550("Look"));
        field_6011.method_12778(GHOUL, tag.method_10577("Ghoul"));
        field_6011.method_12778(SKIN, tag.method_10558("Skin"));
        // Left is clamped to at least 1 so a loaded corpse never sits at zero mouthfuls; without
        // the tag, the default MOUTHFULS stays.
        if (tag.method_10545("Left")) field_6011.method_12778(LEFT, Math.max(1, tag.method_10550("Left")));
        // Restoring Age keeps the LIFETIME countdown going across saves.
        field_6012 = tag.method_10550("Age");
        // Killer is read only if stored as a UUID; otherwise it is null.
        killerId = tag.method_25928("Killer") ? tag.method_25926("Killer") : null;
        found = tag.method_10577("Found");
    }

    @Override
    protected void method_5652(class_2487 tag) {
        tag.method_10569("Look", getLook());
        tag.method_10556("Ghoul", ofGhoul());
        tag.method_10582("Skin", skin());
        tag.method_10569("Left", left());
        tag.method_10569("Age", field_6012);
        // Killer is omitted when null, which matches the presence check on load.
        if (killerId != null) tag.method_25927("Killer", killerId);
        tag.method_10556("Found", found);
    }
}
