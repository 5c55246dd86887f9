// Stand-in for Minecraft's class_4970 (the base of every block: settings and the behaviour blocks override), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;
import java.util.function.ToIntFunction;

public abstract class class_4970 {
    static final class_265 FULL_CUBE = class_259.method_1081(0, 0, 0, 1, 1, 1);
    static final class_265 EMPTY = class_259.method_1081(0, 0, 0, 0, 0, 0);

    protected final class_2251 field_23155;

    protected class_4970(class_2251 settings) {
        this.field_23155 = settings;
    }

    protected abstract MapCodec<? extends class_2248> method_53969();

    protected static <B extends class_2248> RecordCodecBuilder<B, class_2251> method_54096() {
        return MapCodec.unit(class_2251::method_9637).forGetter(b -> b.field_23155);
    }

    public static <B extends class_2248> MapCodec<B> method_54094(Function<class_2251, B> factory) {
        return RecordCodecBuilder.mapCodec(i -> i.group(method_54096()).apply(i, factory));
    }

    /**
     * Every navigation type gets the same answer here: the state passes when it is not a full
     * cube. Minecraft instead answers the water type by whether the state's fluid is water.
     */
    protected boolean method_9516(class_2680 state, class_10 type) {
        return !state.method_26234(class_2682.field_12294, class_2338.field_10980);
    }

    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return field_23155.air ? EMPTY : FULL_CUBE;
    }

    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return field_23155.collidable ? method_9530(state, world, pos, context) : EMPTY;
    }

    protected class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighborState,
            class_1936 world, class_2338 pos, class_2338 neighborPos) {
        return state;
    }

    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state;
    }

    protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
        return state;
    }

    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.field_5811;
    }

    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos,
            class_1657 player, class_1268 hand, class_3965 hit) {
        return class_9062.field_47731;
    }

    protected void method_9588(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {
    }

    protected void method_9514(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {
        method_9588(state, world, pos, random);
    }

    protected boolean method_9542(class_2680 state) {
        return field_23155.ticksRandomly;
    }

    protected void method_9615(class_2680 state, class_1937 world, class_2338 pos, class_2680 oldState, boolean moved) {
    }

    protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        if (state.method_31709() && !state.method_27852(newState.method_26204())) {
            world.method_8544(pos);
        }
    }

    protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
        return true;
    }

    public static class class_2251 {
        class_3620 mapColor;
        class_2498 sounds = class_2498.field_11544;
        ToIntFunction<class_2680> luminance = s -> 0;
        float hardness;
        float resistance;
        boolean requiresTool;
        boolean opaque = true;
        boolean collidable = true;
        boolean air;
        boolean liquid;
        boolean replaceable;
        boolean ticksRandomly;

        public static class_2251 method_9637() {
            return new class_2251();
        }

        public static class_2251 method_9630(class_4970 block) {
            class_2251 from = block.field_23155;
            class_2251 s = new class_2251();
            s.mapColor = from.mapColor;
            s.sounds = from.sounds;
            s.luminance = from.luminance;
            s.hardness = from.hardness;
            s.resistance = from.resistance;
            s.requiresTool = from.requiresTool;
            s.opaque = from.opaque;
            s.collidable = from.collidable;
            s.air = from.air;
            s.liquid = from.liquid;
            s.replaceable = from.replaceable;
            s.ticksRandomly = from.ticksRandomly;
            return s;
        }

        public class_2251 method_31710(class_3620 color) {
            this.mapColor = color;
            return this;
        }

        public class_2251 method_9632(float strength) {
            return method_9629(strength, strength);
        }

        public class_2251 method_9629(float hardness, float resistance) {
            this.hardness = hardness;
            this.resistance = Math.max(0.0F, resistance);
            return this;
        }

        public class_2251 method_9626(class_2498 sounds) {
            this.sounds = sounds;
            return this;
        }

        public class_2251 method_29292() {
            this.requiresTool = true;
            return this;
        }

        public class_2251 method_22488() {
            this.opaque = false;
            return this;
        }

        public class_2251 method_9631(ToIntFunction<class_2680> luminance) {
            this.luminance = luminance;
            return this;
        }

        class_2251 noCollision() {
            this.collidable = false;
            this.opaque = false;
            return this;
        }

        /**
         * Unlike Minecraft's air(), which sets only the air flag, this also marks the block
         * replaceable and removes its collision.
         */
        class_2251 air() {
            this.air = true;
            this.replaceable = true;
            return noCollision();
        }

        /**
         * Unlike Minecraft's liquid(), which sets only the liquid flag, this also marks the block
         * replaceable, sets hardness 100 and removes its collision.
         */
        class_2251 liquid() {
            this.liquid = true;
            this.replaceable = true;
            this.hardness = 100.0F;
            return noCollision();
        }

        class_2251 replaceable() {
            this.replaceable = true;
            return this;
        }

        class_2251 randomTicks() {
            this.ticksRandomly = true;
            return this;
        }
    }
}
