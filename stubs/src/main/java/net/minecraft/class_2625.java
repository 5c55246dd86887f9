// Stand-in for Minecraft's class_2625 (a sign's block entity: front and back text, waxed or not), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_2625 extends class_2586 {
    static final class_2591<class_2625> TYPE = new class_2591<>(class_2625::new, java.util.Set.of());

    private class_8242 front = new class_8242();
    private class_8242 back = new class_8242();
    private boolean waxed;

    public class_2625(class_2338 pos, class_2680 state) {
        super(TYPE, pos, state);
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        class_8242.field_43298.encodeStart(class_2509.field_11560, front).result().ifPresent(t -> nbt.method_10566("front_text", t));
        class_8242.field_43298.encodeStart(class_2509.field_11560, back).result().ifPresent(t -> nbt.method_10566("back_text", t));
        nbt.method_10556("is_waxed", waxed);
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        if (nbt.method_10545("front_text")) {
            class_8242.field_43298.parse(class_2509.field_11560, nbt.method_10580("front_text")).result().ifPresent(t -> front = t);
        }
        if (nbt.method_10545("back_text")) {
            class_8242.field_43298.parse(class_2509.field_11560, nbt.method_10580("back_text")).result().ifPresent(t -> back = t);
        }
        waxed = nbt.method_10577("is_waxed");
    }
}
