// Stand-in for Minecraft's class_2281 (a chest: a facing block holding a 27-slot container), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.serialization.MapCodec;
import java.util.Set;

public class class_2281 extends FacingShaped implements class_2343 {
    public static final MapCodec<class_2281> CODEC = method_54094(class_2281::new);
    private static final class_265 SHAPE = method_9541(1, 0, 1, 15, 14, 15);

    public class_2281(class_4970.class_2251 settings) {
        super(settings, SHAPE);
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Minecraft's chest makes its own chest block entity, which counts viewers and animates
        // the lid. Here the block gets a plain 27-slot container of the shared CHEST type.
        return new Container(Container.CHEST, pos, state, "container.chest");
    }

    static final class Container extends class_2621 {
        static final class_2591<Container> CHEST = new class_2591<>((p, s) -> new Container(null, p, s, "container.chest"), Set.of());
        static final class_2591<Container> BARREL = new class_2591<>((p, s) -> new Container(null, p, s, "container.barrel"), Set.of());
        private final String nameKey;
        private class_2371<class_1799> items = class_2371.method_10213(27, class_1799.field_8037);

        Container(class_2591<?> type, class_2338 pos, class_2680 state, String nameKey) {
            super(type, pos, state);
            this.nameKey = nameKey;
        }

        @Override
        protected class_2371<class_1799> method_11282() {
            return items;
        }

        @Override
        protected void method_11281(class_2371<class_1799> list) {
            this.items = list;
        }

        @Override
        protected class_2561 method_17823() {
            return class_2561.method_43471(nameKey);
        }

        @Override
        protected class_1703 method_5465(int syncId, class_1661 playerInventory) {
            return new class_1707(class_3917.field_17326, syncId, playerInventory, this, 3);
        }
    }
}
