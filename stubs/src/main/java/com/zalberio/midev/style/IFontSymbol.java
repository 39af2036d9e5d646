package com.zalberio.midev.style;

public interface IFontSymbol extends ISymbol {

}
