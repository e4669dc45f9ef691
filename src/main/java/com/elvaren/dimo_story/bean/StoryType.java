/*
 * Holds one story category (ID, name and path), mapped to the story_type table; getTestData builds
 * a fixed list of seven categories.
 */
package com.elvaren.dimo_story.bean;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.database.annotate.Id;
import org.kymjs.kjframe.database.annotate.Table;

/**
 * 故事类型<br>
 * <p/>
 * 标志故事分为 语文，数学，英语等类型<br>
 */
@Table(name = "story_type")
public class StoryType {

    /**
     * The key column is named story_id even though it stores the category ID.
     */
    @Id(column = "story_id")
    private String typeId;// 类型ID

    private String typeName;// 类型名称

    private String typePath;// 类型路径

    public String getTypePath() {
        return typePath;
    }

    public void setTypePath(String typePath) {
        this.typePath = typePath;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * 测试数据
     */
    public static List<StoryType> getTestData() {
        // Each call builds a new ArrayList of seven entries in ID order "1" to "7". Each entry has
        // a name and a null typePath, so callers may change the list without affecting later
        // calls.
        List<StoryType> atList = new ArrayList<StoryType>();
        StoryType t1 = new StoryType();
        t1.setTypeId("1");
        t1.setTypeName("汉字国学");
        StoryType t2 = new StoryType();
        t2.setTypeId("2");
        t2.setTypeName("幼儿英语");
        StoryType t3 = new StoryType();
        t3.setTypeId("3");
        t3.setTypeName("数字逻辑");
        StoryType t4 = new StoryType();
        t4.setTypeId("4");
        t4.setTypeName("艺术");
        StoryType t5 = new StoryType();
        t5.setTypeId("5");
        t5.setTypeName("自然科学");
        StoryType t6 = new StoryType();
        t6.setTypeId("6");
        t6.setTypeName("益智娱乐");
        StoryType t7 = new StoryType();
        t7.setTypeId("7");
        t7.setTypeName("儿童读物");
        atList.add(t1);
        atList.add(t2);
        atList.add(t3);
        atList.add(t4);
        atList.add(t5);
        atList.add(t6);
        atList.add(t7);
        return atList;
    }

}
