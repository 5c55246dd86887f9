// Mixin's service bootstrap for the stand-in host; not Fabric Loader's code.
package standin.mixin;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public final class Bootstrap implements IMixinServiceBootstrap {
    @Override public String getName() { return "standin"; }
    @Override public String getServiceClassName() { return Service.class.getName(); }
    @Override public void bootstrap() {}
}
