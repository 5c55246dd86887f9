/*
 * Family of small props that share one block class and differ by a Kind value fixed at
 * construction and written into the codec. Each kind carries a precomputed set of per-facing
 * shapes plus flags that decide collision, pathfinding, what a right-click toggles and which
 * ambient particles appear. Every kind's state has both OPEN and LIT, even if the kind never
 * changes them. Toggling happens on the server only; client-side display ticks read the synced
 * state to spawn flames or steam.
 */
package com.bratavo.block;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.class_10;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2398;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3542;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

/** Small decorative props; some kinds can be toggled lit or open, and some can be walked through. */
public class WardDecorBlock extends DecorBlock {
    public enum Kind implements class_3542 {
        KAMIDANA(2.0, 5.5, 10.5, 14.0, 15.5, 16.0),
        BONSAI(3.5, 0.0, 4.0, 12.5, 13.0, 12.0),
        TEA_SET(2.5, 0.0, 3.0, 13.5, 5.5, 13.0),
        UMBRELLA_STAND(4.0, 0.0, 4.0, 12.0, 15.0, 12.0),
        BOOK_STACK(2.5, 0.0, 3.0, 13.5, 6.0, 13.0),
        TORO_LANTERN(3.0, 0.0, 3.0, 13.0, 16.0, 13.0),
        ALLEY_CRATES(2.0, 0.0, 2.0, 14.0, 13.0, 13.5),
        POST_BOX(4.0, 0.0, 4.0, 12.0, 16.0, 12.0);

        /**
         * Built once per kind from its box by DecorBlock.rotateBox and read back through
         * DecorBlock.pickShape.
         */
        private final class_265[] shapes;
        Kind(double x1, double y1, double z1, double x2, double y2, double z2) {
            this.shapes = DecorBlock.rotateBox(x1, y1, z1, x2, y2, z2);
        }

        public class_265 shape(class_2350 facing) { return DecorBlock.pickShape(shapes, facing); }
        public boolean wallMounted() { return this == KAMIDANA; }
        /**
         * Exactly the kinds that have no collision box and report as pathfindable.
         */
        public boolean passable() { return this == KAMIDANA || this == TEA_SET || this == BONSAI || this == BOOK_STACK; }
        /**
         * Lit toggling is checked before open toggling on use, so a kind in both lists would only
         * ever switch LIT.
         */
        public boolean togglesLit() { return this == KAMIDANA || this == TORO_LANTERN; }
        public boolean togglesOpen() { return this == TEA_SET || this == UMBRELLA_STAND || this == BONSAI || this == BOOK_STACK || this == ALLEY_CRATES; }
        /**
         * TORO_LANTERN gives 12, KAMIDANA gives 7, and every other kind gives 0.
         */
        public int litLevel() { return this == TORO_LANTERN ? 12 : this == KAMIDANA ? 7 : 0; }

        @Override
        public String method_15434() {
            // The lowercase enum name is the serialized form the codec uses for the "kind" field.
            return this.name().toLowerCase(Locale.ROOT);
        }
    }

