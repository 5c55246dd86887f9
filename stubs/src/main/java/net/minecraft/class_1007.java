// Stand-in for Minecraft's class_1007 (the player renderer), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1007 extends class_922<class_742, class_591<class_742>> {
    public class_1007(class_5617.class_5618 context, boolean slim) {
        // Adds only two feature layers, where Minecraft's player renderer adds more, such as
        // armor, cape and elytra.
        super(context, new class_591<>(class_5607.method_32110(class_591.method_32028(new class_5605(0.0F), slim), 64, 64).method_32109(), slim), 0.5F);
        method_4046(new class_989<>(this, context.method_43338()));
        method_4046(new class_972(this));
    }

    @Override
    public void method_4054(class_742 player, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        method_4218(player);
        super.method_4054(player, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    @Override
    public class_2960 method_3931(class_742 player) {
        return player.method_52814().comp_1626();
    }

    @Override
    protected void method_4058(class_742 player, class_4587 matrices, float animationProgress, float bodyYaw, float tickDelta, float scale) {
        method_4212(player, matrices, animationProgress, bodyYaw, tickDelta, scale);
    }

    /**
     * Passes straight to the base transforms, without the extra rotations Minecraft's player
     * renderer applies while gliding or swimming.
     */
    protected void method_4212(class_742 player, class_4587 matrices, float animationProgress, float bodyYaw, float tickDelta, float scale) {
        super.method_4058(player, matrices, animationProgress, bodyYaw, tickDelta, scale);
    }

    // Shows the parts the player's skin settings show, and arms in the pose of what each hand holds.
    private void method_4218(class_742 player) {
        class_591<class_742> model = method_4038();
        if (player.method_7325()) {
            model.method_2805(false);
            model.field_3398.field_3665 = true;
            model.field_3394.field_3665 = true;
            return;
        }
        model.method_2805(true);
        model.field_3394.field_3665 = player.method_7348(class_1664.field_7563);
        model.field_3483.field_3665 = player.method_7348(class_1664.field_7564);
        model.field_3482.field_3665 = player.method_7348(class_1664.field_7566);
        model.field_3479.field_3665 = player.method_7348(class_1664.field_7565);
        model.field_3484.field_3665 = player.method_7348(class_1664.field_7568);
        model.field_3486.field_3665 = player.method_7348(class_1664.field_7570);
        model.field_3400 = player.method_18276();
        // Only two arm poses, chosen by whether the hand is empty; Minecraft's renderer also picks
        // poses from item use, such as drawing a bow or holding a crossbow.
        class_572.class_573 main = player.method_6047().method_7960() ? class_572.class_573.field_3409 : class_572.class_573.field_3410;
        class_572.class_573 off = player.method_6079().method_7960() ? class_572.class_573.field_3409 : class_572.class_573.field_3410;
        boolean rightMain = player.method_6068() == class_1306.field_6183;
        model.field_3395 = rightMain ? main : off;
        model.field_3399 = rightMain ? off : main;
    }

    public void method_4220(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player) {
        method_23205(matrices, vertexConsumers, light, player, method_4038().field_3401, method_4038().field_3486);
    }

    public void method_4221(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player) {
        method_23205(matrices, vertexConsumers, light, player, method_4038().field_27433, method_4038().field_3484);
    }

    // A first-person arm: the model posed at rest, then the arm and its sleeve drawn with the skin.
    private void method_23205(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player, class_630 arm, class_630 sleeve) {
        class_591<class_742> model = method_4038();
        method_4218(player);
        model.field_3447 = 0.0F;
        model.field_3400 = false;
        model.method_17087(player, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        class_2960 skin = player.method_52814().comp_1626();
        arm.field_3654 = 0.0F;
        arm.method_22698(matrices, vertexConsumers.getBuffer(class_1921.method_23572(skin)), light, class_4608.field_21444);
        sleeve.field_3654 = 0.0F;
        sleeve.method_22698(matrices, vertexConsumers.getBuffer(class_1921.method_23580(skin)), light, class_4608.field_21444);
    }
}
