/*
 * greenDAO entity for one name/content pair. Both strings start out empty rather than null.
 */
package com.zenletia.database.dbmodel;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 系统信息表：name 为键，content 为值
 */
@Entity
public class SystemAllInfo {
    /**
     * A null id lets the database choose the key when the row is inserted.
     */
    @Id
    private Long id;
    private String name = "";
    private String content = "";

    public SystemAllInfo() {
    }

    public SystemAllInfo(Long id, String name, String content) {
        this.id = id;
        this.name = name;
        this.content = content;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
