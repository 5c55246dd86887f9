// Stand-in for Minecraft's class_3959 (a ray cast request: from, to, which block shapes and fluids count, who asks), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_3959 {
    private final class_243 start;
    private final class_243 end;
    private final class_3960 shapeType;
    private final class_242 fluidHandling;
    private final class_3726 context;

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_3726 context) {
        this.start = start;
        this.end = end;
        this.shapeType = shapeType;
        this.fluidHandling = fluidHandling;
        this.context = context;
    }

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this(start, end, shapeType, fluidHandling, class_3726.method_16195(entity));
    }

    public class_243 method_17750() { return start; }
    public class_243 method_17747() { return end; }
    public class_3960 shapeType() { return shapeType; }
    public class_242 fluidHandling() { return fluidHandling; }
    public class_3726 context() { return context; }

    // which block shape a ray stops at: collision, outline, or what blocks sight
    public enum class_3960 { field_17558, field_17559, field_23142 }

    public enum class_242 { field_1348, field_1347 }
}
