package com.zalberio.midev.language.filter;

public class LikeFilterCapability {
    public LikeFilterCapability() {  }
}
