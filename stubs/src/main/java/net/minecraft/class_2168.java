// Stand-in for Minecraft's class_2168 (the source a command runs as: entity, level, position, permission level), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final MinecraftServer server;
    private final class_3218 level;
    private final class_243 position;
    private final class_1297 entity;
    private final int permissionLevel;

    public class_2168(MinecraftServer server, class_3218 level, class_243 position, class_1297 entity, int permissionLevel) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_3218 level() {
        return level;
    }

    public class_243 position() {
        return position;
    }

    public class_1297 entity() {
        return entity;
    }

    public class_3222 method_44023() {
        return entity instanceof class_3222 player ? player : null;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        class_3222 player = method_44023();
        if (player == null) throw NOT_PLAYER.create();
        return player;
    }

    public boolean method_9259(int level) {
        return permissionLevel >= level;
    }

    public class_2168 method_9206(int level) {
        return new class_2168(server, this.level, position, entity, level);
    }

    /**
     * With no entity, the text is printed to standard output, whereas Minecraft's source passes it
     * to its command output, which logs it for the console.
     */
    public void method_45068(class_2561 message) {
        if (entity instanceof class_3222 player) player.method_7353(message, false);
        else if (entity == null) System.out.println("[Server] " + message.getString());
    }

    /**
     * The broadcastToOps flag is ignored here, unlike in Minecraft, which can also relay the
     * feedback to operators.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        if (level.method_8450().method_8355(class_1928.COMMAND_FEEDBACK)) method_45068(feedback.get());
    }

    public void method_9213(class_2561 message) {
        method_45068(class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061));
    }
}
