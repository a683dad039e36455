// Stand-in for the host application: the editor of the current scene, which the host saves when it is dirty.
package com.procedural.ceui.editors;

import com.procedural.cemodel.CEModel;

public class CEModelEditor {
	private static CEModelEditor current;
	private final CEModel model;
	private boolean dirty;

	public CEModelEditor(CEModel model) {
		this.model = model;
	}

	/** The editor of the current scene, null without a scene. */
	public static CEModelEditor getCurrentCEEditor() {
		return current;
	}

	public static void setCurrentCEEditor(CEModelEditor editor) {
		current = editor;
	}

	public CEModel getModel() {
		return model;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}
