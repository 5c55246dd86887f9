// Stand-in for Minecraft's class_1936 (a level that can be read and changed), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public interface class_1936 extends class_4538 {
    boolean method_8652(class_2338 pos, class_2680 state, int flags);

    boolean method_8649(class_1297 entity);

    class_5819 method_8409();

    <T extends class_1297> java.util.List<T> method_8390(Class<T> type, class_238 box, java.util.function.Predicate<? super T> predicate);

    void method_39279(class_2338 pos, class_2248 block, int delay);
}
