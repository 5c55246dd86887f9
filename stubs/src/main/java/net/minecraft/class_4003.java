// Stand-in for Minecraft's class_4003 (a camera-facing particle drawn with one sprite), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Picks the quad's sprite from a sprite set, either at random or by the particle's age, and scales
 * the quad the draw method builds.
 */
public abstract class class_4003 extends class_703 {
    protected float field_17867;
    protected class_1058 field_17886;

    protected class_4003(class_638 world, double x, double y, double z) {
        super(world, x, y, z);
        // The size starts at a fixed 0.1 here, where Minecraft's particle picks a random size from
        // 0.1 to 0.2.
        this.field_17867 = 0.1F;
    }


    protected void method_18141(class_1058 sprite) {
        this.field_17886 = sprite;
    }

    public void method_18140(class_4002 sprites) {
        method_18141(sprites.method_18139(field_3840));
    }

    public void method_18142(class_4002 sprites) {
        if (!field_3843) method_18141(sprites.method_18138(field_3866, field_3847));
    }

    @Override
    public class_703 method_3087(float scale) {
        this.field_17867 *= scale;
        return super.method_3087(scale);
    }

    // One quad of the sprite, centred on the particle, turned to the camera and rolled by its angle.
    @Override
    public void method_3074(class_4588 consumer, class_4184 camera, float tickDelta) {
        if (field_17886 == null) return;
        class_243 cam = camera.method_19326();
        float x = (float) (field_3858 + (field_3874 - field_3858) * tickDelta - cam.field_1352);
        float y = (float) (field_3838 + (field_3854 - field_3838) * tickDelta - cam.field_1351);
        float z = (float) (field_3856 + (field_3871 - field_3856) * tickDelta - cam.field_1350);
        Quaternionf turn = new Quaternionf(camera.method_23767());
        float roll = field_3857 + (field_3839 - field_3857) * tickDelta;
        if (roll != 0) turn.rotateZ(roll);
        int light = method_3068(tickDelta);
        float[][] corners = {{1, -1}, {1, 1}, {-1, 1}, {-1, -1}};
        float[][] uv = {{field_17886.method_4577(), field_17886.method_4575()}, {field_17886.method_4577(), field_17886.method_4593()},
                {field_17886.method_4594(), field_17886.method_4593()}, {field_17886.method_4594(), field_17886.method_4575()}};
        for (int i = 0; i < 4; i++) {
            Vector3f c = turn.transform(new Vector3f(corners[i][0], corners[i][1], 0)).mul(field_17867).add(x, y, z);
            consumer.method_22912(c.x, c.y, c.z).method_22913(uv[i][0], uv[i][1])
                    .method_22915(field_3861, field_3842, field_3859, field_3841).method_60803(light);
        }
    }
}
