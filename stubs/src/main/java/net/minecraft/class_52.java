// Stand-in for Minecraft's class_52 (a loot table: pools of weighted item entries, read from data/<namespace>/loot_table/), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.Nullable;

public final class class_52 {
    private final JsonArray pools;

    public class_52(JsonObject json) {
        this.pools = json.has("pools") ? json.getAsJsonArray("pools") : new JsonArray();
    }

    // each pool rolls its count of weighted entries; a pool or entry whose block_state_property condition the state fails gives nothing
    public List<class_1799> roll(@Nullable class_2680 state, class_5819 random) {
        List<class_1799> out = new ArrayList<>();
        for (JsonElement p : pools) {
            JsonObject pool = p.getAsJsonObject();
            if (!holds(pool, state)) continue;
            List<JsonObject> entries = new ArrayList<>();
            int total = 0;
            for (JsonElement e : pool.getAsJsonArray("entries")) {
                if (!holds(e.getAsJsonObject(), state)) continue;
                entries.add(e.getAsJsonObject());
                total += weight(e.getAsJsonObject());
            }
            // Only rolls is read, whereas Minecraft also adds bonus_rolls scaled by the player's
            // luck.
            for (int n = number(pool.get("rolls"), random); n > 0 && total > 0; n--) {
                int pick = random.method_43048(total);
                for (JsonObject e : entries) {
                    if ((pick -= weight(e)) >= 0) continue;
                    class_1792 item = class_7923.field_41178.method_10223(class_2960.method_12829(e.get("name").getAsString()));
                    int count = 1;
                    // Only set_count is applied, whereas Minecraft runs every item function the
                    // entry lists.
                    if (e.has("functions")) for (JsonElement f : e.getAsJsonArray("functions"))
                        if (f.getAsJsonObject().get("function").getAsString().endsWith("set_count")) count = number(f.getAsJsonObject().get("count"), random);
                    if (count > 0) out.add(new class_1799(item, count));
                    break;
                }
            }
        }
        return out;
    }

    private static int weight(JsonObject entry) {
        return entry.has("weight") ? entry.get("weight").getAsInt() : 1;
    }

    // a number, or {"min", "max"} drawn uniformly
    private static int number(@Nullable JsonElement e, class_5819 random) {
        if (e == null) return 1;
        if (e.isJsonPrimitive()) return e.getAsInt();
        int min = e.getAsJsonObject().get("min").getAsInt(), max = e.getAsJsonObject().get("max").getAsInt();
        return min + random.method_43048(max - min + 1);
    }

    private static boolean holds(JsonObject o, @Nullable class_2680 state) {
        if (!o.has("conditions")) return true;
        for (JsonElement c : o.getAsJsonArray("conditions")) {
            JsonObject cond = c.getAsJsonObject();
            // Conditions of any other kind are skipped as if they passed, unlike Minecraft, which
            // evaluates every condition, such as random_chance or survives_explosion.
            if (!cond.get("condition").getAsString().endsWith("block_state_property")) continue;
            if (state == null) return false;
            for (var want : cond.getAsJsonObject("properties").entrySet()) {
                if (!want.getValue().getAsString().equals(value(state, want.getKey()))) return false;
            }
        }
        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static @Nullable String value(class_2680 state, String name) {
        for (class_2769 p : state.method_28501()) if (p.method_11899().equals(name)) return p.method_11901(state.method_11654(p));
        return null;
    }
}
