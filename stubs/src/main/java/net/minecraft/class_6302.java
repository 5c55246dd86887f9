// Stand-in for Minecraft's class_6302 (the game-test annotation on a test method), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface class_6302 {
    int method_35932() default 100;

    String method_35933() default "";

    String method_35936() default "";
}
