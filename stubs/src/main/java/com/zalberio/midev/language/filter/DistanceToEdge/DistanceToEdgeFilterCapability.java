package com.zalberio.midev.language.filter.DistanceToEdge;

public class DistanceToEdgeFilterCapability {
    public DistanceToEdgeFilterCapability() {  }
}
