// Stand-in for Minecraft's class_286 (the buffer uploader), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

// There is no GPU to draw on: the current shader gets the matrices the draw would use, and the
// finished buffer is released.
public class class_286 {
    public static void method_43433(class_9801 built) {
        class_5944 shader = RenderSystem.getShader();
        if (shader != null) {
            shader.method_35785("ModelViewMat").method_1250(RenderSystem.getModelViewMatrix());
            shader.method_35785("ProjMat").method_1250(RenderSystem.getProjectionMatrix());
        }
        built.close();
    }
}
