// Stand-in for the absent framework: helpers for feature iterators.
package com.zalberio.midev.feature;

import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Feature iterator helpers.
 */
public final class FeatureIteratorSupport {
    private FeatureIteratorSupport() {
    }

    /**
     * A sequential stream over the iterator's features. The iterator is disposed once it is used up
     * or when the stream is closed, whichever comes first.
     */
    public static Stream<IFeature> toStream(IFeatureIterator iterator) {
        final DisposingSpliterator spliterator = new DisposingSpliterator(iterator);
        return StreamSupport.stream(spliterator, false).onClose(spliterator::dispose);
    }

    private static final class DisposingSpliterator extends Spliterators.AbstractSpliterator<IFeature> {
        private final IFeatureIterator m_iterator;
        private boolean m_disposed;

        DisposingSpliterator(IFeatureIterator iterator) {
            super(Long.MAX_VALUE, Spliterator.ORDERED | Spliterator.NONNULL);
            m_iterator = iterator;
        }

        @Override
        public boolean tryAdvance(Consumer<? super IFeature> action) {
            if (m_disposed) {
                return false;
            }
            if (!m_iterator.hasNext()) {
                dispose();
                return false;
            }
            action.accept(m_iterator.next());
            return true;
        }

        void dispose() {
            if (!m_disposed) {
                m_disposed = true;
                m_iterator.dispose();
            }
        }
    }
}
