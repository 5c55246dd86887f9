// Stand-in for Fabric API's AttachmentType (a kind of data attached to entities and other targets), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;
import net.minecraft.class_2960;

public final class AttachmentType<A> {
    private final class_2960 identifier;
    private final Supplier<A> initializer;
    private final Codec<A> persistenceCodec;
    private final boolean copyOnDeath;

    AttachmentType(class_2960 identifier, Supplier<A> initializer, Codec<A> persistenceCodec, boolean copyOnDeath) {
        this.identifier = identifier;
        this.initializer = initializer;
        this.persistenceCodec = persistenceCodec;
        this.copyOnDeath = copyOnDeath;
    }

    public class_2960 identifier() {
        return identifier;
    }

    public Supplier<A> initializer() {
        return initializer;
    }

    public Codec<A> persistenceCodec() {
        return persistenceCodec;
    }

    public boolean isPersistent() {
        return persistenceCodec != null;
    }

    public boolean copyOnDeath() {
        return copyOnDeath;
    }

    @Override
    public String toString() {
        return "AttachmentType[" + identifier + "]";
    }
}
