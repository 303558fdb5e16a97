/*
 * Empty base class that only makes service entities Serializable.
 */
package com.zenletia.serviceapi;

import java.io.Serializable;

/**
 * 服务接口数据实体的基类
 */
public class Entity implements Serializable {
	private static final long serialVersionUID = 1L;
}
