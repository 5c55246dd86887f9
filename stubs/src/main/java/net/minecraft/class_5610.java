// Stand-in for Minecraft's class_5610 (the definition of a model part and its children), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class class_5610 {
    private final List<class_5604> cuboids;
    private final class_5603 transform;
    private final Map<String, class_5610> children = new LinkedHashMap<>();

    class_5610(List<class_5604> cuboids, class_5603 transform) {
        this.cuboids = cuboids;
        this.transform = transform;
    }

    public class_5610 method_32117(String name, class_5606 builder, class_5603 transform) {
        class_5610 child = new class_5610(builder.cuboids(), transform);
        class_5610 old = children.put(name, child);
        if (old != null) child.children.putAll(old.children);
        return child;
    }

    public class_5610 method_32116(String name) {
        class_5610 child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    class_630 bake(int textureWidth, int textureHeight) {
        Map<String, class_630> parts = new LinkedHashMap<>();
        children.forEach((name, child) -> parts.put(name, child.bake(textureWidth, textureHeight)));
        List<class_630.class_628> baked = new ArrayList<>();
        for (class_5604 cuboid : cuboids) baked.add(cuboid.bake(textureWidth, textureHeight));
        class_630 part = new class_630(baked, parts);
        part.setDefault(transform);
        part.method_32085(transform);
        return part;
    }
}
