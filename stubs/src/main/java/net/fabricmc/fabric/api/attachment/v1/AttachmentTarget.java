// Stand-in for Fabric API's AttachmentTarget (something that holds attachments: entities and the like), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public interface AttachmentTarget {
    @SuppressWarnings("unchecked")
    default <A> A getAttached(AttachmentType<A> type) {
        return (A) Store.of(this, false).get(type);
    }

    @SuppressWarnings("unchecked")
    default <A> A getAttachedOrCreate(AttachmentType<A> type) {
        Map<AttachmentType<?>, Object> values = Store.of(this, true);
        A value = (A) values.get(type);
        if (value == null) {
            if (type.initializer() == null) throw new IllegalArgumentException("Attachment type " + type.identifier() + " has no initializer");
            value = type.initializer().get();
            values.put(type, value);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    default <A> A setAttached(AttachmentType<A> type, A value) {
        Map<AttachmentType<?>, Object> values = Store.of(this, true);
        return (A) (value == null ? values.remove(type) : values.put(type, value));
    }

    // Host side: what moves to the new entity when a player respawns or changes dimension.
    static void transfer(AttachmentTarget from, AttachmentTarget to, boolean isDeath) {
        Store.of(from, false).forEach((type, value) -> {
            if (!isDeath || type.copyOnDeath()) Store.of(to, true).put(type, value);
        });
    }

    // Host side: the persistent attachments encoded as id -> value, and read back.
    @SuppressWarnings("unchecked")
    static <T> Map<String, T> writePersistent(AttachmentTarget target, DynamicOps<T> ops) {
        Map<String, T> out = new LinkedHashMap<>();
        Store.of(target, false).forEach((type, value) -> {
            if (type.isPersistent()) {
                ((AttachmentType<Object>) type).persistenceCodec().encodeStart(ops, value).result()
                        .ifPresent(t -> out.put(type.identifier().toString(), t));
            }
        });
        return out;
    }

    @SuppressWarnings("unchecked")
    static <T> void readPersistent(AttachmentTarget target, DynamicOps<T> ops, Map<String, T> saved) {
        for (AttachmentType<?> type : AttachmentRegistry.all()) {
            T encoded = saved.get(type.identifier().toString());
            if (encoded == null || !type.isPersistent()) continue;
            DataResult<?> value = type.persistenceCodec().parse(ops, encoded);
            value.result().ifPresent(v -> ((AttachmentTarget) target).setAttached((AttachmentType<Object>) type, v));
        }
    }

    final class Store {
        /**
         * Attachments live in this static side table, held weakly per target, whereas Fabric keeps
         * them on the target object itself; WeakHashMap matches keys by equals, so two equal
         * targets share one set of values here.
         */
        private static final Map<AttachmentTarget, Map<AttachmentType<?>, Object>> VALUES = Collections.synchronizedMap(new WeakHashMap<>());

        private Store() {}

        static Map<AttachmentType<?>, Object> of(AttachmentTarget target, boolean create) {
            Map<AttachmentType<?>, Object> values = VALUES.get(target);
            if (values == null) {
                if (!create) return Map.of();
                values = new IdentityHashMap<>();
                VALUES.put(target, values);
            }
            return values;
        }
    }
}
