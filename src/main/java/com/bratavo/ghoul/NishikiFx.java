package com.bratavo.ghoul;

import com.bratavo.registry.ModSounds;

import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

/**
 * Server-side effects and sounds for the Nishiki kagune's moves: meshes, slashes,
 * rings, block debris and camera shake.
 */
public final class NishikiFx {
    private NishikiFx() {}

    /**
     * Colours are packed as 0xRRGGBB.
     */
    static final int CUT = 0x8A3FC0;  // slash colour
    static final int RING = 0x1E0A26; // ground ring colour
    static final int BONE = 0xE8DCC8; // bone pale

    // ---- shared voices ------------------------------------------------------

    private static void play(class_3218 level, class_243 at, class_3414 sound, float volume, float pitch) {
        // The null first argument excludes no player, so the caster hears the sound too.
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, sound, class_3419.field_15248,
                volume, pitch);
    }

    /** Shakes nearby players' cameras, weaker with distance but never below 30%. */
    private static void shake(class_3218 level, class_243 at, double radius, float strength) {
        // The search box is a cube, so players in its corners can be farther away than radius;
        // their falloff floors at 0.3. With radius 6, a player 3 away gets half strength and one 5
        // away gets 0.3.
        for (class_3222 player : level.method_18467(class_3222.class,
                new class_238(at, at).method_1014(radius))) {
            double dist = player.method_19538().method_1022(at);
            Impact.shake(player, strength * (float) Math.max(0.3, 1.0 - dist / radius));
        }
    }

    /** A burst of particles of the block underfoot, unless it is air. */
    private static void debris(class_3218 level, class_243 at, int count, double spread) {
        // Sampling 0.2 below the point finds the block being stood on, even when the point sits
        // exactly on its top face. Particles start 0.1 above the point, with vertical spread 0.12
        // and speed 0.15.
        class_2680 ground = level.method_8320(class_2338.method_49637(at.field_1352, at.field_1351 - 0.2, at.field_1350));
        if (!ground.method_26215()) {
            level.method_14199(new class_2388(class_2398.field_11217, ground),
                    at.field_1352, at.field_1351 + 0.1, at.field_1350, count, spread, 0.12, spread, 0.15);
        }
    }

    private static float jitter(class_3218 level) {
        // Pitch falls in [0.94, 1.06), so repeated sounds do not play identically.
        return 0.94f + level.field_9229.method_43057() * 0.12f;
    }

    /** A venom mesh bloom at a random yaw. */
    public static void venom(class_3218 level, class_243 at, float scale) {
        // Mesh 28 is also used by markBurst.
        Fx.mesh(level, 28, at, level.field_9229.method_43057() * 360f, 0f, 0f, scale, 7);
    }

    // ---- base cues -----------------------------------------------------------

    /** The strike begins: the Kagune lunges. */
    public static void biteLunge(class_3218 level, class_243 at) {
        play(level, at, ModSounds.NISHIKI_BITE_LUNGE, 1.3f, jitter(level));
    }

    /** The bite lands: jaws mesh, slash, venom and a light shake. */
    public static void bite(class_3218 level, class_243 mouth, float yaw, float pitch) {
        Fx.mesh(level, 21, mouth, yaw, pitch, 0f, 1.9f, 8);
        Fx.slash(level, CUT, mouth, yaw, 90f, 1.6f);
        venom(level, mouth, 1.2f);
        play(level, mouth, ModSounds.NISHIKI_BITE, 1.5f, jitter(level));
        play(level, mouth, ModSounds.NISHIKI_CHITIN, 0.9f, 0.65f);
        shake(level, mouth, 6.0, 0.25f);
    }

    // ---- pincers -------------------------------------------------------------

    /** The pincers open. */
    public static void pincerOpen(class_3218 level, class_243 at) {
        play(level, at, ModSounds.NISHIKI_PINCER_OPEN, 1.2f, jitter(level));
    }

    /** A pincer mesh shot out along the given yaw and pitch. */
    public static void pincerShot(class_3218 level, class_243 from, float yaw, float pitch, float reach) {
        Fx.mesh(level, 22, from, yaw, pitch, 0f, reach, 6);
    }

    /** The pincer snaps shut on air. */
    public static void pincerMiss(class_3218 level, class_243 at) {
        play(level, at, ModSounds.NISHIKI_PINCER_CLAMP, 0.9f, 1.35f);
    }

    /** The pincer clamps on a target: crunch, slash, venom and shake. */
    public static void pincerClamp(class_3218 level, class_243 center) {
        play(level, center, ModSounds.NISHIKI_PINCER_CLAMP, 1.6f, jitter(level));
        play(level, center, ModSounds.NISHIKI_CLAW, 1.0f, 0.7f);
        Fx.slash(level, CUT, center, level.field_9229.method_43057() * 360f, 60f, 1.4f);
        venom(level, center, 1.0f);
        shake(level, center, 6.0, 0.3f);
    }

    /** One squeeze of the hold; the pitch rises with each one. */
    public static void pincerSqueeze(class_3218 level, class_243 center, int tick) {
        // Pitch grows by 0.06 per tick with no cap: tick 0 gives 0.9 and tick 5 gives 1.2.
        play(level, center, ModSounds.NISHIKI_PINCER_SQUEEZE, 1.1f, 0.9f + 0.06f * tick);
        venom(level, center, 0.8f);
    }

    /** The held target is flung. */
    public static void pincerFling(class_3218 level, class_243 center) {
        play(level, center, ModSounds.NISHIKI_PINCER_FLING, 1.3f, jitter(level));
    }

    // ---- snake ---------------------------------------------------------------

    /** The mass hisses underfoot. */
    public static void snakeStep(class_3218 level, class_243 feet, float yaw) {
        play(level, feet, ModSounds.NISHIKI_SNAKE_STEP, 1.2f, jitter(level));
        Fx.mesh(level, 26, feet.method_1031(0.0, 0.05, 0.0), yaw, 0f, 0f, 1.2f, 8);
    }

    /** The sweep whips through: a wide flat swipe. */
    public static void snakeSweep(class_3218 level, class_243 feet, float yaw) {
        Fx.mesh(level, 24, feet.method_1031(0.0, 0.1, 0.0), yaw, 0f, 0f, 3.0f, 6);
        play(level, feet, ModSounds.NISHIKI_SNAKE_SWEEP, 1.3f, jitter(level));
    }

    // ---- shears ----------------------------------------------------------------

    /** The paired blades open. */
    public static void shearsOpen(class_3218 level, class_243 at) {
        play(level, at, ModSounds.NISHIKI_SHEARS_OPEN, 1.2f, jitter(level));
    }

    /** One snip of the shears; the second one is larger and heavier. */
    public static void snip(class_3218 level, class_243 at, float yaw, boolean closing) {
        // Closing rolls the mesh 90 degrees, enlarges it, mirrors the slash angle and lowers the
        // pitch.
        Fx.mesh(level, 23, at, yaw, 0f, closing ? 90f : 0f, closing ? 2.0f : 1.6f, 7);
        Fx.slash(level, CUT, at, yaw, closing ? -35f : 35f, closing ? 2.6f : 2.1f);
        play(level, at, ModSounds.NISHIKI_SHEARS_SNIP, 1.5f, closing ? 0.8f : 1.1f);
        if (closing) {
            play(level, at, ModSounds.NISHIKI_CLAW, 0.9f, 0.75f);
            shake(level, at, 6.0, 0.3f);
        }
    }

    // ---- carapace ---------------------------------------------------------------

    /** The carapace closes: a chitin mesh, two rings and debris. */
    public static void carapace(class_3218 level, class_243 feet) {
        play(level, feet, ModSounds.NISHIKI_CHITIN, 1.6f, 0.8f);
        play(level, feet, ModSounds.NISHIKI_CARAPACE_SNAP, 1.3f, 0.6f);
        // This mesh is given 18, longer than any other mesh in this class except a mark.
        Fx.mesh(level, 25, feet.method_1031(0.0, 0.05, 0.0), level.field_9229.method_43057() * 360f, 0f, 0f, 1.9f, 18);
        Fx.ring(level, RING, feet.method_1031(0.0, 0.1, 0.0), 2.8);
        // The second ring sits one block higher and is smaller than the first.
        Fx.ring(level, RING, feet.method_1031(0.0, 1.0, 0.0), 1.6);
        debris(level, feet, 24, 1.0);
        shake(level, feet, 8.0, 0.4f);
    }

    /** The snap of the carapace clenching. */
    public static void carapaceSnap(class_3218 level, class_243 center) {
        play(level, center, ModSounds.NISHIKI_CARAPACE_SNAP, 1.3f, jitter(level));
        play(level, center, ModSounds.NISHIKI_PINCER_CLAMP, 0.8f, 1.2f);
        Fx.slash(level, CUT, center, level.field_9229.method_43057() * 360f, 50f, 1.3f);
        venom(level, center, 0.8f);
    }

    /** The stinger strikes the ground: a ring and debris. */
    public static void scorpion(class_3218 level, class_243 at) {
        play(level, at, ModSounds.NISHIKI_SCORPION, 1.6f, 1.0f);
        play(level, at, ModSounds.NISHIKI_HISS, 1.1f, 0.85f);
        Fx.ring(level, RING, at.method_1031(0.0, 0.1, 0.0), 2.2);
        debris(level, at, 18, 0.7);
        shake(level, at, 6.0, 0.3f);
    }

    // ---- scuttle ---------------------------------------------------------------

    /** One clatter step; the pitch rises with each step. */
    public static void skitter(class_3218 level, class_243 feet, float yaw, int rushSteps) {
        // Pitch has no cap: step 0 gives 1.0 and step 5 gives 1.3.
        play(level, feet, ModSounds.NISHIKI_SKITTER, 1.4f, 1.0f + 0.06f * rushSteps);
        Fx.mesh(level, 26, feet.method_1031(0.0, 0.05, 0.0), yaw, 0f, 0f, 1.6f, 10);
        debris(level, feet, 14, 0.5);
    }

    /** A crossed pair of slashes as the blades scissor in. */
    public static void skitterCut(class_3218 level, class_243 at, float yaw) {
        Fx.mesh(level, 23, at, yaw, 0f, 30f, 1.6f, 7);
        // The two slashes at plus and minus 40 degrees form the cross.
        Fx.slash(level, CUT, at, yaw, 40f, 2.4f);
        Fx.slash(level, CUT, at, yaw, -40f, 2.4f);
        venom(level, at, 1.2f);
        play(level, at, ModSounds.NISHIKI_SKITTER_CUT, 1.6f, jitter(level));
        play(level, at, ModSounds.NISHIKI_SHEARS_SNIP, 1.0f, 0.7f);
        shake(level, at, 6.0, 0.35f);
    }

    // ---- claw shot (ranged) ------------------------------------------------------

    /** The shot races out. */
    public static void clawShot(class_3218 level, class_243 from, float yaw, float pitch) {
        // This reuses the pincer mesh at a fixed reach of 2.0.
        pincerShot(level, from, yaw, pitch, 2.0f);
        play(level, from, ModSounds.NISHIKI_CLAW_SHOT, 1.2f, jitter(level));
    }

    /** The shot hits. */
    public static void clawHit(class_3218 level, class_243 at, boolean leading) {
        venom(level, at, leading ? 1.2f : 0.8f);
        play(level, at, ModSounds.NISHIKI_CLAW, 1.2f, leading ? 0.8f : 1.0f);
    }

    // ---- guillotine ---------------------------------------------------------------

    /** The guillotine lands: ground mesh, vertical slash, ring, debris and a heavy shake. */
    public static void guillotine(class_3218 level, class_243 feet, float yaw) {
        Fx.mesh(level, 27, feet.method_1031(0.0, 0.05, 0.0), yaw, 0f, 0f, 3.0f, 12);
        Fx.slash(level, CUT, feet.method_1031(0.0, 1.0, 0.0), yaw, 90f, 3.2f);
        Fx.ring(level, RING, feet.method_1031(0.0, 0.1, 0.0), 2.6);
        debris(level, feet, 30, 1.0);
        play(level, feet, ModSounds.NISHIKI_GUILLOTINE, 1.8f, jitter(level));
        play(level, feet, ModSounds.NISHIKI_CLAW, 1.1f, 0.6f);
        shake(level, feet, 10.0, 0.5f);
    }

    // ---- mark ------------------------------------------------------------------

    /** Puts a mark mesh on the target, sized to its height, for {@code dur} ticks. */
    public static void mark(class_3218 level, class_1309 target, int dur) {
        // Scale follows the target's height, so a 1.8-tall target gives about 0.99. The mesh also
        // takes the target's yaw and lasts dur ticks.
        Fx.mesh(level, 40, target.method_19538(), target.method_36454(), 0f, 0f,
                target.method_17682() * 0.55f, dur);
        play(level, target.method_19538(), ModSounds.NISHIKI_MARK, 1.2f, jitter(level));
    }

    /** The building pulse: each beat louder and higher. */
    public static void markPulse(class_3218 level, class_243 at, int beat) {
        // Beat 0 plays at volume 0.8 and pitch 0.85, and beat 3 at 1.1 and 1.06. Neither value is
        // capped.
        play(level, at, ModSounds.NISHIKI_MARK_PULSE, 0.8f + 0.1f * beat, 0.85f + 0.07f * beat);
    }

    /** The mark bursts: a venom mesh and a ring, larger and heavier when early. */
    public static void markBurst(class_3218 level, class_243 muzzle, boolean landed) {
        // A landed burst has a larger mesh, a wider ring, a fixed 0.8 pitch and a stronger shake
        // than one that did not land.
        Fx.mesh(level, 28, muzzle, level.field_9229.method_43057() * 360f, 0f, 0f, landed ? 1.8f : 1.4f, 9);
        Fx.ring(level, RING, muzzle.method_1031(0.0, -0.6, 0.0), landed ? 2.2 : 1.6);
        play(level, muzzle, ModSounds.NISHIKI_MARK_BURST, 1.5f, landed ? 0.8f : jitter(level));
        shake(level, muzzle, 6.0, landed ? 0.45f : 0.3f);
    }

    /** A flanking dash. */
    public static void flank(class_3218 level, class_243 feet) {
        play(level, feet, ModSounds.NISHIKI_FLANK, 1.4f, jitter(level));
        play(level, feet, ModSounds.NISHIKI_HISS, 0.6f, 0.7f);
    }

    public static void flankTrail(class_3218 level, class_243 feet, float yaw) {
        Fx.mesh(level, 26, feet.method_1031(0.0, 0.05, 0.0), yaw, 0f, 0f, 0.7f, 14);
        debris(level, feet, 5, 0.3);
    }

    /** The strike lands: a lighter hit, or a heavier one for the finisher. */
    public static void kick(class_3218 level, class_243 center, boolean finish) {
        play(level, center, finish ? ModSounds.NISHIKI_KICK_FINISH : ModSounds.NISHIKI_KICK_HIT,
                finish ? 1.1f : 0.85f, jitter(level));
        // Only the roll is random; yaw and pitch stay 0.
        Fx.mesh(level, 60, center, 0f, 0f, level.field_9229.method_43057() * 360f,
                finish ? 0.9f : 0.65f, 5);
        shake(level, center, 6.0, finish ? 0.35f : 0.2f);
    }

    public static void gnaw(class_3218 level, class_243 center, int tick) {
        // Pitch rises by 0.05 per tick with no cap.
        play(level, center, ModSounds.NISHIKI_FANG, 0.9f, 0.8f + 0.05f * tick);
        venom(level, center, 0.6f);
    }

    public static void drag(class_3218 level, class_243 feet) {
        play(level, feet, ModSounds.NISHIKI_SQUEEZE, 0.8f, jitter(level));
        debris(level, feet, 6, 0.3);
    }

    public static void slam(class_3218 level, class_243 feet) {
        play(level, feet, ModSounds.NISHIKI_CRUSH, 1.6f, jitter(level));
        play(level, feet, ModSounds.NISHIKI_QUAKE, 1.0f, 1.1f);
        debris(level, feet, 26, 0.8);
        Fx.ring(level, RING, feet.method_1031(0.0, 0.1, 0.0), 1.8);
        shake(level, feet, 8.0, 0.45f);
    }

    // ---- sweep cues -------------------------------------------------------------------

    public static void sweepHit(class_3218 level, class_243 center) {
        play(level, center, ModSounds.NISHIKI_SNAKE_SWEEP, 1.1f, jitter(level));
        debris(level, center, 10, 0.4);
    }

    public static void step(class_3218 level, class_243 feet) {
        play(level, feet, ModSounds.NISHIKI_SNAKE_STEP, 0.9f, jitter(level));
    }

    /** The rattle rises; the snake coils. */
    public static void coil(class_3218 level, class_243 feet) {
        play(level, feet, ModSounds.NISHIKI_RATTLE, 1.1f, 0.9f);
        play(level, feet, ModSounds.NISHIKI_HISS, 0.7f, 0.8f);
    }

    /** The coil catches: chitin on chitin. */
    public static void coilCatch(class_3218 level, class_243 at) {
        play(level, at, ModSounds.NISHIKI_CARAPACE_SNAP, 1.4f, 0.8f);
        play(level, at, ModSounds.NISHIKI_CHITIN, 1.0f, 1.2f);
        Fx.slash(level, CUT, at, level.field_9229.method_43057() * 360f, 70f, 1.2f);
    }

    // ---- fissure ------------------------------------------------------------------

    /** A step of the fissure. {@code at} is the tile's center at the ground; effects grow up to tile 6. */
    public static void fissureStep(class_3218 level, class_243 at, float yaw, int tile) {
        // Growth stops at tile 6. Tile 3 gives 1.24, and tile 6 and beyond give 1.48, so from
        // there the ring radius is about 1.70.
        float grow = 1.0f + 0.08f * Math.min(tile, 6);
        Fx.ring(level, RING, at.method_1031(0.0, 0.08, 0.0), 1.15 * grow);
        // Only odd tiles add a mesh. A negative odd tile gives -1 here and gets none.
        if ((tile % 2) == 1) {
            Fx.mesh(level, 24, at.method_1031(0.0, 0.06, 0.0), yaw, 0f, 0f, 1.35f * grow, 9);
        }
        venom(level, at.method_1031(0.0, 0.25, 0.0), 0.75f * grow);
        debris(level, at, 10, 0.45);
        // This pitch is not capped like the growth: tile 10 gives 1.05.
        play(level, at, ModSounds.NISHIKI_CHITIN, 0.9f, 0.65f + 0.04f * tile);
        if (tile == 1 || tile == 4 || tile == 8) {
            // The quake plays only on tiles 1, 4 and 8, with pitch 1.05, 1.2 and 1.4.
            play(level, at, ModSounds.NISHIKI_QUAKE, 0.85f, 1.0f + 0.05f * tile);
        }
    }
}
