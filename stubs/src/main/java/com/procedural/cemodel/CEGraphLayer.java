// Stand-in for the host application: a street network, whose objects can be hidden one by one.
package com.procedural.cemodel;

import java.util.HashSet;
import java.util.Set;

public class CEGraphLayer extends CELayer {
	private final Set<Object> hidden = new HashSet<>();

	public CEGraphLayer(String name) {
		super(name);
	}

	public void setObjectVisible(Object object, boolean visible) {
		if (visible)
			hidden.remove(object);
		else
			hidden.add(object);
	}

	public boolean computeObjectVisibility(Object object) {
		return !hidden.contains(object);
	}
}
