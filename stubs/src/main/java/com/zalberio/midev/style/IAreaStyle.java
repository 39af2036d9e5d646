package com.zalberio.midev.style;

public interface IAreaStyle extends IStyle {

}
