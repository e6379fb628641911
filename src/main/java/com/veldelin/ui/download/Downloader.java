/*
 * An empty class with no members.
 */
package com.veldelin.ui.download;

public class Downloader {
}
