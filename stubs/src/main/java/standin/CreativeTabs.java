// The creative inventory as the stand-in host offers it: the inventory key opens it for a player in creative mode; each
// tab's icon along the top, the chosen tab's title and its items below; a click on a tab's icon chooses it. Not the game's code.
package standin;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_7923;

public class CreativeTabs extends class_437 {
    private final List<class_1761> tabs = new ArrayList<>();
    private int chosen;

    public CreativeTabs() {
        super(class_2561.method_43473());
        class_7923.field_44687.forEach(tabs::add);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
        for (int i = 0; i < tabs.size(); i++) g.method_51427(tabs.get(i).icon(), 8 + i * 28, 4);
        if (tabs.isEmpty()) return;
        g.method_51439(field_22793, tabs.get(chosen).displayName(), 8, 26, 0xFF404040, false);
        List<class_1799> items = tabs.get(chosen).entries();
        for (int i = 0; i < items.size(); i++) g.method_51427(items.get(i), 8 + i % 9 * 18, 38 + i / 9 * 18);
    }

    @Override
    public boolean method_25402(double x, double y, int button) {
        int i = (int) (x - 8) / 28;
        if (x < 8 || y < 4 || y >= 22 || i >= tabs.size()) return false;
        chosen = i;
        return true;
    }
}
