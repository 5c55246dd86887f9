// Stand-in for Minecraft's class_746 (the local client player: moves from its input; the text it is sent is kept in `received`), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;

public class class_746 extends class_742 {
    protected final class_310 field_3937;
    public class_744 field_3913 = new class_744();
    public final List<class_2561> received = new ArrayList<>();

    public class_746(class_310 client, class_638 world, GameProfile profile) {
        super(world, profile);
        this.field_3937 = client;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) { received.add(message); }

    @Override
    boolean movesItself() { return true; }

    // the keys held steer this tick's walk, jump, sneak and sprint; then the player ticks and moves, its head and body turned to its view
    @Override
    public void method_5773() {
        field_3913.method_3129(field_3937.field_1690);
        field_6250 = field_3913.field_3905;
        field_6212 = field_3913.field_3907;
        method_6100(field_3913.field_3904);
        method_5660(field_3913.field_3903);
        if (!field_3913.method_20622() || field_3913.field_3903) method_5728(false);
        else if (field_3937.field_1690.field_1867.method_1434() && method_7344().method_7586() > 6) method_5728(true);
        method_6125((float) method_45325(class_5134.field_23719));
        super.method_5773();
        method_5847(method_36454());
        method_5636(method_36454());
    }
}
