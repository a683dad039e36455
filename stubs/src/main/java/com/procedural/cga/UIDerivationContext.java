// Stand-in for the host application: the derivation of a shape shown in the scene.
package com.procedural.cga;

import java.util.Map;

import com.esri.prt.clients.ce.DerivationContext;
import com.esri.prt.clients.ce.IDerivable;

public class UIDerivationContext extends DerivationContext {
	public UIDerivationContext(IDerivable derivable, Map<String, Double> reports) {
		super(derivable, reports);
	}
}
