// Stand-in for Minecraft's class_4693 (a game test's sequence of timed steps, scheduled on its helper), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_4693 {
    private final class_4516 helper;
    private long delay;

    public class_4693(class_4516 helper) {
        this.helper = helper;
    }

    public class_4693 method_36085(Runnable action) {
        helper.method_36003(delay, action);
        return this;
    }

    public class_4693 method_36076(int ticks) {
        delay += ticks;
        return this;
    }

    public void method_36075() {
        helper.method_36003(delay, helper::method_36036);
    }
}
