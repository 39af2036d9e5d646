package com.zalberio.midev.data;

import java.util.List;

public class SimpleConnectionBrowserNode implements IConnectionBrowserNode {
    public SimpleConnectionBrowserNode(String a0, String a1, boolean a2) {  }
    public SimpleConnectionBrowserNode(String a0, String a1, List<IConnectionBrowserNode> a2) {  }
}
