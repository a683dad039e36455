// Stand-in for the host application: the current scene.
package com.procedural.cemodel;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.ListenerList;

public final class CEModelProvider {
	private static final CEModelProvider DEFAULT = new CEModelProvider();
	private final ListenerList<ICEActiveCEModelChangeListener> listeners = new ListenerList<>();
	private CEModel current;

	private CEModelProvider() {
	}

	public static CEModelProvider getDefault() {
		return DEFAULT;
	}

	public CEModel getCurrentModel() {
		return current;
	}

	/** The scene file of the model. */
	public IFile getFile(CEModel model) {
		return model.file;
	}

	public void addActiveCEModelChangedListener(ICEActiveCEModelChangeListener listener) {
		listeners.add(listener);
	}

	public void removeActiveCEModelChangedListener(ICEActiveCEModelChangeListener listener) {
		listeners.remove(listener);
	}

	/** Called by the host when a scene is opened or closed. */
	public void setCurrentModel(CEModel model) {
		CEModel old = current;
		current = model;
		for (ICEActiveCEModelChangeListener listener : listeners)
			listener.activeModelChanged(old, model);
	}
}
