// Stand-in for Minecraft's class_5151 (an item worn in an equipment slot), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public interface class_5151 {
    class_1304 method_7685();

    default class_6880<class_3414> method_31570() {
        return class_3417.field_14581;
    }

    default class_1271<class_1799> method_48576(class_1792 item, class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 held = player.method_5998(hand);
        class_1304 slot = method_7685();
        class_1799 worn = player.method_6118(slot);
        if (held.method_7960() || (!worn.method_7960() && worn.method_7909() == item)) return class_1271.method_22431(held);
        player.method_5673(slot, held.method_7972());
        if (!level.field_9236) {
            level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    method_31570().comp_349(), class_3419.field_15248, 1.0f, 1.0f);
        }
        return class_1271.method_29237(worn.method_7960() ? class_1799.field_8037 : worn.method_7972(), level.field_9236);
    }
}
