/*
 * Opens the table file named by the first argument, prints its column names and its row count from
 * the metadata, then iterates every row and prints its key followed by its values. Each value is
 * chosen by the column's type: null first, then geometry through describe, with style columns left
 * out, and everything else as its string form. The iterator is disposed before the table is
 * closed.
 */
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.tab.NativeDataProvider;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the TAB table named on the command line and prints its columns, its row count and every row.
 */
public final class ReadTable {

    public static void main(String[] args) {
        IDataSourceTable table = NativeDataProvider.getInstance().openTable(new File(args[0]));
        AttributeDefinitionCollection columns = table.getMetadata().getAttributeDefinitions();
        List<String> names = new ArrayList<>();
        for (IAttributeDefinition column : columns) {
            names.add(column.getName());
        }
        System.out.println("columns: " + String.join(", ", names));
        System.out.println("rows: " + table.getMetadata().getCount());
        IFeatureIterator rows = table.iterator();
        while (rows.hasNext()) {
            IFeature row = rows.next();
            List<String> values = new ArrayList<>();
            for (int i = 0; i < columns.size(); i++) {
                AttributeType type = columns.get(i).getDataType();
                // Null is tested before the type, so a missing geometry prints "null" and never
                // reaches describe.
                if (row.isNull(columns.get(i).getName())) {
                    values.add("null");
                } else if (type == AttributeType.FEATURE_GEOMETRY) {
                    values.add(describe(row.getFeatureGeometry(i)));
                } else if (type != AttributeType.STYLE) {
                    values.add(row.getString(i));
                }
            }
            System.out.println(row.getKey() + ": " + String.join(" | ", values));
        }
        rows.dispose();
        table.close();
    }

    /**
     * Points print as POINT (x y); any other geometry prints its type and the lower-left and
     * upper-right corners of its envelope.
     */
    private static String describe(IFeatureGeometry geometry) {
        if (geometry instanceof IPoint) {
            IPoint point = (IPoint) geometry;
            return "POINT (" + point.getX() + " " + point.getY() + ")";
        }
        return geometry.getType() + " " + geometry.getEnvelope().getLowerLeft() + " " + geometry.getEnvelope().getUpperRight();
    }
}
