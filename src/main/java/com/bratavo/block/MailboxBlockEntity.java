/*
 * Stores an address and an unmodifiable resident list, saves both to the entity tag, and builds
 * the translated message the mailbox shows. setResidents is the only writer after loading. It
 * replaces both fields, marks the entity changed and, on the server, asks the level to re-send the
 * block. The update packet and sync tag then carry the same fields to clients.
 */
package com.bratavo.block;

import com.bratavo.registry.ModBlockEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_7225;

/**
 * Holds a mailbox's address and the names of its residents, and syncs them to clients.
 */
public final class MailboxBlockEntity extends class_2586 {
    private String address = "";
    /**
     * Starts empty, which nameCard shows as vacant.
     */
    private List<String> residents = List.of();

    public MailboxBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.MAILBOX, pos, state);
    }

    public String address() {
        return address;
    }

    public List<String> residents() {
        return residents;
    }

    /** Sets the address and residents and sends the update to clients. */
    public void setResidents(String address, List<String> names) {
        this.address = address;
        // List.copyOf stores an unmodifiable copy, so later changes to the caller's list do not
        // leak in, and a null name throws.
        this.residents = List.copyOf(names);
        method_5431();
        if (field_11863 != null && !field_11863.field_9236) {
            // Old and new states are the same; the call only triggers the block update that sends
            // the entity data to clients.
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
        }
    }

    /** The message shown when the mailbox is used: the address and who lives there. */
    public class_2561 nameCard() {
        // Two residents A and B become "A, B"; an empty list uses the vacant key instead.
        class_2561 who = residents.isEmpty()
                ? class_2561.method_43471("mailbox.bratavo.vacant")
                : class_2561.method_43470(String.join(", ", residents));
        // The address is the first argument and the resident text the second of the translation.
        return class_2561.method_43469("mailbox.bratavo.residents", address, who);
    }

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11007(tag, registries);
        tag.method_10582("Address", address);
        class_2499 names = new class_2499();
        // Each resident is written as one string entry, in list order.
        residents.forEach(name -> names.add(class_2519.method_23256(name)));
        tag.method_10566("Residents", names);
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        address = tag.method_10558("Address");
        // Type 8 selects string entries, so entries of any other type are not returned.
        class_2499 names = tag.method_10554("Residents", 8);
        List<String> loaded = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            loaded.add(names.method_10608(i));
        }
        // Loaded data is frozen the same way setResidents freezes it.
        residents = List.copyOf(loaded);
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        // Clients get the tag produced by method_58692 for these registries.
        return method_58692(registries);
    }

    public class_2622 getUpdatePacket() {
        return class_2622.method_38585(this);
    }

    @Override
    public class_2596 method_38235() {
        return getUpdatePacket();
    }
}
