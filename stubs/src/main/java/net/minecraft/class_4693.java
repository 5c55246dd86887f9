// Stand-in for Minecraft's class_4693 (a game test's sequence of timed steps), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_4693 {
    private final class_4516 helper;
    private final List<Object> steps = new ArrayList<>();
    private int index;
    private int idleLeft = -1;
    private boolean completeWhenDone;
    private boolean done;

    public class_4693(class_4516 helper) {
        this.helper = helper;
    }

    public class_4693 method_36085(Runnable action) {
        steps.add(action);
        return this;
    }

    public class_4693 method_36076(int ticks) {
        steps.add(ticks);
        return this;
    }

    public void method_36075() {
        completeWhenDone = true;
    }

    public boolean done() {
        return done;
    }

    public void tick() {
        while (index < steps.size()) {
            Object step = steps.get(index);
            if (step instanceof Integer ticks) {
                if (idleLeft < 0) idleLeft = ticks;
                if (idleLeft > 0) {
                    idleLeft--;
                    return;
                }
                idleLeft = -1;
            } else {
                ((Runnable) step).run();
            }
            index++;
        }
        if (completeWhenDone && !done) {
            done = true;
            helper.method_36036();
        }
    }
}
