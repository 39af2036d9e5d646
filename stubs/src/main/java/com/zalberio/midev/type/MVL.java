package com.zalberio.midev.type;

public enum MVL {
    TRUE, FALSE, UNKNOWN;
}
