// Stand-in for Mojang's blaze3d RenderSystem (render state and matrices), written from this mod's calls so the mod builds and runs here; not Mojang's code.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import java.util.function.Supplier;
import net.minecraft.class_5944;
import net.minecraft.class_8251;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

// There is no GL context here: the depth, blend, cull, mask, clear, texture and colour switches
// have nothing to act on, so they do nothing. The matrices (the mod reads them back) and the
// shader (the buffer uploader hands recorded draws to it) are kept.
public class RenderSystem {
    private static final Matrix4fStack modelViewStack = new Matrix4fStack(16);
    private static final Matrix4f modelViewMatrix = new Matrix4f();
    private static Matrix4f projectionMatrix = new Matrix4f();
    private static Matrix4f savedProjection = new Matrix4f();
    private static class_8251 vertexSorting, savedSorting;
    private static Supplier<class_5944> shader;

    public static void enableCull() {}
    public static void disableCull() {}
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
    public static void depthMask(boolean mask) {}
    public static void depthFunc(int func) {}
    public static void colorMask(boolean r, boolean g, boolean b, boolean a) {}
    public static void defaultBlendFunc() {}
    public static void blendFunc(GlStateManager.class_4535 src, GlStateManager.class_4534 dst) {}
    public static void clearColor(float r, float g, float b, float a) {}
    public static void clearDepth(double depth) {}
    public static void clear(int mask, boolean checkError) {}

    public static void setShader(Supplier<class_5944> program) { shader = program; }
    public static class_5944 getShader() { return shader == null ? null : shader.get(); }
    public static void setShaderTexture(int unit, int texture) {}
    public static void setShaderColor(float r, float g, float b, float a) {}

    public static Matrix4fStack getModelViewStack() { return modelViewStack; }
    public static Matrix4f getModelViewMatrix() { return modelViewMatrix; }
    public static void applyModelViewMatrix() { modelViewMatrix.set(modelViewStack); }
    public static Matrix4f getProjectionMatrix() { return projectionMatrix; }
    public static void setProjectionMatrix(Matrix4f matrix, class_8251 sorting) { projectionMatrix = new Matrix4f(matrix); vertexSorting = sorting; }
    public static void backupProjectionMatrix() { savedProjection = projectionMatrix; savedSorting = vertexSorting; }
    public static void restoreProjectionMatrix() { projectionMatrix = savedProjection; vertexSorting = savedSorting; }
}