    public static final MapCodec<WardDecorBlock> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            class_3542.method_28140(Kind::values).fieldOf("kind").forGetter(WardDecorBlock::kind), method_54096()
    ).apply(i, WardDecorBlock::new));
    public static final class_2746 OPEN = class_2741.field_12537;
    public static final class_2746 LIT = class_2741.field_12548;

    private final Kind kind;

    public WardDecorBlock(Kind kind, class_4970.class_2251 settings) {
        super(settings);
        this.kind = kind;
        // Initial OPEN is true for TEA_SET, UMBRELLA_STAND, BOOK_STACK and ALLEY_CRATES, so BONSAI
        // starts closed even though it toggles open. Initial LIT is true for both lit-toggling
        // kinds.
        method_9590(this.field_10647.method_11664().method_11657(field_11177, class_2350.field_11043).method_11657(OPEN, kind == Kind.TEA_SET || kind == Kind.UMBRELLA_STAND || kind == Kind.BOOK_STACK || kind == Kind.ALLEY_CRATES).method_11657(LIT, kind == Kind.KAMIDANA || kind == Kind.TORO_LANTERN));
    }

    public Kind kind() { return kind; }

    @Override protected MapCodec<? extends class_2383> method_53969() { return CODEC; }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Keeps the parent's properties, including the facing that the default state above sets.
        super.method_9515(builder);
        builder.method_11667(OPEN, LIT);
    }

    @Override protected class_265 kindShape(class_2350 facing) { return kind.shape(facing); }

    @Override
    protected boolean method_9516(class_2680 state, class_10 type) {
        // Depends only on kind, not on OPEN, LIT or path type.
        return kind.passable();
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // Passable kinds get an empty collision box while keeping their visible outline; other
        // kinds collide with that same outline.
        return kind.passable() ? class_259.method_1073() : method_9530(state, level, pos, context);
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        if (kind.togglesLit()) {
            // State, sound and particles are changed only on the server; the client just returns
            // the result so the interaction still registers.
            if (!level.field_9236) {
                boolean next = !state.method_11654(LIT);
                level.method_8652(pos, state.method_11657(LIT, next), 3);
                // Pitch goes up to 1.15 when switching on and down to 0.85 when switching off.
                level.method_8396(null, pos, class_3417.field_26980, class_3419.field_15245, 0.45f, next ? 1.15f : 0.85f);
                if (next && level instanceof class_3218 server) server.method_14199(class_2398.field_11207, pos.method_10263() + 0.5, pos.method_10264() + 0.65, pos.method_10260() + 0.5, 4, 0.15, 0.08, 0.15, 0.005);
            }
            // Both toggle branches report success on either side, which stops further use
            // handling; POST_BOX falls through to the pass result below.
            return class_1269.method_29236(level.field_9236);
        }
        if (kind.togglesOpen()) {
            if (!level.field_9236) {
                boolean next = !state.method_11654(OPEN);
                level.method_8652(pos, state.method_11657(OPEN, next), 3);
                // BONSAI, TEA_SET, BOOK_STACK and ALLEY_CRATES each have their own sound, and
                // UMBRELLA_STAND falls to the last option.
                class_3414 sound = kind == Kind.BONSAI ? class_3417.field_28558 : kind == Kind.TEA_SET ? class_3417.field_20613 : kind == Kind.BOOK_STACK ? class_3417.field_17481 : kind == Kind.ALLEY_CRATES ? class_3417.field_14583 : class_3417.field_15226;
                level.method_8396(null, pos, sound, class_3419.field_15245, 0.5f, next ? 1.1f : 0.9f);
                // Particles are spawned only when a tea set opens, not when it closes.
                if (kind == Kind.TEA_SET && next && level instanceof class_3218 server) server.method_14199(class_2398.field_46911, pos.method_10263() + 0.5, pos.method_10264() + 0.35, pos.method_10260() + 0.5, 4, 0.08, 0.06, 0.08, 0.01);
            }
            return class_1269.method_29236(level.field_9236);
        }
        return class_1269.field_5811;
    }

    @Override
    public void method_9496(class_2680 state, class_1937 level, class_2338 pos, class_5819 random) {
        // Runs on the client each display tick; a lit lamp emits a flame on about 1 in 10 calls.
        if ((kind == Kind.KAMIDANA || kind == Kind.TORO_LANTERN) && state.method_11654(LIT) && random.method_43048(10) == 0) {
            double flameY = kind == Kind.TORO_LANTERN ? 0.62 : 0.56;
            // The lantern's flame stays centred, while the kamidana alternates at random between
            // two points 0.18 either side of the centre; z is always the block centre, whatever
            // the facing.
            double flameX = kind == Kind.TORO_LANTERN ? 0.5 : 0.5 + (random.method_43056() ? -0.18 : 0.18);
            level.method_8406(class_2398.field_27783, pos.method_10263() + flameX, pos.method_10264() + flameY, pos.method_10260() + 0.5, 0, 0.004, 0);
        } else if (kind == Kind.TEA_SET && state.method_11654(OPEN) && random.method_43048(6) == 0) {
            // An open tea set steams on about 1 in 6 calls, jittered by up to 0.07 on x and z
            // around the centre.
            level.method_8406(class_2398.field_46911, pos.method_10263() + 0.5 + (random.method_43058() - 0.5) * 0.14, pos.method_10264() + 0.28, pos.method_10260() + 0.5 + (random.method_43058() - 0.5) * 0.14, 0, 0.012, 0);
        }
    }
}
