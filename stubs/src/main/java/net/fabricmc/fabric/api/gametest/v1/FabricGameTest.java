// Stand-in for Fabric API's FabricGameTest (marks a class of game tests; the empty structure's id), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.fabric.api.gametest.v1;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import net.minecraft.class_4516;

public interface FabricGameTest {
    String EMPTY_STRUCTURE = "fabric-gametest-api-v1:empty";

    default void invokeTestMethod(class_4516 context, Method method) {
        try {
            method.invoke(this, context);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Failed to invoke test method (%s) in (%s)".formatted(method.getName(), method.getDeclaringClass().getCanonicalName()), e);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error err) throw err;
            throw new RuntimeException(e.getCause());
        }
    }
}
