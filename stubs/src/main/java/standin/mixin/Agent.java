// The start's mixin step: what Fabric Loader does with the mod's mixin config, for the stand-in host; not its code.
package standin.mixin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/** Java agent: boots Mixin, adds the mod's config, goes to the default phase, and hands each class that loads to Mixin. */
public final class Agent implements ClassFileTransformer {
    public static void premain(String args, Instrumentation inst) throws ReflectiveOperationException {
        MixinBootstrap.init();
        Mixins.addConfiguration("bratavo.mixins.json");
        var gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        inst.addTransformer(new Agent());
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (loader != ClassLoader.getSystemClassLoader() || name == null || redefined != null
                || name.startsWith("org/spongepowered/") || name.startsWith("org/objectweb/") || name.startsWith("standin/mixin/")) {
            return null;
        }
        try {
            String dotted = name.replace('/', '.');
            return Service.transformer.transformClassBytes(dotted, dotted, bytes);
        } catch (Throwable t) {
            // the JVM drops a transformer's exception silently; the loader would stop the game
            t.printStackTrace();
            Runtime.getRuntime().halt(1);
            return null;
        }
    }
}
