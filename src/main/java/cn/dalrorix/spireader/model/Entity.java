/*
 * Serializable base that gives its subclasses a public long id.
 */
package cn.dalrorix.spireader.model;

import java.io.Serializable;

/**
 * 实体基类，定义了实体的id
 */
public abstract class Entity implements Serializable {
    public long id;
}
