// Stand-in for the host application: the statistics of one report over some shapes.
package com.esri.prt.clients.ce;

import java.util.EnumMap;
import java.util.Map;

import com.procedural.ceexport.IReportRow;

public class ReportRow implements IReportRow {
	private final Map<ReportColumn, Object> fields = new EnumMap<>(ReportColumn.class);

	public void setField(ReportColumn column, Object value) {
		fields.put(column, value);
	}

	@Override
	public Object getField(ReportColumn column) {
		return fields.get(column);
	}
}
