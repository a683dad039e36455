// Stand-in for the host application: starts the workbench with a File and a Window menu, the plug-ins' window actions and the console.
package host.standin;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class Application implements IApplication {
	static final String ID = "host.standin";
	private static final String WINDOW_MENU = "window";

	@Override
	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			Console console = new Console(display);
			int code = PlatformUI.createAndRunWorkbench(display, new Advisor(console));
			return code == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	@Override
	public void stop() {
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(() -> PlatformUI.getWorkbench().close());
	}

	/** The application's own perspective: the views of the plug-ins, no editor area. */
	public static class Perspective implements IPerspectiveFactory {
		@Override
		public void createInitialLayout(IPageLayout layout) {
			layout.setEditorAreaVisible(false);
		}
	}

	private static class Advisor extends WorkbenchAdvisor {
		private final Console console;

		Advisor(Console console) {
			this.console = console;
		}

		@Override
		public void initialize(IWorkbenchConfigurer configurer) {
			configurer.setSaveAndRestore(false);
		}

		@Override
		public String getInitialWindowPerspectiveId() {
			return ID + ".perspective";
		}

		@Override
		public void postStartup() {
			console.start();
		}

		@Override
		public void postShutdown() {
			try {
				ResourcesPlugin.getWorkspace().save(true, null);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}

		@Override
		public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
			return new WorkbenchWindowAdvisor(configurer) {
				@Override
				public void preWindowOpen() {
					configurer.setInitialSize(new Point(1200, 800));
					configurer.setTitle("Host application stand-in");
				}

				@Override
				public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer bars) {
					return new MenuAdvisor(bars, console);
				}

				@Override
				public void postWindowOpen() {
					console.addWindowActions(
							configurer.getActionBarConfigurer().getMenuManager().findMenuUsingPath(WINDOW_MENU));
					// fills the menus once, as the host's own menu bar does at start, so that the items
					// contributed to them register with their commands
					for (MenuItem item : configurer.getWindow().getShell().getMenuBar().getItems())
						if (item.getMenu() != null) {
							item.getMenu().notifyListeners(SWT.Show, new Event());
							item.getMenu().notifyListeners(SWT.Hide, new Event());
						}
				}
			};
		}
	}

	private static class MenuAdvisor extends ActionBarAdvisor {
		private final Console console;

		MenuAdvisor(IActionBarConfigurer configurer, Console console) {
			super(configurer);
			this.console = console;
		}

		@Override
		protected void fillMenuBar(IMenuManager menuBar) {
			MenuManager file = new MenuManager("&File", "file");
			file.add(new Action("&Save") {
				@Override
				public void run() {
					System.out.println(console.save());
				}
			});
			IAction exit = ActionFactory.QUIT.create(getActionBarConfigurer().getWindowConfigurer().getWindow());
			register(exit);
			file.add(exit);
			menuBar.add(file);
			menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
			menuBar.add(new MenuManager("&Window", WINDOW_MENU));
		}
	}
}
