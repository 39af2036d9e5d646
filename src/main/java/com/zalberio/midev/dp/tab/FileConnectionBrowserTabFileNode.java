/*
 * Describes one TAB file for a connection browser. It reads the TAB header, flags raster tables
 * whose raster format is unsupported on the server, and optionally opens the table as a potential
 * data source. collectDetails reports these flags, including whether the table is writable.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.IConnectionBrowserNodeWithDataSource;
import com.zalberio.midev.data.PotentialDataSourceTable;
import com.zalberio.midev.data.SimpleConnectionBrowserNode;
import com.zalberio.midev.dp.tab.tab.DBType;
import com.zalberio.midev.dp.tab.tab.NativeType;
import com.zalberio.midev.dp.tab.tab.TABFile;
import com.zalberio.midev.raster.core.RasterUtilities;

import java.io.File;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.SystemUtils;

public class FileConnectionBrowserTabFileNode extends SimpleConnectionBrowserNode
		implements IConnectionBrowserNodeWithDataSource {

	/**
	 * Nothing in this class changes it, so supported nodes always report true.
	 */
	private boolean supportsVolatility = true;
	private PotentialDataSourceTable m_potentialDataSourceTable = null;
	private boolean m_unsupportedOnServerOs = false;
	private String m_rasterType;
	private final boolean m_isWritable;

	/**
	 * Fixed when the class loads; writing is offered only on Windows or Linux.
	 */
	private static final boolean IS_OS_SUPPORTED = SystemUtils.IS_OS_WINDOWS || SystemUtils.IS_OS_LINUX;

	public FileConnectionBrowserTabFileNode(String path, File file, boolean includeDetails) {
		super(path, "file", true);
		TABFile tabFile = NativeFileReaderFactory.getTABFile(file);
		if (NativeType.RASTER.equals(tabFile.getTabType())) {
			final String extension = FilenameUtils.getExtension(tabFile.getRasterInfo().getRasterFileName()).toLowerCase();
			if (RasterUtilities.isUnsupportedOnServer(extension)) {
				m_unsupportedOnServerOs = true;
				m_rasterType = extension;
			}
		}

		// The table is opened only when details are requested and the file is not an unsupported
		// raster; otherwise the potential table stays null.
		if (includeDetails && !m_unsupportedOnServerOs) {
			m_potentialDataSourceTable = new PotentialDataSourceTable(NativeDataProvider.getInstance().openTable(file, true));
		}
		// Writable only for SIMPLE tables with NATIVE or NATIVEX data on a supported OS, so views,
		// seamed tables, rasters and DBF data are not writable.
		m_isWritable = IS_OS_SUPPORTED && tabFile.getTabType() == NativeType.SIMPLE && (tabFile.getDbType() == DBType.NATIVE || tabFile.getDbType() == DBType.NATIVEX);
	}

	public void collectDetails(Map<String, Object> container) {
		if (m_rasterType != null) {
			container.put("rasterType", m_rasterType);
		}
		// The two keys are exclusive: unsupported nodes omit supportsVolatility.
		if (m_unsupportedOnServerOs) {
			container.put("unsupportedOnServerOs", m_unsupportedOnServerOs);
		} else {
			container.put("supportsVolatility", supportsVolatility);
		}
		container.put("writable", m_isWritable);
	}

	public PotentialDataSourceTable getPotentialDataSourceTable() {
		return m_potentialDataSourceTable;
	}
}
