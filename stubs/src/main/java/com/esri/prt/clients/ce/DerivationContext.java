// Stand-in for the host application: the outcome of a shape's derivation.
package com.esri.prt.clients.ce;

import java.util.Map;

public class DerivationContext {
	private final IDerivable derivable;
	private final Map<String, Double> reports;

	public DerivationContext(IDerivable derivable, Map<String, Double> reports) {
		this.derivable = derivable;
		this.reports = reports;
	}

	/** The values the rules reported, by report name. */
	public Map<String, Double> getReports() {
		return reports;
	}

	public IDerivable getDerivable() {
		return derivable;
	}
}
