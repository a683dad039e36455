// Stand-in for the host application: something the rules derive: a shape.
package com.esri.prt.clients.ce;

public interface IDerivable {
	boolean isDisposed();

	DerivationContext getDerivationContext();

	/** The layer of the shape. */
	Object getContainer();

	Object getDerivableSource();
}
