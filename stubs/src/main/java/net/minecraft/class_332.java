// Stand-in for Minecraft's class_332 (the draw context: records fills, text and textures into a list; no GL), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Vector3f;

public class class_332 {
    public record Op(String kind, float x1, float y1, float x2, float y2, int color, int color2, String text) {}

    private final class_310 client;
    private final class_4587 matrices = new class_4587();
    private final List<Op> ops = new ArrayList<>();
    private final float[] shaderColor = {1f, 1f, 1f, 1f};

    public class_332(class_310 client) { this.client = client; }

    public List<Op> ops() { return ops; }

    private void record(String kind, float x1, float y1, float x2, float y2, int color, int color2, String text) {
        Vector3f a = matrices.method_23760().method_23761().transformPosition(x1, y1, 0f, new Vector3f());
        Vector3f b = matrices.method_23760().method_23761().transformPosition(x2, y2, 0f, new Vector3f());
        ops.add(new Op(kind, a.x, a.y, b.x, b.y, tint(color), tint(color2), text));
    }

    private int tint(int argb) {
        if (shaderColor[0] == 1f && shaderColor[1] == 1f && shaderColor[2] == 1f && shaderColor[3] == 1f) return argb;
        int a = Math.round((argb >>> 24) * shaderColor[3]), r = Math.round((argb >> 16 & 0xFF) * shaderColor[0]);
        int g = Math.round((argb >> 8 & 0xFF) * shaderColor[1]), b = Math.round((argb & 0xFF) * shaderColor[2]);
        return a << 24 | r << 16 | g << 8 | b;
    }

    public class_4587 method_51448() { return matrices; }

    public int method_51421() { return client.method_22683().method_4486(); }

    public int method_51443() { return client.method_22683().method_4502(); }

    /**
     * This does nothing here, since nothing is buffered; Minecraft draws its buffered vertices
     * when this is called.
     */
    public void method_51452() {}

    /**
     * Here the color only scales the colors of later recorded operations, through tint, instead of
     * setting the render system's shader color as Minecraft does.
     */
    public void method_51422(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        record("fill", Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color, color, null);
    }

    public void method_25296(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        record("gradient", x1, y1, x2, y2, colorTop, colorBottom, null);
    }

    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        record("texture", x, y, x + width, y + height, 0xFFFFFFFF, 0xFFFFFFFF,
                texture + " uv " + u / textureWidth + "," + v / textureHeight + " "
                        + (u + regionWidth) / textureWidth + "," + (v + regionHeight) / textureHeight);
    }

    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        int w = font.method_1727(text);
        record(shadow ? "text_shadow" : "text", x, y, x + w, y + font.field_2000, color, color, text);
        return x + w + (shadow ? 1 : 0);
    }

    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(font, text.getString(), x, y, color, shadow);
    }

    public int method_51430(class_327 font, class_5481 text, int x, int y, int color, boolean shadow) {
        return method_51433(font, class_5225.plain(text), x, y, color, shadow);
    }

    public void method_25300(class_327 font, String text, int centerX, int y, int color) {
        method_51433(font, text, centerX - font.method_1727(text) / 2, y, color, true);
    }

    public void method_51440(class_327 font, class_5348 text, int x, int y, int width, int color) {
        for (class_5481 line : font.method_1728(text, width)) {
            method_51430(font, line, x, y, color, false);
            y += font.field_2000;
        }
    }

    public void method_51427(class_1799 stack, int x, int y) {
        if (!stack.method_7960()) record("item", x, y, x + 16, y + 16, 0xFFFFFFFF, 0xFFFFFFFF, String.valueOf(stack));
    }

    public void method_51431(class_327 font, class_1799 stack, int x, int y) {
        if (!stack.method_7960() && stack.method_7947() != 1) {
            String count = String.valueOf(stack.method_7947());
            method_51433(font, count, x + 17 - font.method_1727(count), y + 9, 0xFFFFFFFF, true);
        }
    }
}
