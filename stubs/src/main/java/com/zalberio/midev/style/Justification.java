package com.zalberio.midev.style;

public enum Justification {
    LEFT, CENTER, RIGHT;
}
