// Stand-in for the host application: what an adapter tells when its field changes.
package org.corebounce.caf;

public interface IUpdater {
	void redraw(AbstractAdapter<?> adapter);
}
