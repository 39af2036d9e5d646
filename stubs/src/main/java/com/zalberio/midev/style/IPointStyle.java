package com.zalberio.midev.style;

public interface IPointStyle extends IStyle {

}
