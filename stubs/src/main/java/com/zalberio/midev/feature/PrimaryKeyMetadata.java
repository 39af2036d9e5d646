// Stand-in for the absent framework: the kind of key a table's features carry and the attribute that describes it.
package com.zalberio.midev.feature;

/**
 * Key type and key attribute definition of a table.
 */
public final class PrimaryKeyMetadata {
    private final KeyType m_keyType;
    private final IAttributeDefinition m_keyAttributeDefinition;

    private PrimaryKeyMetadata(KeyType keyType, IAttributeDefinition keyAttributeDefinition) {
        m_keyType = keyType;
        m_keyAttributeDefinition = keyAttributeDefinition;
    }

    /**
     * @param keyType                the key type
     * @param keyAttributeDefinition the definition of the key attribute, or null for KeyType.NONE
     */
    public static PrimaryKeyMetadata create(KeyType keyType, IAttributeDefinition keyAttributeDefinition) {
        if (keyType == null) {
            throw new IllegalArgumentException("keyType must not be null");
        }
        return new PrimaryKeyMetadata(keyType, keyAttributeDefinition);
    }

    public KeyType getKeyType() {
        return m_keyType;
    }

    @Override
    public String toString() {
        return m_keyType + (m_keyAttributeDefinition == null ? "" : " " + m_keyAttributeDefinition.getName());
    }
}
