/*
 * Serves a web dashboard from the running modelling application: a Jetty handler answers HTTP
 * requests with report and variant JSON built from the current scene model, and stores the
 * dashboard's configuration string next to the scene. Listener callbacks on the SWT thread (model
 * switch, derivation, visibility, selection, variant changes) recompute per-variant report rows
 * into a builder and enqueue an immutable snapshot on interThreadQ. Configuration reads and saves
 * are enqueued as ConfigurationAction objects on configurationActionQ. Each HTTP request first
 * drains both queues under the instance lock, so file I/O for the configuration and the swap to
 * the newest snapshot happen on the HTTP thread. The single instance is created and disposed
 * through static methods meant for the SWT thread.
 */
package com.esri.dashboard2;

import com.esri.prt.clients.ce.CGAListenerRegistry;
import com.esri.prt.clients.ce.DerivationContext;
import com.esri.prt.clients.ce.ICGAListener;
import com.esri.prt.clients.ce.IDerivable;
import com.esri.prt.clients.ce.ReportRow;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.procedural.ceexport.IReportRow;
import com.procedural.cemodel.AbstractDerivableSource;
import com.procedural.cemodel.CEGeometryLayer;
import com.procedural.cemodel.CEGraphLayer;
import com.procedural.cemodel.CELayer;
import com.procedural.cemodel.CEModel;
import com.procedural.cemodel.CEModelProvider;
import com.procedural.cemodel.CEVariant;
import com.procedural.cemodel.CEVariants;
import com.procedural.cemodel.GlobalReportCenter;
import com.procedural.cemodel.ICEActiveCEModelChangeListener;
import com.procedural.cemodel.ICEModelListener;
import com.procedural.cemodel.IVisibilityListener;
import com.procedural.ceui.editors.CEModelEditor;
import com.procedural.cga.CGAUtilities;
import com.procedural.cga.UIDerivationContext;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.corebounce.caf.AbstractAdapter;
import org.corebounce.caf.IUpdater;
import org.corebounce.io.WorkspaceResources;
import org.corebounce.lib3d2.buffers.C3DBufferGeometry;
import org.corebounce.rcp.Log;
import org.corebounce.threads.EXE;
import org.corebounce.threads.Exec;
import org.corebounce.threads.ExecDomain;
import org.corebounce.ui.GuardedRunnable;
import org.corebounce.ui.LeadStructuredSelection;
import org.corebounce.ui.SWTUtilities;
import org.corebounce.util.TextUtilities;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("unchecked")
public class CEDashboardHandler extends AbstractHandler implements IDashboardProtocolKeys, ICEActiveCEModelChangeListener,
		ICGAListener, IWorkbenchListener, IVisibilityListener, ISelectionChangedListener, IUpdater, ICEModelListener {

	/**
	 * Shared plugin logger; used for failures that are reported but not propagated, such as
	 * configuration writes or JSON generation errors.
	 */
	private static final Log LOG = Activator.getDefault().log;

	// UI model
	private final static CEVariant DEFAULT_VARIANT = CEVariants.DEFAULT_VARIANT;
	/**
	 * Index of the default variant in every per-variant array and list; the default variant is
	 * always written first into variantOrder.
	 */
	private final static int DEFAULT_VARIANT_BIT = DEFAULT_VARIANT.getVariantBit();

	/**
	 * Appended to the location of the scene's grandparent folder; see buildConfName for the full
	 * path pattern.
	 */
	private final static String CONFIG_FILE_PATH = "/data/";
	private final static String CONFIG_FILE_PREFIX = "confDashboard-v2-";

	// temp file contains the configuration stored by the server
	private final static String CONFIG_FILE_TMP = ".tmp";

	/**
	 * Upper bound on variant bits: per-variant lists are created with this many slots and variant
	 * bits are used directly as indices, so every bit must be below 64.
	 */
	public final static int MAX_VARIANTS = 64;

	/**
	 * Placeholder column values written by writeJSONReport when a variant has no row for a
	 * requested report; the REPORT column gets the report name instead of the empty string stored
	 * here, and NUMBER gets -1 to distinguish it from a real count.
	 */
	private static final Map<String, Object> MISSING_REPORT_VALUES = new HashMap<String, Object>();

	static {
		MISSING_REPORT_VALUES.put(REPORT, "");
		MISSING_REPORT_VALUES.put(NUMBER, new Integer(-1));
		MISSING_REPORT_VALUES.put("PercentTotal", new Integer(0));
		MISSING_REPORT_VALUES.put("Sum", new Integer(0));
		MISSING_REPORT_VALUES.put("Percent", new Integer(0));
		MISSING_REPORT_VALUES.put("Avg", new Integer(0));
		MISSING_REPORT_VALUES.put("Min", new Integer(0));
		MISSING_REPORT_VALUES.put("Max", new Integer(0));
		MISSING_REPORT_VALUES.put("NaNs", new Integer(0));
	}

	// SWT thread data
	private DashboardData.AllDashboardDataBuilder swtAllDashboardDataBuilder =
			new DashboardData.AllDashboardDataBuilder();

	// HTTP thread data
	private DashboardData.AllDashboardData httpAllDashboardData = new DashboardData.AllDashboardData();

	/**
	 * Hands snapshots from the SWT thread to the HTTP thread; the HTTP side keeps only the last
	 * entry it drains, so intermediate snapshots are discarded.
	 */
	private LinkedBlockingQueue<DashboardData.AllDashboardData> interThreadQ =
			new LinkedBlockingQueue<DashboardData.AllDashboardData>();
	/**
	 * Carries READ and SAVE requests from the SWT thread; the HTTP thread performs the file I/O in
	 * queue order on its next request.
	 */
	private LinkedBlockingQueue<ConfigurationAction> configurationActionQ =
			new LinkedBlockingQueue<ConfigurationAction>();

	/**
	 * Full workspace path of the scene whose temporary configuration file this handler owns; empty
	 * while no scene is loaded, which makes deleteConfiguration a no-op.
	 */
	private String swtSceneName = "";

	/**
	 * Every derivable reported through setReports; entries are dropped only in disposed, so
	 * visibility is recomputed from this set each time.
	 */
	private Set<IDerivable> swtDerivablesWithReports = new HashSet<IDerivable>();
	/**
	 * Subset of swtDerivablesWithReports whose layer is displayed, rebuilt by
	 * buildVisibleReportsMap.
	 */
	private Set<IDerivable> swtVisibleDerivables = new HashSet<IDerivable>();
	private Set<IDerivable> swtSelectedVisibleDerivables = new HashSet<IDerivable>();
	/**
	 * Not read or written anywhere except cleared on model change.
	 */
	private Map<CELayer, Boolean> swtLayerVisibility = new HashMap<CELayer, Boolean>();

	/**
	 * Indexed by variant bit; a slot is a set only for the default variant and the current model's
	 * variants, other slots stay null.
	 */
	private List<Set<IDerivable>> swtSceneDerivablesPerVariant;
	private List<Set<IDerivable>> swtSelectionDerivablesPerVariant;

	/**
	 * Sent as ETag with the configuration; bumped on every READ or scene clear and replaced by the
	 * client's ETag on POST, so clients can tell whether their copy is current.
	 */
	private long httpConfigurationTimestamp = 0;
	/**
	 * Set to the current time whenever a request drained at least one new snapshot; sent as ETag
	 * on data responses.
	 */
	private long httpDataChangeTimestamp = 0;
	private String httpConfigurationString = "";
	/**
	 * Together with httpReportsListCache, lets the report-list request reuse the last JSON body
	 * while no new snapshot has arrived.
	 */
	private long httpPreviousDataModelChange = 0;
	private String httpReportsListCache = "";
	/**
	 * Last configuration action taken from the queue; its sceneName decides where a POSTed
	 * configuration is saved and whether a scene counts as loaded.
	 */
	private ConfigurationAction httpConfigurationState = new ConfigurationAction();

	/**
	 * Singleton; only touched through getInstance and disposeInstance, which assert the SWT thread
	 * when DBG is on.
	 */
	private static CEDashboardHandler instance = null;

	// DEBUGGING
	static boolean DBG = false;

	/**
	 * Lazily creates the handler, which registers all listeners in its constructor.
	 */
	public static CEDashboardHandler getInstance() {
		checkSWTThread();
		if (instance == null)
			instance = new CEDashboardHandler();
		return instance;
	}

	/**
	 * Unregisters listeners and deletes the temporary configuration file before dropping the
	 * reference, so a later getInstance starts fresh.
	 */
	public static void disposeInstance() {
		checkSWTThread();
		if (instance != null) {
			instance.dispose();
			instance = null;
		}
	}

	// instantiated on the SWT thread
	private CEDashboardHandler() {
		// Listeners are attached to the provider and the CGA registry first, then to the current
		// model if one exists; activeModelChanged moves the model-level ones on each switch.
		CEModelProvider p = CEModelProvider.getDefault();
		p.addActiveCEModelChangedListener(this);
		CGAListenerRegistry.addCGAListener(this);

		// The workbench listener is needed only so preShutdown can dispose the handler.
		if (PlatformUI.isWorkbenchRunning())
			PlatformUI.getWorkbench().addWorkbenchListener(this);

		CEModel model = p.getCurrentModel();
		if (model != null) {
			model.addVisibilityListener(this);
			model.getSelectionProvider().addSelectionChangedListener(this);
			registerVariantsListener(model, this);
			model.addModelListener(this);
		}

		// Schedules an async collection of reports from already derived contexts, so the dashboard
		// has data even if no new derivation happens.
		initReports();
		// refresh configuration data
		IFile scene = getCurrentScene();
		// Without a scene no READ is queued, so the HTTP side keeps an empty configuration until a
		// model becomes active.
		if (scene != null) {
			swtSceneName = scene.getFullPath().toString();
			ConfigurationAction readConfigurationAction = new ConfigurationAction(swtSceneName,
					ConfigurationAction.Action.READ);
			try {
				// The READ is only performed by the HTTP thread on its next request, which loads
				// the saved configuration file into httpConfigurationString.
				configurationActionQ.put(readConfigurationAction);
			} catch (InterruptedException e) {
			}
		}
		// update internal configuration timestamp
		httpConfigurationTimestamp = System.currentTimeMillis();
	}

	/**
	 * Required by ICEModelListener; model relocation does not affect report values.
	 */
	@Override
	public void modelRelocated(double eastOffset, double northOffset, double elevationOffset) {
		// no-op
	}

	/**
	 * Mirror of the constructor registrations; the temp configuration of the current scene is
	 * removed because it holds unsaved edits only.
	 */
	private void dispose() {
		CEModelProvider p = CEModelProvider.getDefault();
		CEModel model = p.getCurrentModel();
		if (model != null) {
			model.removeVisibilityListener(this);
			unregisterVariantsListener(model, this);
			model.getSelectionProvider().removeSelectionChangedListener(this);
			model.removeModelListener(this);
		}
		p.removeActiveCEModelChangedListener(this);
		CGAListenerRegistry.removeCGAListener(this);
		if (PlatformUI.isWorkbenchRunning())
			PlatformUI.getWorkbench().removeWorkbenchListener(this);
		deleteConfiguration(swtSceneName, CONFIG_FILE_TMP);
	}

	// processes HTTP request
	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {
		// NOTE: handle runs in the HTTP thread, we need to preserve consistency with
		// the setReports method that is run in the SWT thread
		synchronized (this) {
			// Configuration actions are processed before data so a scene switch resets or reloads
			// the configuration before anything is answered.
			httpRefreshAndSaveConfiguration();
			// Takes the newest snapshot; the timestamp below changes only when data actually
			// changed, so clients polling the ETag can skip reloading.
			boolean newData = httpRetrieveDataModelChanges();
			if (newData) {
				httpDataChangeTimestamp = System.currentTimeMillis();
			}

			// Makes the POST reader below decode the body as UTF-8.
			baseRequest.setCharacterEncoding(StandardCharsets.UTF_8.name());
			String method = baseRequest.getMethod();
			String pathInfo = baseRequest.getPathInfo();

			String hashtag = null;

			// HEADER
			response.setHeader("Cache-Control", "no-cache,no-store,max-age=0");
			// Allows the dashboard page to be served from another origin and still call this
			// handler.
			response.setHeader("Access-Control-Allow-Origin", "*");
			response.setHeader("Access-Control-Allow-Methods", "GET, POST, DELETE, PUT");
			response.setContentType("text/html;charset=utf-8");
			response.setStatus(HttpServletResponse.SC_OK);

			// Marks the request handled up front so Jetty does not pass it to other handlers,
			// whichever branch runs.
			baseRequest.setHandled(true);

			// For example "/reports/Area/" becomes ["reports", "Area"]; empty segments from
			// leading, trailing or doubled slashes are dropped.
			List<String> pathElements = parseRequestElements(pathInfo);

			if (method.equals(GET)) {
				// Only a path of exactly one element equal to CONFIGURATION returns the
				// configuration; anything else falls through to the data routes.
				if (pathElements.size() == 1 && pathElements.get(0).equals(CONFIGURATION)) {
					httpSendConfigurationResponse(baseRequest, response);
					return;
				}

				try {
					// A failure while parsing parameters is logged and leaves hashtag null, so the
					// report name is used without suffix.
					hashtag = baseRequest.getParameter("hashtag");
				} catch (Throwable ex) {
					LOG.warning("HTTP request attribute problem = " + baseRequest.getAttributes().getAttribute("hashtag"));
				}
				httpSendFullResponse(baseRequest, response, pathElements, hashtag, httpDataChangeTimestamp);
			} // GET branch
			else if (method.equals(HEAD)) {
				// HEAD requests are refused by throwing, after the headers and handled flag were
				// already set.
				throw new RuntimeException("DashboardHandler: HEAD request ignored");
			} else if (method.equals(POST)) {
				StringBuilder sb = new StringBuilder();
				String s;
				// Lines are concatenated without separators, so the stored configuration never
				// contains line breaks; readConfiguration relies on this when it joins lines back.
				while ((s = baseRequest.getReader().readLine()) != null)
					sb.append(s);

				// update HTTP configuration data
				httpConfigurationString = sb.toString();
				// writes configuration to temp file
				saveConfiguration(httpConfigurationState.sceneName, httpConfigurationString, CONFIG_FILE_TMP);
				// update configuration timestamp
				httpConfigurationTimestamp = Long.parseLong(baseRequest.getHeader(ETAG));

				// Editor state may only be changed on the SWT thread; marking the editor dirty
				// makes the user's next save call save, which queues the permanent write.
				ExecDomain.SWT.schedule(new Runnable() {
					@Override
					public void run() {
						swtSetCEModelEditorDirty(); // to force the saving of the
																				// configuration
					}
				}, Exec.ASYNC);

				// POST responds with an empty body and status 200.
				return;
			} // POST branch
		}
	}

	/**
	 * Empties interThreadQ and keeps the last snapshot; for example three queued snapshots result
	 * in the third being used and the method returning true.
	 */
	private boolean httpRetrieveDataModelChanges() {
		// update report data
		boolean newData = false;
		try {
			// The size check guarantees take never blocks, since only this method takes from the
			// queue and it runs under the instance lock.
			while (interThreadQ.size() > 0) {
				httpAllDashboardData = interThreadQ.take();
				newData = true;
			}
		} catch (InterruptedException e) {
		}
		return newData;
	}

	/**
	 * Answers a GET of the configuration route with the configuration string and its timestamp as
	 * ETag.
	 */
	private void httpSendConfigurationResponse(HttpServletRequest baseRequest,
			HttpServletResponse response) {
		// An empty scene name in the last configuration action means no model is loaded, which the
		// client sees as NO_SCENE_LOADED instead of a configuration.
		final String conf = httpConfigurationState.sceneName.equals("") ? NO_SCENE_LOADED
				: httpConfigurationString;
		response.setHeader(ETAG, String.valueOf(httpConfigurationTimestamp));
		try {
			response.getWriter().print(conf);
		} catch (IOException e) {
			LOG.severe("CEDashboardHandler.sendConfigurationResponse error ", e);
		}
	}

	/**
	 * Routes data GETs by path: REPORTS lists report names, REPORTS/name returns one report for
	 * all variants, GLOBAL_ETAG returns only the data ETag, VARIANTS returns variant info, and
	 * anything else is 404.
	 */
	private void httpSendFullResponse(HttpServletRequest baseRequest, HttpServletResponse response,
			List<String> pathElements, String hashtag, long newDataModelChange) throws IOException {
		String body = "";

		boolean globalEtagFlag = false;
		boolean variantsFlag = false;
		boolean reportsBasePath = false;
		boolean reportsPath = false;
		List<String> reportNames = null;
		if (pathElements.size() > 0) {
			if (pathElements.get(0).equals(REPORTS)) {
				// Paths under REPORTS with three or more elements set neither flag and end in 404.
				if (pathElements.size() == 1) {
					reportsBasePath = true;
				} else if (pathElements.size() == 2) {
					reportsPath = true;
					reportNames = new ArrayList<String>();
					// The name segment is URL-decoded and the optional hashtag parameter appended;
					// for example "Floor%20Area" with hashtag=2 becomes "Floor#2" style key "Floor
					// Area#2", which must match a key in reportNamesSet.
					String name = URLDecoder.decode(pathElements.get(1), StandardCharsets.UTF_8.name());
					if (hashtag != null)
						name += "#" + hashtag;
					reportNames.add(name);
				}
			} else if (pathElements.get(0).equals(GLOBAL_ETAG))
				globalEtagFlag = true;
			else if (pathElements.get(0).equals(VARIANTS))
				variantsFlag = true;
		}

		try {
			response.setHeader(ETAG, Long.toString(newDataModelChange));
			// The global ETag route exists so a client can poll for data changes cheaply and only
			// fetch reports when the ETag differs.
			if (globalEtagFlag) {
				body = "";
			} else if (variantsFlag) {
				body = httpBuildAllVariantsJSONString();
			} else if (reportsBasePath) {
				// we care about reports changes only
				if (newDataModelChange != httpPreviousDataModelChange) {
					// The list is rebuilt only when the data timestamp differs from the one the
					// cached body was built for.
					body = httpBuildReportJSONString(reportNames, false);
					httpReportsListCache = body;
					httpPreviousDataModelChange = newDataModelChange;
				} else
					body = httpReportsListCache;
			} else if (reportsPath) {
					body = httpBuildReportJSONString(reportNames, true);
			} else {
				// Unknown routes still get the data ETag header and an empty body.
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			}
		} catch (ReportNotFoundException e) {
			// Thrown when the snapshot has no report names at all; the 404 replaces the 200 set by
			// handle.
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			body = "";
		}
		// Writing happens after the status is decided, because setting the status after output is
		// committed would have no effect.
		response.getWriter().append(body);
	} // response branch

	/**
	 * With reportNames null and allVariants false, builds an object with one empty object field
	 * per known report name; with one name and allVariants true, builds scene and selection rows
	 * for that report in every variant, in display order.
	 */
	private String httpBuildReportJSONString(List<String> reportNames, boolean allVariants) throws ReportNotFoundException {

		// An empty report set means no derivation has produced reports yet, which the caller turns
		// into 404.
		if (httpAllDashboardData.reportNamesSet.isEmpty())
			throw new ReportNotFoundException("reports not found");

		JsonFactory jf = new JsonFactory();
		StringWriter sw = new StringWriter();
		try {
			JsonGenerator jg = jf.createGenerator(sw);
			jg.writeStartObject();
			// A requested name that is not in reportNamesSet produces an empty object "{}", not
			// 404.
			for (String reportName : httpAllDashboardData.reportNamesSet) {
				if ((reportNames == null) || (reportNames.contains(reportName))) {
					// For the single-report request every field is named after REPORT_ROW variants
					// instead of the report name, since the client already knows which report it
					// asked for.
					String reportPrefix = reportNames == null ? reportName : REPORT_ROW;
					if (allVariants) {
						// Walks variantOrder until its first -1 entry; with order d, 2, 5, -1 the
						// output has REPORT_ROW-d, REPORT_ROW_ON_SELECTION-d, REPORT_ROW-2 and so
						// on.
						for (int i = 0; httpAllDashboardData.variantState.variantOrder[i] != -1
								&& i < MAX_VARIANTS; ++i) {
							Map<String, ReportRow> reportRowMap = httpAllDashboardData.sceneReportRowMapsPerVariant
									.get(httpAllDashboardData.variantState.variantOrder[i]);
							writeJSONReport(reportRowMap, jg, reportName,
									REPORT_ROW + "-" + httpAllDashboardData.variantState.variantOrder[i]);

							// Selection rows are only added for a named report, never for the list
							// request.
							if (reportNames != null) {
								Map<String, ReportRow> onSelectionReportRowMap = httpAllDashboardData.selectionReportRowMapsPerVariant
										.get(httpAllDashboardData.variantState.variantOrder[i]);
								writeJSONReport(onSelectionReportRowMap, jg, reportName,
										REPORT_ROW_ON_SELECTION + "-" + httpAllDashboardData.variantState.variantOrder[i]);
							}
						}
					} else
						writeJSONReportName(jg, reportName, reportPrefix);
				}
			}
			// Closing flushes the generator into the StringWriter; on an IOException whatever was
			// written so far is returned.
			jg.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sw.toString();
	}

	/**
	 * Returns an empty string when the snapshot carries no variant order; otherwise one object per
	 * used order slot with bit, name, active flag, hex colour and id.
	 */
	private String httpBuildAllVariantsJSONString() {
		// Entries of -1 in variantOrder are skipped below, so gaps after the last variant produce
		// no output.
		if (httpAllDashboardData.variantState.variantOrder == null)
			return "";
		JsonFactory jf = new JsonFactory();
		StringWriter sw = new StringWriter();
		try {
			JsonGenerator jg = jf.createGenerator(sw);

			jg.writeStartObject();
			jg.writeFieldName(VARIANTS);
			jg.writeStartArray();
			for (int i = 0, sz = httpAllDashboardData.variantState.variantOrder.length; i < sz; ++i) {
				if (httpAllDashboardData.variantState.variantOrder[i] != -1) {
					final String id = httpAllDashboardData.variantState.variantIDs[httpAllDashboardData.variantState.variantOrder[i]];
					jg.writeStartObject();
					jg.writeNumberField("bitSet", httpAllDashboardData.variantState.variantOrder[i]);
					jg.writeStringField("name", httpAllDashboardData.variantState.variantNames[httpAllDashboardData.variantState.variantOrder[i]]);
					// The active flag compares the variant bit with the active variant bit taken
					// from the model's CEVariants.
					jg.writeBooleanField("active",
							httpAllDashboardData.variantState.variantOrder[i] == httpAllDashboardData.variantState.activeVariant.intValue());
					jg.writeStringField("color", httpAllDashboardData.variantState.variantColors[httpAllDashboardData.variantState.variantOrder[i]]);
					jg.writeStringField("id", id == null ? "" : id);
					jg.writeEndObject();
				}
			}
			jg.writeEndArray();
			jg.writeEndObject();
			jg.close();
		} catch (IOException e) {
			LOG.info("Cannot write variants JSON " + e);
		}

		return sw.toString();
	}

	/**
	 * Moves all model-level listeners from the old model to the new one, resets the SWT-side sets
	 * and pushes a snapshot without derivables so the dashboard empties at once.
	 */
	@Override
	public void activeModelChanged(CEModel oldModel, CEModel newModel) {
		checkSWTThread();
		if (oldModel != null) {
			oldModel.removeVisibilityListener(this);
			unregisterVariantsListener(oldModel, this);
			oldModel.getSelectionProvider().removeSelectionChangedListener(this);
			oldModel.removeModelListener(this);
		}
		// All cached derivables belong to the old model and would otherwise keep reporting after
		// the switch.
		swtDerivablesWithReports.clear();
		swtVisibleDerivables.clear();
		swtSelectedVisibleDerivables.clear();
		swtLayerVisibility.clear();
		// Rebuilds variant slots and names for the new model; with no new model the variant state
		// is left empty.
		initVariantMaps();
		try {
			// The builder still holds the last report rows from the old model; only the variant
			// state is renewed here.
			interThreadQ.put(swtAllDashboardDataBuilder.create());
		} catch (InterruptedException e1) {
		}

		// update configuration
		ConfigurationAction readConfigurationAction = new ConfigurationAction();
		CEModel model = CEModelProvider.getDefault().getCurrentModel();
		// If no model or no scene file exists the queued action keeps its empty scene name, which
		// makes the HTTP thread clear the configuration.
		if (model != null) {
			IFile scene = getCurrentScene();
			model.addVisibilityListener(this);
			model.getSelectionProvider().addSelectionChangedListener(this);
			model.addModelListener(this);
			registerVariantsListener(model, this);
			if (scene != null)
				readConfigurationAction.sceneName = scene.getFullPath().toString();
		}
		try {
			// A READ for the new scene, or an empty action, is always queued so the HTTP side
			// reloads or clears its configuration.
			configurationActionQ.put(readConfigurationAction);
		} catch (InterruptedException e) {
		}
		// The temp file of the previous scene is deleted before the name is replaced, since
		// unsaved dashboard edits do not carry over to another scene.
		deleteConfiguration(swtSceneName, CONFIG_FILE_TMP);
		swtSceneName = readConfigurationAction.sceneName;
	}

	/**
	 * Called when derivation contexts are disposed; removes affected derivables and republishes
	 * the reports.
	 */
	@Override
	public void disposed(Collection<DerivationContext> contexts) {
		checkSWTThread();
		// Drops derivables that are disposed, lack a context, or whose context is among the
		// disposed ones.
		removeNotDisposedDerivables(swtDerivablesWithReports, contexts);
		buildVisibleReportsMap();
		initAndComputeVariants();
		try {
			interThreadQ.put(swtAllDashboardDataBuilder.create());
		} catch (InterruptedException e1) {
		}
	}

	/**
	 * Called after derivation with contexts that may carry reports; reports are never removed
	 * here, only in disposed or on model change.
	 */
	@Override
	public void setReports(Set<DerivationContext> contexts) {
		checkSWTThread();
		// Contexts without reports are ignored, so derivables that never reported are not tracked.
		for (DerivationContext context : contexts)
			if (context.getReports() != null)
				swtDerivablesWithReports.add(context.getDerivable());
		buildVisibleReportsMap();
		initAndComputeVariants();
		try {
			interThreadQ.put(swtAllDashboardDataBuilder.create());
		} catch (InterruptedException e) {
		}
	}

	// collects the reports of contexts that are already derived
	private void initReports() {
		// Runs asynchronously so it executes after the constructor has finished and the instance
		// is fully registered.
		ExecDomain.SWT.schedule(new GuardedRunnable() {
			@Override
			protected void runGuarded() throws Throwable {
				CEModel currentModel = CEModelProvider.getDefault().getCurrentModel();
				if (currentModel == null)
					return;
				DerivationContext[] contexts = CGAUtilities.findDerivationContexts(currentModel.getLayers().toArray());
				Set<DerivationContext> uiContexts = new HashSet<DerivationContext>();
				for (DerivationContext context : contexts) {
					// Only UI derivation contexts that already have reports are used, matching
					// what setReports would receive after a derivation.
					if (context instanceof UIDerivationContext && context.getReports() != null)
						uiContexts.add(context);
				}
				if (!uiContexts.isEmpty())
					setReports(uiContexts);
			}
		}, Exec.ASYNC);

	}

	/**
	 * Summarises the report rows of the given derivables; the map keys are the report names later
	 * listed and looked up by the HTTP side.
	 */
	private static Map<String, ReportRow> swtComputeRows(Set<IDerivable> derivables) {
		checkSWTThread();
		CEModel currentModel = CEModelProvider.getDefault().getCurrentModel();
		// Without a model an empty sorted map is returned, so callers see no report names.
		if (currentModel == null)
			return new TreeMap<String, ReportRow>();
		return GlobalReportCenter.computeRowSummaries(derivables.toArray(new IDerivable[derivables.size()]));
	}

	/**
	 * Computes scene rows for each variant that has a name and collects the union of report names;
	 * must run after initSceneVariantNames in the same pass, because names decide which bits are
	 * computed.
	 */
	private void swtRecalcAndQSceneVariantReportRows() {
		checkSWTThread();
		Set<String> reportNames = new HashSet<String>();
		Map<Integer, Map<String, ReportRow>> reportRowMapsPerVariant = new LinkedHashMap<Integer, Map<String, ReportRow>>();
		// A bit has a name only if it is the default variant or one of the model's variants, and
		// those are exactly the bits with a non-null derivable set.
		for (int i = 0; i < MAX_VARIANTS; ++i)
			if (swtAllDashboardDataBuilder.getVariantName(i) != null) {
				Map<String, ReportRow> reportRowMap = swtComputeRows(swtSceneDerivablesPerVariant.get(i));
				reportRowMapsPerVariant.put(i, reportRowMap);
				for (String reportName : reportRowMap.keySet())
					reportNames.add(reportName);
			}
		// The report list comes only from scene rows, so a report present only in the selection is
		// not listed.
		swtAllDashboardDataBuilder.setReportNames(reportNames);
		swtAllDashboardDataBuilder.setSceneReportRowMapsPerVariant(reportRowMapsPerVariant);
	}

	/**
	 * Same per-variant pass as the scene version but over the selected derivables, and without
	 * touching the report names.
	 */
	private void swtRecalcAndQSelectionVariantReportRows() {
		checkSWTThread();
		Map<Integer, Map<String, ReportRow>> reportRowMapsPerVariant = new LinkedHashMap<Integer, Map<String, ReportRow>>();
		for (int i = 0; i < MAX_VARIANTS; ++i)
			if (swtAllDashboardDataBuilder.getVariantName(i) != null) {
				Map<String, ReportRow> reportRowMap = swtComputeRows(swtSelectionDerivablesPerVariant.get(i));
				reportRowMapsPerVariant.put(i, reportRowMap);
			}
		swtAllDashboardDataBuilder.setSelectionReportRowMapsPerVariant(reportRowMapsPerVariant);
	}

	/**
	 * Rebuilds swtVisibleDerivables from swtDerivablesWithReports; when no model exists it returns
	 * before clearing, so the previous set remains.
	 */
	private void buildVisibleReportsMap() {
		checkSWTThread();
		CEModel currentModel = CEModelProvider.getDefault().getCurrentModel();
		if (currentModel == null)
			return;
		swtVisibleDerivables.clear();
		for (IDerivable derivable : swtDerivablesWithReports) {
			// Disposed derivables and those without derivation context are skipped, as their
			// reports can no longer be summarised.
			if (!derivable.isDisposed() && derivable.getDerivationContext() != null) {
				Object c = derivable.getContainer();
				// Geometry layer objects count as visible when the layer is displayed; graph layer
				// objects also need their own visibility; derivables in any other container are
				// never counted.
				if (c instanceof CEGeometryLayer) {
					if (((CELayer) c).hasToBeDisplayed())
						swtVisibleDerivables.add(derivable);
				} else if (c instanceof CEGraphLayer)
					if (((CELayer) c).hasToBeDisplayed())
						if (((CEGraphLayer) c).computeObjectVisibility(derivable.getDerivableSource()))
							swtVisibleDerivables.add(derivable);
			}
		}
	}

	/**
	 * Disposing before shutdown unregisters listeners and removes the temporary configuration
	 * file; returning true lets the shutdown proceed.
	 */
	@Override
	public boolean preShutdown(IWorkbench workbench, boolean forced) {
		dispose();
		return true;
	}

	@Override
	public void postShutdown(IWorkbench workbench) {
		// NA
	}

	@Override
	public void preferencesChanged(CEModel model, Object what) {
		// no-op
	}

	@Override
	public void dataStoreChanged(CEModel model, Object what) {
		// no-op
	}

	/**
	 * Recomputes visible derivables and all variant rows whenever visibility changes, but only
	 * while the current model has a scene file.
	 */
	@Override
	public void visibilityChanged(Object what) {
		checkSWTThread();
		IFile scene = getCurrentScene();
		if (scene != null) {
			buildVisibleReportsMap();
			initAndComputeVariants();
			try {
				interThreadQ.put(swtAllDashboardDataBuilder.create());
			} catch (InterruptedException e1) {
			}
		}
	}

	/**
	 * Rebuilds the selected set and all variant rows on every selection change.
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		checkSWTThread();
		// Other selection types yield null, and buildSelectionData then keeps the previous
		// selected set unchanged.
		LeadStructuredSelection leadSelection = event.getSelection() instanceof LeadStructuredSelection
				? (LeadStructuredSelection) event.getSelection()
				: null;
		buildSelectionData(CEModelProvider.getDefault().getCurrentModel(), leadSelection);
		initAndComputeVariants();
		try {
			interThreadQ.put(swtAllDashboardDataBuilder.create());
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Replaces the selected set with the derivables of the lead selection; buffer geometry
	 * components are mapped to their containing derivable.
	 */
	private void buildSelectionData(CEModel model, LeadStructuredSelection leadSelection) {
		if (leadSelection == null || model == null)
			return;
		swtSelectedVisibleDerivables.clear();
		for (Object o : leadSelection) {
			if (o instanceof IDerivable) {
				addDerivableToSet((IDerivable) o, swtSelectedVisibleDerivables);
			} else if (o instanceof C3DBufferGeometry.Component
					&& ((C3DBufferGeometry.Component) o).getContainer() instanceof IDerivable) {
				// Selected components of derived geometry count as their owning derivable, so
				// selecting one face selects the object's reports.
				addDerivableToSet((IDerivable) ((C3DBufferGeometry.Component) o).getContainer(), swtSelectedVisibleDerivables);
			}
		}
	}

	/**
	 * Same filter as buildVisibleReportsMap: disposed derivables and those without context are not
	 * added.
	 */
	private void addDerivableToSet(IDerivable derivable, Set<IDerivable> derivableSet) {
		if (!derivable.isDisposed() && derivable.getDerivationContext() != null)
			derivableSet.add(derivable);
	}

	/**
	 * Order matters: slots and variant names are reset first, derivables are then sorted into
	 * variant slots, and only then are rows computed from those slots.
	 */
	private void initAndComputeVariants() {
		initVariantMaps();
		buildDerivablesPerVariantMap(swtSelectedVisibleDerivables, swtSelectionDerivablesPerVariant);
		buildDerivablesPerVariantMap(swtVisibleDerivables, swtSceneDerivablesPerVariant);
		swtRecalcAndQSceneVariantReportRows();
		swtRecalcAndQSelectionVariantReportRows();
	}

	/**
	 * Recreates both per-variant lists and the variant state from the current model.
	 */
	private void initVariantMaps() {
		initSceneVariantMaps();
		initSelectionVariantMaps();
		initSceneVariantNames();
	}

	/**
	 * Builds the variant display state: default variant at order index 0, then the model's
	 * variants in iteration order, each with name, colour and id stored at its bit.
	 */
	private void initSceneVariantNames() {
		DashboardData.VariantState out = new DashboardData.VariantState();
		CEModel model = CEModelProvider.getDefault().getCurrentModel();
		// With no model the state stays as newly created, and the HTTP side then lists no
		// variants.
		if (model != null) {
			out.variantNames[DEFAULT_VARIANT_BIT] = DEFAULT_VARIANT.getName();
			out.variantColors[DEFAULT_VARIANT_BIT] =
					DEFAULT_VARIANT.getColor() == null ? DEFAULT_VARIANT_RGB : "#" + SWTUtilities.toHexRGB(DEFAULT_VARIANT.getColor());

			out.variantIDs[DEFAULT_VARIANT_BIT] = DEFAULT_VARIANT.getId();
			CEVariants vs = model.getVariants();
			// Index 0 of variantOrder always holds the default variant; for example with model
			// variants of bits 2 and 5 the order becomes the default bit, 2, 5.
			out.variantOrder[0] = DEFAULT_VARIANT_BIT;
			int i = 1;
			// Colours without a value fall back to DEFAULT_VARIANT_RGB; others are written as "#"
			// plus the hex RGB.
			for (CEVariant variant : vs.getVariants()) {
				out.variantNames[variant.getVariantBit()] = variant.getName();
				out.variantColors[variant.getVariantBit()] =
						variant.getColor() == null ? DEFAULT_VARIANT_RGB : "#" + SWTUtilities.toHexRGB(variant.getColor());

				out.variantIDs[variant.getVariantBit()] = variant.getId();
				out.variantOrder[i++] = variant.getVariantBit();
			}
			// The active variant is stored as its bit so the HTTP side can compare it to
			// variantOrder entries.
			out.activeVariant = vs.getActiveVariant().getVariantBit();
		}
		// The state is handed to the builder, which includes it in the next snapshot put on
		// interThreadQ.
		swtAllDashboardDataBuilder.setVariantState(out);
	}

	/**
	 * Starts from MAX_VARIANTS null slots so variant bits can be used as list indices.
	 */
	private void initSceneVariantMaps() {
		swtSceneDerivablesPerVariant = new ArrayList<Set<IDerivable>>(Collections.nCopies(MAX_VARIANTS, null));
		initDerivablesPerVariantMaps(swtSceneDerivablesPerVariant);
	}

	private void initSelectionVariantMaps() {
		swtSelectionDerivablesPerVariant = new ArrayList<Set<IDerivable>>(Collections.nCopies(MAX_VARIANTS, null));
		initDerivablesPerVariantMaps(swtSelectionDerivablesPerVariant);
	}

	/**
	 * Sorts derivables into variant slots: a derivable goes to the default variant's set if its
	 * visibility type there is DEFAULT, and to each model variant's set where its type is VARIANT,
	 * so one derivable can appear in several sets.
	 */
	private void buildDerivablesPerVariantMap(Set<IDerivable> selectedVisibleDerivables,
			List<Set<IDerivable>> derivablesPerVariant) {
		for (IDerivable derivable : selectedVisibleDerivables) {
			AbstractDerivableSource das = null;
			// A derivable that is not itself a source is resolved through getDerivableSource;
			// non-source results are skipped by the check below.
			if (derivable instanceof AbstractDerivableSource)
				das = (AbstractDerivableSource) derivable;
			else if (derivable instanceof IDerivable)
				das = (AbstractDerivableSource) derivable.getDerivableSource(); // TODO check this
																																				// ambiguity
			if (das instanceof AbstractDerivableSource) {
				CEModel model = das.getModel();
				if (model != null) {
					CEVariants variants = model.getVariants();
					CEVariant defaultVariant = CEVariants.DEFAULT_VARIANT;
					CEVariant.VisibilityType visibilityType = defaultVariant.getVisibilityType(das);
					// Visibility is evaluated against the source, not the derivable, and against
					// the variants of the source's own model.
					if (visibilityType.equals(CEVariant.VisibilityType.DEFAULT)) {
						derivablesPerVariant.get(defaultVariant.getVariantBit()).add(derivable);
					}
					// The slot of each variant bit must already hold a set, which
					// initDerivablesPerVariantMaps provides for the current model.
					for (CEVariant variant : variants.getVariants())
						if (variant.getVisibilityType(das).equals(CEVariant.VisibilityType.VARIANT))
							derivablesPerVariant.get(variant.getVariantBit()).add(derivable);
				}
			}
		}
	}

	/**
	 * Recomputes all variant rows whenever notified, for example after a variant rename or switch
	 * of the active variant.
	 */
	@Override
	public void redraw(AbstractAdapter<?> adapter) {
		checkSWTThread();
		initAndComputeVariants();
		try {
			interThreadQ.put(swtAllDashboardDataBuilder.create());
		} catch (InterruptedException e1) {
		}
	}

	/**
	 * Required by ICGAListener; reports arrive through setReports instead.
	 */
	@Override
	public void derivedOnSWTThread(Set<DerivationContext> contexts) {
	}

	/**
	 * Builds the configuration file path from the scene: for a scene "city.cej" in folder "scenes"
	 * of a project, the result is the project location, then "/data/confDashboard-v2-city.txt".
	 */
	private static String buildConfName(final IFile scene) {
		// The grandparent of the scene file is used, so scenes in the same folder share one data
		// directory.
		IContainer parent = scene.getParent().getParent();
		String sceneWoExtension = TextUtilities.getFileNameWithoutExtension(scene.getName());
		// A name that is empty after stripping its extension uses "default".
		if (sceneWoExtension == null || sceneWoExtension.isEmpty())
			sceneWoExtension = "default";
		return parent.getLocation() + CONFIG_FILE_PATH + CONFIG_FILE_PREFIX + sceneWoExtension + ".txt";
	}

	/**
	 * Writes the configuration as a single line; nothing is written for a null or empty string or
	 * an empty scene name, so an empty dashboard never overwrites a saved file.
	 */
	private static void saveConfiguration(final String sceneName, final String confString, final String extension) {
		if (confString != null && !confString.isEmpty() && !"".equals(sceneName)) {
			final IFile scene = WorkspaceResources.toIFile(sceneName, true);
			String fileName = buildConfName(scene) + extension;
			try {
				// Files.write with a one-element list writes the string followed by a line
				// separator.
				Files.write(Paths.get(fileName), Arrays.asList(confString),
						StandardCharsets.UTF_8);
			} catch (IOException e) {
				LOG.info("Cannot save configuration in " + fileName);
			}
		}
	}

	/**
	 * Returns the workspace file of the current model, or null when no model is open.
	 */
	private static IFile getCurrentScene() {
		checkSWTThread();

		CEModelProvider p = CEModelProvider.getDefault();
		CEModel model = p.getCurrentModel();
		if (model == null)
			return null;
		return p.getFile(model);
	}

	/**
	 * Reads the permanent configuration file; lines are joined without separators, matching how
	 * POST bodies are stored.
	 */
	private static String readConfiguration(final IFile scene) {
		String s = "";
		String fileName = buildConfName(scene);
		try {
			for (String line : Files.readAllLines(Paths.get(fileName), StandardCharsets.UTF_8))
				s += line;
		} catch (IOException e) {
			// A missing or unreadable file yields an empty configuration instead of an error.
			return "";
		}
		return s;
	}

	/**
	 * Keeps a derivable only if it is not disposed, still has a context, and that context is not
	 * among the given disposed contexts; every other derivable is removed.
	 */
	private static void removeNotDisposedDerivables(Set<IDerivable> derivables,
			Collection<DerivationContext> contexts) {
		Set<IDerivable> toBeRemoved = new HashSet<IDerivable>();
		for (IDerivable derivable : derivables) {
			// Removal happens after the loop because removing from a HashSet while iterating it
			// would throw.
			if (!derivable.isDisposed()) {
				DerivationContext context = derivable.getDerivationContext();
				if (context != null && !contexts.contains(context))
					continue;
			}
			toBeRemoved.add(derivable);
		}
		derivables.removeAll(toBeRemoved);
	}

	/**
	 * Fills the slots of the current model's default and model variants with empty sets; without a
	 * model every slot stays null.
	 */
	static private void initDerivablesPerVariantMaps(List<Set<IDerivable>> derivablesPerVariant) {
		CEModel model = CEModelProvider.getDefault().getCurrentModel();
		if (model != null) {
		  derivablesPerVariant.add(DEFAULT_VARIANT_BIT, new HashSet<IDerivable>());
		  CEVariants variants = model.getVariants();
		  for (CEVariant variant : variants.getVariants())
			derivablesPerVariant.set(variant.getVariantBit(), new HashSet<IDerivable>());
		}
	}

	/**
	 * Registers the handler as an IUpdater on the adapters of the NAMES and
	 * ACTIVE_VARIANT_NAMES_INDEX fields of the model's variants.
	 */
	static private void registerVariantsListener(CEModel model, IUpdater updateable) {
		if (model == null)
			return;
		CEVariants ceVariants = model.getVariants();
		ceVariants.getFieldInfo("NAMES").getAdapter().register(updateable);
		ceVariants.getFieldInfo("ACTIVE_VARIANT_NAMES_INDEX").getAdapter()
				.register(updateable);
	}

	/**
	 * Must be called with the same model before it stops being the current one, so the adapters
	 * release this handler.
	 */
	static private void unregisterVariantsListener(CEModel model, IUpdater updateable) {
		if (model == null)
			return;
		CEVariants ceVariants = model.getVariants();
		ceVariants.getFieldInfo("NAMES").getAdapter().unregister(updateable);
		ceVariants.getFieldInfo("ACTIVE_VARIANT_NAMES_INDEX").getAdapter()
				.unregister(updateable);
	}

	/**
	 * Splits the request path on "/" and drops empty segments.
	 */
	static private List<String> parseRequestElements(String pathInfo) {
		List<String> pathElements = new ArrayList<String>();
		for (String s : pathInfo.split("/"))
			if (!s.isEmpty())
				pathElements.add(s);
		return pathElements;
	}

	/**
	 * Writes one JSON object named prefix with one field per read-only report column, taking
	 * values from the report row or from MISSING_REPORT_VALUES when the variant has no row for
	 * this report.
	 */
	private static void writeJSONReport(Map<String, ReportRow> reportRowMap, JsonGenerator jg,
			String reportName, String prefix) throws IOException {
		// third level
		ReportRow reportRow = reportRowMap.get(reportName);
		jg.writeObjectFieldStart(prefix);
		// Doubles and Integers are written as JSON numbers; every other value is written as its
		// trimmed string.
		for (IReportRow.ReportColumn column : IReportRow.ReportColumn.valuesro()) {
			Object value = reportRow == null
					? (column.toString().equals(REPORT) ? reportName : MISSING_REPORT_VALUES.get(column.toString()))
					: reportRow.getField(column);
			if (value instanceof Double)
				jg.writeNumberField(column.toString(), (double) value);
			else if (value instanceof Integer)
				jg.writeNumberField(column.toString(), (int) value);
			else
				jg.writeStringField(column.toString(), value.toString().trim());
		}
		jg.writeEndObject();
	}

	/**
	 * Writes an empty JSON object named prefix; used for the report list, where only the field
	 * names matter.
	 */
	private static void writeJSONReportName(JsonGenerator jg, String reportName, String prefix)
			throws IOException {
		// third level
		jg.writeObjectFieldStart(prefix);
		jg.writeEndObject();
	}

	/**
	 * Signals that no report data exists at all; handled inside httpSendFullResponse as 404.
	 */
	class ReportNotFoundException extends Exception {
		public ReportNotFoundException(String message) {
			super(message);
		}

		private static final long serialVersionUID = 1L;
	}

	/**
	 * Asserts the SWT thread only when DBG is set; otherwise it does nothing.
	 */
	private static void checkSWTThread() {
		if (DBG)
			if (!EXE.isSWTThread())
				throw new IllegalThreadStateException("not SWT thread");
	}

	/**
	 * Called when the model is saved; queues a SAVE so the HTTP thread writes the current
	 * dashboard configuration to the permanent file of the saved scene.
	 */
	@Override
	public void save(CEModel model) {
		checkSWTThread();
		CEModelProvider p = CEModelProvider.getDefault();
		IFile scene = p.getFile(model);
		ConfigurationAction saveConfigurationAction = new ConfigurationAction(scene.getFullPath().toString(),
				ConfigurationAction.Action.SAVE);
		try {
			configurationActionQ.put(saveConfigurationAction);
		} catch (InterruptedException e) {
		}
		// When the model was saved under another name, the old scene's temp file is removed and
		// this handler now owns the new scene's name.
		if (!swtSceneName.equals(saveConfigurationAction.sceneName)) {
			deleteConfiguration(swtSceneName, CONFIG_FILE_TMP); // it will contain the
																													// outdated scene
			swtSceneName = saveConfigurationAction.sceneName;
		}
	}

	/**
	 * Applies queued configuration actions in order: an empty scene clears the configuration, SAVE
	 * writes it to the permanent file, READ replaces it from that file.
	 */
	private void httpRefreshAndSaveConfiguration() {
		try {
			// The size check keeps take from blocking, since this method is the only consumer and
			// runs under the instance lock.
			while (configurationActionQ.size() > 0) {
				httpConfigurationState = configurationActionQ.take();
				// Clearing also bumps the timestamp, so clients with the old ETag notice the
				// change.
				if (httpConfigurationState.sceneName.equals("")) {
					httpConfigurationString = ""; // if current model is empty,
																				// clean the on-board
																				// configuration info
					httpConfigurationTimestamp = System.currentTimeMillis();
				} else if (httpConfigurationState.action.equals(ConfigurationAction.Action.SAVE))
					saveConfiguration(httpConfigurationState.sceneName, httpConfigurationString, "");
				else if (httpConfigurationState.action.equals(ConfigurationAction.Action.READ)) {
					// After a READ the timestamp is renewed, even if the file did not exist and
					// the configuration became empty.
					IFile scene = WorkspaceResources.toIFile(httpConfigurationState.sceneName, true);
					httpConfigurationString = CEDashboardHandler.readConfiguration(scene);
					httpConfigurationTimestamp = System.currentTimeMillis();
				}
			}
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Removes the configuration file of the scene plus the given suffix; an empty scene name or
	 * unresolved file does nothing.
	 */
	private static void deleteConfiguration(final String sceneName, String suffix) {
		if (!sceneName.equals("")) {
			IFile oldScene = WorkspaceResources.toIFile(sceneName, true);
			if (oldScene != null) {
				String fileName = buildConfName(oldScene) + suffix;
				File f = new File(fileName);
				// The result of delete is not checked, so a missing file is simply ignored.
				f.delete();
			}
		}
	}

	/**
	 * Makes the editor require a save, which later triggers save and thus the permanent
	 * configuration write.
	 */
	private static void swtSetCEModelEditorDirty() {
		checkSWTThread();
		CEModelEditor editor = CEModelEditor.getCurrentCEEditor();
		if (editor != null)
			editor.setDirty(true);
	}

	/***************************************************************/

	private static class ConfigurationAction {
		/**
		 * An empty name means no scene is loaded; the HTTP thread then clears its configuration.
		 */
		String sceneName = "";

		private enum Action {
			SAVE, READ
		}

		/**
		 * Defaults to READ so the no-argument action used on model change behaves as a read, or a
		 * clear when no scene name is set.
		 */
		Action action = Action.READ;

		/**
		 * Creates the no-scene action used when no model or scene file is available.
		 */
		public ConfigurationAction() {
		}

		public ConfigurationAction(String sceneName, Action action) {
			this.sceneName = sceneName;
			this.action = action;
		}
	}
}
