/*
 * Empty interface that declares no constants and no methods.
 */
package com.veldelin.app.entity;

public interface Constants {
}
