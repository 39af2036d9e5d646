package com.zalberio.midev.cache;

public interface ICacheable {

}
