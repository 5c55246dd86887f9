// Stand-in for Minecraft's class_1834 (the vanilla tool materials), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_1834 {
    WOOD(59, 0.0f),
    STONE(131, 1.0f),
    field_8930(250, 2.0f),
    DIAMOND(1561, 3.0f),
    NETHERITE(2031, 4.0f);

    private final int durability;
    private final float attackDamage;

    class_1834(int durability, float attackDamage) {
        this.durability = durability;
        this.attackDamage = attackDamage;
    }

    public int durability() {
        return durability;
    }

    public float attackDamage() {
        return attackDamage;
    }
}
