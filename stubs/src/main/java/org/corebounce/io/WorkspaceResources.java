// Stand-in for the host application: workspace files.
package org.corebounce.io;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

public final class WorkspaceResources {
	private WorkspaceResources() {
	}

	/** The workspace file at this full path; the flag of the host's path look-up has no effect here. */
	public static IFile toIFile(String fullPath, boolean exact) {
		return ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(fullPath));
	}
}
