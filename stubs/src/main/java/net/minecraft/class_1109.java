// Stand-in for Minecraft's class_1109 (a sound instance at a place or for the UI), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1109 implements class_1113 {
    private final class_3414 sound;
    private final float volume;
    private final float pitch;

    public class_1109(class_3414 sound, float volume, float pitch) {
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
    }

    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) { return new class_1109(sound, volume, pitch); }

    public static class_1109 method_4759(class_3414 sound) { return new class_1109(sound, 1.0F, 1.0F); }

    public class_3414 sound() { return sound; }

    public float method_4781() { return volume; }

    public float method_4782() { return pitch; }
}
