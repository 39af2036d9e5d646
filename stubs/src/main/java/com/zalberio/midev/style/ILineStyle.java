package com.zalberio.midev.style;

public interface ILineStyle extends IStyle {

}
