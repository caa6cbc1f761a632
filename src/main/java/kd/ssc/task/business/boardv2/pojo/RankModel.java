/*
 * A rank entry with a Long id, a value of any type and a display name. fillNames fills the names
 * for a whole list with a single query on the given entity instead of one query per entry.
 */
package kd.ssc.task.business.boardv2.pojo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 排行项：id、排行值、名称
 */
public class RankModel {

    private Long id;

    private Object rankValue;

    private String name;

    public RankModel() {
    }

    public RankModel(Long id, Object rankValue, String name) {
        this.id = id;
        this.rankValue = rankValue;
        this.name = name;
    }

    /**
     * 按id从实体中取名称字段填入各排行项，找不到的保留原名称
     */
    public static void fillNames(List<RankModel> rankModels, String entityName, String nameField) {
        // Ids are collected in list order and passed to the in filter as they are, duplicates
        // included.
        List<Long> ids = rankModels.stream().map(RankModel::getId).collect(Collectors.toList());
        Map<Long, String> nameMap = new HashMap<>(ids.size());
        for (DynamicObject dyo : QueryServiceHelper.query(entityName, "id," + nameField,
                new QFilter("id", "in", ids).toArray())) {
            // The map key is the queried id read as a Long, so it matches getId by Long equality.
            nameMap.put(dyo.getLong("id"), dyo.getString(nameField));
        }
        for (RankModel rankModel : rankModels) {
            String name = nameMap.get(rankModel.getId());
            // Entries whose id matched no row keep their current name, and entries that share an
            // id all get the same name.
            if (name != null) {
                rankModel.setName(name);
            }
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Object getRankValue() {
        return rankValue;
    }

    public void setRankValue(Object rankValue) {
        this.rankValue = rankValue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
