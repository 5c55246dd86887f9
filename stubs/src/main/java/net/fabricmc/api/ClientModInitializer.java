// Stand-in for Fabric Loader's ClientModInitializer (the client entrypoint), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
