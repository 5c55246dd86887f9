/*
 * Runs three game tests against the mailbox block and its block entity. The first test places a
 * mailbox and stores an address and two names. It checks that a click is handled, then round-trips
 * the data through the saved tag and through the client update tag. The second test emits a
 * one-mailbox blueprint for every front, mirror flag and mailbox direction, in two clipped halves,
 * and checks the data, facing and shape. The third builds each residential kind from a fixed seed
 * and compares the names on its mailboxes with the names of the citizens spawned inside.
 */
package com.bratavo.world.town;

import com.bratavo.block.MailboxBlock;
import com.bratavo.block.MailboxBlockEntity;
import com.bratavo.entity.CitizenEntity;
import com.bratavo.registry.ModBlocks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.fabric.api.gametest.v1.FabricGameTest;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2625;
import net.minecraft.class_2680;
import net.minecraft.class_3341;
import net.minecraft.class_3965;
import net.minecraft.class_4516;
import net.minecraft.class_5819;
import net.minecraft.class_6302;

/** Game tests for mailbox data, placement geometry and generated residents. */
public class MailboxGameTests implements FabricGameTest {

    @class_6302(method_35936 = EMPTY_STRUCTURE)
    public void savesAndSyncsExactNames(class_4516 h) {
        // The position is given relative to the test structure and converted to an absolute world
        // position before any world access.
        class_2338 p = h.method_36052(new class_2338(1, 2, 1));
        h.method_35943().method_8652(p, ModBlocks.MAILBOX.method_9564(), 3);
        MailboxBlockEntity mailbox = (MailboxBlockEntity) h.method_35943().method_8321(p);
        List<String> names = List.of("Танака Акира", "Танака Юи");
        // The order of these two names is what the later equality checks compare against, and list
        // equality depends on order, so any reordering during save or sync fails the test.
        mailbox.setResidents("Сакура · 201", names);

        class_1657 player = h.method_36021(class_1934.field_9215);
        // Simulates a click on the north face at the block's centre; the returned result must
        // report that the click was handled.
        class_1269 result = mailbox.method_11010().method_55781(h.method_35943(), player,
            new class_3965(class_243.method_24953(p), class_2350.field_11043, p, false));
        h.method_46226(result.method_23665(), "right-click did not read the mailbox");

        // Writes the saved tag and loads it into a fresh block entity with the same position and
        // state, so only what the tag carries can reach the copy.
        class_2487 nbt = mailbox.method_38242(h.method_35943().method_30349());
        MailboxBlockEntity loaded = new MailboxBlockEntity(p, mailbox.method_11010());
        loaded.method_58690(nbt, h.method_35943().method_30349());
        h.method_46226(loaded.residents().equals(names),
            "resident names changed during save/load");
        h.method_46226(loaded.address().equals(mailbox.address()),
            "address changed during save/load");

        // The same value used by the network update must be sufficient for a newly connected client.
        MailboxBlockEntity clientView = new MailboxBlockEntity(p, mailbox.method_11010());
        // Only the update tag is applied here, so data that is written to the full save but left
        // out of the update tag shows up as a failed check below.
        clientView.method_58691(mailbox.method_16887(h.method_35943().method_30349()), h.method_35943().method_30349());
        h.method_46226(clientView.residents().equals(names),
            "client update lost the name card");
        // The name card text is matched with contains, so surrounding formatting is allowed as
        // long as each name appears somewhere in it.
        h.method_46226(loaded.nameCard().getString().contains(names.get(0)),
            "use text omitted a resident");
        h.method_46226(loaded.nameCard().getString().contains(names.get(1)),
            "use text omitted the second resident");

        // Storing an empty list must clear the earlier names rather than keep them when nothing
        // replaces them.
        loaded.setResidents("202", List.of());
        h.method_46226(loaded.residents().isEmpty(), "vacant flat retained former names");
        h.method_36036();
    }

