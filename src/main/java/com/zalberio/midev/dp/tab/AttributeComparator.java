/*
 * Adapts the three-way result of Compare.Compare on two IAttributeValue objects to the Comparator
 * contract, through one shared instance that holds no state.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.util.Compare;
import com.zalberio.midev.feature.util.CompareResult;

import java.util.Comparator;

final class AttributeComparator implements Comparator<IAttributeValue> {
    private final static AttributeComparator INSTANCE = new AttributeComparator();

    private AttributeComparator() {
    }

    public static AttributeComparator getInstance() {
        return INSTANCE;
    }

	@Override
    public int compare(IAttributeValue lhs, IAttributeValue rhs) {
        final CompareResult res = Compare.Compare(lhs, rhs);
        switch (res) {
            case LESS_THAN:
                return -1;
            case EQUAL:
                return 0;
            // Any result other than LESS_THAN or EQUAL counts as greater, so lhs sorts after rhs.
            default:
                return 1;
        }
    }
}
