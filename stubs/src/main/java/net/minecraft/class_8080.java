// Stand-in for Minecraft's class_8080 (a living entity's walking limb swing), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_8080 {
    private float prevSpeed;
    private float speed;
    private float pos;

    public void method_48568(float distance) {
        prevSpeed = speed;
        float target = Math.min(distance * 4.0F, 1.0F);
        speed += (target - speed) * 0.4F;
        pos += speed;
    }

    public float method_48566() { return speed; }

    public float method_48570(float delta) { return prevSpeed + (speed - prevSpeed) * delta; }

    public float method_48572(float delta) { return pos - speed * (1.0F - delta); }
}
