// Stand-in for the host application: the selection of the scene, its first element leading.
package org.corebounce.ui;

import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;

public class LeadStructuredSelection extends StructuredSelection {
	public LeadStructuredSelection(List<?> elements) {
		super(elements);
	}
}
