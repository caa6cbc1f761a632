/*
 * Holds three maps keyed by category node id, each starting empty with an initial capacity of 8.
 * The getters return the stored maps themselves, so callers can fill them in place, and the
 * setters store the caller's map as given.
 */
package kd.ssc.dto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户组分类层级信息：父节点路径、所有子节点、有权限的节点
 */
public class UserGroupHierarchyDto {

    // key：分类节点ID，value：父节点ID集合
    private Map<Long, List<Long>> parentPathMap = new HashMap<>(8);
    // key：分类节点ID，value：递归后的所有子节点ID
    private Map<Long, List<Long>> allChildrenMap = new HashMap<>(8);
    // key：分类节点ID，value：有权限的节点ID
    private Map<Long, List<Long>> rightMap = new HashMap<>(8);

    public Map<Long, List<Long>> getParentPathMap() {
        return parentPathMap;
    }

    public void setParentPathMap(Map<Long, List<Long>> parentPathMap) {
        this.parentPathMap = parentPathMap;
    }

    public Map<Long, List<Long>> getAllChildrenMap() {
        return allChildrenMap;
    }

    public void setAllChildrenMap(Map<Long, List<Long>> allChildrenMap) {
        this.allChildrenMap = allChildrenMap;
    }

    public Map<Long, List<Long>> getRightMap() {
        return rightMap;
    }

    public void setRightMap(Map<Long, List<Long>> rightMap) {
        this.rightMap = rightMap;
    }
}
