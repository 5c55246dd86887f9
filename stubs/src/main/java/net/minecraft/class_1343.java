// Stand-in for Minecraft's class_1343 (a goal that opens a door in a mob's way), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public abstract class class_1343 extends class_1352 {
    protected class_1308 field_6413;
    protected class_2338 field_6414 = class_2338.field_10980;
    protected boolean field_6412;

    public class_1343(class_1308 mob) { this.field_6413 = mob; }

    protected boolean method_6256() {
        if (!field_6412) return false;
        class_2680 state = field_6413.method_37908().method_8320(field_6414);
        return state.method_26204() instanceof class_2323 && state.method_11654(class_2741.field_12537);
    }

    protected void method_19995(boolean open) {
        if (!field_6412) return;
        class_2680 state = field_6413.method_37908().method_8320(field_6414);
        if (state.method_26204() instanceof class_2323 && state.method_11654(class_2741.field_12537) != open) {
            // Sets the open property directly, with no door sound or game event, unlike Minecraft,
            // which goes through the door block's own open method.
            field_6413.method_37908().method_8652(field_6414, state.method_11657(class_2741.field_12537, open), 10);
        }
    }

    @Override
    public boolean method_6264() {
        if (!field_6413.field_5976) return false;
        class_2338 feet = field_6413.method_24515();
        class_2338 ahead = feet.method_10093(field_6413.method_5735());
        for (class_2338 pos : new class_2338[] {ahead, feet}) {
            if (field_6413.method_37908().method_8320(pos).method_26204() instanceof class_2323) {
                field_6414 = pos;
                field_6412 = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Always false here, so the goal runs for one tick only, unlike Minecraft, where it keeps
     * running until the mob has passed the door.
     */
    @Override
    public boolean method_6266() { return false; }
}
