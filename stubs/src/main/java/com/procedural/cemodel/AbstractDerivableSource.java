// Stand-in for the host application: a shape of the scene, of the default variant or of one variant.
package com.procedural.cemodel;

import java.util.Map;

import com.esri.prt.clients.ce.DerivationContext;
import com.esri.prt.clients.ce.IDerivable;
import com.procedural.cga.UIDerivationContext;

public abstract class AbstractDerivableSource implements IDerivable {
	private final String name;
	private final CEModel model;
	private final CELayer layer;
	private final int variantBit;
	private final DerivationContext context;
	private boolean disposed;

	protected AbstractDerivableSource(String name, CEModel model, CELayer layer, int variantBit,
			Map<String, Double> reports) {
		this.name = name;
		this.model = model;
		this.layer = layer;
		this.variantBit = variantBit;
		this.context = new UIDerivationContext(this, reports);
	}

	public String getName() {
		return name;
	}

	public CEModel getModel() {
		return model;
	}

	public int getVariantBit() {
		return variantBit;
	}

	public void dispose() {
		disposed = true;
	}

	@Override
	public boolean isDisposed() {
		return disposed;
	}

	@Override
	public DerivationContext getDerivationContext() {
		return context;
	}

	@Override
	public Object getContainer() {
		return layer;
	}

	@Override
	public Object getDerivableSource() {
		return this;
	}
}
