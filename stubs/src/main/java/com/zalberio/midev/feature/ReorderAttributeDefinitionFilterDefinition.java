package com.zalberio.midev.feature;

public class ReorderAttributeDefinitionFilterDefinition implements IAttributeDefinitionFilterDefinition {

}
