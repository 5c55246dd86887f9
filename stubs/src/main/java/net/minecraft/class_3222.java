// Stand-in for Minecraft's class_3222 (a player on the server; every message that reaches it is kept in `received`), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    public final class_3225 field_13974;
    public class_3244 field_13987;
    public final List<class_2561> received = new ArrayList<>();
    /** Where the player respawns: a bed slept in, or null for the level's spawn. */
    public class_2338 spawnPoint;
    private int field_13998;

    public class_3222(MinecraftServer server, class_3218 level, GameProfile profile, class_8791 clientOptions) {
        super(level, level.method_43126(), 0.0F, profile);
        this.field_13995 = server;
        this.field_13974 = new class_3225(this);
        this.field_13987 = new class_3244(this);
    }

    public void receive(class_2561 message) { received.add(message); }

    @Override
    public void method_7353(class_2561 message, boolean overlay) { receive(message); }

    public class_3218 method_51469() { return (class_3218) method_37908(); }

    @Override
    public class_2487 method_5647(class_2487 tag) {
        tag.method_10569("playerGameType", field_13974.method_14257().ordinal());
        if (spawnPoint != null) tag.method_10544("SpawnPos", spawnPoint.method_10063());
        return super.method_5647(tag);
    }

    @Override
    public void method_5651(class_2487 tag) {
        super.method_5651(tag);
        if (tag.method_10545("playerGameType")) method_7336(class_1934.values()[tag.method_10550("playerGameType")]);
        if (tag.method_10545("SpawnPos")) spawnPoint = class_2338.method_10092(tag.method_10537("SpawnPos"));
    }

    @Override
    public class_2168 method_5671() { return field_13995.commandSource(this); }

    public boolean method_7336(class_1934 mode) { return field_13974.method_30118(mode); }

    @Override
    public boolean method_7325() { return field_13974.method_14257() == class_1934.field_9219; }

    @Override
    public boolean method_7337() { return field_13974.method_14257() == class_1934.field_9220; }

    public boolean method_14239() { return method_31481(); }

    public class_243 method_60478() { return method_19538().method_1020(new class_243(field_6014, field_6036, field_5969)); }

    /**
     * This plays nothing in this stub; Minecraft sends the sound to this player's client.
     */
    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {}

    public class_2680 method_25936() { return method_37908().method_8320(class_2338.method_49637(method_23317(), method_23318() - 0.2, method_23321())); }


    /** A menu opened on the server is shown on the local client as its container screen. */
    @Override
    public java.util.OptionalInt method_17355(class_3908 factory) {
        java.util.OptionalInt id = super.method_17355(factory);
        class_310 client = class_310.method_1551();
        if (id.isPresent() && openMenu instanceof class_1707 menu && net.fabricmc.fabric.impl.networking.LocalConnection.isLocal(this)) {
            client.execute(() -> client.method_1507(new class_476(menu, client.field_1724.method_31548(), factory.method_5476())));
        }
        return id;
    }

    public void method_14251(class_3218 level, double x, double y, double z, float yaw, float pitch) {
        method_5848();
        if (level != method_37908()) method_51502(level);
        method_5808(x, y, z, yaw, pitch);
        method_5847(yaw);
    }

    /**
     * On death the inventory is never carried over here, unlike Minecraft, which keeps it when the
     * keepInventory game rule is on.
     */
    public void method_14203(class_3222 old, boolean alive) {
        net.fabricmc.fabric.api.attachment.v1.AttachmentTarget.transfer(old, this, !alive);
        if (alive) {
            class_243 pos = method_19538();
            method_5651(old.method_5647(new class_2487()));
            method_5808(pos.field_1352, pos.field_1351, pos.field_1350, method_36454(), method_36455());
            class_1661 from = old.method_31548(), to = method_31548();
            for (int i = 0; i < from.field_7547.size(); i++) to.field_7547.set(i, from.field_7547.get(i));
            for (int i = 0; i < from.field_7548.size(); i++) to.field_7548.set(i, from.field_7548.get(i));
            to.field_7544.set(0, from.field_7544.get(0));
        }
        method_7336(old.field_13974.method_14257());
        spawnPoint = old.spawnPoint;
    }
}
