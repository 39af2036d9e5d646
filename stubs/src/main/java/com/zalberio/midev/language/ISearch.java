package com.zalberio.midev.language;

public interface ISearch {

}
