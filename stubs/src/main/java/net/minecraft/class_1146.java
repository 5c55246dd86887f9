// Stand-in for Minecraft's class_1146 (a weighted set of sounds for one event), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1146 {
    private final List<class_1111> sounds = new ArrayList<>();

    public void method_4885(class_1111 sound) { sounds.add(sound); }

    public class_1111 method_4887(class_5819 random) {
        int total = 0;
        for (class_1111 s : sounds) total += s.method_4779();
        if (total <= 0) return null;
        int pick = random.method_43048(total);
        for (class_1111 s : sounds) {
            pick -= s.method_4779();
            if (pick < 0) return s;
        }
        return null;
    }
}
