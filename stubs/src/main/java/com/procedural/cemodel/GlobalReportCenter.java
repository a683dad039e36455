// Stand-in for the host application: the report statistics of a set of shapes.
package com.procedural.cemodel;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import com.esri.prt.clients.ce.IDerivable;
import com.esri.prt.clients.ce.ReportRow;
import com.procedural.ceexport.IReportRow.ReportColumn;

public final class GlobalReportCenter {
	private GlobalReportCenter() {
	}

	/** One row per report name of the shapes' reports, sorted by name. */
	public static Map<String, ReportRow> computeRowSummaries(IDerivable[] shapes) {
		Map<String, double[]> stats = new TreeMap<>(); // N, NaNs, Sum, Min, Max
		for (IDerivable shape : shapes)
			for (Map.Entry<String, Double> report : shape.getDerivationContext().getReports().entrySet()) {
				double[] s = stats.computeIfAbsent(report.getKey(),
						k -> new double[] { 0, 0, 0, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY });
				double value = report.getValue();
				if (Double.isNaN(value)) {
					s[1]++;
					continue;
				}
				s[0]++;
				s[2] += value;
				s[3] = Math.min(s[3], value);
				s[4] = Math.max(s[4], value);
			}
		Map<String, Double> groupSums = new HashMap<>();
		stats.forEach((name, s) -> groupSums.merge(group(name), s[2], Double::sum));
		Map<String, ReportRow> rows = new TreeMap<>();
		stats.forEach((name, s) -> {
			double groupSum = groupSums.get(group(name));
			ReportRow row = new ReportRow();
			row.setField(ReportColumn.Report, name);
			row.setField(ReportColumn.N, (int) s[0]);
			row.setField(ReportColumn.Sum, s[2]);
			row.setField(ReportColumn.Percent, groupSum == 0 ? 0.0 : 100 * s[2] / groupSum);
			row.setField(ReportColumn.PercentTotal, 100 * s[0] / shapes.length);
			row.setField(ReportColumn.Avg, s[0] == 0 ? 0.0 : s[2] / s[0]);
			row.setField(ReportColumn.Min, s[0] == 0 ? 0.0 : s[3]);
			row.setField(ReportColumn.Max, s[0] == 0 ? 0.0 : s[4]);
			row.setField(ReportColumn.NaNs, (int) s[1]);
			rows.put(name, row);
		});
		return rows;
	}

	private static String group(String reportName) {
		int hash = reportName.indexOf('#');
		return hash < 0 ? reportName : reportName.substring(0, hash);
	}
}
