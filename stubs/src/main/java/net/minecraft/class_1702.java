// Stand-in for Minecraft's class_1702 (a player's food level, saturation and exhaustion), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1702 {
    private int foodLevel = 20;
    private float saturation = 5.0F;
    private float exhaustion;
    private int foodTicks;

    public int method_7586() { return foodLevel; }

    public void method_7580(int foodLevel) { this.foodLevel = foodLevel; }

    public float method_7589() { return saturation; }

    public void method_7581(float saturation) { this.saturation = saturation; }

    public float method_35219() { return exhaustion; }

    public void method_35218(float exhaustion) { this.exhaustion = exhaustion; }

    public void method_7583(float amount) { this.exhaustion = Math.min(exhaustion + amount, 40.0F); }

    public boolean method_7587() { return foodLevel < 20; }

    public void method_7585(int nutrition, float saturation) {
        this.foodLevel = Math.max(0, Math.min(nutrition + foodLevel, 20));
        this.saturation = Math.max(0.0F, Math.min(saturation + this.saturation, foodLevel));
    }

    public void method_7588(class_1657 player) {
        if (exhaustion > 4.0F) {
            exhaustion -= 4.0F;
            if (saturation > 0.0F) saturation = Math.max(saturation - 1.0F, 0.0F);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
        // Only the 80-tick heal at food 18 or more exists here, unlike Minecraft, which also heals
        // fast from saturation at full food and takes difficulty and the natural regeneration rule
        // into account.
        if (foodLevel >= 18 && player.method_6032() < player.method_6063()) {
            if (++foodTicks >= 80) {
                player.method_6025(1.0F);
                method_7583(6.0F);
                foodTicks = 0;
            }
        } else if (foodLevel <= 0) {
            if (++foodTicks >= 80) {
                if (player.method_6032() > 10.0F) player.method_5643(player.method_48923().method_48830(), 1.0F);
                foodTicks = 0;
            }
        } else {
            foodTicks = 0;
        }
    }

    public void method_7584(class_2487 tag) {
        foodLevel = tag.method_10550("foodLevel");
        saturation = tag.method_10583("foodSaturationLevel");
        exhaustion = tag.method_10583("foodExhaustionLevel");
    }

    /**
     * No foodTickTimer is saved.
     */
    public void method_7582(class_2487 tag) {
        tag.method_10569("foodLevel", foodLevel);
        tag.method_10548("foodSaturationLevel", saturation);
        tag.method_10548("foodExhaustionLevel", exhaustion);
    }
}
