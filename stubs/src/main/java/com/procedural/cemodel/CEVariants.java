// Stand-in for the host application: the variants of a scene.
package com.procedural.cemodel;

import java.util.ArrayList;
import java.util.List;

import org.corebounce.caf.AbstractAdapter;
import org.eclipse.swt.graphics.RGB;

public class CEVariants {
	public static final CEVariant DEFAULT_VARIANT = new CEVariant(0, "Default", null);

	/** A field of the variants that can be observed. */
	public static class FieldInfo {
		private final AbstractAdapter<CEVariants> adapter = new AbstractAdapter<CEVariants>() {
		};

		public AbstractAdapter<CEVariants> getAdapter() {
			return adapter;
		}
	}

	private final List<CEVariant> variants = new ArrayList<>();
	private final FieldInfo names = new FieldInfo();
	private final FieldInfo activeIndex = new FieldInfo();
	private CEVariant active = DEFAULT_VARIANT;

	/** The variants without the default one, in order. */
	public List<CEVariant> getVariants() {
		return variants;
	}

	public CEVariant getActiveVariant() {
		return active;
	}

	public FieldInfo getFieldInfo(String field) {
		switch (field) {
		case "NAMES":
			return names;
		case "ACTIVE_VARIANT_NAMES_INDEX":
			return activeIndex;
		default:
			throw new IllegalArgumentException(field);
		}
	}

	public CEVariant getVariant(int bit) {
		if (bit == DEFAULT_VARIANT.getVariantBit())
			return DEFAULT_VARIANT;
		for (CEVariant variant : variants)
			if (variant.getVariantBit() == bit)
				return variant;
		return null;
	}

	/** Adds the variant, or renames it when it exists. */
	public void setVariant(int bit, String name, RGB color) {
		if (bit < 1 || bit > 63)
			throw new IllegalArgumentException("variant bit " + bit + " is not in 1..63");
		CEVariant variant = getVariant(bit);
		if (variant == null)
			variants.add(new CEVariant(bit, name, color));
		else
			variant.rename(name, color);
		names.getAdapter().changed();
	}

	public void activate(int bit) {
		CEVariant variant = getVariant(bit);
		if (variant == null)
			throw new IllegalArgumentException("no variant " + bit);
		active = variant;
		activeIndex.getAdapter().changed();
	}
}
