// Stand-in for Minecraft's class_1291 (a status effect kind), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

/**
 * Holds at most one attribute modifier, its id taken from the key's last segment; Minecraft
 * effects may carry several, with caller-given ids.
 */
public class class_1291 {
    private final String translationKey;
    private final class_6880<class_1320> attribute;
    private final class_2960 modifierId;
    private final double amountPerLevel;
    private final class_1322.class_1323 operation;

    public class_1291(String translationKey) { this(translationKey, null, 0.0, null); }

    public class_1291(String translationKey, class_6880<class_1320> attribute, double amountPerLevel, class_1322.class_1323 operation) {
        this.translationKey = translationKey;
        this.attribute = attribute;
        this.modifierId = class_2960.method_60655("minecraft", "effect." + translationKey.substring(translationKey.lastIndexOf('.') + 1));
        this.amountPerLevel = amountPerLevel;
        this.operation = operation;
    }

    void apply(class_1309 entity, int amplifier) {
        if (attribute == null) return;
        class_1324 instance = entity.method_5996(attribute);
        instance.method_6200(modifierId);
        instance.method_26835(new class_1322(modifierId, amountPerLevel * (amplifier + 1), operation));
    }

    void remove(class_1309 entity) {
        if (attribute != null) entity.method_5996(attribute).method_6200(modifierId);
    }

    @Override
    public String toString() { return translationKey; }
}
