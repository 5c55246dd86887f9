// Stand-in for Minecraft's class_1321 (a mob that can be tamed and has an owner), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public abstract class class_1321 extends class_1314 {
    private java.util.UUID owner;

    protected class_1321(class_1299<? extends class_1321> type, class_1937 level) {
        super(type, level);
    }

    public void method_6174(java.util.UUID owner) { this.owner = owner; }

    public boolean method_6171(class_1309 entity) { return owner != null && owner.equals(entity.method_5667()); }
}
