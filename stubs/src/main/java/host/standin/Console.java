// Stand-in for the host application: its console on standard input, one command a line, run on the SWT thread and answered on
// standard output; the last line of each answer starts with "ok" or "error".
package host.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.corebounce.lib3d2.buffers.C3DBufferGeometry;
import org.corebounce.script.ScriptMethod;
import org.corebounce.ui.LeadStructuredSelection;
import org.corebounce.util.MemoryTrackerObject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

import com.esri.prt.clients.ce.CGAListenerRegistry;
import com.esri.prt.clients.ce.DerivationContext;
import com.procedural.cemodel.AbstractDerivableSource;
import com.procedural.cemodel.CEGeometryLayer;
import com.procedural.cemodel.CEGraphLayer;
import com.procedural.cemodel.CELayer;
import com.procedural.cemodel.CEModel;
import com.procedural.cemodel.CEModelProvider;
import com.procedural.ceui.editors.CEModelEditor;

class Console {
	private final Display display;
	private final List<IAction> windowActions = new ArrayList<>();

	Console(Display display) {
		this.display = display;
	}

	void start() {
		Thread reader = new Thread(this::read, "console");
		reader.setDaemon(true);
		reader.start();
	}

	/** Adds the actions of the extension point windowActions to the Window menu. */
	void addWindowActions(IMenuManager menu) {
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor(Application.ID + ".windowActions")) {
			try {
				IAction action = (IAction) element.createExecutableExtension("class");
				windowActions.add(action);
				menu.add(action);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		menu.updateAll(true);
	}

	private void read() {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		try {
			for (String line; (line = in.readLine()) != null && !display.isDisposed();) {
				String command = line.trim();
				if (!command.isEmpty())
					display.syncExec(() -> System.out.println(answer(command)));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String answer(String command) {
		try {
			return execute(command.split("\\s+"), command);
		} catch (InvocationTargetException e) {
			return "error " + e.getCause();
		} catch (Exception e) {
			return "error " + e;
		}
	}

	private String execute(String[] words, String line) throws Exception {
		String rest = line.substring(words[0].length()).trim();
		if (words[0].endsWith("()"))
			return call(words[0].substring(0, words[0].length() - 2));
		switch (words[0]) {
		case "open":
			return open(rest);
		case "new": // a scene not yet saved to a file
			CEModel scene = new CEModel(null);
			CEModelEditor.setCurrentCEEditor(new CEModelEditor(scene));
			CEModelProvider.getDefault().setCurrentModel(scene);
			return "ok new scene";
		case "close":
			CEModelEditor.setCurrentCEEditor(null);
			CEModelProvider.getDefault().setCurrentModel(null);
			return "ok closed";
		case "select":
			return select(words);
		case "hide":
		case "show":
			return setVisible(rest, words[0].equals("show"));
		case "delete":
			AbstractDerivableSource shape = shape(rest);
			shape.dispose();
			CGAListenerRegistry.fireDisposed(Collections.singleton(shape.getDerivationContext()));
			return "ok deleted " + rest;
		case "variant":
			model().getVariants().setVariant(Integer.parseInt(words[1]), words[2], rgb(words[3]));
			return "ok variant " + words[1];
		case "activate":
			model().getVariants().activate(Integer.parseInt(rest));
			return "ok active " + rest;
		case "save":
			return save();
		case "command":
			PlatformUI.getWorkbench().getService(IHandlerService.class)
					.executeCommand(PlatformUI.getWorkbench().getService(ICommandService.class).deserialize(rest), null);
			return "ok executed " + rest;
		case "menu":
			for (IAction action : windowActions)
				if (action.getText().replace("&", "").equals(rest)) {
					action.run();
					return "ok ran " + rest;
				}
			throw new IllegalArgumentException("no Window menu item " + rest);
		case "memory":
			StringBuilder out = new StringBuilder();
			List<MemoryTrackerObject> tracked = MemoryTrackerObject.getTrackedObjects();
			for (MemoryTrackerObject object : tracked)
				out.append(object.getMemoryTrackerInfo()).append(": ").append(object.getMemoryTrackerSize())
						.append(" bytes\n");
			return out + "ok " + tracked.size() + " tracked";
		default:
			throw new IllegalArgumentException("unknown command " + words[0]);
		}
	}

	/** Saves the scene when its editor is dirty: the model listeners save their part. */
	String save() {
		CEModelEditor editor = CEModelEditor.getCurrentCEEditor();
		if (editor == null || !editor.isDirty())
			return "ok nothing to save";
		if (CEModelProvider.getDefault().getFile(editor.getModel()) == null) // a host asks for a file first
			return "error the new scene has no file to save to";
		editor.getModel().fireSave();
		editor.setDirty(false);
		return "ok saved";
	}

	private String open(String path) throws IOException, CoreException {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IFile file = root.getFile(new Path(path));
		IProject project = file.getProject();
		if (!project.exists() && root.getLocation().append(project.getName()).toFile().isDirectory())
			project.create(null);
		project.open(null);
		CEModel model = read(file);
		CEModelEditor.setCurrentCEEditor(new CEModelEditor(model));
		CEModelProvider.getDefault().setCurrentModel(model);
		// as the rules' derivation of the scene's shapes would
		Set<DerivationContext> contexts = new HashSet<>();
		for (CELayer layer : model.getLayers())
			for (AbstractDerivableSource shape : layer.getShapes())
				contexts.add(shape.getDerivationContext());
		CGAListenerRegistry.fireSetReports(contexts);
		return "ok opened " + path + " with " + contexts.size() + " shapes";
	}

	/** Reads a scene file: layer, graph, variant, active and shape lines; '#' starts a comment line. */
	private static CEModel read(IFile file) throws IOException {
		CEModel model = new CEModel(file);
		CELayer layer = null;
		for (String line : Files.readAllLines(file.getLocation().toFile().toPath())) {
			String[] w = line.trim().split("\\s+");
			if (w[0].isEmpty() || w[0].startsWith("#"))
				continue;
			switch (w[0]) {
			case "layer":
				model.getLayers().add(layer = new CEGeometryLayer(w[1]));
				break;
			case "graph":
				model.getLayers().add(layer = new CEGraphLayer(w[1]));
				break;
			case "variant":
				model.getVariants().setVariant(Integer.parseInt(w[1]), w[2], rgb(w[3]));
				break;
			case "active":
				model.getVariants().activate(Integer.parseInt(w[1]));
				break;
			case "shape":
				boolean ofVariant = w.length > 2 && w[2].startsWith("@");
				Map<String, Double> reports = new LinkedHashMap<>();
				for (int i = ofVariant ? 3 : 2; i < w.length; i++) {
					int eq = w[i].lastIndexOf('=');
					reports.put(w[i].substring(0, eq), Double.valueOf(w[i].substring(eq + 1)));
				}
				int bit = ofVariant ? Integer.parseInt(w[2].substring(1)) : 0;
				layer.getShapes().add(new AbstractDerivableSource(w[1], model, layer, bit, reports) {
				});
				break;
			default:
				throw new IllegalArgumentException("not a scene line: " + line);
			}
		}
		return model;
	}

	private String select(String[] words) {
		List<Object> selection = new ArrayList<>();
		for (int i = 1; i < words.length; i++)
			selection.add(words[i].endsWith(":face")
					? new C3DBufferGeometry.Component(shape(words[i].substring(0, words[i].length() - 5)))
					: shape(words[i]));
		model().getSelectionProvider().setSelection(new LeadStructuredSelection(selection));
		return "ok selected " + selection.size();
	}

	private String setVisible(String name, boolean visible) {
		CEModel model = model();
		Object changed = null;
		for (CELayer layer : model.getLayers())
			if (layer.getName().equals(name)) {
				layer.setVisible(visible);
				changed = layer;
			}
		if (changed == null) {
			AbstractDerivableSource shape = shape(name);
			if (!(shape.getContainer() instanceof CEGraphLayer))
				throw new IllegalArgumentException(name + " is no layer and no object of a graph layer");
			((CEGraphLayer) shape.getContainer()).setObjectVisible(shape, visible);
			changed = shape;
		}
		model.fireVisibilityChanged(changed);
		return "ok " + (visible ? "shown " : "hidden ") + name;
	}

	private String call(String name) throws Exception {
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor(Application.ID + ".scriptClasses")) {
			Class<?> type = Platform.getBundle(element.getContributor().getName())
					.loadClass(element.getAttribute("class"));
			for (Method method : type.getMethods()) {
				ScriptMethod script = method.getAnnotation(ScriptMethod.class);
				if (script != null && script.name().equals(name) && Modifier.isStatic(method.getModifiers())) {
					Object result = method.invoke(null);
					if (!(result instanceof Object[]))
						return "ok " + result;
					Object[] elements = (Object[]) result;
					StringBuilder out = new StringBuilder();
					for (int i = 0; i < elements.length; i++)
						out.append('[').append(i).append("] ").append(elements[i]).append('\n');
					return out + "ok " + elements.length + " elements";
				}
			}
		}
		throw new IllegalArgumentException("no script method " + name);
	}

	private static CEModel model() {
		CEModel model = CEModelProvider.getDefault().getCurrentModel();
		if (model == null)
			throw new IllegalStateException("no scene is open");
		return model;
	}

	private static AbstractDerivableSource shape(String name) {
		for (CELayer layer : model().getLayers())
			for (AbstractDerivableSource shape : layer.getShapes())
				if (shape.getName().equals(name))
					return shape;
		throw new IllegalArgumentException("no shape " + name);
	}

	private static RGB rgb(String hex) {
		int value = Integer.parseInt(hex.replace("#", ""), 16);
		return new RGB(value >> 16, (value >> 8) & 0xff, value & 0xff);
	}
}
