// Stand-in for Minecraft's class_5699 (extra codecs: bounded ints), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.serialization.Codec;

public final class class_5699 {
    private class_5699() {}

    public static final Codec<Integer> field_33441 = method_48766(0, Integer.MAX_VALUE);

    public static Codec<Integer> method_48766(int min, int max) { return Codec.intRange(min, max); }
}
