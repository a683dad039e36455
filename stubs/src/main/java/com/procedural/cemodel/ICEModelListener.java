// Stand-in for the host application: hears what happens to a scene.
package com.procedural.cemodel;

public interface ICEModelListener {
	void modelRelocated(double eastOffset, double northOffset, double elevationOffset);

	void preferencesChanged(CEModel model, Object what);

	void dataStoreChanged(CEModel model, Object what);

	/** The scene is being saved. */
	void save(CEModel model);
}
