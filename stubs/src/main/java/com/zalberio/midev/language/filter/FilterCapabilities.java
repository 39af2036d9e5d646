// Stand-in for the absent framework: the filter kinds a table supports in the filter language.
package com.zalberio.midev.language.filter;

import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.language.filter.DistanceToEdge.DistanceToEdgeFilterCapability;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The capabilities of a table for {@link FilterLanguage}: one capability object per supported
 * filter kind (absent when not supported). Made with {@link Builder}.
 */
public class FilterCapabilities implements ILanguageCapabilities {
    private final EnvelopeFilterCapability m_envelope;
    private final NearestFilterCapability m_nearest;
    private final KeyFilterCapability m_key;
    private final AttributeFilterCapability m_attribute;
    private final InListFilterCapability m_inList;
    private final LikeFilterCapability m_like;
    private final DistanceToEdgeFilterCapability m_distanceToEdge;
    private final GeometryJoinFilterCapability m_geometryJoin;

    private FilterCapabilities(Builder builder) {
        m_envelope = builder.m_envelope;
        m_nearest = builder.m_nearest;
        m_key = builder.m_key;
        m_attribute = builder.m_attribute;
        m_inList = builder.m_inList;
        m_like = builder.m_like;
        m_distanceToEdge = builder.m_distanceToEdge;
        m_geometryJoin = builder.m_geometryJoin;
    }

    /**
     * @return the filter-language entry of a language map, or empty capabilities when the map
     *         has none
     */
    public static FilterCapabilities getCapabilities(Map<ILanguage,ILanguageCapabilities> languageCapabilities) {
        ILanguageCapabilities capabilities = languageCapabilities.get(FilterLanguage.getInstance());
        return capabilities == null ? new Builder().build() : (FilterCapabilities) capabilities;
    }

    /**
     * @param capabilityClass a capability class, e.g. {@code KeyFilterCapability.class}
     * @return true when a capability of that class is present
     */
    public boolean supportsFilterCapability(Class<?> capabilityClass) {
        List<Object> capabilities = Arrays.asList(m_envelope, m_nearest, m_key, m_attribute, m_inList, m_like,
                                                  m_distanceToEdge, m_geometryJoin);
        for (Object capability : capabilities) {
            if (capabilityClass.isInstance(capability)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds {@link FilterCapabilities}, empty or starting from existing ones.
     */
    public static class Builder {
        private EnvelopeFilterCapability m_envelope;
        private NearestFilterCapability m_nearest;
        private KeyFilterCapability m_key;
        private AttributeFilterCapability m_attribute;
        private InListFilterCapability m_inList;
        private LikeFilterCapability m_like;
        private DistanceToEdgeFilterCapability m_distanceToEdge;
        private GeometryJoinFilterCapability m_geometryJoin;

        public Builder() {
        }

        public Builder(FilterCapabilities capabilities) {
            m_envelope = capabilities.m_envelope;
            m_nearest = capabilities.m_nearest;
            m_key = capabilities.m_key;
            m_attribute = capabilities.m_attribute;
            m_inList = capabilities.m_inList;
            m_like = capabilities.m_like;
            m_distanceToEdge = capabilities.m_distanceToEdge;
            m_geometryJoin = capabilities.m_geometryJoin;
        }

        public Builder setEnvelopeFilterCapability(EnvelopeFilterCapability capability) {
            m_envelope = capability;
            return this;
        }

        public Builder setNearestFilterCapability(NearestFilterCapability capability) {
            m_nearest = capability;
            return this;
        }

        public Builder setKeyFilterCapability(KeyFilterCapability capability) {
            m_key = capability;
            return this;
        }

        public Builder setAttributeFilterCapability(AttributeFilterCapability capability) {
            m_attribute = capability;
            return this;
        }

        public Builder setInListFilterCapability(InListFilterCapability capability) {
            m_inList = capability;
            return this;
        }

        public Builder setLikeFilterCapability(LikeFilterCapability capability) {
            m_like = capability;
            return this;
        }

        public Builder setDistanceToEdgeFilterCapability(DistanceToEdgeFilterCapability capability) {
            m_distanceToEdge = capability;
            return this;
        }

        public Builder setGeometryJoinFilterCapability(GeometryJoinFilterCapability capability) {
            m_geometryJoin = capability;
            return this;
        }

        public FilterCapabilities build() {
            return new FilterCapabilities(this);
        }
    }
}
