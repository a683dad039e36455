// Stand-in for the host application: a variant of the scene.
package com.procedural.cemodel;

import java.util.UUID;

import org.eclipse.swt.graphics.RGB;

public class CEVariant {
	public enum VisibilityType {
		DEFAULT, VARIANT, HIDDEN
	}

	private final int bit;
	private final String id = UUID.randomUUID().toString();
	private String name;
	private RGB color;

	public CEVariant(int bit, String name, RGB color) {
		this.bit = bit;
		this.name = name;
		this.color = color;
	}

	public int getVariantBit() {
		return bit;
	}

	public String getName() {
		return name;
	}

	public RGB getColor() {
		return color;
	}

	public String getId() {
		return id;
	}

	void rename(String newName, RGB newColor) {
		name = newName;
		color = newColor;
	}

	/** How a shape shows when this variant is asked: only the shapes of its own bit show. */
	public VisibilityType getVisibilityType(AbstractDerivableSource shape) {
		if (shape.getVariantBit() != bit)
			return VisibilityType.HIDDEN;
		return bit == CEVariants.DEFAULT_VARIANT.getVariantBit() ? VisibilityType.DEFAULT : VisibilityType.VARIANT;
	}
}
