/*
 * Places a mat block that tracks only a horizontal facing. The facing defaults to north and on
 * placement takes the player's own horizontal look direction; the codec is built from the settings
 * constructor.
 */
package com.bratavo.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1750;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2769;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

public class TatamiMatBlock extends class_2383 {
    public static final MapCodec<TatamiMatBlock> CODEC = method_54094(TatamiMatBlock::new);

    public TatamiMatBlock(class_4970.class_2251 settings) {
        super(settings);
        method_9590(field_10647.method_11664().method_11657(field_11177, class_2350.field_11043));
    }

    @Override protected MapCodec<? extends class_2383> method_53969() {return CODEC;}

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // FACING must be registered here before the constructor's default state can set it.
        builder.method_11667(new class_2769[]{field_11177});
    }

    @Override
    public @Nullable class_2680 method_9605(class_1750 ctx) {
        // Takes the player's facing directly rather than its opposite, so the mat lines up with
        // the direction the placer is looking.
        return method_9564().method_11657(field_11177, ctx.method_8042());
    }
}
