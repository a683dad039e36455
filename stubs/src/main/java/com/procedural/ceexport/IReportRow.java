// Stand-in for the host application: a row of report statistics.
package com.procedural.ceexport;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public interface IReportRow {
	enum ReportColumn {
		Report, N, Sum, Percent, PercentTotal, Avg, Min, Max, NaNs;

		private static final List<ReportColumn> VALUES = Collections.unmodifiableList(Arrays.asList(values()));

		/** All columns in order, read-only. */
		public static List<ReportColumn> valuesro() {
			return VALUES;
		}
	}

	Object getField(ReportColumn column);
}
