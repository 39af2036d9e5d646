package com.zalberio.midev.io.channels;

public class FileChannelPoolStatistics {

}
