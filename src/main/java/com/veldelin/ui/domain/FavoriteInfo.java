/*
 * Holds a single public id string.
 */
package com.veldelin.ui.domain;

public class FavoriteInfo {
	public String id;
}
