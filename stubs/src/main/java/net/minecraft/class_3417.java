// Stand-in for Minecraft's class_3417 (the vanilla sound events this mod plays, registered under their vanilla ids), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_14541 = register("block.wooden_door.close");
    public static final class_3414 field_14550 = register("entity.ravager.roar");
    public static final class_3414 field_14567 = register("block.iron_door.open");
    public static final class_3414 field_14583 = register("block.wooden_trapdoor.open");
    public static final class_3414 field_14627 = register("entity.villager.yes");
    public static final class_3414 field_14650 = register("block.fire.ambient");
    public static final class_3414 field_14658 = register("entity.generic.big_fall");
    public static final class_3414 field_14664 = register("block.wooden_door.open");
    public static final class_3414 field_14706 = register("entity.player.attack.strong");
    public static final class_3414 field_14709 = register("entity.villager.trade");
    public static final class_3414 field_14733 = register("entity.wither.ambient");
    public static final class_3414 field_14770 = register("block.stone.place");
    public static final class_3414 field_14779 = register("item.bottle.fill");
    public static final class_3414 field_14791 = register("block.lever.click");
    public static final class_3414 field_14794 = register("entity.player.attack.crit");
    public static final class_3414 field_14808 = register("block.wooden_button.click_on");
    public static final class_3414 field_14815 = register("entity.villager.no");
    public static final class_3414 field_14819 = register("block.iron_door.close");
    public static final class_3414 field_14826 = register("block.glass.place");
    public static final class_3414 field_14833 = register("entity.player.attack.sweep");
    public static final class_3414 field_14834 = register("item.bucket.empty");
    public static final class_3414 field_14843 = register("entity.item.pickup");
    public static final class_3414 field_14904 = register("entity.player.hurt");
    public static final class_3414 field_14914 = register("entity.player.attack.knockback");
    public static final class_3414 field_14929 = register("entity.ender_dragon.flap");
    public static final class_3414 field_14954 = register("block.stone_button.click_off");
    public static final class_3414 field_14958 = register("entity.villager.hurt");
    public static final class_3414 field_14962 = register("block.stone_button.click_on");
    public static final class_3414 field_14978 = register("entity.experience_orb.pickup");
    public static final class_3414 field_14999 = register("entity.player.attack.weak");
    public static final class_3414 field_15008 = register("ui.button.click");
    public static final class_3414 field_15016 = register("entity.generic.explode");
    public static final class_3414 field_15026 = register("entity.player.attack.nodamage");
    public static final class_3414 field_15045 = register("block.brewing_stand.brew");
    public static final class_3414 field_15069 = register("entity.zombie.attack_wooden_door");
    public static final class_3414 field_15075 = register("entity.item.break");
    public static final class_3414 field_15095 = register("entity.wither.shoot");
    public static final class_3414 field_15102 = register("entity.generic.extinguish_fire");
    public static final class_3414 field_15104 = register("block.gravel.break");
    public static final class_3414 field_15115 = register("entity.player.breath");
    public static final class_3414 field_15126 = register("item.bucket.fill");
    public static final class_3414 field_15136 = register("entity.blaze.shoot");
    public static final class_3414 field_15139 = register("entity.villager.ambient");
    public static final class_3414 field_15145 = register("block.fire.extinguish");
    public static final class_3414 field_15150 = register("item.shield.block");
    public static final class_3414 field_15161 = register("block.lava.pop");
    public static final class_3414 field_15175 = register("block.note_block.bass");
    public static final class_3414 field_15195 = register("entity.player.levelup");
    public static final class_3414 field_15197 = register("entity.item.pickup.generic");
    public static final class_3414 field_15213 = register("entity.zombie.attack_iron_door");
    public static final class_3414 field_15226 = register("block.wool.place");
    public static final class_3414 field_15237 = register("block.water.ambient");
    public static final class_3414 field_15240 = register("entity.phantom.swoop");
    public static final class_3414 field_16865 = register("block.smoker.smoke");
    public static final class_3414 field_17265 = register("block.bell.use");
    public static final class_3414 field_17481 = register("ui.cartography_table.take_result");
    public static final class_3414 field_17482 = register("block.bell.resonate");
    public static final class_3414 field_17483 = register("entity.villager.celebrate");
    public static final class_3414 field_17603 = register("block.barrel.close");
    public static final class_3414 field_17604 = register("block.barrel.open");
    public static final class_3414 field_19149 = register("entity.player.burp");
    public static final class_3414 field_19195 = register("block.bubble_column.upwards_ambient");
    public static final class_3414 field_19196 = register("block.bubble_column.bubble_pop");
    public static final class_3414 field_20613 = register("entity.generic.drink");
    public static final class_3414 field_20614 = register("entity.generic.eat");
    public static final class_3414 field_21872 = register("block.soul_sand.step");
    public static final class_3414 field_23199 = register("item.lodestone_compass.lock");
    public static final class_3414 field_24062 = register("block.chain.place");
    public static final class_3414 field_24065 = register("entity.piglin_brute.angry");
    public static final class_3414 field_26942 = register("block.amethyst_block.chime");
    public static final class_3414 field_26980 = register("block.candle.extinguish");
    public static final class_3414 field_28558 = register("block.azalea_leaves.place");
    public static final class_3414 field_28601 = register("block.dripstone_block.break");
    public static final class_3414 field_38064 = register("entity.warden.attack_impact");
    public static final class_3414 field_38831 = register("block.sculk_shrieker.shriek");
    public static final class_3414 field_40059 = register("block.bubble_column.whirlpool_inside");
    public static final class_3414 field_40062 = register("block.bamboo_wood_door.close");
    public static final class_3414 field_40063 = register("block.bamboo_wood_door.open");
    public static final class_3414 field_42579 = register("block.decorated_pot.insert");
    public static final class_3414 field_42581 = register("block.decorated_pot.place");
    public static final class_3414 field_49924 = register("item.mace.smash_ground_heavy");
    public static final class_6880<class_3414> field_14581 = reference("item.armor.equip_generic");
    public static final class_6880<class_3414> field_14606 = reference("block.note_block.hat");
    public static final class_6880<class_3414> field_14624 = reference("entity.elder_guardian.curse");
    public static final class_6880<class_3414> field_14717 = reference("entity.evoker.fangs_attack");
    public static final class_6880<class_3414> field_14725 = reference("block.note_block.bell");
    public static final class_6880<class_3414> field_14793 = reference("block.note_block.chime");
    public static final class_6880<class_3414> field_14883 = reference("item.armor.equip_iron");
    public static final class_6880<class_3414> field_15001 = reference("entity.firework_rocket.launch");
    public static final class_6880<class_3414> field_15015 = reference("block.note_block.pling");
    public static final class_6880<class_3414> field_15047 = reference("block.note_block.didgeridoo");
    public static final class_6880<class_3414> field_15152 = reference("entity.lightning_bolt.thunder");
    public static final class_6880<class_3414> field_15204 = reference("block.note_block.bit");
    public static final class_6880<class_3414> field_18311 = reference("block.note_block.xylophone");

    private class_3417() {
    }

    private static class_6880<class_3414> reference(String path) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        return class_2378.method_47985(class_7923.field_41172, id, class_3414.method_47908(id));
    }

    private static class_3414 register(String path) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }
}
