package com.zalberio.midev.feature;

public class RenameAttributeDefinitionFilterDefinition implements IAttributeDefinitionFilterDefinition {

}
