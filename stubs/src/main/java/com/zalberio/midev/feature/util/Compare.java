// Stand-in for the absent framework: type-aware ordering of attribute values and of strings.
package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;

/**
 * Orders attribute values. A null value (or null reference) sorts before every other value and
 * equals another null. Numbers compare by value whatever their numeric type (integers exactly,
 * otherwise as doubles; a boolean counts as 0 or 1). Text compares by UTF-16 code units, case
 * sensitive; text against a number compares as a number when the text parses as one. Dates, times
 * and date-times compare chronologically (a date is a date-time at midnight). Geometries and
 * styles are only equal or not comparable.
 */
public final class Compare {
    private Compare() {
    }

    public static CompareResult Compare(IAttributeValue lhs, IAttributeValue rhs) {
        final boolean lhsNull = lhs == null || lhs.isNull();
        final boolean rhsNull = rhs == null || rhs.isNull();
        if (lhsNull || rhsNull) {
            return lhsNull == rhsNull ? CompareResult.EQUAL : (lhsNull ? CompareResult.LESS_THAN : CompareResult.GREATER_THAN);
        }
        return toResult(compareValues(lhs, rhs));
    }

    /**
     * Compares two strings by their UTF-16 code units (String.compareTo); null sorts first.
     */
    public static CompareResult Compare(String lhs, String rhs) {
        if (lhs == null || rhs == null) {
            return lhs == rhs ? CompareResult.EQUAL : (lhs == null ? CompareResult.LESS_THAN : CompareResult.GREATER_THAN);
        }
        return toResult(lhs.compareTo(rhs));
    }

    private static CompareResult toResult(int comparison) {
        return comparison < 0 ? CompareResult.LESS_THAN : (comparison == 0 ? CompareResult.EQUAL : CompareResult.GREATER_THAN);
    }

    private static int compareValues(IAttributeValue lhs, IAttributeValue rhs) {
        final AttributeType lt = lhs.getDataType();
        final AttributeType rt = rhs.getDataType();
        if (isNumeric(lt) && isNumeric(rt)) {
            return compareNumbers(lhs, rhs);
        }
        if (lt == AttributeType.STRING && rt == AttributeType.STRING) {
            return lhs.getString().compareTo(rhs.getString());
        }
        if ((lt == AttributeType.STRING && isNumeric(rt)) || (isNumeric(lt) && rt == AttributeType.STRING)) {
            try {
                return Double.compare(lhs.getDouble(), rhs.getDouble());
            }
            catch (NumberFormatException e) {
                return lhs.getString().compareTo(rhs.getString());
            }
        }
        if (isTemporal(lt) && isTemporal(rt)) {
            return compareTemporal(lhs, rhs);
        }
        if (lt == rt && (lt == AttributeType.FEATURE_GEOMETRY || lt == AttributeType.STYLE)) {
            final Object l = lt == AttributeType.STYLE ? lhs.getStyle() : lhs.getFeatureGeometry();
            final Object r = lt == AttributeType.STYLE ? rhs.getStyle() : rhs.getFeatureGeometry();
            if (l.equals(r)) {
                return 0;
            }
        }
        throw new IllegalArgumentException("Cannot compare a " + lt + " value with a " + rt + " value");
    }

    private static boolean isNumeric(AttributeType type) {
        switch (type) {
            case BOOLEAN:
            case BYTE:
            case SHORT_INTEGER:
            case INTEGER:
            case LONG_INTEGER:
            case DOUBLE:
            case DBASE_DECIMAL:
                return true;
            default:
                return false;
        }
    }

    private static boolean isIntegral(AttributeType type) {
        return isNumeric(type) && type != AttributeType.DOUBLE && type != AttributeType.DBASE_DECIMAL;
    }

    private static boolean isTemporal(AttributeType type) {
        return type == AttributeType.DATE || type == AttributeType.TIME || type == AttributeType.DATE_TIME;
    }

    private static int compareNumbers(IAttributeValue lhs, IAttributeValue rhs) {
        if (isIntegral(lhs.getDataType()) && isIntegral(rhs.getDataType())) {
            return Long.compare(lhs.getLong(), rhs.getLong());
        }
        return Double.compare(lhs.getDouble(), rhs.getDouble());
    }

    private static int compareTemporal(IAttributeValue lhs, IAttributeValue rhs) {
        final AttributeType lt = lhs.getDataType();
        final AttributeType rt = rhs.getDataType();
        if (lt == AttributeType.TIME || rt == AttributeType.TIME) {
            if (lt != rt) {
                throw new IllegalArgumentException("Cannot compare a " + lt + " value with a " + rt + " value");
            }
            return lhs.getTime().compareTo(rhs.getTime());
        }
        if (lt == AttributeType.DATE && rt == AttributeType.DATE) {
            return lhs.getDate().compareTo(rhs.getDate());
        }
        return lhs.getDateTime().compareTo(rhs.getDateTime());
    }
}
