package com.zalberio.midev.util;

public @interface PrivateAPI {

}
