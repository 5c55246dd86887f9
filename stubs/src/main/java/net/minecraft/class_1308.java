// Stand-in for Minecraft's class_1308 (a mob: goals, target, navigation, look/move/jump controls), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public abstract class class_1308 extends class_1309 {
    protected final class_1355 field_6201 = new class_1355();
    protected final class_1355 field_6185 = new class_1355();
    protected class_1333 field_6206;
    protected class_1335 field_6207;
    protected class_1334 field_6204;
    protected class_1409 field_6189;
    protected int field_6194;
    private class_1309 target;
    private boolean persistent;
    private boolean aiDisabled;
    private boolean attacking;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 level) {
        super(type, level);
        this.field_6206 = new class_1333(this);
        this.field_6207 = new class_1335(this);
        this.field_6204 = new class_1334(this);
        this.field_6189 = new class_1409(this, level);
        if (level != null && !level.method_8608()) method_5959();
    }

    public static class_5132.class_5133 method_26828() {
        return class_1309.method_26827().method_26868(class_5134.field_23717, 16.0);
    }

    /**
     * Only checks that the block below has a non-empty collision shape; Minecraft lets spawner
     * spawns through and asks the block below whether it allows the type.
     */
    public static boolean method_20636(class_1299<? extends class_1308> type, class_5425 level, class_3730 reason, class_2338 pos, class_5819 random) {
        return !level.method_8320(pos.method_10074()).method_26220(level, pos.method_10074()).method_1110();
    }

    protected void method_5959() {}

    protected void method_5958() {}

    public class_1409 method_5942() { return field_6189; }

    public class_1333 method_5988() { return field_6206; }

    public class_1335 method_5962() { return field_6207; }

    public class_1334 method_5993() { return field_6204; }

    public class_1309 method_5968() { return target; }

    public void method_5980(class_1309 target) { this.target = target; }

    public boolean method_18395(class_1309 target) { return super.method_18395(target); }

    public void method_5971() { this.persistent = true; }

    public boolean method_5947() { return persistent; }

    public boolean method_5974(double distanceSquared) { return !persistent; }

    public void method_5977(boolean disabled) { this.aiDisabled = disabled; }

    public boolean method_5987() { return aiDisabled; }

    public void method_19540(boolean attacking) { this.attacking = attacking; }

    public boolean method_6510() { return attacking; }

    public void method_6125(float speed) {
        super.method_6125(speed);
        method_5930(speed);
    }

    public void method_5930(float forward) { this.field_6250 = forward; }

    /**
     * Returns the data untouched; Minecraft also adds a random follow-range bonus here and may
     * make the mob left-handed.
     */
    public class_1315 method_5943(class_5425 level, class_1266 difficulty, class_3730 reason, class_1315 data) { return data; }

    public final class_1269 method_5688(class_1657 player, class_1268 hand) {
        if (!method_5805()) return class_1269.field_5811;
        return method_5992(player, hand);
    }

    protected class_1269 method_5992(class_1657 player, class_1268 hand) { return class_1269.field_5811; }

    protected class_238 method_53511() {
        class_238 box = method_5829();
        return box.method_1009(Math.sqrt(2.04) - 0.6, 0.0, Math.sqrt(2.04) - 0.6);
    }

    public boolean method_42150(class_1309 target) { return method_53511().method_994(target.method_5829()); }

    @Override
    public boolean method_6121(class_1297 target) {
        float damage = (float) method_45325(class_5134.field_23721);
        boolean hit = target.method_5643(method_48923().method_48812(this), damage);
        method_6114(target);
        return hit;
    }

    @Override
    public void method_6007() {
        // a mob whose AI is off neither thinks nor moves: it hangs where it was put
        if (method_5987()) return;
        if (method_37908() != null && !method_37908().method_8608() && method_5805()) {
            field_6185.method_6275();
            field_6201.method_6275();
            field_6189.method_6360();
            method_5958();
            field_6207.method_6240();
            field_6206.method_6231();
            field_6204.method_6234();
        }
        super.method_6007();
    }

    @Override
    public class_2487 method_5647(class_2487 tag) {
        tag.method_10556("PersistenceRequired", persistent);
        tag.method_10556("NoAI", aiDisabled);
        return super.method_5647(tag);
    }

    @Override
    public void method_5651(class_2487 tag) {
        persistent = tag.method_10577("PersistenceRequired");
        aiDisabled = tag.method_10577("NoAI");
        super.method_5651(tag);
    }
}
