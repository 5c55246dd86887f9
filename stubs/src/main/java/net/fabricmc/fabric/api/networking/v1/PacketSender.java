// Stand-in for Fabric API's PacketSender (sends payloads over one connection), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_8710;

@FunctionalInterface
public interface PacketSender {
    void sendPacket(class_8710 payload);
}
