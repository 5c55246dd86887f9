// Stand-in for Minecraft's class_3726 (the context a block shape is asked for in: no entity, or an entity), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public final class class_3726 {
    private static final class_3726 ABSENT = new class_3726(null);
    private final class_1297 entity;

    private class_3726(class_1297 entity) { this.entity = entity; }

    public static class_3726 method_16194() { return ABSENT; }
    public static class_3726 method_16195(class_1297 entity) { return entity == null ? ABSENT : new class_3726(entity); }

    // the entity asking, or null
    public class_1297 entity() { return entity; }
}
