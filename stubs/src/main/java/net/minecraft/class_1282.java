// Stand-in for Minecraft's class_1282 (a damage source: its type and the entities behind it), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1282 {
    private final class_6880<class_8110> type;
    private final class_1297 source;
    private final class_1297 attacker;
    private final class_243 position;

    public class_1282(class_6880<class_8110> type, class_1297 source, class_1297 attacker, class_243 position) {
        this.type = type;
        this.source = source;
        this.attacker = attacker;
        this.position = position;
    }

    public class_1282(class_6880<class_8110> type, class_1297 source, class_1297 attacker) { this(type, source, attacker, null); }

    public class_1282(class_6880<class_8110> type, class_1297 attacker) { this(type, attacker, attacker); }

    public class_1282(class_6880<class_8110> type) { this(type, null, null, null); }

    // the same source with its entities as the given level knows them, as the game's damage packet names them by id
    class_1282 seenIn(class_1937 level) {
        return new class_1282(type, source == null ? null : level.method_8469(source.method_5628()),
                attacker == null ? null : level.method_8469(attacker.method_5628()), position);
    }

    public class_1297 method_5529() { return attacker; }

    public class_1297 method_5526() { return source; }

    public class_243 method_5510() {
        if (position != null) return position;
        return source != null ? source.method_19538() : null;
    }

    public String method_5525() { return type.comp_349().comp_1242(); }

    public boolean method_48789(class_6862<class_8110> tag) { return type.method_40220(tag); }

    public boolean method_49708(class_5321<class_8110> key) { return type.method_40225(key); }

    @Override
    public String toString() { return "DamageSource (" + method_5525() + ")"; }
}
