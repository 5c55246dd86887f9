// Stand-in for Minecraft's class_1829 (a sword), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1829 extends class_1792 {
    public class_1829(class_1834 material, class_1792.class_1793 settings) {
        super(settings.maxDamage(material.durability()));
    }

    public static class_9285 method_57394(class_1834 material, int attackDamage, float attackSpeed) {
        return new class_9285(attackDamage + material.attackDamage(), attackSpeed);
    }

    @Override
    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        stack.method_7970(1, attacker, class_1304.field_6173);
        return true;
    }
}
