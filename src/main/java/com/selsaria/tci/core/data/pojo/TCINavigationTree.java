/*
 * Holds a JSON object whose keys keep document order, each mapping to a list of navigation nodes.
 */
package com.selsaria.tci.core.data.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.LinkedHashMap;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TCINavigationTree extends LinkedHashMap<String, List<TCINavigationTreeNode>> {
}
