package com.esri.dashboard2;

/**
 * keys for protocol
 */
public interface IDashboardProtocolKeys {

	/**
	 * no scene is loaded
	 */
	String NO_SCENE_LOADED = "NO_SCENE_LOADED";
	/**
	 * eTag (some tag)
	 */
	String ETAG = "etag";
	/**
	 * http method GET
	 */
	String GET = "GET";
	/**
	 * http method HEAD
	 */
	String HEAD = "HEAD";
	/**
	 * http method POST
	 */
	String POST = "POST";

	/**
	 * name of key for reports object
	 */
	String REPORTS = "reports";

	/**
	 * name of key for ETAG object
	 */
	String GLOBAL_ETAG = "globalEtag";

	/**
	 * name of key for active variant
	 */
	String ACTIVE_VARIANT = "activeVariant";

	/**
	 * name of key for variants
	 */
	String VARIANTS = "variants";

	/**
	 * name of data source "ReportRowOnSelection"
	 */
	String REPORT_ROW_ON_SELECTION = "ReportRowOnSelection";

	/**
	 * name of data source "SceneAndSelection"
	 */
	String SCENE_AND_SELECTION = "SceneAndSelection";

	/**
	 * default variant color
	 */
	String DEFAULT_VARIANT_RGB = "#808080";

	// JSON keys for the dashboard configuration

	/**
	 * name of key for configuration
	 */
	String CONFIGURATION = "configuration";

	/**
	 * name of key for Report
	 */
	String REPORT = "Report";
	/**
	 * name of key for report row
	 */
	String REPORT_ROW = "ReportRow";

	/**
	 * name of key for number
	 */
	String NUMBER = "N";

}
