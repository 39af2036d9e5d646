package com.zalberio.midev.style;

public class ColorAdjustmentSet {

}
