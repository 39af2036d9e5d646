package com.zalberio.midev.language.filter;

public interface IFilter {

}
