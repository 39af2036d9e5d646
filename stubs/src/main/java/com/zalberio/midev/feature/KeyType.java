package com.zalberio.midev.feature;

public enum KeyType {
    NONE, IMPLICIT;
}
