// Stand-in for Minecraft's class_1044 (a texture), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.blaze3d.platform.GlStateManager;
import java.io.IOException;

// A texture gets a GL name on first use; binding and filtering go through the stand-in GL state.
public abstract class class_1044 implements AutoCloseable {
    private int glId = -1;

    public int method_4624() {
        if (glId == -1) glId = GlStateManager._genTexture();
        return glId;
    }

    public void method_23207() {
        GlStateManager._bindTexture(method_4624());
    }

    public void method_4527(boolean blur, boolean mipmap) {
        method_23207();
        GlStateManager._texParameter(3553, 10241, blur ? (mipmap ? 9987 : 9729) : (mipmap ? 9986 : 9728));
        GlStateManager._texParameter(3553, 10240, blur ? 9729 : 9728);
    }

    public abstract void method_4625(class_3300 manager) throws IOException;

    @Override
    public void close() {
        if (glId != -1) GlStateManager._deleteTexture(glId);
        glId = -1;
    }
}
