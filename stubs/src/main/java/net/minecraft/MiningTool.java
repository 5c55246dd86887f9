// Part of the stand-in for Minecraft's tools: an item of a tool material that mines the blocks of one
// minecraft:mineable/* block tag at its material's speed and, where its tier allows, gets their drops;
// written for this stand-in, not Minecraft's code.
package net.minecraft;

class MiningTool extends class_1792 {
    private final class_1834 material;
    private final class_6862<class_2248> mineable;

    MiningTool(class_1834 material, String kind, class_1792.class_1793 settings) {
        super(settings.maxDamage(material.durability()));
        this.material = material;
        this.mineable = class_6862.method_40092(class_7924.field_41254, class_2960.method_60655("minecraft", "mineable/" + kind));
    }

    float speed(class_2680 state) {
        return state.method_26164(mineable) ? material.miningSpeed() : 1.0F;
    }

    boolean suits(class_2680 state) {
        return state.method_26164(mineable) && !state.method_26164(material.incorrect());
    }
}
