package com.zalberio.midev.dp.tab;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.Key;
import com.zalberio.midev.feature.util.FeatureWithKey;
import com.zalberio.midev.io.FileUtilities;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class that contains helper methods specific to the case where the
 * provider is a member of a seamless set.
 *
 */
public final class SeamlessUtil {

    /**
     * Helper method to find the given file name in the given directory.
     *
     * If the actual file is found, return that actual file. If not, then use
     * the name to create a File using the current directory as the base,
     * and return that File.
     */
    public static File getFile(final File dir, String name){
        // The suffix check ignores case, so "roads.TAB" is kept as is and "roads" becomes
        // "roads.tab"; a null name fails here.
        if (!name.toLowerCase().endsWith(".tab")){
            name += ".tab";
        }
        File f = new File(dir, name);
        // A null result means no matching file in dir, which triggers the fallback below.
        f = FileUtilities.getActualFile(f);
        if (f == null) {
            // The fallback resolves the name against the current directory instead of dir.
            f = FileUtilities.getRequiredActualFile(new File(name));
        }
        return f;
    }

    /**
     * Helper method to return a feature with a seamless key.
     */
    public static IFeature buildFeatureWithSeamlessKey(final IFeature baseTableFeature,
                                                       String baseTableName){
        // Removing ".tab" in any case means "Roads.TAB" and "Roads" give the same key prefix, for
        // example "Roads:17".
        baseTableName = StringUtils.removeEndIgnoreCase(baseTableName, ".tab");
        // Seamless key is "<base table name>:<base feature key>"
        IKey key = Key.valueOf(baseTableName + ":" + baseTableFeature.getKey().toString());
        return new FeatureWithKey(baseTableFeature, key, NativeDataProvider.PRIMARY_KEY_METADATA);
    }
}