    /** A mailbox must keep its data across clipped emits and follow the building's rotation and mirror. */
    @class_6302(method_35936 = EMPTY_STRUCTURE)
    public void rotatesMirrorsAndClipsNameCards(class_4516 h) {
        // Every combination of front, mirror flag and mailbox direction is built at this same
        // origin, so each case overwrites the previous one.
        class_2338 orgin = h.method_36052(new class_2338(0, 2, 0));
        for (class_2350 front : class_2350.class_2353.field_11062) for (boolean mirrored : new boolean[]{false, true})
        for (class_2350 local : class_2350.class_2353.field_11062) {
            // A 4 by 4 plot whose only content is a mailbox at plot-local (1, 1, 2) holding one
            // resident.
            Blueprint spec = new Blueprint(4, 4, 0, 3);
            Residents.Spec resident = new Residents.Spec(false, "m_hoodie_1", 25, "Сато Рэн");
            spec.mailbox(1, 1, 2, local, "101", List.of(resident));
            Placement placement = new Placement(orgin.method_10263(), orgin.method_10264(), orgin.method_10260(), front, mirrored, 4, 4);
            // The mailbox's world position under this placement decides where the emit is split.
            class_2338 mailbox = placement.world(1, 1, 2);

            // Remove the block, then emit in two halves clipped at the mailbox column.
            h.method_35943().method_8650(mailbox, false);
            // The first box runs from the origin to one column before the mailbox, and the second
            // runs from the mailbox column to origin x + 3. The same seed in both calls keeps
            // random choices alike. The mailbox lies only in the second box, so its data has to
            // arrive even though the block is emitted in a later clip.
            spec.emit(h.method_35943(), new class_3341(
                    orgin.method_10263(), orgin.method_10264(), orgin.method_10260(), mailbox.method_10263() - 1, orgin.method_10264() + 3, orgin.method_10260() + 3), placement, class_5819.method_43049(42L));
            spec.emit(h.method_35943(), new class_3341(
                    mailbox.method_10263(), orgin.method_10264(), orgin.method_10260(), orgin.method_10263() + 3, orgin.method_10264() + 3, orgin.method_10260() + 3), placement, class_5819.method_43049(42L));

            MailboxBlockEntity data = (MailboxBlockEntity) h.method_35943().method_8321(mailbox);
            h.method_46226(data != null && data.residents().equals(List.of(resident.name())),
                    "chunk clipping lost resident data for " + front + "/" + mirrored + "/" + local);
            class_2350 facing = placement.direction(local);
            class_2680 state = h.method_35943().method_8320(mailbox);
            h.method_46226(state.method_11654(MailboxBlock.field_11177) == facing, "mailbox did not follow building rotation/mirror");
            class_238 bounds = state.method_26218(h.method_35943(), mailbox).method_1107();
            // The mounted side is read as the collision box's minimum x when the facing lies on
            // the x axis, and as its minimum z otherwise.
            double mounted = facing.method_10166() == class_2350.class_2351.field_11048 ? bounds.field_1323 : bounds.field_1321;
            // Facing north or west expects that minimum at 0.3125, and the other directions expect
            // 0.0; for example, a mailbox facing east must start flush at x 0 of its block.
            double expected = facing == class_2350.field_11043 || facing == class_2350.field_11039 ? 0.3125D : 0.0D;
            h.method_46226(Math.abs(mounted - expected) < 0.001D, "mailbox hitbox did not turn with its model");
        }
        h.method_36036();
    }

    /** Mailbox name cards of generated homes must match the residents spawned in them. */
    @class_6302(method_35936 = "bratavo:mailbox_home", method_35932 = 200)
    public void generatedHomesUseTheirRealResidents(class_4516 h) {
        class_2338 origin = h.method_36052(new class_2338(0, 3, 0));
        for (TownPlan.Kind kind : new TownPlan.Kind[]{TownPlan.Kind.HOUSE, TownPlan.Kind.OLD_HOUSE,
                TownPlan.Kind.TOWNHOUSE, TownPlan.Kind.APARTMENT, TownPlan.Kind.MANSION}) {
            // The fixed seed makes each kind draw the same blueprint on every run; finish runs
            // before spec.w and spec.d are read, the same order buildAlone uses.
            Blueprint spec = Buildings.draw(kind, 90821L);
            spec.finish();
            Placement placement = new Placement(origin.method_10263(), origin.method_10264(), origin.method_10260(), class_2350.field_11043, false, spec.w, spec.d);
            class_3341 box = new class_3341(
                    origin.method_10263(), origin.method_10264() + spec.yMin, origin.method_10260(),
                    origin.method_10263() + spec.w - 1, origin.method_10264() + spec.yMax, origin.method_10260() + spec.d - 1);
            // The entity search box extends two blocks below the origin and two blocks above the
            // top, over the plot's full width and depth.
            class_238 volume = new class_238(origin.method_10263(), origin.method_10264() - 2, origin.method_10260(),
                    origin.method_10263() + spec.w, origin.method_10264() + spec.yMax + 2, origin.method_10260() + spec.d);
            // Every kind is built at the same origin, so citizens from the previous kind are
            // discarded first; otherwise their names would be counted again.
            h.method_35943().method_18467(CitizenEntity.class, volume).forEach(class_1297::method_31472);
            for (class_2338 clear : class_2338.method_10094(box.method_35415(), box.method_35416(), box.method_35417(), box.method_35418(), box.method_35419(), box.method_35420())) {
                // Every position in the build box is overwritten before emitting, so blocks and
                // mailboxes left by the previous kind cannot be picked up by the scan.
                h.method_35943().method_8652(clear, class_2246.field_10124.method_9564(), 18);
            }
            spec.emit(h.method_35943(), box, placement, class_5819.method_43049(124L));

            List<String> placedNames = new ArrayList<>();
            int mailboxes = 0;
            // Each position is scanned once: mailbox names are collected, and any sign block
            // entity fails the test, so resident names may appear only on mailboxes.
            for (class_2338 p : class_2338.method_10094(box.method_35415(), box.method_35416(), box.method_35417(), box.method_35418(), box.method_35419(), box.method_35420())) {
                if (h.method_35943().method_8321(p) instanceof MailboxBlockEntity mailbox) {
                    mailboxes++;
                    placedNames.addAll(mailbox.residents());
                }
                h.method_46226(!(h.method_35943().method_8321(p) instanceof class_2625),
                        "a residential name sign remained in " + kind);
            }
            List<CitizenEntity> residents = h.method_35943().method_18467(CitizenEntity.class, volume);
            List<String> npcs = new ArrayList<>();
            for (CitizenEntity npc : residents) {
                h.method_46226(npc.method_16914(), "unnamed resident in " + kind);
                npcs.add(npc.method_5797().getString());
                npc.method_5977(true);
            }
            // Both lists are sorted, so only the names and how often each occurs matter; mailboxes
            // [B, A] against citizens [A, B] pass, while [A] against [A, A] fails.
            Collections.sort(placedNames);
            Collections.sort(npcs);
            h.method_46226(mailboxes > 0, "no private mailbox in " + kind);
            h.method_46226(placedNames.equals(npcs), "mailboxes and spawned residents disagree in " + kind);
        }
        h.method_36036();
    }
}
