// Stand-in for Minecraft's class_8109 (the factory of common damage sources for a level), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_8109 {
    private final class_2378<class_8110> registry;

    public class_8109(class_5455 registries) {
        this.registry = registries.method_30530(class_7924.field_42534);
    }

    private class_1282 create(class_5321<class_8110> key, class_1297 source, class_1297 attacker) {
        return new class_1282(registry.method_40290(key), source, attacker);
    }

    /**
     * Each call builds a new source here, whereas Minecraft hands back one cached source per level
     * for these kinds that have no attacker.
     */
    public class_1282 method_48830() { return create(class_8111.field_42345, null, null); }

    public class_1282 method_48831() { return create(class_8111.field_42330, null, null); }

    public class_1282 method_48827() { return create(class_8111.field_42332, null, null); }

    public class_1282 method_48828() { return create(class_8111.field_42329, null, null); }

    public class_1282 method_51847() { return create(class_8111.field_42343, null, null); }

    public class_1282 method_48802(class_1657 attacker) { return create(class_8111.field_42320, attacker, attacker); }

    public class_1282 method_48812(class_1309 attacker) { return create(class_8111.field_42319, attacker, attacker); }

    public class_1282 method_48800(class_1297 projectile, class_1309 attacker) { return create(class_8111.field_42360, projectile, attacker); }

    public class_1282 method_48811(class_1297 projectile, class_1297 attacker) { return create(class_8111.field_42325, projectile, attacker); }

    public class_1282 method_48803(class_1667 arrow, class_1297 attacker) { return create(class_8111.field_42339, arrow, attacker); }
}
