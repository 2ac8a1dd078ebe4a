package com.sankuai.meituan.model.dao;

/** A city the app serves: its id, name and the pinyin of the name. */
public class City {
    private Long id;
    private String name;
    private String pinyin;

    public City(Long id, String name, String pinyin) {
        this.id = id;
        this.name = name;
        this.pinyin = pinyin;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }
}
