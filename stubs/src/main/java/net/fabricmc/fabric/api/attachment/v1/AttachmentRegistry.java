// Stand-in for Fabric API's AttachmentRegistry (builds and registers attachment types), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.class_2960;

public final class AttachmentRegistry {
    private static final Map<class_2960, AttachmentType<?>> TYPES = new LinkedHashMap<>();

    private AttachmentRegistry() {}

    public static <A> Builder<A> builder() {
        return new Builder<>();
    }

    public static AttachmentType<?> get(class_2960 id) {
        return TYPES.get(id);
    }

    public static Collection<AttachmentType<?>> all() {
        return Collections.unmodifiableCollection(TYPES.values());
    }

    public static final class Builder<A> {
        private Supplier<A> initializer;
        private Codec<A> codec;
        private boolean copyOnDeath;

        private Builder() {}

        /**
         * Fabric's builder takes a codec only of its own type in persistent; this stub accepts any
         * type and recasts itself unchecked, keeping any initializer already set.
         */
        @SuppressWarnings("unchecked")
        public <B> Builder<B> persistent(Codec<B> codec) {
            Builder<B> self = (Builder<B>) this;
            self.codec = codec;
            return self;
        }

        public Builder<A> copyOnDeath() {
            copyOnDeath = true;
            return this;
        }

        public Builder<A> initializer(Supplier<A> initializer) {
            this.initializer = initializer;
            return this;
        }

        public AttachmentType<A> buildAndRegister(class_2960 id) {
            if (TYPES.containsKey(id)) throw new IllegalArgumentException("Attachment type " + id + " is already registered");
            AttachmentType<A> type = new AttachmentType<>(id, initializer, codec, copyOnDeath);
            TYPES.put(id, type);
            return type;
        }
    }
}
