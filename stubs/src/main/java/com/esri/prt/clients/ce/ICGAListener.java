// Stand-in for the host application: hears the rules' derivations.
package com.esri.prt.clients.ce;

import java.util.Collection;
import java.util.Set;

public interface ICGAListener {
	void setReports(Set<DerivationContext> contexts);

	void disposed(Collection<DerivationContext> contexts);

	void derivedOnSWTThread(Set<DerivationContext> contexts);
}
