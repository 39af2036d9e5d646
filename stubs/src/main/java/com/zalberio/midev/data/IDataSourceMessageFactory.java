// Stand-in for the absent framework: reports problems of a data source as messages.
package com.zalberio.midev.data;

import com.zalberio.midev.messages.Message;

import java.util.List;

/**
 * Produces the messages (warnings) about a data source.
 */
public interface IDataSourceMessageFactory {
    boolean supports(IDataSource dataSource);

    List<Message> getMessages(IDataSource dataSource);
}
