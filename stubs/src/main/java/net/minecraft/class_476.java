// Stand-in for Minecraft's class_476 (the screen of a chest-like menu: its rows of slots above the player's inventory), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_476 extends class_437 {
    private static final int WIDTH = 176, SLOT = 18;
    private final class_1707 menu;
    private int left, top;

    public class_476(class_1707 menu, class_1661 inventory, class_2561 title) {
        super(title);
        this.menu = menu;
    }

    public class_1707 menu() { return menu; }

    @Override
    protected void method_25426() {
        left = (field_22789 - WIDTH) / 2;
        top = (field_22790 - (menu.rows * SLOT + 114)) / 2;
    }

    /** Where a slot sits: the menu's rows first, then the player's three inventory rows and, below them, the hotbar. */
    private int[] at(int index) {
        int rows = menu.rows * 9;
        if (index < rows) return new int[] {left + 8 + index % 9 * SLOT, top + 18 + index / 9 * SLOT};
        int i = index - rows;
        int y = top + menu.rows * SLOT + 31 + (i < 9 ? 58 : (i / 9 - 1) * SLOT);
        return new int[] {left + 8 + i % 9 * SLOT, y};
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (int i = 0; i < menu.slots().size(); i++) {
            int[] p = at(i);
            if (mouseX >= p[0] && mouseX < p[0] + 16 && mouseY >= p[1] && mouseY < p[1] + 16) {
                field_22787.field_1761.clickSlot(menu.syncId, i, button);
                return true;
            }
        }
        return false;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_51439(field_22793, method_25440(), left + 8, top + 6, 0x404040, false);
        for (int i = 0; i < menu.slots().size(); i++) {
            int[] p = at(i);
            context.method_51427(menu.slots().get(i).stack(), p[0], p[1]);
        }
        context.method_51427(menu.cursor(), mouseX - 8, mouseY - 8);
    }

    @Override
    public void method_25432() {
        field_22787.field_1761.closeMenu(menu.syncId);
    }
}
