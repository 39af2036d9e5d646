/*
 * Checks the directory behind a FileDataSource and returns at most one warning saying why it is
 * unusable: missing, not a directory, unreadable or empty. An accessible directory with entries
 * yields an empty list.
 */
package com.zalberio.midev.dp.file;

import com.zalberio.midev.data.IDataSource;
import com.zalberio.midev.data.IDataSourceMessageFactory;
import com.zalberio.midev.messages.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FileDataSourceMessageFactory implements IDataSourceMessageFactory
{
    @Override
    public boolean supports(IDataSource dataSource) {
        return (dataSource instanceof FileDataSource);
    }

    @Override
    public List<Message> getMessages(IDataSource dataSource) {
        ArrayList<Message> messages = new ArrayList<>();
        // supports must have accepted the source first, because any other source type fails this
        // cast.
        FileDataSourceDefinition fileDataSourceDefinition = (FileDataSourceDefinition)dataSource.getDefinition();
        File directory = fileDataSourceDefinition.getConnectionDefinition().getDirectory();
        // The checks run from coarse to fine and stop at the first that fails, so a missing path
        // reports only that it does not exist.
        if (directory.exists()) {
            if (!directory.isDirectory()) {
                messages.add(new Message(new FileDataSourcePathNotDirectoryWarning(directory.getAbsolutePath()))); // not a directory
            }
            else if (!Files.isReadable(directory.toPath())) {
                messages.add(new Message(new FileDataSourcePathCannotReadWarning(directory.getAbsolutePath()))); // not readable
            }
            else if (directory.list().length == 0) {
                messages.add(new Message(new FileDataSourcePathEmptyDirectoryWarning(directory.getAbsolutePath())));
            }
        }
        else {
            messages.add(new Message(new FileDataSourcePathDoesNotExistWarning(directory.getAbsolutePath()))); // does not exist
        }
        return messages;
    }
}
