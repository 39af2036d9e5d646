package com.zalberio.midev.style;

public interface ISymbol {

}
