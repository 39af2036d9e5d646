package com.zalberio.midev.data;

import java.util.List;
import com.zalberio.midev.messages.Message;

public interface IDataSourceMessageFactory {
    default boolean supports(IDataSource a0) { throw new UnsupportedOperationException(); }
    default List<Message> getMessages(IDataSource a0) { throw new UnsupportedOperationException(); }
}
