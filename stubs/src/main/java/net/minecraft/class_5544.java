// Stand-in for Minecraft's class_5544 (a candle-like block that can be lit), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public abstract class class_5544 extends class_2248 {
    public static final class_2746 field_27175 = class_2741.field_12548;

    protected class_5544(class_4970.class_2251 settings) {
        super(settings);
    }
}
