// Stand-in for Minecraft's class_4766 (a biome source that picks biomes by climate noise), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

// Built from a registered parameter list: a quart position takes the biome whose climate point lies nearest the sampler's climate there.
public class class_4766 extends class_1966 {
    private final class_6880<class_8197> parameters;
    private List<class_8197.Entry> entries;

    public class_4766(class_6880<class_8197> parameters) {
        this.parameters = parameters;
    }

    private List<class_8197.Entry> entries() {
        if (entries == null) entries = parameters.comp_349().entries();
        return entries;
    }

    public boolean method_38168(class_5321<class_8197> key) {
        return parameters.method_40225(key);
    }

    @Override
    protected Stream<class_6880<class_1959>> method_49494() {
        return entries().stream().map(class_8197.Entry::biome);
    }

    @Override
    public class_6880<class_1959> method_38109(int quartX, int quartY, int quartZ, class_6544.class_6552 sampler) {
        class_6544.Point climate = sampler.at(quartX, quartZ);
        return entries().stream().min(Comparator.comparingDouble(e -> e.point().distanceSq(climate))).orElseThrow().biome();
    }
}
