// Stand-in for the host application: hears which scene is the current one.
package com.procedural.cemodel;

public interface ICEActiveCEModelChangeListener {
	void activeModelChanged(CEModel oldModel, CEModel newModel);
}
