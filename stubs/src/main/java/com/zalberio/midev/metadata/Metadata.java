package com.zalberio.midev.metadata;

public class Metadata {

}
