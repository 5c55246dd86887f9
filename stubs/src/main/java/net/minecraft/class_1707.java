// Stand-in for Minecraft's class_1707 (a chest-like screen handler of rows of nine slots, then the player's 36), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1707 extends class_1703 {
    private final class_1263 inventory;
    public final int rows;

    public class_1707(class_3917<?> type, int syncId, class_1661 playerInventory, class_1263 inventory, int rows) {
        super(type, syncId);
        this.inventory = inventory;
        this.rows = rows;
        for (int i = 0; i < rows * 9; i++) addSlot(new class_1735(inventory, i));
        for (int i = 0; i < 36; i++) addSlot(new class_1735(playerInventory, i));
        inventory.method_5435(playerInventory.field_7546);
    }

    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        inventory.method_5432(player);
    }
}
