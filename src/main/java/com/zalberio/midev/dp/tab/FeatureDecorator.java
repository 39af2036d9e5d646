package com.zalberio.midev.dp.tab;

import com.zalberio.midev.dp.tab.map.geom.MapGeometryReader;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.util.IFeatureDecorator;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Native specific implementation of the creation of an IFeature instance
 * from a MapGeometry. The feature is loaded lazily.
 */
public class FeatureDecorator implements IFeatureDecorator<MapGeometryReader.MapGeometry> {

    private final NativeCursor m_cursor;

    FeatureDecorator(NativeCursor nativeCursor) {
        m_cursor = nativeCursor;
    }

    public IFeatureGeometry getFeatureGeometry(MapGeometryReader.MapGeometry mapGeometry) {
        return mapGeometry.getGeometry();
    }

    public IFeature getFeature(MapGeometryReader.MapGeometry mapGeometry) {
        IFeature feature = null;
        try {
            // Proxy, making the lazy loading possible
            feature = (IFeature) Proxy.newProxyInstance(FeatureDecorator.class.getClassLoader(), new Class[]{IFeature.class}, new LazyloadedFeature(mapGeometry));
        } catch (Exception exp) {
            throw new IllegalStateException(exp);
        }
        return feature;
    }

    /**
     * Loads the feature from the cursor on the first method call made on it.
     */
    private class LazyloadedFeature implements InvocationHandler {

        private final MapGeometryReader.MapGeometry m_mapGeometry;
        private IFeature m_feature;
        private boolean m_isLoaded = false;

        LazyloadedFeature(MapGeometryReader.MapGeometry mapGeometry) {
            m_mapGeometry = mapGeometry;
        }

        private void loadFeature() throws IOException {
            // Reads through the shared cursor, so loading depends on the cursor's state at the
            // time of the first call, not when the proxy was made.
            m_feature = m_cursor.createFeature(m_mapGeometry.getRecordIndex(), m_mapGeometry);
            m_isLoaded = true;
        }

        /**
         * Every method, including toString and equals, forces a load before it is delegated to the
         * real feature.
         */
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (!m_isLoaded) {
                loadFeature();
            }
            try {
                return method.invoke(m_feature, args);
            } catch (InvocationTargetException e) {
                // The feature's own exception reaches the caller as thrown, not wrapped.
                throw e.getCause();
            }
        }
    }
}
