package com.zalberio.midev.language;

public class BoundParameter {

}
