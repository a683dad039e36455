// Stand-in for the host application: a scene: its layers, variants, selection and listeners.
package com.procedural.cemodel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public class CEModel {
	final IFile file;
	private final List<CELayer> layers = new ArrayList<>();
	private final CEVariants variants = new CEVariants();
	private final ListenerList<IVisibilityListener> visibilityListeners = new ListenerList<>();
	private final ListenerList<ICEModelListener> modelListeners = new ListenerList<>();
	private final ListenerList<ISelectionChangedListener> selectionListeners = new ListenerList<>();
	private ISelection selection = StructuredSelection.EMPTY;
	private final ISelectionProvider selectionProvider = new ISelectionProvider() {
		@Override
		public void addSelectionChangedListener(ISelectionChangedListener listener) {
			selectionListeners.add(listener);
		}

		@Override
		public void removeSelectionChangedListener(ISelectionChangedListener listener) {
			selectionListeners.remove(listener);
		}

		@Override
		public ISelection getSelection() {
			return selection;
		}

		@Override
		public void setSelection(ISelection newSelection) {
			selection = newSelection;
			SelectionChangedEvent event = new SelectionChangedEvent(this, newSelection);
			for (ISelectionChangedListener listener : selectionListeners)
				listener.selectionChanged(event);
		}
	};

	public CEModel(IFile file) {
		this.file = file;
	}

	public List<CELayer> getLayers() {
		return layers;
	}

	public CEVariants getVariants() {
		return variants;
	}

	public ISelectionProvider getSelectionProvider() {
		return selectionProvider;
	}

	public void addVisibilityListener(IVisibilityListener listener) {
		visibilityListeners.add(listener);
	}

	public void removeVisibilityListener(IVisibilityListener listener) {
		visibilityListeners.remove(listener);
	}

	public void addModelListener(ICEModelListener listener) {
		modelListeners.add(listener);
	}

	public void removeModelListener(ICEModelListener listener) {
		modelListeners.remove(listener);
	}

	/** Called by the host when a layer or object was shown or hidden. */
	public void fireVisibilityChanged(Object what) {
		for (IVisibilityListener listener : visibilityListeners)
			listener.visibilityChanged(what);
	}

	/** Called by the host when the scene is saved. */
	public void fireSave() {
		for (ICEModelListener listener : modelListeners)
			listener.save(this);
	}
}
