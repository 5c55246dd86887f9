// Stand-in for Minecraft's class_1834 (the vanilla tool materials), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_1834 {
    WOOD(59, 0.0f, 2.0f, "wooden"),
    STONE(131, 1.0f, 4.0f, "stone"),
    field_8930(250, 2.0f, 6.0f, "iron"),
    DIAMOND(1561, 3.0f, 8.0f, "diamond"),
    NETHERITE(2031, 4.0f, 9.0f, "netherite");

    private final int durability;
    private final float attackDamage;
    private final float miningSpeed;
    private final String tier;

    class_1834(int durability, float attackDamage, float miningSpeed, String tier) {
        this.durability = durability;
        this.attackDamage = attackDamage;
        this.miningSpeed = miningSpeed;
        this.tier = tier;
    }

    public int durability() {
        return durability;
    }

    public float attackDamage() {
        return attackDamage;
    }

    public float miningSpeed() {
        return miningSpeed;
    }

    // the blocks too hard for this tier to get their drops: the block tag minecraft:incorrect_for_<tier>_tool
    public class_6862<class_2248> incorrect() {
        return class_6862.method_40092(class_7924.field_41254, class_2960.method_60655("minecraft", "incorrect_for_" + tier + "_tool"));
    }
}
