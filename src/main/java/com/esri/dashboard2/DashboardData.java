package com.esri.dashboard2;

import com.esri.prt.clients.ce.ReportRow;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * abstraction of dashboard data as set/map
 */
class DashboardData {

	
	/**
	 * Per-variant display state indexed by variant index. The arrays are fixed at 64 entries, so
	 * valid indexes are 0 to 63.
	 */
	static class VariantState {
		
		/**
		 * -1 means no variant is active.
		 */
		Integer activeVariant = -1;

		// fixed array sizes
		String[] variantNames = null;
		String[] variantColors = null;
		int[] variantOrder = null;
		String[] variantIDs = null;
		
		
		public VariantState() {
			activeVariant = -1;
			variantNames = new String[CEDashboardHandler.MAX_VARIANTS];
			variantColors = new String[CEDashboardHandler.MAX_VARIANTS];
			variantOrder = new int[CEDashboardHandler.MAX_VARIANTS];
			variantIDs = new String[CEDashboardHandler.MAX_VARIANTS];
			// -1 marks an unused order slot. Names, colors and IDs start as null.
			Arrays.fill(variantOrder, -1);
		}
	}

	/**
	 * Collects the parts of AllDashboardData. Each setter replaces the default empty container,
	 * and create passes the references on without copying.
	 */
	static class AllDashboardDataBuilder {

		private Set<String> reportNamesSet;
		private VariantState variantState;
		private Map<Integer, Map<String, ReportRow>> sceneReportRowMapsPerVariant;
		private Map<Integer, Map<String, ReportRow>> selectionReportRowMapsPerVariant;

		public AllDashboardDataBuilder() {
			this.reportNamesSet = new HashSet<>();
			// Scene maps keep the insertion order of variants; selection maps have no defined
			// order.
			this.sceneReportRowMapsPerVariant = new LinkedHashMap<>();
			this.selectionReportRowMapsPerVariant = new HashMap<>();
			this.variantState = new VariantState();
		}

		/**
		 * Indexes the fixed arrays directly, so a value outside 0 to 63 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public String getVariantName(int variantID) {
			return variantState.variantNames[variantID];
		}

		public String getVariantID(int index) {
			return variantState.variantIDs[index];
		}

		public void setVariantState(VariantState variantState) {
			this.variantState = variantState;
		}

		public void setReportNames(Set<String> reportNamesSet) {
			this.reportNamesSet = reportNamesSet;
		}

		public void setSceneReportRowMapsPerVariant(Map<Integer, Map<String, ReportRow>> sceneReportRowMapsPerVariant) {
			this.sceneReportRowMapsPerVariant = sceneReportRowMapsPerVariant;
		}

		public void setSelectionReportRowMapsPerVariant(
				Map<Integer, Map<String, ReportRow>> selectionReportRowMapsPerVariant) {
			this.selectionReportRowMapsPerVariant = selectionReportRowMapsPerVariant;
		}

		public AllDashboardData create() {
			return new AllDashboardData(reportNamesSet, sceneReportRowMapsPerVariant, selectionReportRowMapsPerVariant,
					variantState);
		}
	}

	/**
	 * data for Dashboard
	 */
	static class AllDashboardData {

		/**
		 * set with all usable report names (the same thing for all variants)
		 */
		public final Set<String> reportNamesSet;

		/**
		 * map for each variant with all report rows for SCENE source, maps from
		 * report row key to report row
		 */
		public final Map<Integer, Map<String, ReportRow>> sceneReportRowMapsPerVariant;

		/**
		 * map for each variant with all report rows for SELECTION source, maps
		 * from report row key to report row
		 */
		public final Map<Integer, Map<String, ReportRow>> selectionReportRowMapsPerVariant;

		/**
		 * state of variants
		 */
		public final VariantState variantState;

		/**
		 * Empty data with the same defaults as a fresh builder.
		 */
		public AllDashboardData() {
			this.reportNamesSet = new HashSet<>();
			this.sceneReportRowMapsPerVariant = new LinkedHashMap<>();
			this.selectionReportRowMapsPerVariant = new HashMap<>();
			this.variantState = new VariantState();
		}

		/**
		 * constructor
		 * 
		 * @param reportNamesSet set of report names
		 * @param sceneReportRowMapsPerVariant scene report rows
		 * @param selectionReportRowMapsPerVariant selection report rows
		 * @param variantState variant state
		 */
		public AllDashboardData(Set<String> reportNamesSet,
				Map<Integer, Map<String, ReportRow>> sceneReportRowMapsPerVariant,
				Map<Integer, Map<String, ReportRow>> selectionReportRowMapsPerVariant, VariantState variantState) {
			super();
			this.reportNamesSet = reportNamesSet;
			this.sceneReportRowMapsPerVariant = sceneReportRowMapsPerVariant;
			this.selectionReportRowMapsPerVariant = selectionReportRowMapsPerVariant;
			this.variantState = variantState;
		}
	}
}
