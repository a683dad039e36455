// Stand-in for the host application: a layer of shapes.
package com.procedural.cemodel;

public class CEGeometryLayer extends CELayer {
	public CEGeometryLayer(String name) {
		super(name);
	}
}
