// Stand-in for the host application: a layer of the scene.
package com.procedural.cemodel;

import java.util.ArrayList;
import java.util.List;

public abstract class CELayer {
	private final String name;
	private final List<AbstractDerivableSource> shapes = new ArrayList<>();
	private boolean visible = true;

	protected CELayer(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<AbstractDerivableSource> getShapes() {
		return shapes;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean hasToBeDisplayed() {
		return visible;
	}
}
