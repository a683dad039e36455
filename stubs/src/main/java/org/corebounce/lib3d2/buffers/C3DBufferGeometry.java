// Stand-in for the host application: the geometry of a shape, of which faces can be selected.
package org.corebounce.lib3d2.buffers;

public class C3DBufferGeometry {
	/** A selected face. */
	public static class Component {
		private final Object container;

		public Component(Object container) {
			this.container = container;
		}

		/** The shape of the face. */
		public Object getContainer() {
			return container;
		}
	}
}
