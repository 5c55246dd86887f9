// Stand-in for Minecraft's class_1844 (the potion a stack holds, as a data component), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.Optional;

public record class_1844(Optional<class_6880<class_1842>> potion) {
    public static final class_1844 field_49274 = new class_1844(Optional.empty());
    public static final Codec<class_1844> CODEC = Codec.STRING.xmap(
            name -> new class_1844(class_1847.byName(name)),
            contents -> contents.potion().map(p -> p.comp_349().name()).orElse(""));

    public static class_1799 method_57400(class_1792 item, class_6880<class_1842> potion) {
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49651, new class_1844(Optional.of(potion)));
        return stack;
    }

    public boolean method_57401(class_6880<class_1842> other) {
        return potion.isPresent() && potion.get().comp_349() == other.comp_349();
    }
}
