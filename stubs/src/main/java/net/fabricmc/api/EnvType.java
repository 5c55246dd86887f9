// Stand-in for Fabric Loader's EnvType (client or server side), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
