package com.zalberio.midev.language.filter;

import com.zalberio.midev.language.filter.DistanceToEdge.DistanceToEdgeFilterCapability;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import java.util.Map;

public class FilterCapabilities implements ILanguageCapabilities {
    public static FilterCapabilities getCapabilities(Map<ILanguage,ILanguageCapabilities> a0) { throw new UnsupportedOperationException(); }
    public boolean supportsFilterCapability(Class<?> a0) { throw new UnsupportedOperationException(); }
    public static class Builder {
        public Builder() { }
        public Builder(FilterCapabilities a0) { }
        public Builder setEnvelopeFilterCapability(EnvelopeFilterCapability a0) { throw new UnsupportedOperationException(); }
        public Builder setNearestFilterCapability(NearestFilterCapability a0) { throw new UnsupportedOperationException(); }
        public Builder setKeyFilterCapability(KeyFilterCapability a0) { throw new UnsupportedOperationException(); }
        public Builder setAttributeFilterCapability(AttributeFilterCapability a0) { throw new UnsupportedOperationException(); }
        public Builder setInListFilterCapability(InListFilterCapability a0) { throw new UnsupportedOperationException(); }
        public Builder setLikeFilterCapability(LikeFilterCapability a0) { throw new UnsupportedOperationException(); }
        public Builder setDistanceToEdgeFilterCapability(DistanceToEdgeFilterCapability a0) { throw new UnsupportedOperationException(); }
        public Builder setGeometryJoinFilterCapability(GeometryJoinFilterCapability a0) { throw new UnsupportedOperationException(); }
        public FilterCapabilities build() { throw new UnsupportedOperationException(); }
    }
}
