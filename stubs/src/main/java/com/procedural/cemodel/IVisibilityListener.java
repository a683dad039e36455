// Stand-in for the host application: hears layers and objects being shown or hidden.
package com.procedural.cemodel;

public interface IVisibilityListener {
	void visibilityChanged(Object what);
}
