/*
 * Maps one comment to a greenDAO table: a Long key that the database fills on insert when it is
 * null, and a text body. The two-argument constructor sets both fields; the empty one leaves them
 * null for the setters.
 */
package com.renvozo.partynow.framework.model.bean;

import com.renvozo.partynow.framework.model.bean.base.BaseBean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A comment row of the schema; no screen reads or writes it yet.
 */
@Entity
public class CommentBean extends BaseBean {
    @Id(autoincrement = true)
    private Long id;
    private String content;

    public CommentBean(Long id, String content) {
        this.id = id;
        this.content = content;
    }

    public CommentBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
