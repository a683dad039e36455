// Stand-in for the host application: rule helpers.
package com.procedural.cga;

import java.util.ArrayList;
import java.util.List;

import com.esri.prt.clients.ce.DerivationContext;
import com.procedural.cemodel.AbstractDerivableSource;
import com.procedural.cemodel.CELayer;

public final class CGAUtilities {
	private CGAUtilities() {
	}

	/** The contexts of the shapes of the given layers that are not disposed. */
	public static DerivationContext[] findDerivationContexts(Object[] layers) {
		List<DerivationContext> contexts = new ArrayList<>();
		for (Object layer : layers)
			if (layer instanceof CELayer)
				for (AbstractDerivableSource shape : ((CELayer) layer).getShapes())
					if (!shape.isDisposed())
						contexts.add(shape.getDerivationContext());
		return contexts.toArray(new DerivationContext[0]);
	}
}
