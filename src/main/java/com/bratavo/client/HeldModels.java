package com.bratavo.client;

import com.bratavo.item.CoffeeItem;
import com.bratavo.item.QPistolItem;
import com.bratavo.registry.ModItems;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;

/**
 * First-person poses for held items: the porcelain coffee cup while drinking, and the
 * Q pistol's recoil kick and reload.
 */
@Environment(EnvType.CLIENT)
public final class HeldModels {

    private HeldModels() {}

    /** Grip offset of the held pistol, as x, y, z. */
    public static final float[] PISTOL_GRIP = { -0.0875f, 0.1575f, -0.015000004f };

    /** Whether the stack is drawn as a porcelain coffee cup. */
    public static boolean isCup(class_1799 stack) {
        if (stack.method_7960()) return false;
        if (stack.method_7909() instanceof CoffeeItem coffee) return coffee.isPorcelainCup();
        return stack.method_31574(ModItems.COFFEE_CUP);
    }

    /**
     * How far the cup is raised, 0..1: eases up at the start of the drink and back down
     * just before it ends.
     */
    public static float cupDrinkProgress(class_1309 holder, class_1799 stack, float partial) {
        // Only while the holder is actively using this very stack instance.
        if (holder == null || !holder.method_6115() || holder.method_6030() != stack) return 0.0F;
        if (!(stack.method_7909() instanceof CoffeeItem coffee) || !coffee.isPorcelainCup()) return 0.0F;
        float ticks = holder.method_6048() + partial;
        int total = stack.method_7935(holder);
        // The cup rises over the first 6.5 ticks and lowers over the last 4, smoothstepped. For
        // example, at tick 3.25, raise is 0.5 and the result is 0.5.
        float raise = class_3532.method_15363(ticks / 6.5F, 0.0F, 1.0F);
        float lower = class_3532.method_15363((total - ticks) / 4.0F, 0.0F, 1.0F);
        float p = Math.min(raise, lower);
        return p * p * (3.0F - 2.0F * p);
    }

    /** A bobbing sip rhythm riding on the raise, scaled by how far the cup is lifted. */
    public static float cupSipWave(class_1309 holder, class_1799 stack, float partial) {
        float lift = cupDrinkProgress(holder, stack, partial);
        // No sipping until the cup is more than 10% raised.
        if (lift <= 0.1F || holder == null) return 0.0F;
        float ticks = holder.method_6048() + partial;
        // A 0..1 wave with a period of about 13.1 ticks (2π / 0.48), scaled by the lift.
        return (0.5F + 0.5F * class_3532.method_15374((ticks - 5.0F) * 0.48F)) * lift;
    }

    /** Tilts the held cup toward the mouth while drinking. */
    public static void cupPose(class_4587 pose, class_1309 holder, class_1799 stack, float partial, float side) {
        float lift = cupDrinkProgress(holder, stack, partial);
        if (lift <= 0.001F) return;
        // The cup tips further as the drink goes on, following how much is gone.
        float sip = cupSipWave(holder, stack, partial);
        float ticks = holder.method_6048() + partial;
        // Goes from 0 at tick 6 to 1 at four ticks before the end. The max() keeps the divisor at
        // least 1 for uses of 11 ticks or less. For example, a total of 32 at tick 17 gives 0.5.
        float drunk = class_3532.method_15363((ticks - 6.0F) / Math.max(1.0F, stack.method_7935(holder) - 10.0F), 0.0F, 1.0F);
        // Pitch takes a slight wobble on each sip.
        pose.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(side * 18.0F * lift));
        // Pitch grows from 16 to 42 degrees with the drink, plus up to 5 more on each sip.
        pose.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(-(16.0F + 26.0F * drunk) * lift - 5.0F * sip));
        pose.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(side * 10.0F * lift));
    }

    /** The recoil kick over the first half of the item cooldown. 0 at rest, 1 at its peak. */
    public static float kick(class_1799 stack) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return 0.0F;
        float left = mc.field_1724.method_7357().method_7905(stack.method_7909(),
                mc.method_60646().method_60637(true));
        // left is the remaining cooldown fraction. Doubling it confines the kick to the first half
        // of the cooldown.
        float t = (1.0F - left) * 2.0F;
        if (left <= 0.0F || t >= 1.0F) return 0.0F;
        // A snap, not a drift: full travel early, eased settle after that.
        if (t < 0.18F) return t / 0.18F;
        float back = (t - 0.18F) / 0.82F;
        return (1.0F - back) * (1.0F - back);
    }

    /**
     * Reload pose strength as three overlapping beats: the pistol brought in and put back,
     * a mag seat in the middle, and the rack that chambers the round.
     */
    public static float reload(net.minecraft.class_1297 holder, net.minecraft.class_1799 stack, float partial) {
        float p = QPistolItem.reloadProgress(stack, holder.method_37908().method_8510());
        if (p < 0.0F) return 0.0F;
        // The partial tick is turned into progress by dividing by the reload length in ticks, then
        // capped at 1.
        p = Math.min(1.0F, p + partial / QPistolItem.spec(stack).reload());
        // The gun comes in over the first 14% of the reload and goes back over the last 16%, with
        // both edges smoothstepped.
        float in = class_3532.method_15363(p / 0.14F, 0.0F, 1.0F);   // bring the gun in
        float out = class_3532.method_15363((1.0F - p) / 0.16F, 0.0F, 1.0F); // put it back
        float tip = Math.min(in * in * (3.0F - 2.0F * in), out * out * (3.0F - 2.0F * out));

        // Mag seat, a tap down at the seat point…
        float seat = 0.0F;
        // Half-sine beats: the seat peaks at +0.18 at p = 0.62, and the rack dips to -0.12 at p =
        // 0.85.
        if (p > 0.56F && p < 0.68F)
            seat = class_3532.method_15374((p - 0.56F) / 0.12F * (float) Math.PI) * 0.18F;
        // …and a rack back as the round chambers.
        float rack = 0.0F;
        if (p > 0.78F && p < 0.92F)
            rack = -class_3532.method_15374((p - 0.78F) / 0.14F * (float) Math.PI) * 0.12F;

        // The sum can leave 0..1, e.g. 1.18 at the seat peak while tip is 1.
        return tip + seat + rack;
    }

    /** Moves and tilts the held pistol by the reload strength r. */
    public static void reloadPose(class_4587 pose, float r, float side) {
        // Nothing is applied at zero strength, so an idle pistol keeps its normal pose.
        if (r <= 0.0F) return;
        pose.method_46416(-0.065F * side * r, -0.15F * r, -0.03F * r);
        pose.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(28.0F * side * r));
        pose.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(14.0F * r));
        pose.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(-10.0F * side * r));
    }
}
