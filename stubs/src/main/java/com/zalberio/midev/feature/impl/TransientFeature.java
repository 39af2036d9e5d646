package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IFeature;

public class TransientFeature implements IFeature {
    public TransientFeature(IFeature a0) {  }
}
