// Stand-in for Mojang's blaze3d GlStateManager (the GL state cache), written from this mod's calls so the mod builds and runs here; not Mojang's code.
package com.mojang.blaze3d.platform;

import java.nio.IntBuffer;

// No GL context exists here: names are handed out from counters and the bound framebuffer is
// remembered; nothing reaches a GPU, so no framebuffer ever reports complete.
public class GlStateManager {
    private static int nextFramebuffer = 1, nextRenderbuffer = 1, nextTexture = 1;
    private static int boundFramebuffer;

    public static int glGenFramebuffers() { return nextFramebuffer++; }
    public static int glGenRenderbuffers() { return nextRenderbuffer++; }
    public static int _genTexture() { return nextTexture++; }
    public static void _glBindFramebuffer(int target, int framebuffer) { boundFramebuffer = framebuffer; }
    public static void _glBindRenderbuffer(int target, int renderbuffer) {}
    public static void _bindTexture(int texture) {}
    public static int getBoundFramebuffer() { return boundFramebuffer; }
    public static int glCheckFramebufferStatus(int target) { return 0; }
    public static void _glDeleteFramebuffers(int framebuffer) { if (boundFramebuffer == framebuffer) boundFramebuffer = 0; }
    public static void _glDeleteRenderbuffers(int renderbuffer) {}
    public static void _deleteTexture(int texture) {}
    public static void _glFramebufferRenderbuffer(int target, int attachment, int renderbufferTarget, int renderbuffer) {}
    public static void _glFramebufferTexture2D(int target, int attachment, int textureTarget, int texture, int level) {}
    public static void _texImage2D(int target, int level, int internalFormat, int width, int height, int border, int format, int type, IntBuffer pixels) {}
    public static void _texParameter(int target, int name, int value) {}
    public static void _glBlitFrameBuffer(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0, int dstX1, int dstY1, int mask, int filter) {}
    public static void _glUseProgram(int id) {}

    public enum class_4535 { ONE }
    public enum class_4534 { ONE_MINUS_SRC_ALPHA }
}
