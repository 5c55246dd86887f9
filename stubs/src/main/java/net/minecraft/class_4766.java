// Stand-in for Minecraft's class_4766 (a biome source that picks biomes by climate noise), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.List;
import java.util.stream.Stream;

// Holds its biomes, the preset it was made from (if any) and the climate lookup that picks a
// biome for a quart position from the noise sampler.
public class class_4766 extends class_1966 {
    public interface Lookup {
        class_6880<class_1959> at(int quartX, int quartY, int quartZ, class_6544.class_6552 sampler);
    }

    private final class_5321<class_8197> preset;
    private final List<class_6880<class_1959>> biomes;
    private final Lookup lookup;

    public class_4766(class_5321<class_8197> preset, List<class_6880<class_1959>> biomes, Lookup lookup) {
        this.preset = preset;
        this.biomes = List.copyOf(biomes);
        this.lookup = lookup;
    }

    public boolean method_38168(class_5321<class_8197> key) {
        return preset != null && preset.equals(key);
    }

    @Override
    protected Stream<class_6880<class_1959>> method_49494() {
        return biomes.stream();
    }

    @Override
    public class_6880<class_1959> method_38109(int quartX, int quartY, int quartZ, class_6544.class_6552 sampler) {
        return lookup.at(quartX, quartY, quartZ, sampler);
    }
}
