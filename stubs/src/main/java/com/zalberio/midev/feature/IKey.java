package com.zalberio.midev.feature;

public interface IKey {

}
