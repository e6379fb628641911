/*
 * Public-field holder for an entry's id, title, description, photo, service type and course type.
 */
package com.veldelin.ui.domain;

public class KnowledgeBaseInfo {
	public String id;
	public String title;
	public String description;
	public String coursePhoto;
	public String serviceType;
	public String courseType;
}
